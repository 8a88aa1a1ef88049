/*
 * Reads the target VM's stack trace repository and writes its traces into a JFR stream. The field
 * handles are resolved by an observer that runs once the VM is initialized, so the accessors work
 * only after that point. write clears the shared set of frame method IDs and emits the stacktrace
 * content type and entry count. It then walks the linked chain of StackTrace objects in every hash
 * bucket, and finally appends the frame-type names.
 */
package oracle.jvm.hotspot.jfr;

import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.runtime.VMObjectFactory;
import sun.jvm.hotspot.types.AddressField;
import sun.jvm.hotspot.types.CIntegerField;
import sun.jvm.hotspot.types.Field;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class JFRStackTraceRepository extends VMObject {
   /**
    * Number of bucket slots that write scans; it is fixed here and is not read from the target.
    */
   private static int TABLE_SIZE = 1<<11;
   private static Field nextIDField;
   private static CIntegerField entriesField;
   private static AddressField tableField;

   static {
      VM.registerVMInitializedObserver(new Observer() {
         public void update(Observable o, Object data) {
            initialize(VM.getVM().getTypeDataBase());
         }
      });
   }

   public JFRStackTraceRepository(Address address) {
      super(address);
   }

   /**
    * Called from the VM-initialized observer, so the static field handles stay null until the
    * target's type database is available.
    */
   private static synchronized void initialize(TypeDataBase db) {
      Type type = db.lookupType("JfrStackTraceRepository");
      nextIDField = type.getField("_next_id");
      entriesField = type.getCIntegerField("_entries");
      tableField = type.getAddressField("_table[TABLE_SIZE]"); 
   }

   public long getNextID() {
      return nextIDField.getJLong(addr);
   }

   public int getEntries() {
      return (int)entriesField.getValue(addr);
   }

   public Address getTable() {
      // The table base is one pointer width below the table field's offset; for example, with
      // 8-byte pointers and an offset of 24, the base is addr plus 16.
      return addr.addOffsetTo(tableField.getOffset() - (1 * VM.getVM().getAddressSize()));
   }

   public void write(JFRStreamWriter writer) {
      // Each dump's method filter holds only the frames that this write records.
      JFRStackFrame.methodIDs.clear();
      int entries = getEntries();
      Address table = getTable();

      // A null table ends the write before any byte, even the content type, reaches the stream.
      if (table == null) {
         return;
      }
      // With zero entries nothing is written, not even the frame-type metadata.
      if (entries > 0) {
         writer.write(TraceTypes.CONTENT_TYPE_STACKTRACE);
         writer.write(entries);
         for (int i = 0; i < TABLE_SIZE; i++) {
            // Bucket i is the i-th pointer slot. VMObjectFactory yields null for a null slot, so
            // an empty bucket skips the chain loop.
            Address stack_trace_addr = table.getAddressAt(i * VM.getVM().getAddressSize());
            StackTrace st = (StackTrace) VMObjectFactory.newObject(StackTrace.class, stack_trace_addr);

            while (st != null) {
              st.write(writer);
              st = st.next();
            }
          }

          // Write metadata for frame types.
          writeMetaData(writer);
      }
   }

   /**
    * The count written first must agree with the three id and name pairs that follow it.
    */
   void writeMetaData(JFRStreamWriter writer) {
      writer.write(TraceTypes.CONTENT_TYPE_FRAMETYPE);
      writer.write(JFRStackFrame.NUM_FRAME_TYPES);
      writer.write(JFRStackFrame.FRAME_INTERPRETER);
      writer.writeString("Interpreted");
      writer.write(JFRStackFrame.FRAME_JIT);
      writer.writeString("JIT compiled");
      writer.write(JFRStackFrame.FRAME_INLINE);
      writer.writeString("Inlined");
   }
}

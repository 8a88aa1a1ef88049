/*
 * Reads a JFR stack trace record out of the target VM's memory and serializes it. The static block
 * leaves the field handles unset until the VM-initialized observer fires, so every accessor needs
 * the VM attached first. Each accessor reads the record at this object's address. write emits the
 * id, an incomplete flag, the frame count and then each frame through JFRStackFrame, in that
 * order, and next() lets callers follow a chain of records.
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

public class StackTrace extends VMObject {
  private static Field idField = null;
  private static Field reachedRootField = null;
  private static CIntegerField numOfFramesField = null;
  private static AddressField nextField = null;
  private static AddressField framesField = null;

  static {
    VM.registerVMInitializedObserver(new Observer() {
        public void update(Observable o, Object data) {
          initialize(VM.getVM().getTypeDataBase());
        }
      });
  }

  public StackTrace(Address address) {
    super(address);
  }

  private static synchronized void initialize(TypeDataBase db)
  {
    Type type = db.lookupType("JfrStackTraceRepository::StackTrace");

    idField = type.getField("_id");
    reachedRootField = type.getField("_reached_root");
    numOfFramesField = type.getCIntegerField("_nr_of_frames");
    nextField = type.getAddressField("_next");
    framesField = type.getAddressField("_frames");
  }

  public long id() {
    return idField.getJLong(addr);
  }

  public boolean reachedRoot() {
    return reachedRootField.getJBoolean(addr);
  }

  public int numOfFrames() {
    return (int)numOfFramesField.getValue(addr);
  }

  public StackTrace next() {
    // Wraps the _next pointer as another StackTrace, so callers can walk the chain one record at a
    // time.
    return (StackTrace) VMObjectFactory.newObject(StackTrace.class, nextField.getValue(addr));
  }

  public Address frames() {
    return framesField.getValue(addr);
  }

  public void write(JFRStreamWriter writer) {
      // Identifier
      writer.write(this.id());
      // Truncated flag: set when the stack walk did not reach the root frame.
      if (reachedRoot()) {
          // Incomplete = false
          writer.write(false);
      } else {
          // Incomplete = true
          writer.write(true);
      }

      // Number of stack frames.
      int num_frames = this.numOfFrames();
      writer.write(num_frames);

      if(JFRDebug.SA_JFR_DEBUG) {
        System.out.println("StackTrace.write(): Number of frames = " + num_frames);
      }

      JFRStackFrame frame;
      // Frames sit in one contiguous array starting at frames(), with a stride of 17 bytes rounded
      // up to a word multiple. With 8-byte words, alignUp(17, 8) is 24, so frame 2 is read at
      // frames() + 48.
      int size_of_frame_object = 17;
      for (int i = 0; i < num_frames; i++) {
          Address addr_of_frame_obj = this.frames().addOffsetTo(
              i * VM.getVM().alignUp(
                  size_of_frame_object,
                  VM.getVM().getBytesPerWord()
              )
          );

          if(JFRDebug.SA_JFR_DEBUG) {
              System.out.println("StackTrace.write(): Frame pointer = " + addr_of_frame_obj);
          }

          frame = (JFRStackFrame) VMObjectFactory.newObject(JFRStackFrame.class, addr_of_frame_obj);
          frame.write(writer);
      }
  }
}

/*
 * Wraps one node of a linked list of global trace buffers in the target VM, reading the node's
 * buffer pointer and next pointer when it is constructed. Callers walk the list with
 * getNextGlobalTraceBuffer until it returns null, and write copies the node's used bytes to a
 * stream writer. The two field descriptors are static and are set by initialize once the VM is
 * initialized, so nodes can only be built after that.
 */
package oracle.jvm.hotspot.jfr;

import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.runtime.VMObjectFactory;
import sun.jvm.hotspot.types.AddressField;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class GlobalTraceBuffer extends VMObject {
  private static AddressField bufField;
  private static AddressField nextField;
  private JFRGlobalBuffer buffer;
  private Address next;

  static {
    VM.registerVMInitializedObserver(new Observer() {
      public void update(Observable o, Object data) {
        initialize(VM.getVM().getTypeDataBase());
      }
    });

  }

  /**
   * Both pointers are read here and stored, so later changes in target memory are not reflected in
   * this object.
   */
  public GlobalTraceBuffer(Address addr) {
    super(addr);
    buffer = (JFRGlobalBuffer) VMObjectFactory.newObject(JFRGlobalBuffer.class,
        bufField.getValue(addr));
    next = nextField.getValue(addr);
  }

  private static synchronized void initialize(TypeDataBase db) {
    Type type = db.lookupType("GlobalTraceBuffer");
    bufField = type.getAddressField("_buf");
    nextField = type.getAddressField("_next");
  }

  public JFRGlobalBuffer getBuffer() {
    return buffer;
  }

  public GlobalTraceBuffer getNextGlobalTraceBuffer() {
    if (JFRDebug.SA_JFR_DEBUG) {
      System.out
          .println("GlobalTraceBuffer.getNextGlobalTraceBuffer(): next buffer pointer = "
              + next);
    }

    if (next != null) {

      return (GlobalTraceBuffer) VMObjectFactory.newObject(
          GlobalTraceBuffer.class, next);
    } else
      return null;
  }

  public int write(JFRStreamWriter writer) {
    JFRGlobalBuffer buffer = getBuffer();
    int nBytes = (int) buffer.usedSize();
    // An empty buffer writes nothing and adds 0 to the caller's byte total.
    if(nBytes == 0) return 0;
    writer.write(buffer.getBytesAtStart());
    return nBytes;
  }

}

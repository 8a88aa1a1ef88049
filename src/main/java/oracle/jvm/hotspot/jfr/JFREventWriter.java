/*
 * Wraps the target VM's JfrEventWriter and exposes the stream writer it points to; the
 * _streamwriter field descriptor is resolved once the VM is initialized.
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

public class JFREventWriter extends VMObject {

  private static AddressField writerField;

  static {
    VM.registerVMInitializedObserver(new Observer() {
      public void update(Observable o, Object data) {
        initialize(VM.getVM().getTypeDataBase());
      }
    });

  }

  public JFREventWriter(Address addr) {
    super(addr);
  }

  private static synchronized void initialize(TypeDataBase db) {
    Type type = db.lookupType("JfrEventWriter");

    writerField = type.getAddressField("_streamwriter");
  }

  /**
   * Builds a new JFRStreamWriter wrapper on each call from the pointer currently stored in this
   * object, so the result follows that pointer if it changes in the target.
   */
  public JFRStreamWriter getStreamWriter() {
    return (JFRStreamWriter) VMObjectFactory.newObject(JFRStreamWriter.class,
        writerField.getValue(addr));
  }

}

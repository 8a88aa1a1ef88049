/*
 * Reads one producer record from target memory; records form a linked list reached through
 * getNext. getDescValue copies the inline descriptor bytes, taking their count from the len field.
 * The field handles are resolved by the VM-initialized observer, so the accessors work only after
 * initialization.
 */
package oracle.jvm.hotspot.jfr;

import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.types.AddressField;
import sun.jvm.hotspot.types.CIntegerField;
import sun.jvm.hotspot.types.Field;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class Producer extends VMObject {

    private static AddressField nextField;
    private static Field descField;
    private static CIntegerField   idField;
    private static CIntegerField   eventsField;
    private static CIntegerField   lenField;


    static {
        VM.registerVMInitializedObserver(new Observer() {
            public void update(Observable o, Object data) {
                    initialize(VM.getVM().getTypeDataBase());
            }
        });
    }

    public Producer(Address addr) {
        super(addr);
    }

    private static synchronized void initialize(TypeDataBase db) {
        Type type = db.lookupType("JfrProducers::Producer");
        // getDescValue starts one byte below this field's offset and reads len bytes; for example,
        // offset 24 and len 10 read bytes 23 through 32.
        descField    = type.getField("desc[1]");
        nextField    = type.getAddressField("next");
        idField      = type.getCIntegerField("id");
        eventsField  = type.getCIntegerField("events");
        lenField     = type.getCIntegerField("len");
    }

    public Address getNext() {
       return nextField.getValue(addr);
    }

    public long getLen() {
       return lenField.getValue(addr);
    }

    public byte[] getDescValue() {
      Address descStart  = addr.addOffsetTo(descField.getOffset() - 1);
      // The length is narrowed to an int to size the array, and a zero length returns an empty
      // array.
      int data_len = (int)getLen();
      byte[] value = new byte[data_len];
      for (int i=0;i<data_len;i++) {
        value[i] = descStart.getJByteAt(i);
      }
      return value;
    }

}

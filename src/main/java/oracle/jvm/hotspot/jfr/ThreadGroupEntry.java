package oracle.jvm.hotspot.jfr;

import java.io.ByteArrayOutputStream;
import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.types.AddressField;
import sun.jvm.hotspot.types.Field;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

/**
 * View of one ThreadGroupIDs::ThreadGroupEntry in the target VM: group id, parent id and a pointer
 * to its name.
 */
public class ThreadGroupEntry extends VMObject {
    // ThreadGroupEntry
    private static Field threadGroupIDField = null;
    private static Field parentGroupIDField = null;
    private static AddressField threadGroupNameField = null;

    static {
        VM.registerVMInitializedObserver(new Observer() {
                public void update(Observable o, Object data) {
                    initialize(VM.getVM().getTypeDataBase());
                }
            });
    }

    private static synchronized void initialize(TypeDataBase db)
    {
        Type type = db.lookupType("ThreadGroupIDs::ThreadGroupEntry");

        threadGroupIDField = type.getField("_thread_group_id");
        parentGroupIDField = type.getField("_parent_group_id");
        threadGroupNameField = type.getAddressField("_thread_group_name");
    }

    public ThreadGroupEntry(Address addr) {
        super(addr);
    }

    // _thread_group_id
    public int threadGroupID() {
        return threadGroupIDField.getJInt(addr);
    }

    // _parent_group_id
    public int parentGID() {
        return parentGroupIDField.getJInt(addr);
    }

    // _thread_group_name
    public String threadGroupName() {
        // Reads the name as a NUL-terminated byte string, one byte at a time, and returns null
        // when the pointer is null. The bytes are decoded in the platform default charset, the
        // one that writeString encodes them in again.
        Address nameAddr = threadGroupNameField.getValue(addr);
        if (nameAddr == null) {
            return null;
        }

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int i = 0;
        byte c = nameAddr.getJByteAt(i);
        while (c != '\0') {
            buf.write(c);
            c = nameAddr.getJByteAt(++i);
        }

        return new String(buf.toByteArray());
    }
}

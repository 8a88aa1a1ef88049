/*
 * Reads the VM's table of thread group entries and writes it out as a thread group content block.
 * list() wraps the _list growable array so each element comes back as a ThreadGroupEntry, and
 * writeThreadGroupEntries walks that array in index order.
 */
package oracle.jvm.hotspot.jfr;

import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.StaticBaseConstructor;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.types.AddressField;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;
import sun.jvm.hotspot.utilities.GrowableArray;

public class ThreadGroupIDs extends VMObject {
    // ThreadGroupIDs
    private static AddressField listField = null;

    static {
        VM.registerVMInitializedObserver(new Observer() {
                public void update(Observable o, Object data) {
                    initialize(VM.getVM().getTypeDataBase());
                }
            });
    }

    private static synchronized void initialize(TypeDataBase db)
    {
        Type type = db.lookupType("ThreadGroupIDs");

        listField = type.getAddressField("_list");
    }

    // Wraps the elements of the _list array as ThreadGroupEntry objects.
    private static StaticBaseConstructor ThreadGroupEntryConstructor = new StaticBaseConstructor<>(ThreadGroupEntry.class);

    public ThreadGroupIDs(Address address) {
        super(address);
    }

    // _list
    public GrowableArray<ThreadGroupEntry> list() {
        // Builds a new view over the target array on each call; each entry's id, parent id and
        // name are read from target memory when its accessor is called.
        return GrowableArray.create(listField.getValue(addr), ThreadGroupEntryConstructor);
    }

    void writeThreadGroupEntries(JFRStreamWriter writer) {
        GrowableArray arr = list();
        // The block holds the type id and the int entry count, then for each entry the group id,
        // the parent id and the name, in that order. An empty list writes only the two header
        // values.
        int array_len = (int)arr.length();

        // Type
        writer.write(TraceTypes.CONTENT_TYPE_THREADGROUP);
        // Array length
        writer.write(array_len);

        for (int i = 0; i < array_len; i++) {
            // Typecast is ok b/c this is a GrowableArray<ThreadGroupEntry*>
            ThreadGroupEntry entry_at_i = (ThreadGroupEntry) arr.at(i);

            // Thread group ID
            writer.write(entry_at_i.threadGroupID());
            // Parent group ID
            writer.write(entry_at_i.parentGID());
            // Thread group name.
            writer.writeString(entry_at_i.threadGroupName());
        }
    }
}

/*
 * Walks a linked list of per-thread trace buffers in the target VM and copies their used contents
 * into a recording. Each node snapshots its buffer and next pointer when it is built.
 * getNextThreadLocalTraceBuffer moves to the following node, and write copies one node's bytes.
 */
package oracle.jvm.hotspot.jfr;

import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.types.AddressField;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class ThreadLocalTraceBuffer extends VMObject {
    private static AddressField bufField = null;
    private static AddressField nextField = null;

    /**
     * Each node keeps its own buffer and next link, read at construction.
     */
    private JFRThreadBuffer buffer;
    private Address next;

    static {
        VM.registerVMInitializedObserver(new Observer() {
              public void update(Observable o, Object data) {
                  initialize(VM.getVM().getTypeDataBase());
              }
        });
    }

    public ThreadLocalTraceBuffer(Address address) {
        super(address);
        buffer = new JFRThreadBuffer(bufField.getValue(address));
        next = nextField.getValue(address);
    }

    private static synchronized void initialize(TypeDataBase db)
    {
        Type type = db.lookupType("ThreadLocalTraceBuffer");

        bufField = type.getAddressField("_buf");
        nextField = type.getAddressField("_next");
    }

    public JFRThreadBuffer getBuffer() {
        return buffer;
    }

    public ThreadLocalTraceBuffer getNextThreadLocalTraceBuffer() {
        if(JFRDebug.SA_JFR_DEBUG) {
            System.out.println("getNextThreadLocalTraceBuffer(): next thread local buffer pointer = " + next);
        }
        // A null next pointer ends the chain, so a loop can stop on a null return; each call
        // builds a new node object.
        return (next != null) ? new ThreadLocalTraceBuffer(next) : null;
    }

    public int write(JFRStreamWriter writer) {
        JFRThreadBuffer b = getBuffer();
        int used = (int)b.usedSize();

        // An empty buffer writes nothing and returns 0. Otherwise the return is the used byte
        // count, which lets a caller total the bytes across the chain.
        if (used == 0) {
            return 0;
        }

        writer.write(b.getBytesAtTop());

        return used;
    }
}

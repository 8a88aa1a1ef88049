/*
 * Reads one string constant pool from target memory and writes it as a single Java constant pool
 * checkpoint. The pool's data block starts with an int fill position at offset 0 and another int
 * at offset 4; the entry bytes follow from offset 8 up to the fill position. write copies those
 * bytes and passes them to JFRStreamWriter, along with the int stored at the fill position and its
 * difference from the int at offset 4.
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

public class JavaStringConstantPool extends VMObject {

    private static long OFF_POS;
    private static long OFF_OFFSET;
    private static long OFF_DATA;
    /**
     * Added to the entry byte count to give the event size passed to the writer.
     */
    private static long EVENT_HEADER_SIZE = 32L;

    private static AddressField dataField;
    private static AddressField nextField;

    static {
        VM.registerVMInitializedObserver(new Observer() {
            public void update(Observable o, Object data) {
                    initialize(VM.getVM().getTypeDataBase());
            }
        });
        // Offsets within the pool data header
        OFF_POS    = 0;
        OFF_OFFSET = OFF_POS + 4;
        OFF_DATA   = OFF_POS + 8;
    }

    public JavaStringConstantPool(Address addr) {
        super(addr);
    }

    private static synchronized void initialize(TypeDataBase db) {
        Type type = db.lookupType("JavaConstantPools::JavaStringConstantPool");
        dataField = type.getAddressField("_data");
        nextField = type.getAddressField("_next");
    }

    public Address getNext(){
       return nextField.getValue(addr);
    }

    public Address getData() { return dataField.getValue(addr); }

    public boolean write(JFRStreamWriter writer){
      int pos = 0;
      int size = 0;
      int previous_size = 0;
      int size_diff = 0;
      long event_size = 0;

      System.out.println("JavStringConstantPool _data: "+  getData());
      pos = getData().getJIntAt(OFF_POS);
      System.out.println("JavaStringConstantPool pos="+ pos);

      // An empty pool writes nothing; every path returns true.
      if (pos == 0) {
        return true;
      }

      previous_size = getData().getJIntAt(OFF_OFFSET);
      // The int stored at the fill position is the count passed to the writer.
      size = getData().getJIntAt(pos);
      size_diff = size - previous_size;
      // Example: fill position 40 gives an event size of 32 + 40 - 8 = 64, and 32 entry bytes are
      // copied starting at offset 8.
      event_size = EVENT_HEADER_SIZE + pos - OFF_DATA;
      Address startpos = getData().addOffsetTo(OFF_DATA);
      int datasize               = (int)(pos - OFF_DATA);
      byte[] data = new byte[datasize];
      for (int i=0; i < datasize; i++) {
          data[i] = startpos.getJByteAt(i);
      }

      writer.writeJavaConstantPoolCheckpoint(event_size,
                                            data,
                                            data.length,
                                            size,
                                            size_diff);
      return true;
    }
}

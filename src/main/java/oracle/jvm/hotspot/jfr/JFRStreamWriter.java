/*
 * Writes JFR chunk events on top of StreamWriter: generic checkpoints, Java constant pool
 * checkpoints and the producers descriptor event. It starts from checkpoint state copied from the
 * target VM's JfrStreamWriter when it is constructed. currentCheckpoint holds the stream position
 * of an open checkpoint, and previousCheckpoint holds the start of the last finished one; each new
 * checkpoint writes previousCheckpoint as a back link. beginCheckpointWrite and endCheckpointWrite
 * must be called as a pair: begin writes a zero size placeholder, and end seeks back to patch it.
 * writeDescriptorCheckpoint records the last link and then resets it to zero.
 */
package oracle.jvm.hotspot.jfr;

import java.nio.ByteOrder;
import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.types.Field;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class JFRStreamWriter extends StreamWriter {

    private static final int MAGIC_LEN = 4;
    /**
     * Byte count of the producers event apart from the producer descriptors and the descriptor
     * list; it is added into the size written in that event's header.
     */
    private static final int CHUNK_FINALIZER_HEADER_SIZE = 58;
    /**
     * endCheckpointWrite compares the bytes written since the checkpoint start against this value
     * to detect a checkpoint that received nothing beyond its header.
     */
    private static final int CHECKPOINT_HEADER_SIZE = 24;
    /**
     * Fixed stream position that writeDescriptorCheckpoint overwrites with the start of the
     * producers event.
     */
    private static final int DESCRIPTOR_OFFSET = 8;
    /**
     * Event kind values, written right after the size in each event header.
     */
    private static final int EVENT_PRODUCERS = 0;
    private static final int EVENT_CHECKPOINT = 1;
    private static final int EVENT_BUFFERLOST = 2;

    private static Field currentCheckpointField;
    private static Field previousCheckpointField;
    private static Field lastPositionField;

    /**
     * Copied from the target on construction; after that, only this object updates them.
     */
    private long currentCheckpoint;
    private long previousCheckpoint;
    private long lastPosition;

    // Reads all of the fields on instance creation.
    public JFRStreamWriter(Address addr) {
       super(addr);
       // The static field handles are set by the VM-initialized observer, so constructing an
       // instance before that observer runs has no handles to read with.
       currentCheckpoint = currentCheckpointField.getJLong(addr);
       previousCheckpoint = previousCheckpointField.getJLong(addr);
       lastPosition = lastPositionField.getJLong(addr);
    }

    static {
        VM.registerVMInitializedObserver(new Observer() {
            public void update(Observable o, Object data) {
                    initialize(VM.getVM().getTypeDataBase());
            }
        });
    }

    private static synchronized void initialize(TypeDataBase db) {
        Type type = db.lookupType("JfrStreamWriter");
        currentCheckpointField       = type.getField("_current_checkpoint");
        previousCheckpointField      = type.getField("_previous_checkpoint");
        lastPositionField            = type.getField("_last_position");
    }

    private byte[] shortToBytes(short shortNum) {
       byte[] byteArray = new byte[2];
       if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
          byteArray[0] = (byte) (shortNum);
          byteArray[1] = (byte) (shortNum >> 8) ;
       } else {
          byteArray[0] = (byte)(shortNum >> 8) ;
          byteArray[1] = (byte) (shortNum);
       }
       return byteArray;
    }

    /**
     * Writes a whole constant pool checkpoint in one pass because the caller already knows its
     * size. Its start then becomes the back link for the next checkpoint.
     */
    public void writeJavaConstantPoolCheckpoint(long size, byte[] data,
                                               int data_size, int count,
                                               int size_diff) {
       long start;
       long end;
       long event_size;

       start = getCurrentPos();
       writeHeader(size, EVENT_CHECKPOINT);
       writeCurrentTime();
       writePrevCheckpoint();
       write(count);
       write(size_diff);
       write(data);

       // This is set after writePrevCheckpoint, so this event links to the earlier checkpoint
       // rather than to itself.
       previousCheckpoint = start;
       end = getCurrentPos();
       event_size = end-start;
    }

    public void beginCheckpointWrite() {
       // The start is recorded so that endCheckpointWrite can seek back and overwrite the zero
       // size written next.
       setCurrentCheckpoint(getCurrentPos());
       writeHeader(0, EVENT_CHECKPOINT);
       writeCurrentTime();
       writePrevCheckpoint();
    }

    public long endCheckpointWrite() {
       long end = getCurrentPos();
       // Example: a checkpoint begun at position 100 and ended at 160 has 60 bytes written.
       long size_written = end - getCurrentCheckpoint();
       if (JFRDebug.SA_JFR_DEBUG) {
          System.out.println("endCheckpointWrite(): end = "+ end);
          System.out.println("endCheckpointWrite(): currentCheckpoint = "+ getCurrentCheckpoint());
          System.out.println("endCheckpointWrite(): size_written = "+ size_written);
       }
       seek(getCurrentCheckpoint());
       // For a header-only checkpoint the stream is left at its start, so later writes overwrite
       // the unused header; the back link stays unchanged and 0 is returned.
       if (size_written == CHECKPOINT_HEADER_SIZE) {
          setCurrentCheckpoint(0);
          return 0;
       }
       // Continuing the example: writes 60 at position 100, returns to 160, and makes 100 the
       // previous checkpoint.
       write((int)size_written);
       seek(end);
       // This must come before setCurrentCheckpoint(0), because that call clears the value copied
       // here.
       setPrevCheckpoint(getCurrentCheckpoint());
       setCurrentCheckpoint(0);

       return size_written;
    }

    /**
     * The size is narrowed to an int, and the kind follows it.
     */
    public void writeHeader(long size, int kind) {
       write((int)size);
       write(kind);
    }

    private void writeCurrentTime() {
       write(JFR.getStartMillis());
    }

    private void writePrevCheckpoint() {
       write(previousCheckpoint);
    }

    public long getCurrentCheckpoint() {
       return currentCheckpoint;
    }

    public void setCurrentCheckpoint(long current) {
       currentCheckpoint = current;
    }

    public void setPrevCheckpoint(long previous) {
       previousCheckpoint = previous;
    }

    /**
     * Event layout: header, producer descriptors, start and end millis, start ticks, tick rate,
     * back link, descriptor list with a short length prefix, and time-zone offset.
     */
    public void writeDescriptorCheckpoint(JFRProducers producers,
                                          byte[] desclist,
                                          int desclist_size,
                                          long start_millis,
                                          long end_millis,
                                          int tz_offset) {

       int producers_size = producers.getDescriptorSize();
       int size = CHUNK_FINALIZER_HEADER_SIZE + producers_size + desclist_size;

       long start = getCurrentPos();
       writeHeader(size, EVENT_PRODUCERS);

      producers.write_producers(this);

       write(start_millis);
       write(end_millis);

       write(JFR.getStartTicks());
       if (JFRDebug.SA_JFR_DEBUG) {
         System.out.println("writeDescriptorCheckpoint(): Start millisecs = "+ start_millis);
         System.out.println("writeDescriptorCheckpoint(): End millisecs = "+ end_millis);
         System.out.println("writeDescriptorCheckpoint(): Start ticks = "+ JFR.getStartTicks());
       }

       // Ticks per second.
       write(1000000000L);

       writePrevCheckpoint();

       // The length is narrowed to a short, so a list longer than 32767 bytes wraps.
       write((short)desclist_size);
       write(desclist);

       write(tz_offset);

       // Stores the start of this event at DESCRIPTOR_OFFSET in the stream.
       seek(DESCRIPTOR_OFFSET);
       write(start);

       // Clears the back link, so a checkpoint written after this one carries link 0.
       setPrevCheckpoint(0);
    }
}

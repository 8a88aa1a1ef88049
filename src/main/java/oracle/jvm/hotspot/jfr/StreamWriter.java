/*
 * Mirrors a VM stream writer in the target process and copies its output into a local recording
 * file. The constructor snapshots the target's buffer position, while the stream position starts
 * at 0 and counts only bytes this object writes to the file. setFilePath must run before any
 * write, seek or close, since they all use the file it opens. flush_buffer copies the target
 * buffer's used bytes into the file and zeroes the local buffer position, so getCurrentPos stays
 * the same across a successful flush.
 */
package oracle.jvm.hotspot.jfr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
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

public class StreamWriter extends VMObject {
    private static AddressField bufferField = null;
    private static CIntegerField bufferSizeField = null;
    private static CIntegerField bufPosField = null;
    private static Field streamPosField = null;

    private long streamPos;
    private long bufPos;

    private String path;
    private RandomAccessFile out;

    static {
        VM.registerVMInitializedObserver(new Observer() {
              public void update(Observable o, Object data) {
                  initialize(VM.getVM().getTypeDataBase());
              }
        });
    }

    public StreamWriter(Address address) {
        super(address);
        // bufPos is read from the target once, here, so later changes in the target are not seen;
        // only flush_buffer resets it.
        bufPos = bufPosField.getValue(address);
        streamPos = 0;
    }

    private static synchronized void initialize(TypeDataBase db)
    {
        Type type = db.lookupType("streamwriter");

        bufferField = type.getAddressField("_buffer");
        bufferSizeField = type.getCIntegerField("_buffer_size");
        bufPosField = type.getCIntegerField("_buf_pos");
        streamPosField = type.getField("_stream_pos");
    }

    /**
     * Any existing file at the path is replaced. "rwd" mode makes each content write reach the
     * storage device synchronously. A path that cannot be opened throws UncheckedIOException.
     */
    public void setFilePath(String _path) {
        path = _path;
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            out = new RandomAccessFile(path,"rwd");
            if(JFRDebug.SA_JFR_DEBUG) {
              System.out.println("StreamWriter.setFilePath(): Opened recording file = " + out);
            }
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    public long getBufferSize() {
        return bufferSizeField.getValue(addr);
    }

    public long getBufferPos() {
        return bufPos;
    }

    public long getStreamPos() {
        return streamPos;
    }

    public long getCurrentPos() {
        if(JFRDebug.SA_JFR_DEBUG) {
          System.out.println("StreamWriter.getCurrentPos(): _stream_pos = " + streamPos + " _buf_pos = " + bufPos);
        }
        // Adds bytes already written to the file and bytes still pending in the target buffer:
        // streamPos 100 and bufPos 40 give 140.
        return (streamPos + bufPos);
    }

    /**
     * Changes only the counter, not the file pointer, unlike seek, so later writes still land
     * wherever the file pointer is.
     */
    public void setStreamPos(long _streamPos) {
        streamPos = _streamPos;
    }

    public byte[] getBuffer() {
        // Copies exactly bufPos bytes from the start of the target buffer, one debugger read per
        // byte, not all getBufferSize bytes; a bufPos of 0 yields an empty array.
        int length = (int) getBufferPos();
        Address curAddr = bufferField.getValue(addr);
        byte[] bufferbytes = new byte[length];
        for (int i = 0; i < length; i ++) {
            bufferbytes[i] = curAddr.getJByteAt(i);
        }
        return bufferbytes;
    }

    public void flush_buffer() {
        // Example: with streamPos 100 and bufPos 40, the write adds 40 to reach streamPos 140 and
        // bufPos then becomes 0, so getCurrentPos is 140 before and after. If the write throws,
        // bufPos is not reset.
        write(getBuffer());
        bufPos = 0;
    }

    /**
     * In every write method, streamPos advances only after the write succeeds. An IOException is
     * rethrown as UncheckedIOException and leaves streamPos unchanged. Multi-byte values are
     * written big-endian.
     */
    public void write(byte[] b) {
        try {
            out.write(b, 0, b.length);
            streamPos += b.length;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void write(boolean value) {
        try {
            out.writeBoolean(value);
            streamPos += 1;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void write(byte value) {
        try {
            out.writeByte(value);
            streamPos += 1;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void write(char value) {
        try {
            out.writeChar(value);
            streamPos += 2;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void write(short value) {
        try {
            out.writeShort(value);
            streamPos += 2;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void write(int value) {
        try {
            out.writeInt(value);
            streamPos += 4;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void write(long value) {
        try {
            out.writeLong(value);
            streamPos += 8;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /**
     * Writes a 2-byte length, which is the byte count of str.getBytes() in the platform default
     * charset, then those bytes. streamPos advances by that byte count plus 2.
     */
    public void writeString(String str) {
        try {
            byte[] bytes = str.getBytes();
            out.writeShort(bytes.length);
            out.write(bytes);
            streamPos += bytes.length + 2;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public void seek(long pos) {
        if(JFRDebug.SA_JFR_DEBUG) {
          System.out.println("StreamWriter.seek(): Seek to pos = " + pos);
        }
        try {
            out.seek(pos);
            // After a seek, the counter equals the absolute file offset, so later writes keep
            // streamPos in step with the file pointer.
            streamPos = pos;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Reads a raw buffer header made of three consecutive pointers (start, end and pos) and exposes
 * the bytes between start and pos.
 */
package oracle.jvm.hotspot.jfr;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;

public class JFRGlobalBuffer {
  Address buffer;
  Address start;
  Address end;
  Address pos;

  public JFRGlobalBuffer(Address addr) {
    buffer = addr;
    // With 8-byte addresses, the three pointers come from offsets 0, 8 and 16.
    long as = VM.getVM().getAddressSize();
    start = buffer.getAddressAt(0 * as);
    end = buffer.getAddressAt(1 * as);
    pos = buffer.getAddressAt(2 * as);
    if(JFRDebug.SA_JFR_DEBUG)
      System.out.println("JFRGlobalBuffer(): start=" + start + ", end= " + end
        + ", pos= " + pos);

  }

  public Address getStart() {
    return start;
  }

  public byte[] getBytesAtStart() {
    int len = (int) usedSize();
    byte[] buf = new byte[len];
    for (int i = 0; i < len; i++) {
      buf[i] = start.getJByteAt(i);
    }
    return buf;
  }

  public Address getEnd() {
    return end;
  }

  public Address getPos() {
    return pos;
  }

  /**
   * Bytes written so far: a pos 40 bytes past start gives 40.
   */
  public long usedSize() {
    return pos.minus(start);
  }

  /**
   * Only moves this wrapper's pos back to start; target memory is not written.
   */
  public void resetBuffer() {
    pos = start;
  }
}

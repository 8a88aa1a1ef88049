/*
 * Takes a snapshot of a native thread buffer's pointers at construction, so later changes in the
 * target are not seen. The pending data runs from top to pos: usedSize measures it and
 * getBytesAtTop copies it. resetBuffer moves only the local top and pos back to start; it does not
 * touch target memory.
 */
package oracle.jvm.hotspot.jfr;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;

public class JFRThreadBuffer {
   Address buffer;
   Address start;
   Address top;
   Address end;
   Address pos;
   Address used;

   public JFRThreadBuffer(Address addr) {
      buffer = addr;
      long addrSize = VM.getVM().getAddressSize();
      // Pointer slots 2 to 6 hold start, top, pos, end and used in that order; with 8-byte
      // pointers, start is read at offset 16.
      start = buffer.getAddressAt(2*addrSize);
      top   = buffer.getAddressAt(3*addrSize);
      pos   = buffer.getAddressAt(4*addrSize);
      end   = buffer.getAddressAt(5*addrSize);
      used  = buffer.getAddressAt(6*addrSize);
      if (JFRDebug.SA_JFR_DEBUG) {
        System.out.println("JFRThreadBuffer(): start="+ start + ", top= "+top + ", end= "+ end+ ", pos= " +pos);
      }
   }

   public Address getStart() {
     return start;
   }

   public Address getTop() {
      return top;
   }

   /**
    * Copies one byte at a time from top; the used size is narrowed to an int first.
    */
   public byte[] getBytesAtTop() {
      int used_size = (int)usedSize();
      byte[] retval = new byte[used_size];
      for (int i=0; i < used_size; i++) {
          retval[i] = top.getJByteAt(i);
      }
      return retval;
   }

   public Address getEnd() {
      return end;
   }

   public Address getPos() {
      return pos;
   }

   public long usedSize() {
      return pos.minus(top);
   }

   public void resetBuffer() {
     top = start;
     pos = start;
   }
}

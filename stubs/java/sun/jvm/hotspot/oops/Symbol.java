/*
 * Stand-in for the debugger host: a target symbol, its _length bytes held inline from _body.
 */
package sun.jvm.hotspot.oops;

import java.nio.charset.StandardCharsets;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.types.Type;

public class Symbol extends VMObject {

  public Symbol(Address addr) {
    super(addr);
  }

  public String asString() {
    Type type = VM.getVM().getTypeDataBase().lookupType("Symbol");
    byte[] body = new byte[(int) type.getCIntegerField("_length").getValue(addr)];
    Address start = addr.addOffsetTo(type.getField("_body").getOffset());
    for (int i = 0; i < body.length; i++) {
      body[i] = start.getJByteAt(i);
    }
    return new String(body, StandardCharsets.UTF_8);
  }
}

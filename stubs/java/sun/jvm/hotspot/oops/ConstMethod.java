/*
 * Stand-in for the debugger host: the constant part of a method: holder, name, signature and
 * id number.
 */
package sun.jvm.hotspot.oops;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.runtime.VMObjectFactory;
import sun.jvm.hotspot.types.Type;

public class ConstMethod extends VMObject {

  public ConstMethod(Address addr) {
    super(addr);
  }

  static Type type() {
    return VM.getVM().getTypeDataBase().lookupType("ConstMethod");
  }

  Symbol symbol(String name) {
    return VMObjectFactory.newObject(Symbol.class, type().getAddressField(name).getValue(addr));
  }

  public long getIdNum() {
    return type().getCIntegerField("_method_idnum").getValue(addr);
  }
}

/*
 * Stand-in for the debugger host: a Java object in the target heap.
 */
package sun.jvm.hotspot.oops;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.runtime.VMObjectFactory;

public class Oop extends VMObject {

  public Oop(Address addr) {
    super(addr);
  }

  public Klass getKlass() {
    return VMObjectFactory.newObject(Klass.class,
        VM.getVM().getTypeDataBase().lookupType("oopDesc").getAddressField("_klass").getValue(addr));
  }
}

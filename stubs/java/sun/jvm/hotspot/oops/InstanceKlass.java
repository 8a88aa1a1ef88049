/*
 * Stand-in for the debugger host: an instance class of the target and its methods.
 */
package sun.jvm.hotspot.oops;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VMObjectFactory;
import sun.jvm.hotspot.utilities.MethodArray;

public class InstanceKlass extends Klass {

  public InstanceKlass(Address addr) {
    super(addr);
  }

  public MethodArray getMethods() {
    return VMObjectFactory.newObject(MethodArray.class, type().getAddressField("_methods").getValue(addr));
  }
}

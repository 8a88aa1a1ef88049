/*
 * Stand-in for the debugger host: a pointer field of a target type.
 */
package sun.jvm.hotspot.types;

import sun.jvm.hotspot.debugger.Address;

public class AddressField extends Field {

  public AddressField(Field field) {
    super(field);
  }

  public Address getValue(Address addr) {
    return at(addr).getAddressAt(0);
  }

  public Address getValue() {
    return getValue(null);
  }
}

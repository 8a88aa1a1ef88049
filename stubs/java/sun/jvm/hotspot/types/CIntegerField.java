/*
 * Stand-in for the debugger host: an integer field of a target type, as wide as the image
 * declares it.
 */
package sun.jvm.hotspot.types;

import sun.jvm.hotspot.debugger.Address;

public class CIntegerField extends Field {

  public CIntegerField(Field field) {
    super(field);
  }

  public long getValue(Address addr) {
    return at(addr).getCIntegerAt(0, size);
  }

  public long getValue() {
    return getValue(null);
  }
}

/*
 * Stand-in for the debugger host: the base of every view of a target object. Two views are equal
 * when their addresses are.
 */
package sun.jvm.hotspot.runtime;

import sun.jvm.hotspot.debugger.Address;

public class VMObject {

  protected Address addr;

  public VMObject(Address addr) {
    this.addr = addr;
  }

  public Address getAddress() {
    return addr;
  }

  public boolean equals(Object o) {
    return o instanceof VMObject && addr.equals(((VMObject) o).addr);
  }

  public int hashCode() {
    return addr.hashCode();
  }
}

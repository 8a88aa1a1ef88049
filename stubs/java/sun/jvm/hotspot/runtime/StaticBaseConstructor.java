/*
 * Stand-in for the debugger host: makes views of one class for the elements of a target array.
 */
package sun.jvm.hotspot.runtime;

import sun.jvm.hotspot.debugger.Address;

public class StaticBaseConstructor<T> {

  private final Class<T> clazz;

  public StaticBaseConstructor(Class<T> clazz) {
    this.clazz = clazz;
  }

  public T instantiateWrapperFor(Address addr) {
    return VMObjectFactory.newObject(clazz, addr);
  }
}

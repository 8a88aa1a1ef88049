/*
 * Stand-in for the debugger host: builds a view of the target object at an address through the
 * view's (Address) constructor.
 */
package sun.jvm.hotspot.runtime;

import java.lang.reflect.InvocationTargetException;

import sun.jvm.hotspot.debugger.Address;

public class VMObjectFactory {

  /** A null address gives null. */
  public static <T> T newObject(Class<T> clazz, Address addr) {
    if (addr == null) {
      return null;
    }
    try {
      return clazz.getConstructor(Address.class).newInstance(addr);
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof RuntimeException) {
        throw (RuntimeException) e.getCause();
      }
      throw new RuntimeException(e.getCause());
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }
}

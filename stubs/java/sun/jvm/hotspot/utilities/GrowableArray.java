/*
 * Stand-in for the debugger host: a target GrowableArray of pointers, each element seen through
 * the view that the constructor makes.
 */
package sun.jvm.hotspot.utilities;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.StaticBaseConstructor;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.types.Type;

public class GrowableArray<T> extends VMObject {

  private final StaticBaseConstructor<T> constructor;

  private GrowableArray(Address addr, StaticBaseConstructor<T> constructor) {
    super(addr);
    this.constructor = constructor;
  }

  public static <T> GrowableArray<T> create(Address addr, StaticBaseConstructor<T> constructor) {
    return addr == null ? null : new GrowableArray<>(addr, constructor);
  }

  private static Type type() {
    return VM.getVM().getTypeDataBase().lookupType("GrowableArray");
  }

  public int length() {
    return type().getField("_len").getJInt(addr);
  }

  /**
   * Unlike the HotSpot agent, which throws ArrayIndexOutOfBoundsException for an index outside
   * 0..length()-1, this stub checks no bounds.
   */
  public T at(int i) {
    Address data = type().getAddressField("_data").getValue(addr);
    return constructor.instantiateWrapperFor(data.getAddressAt(i * VM.getVM().getAddressSize()));
  }
}

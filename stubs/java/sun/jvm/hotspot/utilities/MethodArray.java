/*
 * Stand-in for the debugger host: a class's Array<Method*>, its pointers held inline from _data.
 */
package sun.jvm.hotspot.utilities;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.oops.Method;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.runtime.VMObjectFactory;
import sun.jvm.hotspot.types.Type;

public class MethodArray extends VMObject {

  public MethodArray(Address addr) {
    super(addr);
  }

  private static Type type() {
    return VM.getVM().getTypeDataBase().lookupType("Array<Method*>");
  }

  public int length() {
    return type().getField("_length").getJInt(addr);
  }

  /**
   * No bounds check here, unlike the HotSpot agent, which throws ArrayIndexOutOfBoundsException
   * outside 0..length()-1.
   */
  public Method at(int i) {
    long offset = type().getField("_data").getOffset() + i * VM.getVM().getAddressSize();
    return VMObjectFactory.newObject(Method.class, addr.getAddressAt(offset));
  }
}

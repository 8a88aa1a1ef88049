/*
 * Stand-in for the debugger host: a class of the target, with its trace id and its loader.
 */
package sun.jvm.hotspot.oops;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.runtime.VMObjectFactory;
import sun.jvm.hotspot.types.Type;

public class Klass extends VMObject {

  public Klass(Address addr) {
    super(addr);
  }

  protected static Type type() {
    return VM.getVM().getTypeDataBase().lookupType("Klass");
  }

  public long traceID() {
    return type().getField("_trace_id").getJLong(addr);
  }

  public Symbol getName() {
    return VMObjectFactory.newObject(Symbol.class, type().getAddressField("_name").getValue(addr));
  }

  public long getAccessFlags() {
    return type().getCIntegerField("_access_flags").getValue(addr);
  }

  /** Positive for an instance class, negative for an array class. */
  public int getLayoutHelper() {
    return type().getField("_layout_helper").getJInt(addr);
  }

  /** The loader oop, null for the boot loader. */
  public Oop getClassLoader() {
    return VMObjectFactory.newObject(Oop.class, type().getAddressField("_class_loader").getValue(addr));
  }
}

/*
 * Stand-in for the debugger host: a method of a target class.
 */
package sun.jvm.hotspot.oops;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.runtime.VMObjectFactory;
import sun.jvm.hotspot.types.Type;

public class Method extends VMObject {

  public Method(Address addr) {
    super(addr);
  }

  private static Type type() {
    return VM.getVM().getTypeDataBase().lookupType("Method");
  }

  public ConstMethod getConstMethod() {
    return VMObjectFactory.newObject(ConstMethod.class, type().getAddressField("_constMethod").getValue(addr));
  }

  public Symbol getName() {
    return getConstMethod().symbol("_name");
  }

  public Symbol getSignature() {
    return getConstMethod().symbol("_signature");
  }

  /**
   * This reads the holder straight from a ConstMethod field, while the SA Method takes it from its
   * constant pool's pool holder.
   */
  public Klass getMethodHolder() {
    return VMObjectFactory.newObject(Klass.class,
        ConstMethod.type().getAddressField("_method_holder").getValue(getConstMethod().getAddress()));
  }

  public long getAccessFlags() {
    return type().getCIntegerField("_access_flags").getValue(addr);
  }
}

/*
 * Stand-in for the debugger host: the target's loaded classes, the GrowableArray at
 * SystemDictionary::_classes.
 */
package sun.jvm.hotspot.memory;

import sun.jvm.hotspot.oops.InstanceKlass;
import sun.jvm.hotspot.oops.Klass;
import sun.jvm.hotspot.oops.Oop;
import sun.jvm.hotspot.runtime.StaticBaseConstructor;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.utilities.GrowableArray;

public class SystemDictionary {

  public interface ClassVisitor {
    void visit(Klass k);
  }

  public interface ClassAndLoaderVisitor {
    void visit(Klass k, Oop loader);
  }

  /** An instance class, one with a positive layout helper, is visited as an InstanceKlass. */
  public void classesDo(ClassVisitor visitor) {
    GrowableArray<Klass> classes = GrowableArray.create(
        VM.getVM().getTypeDataBase().lookupType("SystemDictionary").getAddressField("_classes").getValue(),
        new StaticBaseConstructor<>(Klass.class));
    for (int i = 0; i < classes.length(); i++) {
      Klass k = classes.at(i);
      visitor.visit(k.getLayoutHelper() > 0 ? new InstanceKlass(k.getAddress()) : k);
    }
  }

  public void classesDo(ClassAndLoaderVisitor visitor) {
    classesDo(k -> visitor.visit(k, k.getClassLoader()));
  }
}

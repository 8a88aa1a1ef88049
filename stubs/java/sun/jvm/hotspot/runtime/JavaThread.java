/*
 * Stand-in for the debugger host: one thread of the target, with its OS thread, its
 * java.lang.Thread oop and its TLAB.
 */
package sun.jvm.hotspot.runtime;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.oops.Oop;
import sun.jvm.hotspot.oops.Symbol;
import sun.jvm.hotspot.types.Type;

public class JavaThread extends VMObject {

  public JavaThread(Address addr) {
    super(addr);
  }

  private static Type type() {
    return VM.getVM().getTypeDataBase().lookupType("JavaThread");
  }

  public JavaThread next() {
    return VMObjectFactory.newObject(JavaThread.class, type().getAddressField("_next").getValue(addr));
  }

  /** False for the VM's own threads, such as compiler threads, which are hidden from Java. */
  public boolean isJavaThread() {
    return type().getField("_is_java_thread").getJBoolean(addr);
  }

  public OSThread getOSThread() {
    return VMObjectFactory.newObject(OSThread.class, type().getAddressField("_osthread").getValue(addr));
  }

  public Oop getThreadObj() {
    return VMObjectFactory.newObject(Oop.class, type().getAddressField("_threadObj").getValue(addr));
  }

  /** The name that the thread oop holds, as a symbol in this stand-in. */
  public String getThreadName() {
    Type thread = VM.getVM().getTypeDataBase().lookupType("java_lang_Thread");
    return new Symbol(thread.getAddressField("name").getValue(getThreadObj().getAddress())).asString();
  }

  public long allocatedBytes() {
    return type().getField("_allocated_bytes").getJLong(addr);
  }

  public ThreadLocalAllocBuffer tlab() {
    return new ThreadLocalAllocBuffer(addr.addOffsetTo(type().getField("_tlab").getOffset()));
  }
}

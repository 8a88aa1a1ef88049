/*
 * Stand-in for the debugger host: the target's thread list, headed by Threads::_thread_list.
 */
package sun.jvm.hotspot.runtime;

public class Threads {

  public JavaThread first() {
    return VMObjectFactory.newObject(JavaThread.class,
        VM.getVM().getTypeDataBase().lookupType("Threads").getAddressField("_thread_list").getValue());
  }
}

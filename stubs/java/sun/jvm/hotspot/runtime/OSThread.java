/*
 * Stand-in for the debugger host: the OS thread of a target thread.
 */
package sun.jvm.hotspot.runtime;

import sun.jvm.hotspot.debugger.Address;

public class OSThread extends VMObject {

  public OSThread(Address addr) {
    super(addr);
  }

  public int threadId() {
    return VM.getVM().getTypeDataBase().lookupType("OSThread").getField("_thread_id").getJInt(addr);
  }
}

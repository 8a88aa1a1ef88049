/*
 * Stand-in for the debugger host: a thread's TLAB, embedded in the thread.
 */
package sun.jvm.hotspot.runtime;

import sun.jvm.hotspot.debugger.Address;

public class ThreadLocalAllocBuffer extends VMObject {

  public ThreadLocalAllocBuffer(Address addr) {
    super(addr);
  }

  private Address pointer(String name) {
    return VM.getVM().getTypeDataBase().lookupType("ThreadLocalAllocBuffer").getAddressField(name).getValue(addr);
  }

  public Address start() {
    return pointer("_start");
  }

  public Address top() {
    return pointer("_top");
  }
}

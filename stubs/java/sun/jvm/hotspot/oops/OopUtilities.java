/*
 * Stand-in for the debugger host: reads fields of java.lang.Thread oops.
 */
package sun.jvm.hotspot.oops;

import sun.jvm.hotspot.runtime.VM;

public class OopUtilities {

  public static long threadOopGetTID(Oop threadOop) {
    return VM.getVM().getTypeDataBase().lookupType("java_lang_Thread").getField("tid")
        .getJLong(threadOop.getAddress());
  }
}

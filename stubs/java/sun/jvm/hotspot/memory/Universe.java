/*
 * Stand-in for the debugger host: the narrow-oop modes; HeapBasedNarrowOop comes last.
 */
package sun.jvm.hotspot.memory;

public class Universe {

  public enum NARROW_OOP_MODE {
    UnscaledNarrowOop,
    ZeroBasedNarrowOop,
    HeapBasedNarrowOop
  }

  public static String narrowOopModeToString(NARROW_OOP_MODE mode) {
    switch (mode) {
      case UnscaledNarrowOop:
        return "32-bit";
      case ZeroBasedNarrowOop:
        return "Zero based";
      default:
        return "Heap based";
    }
  }
}

/*
 * Stand-in for the debugger host: when a heap summary is taken; the sentinel comes last.
 */
package sun.jvm.hotspot.gc.shared;

public enum GCWhen {
  BeforeGC("Before GC"),
  AfterGC("After GC"),
  GCWhenEndSentinel("(end)");

  private final String value;

  private GCWhen(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }
}

/*
 * Stand-in for the debugger host: the kinds of G1 region; the sentinel comes last.
 */
package sun.jvm.hotspot.gc.shared;

public enum G1HeapRegionType {
  Free("Free"),
  Eden("Eden"),
  G1HeapRegionTypeEndSentinel("(end)");

  private final String value;

  private G1HeapRegionType(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }
}

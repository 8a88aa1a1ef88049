/*
 * Stand-in for the debugger host: the collectors; the sentinel comes last.
 */
package sun.jvm.hotspot.gc.shared;

public enum GCName {
  SerialOld("SerialOld"),
  G1Old("G1Old"),
  GCNameEndSentinel("(end)");

  private final String value;

  private GCName(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }
}

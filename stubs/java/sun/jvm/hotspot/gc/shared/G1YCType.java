/*
 * Stand-in for the debugger host: the kinds of G1 young collection; the sentinel comes last.
 */
package sun.jvm.hotspot.gc.shared;

public enum G1YCType {
  Normal("Normal"),
  Mixed("Mixed"),
  G1YCTypeEndSentinel("(end)");

  private final String value;

  private G1YCType(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }
}

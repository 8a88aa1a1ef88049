/*
 * Stand-in for the debugger host: the kinds of reference; REF_PHANTOM comes last.
 */
package sun.jvm.hotspot.memory;

public enum ReferenceType {
  REF_SOFT("Soft reference"),
  REF_WEAK("Weak reference"),
  REF_PHANTOM("Phantom reference");

  private final String value;

  private ReferenceType(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }
}

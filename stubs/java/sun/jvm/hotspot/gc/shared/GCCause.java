/*
 * Stand-in for the debugger host: the causes of a collection; the sentinel comes last.
 */
package sun.jvm.hotspot.gc.shared;

public enum GCCause {
  _java_lang_system_gc("System.gc()"),
  _allocation_failure("Allocation Failure"),
  _last_gc_cause("(end)");

  private final String value;

  private GCCause(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }
}

/*
 * Stand-in for the debugger host: the server compiler phases; PHASE_NUM_TYPES comes last.
 */
package sun.jvm.hotspot.opto;

public enum CompilerPhaseType {
  PHASE_AFTER_PARSING("After Parsing"),
  PHASE_OPTIMIZE_FINISHED("Optimize finished"),
  PHASE_NUM_TYPES("(end)");

  private final String value;

  private CompilerPhaseType(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }
}

/*
 * Stand-in for the debugger host: where a flag value came from; INTERNAL comes last.
 */
package sun.jvm.hotspot.runtime;

public enum Flags {
  DEFAULT("Default"),
  COMMAND_LINE("Command line"),
  INTERNAL("Internal");

  private final String value;

  private Flags(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }
}

package oracle.jvm.hotspot.jfr;

/**
 * Debug switch for the JFR views and DumpJFR. It is off unless the system property sa.jfr.debug
 * is true; then a dump also prints the paths, addresses, positions and sizes it works with.
 */
public class JFRDebug {
  public static boolean SA_JFR_DEBUG = Boolean.getBoolean("sa.jfr.debug");
}

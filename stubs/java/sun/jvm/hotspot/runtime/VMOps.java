/*
 * Stand-in for the debugger host: the VM operations, named by their constants; Terminating comes
 * last.
 */
package sun.jvm.hotspot.runtime;

public enum VMOps {
  ThreadDump,
  GC_HeapInspection,
  Terminating
}

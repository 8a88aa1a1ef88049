/*
 * Stand-in for the debugger host: the base of a command-line tool. It attaches to the target, the
 * image file that its one argument names or the debugger handed to it, runs the tool and detaches.
 */
package sun.jvm.hotspot.tools;

import sun.jvm.hotspot.debugger.JVMDebugger;
import sun.jvm.hotspot.runtime.VM;

public abstract class Tool implements Runnable {

  private JVMDebugger debugger;

  public Tool() {
  }

  public Tool(JVMDebugger debugger) {
    this.debugger = debugger;
  }

  protected boolean needsJavaPrefix() {
    return true;
  }

  public abstract String getName();

  protected String getCommandFlags() {
    return "";
  }

  protected void printFlagsUsage() {
    System.out.println("    <image>\tthe image file of the target VM to attach to");
  }

  protected void usage() {
    String command = needsJavaPrefix() ? "java " + getClass().getName() : getName();
    System.out.println("Usage: " + command + " " + getCommandFlags() + "<image>");
    printFlagsUsage();
  }

  public void execute(String[] args) {
    JVMDebugger target = debugger;
    if (target == null) {
      if (args.length != 1) {
        usage();
        return;
      }
      target = new JVMDebugger(args[0]);
    }
    VM.initialize(target);
    try {
      run();
    } finally {
      VM.shutdown();
    }
  }
}

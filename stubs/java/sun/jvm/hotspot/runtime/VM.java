/*
 * Stand-in for the debugger host: the attached target VM, a 64-bit little-endian one, read
 * through its image.
 */
package sun.jvm.hotspot.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import sun.jvm.hotspot.debugger.JVMDebugger;
import sun.jvm.hotspot.memory.SymbolTable;
import sun.jvm.hotspot.memory.SystemDictionary;
import sun.jvm.hotspot.types.TypeDataBase;

public class VM {

  private static final List<Observer> vmInitializedObservers = new ArrayList<>();
  private static VM soleInstance;

  private final JVMDebugger debugger;

  private VM(JVMDebugger debugger) {
    this.debugger = debugger;
  }

  /** Attaches to the target and runs every registered observer. */
  public static void initialize(JVMDebugger debugger) {
    soleInstance = new VM(debugger);
    for (Observer o : new ArrayList<>(vmInitializedObservers)) {
      o.update(null, null);
    }
  }

  public static void shutdown() {
    soleInstance = null;
  }

  public static VM getVM() {
    return soleInstance;
  }

  /** An observer registered while a target is attached runs at once. */
  public static void registerVMInitializedObserver(Observer o) {
    vmInitializedObservers.add(o);
    if (soleInstance != null) {
      o.update(null, null);
    }
  }

  public TypeDataBase getTypeDataBase() {
    return debugger.getTypeDataBase();
  }

  public long getAddressSize() {
    return 8;
  }

  public int getBytesPerWord() {
    return 8;
  }

  public long alignUp(long size, long alignment) {
    return (size + alignment - 1) / alignment * alignment;
  }

  public boolean getUseTLAB() {
    return debugger.getFlag("UseTLAB");
  }

  public boolean isServerCompiler() {
    return debugger.getFlag("ServerCompiler");
  }

  public Threads getThreads() {
    return new Threads();
  }

  public SystemDictionary getSystemDictionary() {
    return new SystemDictionary();
  }

  public SymbolTable getSymbolTable() {
    return new SymbolTable();
  }
}

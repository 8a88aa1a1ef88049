/*
 * Writes a JFR recording file from a HotSpot process inspected through the serviceability agent.
 * run copies the VM's chunk file and then its partial chunk file into a JFRStreamWriter. It then
 * adds two checkpoints and a descriptor checkpoint, and closes the writer. The first checkpoint
 * carries the string pools, buffers, thread tables and enum name tables. The second carries
 * classes and type IDs. All the write methods append to the one shared writer in call order, so
 * their order fixes the layout of the output.
 */
package sun.jvm.hotspot.tools;

import java.io.File;
import java.io.FileInputStream;

import oracle.jvm.hotspot.jfr.JFR;
import oracle.jvm.hotspot.jfr.JFRDebug;
import oracle.jvm.hotspot.jfr.JFRRepository;
import oracle.jvm.hotspot.jfr.JFRStreamWriter;
import oracle.jvm.hotspot.jfr.JFRTypeIDs;
import oracle.jvm.hotspot.jfr.ThreadStates;
import oracle.jvm.hotspot.jfr.TraceTypes;

import sun.jvm.hotspot.debugger.JVMDebugger;
import sun.jvm.hotspot.gc.shared.G1HeapRegionType;
import sun.jvm.hotspot.gc.shared.G1YCType;
import sun.jvm.hotspot.gc.shared.GCCause;
import sun.jvm.hotspot.gc.shared.GCName;
import sun.jvm.hotspot.gc.shared.GCWhen;
import sun.jvm.hotspot.memory.ReferenceType;
import sun.jvm.hotspot.memory.Universe;
import sun.jvm.hotspot.oops.OopUtilities;
import sun.jvm.hotspot.opto.CompilerPhaseType;
import sun.jvm.hotspot.runtime.Flags;
import sun.jvm.hotspot.runtime.JavaThread;
import sun.jvm.hotspot.runtime.Threads;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMOps;

public class DumpJFR extends Tool {

  /**
   * Output file for the writer; the constructors without a path argument use "recording.jfr" in
   * the current directory.
   */
  private String path;

  public DumpJFR(String path) {
    this.path = path;
  }

  public DumpJFR() {
    this("recording.jfr");
  }

  public DumpJFR(JVMDebugger d) {
    super(d);
    path = "recording.jfr";
  }

  protected boolean needsJavaPrefix() {
    return false;
  }

  public String getName() {
    return "DumpJFR";
  }

  protected String getCommandFlags() {
    return "";
  }

  protected void printFlagsUsage() {
    super.printFlagsUsage();
  }

  public void run() {
    // The writer is set up before any copying, so every later write goes to this path.
    JFRStreamWriter sw = JFR.getJFREventWriter().getStreamWriter();
    sw.setFilePath(path);
    JFRRepository repo = JFR.getJFRRepository();

    if (JFRDebug.SA_JFR_DEBUG) {
      System.out.println("Repository: " + repo.getRepository());
      System.out.println("ChunkPath: " + repo.getChunkPath());
      System.out.println("ChunkPathPart: " + repo.getChunkPathPart());
    }

    // Reused for both copies; each stream is closed only when its read and write succeed.
    FileInputStream is = null;

    // First the chunk path
    String path = repo.getChunkPath();
    if (path != null) {
      File f = new File(path);
      if (f.exists()) {
        try {
          is = new FileInputStream(f);
          // The buffer is sized from available() and filled by a single read. Any exception skips
          // this file and moves on to the part file.
          byte[] buffer = new byte[is.available()];
          is.read(buffer);

          sw.write(buffer);
          is.close();
        } catch (Exception e) {
          ;/* ignore */
        }
      }
    }

    // Then the partial recording chunk path
    path = repo.getChunkPathPart();
    if (path != null) {
      File f = new File(path);
      if (f.exists()) {
        try {
          is = new FileInputStream(f);

          byte[] buffer = new byte[is.available()];
          is.read(buffer);

          sw.write(buffer);
          is.close();
        } catch (Exception e) {
          ;/* ignore */
        }
      }
    }

    sw.getBuffer();
    sw.flush_buffer();


    // The two checkpoints are written after the copied data and before the descriptor.
    write_chunk_finalization_checkpoint(sw);
    write_classes_and_typeids_checkpoint(sw);

    // 3600000 ms is one hour, so the end time is one hour after the start time.
    long endtime = JFR.getStartMillis() + 3600000;
    sw.writeDescriptorCheckpoint(JFR.getJFRProducers(), JFR.getLocale(),
                                 (int)JFR.getLocaleLen(), JFR.getStartMillis(), endtime,
                                 JFR.getTZOffset());
    sw.close();
  }

  /**
   * String pools and buffers go out before the checkpoint is opened. The begin/end pair then
   * frames the thread and enum tables.
   */
  void write_chunk_finalization_checkpoint(JFRStreamWriter sw) {
    JFR.getJFRConstantPools().write_all_string_pools(sw);

    JFR.getJFRBuffers().write_all_buffers(sw);

    sw.beginCheckpointWrite();

    writeThreadInformation(sw);
    writeGCEnumTypes(sw);
    writeFlagValueOriginName(sw);
    writeVMOperationTypeEnum(sw);
    writeCompilerEnumTypes(sw);
    writeThreadStates(sw);

    sw.endCheckpointWrite();
  }

  void write_classes_and_typeids_checkpoint(JFRStreamWriter sw) {
    sw.beginCheckpointWrite();

    JFRTypeIDs.jfrFlushClasses(sw);
    sw.endCheckpointWrite();
  }

  /**
   * Counts are written ahead of their entries, so a first pass counts every thread and,
   * separately, those reporting isJavaThread. The loops below must filter the same way to match
   * these counts.
   */
  void writeThreadInformation(JFRStreamWriter sw) {
    
    int numOSThreads = 0;
    int numJavaThreads = 0;
    Threads t = VM.getVM().getThreads();
    JavaThread tc = t.first();
    while (tc != null) {
      numOSThreads++;
      if (tc.isJavaThread())
        numJavaThreads++;
      tc = tc.next();
    }

    sw.write(TraceTypes.CONTENT_TYPE_OSTHREAD);
    sw.write(numOSThreads);

    tc = t.first();
    while (tc != null) {
      // OS-thread entry: native thread id, then the thread name.
      sw.write(tc.getOSThread().threadId());
      sw.writeString(tc.getThreadName());
      tc = tc.next();
    }

    sw.write(TraceTypes.CONTENT_TYPE_VMTHREAD);
    sw.write(numOSThreads);

    tc = t.first();
    while (tc != null) {
      // VM-thread entry: the hash of the thread's address stands in as its key, followed by the
      // native id.
      sw.write((long)tc.getAddress().hashCode());
      sw.write(tc.getOSThread().threadId());
      tc = tc.next();
    }

    sw.write(TraceTypes.CONTENT_TYPE_JAVALANGTHREAD);
    sw.write(numJavaThreads);

    tc = t.first();
    while (tc != null) {
      if (tc.isJavaThread()) {
        // Java-thread entry: the java.lang.Thread TID, native id, allocated bytes, TLAB fill and a
        // trailing 0.
        sw.write(OopUtilities.threadOopGetTID(tc.getThreadObj()));

        sw.write(tc.getOSThread().threadId());

        sw.write(tc.allocatedBytes());

        if (VM.getVM().getUseTLAB()) {
          long size = 0;
          // The fill is top minus start, or 0 when top is null. For example, start 0x1000 and top
          // 0x1800 give 0x800.
          if (tc.tlab().top() != null) {
            size = tc.tlab().top().minus(tc.tlab().start());
          }

          sw.write(size);
        } else {
          sw.write(0L);
        }

        sw.write(0);
      }
      tc = tc.next();
    }

    JFRTypeIDs.jfrWriteThreadGroups(sw);

    JFR.getJFRStackTraces().write(sw);
  }

  void writeGCEnumTypes(JFRStreamWriter sw) {
    writeGCCauseEnum(sw);
    writeGCNameEnum(sw);
    writeGCWhenEnum(sw);
    writeG1HeapRegionTypeEnum(sw);
    writeG1YCTypeEnum(sw);
    writeReferenceTypeEnum(sw);
    writeNarrowOopModeEnum(sw);
  }

  /**
   * Each enum table is written the same way: content type, then a count, then index/name pairs.
   * The count is the sentinel's ordinal, and the loop stops at the sentinel, so it writes exactly
   * that many pairs. If the sentinel has ordinal 3, entries 0, 1 and 2 are written. Here the index
   * is a short; the byte tables below pick the writer overload for their own type.
   */
  void writeGCCauseEnum(JFRStreamWriter sw) {
    sw.write(TraceTypes.CONTENT_TYPE_GCCAUSE);
    short next_idx = 0;
    GCCause endmark = GCCause._last_gc_cause;    

    sw.write(endmark.ordinal());
    for (GCCause gcc : GCCause.values()) {
      if (gcc == endmark) break;
      sw.write(next_idx++);
      sw.writeString(gcc.value());
    }
  }
  
  void writeGCNameEnum(JFRStreamWriter sw) {
    sw.write(TraceTypes.CONTENT_TYPE_GCNAME);
    byte next_idx = 0;
    GCName endmark = GCName.GCNameEndSentinel;
    sw.write(endmark.ordinal());
    for (GCName gcc : GCName.values()) {
      if (gcc == endmark) break;
      sw.write(next_idx++);
      sw.writeString(gcc.value());
    }
  }

  void writeGCWhenEnum(JFRStreamWriter sw) {
    sw.write(TraceTypes.CONTENT_TYPE_GCWHEN);
    byte next_idx = 0;
    GCWhen endmark = GCWhen.GCWhenEndSentinel;
    sw.write(endmark.ordinal());
    for (GCWhen gc : GCWhen.values()) {
      if (gc == endmark) break;
      sw.write(next_idx++);
      sw.writeString(gc.value());
    }
  }

  void writeG1HeapRegionTypeEnum(JFRStreamWriter sw) {
    sw.write(TraceTypes.CONTENT_TYPE_G1HEAPREGIONTYPE);
    byte next_idx = 0;
    G1HeapRegionType endmark = G1HeapRegionType.G1HeapRegionTypeEndSentinel;
    sw.write(endmark.ordinal());
    for (G1HeapRegionType hrt : G1HeapRegionType.values()) {
      if (hrt == endmark) break;
      sw.write(next_idx++);
      sw.writeString(hrt.value());
    }
  }

  void writeG1YCTypeEnum(JFRStreamWriter sw) {
    sw.write(TraceTypes.CONTENT_TYPE_G1YCTYPE);
    byte next_idx = 0;
    G1YCType endmark = G1YCType.G1YCTypeEndSentinel;
    sw.write(endmark.ordinal());
    for (G1YCType gct : G1YCType.values()) {
      if (gct == endmark) break;
      sw.write(next_idx++);
      sw.writeString(gct.value());
    }
  }

  /**
   * No sentinel here: every constant is written, so the count ordinal()+1 matches only while
   * REF_PHANTOM is the last constant.
   */
  void writeReferenceTypeEnum(JFRStreamWriter sw) {
    sw.write(TraceTypes.CONTENT_TYPE_REFERENCETYPE);
    byte next_idx = 0;
    sw.write(ReferenceType.REF_PHANTOM.ordinal()+1);
    for (ReferenceType rt : ReferenceType.values()) {
      sw.write(next_idx++);
      sw.writeString(rt.value());
    }
  }

  /**
   * Same rule: the count equals the number of modes only while HeapBasedNarrowOop is the last one.
   */
  void writeNarrowOopModeEnum(JFRStreamWriter sw) {
    sw.write(TraceTypes.CONTENT_TYPE_NARROWOOPMODE);
    byte next_idx = 0;
    sw.write(Universe.NARROW_OOP_MODE.HeapBasedNarrowOop.ordinal()+1);
    for (Universe.NARROW_OOP_MODE rt : Universe.NARROW_OOP_MODE.values()) {
      sw.write(next_idx++);
      sw.writeString(Universe.narrowOopModeToString(rt));
    }
  }

  /**
   * Flag origins follow the same rule, with INTERNAL as the last constant.
   */
  void writeFlagValueOriginName(JFRStreamWriter sw) {
    sw.write(TraceTypes.CONTENT_TYPE_FLAGVALUEORIGIN);
    byte next_idx = 0;
    sw.write(Flags.INTERNAL.ordinal()+1);
    for (Flags rt : Flags.values()) {
      sw.write(next_idx++);
      sw.writeString(rt.value());
    }
  }

  void writeVMOperationTypeEnum(JFRStreamWriter sw) {
    sw.write(TraceTypes.CONTENT_TYPE_VMOPERATIONTYPE);
    short next_idx = 0;
    // Terminating serves as the end mark, and the constants' toString text is used as the name.
    VMOps endmark = VMOps.Terminating;
    sw.write(endmark.ordinal());
    for (VMOps vmOps : VMOps.values()) {
      if (vmOps == endmark) break;
      sw.write(next_idx++);
      sw.writeString(vmOps.toString());
    }
  }

  /**
   * The whole compiler-phase table, content type included, is left out unless the target VM runs
   * the server compiler.
   */
  void writeCompilerEnumTypes(JFRStreamWriter sw) {
    if (!VM.getVM().isServerCompiler()) { 
      return;
    }
    sw.write(TraceTypes.CONTENT_TYPE_COMPILERPHASETYPE);
    byte next_idx = 0;
    CompilerPhaseType endmark = CompilerPhaseType.PHASE_NUM_TYPES;
    sw.write(endmark.ordinal());
    for (CompilerPhaseType x : CompilerPhaseType.values()) {
      if (x == endmark) break;
      sw.write(next_idx++);
      sw.writeString(x.value());
    }
  }

  /**
   * Unlike the other tables, each key is the state's own value() narrowed to a short, not a
   * running index. The count assumes STATE_TERMINATED is the last constant.
   */
  void writeThreadStates(JFRStreamWriter sw) {
    sw.write(TraceTypes.CONTENT_TYPE_THREADSTATE);
    sw.write(ThreadStates.States.STATE_TERMINATED.ordinal()+1);
    for (ThreadStates.States x : ThreadStates.States.values()) {
      sw.write((short)x.value());
      sw.writeString(x.toString());
    }
  }

  /**
   * Uses the default output file and passes the command-line arguments to Tool.execute.
   */
  public static void main(String[] args) {
    DumpJFR sr = new DumpJFR();
    sr.execute(args);
  }

}

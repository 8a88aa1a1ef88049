/*
 * Runs DumpJFR on the sample target image in three ways: through its command line, with an output
 * path, and with a JVMDebugger already held. Each test reads the written file back with Recording.
 * Several tests share recording.jfr in the working directory, so a test that compares or checks
 * for that file deletes it first. JFRDebug.SA_JFR_DEBUG is a shared static, so the trace test
 * resets it in a finally block, which keeps later tests from printing traces.
 */
package sun.jvm.hotspot.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static sun.jvm.hotspot.tools.Recording.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.jvm.hotspot.jfr.JFRDebug;
import org.junit.Test;
import sun.jvm.hotspot.debugger.JVMDebugger;

public class DumpJFRTest {

  @Test
  public void commandLineDumpWritesEveryPartInOrder() throws Exception {
    DumpJFR.main(new String[] {SAMPLE});
    Recording r = new Recording("recording.jfr");
    byte[] chunk = Files.readAllBytes(CHUNK);
    byte[] part = Files.readAllBytes(PART);

    // The bytes must be the chunk file, the part file and the pending bytes, then the values the
    // sample holds, then the pool and the five buffers. expectedHead writes each Integer as four
    // big-endian bytes and each Long as eight, and puts the descriptor start over offset 8.
    assertArrayEquals(r.expectedHead(chunk, part, PENDING,
        44, 1, START_MILLIS, TARGET_PREVIOUS_CHECKPOINT, 3, 2, "POOL-STRINGS",
        "FREE-BUFFER-1", "FREE-BUFFER-2", "FULL-BUFFER", "LOCAL-BUFFER-1", "LOCAL-BUFFER-2"), r.head());
    // The thread checkpoint's back link is the offset just past the copied chunk, part and pending
    // bytes.
    assertEquals(chunk.length + part.length + PENDING.length(), r.previous);
    // LinkedHashMap keeps the sections in written order, so the string checks both the order of
    // the types and each entry count.
    assertEquals("{7=3, 30=3, 8=2, 31=2, 9=2, 48=3, 36=2, 35=2, 37=2, 38=2, 39=2, 41=3, 44=3, 47=3, 45=2,"
        + " 46=2, 34=9}", counts(r.threadSections()).toString());
    assertEquals("{10=4, 32=3, 33=9}", counts(r.classSections()).toString());
    assertEquals(0, r.b.getInt(r.descriptor + 4));
    assertEquals(2, r.b.getInt(r.descriptor + 8));
  }

  @Test
  public void repeatedDumpsInOneProcessAreIdentical() throws Exception {
    Path first = Files.createTempFile("first", ".jfr");
    Path second = Files.createTempFile("second", ".jfr");
    new DumpJFR(first.toString()).execute(new String[] {SAMPLE});
    new DumpJFR(second.toString()).execute(new String[] {SAMPLE});
    // Two dumps in one process must match byte for byte, so the first run must leave nothing that
    // changes the second.
    assertArrayEquals(Files.readAllBytes(first), Files.readAllBytes(second));
  }

  @Test
  public void aFileThatCannotBeOpenedFailsTheDumpWithItsCause() throws Exception {
    // The directory named absent is never created, so opening the output file fails.
    String path = Files.createTempDirectory("dump").resolve("absent/recording.jfr").toString();
    UncheckedIOException e = assertThrows(UncheckedIOException.class,
        () -> new DumpJFR(path).execute(new String[] {SAMPLE}));
    assertTrue(e.getCause() instanceof FileNotFoundException);
  }

  @Test
  public void dumpThroughAHeldDebuggerWritesRecordingJfr() throws Exception {
    new File("recording.jfr").delete();
    new DumpJFR(new JVMDebugger(SAMPLE)).execute(new String[0]);
    // The file from the held debugger must equal a dump made from the image path.
    assertArrayEquals(dump(SAMPLE).b.array(), Files.readAllBytes(Path.of("recording.jfr")));
  }

  @Test
  public void debugSwitchTracesTheDump() throws Exception {
    JFRDebug.SA_JFR_DEBUG = true;
    String out;
    try {
      out = captureOut(() -> DumpJFR.main(new String[] {SAMPLE}));
    } finally {
      JFRDebug.SA_JFR_DEBUG = false;
    }
    Recording r = new Recording("recording.jfr");
    assertTrue(out.contains("Repository: stubs/sample/repository\n"));
    assertTrue(out.contains("ChunkPath: stubs/sample/repository/chunk.jfr\n"));
    assertTrue(out.contains("global trace buffer free list address = 0x6000\n"));
    // The size traced for the thread checkpoint is its span up to the class checkpoint, classes
    // minus threads.
    assertTrue(out.contains("endCheckpointWrite(): size_written = " + (r.classes - r.threads) + "\n"));
  }

  @Test
  public void noTargetPrintsUsageAndWritesNoFile() {
    // Deleting the file first lets the final check prove that this run wrote nothing.
    new File("recording.jfr").delete();
    String out = captureOut(() -> DumpJFR.main(new String[0]));
    assertTrue(out.startsWith("Usage: DumpJFR <image>\n"));
    assertFalse(new File("recording.jfr").exists());
  }
}

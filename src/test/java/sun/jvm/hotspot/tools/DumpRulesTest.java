/*
 * Each test builds a changed image with sampleWith, whose added block lines override the sample's
 * memory, dumps it with Recording.dump, and checks what the rule predicts. Where the change alters
 * bytes after the copied files, only a prefix of the head is compared. Checkpoint contents are
 * checked through Recording's section maps. The last test drives JFRStreamWriter directly inside a
 * Tool to check checkpoint sizes and back links.
 */
package sun.jvm.hotspot.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static sun.jvm.hotspot.tools.Recording.*;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import oracle.jvm.hotspot.jfr.JFR;
import oracle.jvm.hotspot.jfr.JFRStreamWriter;
import org.junit.Test;

/** The rules that a dump rests on, each on the sample target changed only where the rule needs. */
public class DumpRulesTest {

  /**
   * Gives a 64-byte block holding the path's bytes and a NUL, with the rest zero; path(0x3200,
   * "a") gives "block 0x3200 64 6100". The path plus its NUL must fit in 64 bytes, or the image
   * reader's copy fails.
   */
  private static String path(long address, String path) {
    return "block 0x" + Long.toHexString(address) + " 64 " + HexFormat.of().formatHex((path + "\0").getBytes());
  }

  @Test
  public void absentChunkOrPartFileIsLeftOut() throws Exception {
    byte[] chunk = Files.readAllBytes(CHUNK);
    byte[] part = Files.readAllBytes(PART);

    // Pointing the string at 0x3200 to a missing file drops the chunk bytes from the head. At
    // 0x3300 the same change drops the part bytes.
    Recording r = dump(sampleWith(path(0x3200, "stubs/sample/repository/absent.jfr")));
    byte[] expected = r.expectedHead(part, PENDING);
    assertArrayEquals(expected, Arrays.copyOf(r.head(), expected.length));

    r = dump(sampleWith(path(0x3300, "stubs/sample/repository/absent.jfr.part")));
    expected = r.expectedHead(chunk, PENDING);
    assertArrayEquals(expected, Arrays.copyOf(r.head(), expected.length));
  }

  @Test
  public void nonAsciiRepositoryPathStillNamesTheChunk() throws Exception {
    // The copy is byte-identical to CHUNK, so a non-ASCII directory name must not change the
    // expected head.
    Path chunk = Files.copy(CHUNK, Files.createTempDirectory("r\u00e9pertoire").resolve("chunk.jfr"));
    Recording r = dump(sampleWith(path(0x3200, chunk.toString())));
    byte[] expected = r.expectedHead(Files.readAllBytes(CHUNK), Files.readAllBytes(PART), PENDING);
    assertArrayEquals(expected, Arrays.copyOf(r.head(), expected.length));
  }

  @Test
  public void emptyBuffersAndEmptyPoolWriteNothing() throws Exception {
    Recording r = dump(sampleWith(
        pointer(0x6050, 0x6800), pointer(0x6150, 0x6900), pointer(0x6350, 0x6a00), // pos = start
        pointer(0x6660, 0x6b04), pointer(0x6760, 0x6c00),                          // pos = top
        "block 0x7100 4"));                                                         // pool pos = 0
    // With every buffer and the pool empty, the head holds only the copied files and pending
    // bytes. The thread checkpoint then links straight to the target's previous checkpoint.
    assertArrayEquals(r.expectedHead(Files.readAllBytes(CHUNK), Files.readAllBytes(PART), PENDING), r.head());
    assertEquals(TARGET_PREVIOUS_CHECKPOINT, r.previous);
  }

  @Test
  public void sectionsWithoutTheirTablesAreLeftOut() throws Exception {
    // Zeroing eight bytes at 0x1060 removes section 31, while the other sections keep their order.
    Map<Integer, List<Integer>> sections = dump(sampleWith("block 0x1060 8")).threadSections();
    assertEquals(List.of(7, 30, 8, 9, 48, 36), new ArrayList<>(sections.keySet()).subList(0, 6));

    // Zeroing four bytes at 0x20008 removes sections 9 and 48, and leaves section 32 present but
    // with no entries.
    Recording r = dump(sampleWith("block 0x20008 4"));
    assertEquals(List.of(7, 30, 8, 31, 36), new ArrayList<>(r.threadSections().keySet()).subList(0, 5));
    assertEquals(0, r.classSections().get(32).size());
  }

  @Test
  public void vmFactsDecideCompilerPhasesAndTlabSizes() throws Exception {
    Recording on = dump(SAMPLE);
    List<Integer> threads = on.threadSections().get(8);
    // With the sample's facts, the long 20 bytes into the first type 8 entry is 512, and in the
    // second it is 0.
    assertEquals(512, on.b.getLong(threads.get(0) + 20));
    assertEquals(0, on.b.getLong(threads.get(1) + 20));

    // Turning both facts off drops section 46 and makes that long 0 for the first thread too.
    Recording off = dump(sampleWith("vm ServerCompiler false", "vm UseTLAB false"));
    Map<Integer, List<Integer>> sections = off.threadSections();
    assertFalse(sections.containsKey(46));
    assertEquals(0, off.b.getLong(sections.get(8).get(0) + 20));
  }

  @Test
  public void onlyTracedClassesAndReferencedMethodsOfBit2ClassesAreWritten() throws Exception {
    Recording r = dump(SAMPLE);
    Map<Integer, List<Integer>> sections = r.classSections();
    List<String> classes = new ArrayList<>();
    for (int at : sections.get(10)) {
      // Each type 10 entry starts with two longs, shown as a hex pair.
      classes.add(Long.toHexString(r.b.getLong(at)) + "/" + Long.toHexString(r.b.getLong(at + 8)));
    }
    assertEquals(List.of("100/0", "200/300", "300/0", "500/0"), classes);
    List<String> methods = new ArrayList<>();
    for (int at : sections.get(32)) {
      methods.add(Long.toHexString(r.b.getLong(at)));
    }
    assertEquals(List.of("100", "200", "201"), methods);
    List<String> symbols = new ArrayList<>();
    for (int at : sections.get(33)) {
      // A symbol entry holds eight bytes and then a length-prefixed string, which string() reads.
      symbols.add(r.string(at + 8));
    }
    assertEquals(List.of("java/lang/Object", "app/Main", "app/Loader", "[I", "<init>", "()V", "main",
        "([Ljava/lang/String;)V", "run"), symbols);
  }

  @Test
  public void nonAsciiNameIsWrittenWithItsByteCount() throws Exception {
    byte[] name = "W\u00f6rker-1".getBytes();
    Recording r = dump(sampleWith("block 0xf380 11 0900" + HexFormat.of().formatHex(name)));
    // Four bytes into the second type 7 entry, a two-byte length precedes the name. It must equal
    // the count of encoded bytes, not the count of chars.
    int at = r.threadSections().get(7).get(1) + 4;
    assertEquals(name.length, r.b.getShort(at));
    assertArrayEquals(name, Arrays.copyOfRange(r.b.array(), at + 2, at + 2 + name.length));
  }

  @Test
  public void emptyCheckpointIsRewoundAndAFullOneBecomesTheBackLink() throws Exception {
    Path out = Files.createTempFile("checkpoints", ".jfr");
    // The writer is used inside a Tool's run so that it works against the loaded sample target.
    new Tool() {
      public String getName() {
        return "checkpoints";
      }

      public void run() {
        JFRStreamWriter sw = JFR.getJFREventWriter().getStreamWriter();
        sw.setFilePath(out.toString());
        sw.flush_buffer();
        sw.beginCheckpointWrite();
        // An empty checkpoint returns 0 and rewinds to where flush_buffer left the position, just
        // past the pending bytes.
        assertEquals(0, sw.endCheckpointWrite());
        assertEquals(PENDING.length(), sw.getCurrentPos());
        sw.beginCheckpointWrite();
        sw.write(42);
        // One int of payload gives 28, so 24 bytes come before the payload: the size at +0, the
        // back link at +16 and the payload at +24.
        assertEquals(28, sw.endCheckpointWrite());
        sw.beginCheckpointWrite();
        sw.write(43);
        sw.endCheckpointWrite();
        sw.close();
      }
    }.execute(new String[] {SAMPLE});

    ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out));
    int first = PENDING.length();
    // Two 28-byte checkpoints follow the pending bytes, and the rewound empty one adds nothing.
    assertEquals(first + 56, b.limit());
    assertEquals(28, b.getInt(first));
    assertEquals(TARGET_PREVIOUS_CHECKPOINT, b.getLong(first + 16));
    assertEquals(42, b.getInt(first + 24));
    // The second checkpoint's back link points at the start of the first one.
    assertEquals(first, b.getLong(first + 28 + 16));
  }
}

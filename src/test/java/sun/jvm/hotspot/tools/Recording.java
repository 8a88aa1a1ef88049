package sun.jvm.hotspot.tools;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A recording that DumpJFR wrote, read back by following the checkpoint back links from the
 * descriptor start at offset 8, and the sample target it was dumped from.
 */
final class Recording {

  static final String SAMPLE = "stubs/sample/sample.image";
  static final Path CHUNK = Path.of("stubs/sample/repository/chunk.jfr");
  static final Path PART = Path.of("stubs/sample/repository/chunk.jfr.part");
  static final long START_MILLIS = 1797465600000L;
  static final long TARGET_PREVIOUS_CHECKPOINT = 16;
  static final String PENDING = "PENDING-BYTES";
  static final int PRODUCERS_SIZE = "PRODUCER-ONE-DESCRIPTOR".length() + "PRODUCER-TWO".length();

  final ByteBuffer b;
  final int descriptor;
  final int classes;
  final int threads;
  final long previous;

  /** Checks that each checkpoint's size reaches the next, and the descriptor the end. */
  Recording(String path) throws IOException {
    b = ByteBuffer.wrap(Files.readAllBytes(Path.of(path)));
    descriptor = (int) b.getLong(8);
    classes = (int) b.getLong(descriptor + 12 + PRODUCERS_SIZE + 32);
    threads = (int) b.getLong(classes + 16);
    previous = b.getLong(threads + 16);
    assertEquals(b.limit() - descriptor, b.getInt(descriptor));
    assertEquals(descriptor - classes, b.getInt(classes));
    assertEquals(classes - threads, b.getInt(threads));
  }

  /** The bytes before the thread checkpoint. */
  byte[] head() {
    return Arrays.copyOf(b.array(), threads);
  }

  /** The expected head: the parts in order, with the descriptor start over offset 8. */
  byte[] expectedHead(Object... parts) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    for (Object p : parts) {
      if (p instanceof byte[]) {
        out.write((byte[]) p);
      } else if (p instanceof Integer) {
        out.writeInt((Integer) p);
      } else if (p instanceof Long) {
        out.writeLong((Long) p);
      } else {
        out.writeBytes((String) p);
      }
    }
    ByteBuffer expected = ByteBuffer.wrap(bytes.toByteArray());
    expected.putLong(8, descriptor);
    return expected.array();
  }

  Map<Integer, List<Integer>> threadSections() {
    return sections(threads + 24, classes);
  }

  Map<Integer, List<Integer>> classSections() {
    return sections(classes + 24, descriptor);
  }

  /** Each section's type and the positions of its entries; the last must end at {@code to}. */
  private Map<Integer, List<Integer>> sections(int from, int to) {
    Map<Integer, List<Integer>> sections = new LinkedHashMap<>();
    b.position(from);
    while (b.position() < to) {
      int type = b.getInt();
      List<Integer> entries = new ArrayList<>();
      sections.put(type, entries);
      for (int n = b.getInt(); n > 0; n--) {
        entries.add(b.position());
        switch (type) {
          case 7 -> skip(4, true);
          case 30 -> skip(12, false);
          case 8 -> skip(32, false);
          case 31, 33 -> skip(8, true);
          case 9 -> {
            skip(9, false);
            skip(17 * b.getInt(), false);
          }
          case 10 -> skip(26, false);
          case 32 -> skip(35, false);
          case 34, 36, 45 -> skip(2, true);
          default -> skip(1, true);
        }
      }
    }
    assertEquals(to, b.position());
    return sections;
  }

  private void skip(int n, boolean thenString) {
    b.position(b.position() + n);
    if (thenString) {
      b.position(b.position() + 2 + b.getShort(b.position()));
    }
  }

  String string(int at) {
    return new String(b.array(), at + 2, b.getShort(at));
  }

  static Map<Integer, Integer> counts(Map<Integer, List<Integer>> sections) {
    Map<Integer, Integer> counts = new LinkedHashMap<>();
    sections.forEach((type, entries) -> counts.put(type, entries.size()));
    return counts;
  }

  /** The sample image with lines added; a later block over an earlier one wins. */
  static String sampleWith(String... lines) throws IOException {
    Path image = Files.createTempFile("target", ".image");
    Files.writeString(image, Files.readString(Path.of(SAMPLE)) + String.join("\n", lines) + "\n");
    return image.toString();
  }

  /** A block line that sets eight bytes at address to value. */
  static String pointer(long address, long value) {
    byte[] le = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
    return "block 0x" + Long.toHexString(address) + " 8 " + HexFormat.of().formatHex(le);
  }

  static Recording dump(String image) throws IOException {
    String path = Files.createTempFile("dump", ".jfr").toString();
    new DumpJFR(path).execute(new String[] {image});
    return new Recording(path);
  }

  static String captureOut(Runnable r) {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      r.run();
    } finally {
      System.setOut(old);
    }
    return out.toString();
  }
}

/*
 * Stand-in for the debugger host: a debugger over a target image file, which stands in for the
 * process or core file of a target VM. See README.md for the image format.
 */
package sun.jvm.hotspot.debugger;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import sun.jvm.hotspot.types.Field;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class JVMDebugger {

  private final TypeDataBase db = new TypeDataBase();
  private final List<Map.Entry<Long, byte[]>> blocks = new ArrayList<>();
  private final Map<String, String> facts = new HashMap<>();

  /** Reads the image: its type database, its memory blocks and its VM facts. */
  public JVMDebugger(String imageFile) {
    List<String> lines;
    try {
      lines = Files.readAllLines(Path.of(imageFile));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    Type type = null;
    for (String line : lines) {
      String[] w = line.trim().split("\\s+");
      switch (w[0]) {
        case "type":
          type = new Type(w[1]);
          db.addType(type);
          break;
        case "field":
          type.addField(new Field(w[1], Long.decode(w[2]), Long.decode(w[3]), null));
          break;
        case "static":
          type.addField(new Field(w[1], 0, Long.decode(w[3]), new Address(this, Long.decode(w[2]))));
          break;
        case "block":
          byte[] bytes = new byte[Long.decode(w[2]).intValue()];
          if (w.length > 3) {
            byte[] given = HexFormat.of().parseHex(w[3]);
            System.arraycopy(given, 0, bytes, 0, given.length);
          }
          blocks.add(new AbstractMap.SimpleEntry<>(Long.decode(w[1]), bytes));
          break;
        case "vm":
          facts.put(w[1], w[2]);
          break;
        default:
          if (!w[0].isEmpty() && !w[0].startsWith("#")) {
            throw new IllegalArgumentException(imageFile + ": bad image line: " + line);
          }
      }
    }
  }

  public TypeDataBase getTypeDataBase() {
    return db;
  }

  /** A fact about the target VM, such as UseTLAB, read as a boolean. */
  public boolean getFlag(String name) {
    return Boolean.parseBoolean(facts.get(name));
  }

  /**
   * Reads an unsigned little-endian integer of size bytes. Where blocks overlap, the one given
   * later in the image wins; a byte that no block holds is unmapped.
   */
  public long readCInteger(long address, long size) {
    long value = 0;
    for (long i = size - 1; i >= 0; i--) {
      value = (value << 8) | (byteAt(address + i) & 0xff);
    }
    return value;
  }

  private byte byteAt(long address) {
    for (int i = blocks.size() - 1; i >= 0; i--) {
      long start = blocks.get(i).getKey();
      byte[] bytes = blocks.get(i).getValue();
      if (address >= start && address - start < bytes.length) {
        return bytes[(int) (address - start)];
      }
    }
    throw new RuntimeException("unmapped address 0x" + Long.toHexString(address));
  }
}

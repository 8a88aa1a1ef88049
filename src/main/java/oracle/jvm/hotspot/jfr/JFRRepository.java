/*
 * Reads the recording repository path and the current chunk path strings from the target VM's
 * JfrRepository. getRepository copies a stored number of bytes, while getChunkPath and
 * getChunkPathPart scan byte by byte up to a zero byte. Each of the three returns null when its
 * pointer is null.
 */
package oracle.jvm.hotspot.jfr;

import java.io.ByteArrayOutputStream;
import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.types.AddressField;
import sun.jvm.hotspot.types.Field;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class JFRRepository extends VMObject {

  private static AddressField repositoryField;
  private static Field repositoryLenField;
  private static AddressField chunkPathField;
  private static AddressField chunkPathPartField;

  static {
    VM.registerVMInitializedObserver(new Observer() {
      public void update(Observable o, Object data) {
        initialize(VM.getVM().getTypeDataBase());
      }
    });

  }

  public JFRRepository(Address addr) {
    super(addr);
  }

  /**
   * Resolves the four field descriptors once the VM is initialized; every getter depends on them.
   */
  private static synchronized void initialize(TypeDataBase db) {
    Type type = db.lookupType("JfrRepository");

    repositoryField = type.getAddressField("_repository");
    repositoryLenField = type.getAddressField("_repository_len");
    chunkPathField = type.getAddressField("_chunk_path");
    chunkPathPartField = type.getAddressField("_chunk_path_part");
  }

  /**
   * Uses the stored length instead of a terminator. Each path's bytes are decoded in the platform
   * default charset, so a path with non-ASCII characters names the same file here.
   */
  public String getRepository() {
    int len = getRepositoryLength();
    byte[] buf = new byte[len];
    Address ar = repositoryField.getValue(addr);
    // A null pointer yields null rather than an empty string.
    if (ar == null) return null;
    for (int i = 0; i < len; i++) {
      buf[i] = ar.getJByteAt(i);
    }
    return new String(buf);
  }

  /**
   * Read as a 32-bit jint at this object's address plus the field offset.
   */
  public int getRepositoryLength() {
    return repositoryLenField.getJInt(addr);
  }

  public String getChunkPath() {
    Address ar = chunkPathField.getValue(addr);
    if (ar == null) return null;
    // Reads one byte at a time from offset 0 and stops at the first zero byte, which is not
    // included; a pointer to "ab" followed by a zero reads offsets 0, 1 and 2 and returns a
    // 2-character string.
    int i = 0;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte c = ar.getJByteAt(i);
    while (c != '\0') {
      buf.write(c);
      i++;
      c = ar.getJByteAt(i);
    }
    // Decoded with the platform default charset, like getRepository.
    return new String(buf.toByteArray());
  }

  public String getChunkPathPart() {
    Address ar = chunkPathPartField.getValue(addr);
    if (ar == null) return null;
    int i = 0;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte c = ar.getJByteAt(i);
    while (c != '\0') {
      buf.write(c);
      i++;
      c = ar.getJByteAt(i);
    }
    return new String(buf.toByteArray());
  }
}

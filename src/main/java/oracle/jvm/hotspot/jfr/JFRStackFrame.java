/*
 * Wraps one JfrStackFrame in the target VM, exposing its method ID, line, bytecode index and frame
 * type, and serializes them in that order through write. Every write also appends the method ID to
 * a static list shared by all frames.
 */
package oracle.jvm.hotspot.jfr;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.types.CIntegerField;
import sun.jvm.hotspot.types.Field;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class JFRStackFrame extends VMObject {

  /**
   * Frame kinds as stored in _type; NUM_FRAME_TYPES is their count, 3.
   */
  public static byte FRAME_INTERPRETER = 0;
  public static byte FRAME_JIT = 1;
  public static byte FRAME_INLINE = 2;
  public static int NUM_FRAME_TYPES = 3;

  private static Field methodIDField;
  private static CIntegerField lineField;
  private static CIntegerField bciField;
  private static Field typeField;
  
  // Method IDs of all frames passed to write()
  public static ArrayList methodIDs = new ArrayList();

  static {
    VM.registerVMInitializedObserver(new Observer() {
      public void update(Observable o, Object data) {
        initialize(VM.getVM().getTypeDataBase());
      }
    });

  }

  public JFRStackFrame(Address addr) {
    super(addr);
  }

  private static synchronized void initialize(TypeDataBase db) {
    Type type = db.lookupType("JfrStackFrame");

    methodIDField = type.getField("_methodid");
    lineField = type.getCIntegerField("_line");
    bciField = type.getCIntegerField("_bci");
    typeField = type.getField("_type");
  }

  public long methodID() {
    return methodIDField.getJLong(addr);
  }

  public int line() {
    return (int) lineField.getValue(addr);
  }

  public int bci() {
    return (int) bciField.getValue(addr);
  }

  /**
   * The byte is sign-extended to int; write narrows it back to a byte.
   */
  public int type() {
    return typeField.getJByte(addr);
  }

  /**
   * Fields go to the stream in the order methodID, line, bci, type. methodID is read from target
   * memory twice, once for the stream and once for the shared list.
   */
  public void write(JFRStreamWriter writer) {
    writer.write(methodID());
    // Record methodIDs locally
    methodIDs.add(Long.valueOf(methodID()));
    writer.write(line());
    writer.write(bci());
    writer.write((byte) type());
  }
}

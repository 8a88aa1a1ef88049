/*
 * Static entry point into the target VM's Jfr type: initialize resolves its field descriptors once
 * the VM is initialized, and each getter reads one of them. Pointer fields (the buffers,
 * repository, event writer and producers) are dereferenced and wrapped through VMObjectFactory.
 * The constant pools and stack traces are instead wrapped at the static field's own address, so
 * those objects are read in place rather than through a stored pointer. The remaining getters
 * return raw values: start millis and ticks, the time zone offset and the locale bytes.
 */
package oracle.jvm.hotspot.jfr;

import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObjectFactory;
import sun.jvm.hotspot.types.AddressField;
import sun.jvm.hotspot.types.CIntegerField;
import sun.jvm.hotspot.types.Field;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class JFR {

  private static AddressField jfrBuffersField;
  private static AddressField jfrRepositoryField;
  private static AddressField jfrEventWriterField;
  private static AddressField jfrProducersField;
  private static Field jfrConstantPoolsField;
  private static Field jfrStackTracesField;
  private static Field jfrStartMillisField;
  private static Field jfrPreviousStartMillisField;
  private static Field jfrStartTicksField;
  private static Field jfrPreviousStartTicksField;
  private static AddressField jfrLocaleField;
  private static CIntegerField jfrLocaleLenField;
  private static Field jfrStartupRecordingField;
  private static CIntegerField jfrTZOffsetField;

  static {
    VM.registerVMInitializedObserver(new Observer() {
      public void update(Observable o, Object data) {
        initialize(VM.getVM().getTypeDataBase());
      }
    });

  }

  /**
   * Must run before any getter, because until then every field descriptor is null; synchronized so
   * the assignments are made under one lock.
   */
  private static synchronized void initialize(TypeDataBase db) {
    Type type = db.lookupType("Jfr");

    jfrBuffersField = type.getAddressField("_jfr_buffers");
    jfrRepositoryField = type.getAddressField("_jfr_repository");
    jfrEventWriterField = type.getAddressField("_jfr_event_writer");
    jfrProducersField = type.getAddressField("_jfr_producers");

    jfrLocaleField = type.getAddressField("_jfr_locale");

    // These are plain Field descriptors because callers read them either as jlong values or by
    // static address, not as pointers.
    jfrConstantPoolsField = type.getField("_java_constant_pools");
    jfrStackTracesField = type.getField("_jfr_stacktraces");
    jfrStartMillisField = type.getField("_jfr_start_millis");
    jfrPreviousStartMillisField = type.getField("_jfr_start_millis_prev");
    jfrStartTicksField = type.getField("_jfr_start_ticks");
    jfrPreviousStartTicksField = type.getField("_jfr_start_ticks_prev");
    jfrLocaleLenField = type.getCIntegerField("_jfr_locale_len");
    jfrStartupRecordingField = type.getField("_jfr_startup_recording");
    jfrTZOffsetField = type.getCIntegerField("_jfr_tz_offset");
  }

  public static JFRBuffers getJFRBuffers() {
    return (JFRBuffers) VMObjectFactory.newObject(JFRBuffers.class,
        jfrBuffersField.getValue());
  }

  public static JFRRepository getJFRRepository() {
    return (JFRRepository) VMObjectFactory.newObject(JFRRepository.class,
        jfrRepositoryField.getValue());
  }

  public static JFREventWriter getJFREventWriter() {
    return (JFREventWriter) VMObjectFactory.newObject(JFREventWriter.class,
        jfrEventWriterField.getValue());
  }

  /**
   * getStaticFieldAddress gives the location of the embedded object itself, not a pointer stored
   * there.
   */
  public static JavaConstantPools getJFRConstantPools() {
    return (JavaConstantPools) VMObjectFactory.newObject(
        JavaConstantPools.class, jfrConstantPoolsField.getStaticFieldAddress());
  }

  public static JFRProducers getJFRProducers() {
    return (JFRProducers) VMObjectFactory.newObject(JFRProducers.class,
        jfrProducersField.getValue());
  }

  public static JFRStackTraceRepository getJFRStackTraces() {
    return (JFRStackTraceRepository) VMObjectFactory.newObject(
        JFRStackTraceRepository.class,
        jfrStackTracesField.getStaticFieldAddress());
  }

  public static long getLocaleLen() {
    return jfrLocaleLenField.getValue();
  }

  /**
   * Copies exactly getLocaleLen bytes, so the array carries no terminator; a length of 3 yields a
   * 3-byte array read from offsets 0, 1 and 2 of the locale pointer.
   */
  public static byte[] getLocale() {
    long localeLen = getLocaleLen();
    Address addr = jfrLocaleField.getValue();
    byte[] buf = new byte[(int) localeLen];
    for (int i = 0; i < localeLen; i++) {
      buf[i] = addr.getJByteAt(i);
    }
    return buf;
  }

  public static long getStartMillis() {
    return jfrStartMillisField.getJLong();
  }

  public static long getPreviousStartMillis() {
    return jfrPreviousStartMillisField.getJLong();
  }

  public static long getStartTicks() {
    return jfrStartTicksField.getJLong();
  }

  public static long getPreviousStartTicks() {
    return jfrPreviousStartTicksField.getJLong();
  }

  /**
   * The C integer is read as a long and narrowed to int.
   */
  public static int getTZOffset() {
    return (int) jfrTZOffsetField.getValue();
  }

}

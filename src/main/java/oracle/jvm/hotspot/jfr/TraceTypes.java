/*
 * Defines the integer content type ids written into JFR data. General types take ids 0 through 11,
 * and JVM types take ids 30 through 48.
 */
package oracle.jvm.hotspot.jfr;

// Content type identifiers used when writing JFR event data.
public class TraceTypes {
    /**
     * The JVM ids run without gaps from 30 to 48, continued below from 35. That gives 19 ids,
     * which equals NUM_JVM_CONTENT_TYPES minus JVM_CONTENT_TYPES_START.
     */
    public static int CONTENT_TYPE_VMTHREAD = 30;
    public static int CONTENT_TYPE_THREADGROUP = 31;
    public static int CONTENT_TYPE_METHOD = 32;
    public static int CONTENT_TYPE_SYMBOL = 33;
    public static int CONTENT_TYPE_THREADSTATE = 34;

    // One past the last JVM content type id
    public static int NUM_JVM_CONTENT_TYPES = 49;

    /**
     * These general ids all lie below JVM_CONTENT_TYPES_START, so an id below 30 is not a JVM
     * content type.
     */
    public static int CONTENT_TYPE_NONE = 0;
    public static int CONTENT_TYPE_BYTES = 1;
    public static int CONTENT_TYPE_EPOCHMILLIS = 2;
    public static int CONTENT_TYPE_MILLIS = 3;
    public static int CONTENT_TYPE_NANOS = 4;
    public static int CONTENT_TYPE_TICKS = 5;
    public static int CONTENT_TYPE_ADDRESS = 6;
    public static int CONTENT_TYPE_OSTHREAD = 7;
    public static int CONTENT_TYPE_JAVALANGTHREAD = 8;
    public static int CONTENT_TYPE_STACKTRACE = 9;
    public static int CONTENT_TYPE_CLASS = 10;
    public static int CONTENT_TYPE_PERCENTAGE = 11;

    // Range of JVM content type ids
    public static int JVM_CONTENT_TYPES_START = 30;
    /**
     * The range end of 100 is wider than the ids defined here, which stop at 48.
     */
    public static int JVM_CONTENT_TYPES_END = 100;

    /**
     * These extend the JVM ids on from CONTENT_TYPE_THREADSTATE, 34, up to CONTENT_TYPE_FRAMETYPE,
     * 48.
     */
    public static int CONTENT_TYPE_GCNAME = 35;
    public static int CONTENT_TYPE_GCCAUSE = 36;
    public static int CONTENT_TYPE_GCWHEN = 37;
    public static int CONTENT_TYPE_G1HEAPREGIONTYPE = 38;
    public static int CONTENT_TYPE_G1YCTYPE = 39;
    public static int CONTENT_TYPE_GCTHRESHOLDUPDATER = 40;
    public static int CONTENT_TYPE_REFERENCETYPE = 41;
    public static int CONTENT_TYPE_METADATATYPE = 42;
    public static int CONTENT_TYPE_METASPACEOBJTYPE = 43;
    public static int CONTENT_TYPE_NARROWOOPMODE = 44;
    public static int CONTENT_TYPE_VMOPERATIONTYPE = 45;
    public static int CONTENT_TYPE_COMPILERPHASETYPE = 46;
    public static int CONTENT_TYPE_FLAGVALUEORIGIN = 47;
    public static int CONTENT_TYPE_FRAMETYPE = 48;
 }

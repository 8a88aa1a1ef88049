/*
 * Reads the target VM's JfrBuffers object and streams the contents of its three trace buffer
 * lists: the global free list, the global full list and the per-thread list. write_all_buffers
 * drives the whole dump. Each write method walks one list node by node until the next node is null
 * and sums the bytes each node reports. Every list head is re-read from target memory on each call
 * and cached in a static field, so the cached values are shared by all instances and reflect only
 * the latest call.
 */
package oracle.jvm.hotspot.jfr;

import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.runtime.VMObjectFactory;
import sun.jvm.hotspot.types.AddressField;
import sun.jvm.hotspot.types.Field;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class JFRBuffers extends VMObject {

  /**
   * Static caches overwritten by the accessor methods; they hold the most recent reading, not
   * state tied to one instance.
   */
  private static AddressField globalTraceBufferFullListField;
  private static GlobalTraceBuffer globalTraceBufferFullList;
  private static AddressField globalTraceBufferFreeListField;
  private static GlobalTraceBuffer globalTraceBufferFreeList;
  private static AddressField threadLocalTraceBufferListField;
  private static ThreadLocalTraceBuffer threadLocalTraceBufferList;
  private static Field globalTraceBuffersTotalSizeField;
  private static int globalTraceBuffersTotalSize;
  private static Field globalTraceBuffersElemCountField;
  private static int globalTraceBuffersElemCount;
  private static Field threadLocalTraceBuffersTotalSizeField;
  private static int threadLocalTraceBuffersTotalSize;
  private static Field threadLocalTraceBuffersElemCountField;
  private static int threadLocalTraceBuffersElemCount;
  static {
    VM.registerVMInitializedObserver(new Observer() {
      public void update(Observable o, Object data) {
        initialize(VM.getVM().getTypeDataBase());
      }
    });

  }

  public JFRBuffers(Address addr) {
    super(addr);
  }

  /**
   * Resolves the JfrBuffers layout once the VM is initialized; every accessor reads through these
   * descriptors, so none may run before this.
   */
  private static synchronized void initialize(TypeDataBase db) {
    Type type = db.lookupType("JfrBuffers");
    globalTraceBufferFullListField = type
        .getAddressField("_global_trace_buffer_full_list");
    globalTraceBufferFreeListField = type
        .getAddressField("_global_trace_buffer_free_list");
    globalTraceBuffersTotalSizeField = type
        .getField("_global_trace_buffers_total_size");
    globalTraceBuffersElemCountField = type
        .getField("_global_trace_buffers_elem_count");
    threadLocalTraceBuffersTotalSizeField = type
        .getField("_thread_local_trace_buffers_total_size");
    threadLocalTraceBuffersElemCountField = type
        .getField("_thread_local_trace_buffers_elem_count");
    threadLocalTraceBufferListField = type
        .getAddressField("_thread_local_trace_buffer_list");
  }

  /**
   * Besides returning the full list head, this refreshes the four size and count statics from this
   * object's memory as a side effect; the free and thread-local accessors do not.
   */
  public GlobalTraceBuffer globalTraceBufferFullList() {
    globalTraceBuffersTotalSize = globalTraceBuffersTotalSizeField.getJInt(addr);
    globalTraceBuffersElemCount = globalTraceBuffersElemCountField.getJInt(addr);
    threadLocalTraceBuffersTotalSize =  threadLocalTraceBuffersTotalSizeField.getJInt(addr);
    threadLocalTraceBuffersElemCount =  threadLocalTraceBuffersElemCountField.getJInt(addr);

    if(JFRDebug.SA_JFR_DEBUG)
      System.out
          .println("GlobalTraceBuffer.globalTraceBufferFullList(): global trace buffer full list address = "
              + globalTraceBufferFullListField.getValue(addr));

    // Wraps the head node; GlobalTraceBuffer's constructor reads that node's buffer and next
    // pointers immediately.
    globalTraceBufferFullList = (GlobalTraceBuffer) VMObjectFactory.newObject(
        GlobalTraceBuffer.class, globalTraceBufferFullListField.getValue(addr));
    return globalTraceBufferFullList;
  }

  public GlobalTraceBuffer globalTraceBufferFreeList() {
    if(JFRDebug.SA_JFR_DEBUG)
      System.out
          .println("GlobalTraceBuffer.globalTraceBufferFreeList(): global trace buffer free list address = "
              + globalTraceBufferFreeListField.getValue(addr));

    globalTraceBufferFreeList = (GlobalTraceBuffer) VMObjectFactory.newObject(
        GlobalTraceBuffer.class, globalTraceBufferFreeListField.getValue(addr));
    return globalTraceBufferFreeList;
  }

  public ThreadLocalTraceBuffer threadLocalTraceBufferList() {
    if(JFRDebug.SA_JFR_DEBUG)
      System.out
          .println("ThreadLocalTraceBuffer.threadLocalTraceBufferList(): thread local trace buffer list address = "
              + threadLocalTraceBufferListField.getValue(addr));
    threadLocalTraceBufferList = (ThreadLocalTraceBuffer) VMObjectFactory
        .newObject(ThreadLocalTraceBuffer.class, threadLocalTraceBufferListField
            .getValue(addr));
    return threadLocalTraceBufferList;

  }

  /**
   * Global buffers are written before thread-local ones, so the stream order follows this call
   * order. The returned total is an int sum of each buffer's used size.
   */
  public int write_all_buffers(JFRStreamWriter writer) {
    int nBytesWritten = 0;
    //write all buffers, that is both GLOBAL and LOCAL
    //buffers
    nBytesWritten += write_all_global_buffers(writer);
    nBytesWritten += write_all_thread_local_buffers(writer);
    return nBytesWritten;
  }

  /**
   * Writes the free list and then the full list; a null free list head skips straight to the full
   * list.
   */
  public int write_all_global_buffers(JFRStreamWriter writer) {
    int nBytesWritten = 0;
    // write the free list first, then the full list
    GlobalTraceBuffer current = globalTraceBufferFreeList();
    while (current != null) {
      nBytesWritten += current.write(writer);
      current = current.getNextGlobalTraceBuffer();
    }
    nBytesWritten += write_all_full_global_buffers(writer);
    return nBytesWritten;
  }

  /**
   * Returns 0 without writing when the full list is empty; empty buffers inside the list also add
   * 0.
   */
  public int write_all_full_global_buffers(JFRStreamWriter writer) {
    int nBytesWritten = 0;
    GlobalTraceBuffer current = globalTraceBufferFullList();
    while (current != null) {
      nBytesWritten += current.write(writer);
      current = current.getNextGlobalTraceBuffer();
    }
    return nBytesWritten;
  }

  public int write_all_thread_local_buffers(JFRStreamWriter writer) {
    int nBytesWritten = 0;
    // The thread-local list is walked through its own next accessor, mirroring the global walk.
    ThreadLocalTraceBuffer current = threadLocalTraceBufferList();
    while (current != null) {
      nBytesWritten += current.write(writer);
      current = current.getNextThreadLocalTraceBuffer();
    }
    return nBytesWritten;
  }

}

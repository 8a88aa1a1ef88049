/*
 * Builds the class, method and symbol sections of a dump from the target VM's system dictionary
 * and symbol table, and finds the target's thread-group table. jfrFlushClasses writes the sections
 * in a fixed order: flagged classes, then the methods of those classes that appear in
 * JFRStackFrame.methodIDs, then the names and signatures those entries used. Each section count is
 * first written as a zero placeholder and patched once the totals are known. The method section
 * therefore reflects whatever the shared methodIDs set holds when this runs.
 */
package oracle.jvm.hotspot.jfr;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.memory.SymbolTable;
import sun.jvm.hotspot.memory.SystemDictionary;
import sun.jvm.hotspot.oops.InstanceKlass;
import sun.jvm.hotspot.oops.Klass;
import sun.jvm.hotspot.oops.Method;
import sun.jvm.hotspot.oops.Oop;
import sun.jvm.hotspot.oops.Symbol;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObjectFactory;
import sun.jvm.hotspot.types.AddressField;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;
import sun.jvm.hotspot.utilities.MethodArray;

/**
 * Writes the class, method and symbol tables for traced classes. The counters and usedSymbols are
 * static, and each flush starts them from zero and empty, so every dump counts only its own.
 */
public class JFRTypeIDs {

    /**
     * Static address field: it is read with no object address.
     */
    private static AddressField threadGroupIDsField;
    private static long classCount = 0;
    private static long methodCount = 0;
    private static long symbolCount = 0;
    private static ArrayList usedSymbols = new ArrayList();
    /**
     * Replaced on every threadGroupIDs call.
     */
    private static ThreadGroupIDs threadGroupIDs;

    static {
        VM.registerVMInitializedObserver(new Observer() {
            public void update(Observable o, Object data) {
                initialize(VM.getVM().getTypeDataBase());
            }
        });
    }

    private static synchronized void initialize(TypeDataBase db) {
        Type type = db.lookupType("JfrTypeIDs");
	threadGroupIDsField = type.getAddressField("_threadgroupids");
    }

    /**
     * Writes nothing when the target has no thread-group table.
     */
    public static void jfrWriteThreadGroups(JFRStreamWriter writer) {
       ThreadGroupIDs thread_group_ids = threadGroupIDs();
       if (thread_group_ids != null) {
          thread_group_ids.writeThreadGroupEntries(writer);
       }
    }

    public static ThreadGroupIDs threadGroupIDs() {
       // The cached object is dropped first, so a null pointer in the target yields null rather
       // than an older table.
       threadGroupIDs = null;
       if (JFRDebug.SA_JFR_DEBUG) {
         System.out.println("threadGroupIDs(): threadGroupIDsField value = " + threadGroupIDsField.getValue());
       }
       if(threadGroupIDsField.getValue() != null) {
          threadGroupIDs = (ThreadGroupIDs)VMObjectFactory.newObject(
                         ThreadGroupIDs.class, threadGroupIDsField.getValue());
       }
       return threadGroupIDs;
    }

    public static void jfrFlushClasses(JFRStreamWriter writer) {
       long end = 0;
       long classCountPos;
       long methodCountPos;
       long symbolCountPos;
       long endPos;

       classCount = methodCount = symbolCount = 0;
       usedSymbols.clear();
       end = writer.getCurrentPos();
       writer.write(TraceTypes.CONTENT_TYPE_CLASS);
       classCountPos = writer.getCurrentPos();
       // This count placeholder is patched at the end. If no class qualifies, it stays zero and no
       // method or symbol section follows.
       writer.write(0);

       // Write class info; the low two bits of a trace id are flag bits.
       SystemDictionary.ClassAndLoaderVisitor classCollector = new SystemDictionary.ClassAndLoaderVisitor() {
          public void visit(Klass k, Oop classLoader) {
            // A class qualifies if either of the low two bits of its trace id is set; for example,
            // 0x105 qualifies and is written as 0x104.
            if((k.traceID() & 3L) != 0) {
              classCount ++;
              Symbol klassName = k.getName();
              long klass_id = k.traceID();
              long classloader_id = 0;
              if(classLoader != null) {
                 // The loader id is the trace id of the loader object's class; a null loader gives
                 // 0.
                 classloader_id = classLoader.getKlass().traceID();
              }
              writer.write(klass_id & ~3L);
              writer.write(classloader_id & ~3L);
              // A symbol is identified by its address hash with the low bit cleared. The symbol
              // section writes the same value, so the references match.
              writer.write(klassName.getAddress().hashCode() & ~1L);
              writer.write((short)k.getAccessFlags());
              usedSymbols.add(klassName);
            }
          }
      };

      VM.getVM().getSystemDictionary().classesDo(classCollector);

      if (classCount > 0) {
        // Write methods
        writer.write(TraceTypes.CONTENT_TYPE_METHOD);
        methodCountPos = writer.getCurrentPos();
        writer.write(0);
        SystemDictionary.ClassVisitor methodCollector = new SystemDictionary.ClassVisitor() {
           public void visit(Klass k) {
             // Only classes with bit 1 of the trace id set are scanned. A positive layout helper
             // is what HotSpot gives instance classes, which the cast below relies on.
             if((k.traceID() & 2L) != 0 && k.getLayoutHelper() > 0) {
                MethodArray m_array = ((InstanceKlass)k).getMethods();
                int m_length = (int)m_array.length();
                for (int i=0; i < m_length; i++) {
                  Method m_elem = m_array.at(i);
                  Symbol methodName = m_elem.getName();
                  Symbol methodSignature = m_elem.getSignature();
                  Klass mh = m_elem.getMethodHolder();
                  // The method id is the holder's trace id without its flag bits, ORed with the
                  // method's id number; for example, holder 0x105 and id number 2 give 0x106.
                  long method_id = mh.traceID() & ~3L;
                  method_id = method_id | m_elem.getConstMethod().getIdNum();
                  if(!JFRStackFrame.methodIDs.contains(method_id)) {
                    // skip methods not referenced by recorded stack frames
                    continue;
                  }
                  methodCount++;
                  writer.write(method_id);
                  if (JFRDebug.SA_JFR_DEBUG) {
                    System.out.println("Visiting Method: class trace_id: "+mh.traceID() +" method id num: "+ m_elem.getConstMethod().getIdNum());
                  }
                  writer.write(mh.traceID() & ~3L);
                  writer.write(methodName.getAddress().hashCode() & ~1L);
                  writer.write(methodSignature.getAddress().hashCode() & ~1L);
                  writer.write((short)m_elem.getAccessFlags());
                  writer.write((byte)0);
                  usedSymbols.add(methodName);
                  usedSymbols.add(methodSignature);
                }
             }
           }
        };

        VM.getVM().getSystemDictionary().classesDo(methodCollector);

        writer.write(TraceTypes.CONTENT_TYPE_SYMBOL);
        symbolCountPos = writer.getCurrentPos();
        writer.write(0);

        // Write symbols
        SymbolTable.SymbolVisitor symbolCollector = new SymbolTable.SymbolVisitor() {
          public void visit(Symbol sym) {
            // Each table symbol is visited once, so a name recorded by several classes or methods
            // is still written once.
            if(!usedSymbols.contains(sym)) return;
            symbolCount++;
            writer.write(sym.getAddress().hashCode() & ~1L);
            writer.writeString(sym.asString());
            if (JFRDebug.SA_JFR_DEBUG) {
                System.out.println("Visiting Symbol: "+ sym.asString());
            }
          }
        };
        VM.getVM().getSymbolTable().symbolsDo(symbolCollector);
        // Fix up counts
        endPos = writer.getCurrentPos();
        writer.seek(classCountPos);
        writer.write((int)classCount);
        writer.seek(methodCountPos);
        writer.write((int)methodCount);
        writer.seek(symbolCountPos);
        writer.write((int)symbolCount);
        writer.seek(endPos);
      }
    }
}

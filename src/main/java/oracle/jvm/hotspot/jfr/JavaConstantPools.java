/*
 * Walks the target VM's linked list of string constant pools and writes each pool as a constant
 * pool checkpoint. The head pool is read when an instance is constructed and kept in a static
 * field, so the latest construction sets the head for all instances. write_all_string_pools
 * follows each pool's next pointer until VMObjectFactory yields null for a null address.
 */
package oracle.jvm.hotspot.jfr;

import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.runtime.VMObjectFactory;
import sun.jvm.hotspot.types.AddressField;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class JavaConstantPools extends VMObject {

    private static AddressField poolsField;
    /**
     * Static, so it is shared by every instance.
     */
    private static JavaStringConstantPool pool;

    static {
        VM.registerVMInitializedObserver(new Observer() {
            public void update(Observable o, Object data) {
                    initialize(VM.getVM().getTypeDataBase());
            }
        });
    }

    public JavaConstantPools(Address addr) {
      super(addr);
      if (JFRDebug.SA_JFR_DEBUG) {
        System.out.println("JavaConstantPools(): _pools pointer = " +poolsField.getValue(addr));
      }
      // A null _pools pointer gives a null head, and then write_all_string_pools writes nothing.
      pool =  (JavaStringConstantPool)VMObjectFactory.newObject(JavaStringConstantPool.class, poolsField.getValue(addr));
    }

    private static synchronized void initialize(TypeDataBase db){
        Type type = db.lookupType("JavaConstantPools");
        poolsField = type.getAddressField("_pools");
    }

    public JavaStringConstantPool getPool(){
       return pool;
    }

    /**
     * Follows the next pointer of the pool passed in, not of this object.
     */
    public JavaStringConstantPool getNextPool(JavaStringConstantPool pool) {
       Address next_addr = pool.getNext();
       return (JavaStringConstantPool)VMObjectFactory.newObject(JavaStringConstantPool.class, next_addr);
    }

    public void write_all_string_pools(JFRStreamWriter writer) {
       JavaStringConstantPool pool = this.getPool();
       while(pool != null) {
         pool.write(writer);
         pool = this.getNextPool(pool);
       }
    }
}

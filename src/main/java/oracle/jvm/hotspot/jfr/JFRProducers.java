/*
 * Wraps the target VM's JfrProducers and writes its producer descriptors. write_producers emits
 * the producer count followed by each producer's descriptor value, walking the chain through
 * getNextProducer until it returns null.
 */
package oracle.jvm.hotspot.jfr;

import java.util.Observable;
import java.util.Observer;

import sun.jvm.hotspot.debugger.Address;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.runtime.VMObject;
import sun.jvm.hotspot.runtime.VMObjectFactory;
import sun.jvm.hotspot.types.AddressField;
import sun.jvm.hotspot.types.CIntegerField;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.TypeDataBase;

public class JFRProducers extends VMObject {

  private static AddressField producersField;
  /**
   * Static, so constructing any JFRProducers replaces the head seen by every instance.
   */
  private static Producer producer;
  private static CIntegerField numProducersField;
  private static CIntegerField totalSizeField;

  static {
    VM.registerVMInitializedObserver(new Observer() {
      public void update(Observable o, Object data) {
        initialize(VM.getVM().getTypeDataBase());
      }
    });

  }

  public JFRProducers(Address addr) {
    super(addr);
    // Reads the head producer once at construction; getProducer returns that snapshot.
    producer = (Producer) VMObjectFactory.newObject(Producer.class,
        producersField.getValue(addr));
  }

  private static synchronized void initialize(TypeDataBase db) {
    Type type = db.lookupType("JfrProducers");

    producersField = type.getAddressField("_producers");
    numProducersField = type.getCIntegerField("_num_producers");
    totalSizeField = type.getCIntegerField("_totalsize");
  }

  public Producer getProducer() {
    return producer;
  }

  public long getNumProducers() {
    return numProducersField.getValue(addr);
  }

  /**
   * Each call builds a fresh wrapper from the given producer's next pointer.
   */
  public Producer getNextProducer(Producer prod) {
    return (Producer) VMObjectFactory.newObject(Producer.class, prod.getNext());
  }

  public int getDescriptorSize() {
    return (int) totalSizeField.getValue(addr);
  }

  /**
   * The count is written as an int ahead of the chain, narrowed from the C integer field.
   */
  public void write_producers(JFRStreamWriter writer) {
    writer.write((int) getNumProducers());
    Producer current = getProducer();
    while (current != null) {
      writer.write(current.getDescValue());
      current = getNextProducer(current);
    }
  }
}

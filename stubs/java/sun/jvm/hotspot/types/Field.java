/*
 * Stand-in for the debugger host: a field of a target type. An instance field is read at the
 * object's address plus its offset, a static field at its own address.
 */
package sun.jvm.hotspot.types;

import sun.jvm.hotspot.debugger.Address;

public class Field {

  private final String name;
  private final long offset;
  protected final long size;
  private final Address staticAddress;

  public Field(String name, long offset, long size, Address staticAddress) {
    this.name = name;
    this.offset = offset;
    this.size = size;
    this.staticAddress = staticAddress;
  }

  protected Field(Field field) {
    this(field.name, field.offset, field.size, field.staticAddress);
  }

  public String getName() {
    return name;
  }

  public long getOffset() {
    return offset;
  }

  public Address getStaticFieldAddress() {
    return staticAddress;
  }

  protected Address at(Address addr) {
    return staticAddress != null ? staticAddress : addr.addOffsetTo(offset);
  }

  public long getJLong(Address addr) {
    return at(addr).getJLongAt(0);
  }

  public long getJLong() {
    return getJLong(null);
  }

  public int getJInt(Address addr) {
    return at(addr).getJIntAt(0);
  }

  public byte getJByte(Address addr) {
    return at(addr).getJByteAt(0);
  }

  public boolean getJBoolean(Address addr) {
    return getJByte(addr) != 0;
  }
}

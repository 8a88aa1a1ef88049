/*
 * Stand-in for the debugger host: an address in the target, read through the image's memory.
 */
package sun.jvm.hotspot.debugger;

public class Address {

  private final JVMDebugger debugger;
  private final long value;

  public Address(JVMDebugger debugger, long value) {
    this.debugger = debugger;
    this.value = value;
  }

  /**
   * This always reads unsigned little-endian bytes from the image, unlike the SA Address
   * interface, whose getCIntegerAt also takes an isUnsigned argument.
   */
  public long getCIntegerAt(long offset, long size) {
    return debugger.readCInteger(value + offset, size);
  }

  public byte getJByteAt(long offset) {
    return (byte) getCIntegerAt(offset, 1);
  }

  public int getJIntAt(long offset) {
    return (int) getCIntegerAt(offset, 4);
  }

  public long getJLongAt(long offset) {
    return getCIntegerAt(offset, 8);
  }

  /** Reads an 8-byte pointer; a null pointer gives null. */
  public Address getAddressAt(long offset) {
    long pointer = getJLongAt(offset);
    return pointer == 0 ? null : new Address(debugger, pointer);
  }

  public Address addOffsetTo(long offset) {
    return new Address(debugger, value + offset);
  }

  public long minus(Address other) {
    return value - other.value;
  }

  public boolean equals(Object o) {
    return o instanceof Address && ((Address) o).value == value;
  }

  public int hashCode() {
    return Long.hashCode(value);
  }

  public String toString() {
    return "0x" + Long.toHexString(value);
  }
}

/*
 * Stand-in for the debugger host: one type of the target's type database and its fields.
 */
package sun.jvm.hotspot.types;

import java.util.HashMap;
import java.util.Map;

public class Type {

  private final String name;
  private final Map<String, Field> fields = new HashMap<>();

  public Type(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void addField(Field field) {
    fields.put(field.getName(), field);
  }

  /**
   * Looks only at this type's own fields, while the HotSpot agent's lookup also searches supertype
   * fields.
   */
  public Field getField(String fieldName) {
    Field field = fields.get(fieldName);
    if (field == null) {
      throw new RuntimeException("Type " + name + " has no field " + fieldName);
    }
    return field;
  }

  public AddressField getAddressField(String fieldName) {
    return new AddressField(getField(fieldName));
  }

  public CIntegerField getCIntegerField(String fieldName) {
    return new CIntegerField(getField(fieldName));
  }
}

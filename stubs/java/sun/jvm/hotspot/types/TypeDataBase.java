/*
 * Stand-in for the debugger host: the target's type database, as the image declares it.
 */
package sun.jvm.hotspot.types;

import java.util.HashMap;
import java.util.Map;

public class TypeDataBase {

  private final Map<String, Type> types = new HashMap<>();

  public void addType(Type type) {
    types.put(type.getName(), type);
  }

  public Type lookupType(String name) {
    Type type = types.get(name);
    if (type == null) {
      throw new RuntimeException("No type named " + name + " in the type database");
    }
    return type;
  }
}

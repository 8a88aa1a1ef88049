/*
 * Stand-in for the debugger host: the target's symbols, the GrowableArray at
 * SymbolTable::_the_table.
 */
package sun.jvm.hotspot.memory;

import sun.jvm.hotspot.oops.Symbol;
import sun.jvm.hotspot.runtime.StaticBaseConstructor;
import sun.jvm.hotspot.runtime.VM;
import sun.jvm.hotspot.utilities.GrowableArray;

/**
 * Passes each symbol to the visitor in the array's index order, one call per element.
 */
public class SymbolTable {

  public interface SymbolVisitor {
    void visit(Symbol sym);
  }

  public void symbolsDo(SymbolVisitor visitor) {
    GrowableArray<Symbol> symbols = GrowableArray.create(
        VM.getVM().getTypeDataBase().lookupType("SymbolTable").getAddressField("_the_table").getValue(),
        new StaticBaseConstructor<>(Symbol.class));
    for (int i = 0; i < symbols.length(); i++) {
      visitor.visit(symbols.at(i));
    }
  }
}

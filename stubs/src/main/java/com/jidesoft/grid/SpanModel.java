// Stand-in for the commercial grid components (com.jidesoft.grid), a plain stand-in written from its callers.
package com.jidesoft.grid;

/** A table model whose cells may span several cells. */
public interface SpanModel {
    boolean isCellSpanOn();

    CellSpan getCellSpanAt(int row, int column);
}

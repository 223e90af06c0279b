// Stand-in for the commercial grid component's row model (com.jidesoft.grid), written from its callers.
package com.jidesoft.grid;

/** A row of a tree table. */
public interface Row {
}

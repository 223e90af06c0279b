// Stand-in for the commercial grid components (com.jidesoft.grid), a plain stand-in written from its callers.
package com.jidesoft.grid;

/** A row of a tree table. */
public interface Row {
    Object getValueAt(int column);

    /** The depth of the row below the top rows. */
    default int getLevel() {
        return 0;
    }
}

// Stand-in for the platform's grid classes (com.jidesoft.grid), written from their callers.
package com.jidesoft.grid;

public class TableUtils {
    public static int[] autoResizeAllColumns(com.mathworks.widgets.jidesoft.grid.MWPropertyTable a0, boolean a1) { return null; }
}

// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

public class TableUtils {
    public static int getXForColumn(java.lang.Object a0, java.lang.Object a1) { return 0; }
}

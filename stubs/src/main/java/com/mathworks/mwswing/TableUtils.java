// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

public class TableUtils {
    public static int getXForColumn(java.lang.Object table, java.lang.Object column) { return 0; }
}

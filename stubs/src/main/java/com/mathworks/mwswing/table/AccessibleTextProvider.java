// Stand-in for the platform's table utilities (com.mathworks.mwswing.table), written from its callers.
package com.mathworks.mwswing.table;

/** Gives the text that screen readers speak for a cell. */
public interface AccessibleTextProvider {
    String getAccessibleText(int row, int column);
}

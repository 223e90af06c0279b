// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

/** A model whose values arrive later: asks for a block before it is printed. */
public interface IAsynchronousContentAccessor
{
    void printSetup(int startRow, int endRow, int startColumn, int endColumn);
}

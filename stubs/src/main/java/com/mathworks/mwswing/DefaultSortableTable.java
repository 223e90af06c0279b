// Stand-in for the platform's DefaultSortableTable (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class DefaultSortableTable {
}

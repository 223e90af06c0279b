// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

/** Tells which items can be expanded in the table and gives the source of their children. */
public interface ExpansionProvider<T> {
    /** The children of item, or null when it cannot be expanded. */
    ExpansionContext<T> openContext(T item);
}

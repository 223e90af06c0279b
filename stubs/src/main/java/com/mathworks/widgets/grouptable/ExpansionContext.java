// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import com.mathworks.util.AsyncReceiver;

/** The children of one expanded item: read once, then kept up to date through the listeners. */
public interface ExpansionContext<T> {
    void read(AsyncReceiver<T> receiver);

    void addListener(ExpansionChangeListener<T> listener);

    void removeListener(ExpansionChangeListener<T> listener);

    void refresh();

    void close();
}

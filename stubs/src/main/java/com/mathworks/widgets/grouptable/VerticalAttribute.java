// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import java.awt.Color;
import java.awt.Font;

import javax.swing.event.ChangeListener;

/** A line of extra text shown under an item's row (e.g. a file's description). */
public interface VerticalAttribute<T> {
    String getKey();

    String getName();

    String getText(T item);

    Color getForegroundColor();

    Font getFont();

    boolean shouldShowWhenCollapsed(T item);

    boolean shouldShowInColumnWhenWide();

    void addDisplayChangeListener(ChangeListener listener);

    void removeDisplayChangeListener(ChangeListener listener);
}

// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeListener;

/** Gives some items of the table a tooltip or a colour style (e.g. folders not on the path). */
public interface Affordance<T> {
    Map<T, DisplayEffects> getDisplayEffects(List<T> items);

    void addChangeListener(ChangeListener listener);

    void removeChangeListener(ChangeListener listener);
}

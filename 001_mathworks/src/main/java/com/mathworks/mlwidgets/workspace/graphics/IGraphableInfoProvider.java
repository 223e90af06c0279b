package com.mathworks.mlwidgets.workspace.graphics;

import javax.swing.Action;
import javax.swing.event.ListSelectionListener;

/**
 * Implemented by views whose selected variables can be graphed: supplies the names, classes and
 * sizes of the selection, and tells listeners when the selection changes.
 */
public interface IGraphableInfoProvider
{
    /**
     * Names, classes and sizes describe the same selected variables, one entry each.
     */
    String[] getGraphableNames();

    String[] getGraphableClasses();

    String[] getGraphableSizes();

    Action getMorePlotsAction();

    /**
     * Listeners hear of every change in which variables are selected.
     */
    void addGraphableSelectionListener(ListSelectionListener listener);

    void removeGraphableSelectionListener(ListSelectionListener listener);

    /**
     * The action that opens the plot picker, or null when this view offers none.
     */
    default Action getPlotPickerAction()
    {
        // Views that do not override this offer no plot picker.
        return null;
    }
}

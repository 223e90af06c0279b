/*
 * Abstract editor provider that hands one WorkspaceLikeTable to its base class in several roles
 * and forwards every graphing and plot-picker query and listener registration to that table. The
 * panel and the table are held from construction until cleanup. Cleanup tears both down and nulls
 * the fields, so any forwarding call made after it fails on the null table.
 */
package com.mathworks.mlwidgets.array.editors;

import com.mathworks.mlwidgets.array.AbstractTypedViewer;
import com.mathworks.mlwidgets.array.AbstractValueEditorProvider;
import com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger;
import com.mathworks.mlwidgets.graphics.PlotPickerOpener;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;

import javax.swing.Action;
import javax.swing.event.ListSelectionListener;

/**
 * A generic base class (extended by concrete classes) that provide implementations of some of the
 * editor features that are common between the workspace table and the array editor.
 */
abstract class WorkspaceLikeEditorProvider extends AbstractValueEditorProvider implements IGraphableInfoProvider, IPlotPickerDisplayTrigger
{
    private AbstractTypedViewer fPanel = null;
    protected WorkspaceLikeTable fTable = null;
    /**
     * Shared column widths and a preference key for subclasses; nothing in this class reads them.
     */
    protected final static int COLUMN_WIDTH_MAJOR = 130;
    protected final static int COLUMN_WIDTH_MINOR = 50;
    protected final static String PREF_KEY = "WB_2006b_1";

    protected WorkspaceLikeEditorProvider(WorkspaceLikeTable table,
                                          AbstractTypedViewer panel)
    {
        // The table fills five of the six role slots after the panel and one slot is null; the
        // base class defines what each slot means.
        super(panel,
              table,
              table,
              table,
              null,
              table,
              table);

        fTable = table;
        fPanel = panel;
    }

    public void cleanup()
    {
        // The panel is cleaned up before the table, and both references are then dropped; the
        // provider must not be used after this call.
        fPanel.cleanup();
        fTable.cleanup();
        fPanel = null;
        fTable = null;
    }

    public void addPlotPickerOpener(PlotPickerOpener opener)
    {
        // The table builds its plot-picker action when the first opener is added, so the action
        // stays null until this has been called once.
        fTable.addPlotPickerOpener(opener);
    }

    public void removePlotPickerOpener(PlotPickerOpener opener)
    {
        fTable.removePlotPickerOpener(opener);
    }

    public String[] getGraphableNames()
    {
        return fTable.getGraphableNames();
    }

    public String[] getGraphableSizes()
    {
        return fTable.getGraphableSizes();
    }

    public String[] getGraphableClasses()
    {
        return fTable.getGraphableClasses();
    }

    public Action getMorePlotsAction()
    {
        return fTable.getMorePlotsAction();
    }

    public Action getPlotPickerAction()
    {
        return fTable.getPlotPickerAction();
    }

    public void addGraphableSelectionListener(ListSelectionListener xListener)
    {
        fTable.addGraphableSelectionListener(xListener);
    }

    public void removeGraphableSelectionListener(ListSelectionListener xListener)
    {
        fTable.removeGraphableSelectionListener(xListener);
    }
}

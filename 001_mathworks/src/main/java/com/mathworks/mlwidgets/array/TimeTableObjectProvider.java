/*
 * Builds the model, table and panel for a timetable variable, and adjusts column selection so the
 * table's fixed first column is left out of user-facing indices. A proxy wraps the table's column
 * selection model. Reading a range drops index 0 and shifts the other indices down by one, and
 * setting intervals shifts them up by one before handing them to the table. Selecting only the
 * first column limits creation options to separate variables.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.widgets.spreadsheet.RangeSelectionModel;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeTableObjectProvider extends AbstractDatasetProvider
{
    @SuppressWarnings("rawtypes")
    protected TimeTableObjectProvider(TabularObjectTableModel model,
                                     AbstractDatasetTable table,
                                     TabularObjectPanel topPanel) {
        super(model, table, topPanel);
    }

    /**
     * Creates a TimeTableObjectProvider
	 *
 	 * @param var WorkspaceVariable
     * @return TimeTableObjectProvider
     */
    public static TimeTableObjectProvider createProvider(WorkspaceVariable var) {
        // Each call creates a new model and data proxy, and the table and panel are then built on
        // top of that model.
        TimeTableTableModel model = new TimeTableTableModel(var, new DatasetDataProxy());
        TimeTable table = new TimeTable(model);
        TabularObjectPanel topPanel = new TabularObjectPanel(table);
        topPanel.setName("TimeTablePanel");

        return new TimeTableObjectProvider(model, table, topPanel);
    }

    /**
     * Creates a TimeTableObjectProvider
     *
     * @param var WorkspaceVariable
     * @return TimeTableObjectProvider
     */
    private static TimeTableObjectProvider createProvider(WorkspaceVariable var, AbstractDatasetTable table, TabularObjectPanel topPanel) {
        // Only the model is built here; the given table and panel are reused, and only the panel
        // is renamed.
        TimeTableTableModel model = new TimeTableTableModel(var, new DatasetDataProxy());
        topPanel.setName("TimeTablePanel");

        return new TimeTableObjectProvider(model, table, topPanel);
    }

    private class TimeTableColumnSelectionModelProxy  extends  ColumnSelectionModelProxy
    {
        private TimeTableColumnSelectionModelProxy(RangeSelectionModel colSelModelFromTable)
        {
            super(colSelModelFromTable);

        }

        @Override
        public String getSelectionRangeString()
        {
            if(TimeTableObjectProvider.this.getTable() == null) return "";

            // Selected indices are table columns, where 0 is the fixed first column.
            int[] fix = ((AbstractDatasetTable)TimeTableObjectProvider.this.getTable()).getSelectedIndices();
            int[] adj;

            // The sizing assumes that index 0, if selected, comes first in the array.
            if(fix.length > 0 && fix[0] == 0)
            {
                adj = new int[fix.length - 1];
            }
            else
            {
                adj = new int[fix.length];
            }

            for (int i = 0, j = 0; i < fix.length; i++)
            {
                int idx = fix[i];

                // Example: selected {0, 2, 3} gives adj = {1, 2}, so column 0 is dropped and the
                // rest are renumbered from zero.
                if (idx > 0) adj[j++] = idx - 1;
            }

            return SpreadsheetUtils.getSelectionString(SpreadsheetUtils.getSelectionIntervals(adj), -1);
        }

        // Sometimes we have to adjust a value when getting and setting a
        // selection on the table and in this class so do that here.
        @Override
        public void setSelectionIntervals(List<int[]> intervalList)
        {
            List<int[]> adjList = new ArrayList<int[]>(intervalList.size());

            for(int[] interval : intervalList)
            {
                // This reverses the read path: interval [0, 1] becomes [1, 2] before the table
                // adjusts it for setting.
                adjList.add(((AbstractDatasetTable)TimeTableObjectProvider.this.getTable()).getSelectionIntervalToSet(interval[0] + 1,
                                                                                                                      interval[1] + 1));
            }

            fColSelModelFromTable.setSelectionIntervals(adjList);
        }
    }

    @Override
    public RangeSelectionModel getSpreadsheetColumnSelectionModel()
    {
        // The proxy is built once and cached, so later calls return the same wrapper around the
        // selection model captured first.
        if (fColSelectionModel == null)
        {
            final RangeSelectionModel colSelModelFromTable = getTable().getSpreadsheetColumnSelectionModel();

            fColSelectionModel = new TimeTableColumnSelectionModelProxy(colSelModelFromTable);
        }

        return fColSelectionModel;
    }

    @Override
    public List<CreationParams> getCreationParamsForSelection()
    {
        // Only if the first column alone is selected should we show this
        if(fTable.isColumnSelected(0) && fTable.getSelectedColumnCount() == 1) {
            List<CreationParams> params = new ArrayList<CreationParams>();

            params.add(CreationParams.SEPARATE_VARS);
            return params;
        } else {
            // Any other selection, including the first column together with others, falls back to
            // the superclass options.
            return super.getCreationParamsForSelection();
        }
    }
}

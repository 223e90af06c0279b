package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.array.TabularObjectHeaderRenderer.NamedHeaderContent;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;

public class TabularObjectRowHeaderModel extends SpreadsheetScrollPane.HeaderTableModel {

    private String[] fRowNames;
    private MatlabWorker<Object> fRowHeaderUpdater;
    private String fVarName;
    private SpreadsheetScrollPane fSpreadsheetScrollPane;
    private List<RowHeaderUpdatedListener> fRowHeaderUpdatedListeners = new ArrayList<RowHeaderUpdatedListener>();
    private String fCornerText = null;

    private static final int MAX_CORNER_TEXT_LENGTH = 500;

    /**
     * Constructor
     * @param spreadsheetScrollPane
     * @param table
     * @param varName
     */
    TabularObjectRowHeaderModel(SpreadsheetScrollPane spreadsheetScrollPane, JTable table, String varName) {
        super(table);
        fVarName = varName;
        fSpreadsheetScrollPane = spreadsheetScrollPane;
        fRowHeaderUpdater = new MatlabWorker<Object>() {
            @Override
            public Object runOnMatlabThread() {
                try {
                    // The variable name is pasted into the evaluated expression as-is, so fVarName
                    // must be a valid expression for the MATLAB call to succeed; any failure
                    // returns null.
                    return Matlab.mtFeval("eval", new Object[] { "variableEditorRowNames(" + fVarName + ");" }, 1);
                } catch (Exception e) {
                    return null; // Any failure leaves the row names unchanged
                }
            }

            @Override
            public void runOnAWTEventDispatchThread(Object returnVal) {
                // Only a String[] result replaces the names; null or any other type leaves the
                // current names and listeners untouched.
                if (returnVal != null && returnVal instanceof String[]) {
                    // Check if new row names is really new, if not then nothing to do
                    if (!Arrays.equals((String[]) returnVal, fRowNames)) {
                        fRowNames = (String[]) returnVal;
                        fireTableDataChanged();
                        // The cached width is cleared before resizing so the header can shrink as
                        // well as grow to fit the new names.
                        fSpreadsheetScrollPane.clearPreviousRequiredWidth();
                        fSpreadsheetScrollPane.resizeRowHeadersToRequiredWidth(fRowNames.length);
                        // Notify any listeners that row header has been changed
                        for (Iterator iterator = fRowHeaderUpdatedListeners.iterator(); iterator.hasNext();) {
                            RowHeaderUpdatedListener listener = (RowHeaderUpdatedListener) iterator.next();
                            listener.update();
                        }
                        // Listeners are one-shot: they fire on the first changed row names after
                        // registering and are then dropped, so callers must re-register for each
                        // update. If the names are unchanged, listeners stay queued.
                        fRowHeaderUpdatedListeners.clear();
                    }
                }
            }
        };
    }

    // Add a listener to be notified when row header has been updated
    void addRowHeaderUpdatedListener(RowHeaderUpdatedListener listener) {
        fRowHeaderUpdatedListeners.add(listener);
    }

    // Used by this class's listeners to determine when a new row header has been retrieved
    interface RowHeaderUpdatedListener {
        void update();
    }

    // Update row header model
    void updateData(String varName) {
        fVarName = varName;
        // The row names are fetched asynchronously; fRowNames changes later on the event dispatch
        // thread.
        fRowHeaderUpdater.start();
    }

    // Row headers are editable
    public boolean isCellEditable(int row, int col) {
        // Rows beyond the known names, or every row before the first update arrives, are not
        // editable.
        return fRowNames != null && fRowNames.length > row;
    }
   
    // The longest string for the text of the row header
    // must be returned in order to determine component
    // width.  Can be either a row header entry or the corner text. 
    // We need to override this method because we may want
    // to return a NamedHeaderContent instead of just a String.
    public Object getLongestValue(FontMetrics fontMetrics) {
        // If there are no row names yet, fall back to the
        // superclass's implementation of this method.
        if ((fRowNames == null) || (fRowNames.length == 0)) {
            return super.getLongestValue(fontMetrics);
        }
        // Row numbers are 1-based and count toward the width, so row 0 is measured as "1 " plus
        // its name, matching the number passed to createNamedHeaderContent for later rows.
        int longestValueWidthInPixels = fontMetrics.stringWidth("1 ") + fontMetrics.stringWidth(fRowNames[0]);
        NamedHeaderContent longestValue = createNamedHeaderContent(0, fRowNames[0]);
        if (fCornerText != null) {
            int cornerTextLength = fontMetrics.stringWidth(fCornerText);
            // Only include the corner text if it is not too long.
            if ((cornerTextLength > longestValueWidthInPixels) && (cornerTextLength <= MAX_CORNER_TEXT_LENGTH)) {
                longestValueWidthInPixels = cornerTextLength;
                // The corner text is wrapped with number 0, so its measured width excludes any row
                // number prefix.
                longestValue = createNamedHeaderContent(0, fCornerText);
            }
        }
        for (int i = 1; i < fRowNames.length; i++) {
            if ((fontMetrics.stringWidth(Integer.toString(i + 1) + " ") + fontMetrics.stringWidth(fRowNames[i])) > longestValueWidthInPixels) {
                // The width is measured twice, once in the test and again here; both must use the
                // same formula or the chosen longest value drifts from its recorded width.
                longestValueWidthInPixels = fontMetrics.stringWidth(Integer.toString(i + 1) + " ")
                        + fontMetrics.stringWidth(fRowNames[i]);
                longestValue = createNamedHeaderContent(i + 1, fRowNames[i]);
            }
        }
        return longestValue;
    }
   
    /**
     * Allow subclasses to change the impl type by overriding this method.
     */
    protected NamedHeaderContent createNamedHeaderContent(int i, String rowName) {
        return new NamedHeaderContent(i, rowName);
    }

    // Row header only has one column
    public int getColumnCount() {
        return 1;
    }

    // Return the row name from fRowNames if value for row is present,
    // otherwise defer to the superclass
    public Object getValueAt(int row, int col) {
        if (fRowNames == null || row >= fRowNames.length)
            return super.getValueAt(row, col);
        return createNamedHeaderContent(row + 1, fRowNames[row]);
    }

    // Set the row name in fRowNames if value is present
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (aValue instanceof NamedHeaderContent) {
            // Only if user changed the row names
            if (!getValueAt(rowIndex, columnIndex).equals(aValue)) {
                NamedHeaderContent newContent = (NamedHeaderContent)aValue;
                // setValueAt assumes fRowNames already holds rowIndex, which isCellEditable
                // guarantees for edits made through the table.
                fRowNames[rowIndex] = newContent.getName();
                // Set ObservationName property of TabularObjectTableModel for updated rowIndex
                ((TabularObjectTableModel) iMainTable.getModel()).setObservationName(fRowNames[rowIndex], rowIndex);
            }
        }
    }

    /**
     * Called by corner text renderer
     */
    public void setCornerText(String cornerText) {
        fCornerText = cornerText;
    }

}

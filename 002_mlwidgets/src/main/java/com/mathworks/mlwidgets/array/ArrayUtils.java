/*
 * Static helpers for the array editors: resource lookup, the current workspace name, optional
 * logging, a save action, and conversion of a table model to text. The text is either a MATLAB
 * constructor such as [1,2;3,4;] or tab-separated rows. Conversion goes through
 * createArrayConstructor and getValueQuotesString, which uses a fixed formatter for constructor
 * text and a system-clipboard formatter for tabbed text. The static listener rebuilds the
 * system-clipboard formatter whenever the decimal separator preference changes. When display noise
 * is requested and the model has a cached read-only string, that string is reshaped with the
 * separators instead of formatting each cell.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.Log;
import com.mathworks.widgets.action.AbstractSaveAction;
import com.mathworks.widgets.spreadsheet.SpreadsheetPrefs;
import com.mathworks.widgets.spreadsheet.format.Formatter;
import com.mathworks.widgets.spreadsheet.format.SupplementalFormatterFactory;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public final class ArrayUtils {
    
    /**
     * Loaded once when the class initializes; getString throws MissingResourceException for an
     * unknown key.
     */
    private static ResourceBundle sBundle = ResourceBundle.getBundle("com.mathworks.mlwidgets.array.resources.RES_Array");
    
    private static boolean sLogging = false;
    
    private static final Formatter sClipboardFormatter = SupplementalFormatterFactory.getClipboardFormatter();
    /**
     * Replaced, not mutated, when the decimal separator preference changes, so readers always see
     * a complete formatter.
     */
    private static Formatter sSystemClipboardFormatter;
    
    static {
        // make sure the clipboard formatter is set up with the current decimal separator
        sSystemClipboardFormatter = SupplementalFormatterFactory.getClipboardFormatter(SpreadsheetPrefs.getDecimalSeparator());
        // listen for preference changes that might change the decimal separator
        Prefs.addListener(new PrefListener() {
            public void prefChanged(final PrefEvent pe) {
                refreshSystemClipboardFormatter();
            }
        }, SpreadsheetPrefs.getDecimalSeparatorKey());
    }

    private ArrayUtils() {

    }

    public static String getResource(String key) {
        return sBundle.getString(key);
    }

    /**
     * Substitutes arg0 into the {0} placeholder of the resource pattern.
     */
    static String getResource(String key, String arg0) {
        return MessageFormat.format(getResource(key), new Object[] { arg0 });
    }

    /**
     * Returns "Base" when no stack info is available; otherwise returns the workspace name at the
     * current entry, with "<Base>" normalized to "Base".
     */
    public static String getCurrentStack(Object caller) {
        String csn = "Base";
        MatlabDebugServices.StackInfo stackInfo = MatlabDebugServices.createStackInfo(caller);
        if (stackInfo != null) {
            csn = stackInfo.getWorkspaceNames()[stackInfo.getCurrentEntryIndex()];
            if (csn.equals("<Base>")) {
                csn = "Base";
            }
        }
        return csn;
    }
    
    /**
     * Initialize the formatter for copying array data to the system clipboard
     */
    private static void refreshSystemClipboardFormatter() {
        sSystemClipboardFormatter = SupplementalFormatterFactory.getClipboardFormatter(SpreadsheetPrefs.getDecimalSeparator());
    }

    static String arrayToMatlabConstructor(final TableModel model, final int arrayType, final boolean isDisplayNoise) {
            String rowStart = "[";
            String rowEnd = "]";
            // cell arrays use braces
            if (arrayType == 1) {
                rowStart = "{";
                rowEnd = "}";                
            }
            
            return createArrayConstructor(model, rowStart, rowEnd, ',', ';', isDisplayNoise, true);
    }
    
    /**
     * With no wrapping, tabs between cells and a newline after every row, a 2x2 model gives
     * "1\t2\n3\t4\n".
     */
    static String arrayToTabbedConstructor(final TableModel model, final boolean isDisplayNoise) {
        return createArrayConstructor(model, "", "", '\t', '\n', isDisplayNoise, false);
    }
    
    private static String createArrayConstructor(final TableModel model, final String rowStart, final String rowEnd, final char colSep, final char rowSep, final boolean isDisplayNoise, final boolean isMatrixFormat) {
        // The cached path is used only when both display noise is requested and the model is a
        // ValueTableModel with a cached string; otherwise each cell is formatted below.
        if(isDisplayNoise && (model instanceof ValueTableModel)) {
            // Use the cached RO string 
            final ValueTableModel vtm = (ValueTableModel) model;
            String roString = vtm.getRODataForSection(0, 0);
            if(roString != null) {
                // Drops the blank line at the end. Example: "1\t2\n3\t4\n\n" becomes "1\t2\n3\t4",
                // which then becomes [1,2;3,4] in matrix form, with no trailing row separator.
                if(roString.endsWith("\n\n")) {
                    roString = roString.substring(0, roString.length() - 2);
                }
                roString = roString.replace('\t', colSep).replace('\n', rowSep);
                roString = rowStart + roString + rowEnd;
                return roString;
            }
        }
        
        // Capacity is a size estimate of about 7 characters per cell, not a limit.
        final StringBuilder matrixBuilder = new StringBuilder(model.getRowCount() * model.getColumnCount() * 7);
        matrixBuilder.append(rowStart);
        for(int iRows = 0; iRows < model.getRowCount(); iRows++) {
            for(int iCols = 0; iCols < model.getColumnCount(); iCols++){
                matrixBuilder.append(getValueQuotesString(model, iRows, iCols, isDisplayNoise, isMatrixFormat));
                // The column separator goes only between cells, but the row separator follows
                // every row. Tracing a 2x2 model with brackets gives [1,2;3,4;].
                if(iCols < (model.getColumnCount() - 1)) {
                    matrixBuilder.append(colSep);
                }
            }
            matrixBuilder.append(rowSep);
        }
        matrixBuilder.append(rowEnd);
        return matrixBuilder.toString();
    }
    
    private static String getValueQuotesString(final TableModel model, final int iRow, final int iCol, final boolean isDisplayNoise, final boolean isMatrixFormat) {
        // Matrix text uses the fixed clipboard formatter, and tabbed text uses the one that
        // follows the decimal separator preference.
        final Formatter formatter = isMatrixFormat ? sClipboardFormatter : sSystemClipboardFormatter;
        Object str;
        if(model instanceof ValueTableModel) {
            final ValueTableModel vtm = (ValueTableModel) model;
            str = vtm.getValueAt(iRow, iCol, isDisplayNoise, formatter);
        } else {
            str = model.getValueAt(iRow, iCol);
        }
        // Sections format themselves with the chosen formatter and mode; any other value falls
        // back to toString.
        if(str instanceof ValueDataSection) {
            final ValueDataSection section = (ValueDataSection) str;
            return section.format(formatter, isMatrixFormat);
        } else {
            return str.toString();
        }
    }

    /**
     * @param logging
     *            The logging to set.
     */
    public static void setLogging(boolean logging) {
        sLogging = logging;
    }

    /**
     * @return Returns the logging.
     */
    public static boolean isLogging() {
        return sLogging;
    }

    public static void log(Class cls, int lineNum, String msg) {
        log(cls.getName(), lineNum, msg);
    }

    public static void log(String name, int lineNum, String msg) {
        // Messages print only after setLogging(true), in the form "name : line : msg".
        if (sLogging) {
            Log.printLn(name + " : " + lineNum + " : " + msg);
        }
    }

    /**
     * Brings up an error dialog with the given message. The frame is ignored.
     * 
     * @param message
     */
    @Deprecated
    public static void arrayViewAlert(Frame f, String message) {
        ArrayDialog.showErrorDialog(message);
    }

    public static MJAbstractAction getSaveAction(String variableName, Component dialogParent) {
        return new SaveAction(variableName, dialogParent);
    }

    private static class SaveAction extends AbstractSaveAction {

        private String lVariableName;
        private Component lDialogParent;

        SaveAction(String variableName, Component dialogParent) {
            lVariableName = variableName;
            lDialogParent = dialogParent;

            setButtonOnlyIcon(WorkspaceResources.getSaveIcon());
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent arg0) {
            String[] varoi = new String[1];
            varoi[0] = lVariableName;
            // The save dialog is owned by the nearest Frame ancestor of the given component, which
            // is null when there is none.
            WorkspaceCommands.saveVariables(varoi, (Frame) SwingUtilities.getAncestorOfClass(Frame.class, lDialogParent));
        }
    }
}

/*
 * Sends usage events from the Variable Editor and the Workspace Browser to ddux logging. Each
 * public method adds a "selection" entry naming where the event came from, then calls one private
 * method. That method logs only when MATLAB is available and the id is non-null, and sends to
 * ddux, standard output or both according to two static switches. There are also helpers that
 * attach a proxy listener to menu items, log the first selection of more than one cell in a table,
 * and add an MD5 hash of a variable name.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.ddux.ddux;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 
 * This class is used to store any ddux user actions for Array editor and Workspace Browser.
 */

public class UserActionLogger
{

    /**
     * Scope passed for Variable Editor events.
     */
    private static final String VARIABLE_EDITOR_ID = "variableeditor";

    /**
     * Scope passed for Workspace Browser events.
     */
    private static final String WORKSPACE_BROWSER_ID = "workspace";

    private static final String VARIABLE_TABLE_KEY = "variableTableType";

    /**
     * Turned on and off by setLoggingState; on by default.
     */
    private static boolean sDDUXLoggingEnabled = true;

    /**
     * Turned on and off by setCmdLineLoggingEnabled; when on, each event is also printed to
     * standard output.
     */
    private static boolean sCmdLineLoggingEnabled = false;

    private static final String PRODUCT_NAME = "MATLAB";

    private UserActionLogger()
    {
    }

    /**
     * Logs the event data for Variable Editor tables
     * 
     * @param eventName
     * @param eventType
     * @param values
     */
    public static void logVEActionEventData(String eventName,
            ddux.EventType eventType,
            Map<String, String> values)
    {
        // Modifies the caller's map, which must be non-null and mutable.
        values.put("selection", "ArrayEditor-document");
        logActionEventData(VARIABLE_EDITOR_ID, eventName, ddux.ElementType.TABLE, eventType, values);

    }

    /**
     * Logs the event data for Variable Editor tables
     * 
     * @param eventName
     * @param eventType
     * @param variableTableType
     */
    public static void logVEActionEventData(String eventName,
            ddux.EventType eventType,
            String variableTableType)
    {
        // Builds a fresh map, so the caller's data is left untouched.
        Map<String, String> values = new HashMap<String, String>();
        values.put(VARIABLE_TABLE_KEY, variableTableType);
        values.put("selection", "ArrayEditor-document");
        logActionEventData(VARIABLE_EDITOR_ID, eventName, ddux.ElementType.TABLE, eventType, values);
    }

    /**
     * Logs the event data for Variable Editor menu items
     * 
     * @param eventName
     * @param values
     */
    public static void logVEMenuActionEventData(String eventName,
            Map<String, String> values,
            String variableTableType)
    {
        // Modifies the caller's map, which must be non-null and mutable, and overwrites any
        // existing table-type or selection entry.
        values.put(VARIABLE_TABLE_KEY, variableTableType);
        values.put("selection", "ArrayEditor-document");
        logActionEventData(VARIABLE_EDITOR_ID, eventName, ddux.ElementType.MENU_ITEM, ddux.EventType.CLICK,
                values);
    }

    /**
     * Logs the event data for Workspace Browser menu items
     * 
     * @param eventName
     * @param values
     * @param variableTableType
     */
    public static void logWSBMenuActionEventData(String eventName,
            Map<String, String> values,
            String variableTableType)
    {
        values.put(VARIABLE_TABLE_KEY, variableTableType);
        values.put("selection", "Workspace");
        logActionEventData(WORKSPACE_BROWSER_ID, eventName, ddux.ElementType.MENU_ITEM, ddux.EventType.CLICK,
                values);
    }

    /**
     * Logs the open event data from Workspace Browser when opened from MAlab Workspace
     * 
     * @param eventName
     * @param values
     */
    public static void logWSBOpenEventData(String eventName, Map<String, String> values)
    {
        values.put("selection", "Workspace");
        logActionEventData(WORKSPACE_BROWSER_ID, eventName, ddux.ElementType.TABLE, ddux.EventType.OPENED,
                values);
    }

    /**
     * Ensure that a listener that performs Variable Editor recording gets notification before any
     * of the actual handling of the actions.
     * 
     * @param JComponent
     *            , ActionListener
     */
    public static void addLoggingActionListener(JComponent c,
            ActionListener actionListener)
    {
        // Walks only direct children; submenus are reached by recursing into each MJMenu's popup
        // menu.
        for (Component comp : c.getComponents())
        {

            if (comp instanceof MJMenuItem)
            {
                MJMenuItem menuItem = (MJMenuItem)comp;
                ActionListener[] listeners = menuItem.getActionListeners();
                boolean hasListener = false;
                for (ActionListener l : listeners)
                {
                    // Any existing proxy counts, whatever listener it wraps, so repeated calls do
                    // not add a second proxy to an item.
                    if (l instanceof LoggingProxyActionListener) hasListener = true;
                }
                if (!hasListener)
                {
                    // Add a listener that will record the value and that _precedes_
                    // the actual commands.
                    menuItem.addActionListener(new LoggingProxyActionListener(actionListener));
                }
            }
            else if (comp instanceof MJMenu)
            {
                addLoggingActionListener(((JMenu)comp).getPopupMenu(), actionListener);
            }
        }
    }

    /**
     * Add MD5 hex of the variable name to the logging info.
     * 
     * @param valueMap
     *            , varname
     */
    public static void addVariableNameHash(Map<String, String> valueMap,
            String varName)
    {
        // Stores the 32-character hex MD5 of the name, not the name itself.
        valueMap.put("userDefinedHash", DigestUtils.md5Hex(varName));
    }

    private static class LoggingProxyActionListener implements ActionListener
    {
        private ActionListener fActualListener = null;

        LoggingProxyActionListener(ActionListener realListener)
        {
            fActualListener = realListener;
        }

        @Override
        public void actionPerformed(ActionEvent arg0)
        {
            // Forwards the event unchanged to the wrapped listener.
            fActualListener.actionPerformed(arg0);
        }
    }

    /**
     * Listens to both the row and the column selection models, so a multi-cell selection in either
     * direction is seen; the returned listener is what removeTableSelectionListener needs.
     */
    public static ListSelectionListener addTableSelectionListener(JTable table)
    {
        ListSelectionLoggingListener listener = new ListSelectionLoggingListener(table);
        table.getSelectionModel().addListSelectionListener(listener);
        table.getColumnModel().getSelectionModel().addListSelectionListener(listener);
        return listener;
    }

    public static void removeTableSelectionListener(JTable table,
            ListSelectionListener listener)
    {
        table.getSelectionModel().removeListSelectionListener(listener);
        table.getColumnModel().getSelectionModel().removeListSelectionListener(listener);
    }

    private static class ListSelectionLoggingListener implements ListSelectionListener
    {
        private JTable fTable;

        ListSelectionLoggingListener(JTable table)
        {
            fTable = table;
        }

        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            // True once more than one row or more than one column is selected; selecting a single
            // cell logs nothing.
            boolean numericselected = ((fTable.getSelectedRowCount() > 1) || (fTable
                    .getSelectedColumnCount() > 1));
            if (numericselected)
            {
                // The table's name is used both as the event name and as the variable table type.
                logVEActionEventData(fTable.getName(), ddux.EventType.SELECTION_CHANGED, fTable
                        .getName());
                // Removes itself from both models, so each installed listener logs at most one
                // selection event.
                fTable.getSelectionModel().removeListSelectionListener(this);
                fTable.getColumnModel().getSelectionModel().removeListSelectionListener(this);
            }
        }
    }

    /**
     * This method checks if the MATLAB runtime is available and sends logged data to ddux.
     * 
     * @param product
     * @param scope
     * @param id
     * @param elementType
     * @param eventType
     * @param values
     */
    private static void logActionEventData(String product,
            String scope,
            String id,
            ddux.ElementType elementType,
            ddux.EventType eventType,
            Map<String, String> values)
    {

        // When MATLAB is not available, or the id is null, nothing is logged at all.
        if (Matlab.isMatlabAvailable())
        {
            if ((id != null))
            {
                // The public methods always add a "selection" entry, so their events take this
                // branch; a null or empty map uses the ddux overload that takes no values.
                if (values != null && !values.isEmpty())
                {
                    if (sDDUXLoggingEnabled)
                    {
                        ddux.logUIEvent(product, scope, id, elementType, eventType, values);
                    }
                    if (sCmdLineLoggingEnabled)
                    {
                        System.out.println("productName: " + product + ", uiScope: " + scope
                                + ", elementId: " + id + ", elementType: " + elementType
                                + ", eventType = " + eventType + ", values = " + values.toString());
                    }
                }
                else
                {
                    if (sDDUXLoggingEnabled)
                    {
                        ddux.logUIEvent(product, scope, id, elementType, eventType);
                    }
                    if (sCmdLineLoggingEnabled)
                    {
                        System.out.println("productName: " + product + ", uiScope: " + scope
                                + ", elementId: " + id + ", elementType: " + elementType
                                + ", eventType = " + eventType);
                    }
                }
            }
        }
    }

    private static void logActionEventData(String scope,
            String id,
            ddux.ElementType elementType,
            ddux.EventType eventType,
            Map<String, String> values)
    {
        // The scope comes first here: the public callers pass the editor or browser scope, then
        // the event name as the element id.
        logActionEventData(PRODUCT_NAME, scope, id, elementType, eventType, values);
    }

    public static void setLoggingState(final boolean enabled)
    {
        sDDUXLoggingEnabled = enabled;
    }

    public static void setCmdLineLoggingEnabled(final boolean enabled)
    {
        sCmdLineLoggingEnabled = enabled;
    }
}

/*
 * Records Variable Editor and Workspace Browser user actions as UI events in the ddux telemetry
 * service, and optionally echoes them to standard output. The public log methods stamp a
 * "selection" value, plus a variable table type for most callers, into the value map. They then
 * pass it to logActionEventData, which drops every event when MATLAB is not available. Two static
 * flags, shared by every caller, switch the ddux and console outputs independently. Helpers also
 * attach forwarding listeners to menu trees and a one-shot multi-cell selection listener to
 * JTables.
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

public class UserActionLogger
{
    private final static String VARIABLE_EDITOR_ID = "variableeditor";
    private final static String WORKSPACE_BROWSER_ID = "workspace"; 
    /**
     * Map key under which the variable or table type is stored for an event.
     */
    private static final String VARIABLE_TABLE_KEY = "variableTableType";
    
    /**
     * Process-wide switches read on every log call; ddux output starts on and console output
     * starts off until the setters below change them.
     */
    private static boolean sDDUXLoggingEnabled = true;
    private static boolean sCmdLineLoggingEnabled = false;

    private static final String PRODUCT_NAME = "MATLAB";
    
    private UserActionLogger()
    {
    }


    /**
     * The caller's map must be non-null and writable, because "selection" is written into it
     * before logging as a TABLE element.
     */
    public static void logVEActionEventData(String variableTableType, ddux.EventType eventType, Map<String, String> values)
    {
        values.put("selection", "ArrayEditor" + "-" + "document");
        logActionEventData(VARIABLE_EDITOR_ID, variableTableType, ddux.ElementType.TABLE, eventType, values);
    }

    /**
     * Builds a fresh map, so the variable id goes under VARIABLE_TABLE_KEY while variableTableType
     * becomes the element id.
     */
    public static void logVEActionEventData(String variableTableType, ddux.EventType eventType, String variableId)
    {
        Map<String, String> values = new HashMap<String, String>();
        values.put(VARIABLE_TABLE_KEY, variableId);
        values.put("selection", "ArrayEditor" + "-" + "document");
        logActionEventData(VARIABLE_EDITOR_ID, variableTableType, ddux.ElementType.TABLE, eventType, values);
    }
    
    /**
     * Logs a menu click under the Variable Editor scope; the caller's map gains the table type and
     * "selection" entries and must be writable.
     */
    public static void logVEMenuActionEventData(String uiComponentID, Map<String, String> values, String variableTableType)
    {
    	values.put(VARIABLE_TABLE_KEY, variableTableType);
    	values.put("selection", "ArrayEditor" + "-" + "document");
        logActionEventData(VARIABLE_EDITOR_ID, uiComponentID, ddux.ElementType.MENU_ITEM, ddux.EventType.CLICK, values);
    }

    /**
     * Same as the Variable Editor menu variant, but scoped to the workspace browser, with
     * "selection" set to "Workspace".
     */
    public static void logWSBMenuActionEventData(String uiComponentID, Map<String, String> values, String variableTableType)
    {
        values.put(VARIABLE_TABLE_KEY, variableTableType);
        values.put("selection", "Workspace");
        logActionEventData(WORKSPACE_BROWSER_ID, uiComponentID , ddux.ElementType.MENU_ITEM, ddux.EventType.CLICK, values);
    }


    /**
     * Walks the direct children of a component and wraps the given listener in a forwarding proxy
     * on each MJMenuItem, recursing into submenus through their popup menus.
     */
    public static void addLoggingActionListener(JComponent tempComponent, ActionListener tempActionListener)
    {
        Component[] tempComponentList = tempComponent.getComponents();
        for ( Component tempListItem : tempComponentList)
        {
            if(tempListItem instanceof MJMenuItem)
            {
                MJMenuItem tempMenuItem = (MJMenuItem)tempListItem;
                ActionListener[] tempAL = tempMenuItem.getActionListeners();
                // Any existing LoggingProxyActionListener on the item blocks a new one, even if it
                // wraps a different listener, so repeated calls add at most one proxy per item.
                boolean alreadyProxyFound = false;
                for(ActionListener ctAL : tempAL)
                {
                    if(ctAL instanceof LoggingProxyActionListener)
                    {
                       alreadyProxyFound = true;
                    }
                }
                if( !alreadyProxyFound )
                {
                   LoggingProxyActionListener tempProxyActionListener = new UserActionLogger.LoggingProxyActionListener(tempActionListener);
                   tempMenuItem.addActionListener( tempProxyActionListener);
                }
            }
            else if ((tempListItem instanceof MJMenu))
            {
                // The MJMenu instance is handled through its JMenu type so that its popup menu,
                // which holds the submenu's items, can be walked.
                JMenu tempMenu = (JMenu)tempListItem;
                addLoggingActionListener(tempMenu.getPopupMenu(), tempActionListener );
            }
        }
    }
    
    /**
     * Stores the 32-character hexadecimal MD5 digest of the variable name under "userDefinedHash",
     * instead of the name itself.
     */
    public static void addVariableNameHash(Map<String, String> values, String userVarName)
    {
    	String hashedVarName = DigestUtils.md5Hex(userVarName);
        values.put("userDefinedHash",hashedVarName);
    }
    
    /**
     * Only forwards each event to the wrapped listener; its type is what the duplicate check in
     * addLoggingActionListener looks for.
     */
    private static class LoggingProxyActionListener implements ActionListener
    {
        private ActionListener fActualListener = null;

        LoggingProxyActionListener(ActionListener tempActualListener)
        {
            fActualListener = tempActualListener;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            fActualListener.actionPerformed(e);
        }
    }
    
    public static ListSelectionListener addTableSelectionListener(JTable tempTable)
    {
        final UserActionLogger.ListSelectionLoggingListener tempListener = new ListSelectionLoggingListener(tempTable);

        //selection can be due to row selection or column selection
        tempTable.getSelectionModel().addListSelectionListener(tempListener);
        tempTable.getColumnModel().getSelectionModel().addListSelectionListener(tempListener);
        // The caller keeps this instance so removeTableSelectionListener can detach it from both
        // models if it never fired.
        return tempListener;
    }

    /**
     * Removing from a Swing selection model a listener that is no longer registered has no effect,
     * so this works after the listener has detached itself.
     */
    public static void removeTableSelectionListener(JTable tempTable, ListSelectionListener tempListener)
    {
        tempTable.getSelectionModel().removeListSelectionListener(tempListener);
        tempTable.getColumnModel().getSelectionModel().removeListSelectionListener(tempListener);
    }
    
    /**
     * Reports at most one multi-cell selection per table, then unregisters itself from both
     * selection models.
     */
    private static class ListSelectionLoggingListener implements ListSelectionListener
    {
        private JTable fTable;

        ListSelectionLoggingListener(JTable tempTable)
        {
            fTable = tempTable;
        }

        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            // if we have selected more than one cell, then log the event
            boolean hasPerformedSelection = fTable.getSelectedRowCount() > 1 ||
                                            fTable.getSelectedColumnCount() > 1;
            // Example: clicking a single cell gives 1 row and 1 column, so nothing is logged;
            // dragging across two rows gives a row count of 2, so the event is logged.
            if (hasPerformedSelection)
            {
                // The table's name serves as both the element id and the value stored under
                // VARIABLE_TABLE_KEY.
                UserActionLogger.logVEActionEventData(fTable.getName(), ddux.EventType.SELECTION_CHANGED, fTable.getName());
                
                //Remove listener on table once selection action has been individually logged on a table 
                fTable.getSelectionModel().removeListSelectionListener(this);
                fTable.getColumnModel().getSelectionModel().removeListSelectionListener(this);
            }
        }
    }
    
    /**
     * The productName parameter is the UI scope; the fixed PRODUCT_NAME constant is sent as the
     * product.
     */
    private static void logActionEventData(String productName, String uiComponentID, ddux.ElementType elementType, ddux.EventType eventType, Map<String, String> values)
    {
        // do not record metrics data if not running inside MATLAB
        if (!Matlab.isMatlabAvailable()) {
            return;
        }
        
        // A null or empty map selects the overload of logUIEvent that takes no values.
        if(values != null && !values.isEmpty())
        {
            if(sDDUXLoggingEnabled)
            {
                ddux.logUIEvent(PRODUCT_NAME, productName, uiComponentID, elementType, eventType, values);
            }
            if(sCmdLineLoggingEnabled)
            {
                System.out.println("productName: "+PRODUCT_NAME+", uiScope: "+productName+", elementId: "+uiComponentID+", elementType: "+elementType+", eventType = "+eventType+", values = "+values.toString());
            }
        }
        else
        {
            if(sDDUXLoggingEnabled)
            {
                ddux.logUIEvent(PRODUCT_NAME, productName, uiComponentID, elementType, eventType);
            }
            if(sCmdLineLoggingEnabled)
            {
                System.out.println("productName: "+PRODUCT_NAME+", uiScope: "+productName+", elementId: "+uiComponentID+", elementType: "+elementType+", eventType = "+eventType);
            }
        }
    }    

    /**
     * Switches only the ddux output; console output has its own setter.
     */
    public static void setLoggingState(boolean state)
    {
        sDDUXLoggingEnabled = state;
    }

    public static void setCmdLineLoggingEnabled(boolean cmdLineLoggingState)
    {
        sCmdLineLoggingEnabled = cmdLineLoggingState;
    }
}

/*
 * Builds the Array Editor toolstrip: a static initializer loads the main and view tab XML
 * configurations and toolset contents once, and builds template toolsets that createToolSet and
 * createViewToolSet copy for each editor. createTabs returns a main tab plus a view tab whose
 * configuration is re-read and trimmed on each call according to code generation availability,
 * supported formats and whether the variable's window is docked. The open-variable tool asks
 * MATLAB for whos information when its popup opens and lists up to 1000 variables plus an entry
 * that opens the workspace browser. getOpenVariableList does the same synchronously and returns
 * Actions. All state is held in static fields, so the static initializer must succeed before
 * Registrar or createTabs can use them.
 */
package com.mathworks.mde.array;

import com.mathworks.common.icons.VariableIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.array.FormatToolsetSupplierFactory.FormatSupported;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSComboBox;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.TSTextField;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ArrayEditorToolstripTabFactory
{
    /**
     * Main tab objects, set once by the static initializer; they stay null if loading fails, and
     * Registrar would then register nulls.
     */
    private static TSTabConfiguration sMainTabConfig = null;
    private static TSToolSetContents sToolSetContents = null;
    private static TSToolSet         sToolSet         = null;
    
    /**
     * View tab configuration; unlike the main tab configuration, sViewTabConfig is replaced on
     * every createTabs call.
     */
    private static TSTabConfiguration sViewTabConfig = null;
    private static TSToolSetContents  sViewTabContents = null;
    private static TSToolSet          sViewToolSet = null;

    /**
     * Caps the variables listed in a popup or action list; with 1500 variables, 1000 entries are
     * built plus one overflow entry.
     */
    private static final int VARIABLE_LIST_LIMIT = 1000;

    /**
     * Name of the overflow list item; VariableSelectionListener compares against it before it
     * strips OPEN_VARIABLE_PREFIX.
     */
    private static final String MORE_VARIABLES_ITEM_NAME = "more variables";
    /**
     * Prepended to each variable name to form a list item name, so "x" becomes "open_variable:x";
     * the selection listener removes it again.
     */
    public static final String OPEN_VARIABLE_PREFIX = "open_variable:";

    /**
     * Order matters: createCommonVarEditToolSet reads sToolSetContents and createCommonViewToolSet
     * reads sViewTabContents, so each contents object is loaded before its toolset. A failure is
     * only logged or printed, so every field from the failing step onward stays null.
     */
    static
    {
        try
        {
            sMainTabConfig = new TSTabConfiguration(
                    SimpleDOMUtils.read(ArrayEditorToolstripTabFactory.class.getResource("resources/ArrayEditorTab.xml")));
            sToolSetContents = new TSToolSetContents(SimpleDOMUtils.read(ArrayEditorToolstripTabFactory.class.getResource("resources/ArrayEditorToolset.xml")));
            sToolSet = createCommonVarEditToolSet();
            sViewTabConfig = new TSTabConfiguration(
                    SimpleDOMUtils.read(ArrayEditorToolstripTabFactory.class.getResource("resources/ViewTab.xml")));
            sViewTabContents = new TSToolSetContents(SimpleDOMUtils.read(ArrayEditorToolstripTabFactory.class.getResource("resources/ViewToolset.xml")));
            sViewToolSet = createCommonViewToolSet();
        }
        catch(IOException | DataFormatException ioe)
        {
            Log.logException(ioe);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Registers the shared main tab configuration, contents and toolset with the desktop registry;
     * the view tab objects are not registered here.
     */
    public static class Registrar implements ToolstripInfoRegistrar
    {
        @Override
        public void registerToolstripInfo(TSRegistry tsRegistry)
        {
            tsRegistry.addTabConfiguration(sMainTabConfig);
            tsRegistry.addToolSetContents(sToolSetContents);
            tsRegistry.addToolSet(sToolSet);
        }
    }

    private ArrayEditorToolstripTabFactory(){}

    /**
     * Each editor gets its own TSToolSet built from the shared template toolset.
     */
    static TSToolSet createToolSet()
    {
        return new TSToolSet(sToolSet);
    }
    static TSToolSet createViewToolSet()
    {
        return new TSToolSet(sViewToolSet);
    }

    /**
     * useDefaultViewTab is true when there is no variable or its editor client is docked in the
     * desktop; for an undocked window it is false, so the tiles and document bar sections are
     * removed.
     */
    static List<ToolstripTab> createTabs(TSToolSet toolset, TSToolSet viewToolset, WorkspaceVariable variable, boolean isCodegenToolboxInstalled, final List<FormatSupported> formatsSupported)
    {
        boolean useDefaultViewTab = variable == null || MLDesktop.getInstance().isClientDocked(variable.getVariableName());

        return createTabs(toolset, viewToolset, variable, useDefaultViewTab, isCodegenToolboxInstalled, formatsSupported);
    }

    /**
     * Returns exactly two tabs, main first and view second.
     */
    private static List<ToolstripTab> createTabs(TSToolSet toolset, TSToolSet viewToolset, WorkspaceVariable variable, boolean useDefaultViewTab, boolean isCodegenToolboxInstalled, final List<FormatSupported> formatsSupported)
    {
        List<ToolstripTab> tabs = new ArrayList<>(2);
        tabs.add(TSFactory.createTab(sMainTabConfig, true, toolset));

        try
        {
            // Reload the view tab configuration for each new set of tabs
            sViewTabConfig = new TSTabConfiguration(SimpleDOMUtils.read(ArrayEditorToolstripTabFactory.class.getResource("resources/ViewTab.xml")));
            // The removals below change the configuration in place, so reading the file again
            // keeps one call's removals, such as a dropped codegen section, from carrying into the
            // next call.
            if (!isCodegenToolboxInstalled) {
                sViewTabConfig.removeSection("codegen_section");
            }
            // Remove format combo boxes if they are not supported
            if (formatsSupported != null && !formatsSupported.contains(FormatSupported.NUMERIC)) {
                sViewTabConfig.removeTool("format_section", "format", "variable_view_toolset");
                sViewTabConfig.removeTool("format_section", "format_label", "variable_view_toolset");
            }
            // Unlike the numeric check above, a null formatsSupported also removes the datetime
            // controls: null keeps the numeric format controls but hides the datetime ones.
            if ((formatsSupported == null) || !formatsSupported.contains(FormatSupported.DATETIME)) {
                sViewTabConfig.removeTool("format_section", "datetimeFormat", "variable_view_toolset");
                sViewTabConfig.removeTool("format_section", "datetimeFormat_label", "variable_view_toolset");
            }

            // A non-null variable shown in its own window gets a view tab without desktop layout
            // controls.
            if (variable != null && !useDefaultViewTab)
            {
                // If we are in a separate window, remove the tiles and document bar sections
                sViewTabConfig.removeSection("tiles");
                sViewTabConfig.removeSection("document_bar");

                tabs.add(TSFactory.createTab(sViewTabConfig, true, viewToolset));
            }
            else
            {
                // If we're in the main desktop, add in the desktop's default view toolset
                tabs.add(TSFactory.createTab(sViewTabConfig, true, viewToolset, MLDesktop.getInstance().getDefaultViewTabFactory().createToolSet("Array Editor")));
            }
        }
        catch(IOException | DataFormatException e)
        {
            // A failure to read ViewTab.xml reaches the caller as an unchecked exception.
            throw new RuntimeException(e);
        }

        return tabs;
    }

    /**
     * A null list is ignored.
     */
    static void disposeTabs(List<ToolstripTab> toolstripTabs)
    {
        if (toolstripTabs != null)
        {
            for (ToolstripTab tab : toolstripTabs)
            {
                TSFactory.disposeTab(tab);
            }
        }
    }

    /**
     * The open_variable tool gets an action whose popup fetches variables. row_range and
     * column_range share one supplier, and each createTool call returns a new disabled text field.
     * The create split button uses the 16-pixel icon in the quick access bar and the 24-pixel icon
     * elsewhere.
     */
    private static TSToolSet createCommonVarEditToolSet()
    {
        TSToolSet tSet = new TSToolSet(sToolSetContents);
        // Register the tools
        tSet.configureAndAdd("open_variable", new OpenWorkspaceVariableAction());

        TSToolSet.ToolSupplier textFieldSupplier = new TSToolSet.ToolSupplier()
        {
            @Override
            public JComponent createTool(TSToolSet.ToolLocation toolLocation)
            {
                // Five columns wide.
                JComponent textField = new TSTextField(5);
                textField.setEnabled(false); // disabled initially
                return textField;
            }
        };

        tSet.addSupplier("row_range", textFieldSupplier);
        tSet.addSupplier("column_range", textFieldSupplier);
        tSet.addSupplier("create", new TSToolSet.ToolSupplier()
        {
            @Override
            public JComponent createTool(TSToolSet.ToolLocation toolLocation)
            {
                return new TSSplitButton(ArrayUtils.getResource("variable.new.label"),
                        new ImageIcon(getClass().getResource((toolLocation == TSToolSet.ToolLocation.QUICK_ACCESS_BAR) ?
                                "/com/mathworks/common/icons/resources/new_ts_16.png" :
                                "/com/mathworks/common/icons/resources/new_ts_24.png")));
            }
        });

        return tSet;
    }

    /**
     * Both format tools receive a new, empty TSComboBox for each location they are placed in.
     */
    private static TSToolSet createCommonViewToolSet()
    {
        TSToolSet tSet = new TSToolSet(sViewTabContents);
        // Register the tools
        tSet.addSupplier("format", new TSToolSet.ToolSupplier()
        {
            public JComponent createTool(TSToolSet.ToolLocation toolLocation)
            {
                return new TSComboBox();
            }
        });
        tSet.addSupplier("datetimeFormat", new TSToolSet.ToolSupplier()
        {
            public JComponent createTool(TSToolSet.ToolLocation toolLocation)
            {
                return new TSComboBox();
            }
        });

        return tSet;
    }

    /**
     * Creates a new workspace variable and opens it through WorkspaceCommands.
     */
    public static class NewVariableAction extends MJAbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            WorkspaceCommands.createAndOpenVariable();
        }
    }

    /**
     * The action's behaviour lives in the PopupListener stored under the "PopupListener" key; each
     * popup opening creates a new VariableListFetcher, so the list reflects the workspace at that
     * moment.
     */
    public static class OpenWorkspaceVariableAction extends MJAbstractAction
    {
        public OpenWorkspaceVariableAction()
        {
            // Fetch the variable list when the popup is shown

            putValue("PopupListener", new PopupListener()
            {
                public void onPopupEvent(JComponent component, PopupCallback callback)
                {
                    new VariableListFetcher(callback);
                }     
            });
        }

        /**
         * Empty because choices arrive through VariableSelectionListener.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Selection is handled by the popup list
        }
    }


    /**
     * The constructor starts an asynchronous MATLAB evaluation. MATLAB later calls completed with
     * the result, and completed hands all Swing work to the event dispatch thread through
     * invokeLater.
     */
    private static class VariableListFetcher implements CompletionObserver
    {
        private final PopupListener.PopupCallback iCallback;

        private VariableListFetcher(PopupListener.PopupCallback callback)
        {
            iCallback = callback;
            Matlab matlab = new Matlab();
            // The command runs whos and passes its output to workspacefunc, which yields a
            // WhosInformation; one output is requested.
            String cmd = "workspacefunc('getwhosinformation', builtin('whos'));";
            matlab.feval("eval", new String[]{cmd}, 1, this);
        }

        /**
         * The type argument is ignored, and the result is cast to WhosInformation without a check.
         */
        public void completed(int type, Object result)
        {
            final WhosInformation whosInfo = (WhosInformation)result;

            EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    ListItem[] items = createVariableListItems(whosInfo);
                    // An empty workspace gives a zero-length array, so a "no variables" label is
                    // shown instead of a list.
                    if (items.length > 0)
                    {
                        PopupList pl = ToolstripSections.createList(items, new VariableSelectionListener(), ListStyle.ICON_TEXT);
                        pl.setName("array_editor_toolset:openVarPopupList");
                        iCallback.show(pl);
                    }
                    else
                    {
                        final JComponent label = new MJLabel("<html><i>"
                                + ArrayEditorResources.getBundle().getString("message.NoVariables")
                                + "</i></html>")
                        {
                            // adding a little bit of padding to the text, it's too close to the right edge for comfort
                            public Dimension getPreferredSize()
                            {
                                final Dimension d = super.getPreferredSize();
                                d.width += 10;
                                return d;
                            }
                        };
                        // Add some padding around the label
                        label.setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
                        iCallback.show(label);
                    }
                }
            });
            return;
        }
    }

    /**
     * A synchronous counterpart of the popup. It runs the whos query on the MATLAB event queue and
     * waits for it. It returns null when MATLAB is not available, when the call does not finish
     * within 5000 ms, or when get throws. callOnEdt is empty, so the result reaches the caller
     * only through get.
     */
    public static List<Action> getOpenVariableList()
    {
        List<Action> result = null;
        if (Matlab.isMatlabAvailable())
        {
            Future<List<Action>> variableList = MatlabEventQueue.invoke(
                    new MatlabCallable<List<Action>>()
                    {
                        public List<Action> call()
                        {
                            List<Action> list = null;
                            try
                            {
                                String cmd = "workspacefunc('getwhosinformation', builtin('whos'));";
                                final WhosInformation whosInfo = (WhosInformation)Matlab.mtEval(cmd, 1);
                                int count = whosInfo.size();

                                // Capacity count + 1 leaves room for the overflow entry.
                                if (count > VARIABLE_LIST_LIMIT)
                                {
                                    count = VARIABLE_LIST_LIMIT;
                                    list = new ArrayList<Action>(count + 1);
                                }
                                else
                                {
                                    list = new ArrayList<Action>(count);
                                }

                                for (int i = 0; i < count; i++)
                                {
                                    list.add(new VariableSelectionAction(whosInfo.getName(i),
                                                                         whosInfo.getClass(i)));
                                }
                                // True only after truncation; with 1500 variables, count 1000 is
                                // less than 1500, so an entry with a null class is added to stand
                                // for the rest.
                                if (count < whosInfo.size())
                                {
                                    list.add(new VariableSelectionAction(ArrayEditorResources.getBundle().getString("message.MoreInWorkspace"),
                                                                         null));
                                }
                            }
                            catch (Exception e)
                            {
                                ;
                            }
                            return list;
                        }

                        @Override
                        public void callOnEdt(List<Action> result, boolean b)
                        {
                        }
                    }
                    );

            try
            {
                // A timeout or interruption is swallowed, leaving result null.
                result = variableList.get(5000, TimeUnit.MILLISECONDS);
            }
            catch (Exception e)
            {
            }
        }

        return result;
    }

    /**
     * A minimal Action whose null varClass marks the overflow entry. getValue answers SMALL_ICON
     * with an icon and every other key with varName. Values cannot be changed, it is always
     * enabled and it keeps no listeners.
     */
    private static class VariableSelectionAction implements Action
    {
        String varName;
        String varClass;

        VariableSelectionAction(String name, String type)
        {
            varName = name;
            varClass = type;
        }
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // A null class means this is the overflow entry.
            if (varClass == null)
            {
                // we show the workspace browser
                MatlabDesktopServices.showWorkspaceBrowser();
            }
            else
            {
                WorkspaceCommands.openVariable(varName);
            }
        }

        public Object getValue(String key)
        {
            if (key.equals(Action.SMALL_ICON))
            {
                if (varClass == null)
                {
                    return VariableIcon.NONEXISTENT.getIcon();
                }
                else
                {
                    return WorkspaceIcon.getIcon(varClass);
                }
            }
            else
            {
                // Every other key, including NAME, yields the variable name.
                return varName;
            }
        }

        public void putValue(String s, Object o)
        {
            // Constant key..no update
        }

        public void setEnabled(boolean b)
        {
            // no op
        }

        public boolean isEnabled()
        {
            // always enabled
            return true;
        }

        public void addPropertyChangeListener(PropertyChangeListener listener)
        {
            // no op
        }

        public void removePropertyChangeListener(PropertyChangeListener listener)
        {
            // no op
        }
    }

    /**
     * Uses the same truncation rule as getOpenVariableList: with 3 variables it returns 3 items,
     * and with 0 it returns an empty array. Each item's name is the prefixed variable name, its
     * text is the plain name and its icon is chosen by class.
     */
    private static ListItem[] createVariableListItems(final WhosInformation whosInfo)
    {
        ListItem[] items = null;
        int count = whosInfo.size();

        if (count > VARIABLE_LIST_LIMIT)
        {
            count = VARIABLE_LIST_LIMIT;
            items = new ListItem[count + 1];
        }
        else
        {
            items = new ListItem[count];
        }

        for (int i = 0; i < count; i++)
        {
            final String name = whosInfo.getName(i);
            final ListItem item = ListItem.newItem(OPEN_VARIABLE_PREFIX + name, name, WorkspaceIcon.getIcon(whosInfo.getClass(i)));

            items[i] = item;
        }
        if (count < whosInfo.size())
        {
            items[count] = ListItem.newItem(MORE_VARIABLES_ITEM_NAME,
                                            ArrayEditorResources.getBundle().getString("message.MoreInWorkspace"),
                                            VariableIcon.NONEXISTENT.getIcon());
        }

        return items;
    }

    /**
     * Decodes the selected item's name back into an action.
     */
    private static class VariableSelectionListener implements ListActionListener
    {
        public void listItemSelected(ListActionEvent evt)
        {
            final String name = evt.getListItem().getName();
            
            if (MORE_VARIABLES_ITEM_NAME.equals(name))
            {
                // we show the workspace browser
                MatlabDesktopServices.showWorkspaceBrowser();
            }
            else
            {
                // Strips the prefix, so "open_variable:x" becomes "x".
                final String varName = name.substring(OPEN_VARIABLE_PREFIX.length());
                // If an Array Editor client for this variable already exists, it is brought
                // forward instead of opened again.
                if (MLDesktop.getInstance().hasClient(varName, "Array Editor"))
                {
                    MLDesktop.getInstance().setClientSelected(varName, "Array Editor", true);
                }
                else
                {
                    WorkspaceCommands.openVariable(varName);
                }
            }
        }
    }
}

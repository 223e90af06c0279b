/*
 * Builds the Workspace Browser's actions on a shared base class that registers each action with
 * the key-binding manager and with a provider's input and action maps. Each action gets the
 * selected variable names and the table through an ActionProvider. It then passes the work to
 * WorkspaceCommands or to the plot catalog. Static helpers find the Frame that holds a component,
 * for use as a dialog parent, and restyle three actions built elsewhere with a tip and icons.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.VariableIcon;
import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.action.AbstractPasteAction;
import com.mathworks.widgets.datatransfer.MLDataFlavor;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Utility methods for accessing and working with actions.
 * 
 */
public class ActionUtils {
    /**
     * The class holds only static members and nested types, so it is never instantiated.
     */
    private ActionUtils() {
    }

    static abstract class BaseAction extends MJAbstractAction {
        /**
         * Each subclass is registered under its action ID in the WorkspaceBrowser key-binding
         * context. It then gets its component name and is handed to the provider, which adds it to
         * the table's input and action maps.
         */
        BaseAction(String actionID, String cname, InputMapActionProvider actionInfo) {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("WorkspaceBrowser",
                                                                      actionID,
                                                                      this);
            setComponentName(cname);
            actionInfo.registerWithInputAndActionMaps(this);
        }
    }

    /**
     * An object that keeps track of the state of tables in order to discover
     * which variables are currently selected.  For use with actions that perform
     * a single named operation on one or many selected variables.
     */
    public static interface ActionProvider extends InputMapActionProvider {
        /**
         * The actions pass this array straight to the command or dialog they drive.
         */
        String[] getVariableNamesForSelectedRows();
        JTable getTable();
    }

    /**
     * Enabled only while the table has at least one selected row. Listening to the table's
     * selection model keeps that state current.
     */
    public static class SaveAsAction extends BaseAction implements ListSelectionListener {
        private ActionProvider fProvider;

        public SaveAsAction(ActionProvider provider) {
            super("save-as", "WorkspaceSaveAs", provider);
            fProvider = provider;
            fProvider.getTable().getSelectionModel().addListSelectionListener(this);
            // Sets the initial enabled state before any selection event fires. valueChanged never
            // reads its argument, so null is accepted.
            valueChanged(null);
        }

        public void actionPerformed(ActionEvent e) {
            // The parent frame is null when the table is not inside a Frame; see
            // getContainingFrame.
            WorkspaceCommands.saveVariables(fProvider.getVariableNamesForSelectedRows(),
                                            ActionUtils.getContainingFrame(fProvider.getTable()));
        }

        public void valueChanged(ListSelectionEvent e) {
            // getMinSelectionIndex returns -1 when no row is selected, which disables the action.
            setEnabled(fProvider.getTable().getSelectionModel().getMinSelectionIndex() != -1);
        }
    }

    public static class MorePlotsAction extends BaseAction {
        private final ActionProvider fProvider;
        /**
         * Fetched from PlotCatalog.getInstance on the first click and reused for every later
         * click.
         */
        private PlotCatalog fMorePlotsDlg;

        public MorePlotsAction(ActionProvider provider) {
            super("show-plot-catalog", "show-plot-catalog", provider);
            fProvider = provider;
        }

        public void actionPerformed(ActionEvent e) {
            if (fMorePlotsDlg == null) {
                fMorePlotsDlg = PlotCatalog.getInstance();
            }
            // The selected names are set on each click before showing, so the catalog reflects the
            // selection at that moment.
            fMorePlotsDlg.setPlottedVars(fProvider.getVariableNamesForSelectedRows());
            fMorePlotsDlg.show();
        }
    }

    public static class ImportFileAction extends BaseAction {
        private final ActionProvider fProvider;

        public ImportFileAction(ActionProvider provider) {
            super("import-data", "WorkspaceImportFile", provider);
            fProvider = provider;
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.importDataWithDialog(this);
        }
    }

    public static class ImportClipboardAction extends AbstractPasteAction {
        public ImportClipboardAction(ActionProvider provider) {
            // Clears any key binding set by the paste base class before the WorkspaceBrowser
            // binding is added.
            clearKeyBinding();
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("WorkspaceBrowser",
                                                                      "paste-to-workspace",
                                                                      this);
            setName(WorkspaceResources.getBundle().getString("Action.paste-to-workspace.Label"));
            setComponentName("WorkspaceImportClipboard");
            provider.registerWithInputAndActionMaps(this);
            // Always enabled; the clipboard is only inspected when the action runs.
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            // Clipboard data in the serialized variable list flavor is pasted as variables. Any
            // other content goes through the general clipboard import.
            boolean mlVar = Toolkit
                                        .getDefaultToolkit()
                                        .getSystemClipboard()
                                        .isDataFlavorAvailable(
                                                               MLDataFlavor.serializedVariableListFlavor);
            if (mlVar) {
                WorkspaceCommands.pasteDataFromClipboard();
            } else {
                WorkspaceCommands.importDataFromClipboard();
            }
        }
    }

    /**
     * Find the containing {@link Frame} for a given {@link JComponent}.
     * 
     * @param comp the component
     * @return the containing frame, or null if there is none
     */
    public static Frame getContainingFrame(JComponent comp) {
        // A component not yet in a window has no top-level ancestor. A component inside a window
        // that is not a Frame, such as a dialog, also yields null.
        Container c = comp.getTopLevelAncestor();
        Frame result = null;
        if (c instanceof Frame) {
            result = (Frame) c;
        }
        return result;
    }

    /**
     * An object which provides input maps and action maps to be associated with
     * the table.
     */
    public interface InputMapActionProvider {
        /**
         * Actions in this file call this once, from their constructors.
         */
        void registerWithInputAndActionMaps(MJAbstractAction action);

    }

    /**
     * Change the look of the actions used by the workspace.
     * @param newVariableAction
     * @param editorAction
     * @param deleteAction
     */
    public static void changePreexistingActions(MJAbstractAction newVariableAction, MJAbstractAction editorAction,
                                         MJAbstractAction deleteAction) {
        // Any of the three arguments may be null and is then skipped. Only the new-variable action
        // also gets a tooltip; all three get a button-only icon.
        if (newVariableAction != null) {
            newVariableAction.setTip(WorkspaceResources.getBundle().getString("tip.newVariable")); //$NON-NLS-1$
            Icon createVarIcon = VariableIcon.NEW.getIcon();
            newVariableAction.setButtonOnlyIcon(createVarIcon);
        }

        if (editorAction != null) {
            Icon editIcon = ApplicationIcon.VARIABLE_EDITOR_16x16.getIcon();
            editorAction.setButtonOnlyIcon(editIcon);
        }

        if (deleteAction != null) {
            Icon deleteIcon = VariableIcon.DELETE.getIcon();
            deleteAction.setButtonOnlyIcon(deleteIcon);
        }
    }
}

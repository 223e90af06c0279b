/*
 * Builds the Swing actions behind several workspace browser commands: showing the plot catalog,
 * importing data from a file or the clipboard, saving the selected variables, and opening the
 * first selected variable through WorkspaceCommands.openVariableInTSTool. Each action reads live
 * state from an ActionProvider, which supplies the selected rows' variable names and the JTable
 * whose top-level Frame becomes the dialog parent. Most actions register themselves when
 * constructed, through BaseAction or by hand, with the key-binding manager under the
 * WorkspaceBrowser context and with the provider's input and action maps. OpenTsToolAction does
 * neither.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.VariableIcon;
import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.action.AbstractPasteAction;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ActionUtils
{
    
    //No constructor needed for this class
    private ActionUtils() {}
    
        /**
         * Returns the component's top-level window only when it is a Frame. A component inside a
         * dialog, or one not yet added to any window, yields null, and callers pass that result on
         * as the dialog parent.
         */
        public static Frame getContainingFrame(final JComponent jc)
        {
            final Container topLevel = jc.getTopLevelAncestor();
            if (topLevel instanceof Frame) {
                return (Frame) topLevel;
            }
            else {
                return null;
            }
        }

        //Base for actions registered with the Workspace Browser key bindings and InputMap/ActionMap
        static abstract class BaseAction extends MJAbstractAction
        {
            /**
             * Registration runs here, before the subclass constructor assigns its own provider
             * field, so nothing reached through these calls may depend on subclass state. The
             * first argument is the key-binding identifier; the second goes to setComponentName
             * and may differ, as in ImportFileAction.
             */
            BaseAction(String action, String componentName, InputMapActionProvider provider)
            {
                MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                    "WorkspaceBrowser", action, this);
                
                setComponentName(componentName);
                provider.registerWithInputAndActionMaps(this);
            }
        }
        
        public static class MorePlotsAction extends BaseAction
        {
            private final ActionProvider fProvider;
            private PlotCatalog fMorePlotsDlg;
            
            public MorePlotsAction(final ActionProvider provider)
            {
                super("show-plot-catalog", "show-plot-catalog", provider);
                fProvider = provider;
            }
            
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The catalog instance is fetched on the first invocation and reused after that.
                if (fMorePlotsDlg == null) {
                    fMorePlotsDlg = PlotCatalog.getInstance();
                }
                // The plotted variables are reset from the current selection on every invocation,
                // so each showing reflects the rows selected at the time of the click.
                fMorePlotsDlg.setPlottedVars(fProvider.getVariableNamesForSelectedRows());
                fMorePlotsDlg.show();
            }
        }

        public static class ImportFileAction extends BaseAction
        {
            private final ActionProvider fProvider;
            
            public ImportFileAction(final ActionProvider provider)
            {
                super("import-data", "WorkspaceImportFile", provider);
                fProvider = provider;
            }
            
            public void actionPerformed( ActionEvent evt )
            {
                WorkspaceCommands.importDataWithDialog(getContainingFrame(fProvider.getTable()));
            }
        }
        
        public static class ImportClipboardAction extends AbstractPasteAction
        {

            public ImportClipboardAction(final ActionProvider provider)
            {
                // Not a BaseAction, so it repeats BaseAction's registration steps by hand, calling
                // clearKeyBinding first and then binding itself under the workspace context as
                // paste-to-workspace.
                clearKeyBinding();
                MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
                        "WorkspaceBrowser", "paste-to-workspace", this);
                setName(WorkspaceResources.getBundle().getString("Action.paste-to-workspace.Label"));
                setComponentName("WorkspaceImportClipboard");
                provider.registerWithInputAndActionMaps(this);
                // Enabled unconditionally; unlike SaveAsAction it does not follow the table
                // selection.
                setEnabled(true);
            }
            
            
            public void actionPerformed(ActionEvent e)
            {
                WorkspaceCommands.importDataFromClipboard();
            }
        }
        
        public static class SaveAsAction extends BaseAction 
            implements ListSelectionListener
        {
            private ActionProvider fProvider;
            
            public SaveAsAction(final ActionProvider provider)
            {
                super("save-as", "WorkspaceSaveAs", provider);
                fProvider = provider;
                // The selection listener keeps the enabled state in step with the table. The
                // direct call with null sets the initial state, which works because valueChanged
                // never reads its event argument.
                fProvider.getTable().getSelectionModel().addListSelectionListener(this);
                valueChanged(null);
            }

            public void actionPerformed(ActionEvent ev)
            {
                WorkspaceCommands.saveVariables(fProvider.getVariableNamesForSelectedRows(), 
                        getContainingFrame(fProvider.getTable()));
            }

            public void valueChanged(ListSelectionEvent e)
            {
                // getMinSelectionIndex is -1 when no row is selected, so the action is disabled on
                // an empty selection and enabled as soon as one row is picked.
                setEnabled(fProvider.getTable().getSelectionModel().getMinSelectionIndex() != -1);
            }

        }
        
        /**
         * Action that opens the selected variable in TSTool.
         * It opens the first selected variable only.
         */
        public static class OpenTsToolAction extends MJAbstractAction
        {
            private final ActionProvider fProvider;
            
            /**
             * Extends MJAbstractAction directly, so it gets a label and tip but no key binding and
             * no input or action map registration.
             */
            public OpenTsToolAction(ActionProvider provider)
            {
                super(WorkspaceResources.getBundle().getString("menu.OpenTSTool"));
                setTip(WorkspaceResources.getBundle().getString("tip.OpenTSTool"));
                setComponentName("WorkspaceOpenTSTool");
                fProvider = provider;
            }
            
            public void actionPerformed(ActionEvent event)
            {
                String[] selectedVarNames = fProvider.getVariableNamesForSelectedRows();
                
                // An empty selection makes the click a no-op.
                if (selectedVarNames.length>0) {
                    WorkspaceCommands.openVariableInTSTool(selectedVarNames[0], getContainingFrame(fProvider.getTable()));
                }
            }
            
        }

        /**
         * Change new variable, edit variable, and delete variable icons
         */
        public static void changePreexistingActions(MJAbstractAction newVariable, MJAbstractAction editVariable, MJAbstractAction deleteVariable)
        {
            // Each argument may be null and is then skipped. Only the new-variable action also
            // gets a tooltip; the other two change only their button icon.
            if (newVariable!=null) {
                newVariable.setTip(WorkspaceResources.getBundle().getString("tip.newVariable"));
                newVariable.setButtonOnlyIcon(VariableIcon.NEW.getIcon());
            }
            
            if (editVariable!=null) {
                editVariable.setButtonOnlyIcon(ApplicationIcon.VARIABLE_EDITOR_16x16.getIcon());
            }
            
            if (deleteVariable!=null) {
                deleteVariable.setButtonOnlyIcon(VariableIcon.DELETE.getIcon());
            }
        }
        
        /**
         * getVariableNamesForSelectedRows must return an empty array, not null, when nothing is
         * selected, because OpenTsToolAction reads its length directly.
         */
        public static interface ActionProvider extends InputMapActionProvider
        {
            String[] getVariableNamesForSelectedRows();
            
            JTable getTable();
        }
        
        public interface InputMapActionProvider
        {
            void registerWithInputAndActionMaps(MJAbstractAction action);
        }
}

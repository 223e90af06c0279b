/*
 * Configures the file browser's write-side actions: new folder, the New File submenu, rename,
 * delete to the recycle bin or trash, permanent delete, cut and paste. For each action it sets
 * enablement and context-menu visibility predicates where needed. Each action's code casts the
 * input to TableActionInput, delegates to the FileTable and returns Status.COMPLETED at once; the
 * New File entry supplies a menu component instead of code. The provider reports itself
 * inapplicable under MATLAB Online, so none of these actions are configured there.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates;
import com.mathworks.mlwidgets.explorer.model.actions.TableActionInput;
import com.mathworks.mlwidgets.explorer.util.MenuUtils;
import com.mathworks.mlwidgets.explorer.util.UiFileTransferType;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;

import javax.swing.JComponent;

/**
 * This class configures the basic file browser actions that are related to writing files or folders.
 */
public final class CoreWriteActionProvider implements ActionProvider {

    /**
     * Returns false only under MATLAB Online.
     */
    @Override
    public boolean isApplicable(final FileSystemEntry context) {
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }
        return true;
    }

    @Override
    public void configureActions(final ActionRegistry registry) {
        configureNewFolderAction(registry);
        configureNewFileAction(registry);
        configureRenameAction(registry);
        configureDeleteAction(registry);
        configurePermanentDeleteAction(registry);
        configureCutAction(registry);
        configurePasteAction(registry);
    }

    /**
     * Paste needs CAN_PASTE and either a non-search view or, in search mode, a non-empty
     * selection. Example: in search results with nothing selected, the second condition is false
     * and Paste stays disabled. The code itself runs against a single selection or the current
     * location.
     */
    private void configurePasteAction(final ActionRegistry registry) {
        final ActionConfiguration pasteConfiguration = registry.getAction(CoreActionID.PASTE);
        pasteConfiguration.setEnabled(ActionPredicates.and(
                ActionPredicates.CAN_PASTE,
                ActionPredicates.either(
                        ActionPredicates.and(ActionPredicates.IN_SEARCH_MODE, ActionPredicates.NONEMPTY_SELECTION),
                        ActionPredicates.NOT_SEARCH_MODE)));
        pasteConfiguration.setVisibleOnContextMenu(ActionConfiguration.ALWAYS);
        pasteConfiguration.setCode(SelectionMode.SINGLE_SELECTION_OR_CURRENT_LOCATION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(final ActionInput actionInput) {
                final TableActionInput tablaActionInput = (TableActionInput)actionInput;
                tablaActionInput.getTable().paste();
                return Status.COMPLETED;
            }
        });
    }

    /**
     * Cut is enabled by CAN_CUT, always listed on the context menu, and handed to the table's cut.
     */
    private void configureCutAction(final ActionRegistry registry) {
        final ActionConfiguration cutConfiguration = registry.getAction(CoreActionID.CUT);
        cutConfiguration.setEnabled(ActionPredicates.CAN_CUT);
        cutConfiguration.setVisibleOnContextMenu(ActionConfiguration.ALWAYS);
        cutConfiguration.setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput actionInput) {
                final TableActionInput tablaActionInput = (TableActionInput)actionInput;
                tablaActionInput.getTable().cut();
                return Status.COMPLETED;
            }
        });
    }

    /**
     * Permanent delete is never listed on the context menu. It shares DeleteActionCode with
     * ordinary delete and differs only in using the DELETE transfer type instead of
     * RECYCLE_OR_TRASH.
     */
    private void configurePermanentDeleteAction(final ActionRegistry registry) {
        final ActionConfiguration deleteConfiguration = registry.getAction(CoreActionID.PERMANENT_DELETE);
        deleteConfiguration.setVisibleOnContextMenu(ActionConfiguration.NEVER);
        deleteConfiguration.setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new DeleteActionCode(UiFileTransferType.DELETE));
    }

    /**
     * Only the code is set here, using DeleteActionCode with the RECYCLE_OR_TRASH transfer type.
     */
    private void configureDeleteAction(final ActionRegistry registry) {
        final ActionConfiguration deleteConfiguration = registry.getAction(CoreActionID.DELETE);
        deleteConfiguration.setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new DeleteActionCode(UiFileTransferType.RECYCLE_OR_TRASH));
    }

    /**
     * Renames the first of the table's selected rows; the action is registered for an explicit
     * single selection.
     */
    private void configureRenameAction(final ActionRegistry registry) {
        final ActionConfiguration renameAction = registry.getAction(CoreActionID.RENAME);
        renameAction.setCode(SelectionMode.EXPLICIT_SINGLE_SELECTION,
                new StatusRunnable<ActionInput>() {
                    @Override
                    public Status run(final ActionInput actionInput) {
                        final FileTable table = ((TableActionInput)actionInput).getTable();
                        table.rename(table.getSelectedRows()[0]);
                        return Status.COMPLETED;
                    }
                });
    }

    /**
     * New File supplies a submenu rather than runnable code. Each request builds a fresh MJMenu,
     * labelled from the action definition and filled with the MenuUtils options for this table.
     * The menu is hidden from the context menu in search mode.
     */
    private void configureNewFileAction(final ActionRegistry registry) {
        final ActionConfiguration fileConfiguration = registry.getAction(CoreActionID.NEW_FILE_MENU);
        fileConfiguration.setVisibleOnContextMenu(ActionPredicates.NOT_SEARCH_MODE);
        fileConfiguration.setMenuComponentProvider(SelectionMode.SINGLE_FOLDER_SELECTION_OR_CURRENT_LOCATION, new ActionComponentProvider() {
            @Override
            public JComponent getComponent(final ActionInput actionInput) {
                MJMenu menu = new MJMenu(fileConfiguration.getDefinition().getLabel());
                menu.setName("newFileMenuItem");
                for (MJAbstractAction file : MenuUtils.getNewFileOptions(((TableActionInput)actionInput).getTable())) {
                    menu.add(file);
                }
                return menu;
            }
        });
    }

    /**
     * Listed on the context menu when nothing is selected, or outside search mode when the single
     * selected item is a directory. Example: one selected file, or any multi-item selection, hides
     * it. The code ignores the selection and asks the table to create a new folder.
     */
    private void configureNewFolderAction(final ActionRegistry builder) {
        final ActionConfiguration folderConfiguration = builder.getAction(CoreActionID.NEW_FOLDER);
        folderConfiguration.setVisibleOnContextMenu(
                ActionPredicates.either(
                        ActionPredicates.EMPTY_SELECTION,
                        ActionPredicates.and(ActionPredicates.NOT_SEARCH_MODE,
                                ActionPredicates.ANY_DIRECTORIES_SELECTED,
                                ActionPredicates.SINGLE_SELECTION))
        );
        folderConfiguration.setCode(SelectionMode.MULTIPLE_SELECTION_OR_CURRENT_LOCATION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(final ActionInput actionInput) {
                ((TableActionInput)actionInput).getTable().createNewFolder();
                return Status.COMPLETED;
            }
        });
    }
}

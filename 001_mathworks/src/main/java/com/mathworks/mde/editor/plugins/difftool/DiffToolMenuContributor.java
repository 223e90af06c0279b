/*
 * Adds diff-tool entries to an editor's Tools menu, but only when the editor is backed by a file
 * or by a file yet to be created. contribute builds a DiffToolMenuContribution, which wraps the
 * editor in a DiffToolInfoImpl and inserts the unsaved-changes action and the diff submenu as a
 * new group after the report group. It also registers a listener that refreshes both items'
 * enabled state as the editor's dirty and autosave state change. The context menu gets nothing.
 */
package com.mathworks.mde.editor.plugins.difftool;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorMenuGroupID;
import com.mathworks.matlab.api.editor.EditorMenuID;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuContext;
import com.mathworks.matlab.api.menus.MenuContributor;
import com.mathworks.mde.difftool.FileDiffToolMenu;
import com.mathworks.mde.difftool.UnsavedChangesDiffToolAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.FutureFileStorageLocation;
import com.mathworks.widgets.editor.SelfRemovingEditorEventListener;
import com.mathworks.widgets.menus.DefaultMenuGroupID;

public class DiffToolMenuContributor implements MenuContributor<Editor>
{
    @Override
    public Class<Editor> getContributionTarget()
    {
        return Editor.class;
    }

    @Override
    public void contribute(final Editor editor, final MenuContext menuContext)
    {
        // Editors with any other storage location get no diff items, since there is no file to
        // compare against.
        if (editor.getStorageLocation() instanceof FileStorageLocation || editor.getStorageLocation() instanceof FutureFileStorageLocation)
            new DiffToolMenuContribution(editor, menuContext).contribute();
    }

    @Override
    public void contributeToContextMenu(final Editor contributionTarget, final MenuBuilder contextMenuBuilder)
    {
        return; // don't contribute to the context menu, we only want to appear in the Tool menu
    }

    private static class DiffToolMenuContribution
    {
        private final MenuContext fContext;
        private Editor fEditor;

        private DiffToolMenuContribution(final Editor editor, final MenuContext menuContext)
        {
            fEditor = editor;
            fContext = menuContext;
        }

        private void contribute()
        {
            // One info object is shared by both the submenu and the action, so both see the same
            // editor.
            final DiffToolInfoImpl diffToolInfo = new DiffToolInfoImpl(fEditor);
            final FileDiffToolMenu fileDiffToolMenu = new FileDiffToolMenu(diffToolInfo);
            final UnsavedChangesDiffToolAction unsavedChangesDiffToolAction = new UnsavedChangesDiffToolAction(diffToolInfo);
            final MJMenu diffMenu = fileDiffToolMenu.getMenu();
            final DefaultMenuGroupID diffToolGroupID = new DefaultMenuGroupID("DiffToolMenuGroup");
            // add Unsaved Changes item followed by Diff With Saved item
            final MenuBuilder toolMenuBuilder = fContext.getBuilder(EditorMenuID.TOOLS);
            // The new group is placed right after the report group. The items are then added to it
            // by its id, so this insert has to come first.
            toolMenuBuilder.insertGroupAfter(EditorMenuGroupID.TOOLS_REPORT_GROUP, diffToolGroupID);
            toolMenuBuilder.add(diffToolGroupID, unsavedChangesDiffToolAction.getAction());
            toolMenuBuilder.add(diffToolGroupID, diffMenu);

            // this listener updates the enabled state of the diff tool menu and Unsaved Changes action, depending on whether the file is modified
            new SelfRemovingEditorEventListener(fEditor) {
                public void handleEventOccurred(EditorEvent event) {
                    // Only dirty-state and autosave events trigger a refresh. Both items are
                    // updated together, so their enabled states stay in step.
                    if (event == EditorEvent.DIRTY_STATE_CHANGED || event == EditorEvent.AUTOSAVED ||
                        event == EditorEvent.AUTOSAVE_OPTIONS_CHANGED) {
                        fileDiffToolMenu.updateActionStatus();
                        unsavedChangesDiffToolAction.updateActionStatus();
                    }
                }
            };
        }
    }
}

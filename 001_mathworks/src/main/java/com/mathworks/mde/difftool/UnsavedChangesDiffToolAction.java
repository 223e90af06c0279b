/*
 * Wraps a key-bound Swing action that shows a diff of an editor's unsaved changes against the file
 * on disk, and exposes it through the DiffToolControl methods. The inner action reads all its
 * state from an UnsavedChangesDiffToolInfo. Its enabled state is computed only at construction and
 * when updateActionStatus is called, so callers must call updateActionStatus after the dirty state
 * or file changes.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;

public class UnsavedChangesDiffToolAction extends DiffToolControl
{
    private final UnsavedChangesAction fAction;

    public UnsavedChangesDiffToolAction(final UnsavedChangesDiffToolInfo aInfo)
    {
        fAction = new UnsavedChangesAction(aInfo);
    }

    public MJAbstractAction getAction()
    {
        return fAction;
    }

    public void updateActionStatus()
    {
        fAction.updateState();
    }

    private class UnsavedChangesAction extends MJAbstractAction
    {
        private final UnsavedChangesDiffToolInfo iInfo;

        public UnsavedChangesAction(UnsavedChangesDiffToolInfo aInfo)
        {
            // The key binding is registered before iInfo is assigned, but updateState must run
            // after the assignment because it dereferences iInfo.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("Difftool", "diff-against-disk", this);
            iInfo = aInfo;
            updateState();
        }

        private void updateState()
        {
            // Enabled only for a dirty document backed by a real file, so a modified untitled
            // buffer or a directory leaves the action disabled.
            setEnabled(iInfo.isDirty() && !iInfo.isBuffer() && iInfo.getFile() != null && !iInfo.getFile().isDirectory());
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Repeats the buffer check so that an invocation never diffs a buffer, whatever the
            // enabled state.
            if (!iInfo.isBuffer())
            {
                showUnsavedChangesDiff(iInfo);
            }
        }
    }

}

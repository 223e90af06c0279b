/*
 * Builds the compare-against submenu: a holder action whose name and enabled state track the
 * selection, plus the autosave and browse actions as items. The two item actions are taken from
 * their own control wrappers and kept as DiffAction; the wrappers stay reachable through each
 * action's getControl. updateActionStatus refreshes all three, and every getMenu call builds a new
 * menu over the same action instances, so a refresh reaches each menu built so far.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public class FileDiffToolMenu extends DiffToolControl {
    private final DiffAction fFileDiffSubmenuAction;
    private final DiffAction fDiffAgainstAutosaveAction;
    private final DiffAction fBrowseAndDiffAction;

    public FileDiffToolMenu(FileDiffToolInfo iFileInfo) {
        fFileDiffSubmenuAction = new FileDiffSubmenu(iFileInfo);
        // The cast holds because getAction returns the wrapper's DiffAction field.
        fDiffAgainstAutosaveAction = (DiffAction) new DiffAgainstAutosaveAction(iFileInfo).getAction();
        fBrowseAndDiffAction = (DiffAction) new DiffAgainstBrowseAction(iFileInfo).getAction();
    }

    public MJMenu getMenu() {
        MJMenu fileDiffMenu = new MJMenu(fFileDiffSubmenuAction);
        fileDiffMenu.add(fDiffAgainstAutosaveAction);
        fileDiffMenu.add(fBrowseAndDiffAction);
        return fileDiffMenu;
    }

    public void updateActionStatus() {
        fFileDiffSubmenuAction.updateState();
        fDiffAgainstAutosaveAction.updateState();
        fBrowseAndDiffAction.updateState();
    }

    /**
     * Only the two item actions get key bindings; the holder action was built without a binding
     * name.
     */
    public void installKeyBindings(JComponent component, int instances) {
        MatlabKeyBindings.getManager().addKeyBindings(component,
                instances, fDiffAgainstAutosaveAction);
        MatlabKeyBindings.getManager().addKeyBindings(component,
                instances, fBrowseAndDiffAction);
    }

    private class FileDiffSubmenu extends DiffAction {
        FileDiffSubmenu(FileDiffToolInfo iFileInfo) {
            super(iFileInfo);
            setComponentName("FileDiffSubmenu");
        }

        /**
         * Dirty or buffer documents get the dirty label and others the clean one; enabling depends
         * only on a single selection.
         */
        public void updateState() {
            // update Name
            if (iFileInfo.isDirty() || iFileInfo.isBuffer()) {
                setName(DiffToolUtils.intlString("fileDiffAction.submenuNameDirty"));
            } else {
                setName(DiffToolUtils.intlString("fileDiffAction.submenuNameClean"));
            }
            setEnabled(isSuitableItemSelected(iFileInfo));
        }

        public DiffToolControl getControl() {
            return FileDiffToolMenu.this;
        }

        public void actionPerformed(ActionEvent e) {
            // Submenu holder only; the items carry the actions
        }
    }


    // true when the submenu can be enabled
    private static boolean isSuitableItemSelected(FileDiffToolInfo fileInfo) {
        return fileInfo.isSingleFileActive() ? true : false;
    }
}

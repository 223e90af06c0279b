/*
 * Adds load and save actions for MAT-files to the MISC section of a dynamic context menu. The
 * actions are added only when exactly one document is selected, it is not a directory and its name
 * ends with ".mat". The file is captured when the menu is built, and the parent component is
 * passed on to the save call.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MATFileUtils;
import com.mathworks.mlwidgets.explorer.actions.ContextMenuSections;
import com.mathworks.mlwidgets.explorer.model.Document;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.DynamicMenuContext;
import com.mathworks.widgets.DynamicMenuContributor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

public class MATFileMenuContributor implements DynamicMenuContributor<Document> {

    public MATFileMenuContributor(final Component parent) {
        fParent = parent;
    }

    @Override
    public void contribute(final DynamicMenuContext<Document> context) {
        final Document[] documents = context.getContext();

        // The suffix test is case-sensitive, so a document named "DATA.MAT" gets no actions.
        if (documents.length == 1 && !(documents[0].isDirectory()) &&
            documents[0].getName().endsWith(".mat")) {

            final File file = documents[0].getFile();
            // The workspace variable list is read once, when the menu is built.
            final List workspaceVariables = MATFileUtils.getWorkspaceVariables();

            final MJAbstractAction loadAction =
              new MJAbstractAction(ExplorerResources.getString("matmenu.load.simple")) {
                  public void actionPerformed(final ActionEvent e) {
                      MATFileUtils.load(file);
                  }
              };

            context.addAction(ContextMenuSections.MISC.getSection(), loadAction);

            final MJAbstractAction saveAction =
              new MJAbstractAction(ExplorerResources.getString("matmenu.save.simple")) {
                  public void actionPerformed(final ActionEvent e) {
                      MATFileUtils.save(fParent, file);
                  }
              };
            // Saving is offered only when the workspace holds variables; this state does not
            // update after the menu is built.
            saveAction.setEnabled(!workspaceVariables.isEmpty());
            context.addAction(ContextMenuSections.MISC.getSection(), saveAction);
        }
    }

    private final Component fParent;
}

/*
 * Edits the current project's folder list as a preferences panel, queuing additions and removals
 * until commitChanges applies them. The constructor loads the project's files into the list, and
 * the dropdown's entries open a folder chooser whose callback, BrowseDoneAction, adds folders
 * through addFolderToProjectList. Every folder that enters the list, including those loaded at
 * construction, is queued in fFilesToAdd, and RemoveAction queues dropped rows in fFilesToRemove.
 * commitChanges sends both queues to the current project, then empties them.
 */
package com.mathworks.mlwidgets.projects.view;

import com.jidesoft.list.SortableListModel;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.projects.ProjectController;
import com.mathworks.mlwidgets.projects.model.Project;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.widgets.DropdownButton;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProjectFilesPanel
    extends MJPanel
    implements PrefsEditorPanelV1 {
    private MJList fList;
    private DefaultListModel fModel;
    private MJButton fRemove;
    /**
     * Pending additions; emptied only after a commit that finds a project open.
     */
    private ArrayList<File> fFilesToAdd = new ArrayList<File>();
    private ArrayList<File> fFilesToRemove = new ArrayList<File>();

    private static ResourceBundle sRes
        = ResourceBundle.getBundle("com.mathworks.mlwidgets.projects.view.resources.RES_Project");
    private static PrefsHelp sHelp = new PrefsHelp(
        MLHelpServices.getDocRoot() + "/techdoc/env_csh/env_csh.map",
        "desktop_project_files_add");

    public ProjectFilesPanel() {
        super();
        setLayout(new BorderLayout(5, 5));
        setName("ProjectFilesPanel");
        // Holds the add dropdown and the Remove button on the panel's east side.
        MJPanel buttonPanel = new MJPanel(new MGridLayout(2, 1, 6, 6, 196608, 0f, null));
        fRemove = new MJButton(new RemoveAction());
        fRemove.setEnabled(false);
        // Both menu entries open a folder chooser: the false entry adds only the chosen folder,
        // the true entry also adds its direct subfolders.
        buttonPanel.add(new DropButton(new Action[] {
            new DotDotDotAction(new BrowseDoneAction(false), sRes.getString("files.add"), "addFolderButton"),
            new DotDotDotAction(new BrowseDoneAction(true), sRes.getString("files.addsub"), "addFolderSubButton")},
            sRes.getString("files.addcont")));
        buttonPanel.add(fRemove);
        add(buttonPanel, BorderLayout.EAST);

        fModel = new DefaultListModel();
        Project theProject = ProjectController.getCurrentProject();
        if (theProject != null) {
            // Runs before the list exists, so this only fills fModel.
            setFiles(theProject.getAllProjectFiles());            
        }
        // The list displays fModel through a SortableListModel wrapper, while additions, removals
        // and reads below work on fModel itself.
        SortableListModel sListModel = new SortableListModel(fModel);
        fList = new MJList(sListModel);
        fList.setVisibleRowCount(20);
        add(new MJScrollPane(fList), BorderLayout.CENTER);

        fList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Turns Remove on once any row is selected.
                if (fList.getSelectedIndex() != -1) {
                    fRemove.setEnabled(true);
                }
            }
        });
    }

    public PrefsHelp getHelp() {
        return sHelp;
    }

    public void doHelp() {
        PrefsHelp help = getHelp();
        MLHelpServices.displayTopic(help.getHelpMapPath(), help.getHelpTopicKey());
    }

    /**
     * A plain file adds its parent folder instead, so /a/b/c.m and /a/b/d.m both map to /a/b, and
     * the duplicate check in addFolderToProjectList keeps a single row.
     */
    public void setFiles(File[] files) {
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                addFolderToProjectList(files[i]);
            } else {
                addFolderToProjectList(files[i].getParentFile());
            }
        }
    }
    
    public String[] getFileNameList() {
        String[] names = new String[fModel.getSize()];
        for (int i = 0; i < names.length; i++) {
            // The cast holds because the model only receives absolute path strings from
            // addFolderToProjectList.
            names[i] = (String)fModel.getElementAt(i);
        }
        return names;
    }

    public File[] getFileList() {
        File[] files = new File[fModel.getSize()];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File((String)fModel.getElementAt(i));
        }
        return files;
    }
    
    /**
     * Listeners on fModel hear every add and remove made in the panel.
     */
    public void addListener(ListDataListener listener) {
        fModel.addListDataListener(listener);
    }

    public void removeListener(ListDataListener listener) {
        fModel.removeListDataListener(listener);
    }

    // Add a folder to the project list.
    private void addFolderToProjectList(File file) {
        Project theProject = ProjectController.getCurrentProject();
        // The allowed-folder filter is only consulted when a project is open; a rejected folder
        // shows an error and is neither listed nor queued.
        if (theProject != null && !theProject.getAllowedFolderFilter().accept(file)) {
            MJOptionPane.showMessageDialog(this,
                                           MessageFormat.format(sRes.getString("error.badFolder"),
                                                                file.getName()),
                                           sRes.getString("error.badFolderTitle"),
                                           JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Duplicates are detected by absolute path string, so adding the same folder twice leaves
        // one row and one queue entry.
        if (!fModel.contains(file.getAbsolutePath())) {
            fModel.addElement(file.getAbsolutePath());
            // Re-adding a folder that was removed earlier in this session cancels its pending
            // removal; the File built from the path matches the entry RemoveAction queued.
            fFilesToRemove.remove(new File(file.getAbsolutePath()));
            fFilesToAdd.add(file);
        }
    }

    /**
     * Action that triggers a folder browse and passes the selected folder on to a done action.
     */
    private class DotDotDotAction
        extends MJAbstractAction {
        private MJAbstractAction iDoneAction;

        public DotDotDotAction(MJAbstractAction aDoneAction,
                               String aName,
                               String aComponentName) {
            super(aName);
            setComponentName(aComponentName);
            setTip(aName);
            iDoneAction = aDoneAction;
        }

        /**
         * Opens the chooser over the clicked component and hands the chosen folder to the stored
         * done action as its callback.
         */
        public void actionPerformed(ActionEvent e) {
            MJFolderChooser.browseForFolder((Component)e.getSource(), sRes.getString("browse.select"),
                                            iDoneAction);
        }
    }

    public class BrowseDoneAction
        extends MJAbstractAction {
        private boolean iSub;

        public BrowseDoneAction(boolean add_subfolders) {
            iSub = add_subfolders;
        }

        public void actionPerformed(ActionEvent e) {
            // The chooser passes the chosen folder as the action command; a null path or one of
            // length 0 or 1 returns without change.
            final String path = e.getActionCommand();
            if ((path == null) || (path.length() <= 1)) {
                return;
            }

            // Deferred so the model changes and any error dialog run on the event dispatch thread
            // after the chooser returns.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    File file = new File(path);
                    addFolderToProjectList(file);
                    if (iSub) {
                        // Only one level deep: choosing /p with /p/a and /p/a/b adds /p and /p/a
                        // but not /p/a/b; listFiles returns null if the path cannot be listed,
                        // hence the check below.
                        File[] children = file.listFiles(new FileFilter() {
                            public boolean accept(File f) {
                                return f.isDirectory();
                            }
                        });
                        if (children != null) {
                            for (File child : children) {
                                addFolderToProjectList(child);
                            }
                        }
                    }
                }
            });
        }
    }

    public class RemoveAction
        extends MJAbstractAction {
        public RemoveAction() {
            super(sRes.getString("files.remove"));
            setComponentName("RemoveAction");
        }

        public void actionPerformed(ActionEvent e) {
            int[] selected = fList.getSelectedIndices();
            // Remove from the highest index down so earlier removals don't shift later ones.
            for (int j = selected.length - 1; j >= 0; j--) {
                int i = selected[j];
                final File file = new File((String)fModel.elementAt(i));
                fModel.removeElementAt(i);
                // Each removed row is queued; nothing reaches the project until commitChanges.
                fFilesToRemove.add(file);
            }

        }
    }


    //
    //  Implement PrefsEditorPanelV1
    //

    public boolean validateChanges(PrefsNode aPrefs) {
        // No checks are made, so the host may always commit.
        return true;
    }

    public void cancelChanges(PrefsNode aPrefs) {
        /* Nothing to do */
    }

    public boolean canDetectPendingEdits(PrefsNode aPrefs) {
        // With detection off, hasPendingEdits below is not meaningful and always reports false.
        return false;
    }

    public boolean hasPendingEdits(PrefsNode aPrefs) {
        return false;
    }

    public JComponent getComponent(PrefsNode aPrefs) {
        return this;
    }

    public void commitChanges(PrefsNode aPrefs) {
        // Without an open project, the commit does nothing and both queues keep their entries for
        // a later commit.
        Project project = ProjectController.getCurrentProject();
        if (project == null) {
            return;
        }
        for (final File file : fFilesToAdd) {            
            try {
                // Both queues are cleared after the commit, so a second commit does not repeat them.
                project.add(file);
            } catch (FileNotFoundException ex) {
                // A failed add shows an error with no parent window and the loop goes on with the
                // remaining folders.
                MJOptionPane.showMessageDialog(null,
                                               MessageFormat.format(sRes.getString("files.doesNotExist"),
                                                                    file.getAbsolutePath()),
                                               sRes.getString("files.name"),
                                               JOptionPane.ERROR_MESSAGE);
            }
        }
        // Removals run after all additions.
        for (File file : fFilesToRemove) {
            project.remove(file);
        }
        fFilesToAdd.clear();
        fFilesToRemove.clear();
    }

    private class DropButton
        extends DropdownButton {
        private Action[] iActions;

        DropButton(Action[] actions, String name) {
            super(name);
            setName("DropButton");
            this.iActions = actions;
            // Run again here because iActions is only assigned after the superclass constructor.
            setupMenu();
        }

        protected void setupMenu() {
            super.setupMenu();
            for (Action a : this.iActions) {
                // Each supplied action becomes one menu item after the base menu setup.
                menu.add(a);
            }
        }
    }
}

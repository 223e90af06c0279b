/*
 * Keeps one shared desktop group for the text editor that tracks open editor view clients and
 * keeps the group's title, icons, context menu, "new" button and Save All state in step with them.
 * The constructor connects global ActionManager open, new and save-all requests to static helpers
 * that work on the active editor. `doEditorViewClientOpened` and `doEditorViewClientClosed` keep
 * the client list, the per-editor event listener and the application listeners in step. Desktop
 * client and group events then pass on to the Live Editor group, the codepad actions and each open
 * client. Several updates are applied to both this group and `LiveEditorGroup`, so the two show
 * the same title, icons and menu.
 */
package com.mathworks.mde.editor;

import com.mathworks.common.icons.ProvisionalIcon;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.editor.codepad.CodepadActionManager;
import com.mathworks.mde.editor.plugins.matlab.MatlabPluginUtils;
import com.mathworks.mde.editor.plugins.mlint.MLintMenuContributor;
import com.mathworks.mde.liveeditor.LiveEditorGlobalActionManager;
import com.mathworks.mde.liveeditor.LiveEditorGroup;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.util.MatlabDropTargetListener;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.FactoryUtils;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.desk.DTClient;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTGroupAdapter;
import com.mathworks.widgets.desk.DTGroupBase;
import com.mathworks.widgets.desk.DTGroupEvent;
import com.mathworks.widgets.desk.DTGroupListener;
import com.mathworks.widgets.desk.DTUtilities;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Top-level desktop group for the MATLAB {@link Editor} application.
 */
public class EditorGroup extends DTGroupBase {

    /**
     * Listeners are added and removed by the public methods below and told of each editor open and
     * close in reverse registration order.
     */
    private List<EditorApplicationListener> fEditorApplicationListeners = new ArrayList<EditorApplicationListener>();
    /**
     * Holds every editor view client registered through `doEditorViewClientOpened` and not yet
     * closed; other code reads it only through the snapshot from `getOpenEditorViewClients`.
     */
    private List<EditorViewClient> fEditorViewClients = new ArrayList<EditorViewClient>();
    /**
     * One listener instance is shared by all editors, so the same object can be attached on open
     * and detached on close.
     */
    private final EditorEventListener fEditorEventListener;

    /**
     * Field initializers run before the constructor body, so this is still null when
     * `getDefaultNewAction` checks it; the action is created here and is ready when `setNewAction`
     * runs.
     */
    private Action fPlusButtonAction = getDefaultNewAction();
    /**
     * Created eagerly when the class loads, so `getInstance` always returns this one object and
     * never null.
     */
    private static EditorGroup sInstance = new EditorGroup();
    /**
     * Set by the first `setParentDesktop` call with a non-null desktop, so the group listener and
     * Live Editor setup happen only once.
     */
    private boolean fRegisteredDesktopListener;

    private static final String PLUS_BUTTON_NAME = "Mfile Plus";
    private static final String LIVE_EDITOR_NAME = "Live Editor";

    private EditorGroup() {
        fEditorEventListener = createEditorEventListener();
        setIcon(EditorUtils.EDITOR_ICON);
        setSmallIcon(EditorUtils.SMALL_ICON);
        setGroupName(EditorUtils.getEditorGroupName());
        setTitle(EditorUtils.getEditorGroupTitle());
        setNewAction(fPlusButtonAction);

        // The custom drop listener is installed only when a MATLAB connection is present.
        if (EditorUtils.getMatlab() != null) {
            setDropListener(new EditorDropTargetListener());
        }

        // The four observers route the desktop-wide Open, Open as Text, New and Save All requests
        // into this group's static helpers.
        ActionManager.setOpenObserver(new Observer() {
            public void update(Observable o, Object arg) {
                doDesktopOpenFile();
            }
        });
        
        ActionManager.setOpenAsTextObserver(new Observer() {
            public void update(Observable o, Object arg) {
                doOpenAsText();
            }
        });

        ActionManager.setNewFileObserver(new Observer() {
            public void update(Observable o, Object arg) {
                MLEditorServices.getEditorApplication().newEditor("");
            }
        });

        ActionManager.setSaveAllObserver(new Observer() {
            public void update(Observable o, Object arg) {
                EditorGroup.saveAll();
            }
        });
    }

    /**
     * Sets the parent desktop of this group.
     * <p>
     * This will only be acted upon the time the method is called with a desktop (not null).
     *
     * @param desktop the desktop
     */
    public void setParentDesktop(final Desktop desktop) {
        super.setParentDesktop(desktop);

        // Only perform initialization logic the first time.

        if ((desktop != null) && !fRegisteredDesktopListener) {
            // The flag is set before registering so that nested or repeated calls cannot add a
            // second group listener.
            fRegisteredDesktopListener = true;
            desktop.addGroupListener(EditorUtils.getEditorGroupName(), createDTGroupListener());

            // The listener added just above reacts to later open events; this call handles a group
            // that is already showing when the desktop is attached.
            if (desktop.isGroupShowing(EditorUtils.getEditorGroupName())) {
                CodepadActionManager.groupOpened(EditorStartup.getParentDesktop());
            }
            LiveEditorGroup.getInstance().setParentDesktop(desktop);
            
        }
    }

    /**
     * For each approved selection, the path is mapped with `mapPFileToMFile`, and files whose
     * mapping is null or empty are skipped.
     */
    private static void doOpenAsText() {
        final MJFileChooserPerPlatform fc = EditorUtils.createFileChooser(getActiveDirectory());
        fc.showOpenDialog(getComponentToParentDialogTo());

        if (fc.getState() == JFileChooser.APPROVE_OPTION) {
            File[] fList = fc.getSelectedFiles();
            for (File file : fList) {
                String mappedFile = MFilePathUtil.mapPFileToMFile(file.getAbsolutePath());
                if (mappedFile != null && !mappedFile.isEmpty()) {
                    File mappedFileObj = new File(mappedFile);
                    // Retries a missing mapped path against the selected file's folder; for a
                    // selection /proj/f.p whose mapping were "f.m" and not found as given, the
                    // editor opens new File("/proj", "f.m").
                    if (!mappedFileObj.exists()) {
                        // Maybe it's a relative path.
                        mappedFileObj = new File(file.getParent(), mappedFile);
                    }
                    MLEditorServices.getEditorApplication().openEditor(mappedFileObj);
                }
            }
        }
    }

    private static void doDesktopOpenFile() {
        MLDesktop.getInstance().showOpenDialog(EditorGroup.getActiveDirectory(), getComponentToParentDialogTo());
    }

    /**
     * Chooses the folder that open dialogs start in. An active editor on /work/a.m gives /work; no
     * editor, a non-file storage location or a file with no parent falls back to the directory
     * seed.
     */
    private static File getActiveDirectory() {
        final Editor ed = MLEditorServices.getEditorApplication().getActiveEditor();
        final StorageLocation loc = (ed == null) ? null : ed.getStorageLocation();

        // Every branch yields a non-null File, which the assert below relies on when assertions
        // are enabled.
        File dir = (loc == null || !(loc instanceof FileStorageLocation) ||
                    ((FileStorageLocation)loc).getFile().getParentFile() == null) ? new File(FactoryUtils.getDirectorySeed()) :
                   ((FileStorageLocation)loc).getFile().getParentFile();

        assert dir != null : "Active directory should not be null.";
        return dir;
    }

    /*
     * Calls save() on all open files.
     */
    private static synchronized void saveAll() {
        // The lock covers only scheduling; the save loop itself runs later on the Swing event
        // thread, over the open-editor list fetched at that time.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final List<Editor> openEditors = MLEditorServices.getEditorApplication().getOpenEditors();
                for (final Editor activeEditor : openEditors) {
                    activeEditor.negotiateSave();
                }
            }
        });
    }

    /**
     * Dialogs are parented to the active editor's component, or to the editor group component when
     * no editor is active.
     */
    private static Component getComponentToParentDialogTo() {
        return MLEditorServices.getEditorApplication().getActiveEditor() == null ? EditorUiUtils.getEditorGroupComponent() :
               MLEditorServices.getEditorApplication().getActiveEditor().getComponent();
    }

    public static synchronized EditorGroup getInstance() {
        return sInstance;
    }

    /**
     * @return the default "new" action for making a new file.
     */
    public Action getDefaultNewAction() {
        // Lazily builds the plus-button action, tagging it with the 24-pixel "new" icon, and
        // returns the same instance on every later call.
        if (fPlusButtonAction == null) {
            fPlusButtonAction = new NewContextFileAction();
            fPlusButtonAction.putValue("buttonIcon", ProvisionalIcon.NEW_24.getIcon());
        }
        return fPlusButtonAction;
    }

    /**
     * @return The title to this group in the desktop
     */
    static String getTitle() {
        return EditorUtils.getEditorGroupTitle();
    }

    /**
     * Returns a read-only copy, so callers can loop over it while clients are added to or removed
     * from the backing list.
     */
    List<EditorViewClient> getOpenEditorViewClients() {
        return Collections.unmodifiableList(new ArrayList<EditorViewClient>(fEditorViewClients));
    }

    /**
     * Register EditorPanel represented as a client of the desktop.
     */
    void doEditorViewClientOpened(final EditorViewClient client) {
        // Order matters: the client is recorded and hooked to editor events before application
        // listeners learn of the editor, and the desktop listener is attached last.
        fEditorViewClients.add(client);
        client.getEditor().addEventListener(fEditorEventListener);
        fireEditorOpened(client.getEditor());
        
        // Desktop callbacks keep the group's title, icons, plus button and menu matching whichever
        // client is docked or active.
        MatlabDesktopServices.getDesktop().addClientListener(client, new DTClientAdapter() {
            public void clientDocked(final DTClientEvent clientEvent) {
                if (clientEvent.getClient().isShowing()) {
                    doUpdateTitleAndIcon(clientEvent.getClient());
                }
            }

            public void clientUndocked(final DTClientEvent clientEvent) {
                // When a client leaves the group, the title is taken from the client that was
                // previously selected, and the update is deferred to a later event-thread pass.
                final DTClient client = DTUtilities.getPreviouslySelectedInGroup(MatlabDesktopServices.getDesktop(), EditorGroup.getTitle());

                if (client != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            doUpdateTitleAndIcon(client.getComponent());
                        }
                    });
                }
            }

            // Menu, codepad and Live Editor activation are refreshed for every activated client,
            // while title, icon and plus-button updates happen only when the client is docked.
            public void clientActivated(final DTClientEvent clientEvent) {
                Component component = clientEvent.getClient();
                doUpdateActionsMenu(component);
                CodepadActionManager.groupOpened(MLDesktop.getInstance());
                LiveEditorGlobalActionManager.getInstance().activateClient(null);
                if (!MatlabDesktopServices.getDesktop().isClientDocked(component)) {
                    return;
                }
                doUpdateTitleAndIcon(component);
                doUpdatePlusButtonAction(component);
            }
        });
    }

    private void doUpdateTitleAndIcon(Component comp) {
        if (comp instanceof EditorViewClient) {
            updateTitleAndIcon();
        } else {
            LiveEditorGroup.getInstance().updateTitleAndIcon();
        }
    }

    private void doUpdatePlusButtonAction(Component comp) {
        if (comp instanceof EditorViewClient) {
            updatePlusButtonAction();
        } else {
            LiveEditorGroup.getInstance().updatePlusButtonAction(comp);
        }
    }
    
    /**
     * Registers the shared plus action as the desktop's "new-mfile" key binding and restores its
     * component name.
     */
    public void updatePlusButtonAction() {
	    // Update the new file button action within the editor group
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(
            "MATLABDesktop",
            "new-mfile",
            (ExtendedAction)fPlusButtonAction);
       
	   ((MJAbstractAction)fPlusButtonAction).setComponentName(PLUS_BUTTON_NAME);
    }
    
    /**
     * Both groups receive this group's title and icons, whichever kind of client triggered the
     * update.
     */
    public void updateTitleAndIcon() {
        updateTitledAndIcon(getTitle(), EditorUtils.SMALL_ICON, EditorUtils.EDITOR_ICON);
        LiveEditorGroup.getInstance().updateTitledAndIcon(getTitle(), EditorUtils.SMALL_ICON, EditorUtils.EDITOR_ICON);
    }
        
    public void updateTitledAndIcon(String title, Icon smallIcon, Icon icon) {
        setSmallIcon(smallIcon);
        setIcon(icon);
        setTitle(title);
    }

    /**
     * Remove an EditorPanel.
     */
    void doEditorViewClientClosed(EditorViewClient client) {
        // Reverses the opening steps: the client leaves the list, stops reporting editor events,
        // and listeners are told of the close.
        fEditorViewClients.remove(client);
        client.getEditor().removeEventListener(fEditorEventListener);
        fireEditorClosed(client.getEditor());
    }

    /**
     * @return The listener which will be attached to this group in the desktop
     */
    private static DTGroupListener createDTGroupListener() {
        // Open and close events toggle the codepad actions; dock and undock events are pushed to
        // each open client.
        return new DTGroupAdapter() {

            public void groupOpened(DTGroupEvent ge) {
                CodepadActionManager.groupOpened(EditorStartup.getParentDesktop());
            }

            public void groupClosed(DTGroupEvent ge) {
                CodepadActionManager.groupClosed(EditorStartup.getParentDesktop());
            }

            public void groupDocked(DTGroupEvent ge) {
                notifyClientsGroupState(true);
            }

            public void groupUndocked(DTGroupEvent ge) {
                notifyClientsGroupState(false);
            }
        };
    }

    /**
     * Works on the snapshot list, so clients opened or closed during the loop do not disturb it.
     */
    private static void notifyClientsGroupState(boolean docked) {
        for (EditorViewClient client : EditorGroup.getInstance().getOpenEditorViewClients()) {
            client.setIsDockedInDesktop(docked);
        }
    }

    /**
     * If any client is dirty, enable the SAVE_ALL action.
     */
    public static void updateSaveAllEnablement() {
        // Enable/disable saveAll button if appropriate
        boolean atLeastOneDirty = false;
        // Stops at the first dirty editor; with no open clients the flag stays false and Save All
        // is disabled.
        for (EditorViewClient client : EditorGroup.getInstance().getOpenEditorViewClients()) {
            if (client.getEditor().isDirty()) {
                atLeastOneDirty = true;
                break;
            }
        }
        ActionManager.enableSaveAll(atLeastOneDirty);
    }

    /**
     * This class provides custom drop behavior for the editor.
     */
    private static class EditorDropTargetListener extends MatlabDropTargetListener {
        @Override
        public void drop(DropTargetDropEvent evt) {
            // The superclass drop handling runs only when `processFileDrop` reports that it did
            // not handle the drop.
            if (!EditorUtils.processFileDrop(evt)) {
                super.drop(evt);
            }
        }
    }

    /**
     * Create an instance of EditorEventListener used to monitor Editor status and generate
     * appropriate events.
     */
    private EditorEventListener createEditorEventListener() {
        return new EditorEventListener() {
            public void eventOccurred(final EditorEvent event) {
                // A dirty-state change affects both Save All and the menu, while activation
                // changes only the menu.
                if (event.equals(EditorEvent.DIRTY_STATE_CHANGED)) {
                    updateSaveAllEnablement();
                    updateActionsMenu();
                } else if (event == EditorEvent.ACTIVATED) {
                    updateActionsMenu();
                }
            }
        };
    }
    
    private void doUpdateActionsMenu(Component comp) {
        if (comp instanceof EditorViewClient) {
            updateActionsMenu();
        } else {
            LiveEditorGroup.getInstance().updateActionsMenu();
        }
    }
    
    /**
    * Update Menu in Group. If the active editor holds MATLAB code, the menu offers
    * the Code Analyzer report action; otherwise no menu is set.
    */
    public void updateActionsMenu() {
        MJMenu actionMenu = null;
        final Editor activeEditor = MLEditorServices.getEditorApplication().getActiveEditor();
        // The menu stays null, clearing the context menu in both groups, when no editor is active
        // or the active one does not hold MATLAB code.
        if (activeEditor != null && MatlabPluginUtils.isMatlabCodeFileOrBuffer(activeEditor)) {
            actionMenu = new MJMenu();
            actionMenu.add(MLintMenuContributor.createShowCodeAnalyzerReportAction(activeEditor));
        }
        updateActionsMenu(actionMenu);
        LiveEditorGroup.getInstance().updateActionsMenu(actionMenu);
    }
    
    /**
     * Sets the group's context menu to the mjMenu passed.
     */
    public void updateActionsMenu(MJMenu mjMenu) {
        setContextMenu(mjMenu);
    }

    class NewContextFileAction extends MJAbstractAction {
        NewContextFileAction() {
            super();
            this.setComponentName(PLUS_BUTTON_NAME);
            MLMenuMergeTag.NEW_MFILE.setTag(this);
        }

        public void actionPerformed(final ActionEvent evt) {
            // The event source is cast and its name read only when no editor is active; a name
            // containing "Live Editor" then creates a live script, and every other case creates a
            // blank M-file.
            if (MLEditorServices.getEditorApplication().getActiveEditor() == null && ((JComponent)evt.getSource()).getName().contains(LIVE_EDITOR_NAME)) {
                MLDesktop.getInstance().getNewLiveScriptFileAction().actionPerformed(null);
            } else {
                MLDesktop.getInstance().getNewBlankMFileAction().actionPerformed(null);
            }
        }
    }

    //
    // Implementation of EditorApplication listener manipulation
    //

    public void addEditorApplicationListener(EditorApplicationListener listener) {
        fEditorApplicationListeners.add(listener);
    }

    public void removeEditorApplicationListener(EditorApplicationListener listener) {
        fEditorApplicationListeners.remove(listener);
    }

    private void fireEditorOpened(Editor editor) {
        // Walking the list backward lets a listener remove itself during its callback without
        // causing the listeners not yet notified to be skipped.
        for (int i = fEditorApplicationListeners.size() - 1; i >= 0; i--) {
            fEditorApplicationListeners.get(i).editorOpened(editor);
        }
    }

    private void fireEditorClosed(Editor editor) {
        for (int i = fEditorApplicationListeners.size() - 1; i >= 0; i--) {
            fEditorApplicationListeners.get(i).editorClosed(editor);
        }
    }
}

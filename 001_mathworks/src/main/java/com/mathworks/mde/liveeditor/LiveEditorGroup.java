package com.mathworks.mde.liveeditor;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.filechooser.FileChooser;
import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.EditorGroup;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.codepad.CodepadActionManager;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.FileExtensionFilterUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.desk.DTClient;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTGroupBase;
import com.mathworks.widgets.desk.DTToolstripFactory;
import com.mathworks.widgets.desk.DTUtilities;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.io.FilenameUtils;

/**
 * LiveEditorGroup handles the Live Editor application group within the MATLAB Desktop.
 */
public class LiveEditorGroup extends DTGroupBase {
    private static final String GROUP_NAME = "Editor";
    public static final String LIVE_PLUS_BUTTON_NAME = "Live Editor Plus";
    private static final String PLUS_BUTTON_NAME = "Editor Plus";

    /**
     * Plain ArrayList, changed when clients open or close. Callers only ever get an unmodifiable
     * view of it.
     */
    private List<LiveEditorClient> fLiveEditorClients = new ArrayList<LiveEditorClient>();

    private boolean fRegisteredDesktopListener;

    /** Bundle for Live Editor Group. */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    /** Live Editor document large icon. 32x32 for Windows, 48x48 otherwise. */
    private static final Icon LIVE_EDITOR_ICON = PlatformInfo.isWindows() ?
        ApplicationIcon.LIVE_EDITOR_32x32.getIcon() :
        ApplicationIcon.LIVE_EDITOR_48x48.getIcon();
    /** Live Editor document small icon. */
    private static final Icon SMALL_LIVE_EDITOR_ICON = ApplicationIcon.LIVE_EDITOR.getIcon();

    /** The instance of the Live Editor Group. */
    private static LiveEditorGroup sInstance;

    /** The new action for the Toolbar 'Plus' button. */
    private final Action fPlusButtonAction;

    /** Whether the "new-mfile" keybinding is currently registered for the plus button action. */
    private boolean fIsKeybindingRegistered = false;

    /**
     * Copy-on-write, so a listener can be added or removed while the open/close events are being
     * fired without a ConcurrentModificationException.
     */
    private final Collection<LiveEditorApplicationListener> fApplicationListeners;

    private LiveEditorBackupDelete fBackupDelete;

    private LiveEditorClearNavigationData fNavigationCleanup;

    /** Returns the name of the Live Editor Group (GROUP_NAME) */
    public static String getGroupName() { return GROUP_NAME; }

    /** Returns the title of the Live Editor Group. */
    public static String getGroupTitle() { return BUNDLE.getString("Group.Title"); }

    /**
     * Returns the instance of LiveEditorGroup.
     *
     * @return the instance of LiveEditorGroup.
     */
    public static synchronized LiveEditorGroup getInstance() {
        if (sInstance == null) {
            sInstance = new LiveEditorGroup();
        }
        return sInstance;
    }

    /**
     * Returns if the LiveEditorGroup has been initialized.
     */
    public static synchronized boolean hasInstance() {
        return (sInstance != null);
    }

    /**
     * Construct a Live Editor group.
     */
    public LiveEditorGroup() {

        setIcon(LIVE_EDITOR_ICON);
        setSmallIcon(SMALL_LIVE_EDITOR_ICON);
        setGroupName(getGroupName());
        setTitle(getGroupTitle());

        MLDesktop desktop = (MLDesktop) MatlabDesktopServices.getDesktop();
        // The plus button shares the Editor group's default new action. Changes to its name,
        // tooltip and key binding therefore show up in both groups.
        fPlusButtonAction = EditorGroup.getInstance().getDefaultNewAction();
        ((MJAbstractAction) fPlusButtonAction).setComponentName(LIVE_PLUS_BUTTON_NAME);
        setNewAction(fPlusButtonAction);

        fApplicationListeners = new CopyOnWriteArrayList<LiveEditorApplicationListener>();
        desktop.addGroup(this);
    }

    /**
     * The first loop decides whether any non-MLX client is dirty or is a buffer. The second loop
     * applies that result to every non-MLX client, so they all show the same state.
     */
    void updateSaveAllEnablement() {
        final List<LiveEditorClient> clients = getOpenLiveEditorClients();
        boolean enable = false;
        for (final LiveEditorClient client : clients) {
            if (!MlxFileUtils.isMlxExtensionFile(client.getLiveEditor().getLongName())
                    && (client.isDirty()
                            || client.isBuffer())) {
                enable = true;
                break;
            }
        }
        for (final LiveEditorClient client : clients) {
            // Don't touch the Save All button for MLX clients
            if (!MlxFileUtils.isMlxExtensionFile(client.getLiveEditor().getLongName())) {
                client.getActionManager().setSaveAllEnabled(enable);
            }
        }
    }

    void saveAll() {
        // Saves run one after another on a single daemon thread, off the calling thread. The
        // client list is captured before the task starts. shutdown() lets the queued task finish
        // and then lets the thread end.
        ExecutorService exec = ThreadUtils.newSingleDaemonThreadExecutor("saveAllSync.document"); //$NON-NLS-1$
        final List<LiveEditorClient> clients = new ArrayList<LiveEditorClient>(getOpenLiveEditorClients());
        exec.execute(new Runnable() {
            public void run() {
                for (final LiveEditorClient client : clients) {
                    if ((client.isDirty() || client.isBuffer())
                            && !MlxFileUtils.isMlxExtensionFile(client.getLiveEditor().getLongName())) {
                        client.negotiateSave();
                    }
                }
            }
        });
        exec.shutdown();
    }

    public void setParentDesktop(Desktop parentDesktop) {
        super.setParentDesktop(parentDesktop);
        // The listener is registered only once. Later calls just forward to the superclass and do
        // not set the Editor group's desktop again.
        if (parentDesktop != null &&
            !fRegisteredDesktopListener) {
            fRegisteredDesktopListener = true;
            EditorGroup.getInstance().setParentDesktop(parentDesktop);
        }
    }

    /**
     * @return an unmodifiable list of open LiveEditorClients
     */
    public List<LiveEditorClient> getOpenLiveEditorClients() {
        return Collections.unmodifiableList(fLiveEditorClients);
    }

    /**
     * Returns the LiveEditorBackupDelete instance that is also registered as a
     * LiveEditorApplicationListener.
     *
     * The returned LiveEditorBackupDelete is null until the first Live Editor client has been opened.
     */
    public LiveEditorBackupDelete getBackupSupportInstance() {
        return fBackupDelete;
    }

    /**
     * Registers a newly opened Live Editor client.
     * @param editorClient  the Live Editor created
     */
    void doLiveEditorClientOpened(LiveEditorClient editorClient) {
        // Both cleanup listeners are registered only once, before the first opened event is fired,
        // so they see every open and close.
        if (fBackupDelete == null) {
            fBackupDelete = new LiveEditorBackupDelete();
            addEditorApplicationListener(fBackupDelete);
        }
        if (fNavigationCleanup == null) {
            fNavigationCleanup = new LiveEditorClearNavigationData();
            addEditorApplicationListener(fNavigationCleanup);
        }
        // The client is added before listeners are notified, so they can find it in
        // getOpenLiveEditorClients().
        fLiveEditorClients.add(editorClient);
        fireEditorOpened(editorClient);

        MatlabDesktopServices.getDesktop().addClientListener(editorClient,
        new DTClientAdapter() {
            public void clientDocked(DTClientEvent e) {
                Component client = e.getClient();
                if (client.isShowing()) {
	                doUpdateTitleAndIcon(e.getClient());
                }
            }

            public void clientUndocked(DTClientEvent e) {
                // After an undock, the group's previously selected client decides the title. The
                // update is deferred to the Swing event thread.
                DTClient client = DTUtilities.getPreviouslySelectedInGroup(MatlabDesktopServices.getDesktop(), LiveEditorGroup.getGroupTitle());
                if (client != null) {
                    final DTClient finalClient = client;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            doUpdateTitleAndIcon(finalClient.getComponent());
                        }
                    });
                }
            }

            public void clientActivated(DTClientEvent e) {
                Component client = e.getClient();
                doUpdateActionsMenu(client);

				CodepadActionManager.groupClosed(MLDesktop.getInstance());

                // The actions menu is updated for every activation. Title, icon and plus button
                // change only for docked clients.
                if (!MatlabDesktopServices.getDesktop().isClientDocked(client)) {
                    return;
                }
                doUpdateTitleAndIcon(client);
                doUpdatePlusButtonAction(client);
            }
        });
    }

    /**
     * Decide whether the editor group should be updated.
     * @param activeClient  the active client
     */
    public void doUpdateTitleAndIcon(Component activeClient) {
        // Clients that are not Live Editors, or that edit plain code, hand the title back to the
        // Editor group.
        if (!(activeClient instanceof LiveEditorClient) ||
            !((LiveEditorClient)activeClient).getLiveEditor().supportsLiveCodeFile()) {
            EditorGroup.getInstance().updateTitleAndIcon();
        } else {
            updateTitleAndIcon();
        }
    }

    /**
     * Decide whether the plus button action should be updated.
     * @param activeClient  the active client
     */
    private void doUpdatePlusButtonAction(Component activeClient) {
        if (!(activeClient instanceof LiveEditorClient)) {
            EditorGroup.getInstance().updatePlusButtonAction();
        } else {
            updatePlusButtonAction(activeClient);
        }
    }

    /**
     * Update the plus button action.
     * @param activeClient  the active client
     */
    public void updatePlusButtonAction(Component activeClient) {
        // Choose between the Live Script and the plain Script variants of the plus button.
        LiveEditor le = ((LiveEditorClient)activeClient).getLiveEditor();
        boolean isLiveCodeFileOrNotLiveEditor = le.supportsLiveCodeFile();
        String description = (isLiveCodeFileOrNotLiveEditor) ? BUNDLE.getString("LivePlusButton.Description") : BUNDLE.getString("PlusButton.Description");
        String name = (isLiveCodeFileOrNotLiveEditor) ? BUNDLE.getString("LiveScript.MenuItem.Label") : BUNDLE.getString("Script.MenuItem.Label");
        String componentName = (isLiveCodeFileOrNotLiveEditor) ? LIVE_PLUS_BUTTON_NAME : PLUS_BUTTON_NAME;
        // Set the action label and tooltip.
        fPlusButtonAction.putValue(Action.SHORT_DESCRIPTION, description);
        fPlusButtonAction.putValue(Action.NAME, name);

        boolean featureOn = CustomKeyboardShortcutsFeatureSwitch.isFeatureOnForLiveEditor(le);
        // fIsKeybindingRegistered keeps the "new-mfile" binding added at most once. It is added
        // only for plain scripts with the feature switch on, and removed as soon as either of
        // those stops being true.
        if (!isLiveCodeFileOrNotLiveEditor && featureOn && !fIsKeybindingRegistered) {
            // Register the keybinding for the non live code case when the feature switch is on,
            // when it hasn't already been registered.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "new-mfile", (ExtendedAction)fPlusButtonAction);
            fIsKeybindingRegistered = true;
        }

        // Unregister the keybinding in all other cases when it has previously been registered.
        if ((isLiveCodeFileOrNotLiveEditor || !featureOn) && fIsKeybindingRegistered) {
            MatlabKeyBindings.getManager().clearKeyBinding((ExtendedAction)fPlusButtonAction);
            fIsKeybindingRegistered = false;
        }

        ((MJAbstractAction) fPlusButtonAction).setComponentName(componentName);
    }

    /**
     * Update the group title and icon.
     */
    public void updateTitleAndIcon() {
        String groupTitle = getGroupTitle();
        Icon smallIcon = SMALL_LIVE_EDITOR_ICON;
        Icon largeIcon = LIVE_EDITOR_ICON;
        updateTitledAndIcon(groupTitle,smallIcon,largeIcon);

        // The Editor group gets the Live Editor title and icons as well, so both groups look the
        // same.
        EditorGroup.getInstance().updateTitledAndIcon(groupTitle,smallIcon,largeIcon);
    }

    /**
     * Update the group title and icon.
     * @param groupTitle  the new group title.
     * @param smallIcon   the new small icon.
     * @param largeIcon   the new large icon.
     */
    public void updateTitledAndIcon(String groupTitle, Icon smallIcon, Icon largeIcon) {
        setSmallIcon(smallIcon);
        setIcon(largeIcon);
        setTitle(groupTitle);
    }

    /**
     * Decide whether the actions menu should be updated.
     * @param activeClient  the active client
     */
    private void doUpdateActionsMenu(Component activeClient) {
        if (!(activeClient instanceof LiveEditorClient)) {
            EditorGroup.getInstance().updateActionsMenu();
        } else {
            updateActionsMenu();
        }
    }

    /**
     * Update the actions menu.
     *
     * This removes the 'Actions' menu from this group and the Editor group.
     */
    public void updateActionsMenu() {
    	// Passing null clears the context menu of both groups.
    	MJMenu contextMenu = null; // remove the 'Actions' menu
        updateActionsMenu(contextMenu);
        EditorGroup.getInstance().updateActionsMenu(contextMenu);
    }

    /**
     * Update the group's action menu.
     * @param menu  MJMenu containing the new source specific menu items.
     */
    public void updateActionsMenu(MJMenu menu) {
        setContextMenu(menu);
    }

    /**
     * The tiling permission is set at once. The arrangement actions are enabled or disabled on the
     * event thread, either right away or later.
     */
    public void setEnabledForTiling(final boolean enabled) {
        setPermitUserTile(enabled);
        final Desktop desktop = MatlabDesktopServices.getDesktop();
        Runnable enableRunnable = new Runnable() {
            public void run() {
                try {
                    Map<DTToolstripFactory.DocumentArrangement, Action> arrangeActions = DTToolstripFactory.getDocumentArrangementActions(desktop, getGroupName());
                    for(DTToolstripFactory.DocumentArrangement arrangement : DTToolstripFactory.DocumentArrangement.values()) {
                        // get() must return an action for every DocumentArrangement value. If the
                        // group is not known, the IllegalArgumentException is ignored and nothing
                        // is changed.
                        arrangeActions.get(arrangement).setEnabled(enabled);
                    }
                } catch (IllegalArgumentException iae) {
                    // do nothing
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            enableRunnable.run();
        } else {
            SwingUtilities.invokeLater(enableRunnable);
        }
    }

    /**
     * Unregisters a closed Live Editor client.
     * @param editorClient  the Live Editor closed
     */
    void doLiveEditorClientClosed(LiveEditorClient editorClient) {
        // Removed before listeners are notified, so the list no longer contains the closed client
        // when they run.
        fLiveEditorClients.remove(editorClient);
        fireEditorClosed(editorClient);
    }

    /**
     * Register a EditorApplicationListener to receive event callbacks
     * when Live Editor instances are opened and closed.
     * @param listener the listener object
     */
    public void addEditorApplicationListener(LiveEditorApplicationListener listener) {
        fApplicationListeners.add(listener);
    }

    public void removeEditorApplicationListener(LiveEditorApplicationListener listener) {
        fApplicationListeners.remove(listener);
    }

    private void fireEditorOpened(LiveEditorClient editor){
        for (LiveEditorApplicationListener listener : fApplicationListeners) {
            listener.liveEditorOpened(editor);
        }
    }

    private void fireEditorClosed(LiveEditorClient editor){
        for (LiveEditorApplicationListener listener : fApplicationListeners) {
            listener.liveEditorClosed(editor);
        }
    }

    /** Show a file open dialog for opening files as text. */
    public void showOpenAsTextDialog(File curDir, Component parent) {
        showOpenAsTextDialog(curDir, parent, FileExtensionFilterUtils.getFileExtensionFilters());
    }

    /** Show a file open dialog for opening files as text. */
    private void showOpenAsTextDialog(final File curDir, final Component parent, List<FileExtensionFilter> fileFilters) {
        String dialogTitle = BUNDLE.getString("OpenAsText.DialogTitle");
        final FileChooser fileChooser = new FileChooser(curDir);
        // Allow multiple files to be selected, default is single file
        fileChooser.setMultiSelectionEnabled(true);
        // Only accept existing files
        fileChooser.setFileMustExist(true);
        // Don't allow Mac bundles
        fileChooser.setAllowMacBundles(false);

        if (dialogTitle != null)
            fileChooser.setDialogTitle(dialogTitle);

        // Add the editor file filters.
        fileChooser.addChoosableFileFilters(fileFilters);

        fileChooser.showOpenDialog(parent, new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                // State 0 is treated as an accepted selection, and any other state does nothing.
                // The open-start and open-complete markers bracket the whole batch of files.
                if (fileChooser.getState() == 0) {
                    File[] files = fileChooser.getSelectedFiles();
                    MlxFileUtils.setUIOpenStart();
                    for (File file : files) {
                        // ".p" files are not opened. The user is warned once per such file, and
                        // the case of the extension is ignored.
                        if (FilenameUtils.getExtension(file.getName()).equalsIgnoreCase("p")) {
                            MJOptionPane.showMessageDialog(parent,
                                                           MessageFormat.format(XMLMessageSystem.getBundle("Matlab:Editor:Document").getString("OpenAsTextOnPcodedFileWarning"), "'" + file + "'"),
                                                           dialogTitle,
                                                           MJOptionPane.WARNING_MESSAGE);
                        } else {
                            EditorUtils.openFileInAppropriateEditor(file);
                        }
                    }
                    MlxFileUtils.setUIOpenComplete();
                }
            }
        });
    }


    /**
	 * LiveEditorApplicationListener is the interface used to implement a listener on
	 * the lifetime of LiveEditors. They must be instantiated and installed via the
	 * {@link LiveEditorGroup#addEditorApplicationListener} method.
	 * <p>
	 * Listeners are notified synchronously, so long-running work should be done on a
	 * background thread.
	 */
    public interface LiveEditorApplicationListener {

        /**
         * Notification that a LiveEditor has been opened
         * @param editor  the editor that has been opened
         */
        public void liveEditorOpened(LiveEditorClient editor);

        /**
         * Notification that a LiveEditor has been closed.
         *
         * @param editor the editor that has been closed
         */
        public void liveEditorClosed(LiveEditorClient editor);
    }


}

/*
 * Hosts one editor view for a backing store inside a desktop client and builds the editor object,
 * toolbar, menu bar, toolstrip tabs, status bar and, for file-backed stores, a stack combo box
 * around it. A client is made either directly from a backing store or from a saved element that
 * names a file. Both paths run init on the EDT, which wires listeners for name changes, dirty
 * state, debugger state, debug mode and desktop client events. Those desktop events then drive
 * activation, save on blur, toolstrip rebuilds on dock and undock, a save prompt on closing, and
 * disposal once the client is closed. Disposal waits while another holder has the disposal lock. A
 * static block sends the global find commands to whichever editor view was last active.
 */
package com.mathworks.mde.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.matlab.api.editor.actions.DebuggerActions;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.mde.editor.debug.EditorToolstripRefreshManager;
import com.mathworks.mlwidgets.explorer.extensions.basic.NavigationActionProvider;
import com.mathworks.mlwidgets.explorer.extensions.matlab.PathActionProvider;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mde.liveeditor.OpenAsLiveCode;
import com.mathworks.mlservices.MatlabDebugAdapter;
import com.mathworks.mlwidgets.debug.MatlabDebuggerActions;
import com.mathworks.mlwidgets.explorer.extensions.basic.CoreActionProvider;
import com.mathworks.mlwidgets.stack.StackComboBox;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.StorageLocationUtils;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import com.mathworks.widgets.debug.DebuggerManager;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientListener;
import com.mathworks.widgets.desk.DTClientProperty;
import com.mathworks.widgets.desk.DTMenuBoundary;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.DTRecoverable;
import com.mathworks.widgets.desk.DTUnableToOpenException;
import com.mathworks.widgets.text.STPInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Element;

/**
 * This class is the bridge between the EditorView (the UI widgetry) and the Editor (the Matlab scripting object)
 * and helps to bridge the gap between DesktopTool and the rest of the world.
 */
public class EditorViewClient extends DTClientBase implements DTRecoverable {
    /**
     * Fallback attribute key, read by the restoring constructor only when FILE_NAME is absent;
     * saveState never writes it.
     */
    private static final String DT_RESTORE_FILE_NAME = "RichRditorFileName";
    /**
     * Attribute key that saveState writes the backing file path under and that the restoring
     * constructor reads first.
     */
    private static final String FILE_NAME = "EditorFileName";

    static {
        // These observers are registered once, when the class loads, and are shared by every
        // client. Each one ignores its arguments and acts on the last active editor view,
        // whichever client that belongs to.
        ActionManager.setFindFilesObserver(new Observer() {
            public void update(Observable observable, Object o) {
                doFindFiles();
            }
        });

        ActionManager.setFindObserver(new Observer() {
            public void update(Observable observable, Object o) {
                doFind();
            }
        });

        ActionManager.setFindAgainObserver(new Observer() {
            public void update(Observable observable, Object o) {
                doFindAgain();
            }
        });

        ActionManager.setFindAgainBackObserver(new Observer() {
            public void update(Observable observable, Object o) {
                doFindAgainBack();
            }
        });
    }

    /**
     * Set in init and cleared in dispose, so the methods that read it through getEditorView must
     * not run after disposal.
     */
    private EditorView fEditorView;
    /**
     * Replaced by createMenuBar, which disposes the old bar first; dispose sets it to null, which
     * is why refreshMenuBar checks for null.
     */
    private MJMenuBar fMenuBar;
    
    /**
     * Shared singleton that supplies toolstrip options for the current debug state; init registers
     * fEditor with it and dispose removes it.
     */
    private EditorToolstripRefreshManager toolstripRefreshManager =
        EditorToolstripRefreshManager.getInstance();

    /**
     * Debug mode callbacks may come from any thread, so the event is posted to the EDT. By then
     * dispose may have cleared fEditor, hence the null check inside.
     */
    private MatlabDebugAdapter fDebugAdapter = new MatlabDebugAdapter() {
        @Override
        public void doDebugMode(boolean b) {
            MJUtilities.runOnEventDispatchThread(new Runnable(){
                public void run() {
                    if (getEditor() != null) {
                        getEditor().fireEditorEvent(EditorEvent.DEBUG_MODE_CHANGED);
                    }
                }
            });
        }
    };

    /**
     * Rebuilds the toolstrip tabs on debugger state transitions, except those reported for
     * MatlabDebuggerActions, which this listener skips.
     */
    private DebuggerManager.DebuggerManagerStateListener fDebuggerManagerStateListener =
            new DebuggerManager.DebuggerManagerStateListener() {
                public void stateUpdated(DebuggerManager.DebuggerTransition debuggerTransition,
                                         Class<? extends DebuggerActions> aClass) {
                    if (!MatlabDebuggerActions.class.equals(aClass)) {
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                // A transition queued before dispose can run after it; the null
                                // view then turns the rebuild into a no-op.
                                if (getEditorView() != null) {
                                    EditorToolstripOptions newStripOptions = toolstripRefreshManager.getToolstripOptionsForCurrentState();
                                    createToolstripTabs(newStripOptions);
                                }
                            }
                        });
                    }
                }
            };

    private EditorStatusBar fStatusBar;
    private MatlabEditor fEditor;
    private EditorToolstripTabFactory fToolstripTabFactory;
    private StackComboBox fStackDisplay;

    /**
     * These three listeners are built during field initialization, before the constructor body
     * calls init, so init can register them at once.
     */
    private PropertyChangeListener fNameChangeListener = createNameChangeListener();
    private DirtyStateChangeListener fDirtyStateChangeListener = createDirtyStateChangeListener();
    private DTClientListener fDtClientListener = createDTClientListener();

    /**
     * Explorer action manager behind the document tab context menu; it exists only while the view
     * is file-backed and is rebuilt each time that menu is built.
     */
    private com.mathworks.mlwidgets.explorer.model.actions.ActionManager fCachedPathActionManager;
    /**
     * Set by closeNoPrompt before the close request so that tryClosing skips the save prompt;
     * nothing resets it.
     */
    private boolean fCloseNoPrompt;
    /**
     * Held through lock and unlock by code that needs this client to stay alive; clientClosed
     * defers dispose until the lock is free.
     */
    private final Lock fPreventDisposalLock = new ReentrantLock();

    /**
     * Must run on the EDT, because init asserts it.
     */
    public EditorViewClient(final BackingStore<Document> backingStore, final UiInfoProvider uiInfoProvider) throws Exception {
        super();
        init(backingStore, uiInfoProvider);
    }

    /**
     * Rebuilds a client from a saved element. A missing attribute or a file that no longer exists
     * clears the stored editor state for that path (an empty name when no attribute was found) and
     * throws DTUnableToOpenException, so the client is not opened.
     */
    public EditorViewClient(final SimpleElement elem) throws Exception {
        super();
        File file = null;
        if (elem.getAttribute(FILE_NAME) != null) {
            file = new File(elem.getAttribute(FILE_NAME));
        } else if (elem.getAttribute(DT_RESTORE_FILE_NAME) != null) {
            file = new File(elem.getAttribute(DT_RESTORE_FILE_NAME));
        }

        if ((file != null) && file.exists()) {
            final TextFileBackingStore textFileBackingStore = TextFileBackingStore.createWithExistentBackingFile(file);
            final TextFileUiInfoProvider textUiInfoProvider = new TextFileUiInfoProvider(textFileBackingStore);
            init(textFileBackingStore, textUiInfoProvider);
            // Runs after init, because the features are installed onto the editor and view that
            // init creates.
            MatlabEditorApplication.installDefaultEditorFeatures(textFileBackingStore, textUiInfoProvider, this);
        } else {
            final String filename = (file == null) ? "" : file.getAbsolutePath();
            EditorStateManagerFactory.getEditorStateManager().clearState(filename);
            throw new DTUnableToOpenException("File " + filename + " no longer exists.");
        }
    }

    /**
     * The order matters: fEditor must exist before the stack combo box reads its storage location,
     * the view before the tab factory takes its action manager, and the factory before
     * reinitializeToolBarMenusAndStatusBar builds tabs. The status bar that setStatusText asserts
     * on is created in that last step.
     */
    private void init(final BackingStore<Document> backingStore, final UiInfoProvider uiInfoProvider) throws Exception {
        assert SwingUtilities.isEventDispatchThread() : "EditorViewClient creation must be on EDT.";
        setName("EditorViewContainer");
        uiInfoProvider.addPropertyChangeListener(fNameChangeListener);
        fEditor = new MatlabEditor(this, uiInfoProvider, backingStore);
        fStackDisplay = createStackComboBox(fEditor);
        fEditorView = new EditorView(backingStore, uiInfoProvider, createEditorViewCallback());
        // Seeds the dirty-dependent actions with the current state, because the listener added
        // next reports only later changes.
        fEditorView.getActionManager().updateDirtyDependentActions(isDirty());
        fEditorView.addDirtyStateChangeListener(fDirtyStateChangeListener);
        fEditorView.addEditorViewListener(createEditorViewListener());
        fToolstripTabFactory = new EditorToolstripTabFactory(fEditor, fEditorView.getActionManager());
        setLayout(new BorderLayout());
        setOpaque(false);
        add(fEditorView, BorderLayout.CENTER);
        if (getEditorView().isBackedByFile()) {
            // The context menu's action manager needs a backing file, so it is built here only for
            // file-backed views.
            createPathActionManager();
        }
        reinitializeToolBarMenusAndStatusBar();
        setMultipleInstances(true);

        DebuggerManager.addDebugManagerStateListener(fDebuggerManagerStateListener);
        EditorStartup.addDebugObserver(fDebugAdapter);
        toolstripRefreshManager.addDebugToolstripRefreshObserver(fEditor);
        // Fired once here so listeners see the initial debug mode, not only later changes.
        getEditor().fireEditorEvent(EditorEvent.DEBUG_MODE_CHANGED);

        setAppendsAsteriskWhenDirty(true);
        updateShortAndLongTitle();
        setGroup(EditorGroup.getInstance());
        // Registered last, so that desktop events can only arrive once every field they touch has
        // been set.
        EditorStartup.getParentDesktop().addClientListener(this, fDtClientListener);
    }

    /**
     * Returns null unless the storage location is or will be file-backed; that null is what
     * getStackComboBox hands to toolbar creation.
     */
    private static StackComboBox createStackComboBox(final Editor editor) {
        StackComboBox stackDisplay = null;
        if (StorageLocationUtils.isOrWillBeBackedByFile(editor.getStorageLocation())) {
            stackDisplay = new StackComboBox();
        }
        return stackDisplay;
    }

    /**
     * Appends to the status bar text, while setStatusText sets it outright.
     */
    void setEditorStatusBarText(final String text) {
        fStatusBar.setTextToAppend(text);
    }

    /**
     * The context menu is rebuilt on every request, so it reflects the current backing file and
     * path state; every other property falls through to the superclass.
     */
    @Override
    public Object getLazyProperty(final DTProperty lazyPropertyToGet) {
        if (lazyPropertyToGet.equals(DTClientProperty.CONTEXT_MENU)) {
            return createDocumentTabContextMenu();
        } else {
            return super.getLazyProperty(lazyPropertyToGet);
        }
    }

    @Override
    public boolean isLazyProperty(final DTProperty property) {
        return property.equals(DTClientProperty.CONTEXT_MENU) || super.isLazyProperty(property);
    }

    /**
     * The order matters: saveAndCleanupEditorState needs the view, so it runs before the view is
     * disposed and cleared. The listeners are removed after the UI parts go away. Clearing the
     * fields turns late callbacks that check for null into no-ops. A second call would fail on the
     * cleared fEditor, so this must run only once.
     */
    public void dispose() {
        fEditor.dispose();
        fToolstripTabFactory.disposeTabs();
        getEditorView().saveAndCleanupEditorState();
        fStatusBar.cleanup();
        fEditorView.dispose();
        fEditorView = null;
        fMenuBar.dispose();
        fMenuBar = null;
        disposePathActionManager();
        DebuggerManager.removeDebugManagerStateListener(fDebuggerManagerStateListener);
        EditorStartup.removeDebugObserver(fDebugAdapter);
        toolstripRefreshManager.removeDebugToolstripRefreshObserver(fEditor);
        EditorStartup.getParentDesktop().removeClientListener(this, fDtClientListener);
        fDebugAdapter = null;
        fDebuggerManagerStateListener = null;
        fEditor = null;
        // Null for stores that are not file-backed, as createStackComboBox shows.
        if (fStackDisplay != null) {
            fStackDisplay.dispose();
        }
    }

    private void disposePathActionManager() {
        if (fCachedPathActionManager != null) {
            fCachedPathActionManager.dispose();
            fCachedPathActionManager = null;
        }
    }

    /**
     * A language or file name change can alter the actions, so the toolbar, menus, toolstrip and
     * status bar are all rebuilt.
     */
    private EditorViewListener createEditorViewListener() {
        return new EditorViewListener() {
            public void languageOrFilenameChanged() {
                reinitializeToolBarMenusAndStatusBar();
            }
        };
    }

    /**
     * Gives the view access to this client's status bar, component and editor;
     * getCorrespondingEditor reads fEditor at call time, so it returns null after dispose.
     */
    private EditorViewCallback createEditorViewCallback() {
        return new EditorViewCallback() {
            public void setStatusText(final String text) {
                EditorViewClient.this.setStatusText(text);
            }

            public Component getDesktopClient() {
                return EditorViewClient.this;
            }

            public Editor getCorrespondingEditor() {
                return fEditor;
            }
        };
    }

    /**
     * Each step replaces what it built before, disposing or cleaning up the old menu bar, tabs and
     * status bar first.
     */
    private void reinitializeToolBarMenusAndStatusBar() {
        createToolbar();
        createMenuBar();
        createToolstripTabs(toolstripRefreshManager.getToolstripOptionsForCurrentState());
        createStatusBar();
    }

    public EditorView getEditorView() {
        return fEditorView;
    }

    /**
     * Returns null when MatlabEditorApplication reports no last active client; the find helpers
     * below rely on that.
     */
    static EditorView getActiveEditorView() {
        return MatlabEditorApplication.getLastActiveEditorViewClient() == null ? null :
                MatlabEditorApplication.getLastActiveEditorViewClient().getEditorView();
    }

    @Override
    public void requestFocus() {
        getEditorView().requestFocus();
    }

    /**
     * Reinstalls the existing menu bar without rebuilding it, and does nothing after dispose.
     */
    void refreshMenuBar() {
        if (fMenuBar != null) {
            setMenuBar(fMenuBar);
        }
    }

    /**
     * Approve the desktop close, but prompt to save if necessary.
     */
    void close() {
        // The desktop answers with a clientClosing event, and tryClosing then approves or vetoes
        // the close.
        EditorStartup.getParentDesktop().closeClient(this);
    }

    /**
     * Same as close(), but no prompt to save.
     */
    void closeNoPrompt() {
        // The flag must be set before close, because tryClosing reads it during the close request.
        fCloseNoPrompt = true;
        close();
    }

    void setContents(final String contents) {
        getEditorView().setContents(contents);
    }

    void setIsDockedInDesktop(final boolean b) {
        getEditorView().setIsDockedInDesktop(b);
    }

    private boolean isDirty() {
        return getEditorView().isDirty();
    }

    /**
     * The prompt appears only when no-prompt is off, the backing store wants a save on close, and
     * the view is still dirty after any reload prompt. Short-circuiting means the reload prompt
     * runs only when the first two hold. Save on blur is switched off while the dialog is up, so
     * that focus moving to it does not save before the user chooses; the finally block restores it
     * even if the dialog throws.
     */
    private void tryClosing(final DTClientEvent event) {
        if (!fCloseNoPrompt && getEditorView().getBackingStore().shouldSaveOnClose(getEditorView().getSyntaxTextPane().getDocument()) && isDirtyAfterPromptingToReloadIfNecessary()) {
            final int closeOption;
            try {
                getEditorView().setShouldSaveOnBlur(false);
                closeOption = DialogFactory.showCloseDirty(getEditorView(), getEditorView().getUiInfoProvider().getShortName());
            } finally {
                getEditorView().setShouldSaveOnBlur(true);
            }
            // Yes closes only if negotiateSave succeeds, and No closes without saving. Everything
            // else, including Yes with a failed save, vetoes. For example, Yes followed by a
            // failed save reaches the else branch and the client stays open.
            if (closeOption == JOptionPane.YES_OPTION && getEditorView().negotiateSave()) {
                approveDesktopClose(event);
            } else if (closeOption == JOptionPane.NO_OPTION) {
                approveDesktopClose(event);
            } else {
                vetoClose(event.getData());
            }
        } else {
            approveDesktopClose(event);
        }
    }

    private void approveDesktopClose(final DTClientEvent event) {
        // Buffers, and every client when reopening on start is turned off, are marked so the
        // desktop does not reopen them.
        setDontReopen(getEditor().isBuffer() || !EditorOptions.isReopenFilesUponStart());
        approveClose(event.getData());
    }

    /**
     * The reload prompt runs first, so a reload that drops unsaved edits is reflected in the dirty
     * check that follows.
     */
    private boolean isDirtyAfterPromptingToReloadIfNecessary() {
        getEditorView().promptToReloadIfNecessary();
        return isDirty();
    }

    private void setActive() {
        // Titles are refreshed before the reload prompt, which may itself change the dirty state
        // and therefore the title.
        updateShortAndLongTitle();
        getEditorView().promptToReloadIfNecessary();
        getEditorView().setActive();
    }

    void reload(final boolean askFirst) {
        assert SwingUtilities.isEventDispatchThread() : "Reload must be called on EDT.";
        getEditorView().reload(askFirst);
    }

    /**
     * For example, a dirty view whose short name is foo.m yields foo.m*.
     */
    String getShortTitle() {
        String title = getEditorView().getUiInfoProvider().getShortName();
        if (isDirty()) {
            title = createDirtyTitle(title);
        }
        return title;
    }

    /**
     * The dirty asterisk goes on first, then the localized read-only label after a space, and that
     * label is added only when a persistence location is set and the store is read-only.
     */
    String getLongTitle() {
        String title = getEditorView().getUiInfoProvider().getLongName();
        if (isDirty()) {
            title = createDirtyTitle(title);
        }
        if (getEditorView().getBackingStore().isPersistenceLocationSet() && getEditorView().getBackingStore().isReadOnly()) {
            title = createReadOnlyTitle(title);
        }
        return title;
    }

    private void updateShortAndLongTitle() {
        updateLongTitle();
        updateShortTitle();
    }

    private void updateLongTitle() {
        setTitle(getLongTitle());
    }

    private void updateShortTitle() {
        setShortTitle(getShortTitle());
    }

    public Editor getEditor() {
        return fEditor;
    }

    /**
     * Calls must be paired with unlock on the same thread. The lock is reentrant, so one thread
     * may nest calls; another thread's lock blocks disposal until it is released.
     */
    void lock() {
        fPreventDisposalLock.lock();
    }

    void unlock() {
        fPreventDisposalLock.unlock();
    }

    /**
     * Only replaces the reference; the toolbar shows the new box at its next createToolbar, and
     * the previous box is not disposed here.
     */
    public void setStackComboBox(final StackComboBox comboBox) {
        Validate.notNull(comboBox, "The stack display cannot be null.");
        fStackDisplay = comboBox;
    }

    public StackComboBox getStackComboBox() {
        return fStackDisplay;
    }

    /**
     * The old bar is cleaned up before it is replaced, so only the current bar stays attached to
     * the view.
     */
    private void createStatusBar() {
        if (fStatusBar != null) {
            fStatusBar.cleanup();
        }
        fStatusBar = new EditorStatusBar(getEditorView());
        setStatusBar(fStatusBar);
    }

    void createToolbar() {
        // The stack combo box passed here may be null for views that are not file-backed.
        setToolBarInfo(getEditorView().getActionManager().createToolbarInfo(getStackComboBox()));
    }

    private void createMenuBar() {
        if (fMenuBar != null) {
            fMenuBar.dispose();
        }
        fMenuBar = getEditorView().getActionManager().createMenuBar();
        setMenuBar(fMenuBar);
    }

    /**
     * Synchronized so that two rebuilds cannot interleave disposing and creating tabs on the
     * shared factory; old tabs are disposed before new ones are made.
     */
    protected synchronized List<ToolstripTab> createToolstripTabs(EditorToolstripOptions options) {
        fToolstripTabFactory.disposeTabs();
        List<ToolstripTab> tabs = fToolstripTabFactory.createTabs(options);
        setToolstripTabs(tabs.toArray(new ToolstripTab[tabs.size()]));
        return tabs;
    }

    private MJMenu createDocumentTabContextMenu() {
        // A view that is no longer file-backed gets no context menu, and its cached action manager
        // is released.
        if (!getEditorView().isBackedByFile()) {
            disposePathActionManager();
            return null;
        }
        // Rebuilt on every menu request, so the enabled state and labels follow the current file
        // and path.
        createPathActionManager();
        final MJMenu menu = new MJMenu();
        menu.add(new DTMenuBoundary(DTMenuMergeTag.START_OF_MENU));
        menu.add(fCachedPathActionManager.getAction(CoreActionID.CD_TO_LOCATION));
        final MJAbstractAction addToPathAction = fCachedPathActionManager.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH);
        addToPathAction.setComponentName("add-to-path");
        final MJAbstractAction removeFromPathAction = fCachedPathActionManager.getAction(CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH);
        removeFromPathAction.setComponentName("remove-from-path");
        // Only one path item is shown: add when it is enabled, otherwise remove. For example, when
        // the folder is already on the path, add is disabled and remove appears instead.
        menu.add(addToPathAction.isEnabled() ? addToPathAction : removeFromPathAction);
        final MJAbstractAction locateOnDiskAction = fCachedPathActionManager.getAction(CoreActionID.LOCATE_ON_DISK);
        if (locateOnDiskAction.isEnabled()) {
            menu.add(locateOnDiskAction);
        }
        menu.add(fEditorView.getActionManager().getAction(EditorAction.COPY_FULL_PATH));
        menu.addSeparator();
        // Safe to read the backing file here because the isBackedByFile check above returned early
        // otherwise.
        final String backingFileName = getEditorView().getBackingFile().toFile().getName();
        OpenAsLiveCode.addOpenAsLiveCodeContextMenuItem(menu, fEditor, backingFileName);
        return menu;
    }

    /**
     * Disposes any earlier manager first, so only one exists at a time. DocumentTabActionProvider
     * comes first in the list and relabels the actions with the folder; the ID array limits the
     * manager to the four actions that the context menu uses.
     */
    private void createPathActionManager() {
        disposePathActionManager();
        final File file = getEditorView().getBackingFile().toFile();
        final List<ActionProvider> actionProviders = new ArrayList<ActionProvider>();
        actionProviders.add(new DocumentTabActionProvider(file.getParent()));
        actionProviders.add(new CoreActionProvider());
        actionProviders.add(new NavigationActionProvider());
        actionProviders.add(new PathActionProvider());
        fCachedPathActionManager = new com.mathworks.mlwidgets.explorer.model.actions.ActionManager(
                "MATLABEditor",
                new PathActionInputSource(fEditorView.getSyntaxTextPane().getActiveTextComponent(), file),
                actionProviders,
                true,
                false,
                new Object[]{
                        CoreActionID.CD_TO_LOCATION,
                        CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH,
                        CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH,
                        CoreActionID.LOCATE_ON_DISK
                });
    }

    /**
     * Customizes the context menu for Editor tabs.
     */
    private static class DocumentTabActionProvider implements ActionProvider {
        /**
         * Folder of the backing file, passed through FileUtils.truncatePathname before it is put
         * into the menu labels.
         */
        private final String fFolderPath;

        private DocumentTabActionProvider(final String folderPath) {
            fFolderPath = FileUtils.truncatePathname(folderPath, 22, 4);
        }

        /**
         * Returns false under MATLAB Online and true otherwise, whatever the entry.
         */
        public boolean isApplicable(final FileSystemEntry entry) {
            if (MatlabPlatformUtil.isMatlabOnline()) {
                return false;
            }
            return true;
        }

        /**
         * Fills each looked-up message pattern with the folder path, giving folder-specific labels
         * for change folder, add to path and remove from path.
         */
        public void configureActions(final ActionRegistry registry) {
            registry.getAction(CoreActionID.CD_TO_LOCATION).setLabel(MessageFormat.format(EditorUtils.lookup("documentContextMenu.ChangeCurrentFolder"), fFolderPath));
            registry.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH).setLabel(MessageFormat.format(EditorUtils.lookup("documentContextMenu.AddFolderToPath"), fFolderPath));
            registry.getAction(CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH).setLabel(MessageFormat.format(EditorUtils.lookup("documentContextMenu.RemoveFolderFromPath"), fFolderPath));
        }
    }

    public void appendText(final String text) {
        // Null or empty text is ignored. Otherwise an empty selection at the document end makes
        // replaceSelection act as an append.
        if (text != null && text.length() > 0) {
            final STPInterface fileTextArea = getEditorView().getSyntaxTextPane();
            final int currentLength = fileTextArea.getLength();
            fileTextArea.select(currentLength, currentLength);
            fileTextArea.replaceSelection(text);
        }
    }

    void insertTextAtCaret(final String text) {
        // Inserts the text as given, while insertAndFormatTextAtCaret below also applies smart
        // indentation.
        EditorViewUtils.insertAtCaret(getEditorView().getSyntaxTextPane(), text);
    }

    void insertAndFormatTextAtCaret(final String text) {
        EditorViewUtils.insertAndSmartIndentAtCaret(getEditorView().getSyntaxTextPane(), text);
    }

    /**
     * Replaces text with newText. the replace starts at the location
     * specified by replaceStartLocation and continues until the replacement
     * length has been met.
     */
    void replaceText(final String newText, final int replaceStartLocation, final int replacementLength) {
        // A bad start or length is logged and swallowed, so the caller is not told that the
        // replace failed.
        final STPInterface stp = getEditorView().getSyntaxTextPane();
        try {
            stp.replace(replaceStartLocation, replacementLength, newText);
        } catch (final BadLocationException ble) {
            Log.logException(ble);
        }
    }

    void setStatusText(final String text) {
        // The status bar is created in init through reinitializeToolBarMenusAndStatusBar, so this
        // holds from construction until dispose.
        assert fStatusBar != null : "Attempt to set status text, but status bar reference is null.";
        fStatusBar.setText(text);
    }

    private void doDirtyStatusChanged() {
        // Titles are updated before the event fires, so listeners already see the new title.
        updateShortAndLongTitle();
        getEditor().fireEditorEvent(EditorEvent.DIRTY_STATE_CHANGED);
    }

    private PropertyChangeListener createNameChangeListener() {
        return new PropertyChangeListener() {
            // Only three property names are acted on: shortName updates the short title; longName
            // updates the long title and fires RENAMED; uniqueKey refreshes the view's saved
            // editor state. Any other property is ignored.
            public void propertyChange(final PropertyChangeEvent event) {
                if (event.getPropertyName().equals("shortName")) {
                    updateShortTitle();
                } else if (event.getPropertyName().equals("longName")) {
                    updateLongTitle();
                    getEditor().fireEditorEvent(EditorEvent.RENAMED);
                } else if ("uniqueKey".equals(event.getPropertyName())) {
                    fEditorView.updateEditorState();
                }
            }
        };
    }

    private DirtyStateChangeListener createDirtyStateChangeListener() {
        return new DirtyStateChangeListener() {
            public void dirtyStateChanged(final boolean newDirtyState) {
                doDirtyStatusChanged();
            }
        };
    }

    private DTClientListener createDTClientListener() {
        return new DTClientAdapter() {
            // Only opened clients of this class are passed to the editor group.
            public void clientOpened(final DTClientEvent dtClientEvent) {
                final Component client = dtClientEvent.getClient();
                if (client instanceof EditorViewClient) {
                    EditorGroup.getInstance().doEditorViewClientOpened((EditorViewClient) client);
                }
            }

            public void clientActivated(final DTClientEvent dtClientEvent) {
                // Makes the view active and may prompt for a reload before listeners get
                // ACTIVATED.
                setActive();
                getEditor().fireEditorEvent(EditorEvent.ACTIVATED);
            }

            public void clientDeactivated(final DTClientEvent dtClientEvent) {
                // Saves when the view allows it; tryClosing turns this off while its dialog is
                // showing.
                saveOnBlur();
            }

            public void clientDocked(final DTClientEvent dtClientEvent) {
                // The docked flag is updated first, so the toolstrip is rebuilt after the view
                // knows where it lives.
                setIsDockedInDesktop(true);
                createToolstripTabs(toolstripRefreshManager.getToolstripOptionsForCurrentState());
            }

            public void clientUndocked(final DTClientEvent dtClientEvent) {
                setIsDockedInDesktop(false);
                createToolstripTabs(toolstripRefreshManager.getToolstripOptionsForCurrentState());
            }

            public void clientClosing(final DTClientEvent dtClientEvent) {
                tryClosing(dtClientEvent);
            }

            public void clientClosed(final DTClientEvent dtClientEvent) {
                // The group is told about the close before disposal, while the client is still
                // intact.
                EditorGroup.getInstance().doEditorViewClientClosed(EditorViewClient.this);
                // tryLock succeeds only when no other thread holds the lock, or when this thread
                // already does; the matching unlock releases that hold after dispose.
                if (fPreventDisposalLock.tryLock()) {
                    try {
                        dispose();
                    } finally {
                        unlock();
                    }
                } else {
                    // wait on a background thread until the lock is released, then dispose on the EDT
                    new Thread(new Runnable() {
                        public void run() {
                            // Taking and at once releasing the lock just blocks until the current
                            // holder lets go.
                            lock();
                            unlock();
                            // Dispose is posted to the EDT because it tears down Swing components
                            // and this thread is not the EDT.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    dispose();
                                }
                            });
                        }
                    }, "EditorViewClient").start();
                }
            }
        };
    }

    private void saveOnBlur() {
        // Only saves when the view allows save on blur. Any failure is swallowed, so a failed save
        // on blur leaves no trace.
        if (getEditorView().shouldSaveOnBlur()) {
            try {
                fEditor.save();
            } catch (final Exception e) {
                // ignored
            }
        }
    }

    private static String createDirtyTitle(final String title) {
        // For example, foo.m becomes foo.m*.
        return title + "*";
    }

    private static String createReadOnlyTitle(final String title) {
        return title + ' ' + EditorUtils.lookup("label.ReadOnly");
    }

    public void saveState(final org.w3c.dom.Document document, final Element elem) {
        // Only file storage writes the path; for other storage no attribute is written, so a later
        // restore would throw DTUnableToOpenException.
        final StorageLocation storageLocation = fEditor.getStorageLocation();
        if (storageLocation instanceof FileStorageLocation) {
            elem.setAttribute(FILE_NAME, ((FileStorageLocation) storageLocation).getFile().getPath());
        }
    }

    /**
     * Empty, because restoring happens in the SimpleElement constructor.
     */
    public void restoreState(final SimpleElement simpleElement) {
    }

    private static void doFindFiles() {
        // Unlike the other find commands, find files still does something with no active editor
        // view, by opening the launcher on its own.
        final EditorView activeEditor = getActiveEditorView();
        if (activeEditor != null) {
            activeEditor.invokeFindFiles();
        } else {
            FindFilesLauncher.launch();
        }
    }

    private static void doFind() {
        // With no active editor view, find does nothing.
        final EditorView activeEditor = getActiveEditorView();
        if (activeEditor != null) {
            activeEditor.invokeFind();
        }
    }

    private static void doFindAgain() {
        final EditorView activeEditor = getActiveEditorView();
        if (activeEditor != null) {
            // False searches forward; doFindAgainBack passes true to search backward.
            activeEditor.doFindAgain(false);
        }
    }

    private static void doFindAgainBack() {
        final EditorView activeEditor = getActiveEditorView();
        if (activeEditor != null) {
            activeEditor.doFindAgain(true);
        }
    }
}

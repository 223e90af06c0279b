/*
 * Hosts the text editing pane for one document held in a BackingStore, and routes saving,
 * reloading, find and replace, bookmarks, breakpoint margins, function hints and printing through
 * that pane. The constructor registers listeners on the backing store, the UI info provider and
 * preferences, then builds the pane with initSyntaxTextPane. When the backing data changes, the
 * pane is rebuilt if the store now prefers another content type; otherwise only the margin and
 * execution display are refreshed. One Observer dispatches editor actions by id to private
 * handlers. The find string is static and shared by every instance, and dispose must run to detach
 * the listeners.
 */
package com.mathworks.mde.editor;

import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.BackingStoreEventListener;
import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.debug.Breakpoint;
import com.mathworks.matlab.api.debug.BreakpointMargin;
import com.mathworks.matlab.api.debug.ExecutionDisplayAdapter;
import com.mathworks.matlab.api.editor.DirtyState;
import com.mathworks.matlab.api.editor.EditorKitProvider;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLayerProvider;
import com.mathworks.matlab.api.editor.SaveOnBlur;
import com.mathworks.matlab.api.editor.actions.SelectionDelegate;
import com.mathworks.mde.editor.breakpoints.DummyExecutionDisplayAdapter;
import com.mathworks.mde.editor.codepad.Codepad;
import com.mathworks.mde.editor.codepad.CodepadActionManager;
import com.mathworks.mde.editor.codepad.CodepadContainer;
import com.mathworks.mde.find.FindFilesController;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mde.functionbrowser.FunctionBrowser;
import com.mathworks.mde.functionhints.FunctionHints;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.ScrollablePopupList;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.AbsoluteFile;
import com.mathworks.util.FileUtils;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.util.Log;
import com.mathworks.util.NativeJava;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.SyntaxTextPaneBase;
import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.editor.SaveOnBlurImpl;
import com.mathworks.widgets.editor.breakpoints.MarginProvider;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindClientRegistry;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.find.FindPrefs;
import com.mathworks.widgets.text.EditorLanguageUtils;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MEditorUI;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.print.PrintSettings;
import com.mathworks.widgets.text.print.PrintUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.SyncFailedException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.JumpList;

/**
 * Panel with a BorderLayout whose CENTER holds fCenterPanel; each text pane built by
 * initSyntaxTextPane adds its display component there and is removed from it when disposed.
 */
public final class EditorView extends MJPanel {
    private final BackingStore<Document> fBackingStore;
    private final UiInfoProvider fUiInfoProvider;
    private final EditorLayerProviderDistributor fEditorLayerProviderDistributor;

    /**
     * These listeners are built in field initializers, which run before the constructor body, so
     * they already exist when the constructor registers them with the backing store.
     */
    private final PropertyChangeListener fBackingDataPropertyChangeListener = createBackingDataPropertyChangeListener();
    private final BackingStoreEventListener<Document> fBackingStoreEventListener = createBackingStoreEventListener() ;
    /**
     * Kept so every listener can be attached again to the undo manager of each newly built pane,
     * because initSyntaxTextPane replaces the pane and its undo manager.
     */
    private final List<DirtyStateChangeListener> fDirtyStateChangeListeners = new ArrayList<DirtyStateChangeListener>();
    private final List<EditorViewListener> fEditorViewListeners = new ArrayList<EditorViewListener>();
    /**
     * Fills the context menu each time it opens and empties it each time it closes, so the menu
     * always reflects the current action states.
     */
    private PopupMenuListener fContextMenuListener = createContextMenuListener();

    private final EditorViewCallback fCallback;
    private final ActionManager fActionManager;
    private final SaveOnBlur fSaveOnBlur;
    private MJPanel fCenterPanel;
    /**
     * Replaced each time initSyntaxTextPane runs and set to null by dispose; most methods
     * dereference it without a check.
     */
    private EditorSTPMultiView fSyntaxPane;
    private BreakpointMargin<? extends Breakpoint> fBreakpointMargin;
    private ExecutionArrowDisplay fExecutionArrowDisplay;

    /**
     * Static, so one search string is shared by all editor views; it is set by the find dialog,
     * find-selection, replace and replace-all, and enableFindAgain reads it.
     */
    private static String sFindString = "";	// persists between dialog invocations

    private PrefListener fPrefListener = new EditorPrefListener();
    private FindParentListener fFindListener;
    private FindDialogListener fFindDialogListener;
    private FindClientInterface fFindClient;
    private Codepad fCodepad;
    private CaretListener fCaretListener;
    private KeyListener fKeyListener;

    /**
     * Set when a caret restore runs while this editor's tab is not selected; setActive consumes it
     * and requests focus then.
     */
    private boolean fRequestFocusWhenActivated;

    /**
     * Delegates to the main constructor with a distributor that looks up EditorLayerProvider
     * implementors through the implementors cache.
     */
    public EditorView(final BackingStore<Document> docIn,
                      final UiInfoProvider uiInfoProvider,
                      final EditorViewCallback callback) throws Exception {
        this(docIn, uiInfoProvider, callback, new OSGiEditorLayerProviderDistributor());
    }

    @SuppressWarnings("LeakingThisInConstructor")
    public EditorView(final BackingStore<Document> dataStore, final UiInfoProvider uiInfoProvider,
                      final EditorViewCallback callback,
                      final EditorLayerProviderDistributor editorLayerProviderDistributor) throws Exception {
        // Validate throws IllegalArgumentException with these messages, so a null argument fails
        // before any listener is registered.
        Validate.notNull(dataStore, "BackingStore cannot be null.");
        Validate.notNull(uiInfoProvider, "UiInfoProvider cannot be null.");
        Validate.notNull(callback, "EditorViewCallback cannot be null.");
        Validate.notNull(editorLayerProviderDistributor, "EditorLayerProviderDistributor cannot be null.");

        fBackingStore = dataStore;
        fUiInfoProvider = uiInfoProvider;
        fCallback = callback;
        fEditorLayerProviderDistributor = editorLayerProviderDistributor;

        // Asks the corresponding editor at each check, so save-on-blur always sees the current
        // dirty state rather than a snapshot.
        DirtyState dirtyState = new DirtyState() {
            public boolean isDirty() {
                return fCallback.getCorrespondingEditor().isDirty();
            }
        };

        fSaveOnBlur = new SaveOnBlurImpl(dataStore, dirtyState);

        setName("EditorView");// Set for accessibility

        // Must exist before initSyntaxTextPane runs, because that method creates the pane actions
        // and initial command states through it.
        fActionManager = new ActionManager(fCallback.getCorrespondingEditor());
        // Only changes to the "backingData" property reach doBackingDataChanged, which may rebuild
        // the whole pane.
        fBackingStore.addPropertyChangeListener("backingData", fBackingDataPropertyChangeListener);

        fBackingStore.addBackingStoreEventListener(fBackingStoreEventListener);

        // Although it listens for "shortName" changes, the handler recomputes the accessible name
        // from the long name.
        fUiInfoProvider.addPropertyChangeListener("shortName", createLongNameListener());

        setLayout(new BorderLayout());
        setOpaque(false);	// Ensure that ancestral translucency continues.

        fCenterPanel = new MJPanel(new BorderLayout());
        fCenterPanel.setOpaque(false);
        add(fCenterPanel, BorderLayout.CENTER);
        final MJPanel westPanel = new MJPanel(new BorderLayout());
        westPanel.setOpaque(false);
        add(westPanel, BorderLayout.WEST);

        // Both listeners must exist before initSyntaxTextPane, which adds them to the new pane;
        // they are kept in fields so they can be removed from the pane later.
        fCaretListener = createCaretListener();
        fKeyListener = createFunctionHintsKeyListener();

        // No pane exists yet, so this listener is only stored in the list; initSyntaxTextPane
        // attaches it to the new undo manager.
        addDirtyStateChangeListener(createDirtyStateChangeListener());

        // Builds the pane and, when the store has a persistence location, loads the document into
        // it.
        initSyntaxTextPane();
        // Records the starting caret position as the first jump-list entry for the active text
        // component.
        JumpList.checkAddEntry(fSyntaxPane.getActiveTextComponent(), fSyntaxPane.getCaretPosition());

        // Saved editor state is loaded under the UI info provider's unique key, and only when the
        // pane reports M code.
        if (SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane())) {
			final String key = fUiInfoProvider.getUniqueKey();
			EditorStateManagerFactory.getEditorStateManager().loadState(key);
        }

        // EditorPrefListener reacts only to the two color keys; the other three preference keys
        // reach it but it takes no action for them.
        ColorPrefs.addColorListener("ColorsBackground", fPrefListener);
        ColorPrefs.addColorListener("ColorsText", fPrefListener);
        Prefs.addListener(fPrefListener, "EditorEnableDataTips");
        Prefs.addListener(fPrefListener, "EditorEnableInlineOutputFocus");
        Prefs.addListener(fPrefListener, "EditorEnableZoomOnScroll");

        // The find client is created last; addFindListener registers it with the find registry
        // when the view becomes active.
        createActionObservers();
        fFindClient = createFindClient();
    }

    /**
     * Returns the MarginProvider implementors that report themselves applicable to the
     * corresponding editor, so the list holds zero or one entry.
     */
    private List<MarginProvider> getApplicableMarginProviders() {
        final Collection<MarginProvider> marginProviders = ImplementorsCacheFactory.getInstance().getImplementors(MarginProvider.class);
        final List<MarginProvider> applicableMarginProviders = new ArrayList<MarginProvider>();
        for (MarginProvider marginProvider : marginProviders) {
            if (marginProvider.isApplicable(fCallback.getCorrespondingEditor())) {
                applicableMarginProviders.add(marginProvider);
            }
        }
        // Validate throws IllegalArgumentException when two or more providers apply, so callers
        // may rely on get(0) being the only match.
        Validate.isTrue(applicableMarginProviders.size() <= 1, "There should only be at most one applicable Margin");
        return applicableMarginProviders;
    }

    /**
     * Builds a margin only when a provider applies; with an empty list fBreakpointMargin is left
     * as it is, so callers dispose any earlier margin first.
     */
    private void maybeShowBreakpointAlley(final List<MarginProvider> applicableMarginProviders) {
        if (!applicableMarginProviders.isEmpty()) {
            final MarginProvider marginProvider = applicableMarginProviders.get(0);
            fBreakpointMargin = marginProvider.buildMargin(fCallback.getCorrespondingEditor(), fSyntaxPane);
            validate();
        }
    }

    /**
     * Attempt to negotiate a save, prompt the user if there is a conflict
     * @return <code>true</code> if successful
     */
    boolean negotiateSave() {
        // Starts as false, so an exception during negotiation makes the method report failure
        // after the error dialog has been shown.
        boolean result = false;
        // A buffer is always negotiated even when clean, since it has no file yet; only a clean
        // file-backed view skips the store entirely.
        if (!isBuffer() && !isDirty()) {
            // User is trying to save a file that does not have dirty
            // data, this is a no-op and not saving the file can be considered
            // success.
            result = true;
        } else {
            try {
                // The end-of-file newline is added to the document before the store writes it, and
                // the same step precedes every save path in this class.
                EditorViewUtils.addEndOfFileNewLineIfNecessary(fSyntaxPane);
                result = fBackingStore.negotiateSave(fSyntaxPane.getDocument(), this);
            } catch (final Exception e) {
                showWritingError(e, "error.writing", "error.writingGeneric");
            }
        }
        return result;
    }

    /**
     * Picks the message shown for a failed write: a SyncFailedException uses a fixed localized
     * text, other exceptions use their own localized message. A non-empty message is formatted
     * into the base key with the short name as argument 0 and the message as argument 1; a null or
     * empty message falls back to the generic key, formatted with the short name only.
     */
    private void showWritingError(final Exception e, final String baseErrorKey, final String errorNoMessageKey) {
        final String message = (e instanceof SyncFailedException) ? EditorUtils.lookup("error.writing.SyncFailedException") :
                e.getLocalizedMessage();
        if (message != null && message.length() > 0) {
           doShowError(MessageFormat.format(EditorUtils.lookup(baseErrorKey), fUiInfoProvider.getShortName(), message));
        } else {
           doShowError(MessageFormat.format(EditorUtils.lookup(errorNoMessageKey), fUiInfoProvider.getShortName()));
       }
    }

    /**
     * Unlike negotiateSave, this writes without any conflict prompt, and exceptions propagate to
     * the caller instead of being shown.
     */
    void save() throws Exception {
        EditorViewUtils.addEndOfFileNewLineIfNecessary(fSyntaxPane);
        fBackingStore.save(fSyntaxPane.getDocument());
    }

    /**
     * Attempt to negotiate a saveAs, prompting the user if there is a conflict
     * @return <code>true</code> if successful
     */
    private boolean negotiateSaveAs() {
        // Save-on-blur is switched off while the save-as negotiation runs so the focus change it
        // may cause cannot start a blur save; finally turns it back on whether negotiation
        // succeeded or threw.
        boolean result = false;
        try {
            fSaveOnBlur.setShouldSaveOnBlur(false);
            EditorViewUtils.addEndOfFileNewLineIfNecessary(fSyntaxPane);
            result = fBackingStore.negotiateSaveAs(fSyntaxPane.getDocument(), this);
        } catch (final Exception e) {
            showWritingError(e, "error.writing", "error.writingGeneric");
        } finally {
            fSaveOnBlur.setShouldSaveOnBlur(true);
        }
        return result;
    }

    /**
     * Save the buffer/file to the specified filename
     */
    void saveAs(final String inFilename) throws Exception {
        // Preconditions: the store must be a TextFileBackingStore and the name must be absolute,
        // otherwise Validate throws IllegalArgumentException with a localized message. The path is
        // normalized before doSaveAs writes to it.
        Validate.isTrue(fBackingStore instanceof TextFileBackingStore, EditorUtils.lookup("error.saveAs.backingStore"));
        Validate.isTrue(new File(inFilename).isAbsolute(), EditorUtils.lookup("error.saveAs.relativeFilename"));

        EditorViewUtils.addEndOfFileNewLineIfNecessary(fSyntaxPane);
        ((TextFileBackingStore) fBackingStore).doSaveAs(fSyntaxPane.getDocument(),
                                                        new File(FileUtils.normalizePathname(inFilename)));
    }

    /**
     * Failures are reported with the backup-specific message keys; the caller gets no result, only
     * the dialog.
     */
    private void negotiateBackup() {
        try {
            fBackingStore.negotiateBackup(fSyntaxPane.getDocument(), this);
        } catch (final Exception e) {
            showWritingError(e, "error.writingBackup", "error.writingBackupGeneric");
        }
    }

    /**
     * Reloads the document from the store. The pane is cleared first so load fills an empty
     * document; the undo history is then discarded and the clean marker set, so the freshly loaded
     * text neither counts as dirty nor can be undone back to the old text.
     */
    void reload(final boolean doDialog) {
        String oldText = fSyntaxPane.getText();
        try {
            setContents("");
            fBackingStore.load(getSyntaxTextPane().getDocument());
			fSyntaxPane.getUndoManager().discardAllEdits();
            fSyntaxPane.setUndoCleanMarker();
        } catch (final Exception e) {
            // On failure the previous text is put back and marked as differing from disk; doDialog
            // chooses between an error dialog and rethrowing as a RuntimeException.
            setContents(oldText);
            markAsDifferentFromSource();
            if (doDialog) {
                doShowError(MessageFormat.format(EditorUtils.lookup("error.reloading"), fUiInfoProvider.getShortName()));
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Acts only when the store has a persistence location and reports being out of sync. A clean
     * view with the auto-reload option on reloads silently; a dirty view, or one with the option
     * off, asks the user, and declining keeps the editor text but marks it as differing from the
     * source.
     */
    public void promptToReloadIfNecessary() {
        if (getBackingStore().isPersistenceLocationSet() && getBackingStore().isOutOfSync()) {
            if (!isDirty() && EditorOptions.isAutoReloadFilesFromDisc()) {
                reload(true);
            } else {
                if (DialogFactory.getEditorDialogProvider().showReload(getParentFrame(), getUiInfoProvider().getShortName()) == DialogFactory.YES) {
                    reload(true);
                } else {
                    markAsDifferentFromSource();
                }
            }
        }
    }

    /**
     * Sets the dirty marker so the editor text counts as unsaved, then calls sync on the backing
     * store.
     */
    void markAsDifferentFromSource() {
        getSyntaxTextPane().setUndoDirtyMarker();
        getBackingStore().sync();
    }

    /**
     * Whether this <code>EditorView</code> is backed by a buffer (kind of like a new file).
     *
     * @return <code>true</code> if this <code>EditorView</code> is backed by a buffer, <code>false</code> otherwise
     */
    public boolean isBuffer() {
        // A buffer is a view whose backing store has no persistence location yet.
        return !getBackingStore().isPersistenceLocationSet();
    }

    /**
     * Whether this <code>EditorView</code> is backed by a buffer <strong>or</strong> is (or will be backed by) by a {@link File}.
     *
     * @return <code>true</code> if this <code>EditorView</code> is backed by a buffer <strong>or</strong> is (or will be backed by) by a {@link File}, <code>false</code> otherwise
     */
    public boolean isOrWillBeBackedByFile() {
        // False only when a persistence location is set and it is not a FileStorageLocation; a
        // buffer counts as one that will be backed by a file.
        return !getBackingStore().isPersistenceLocationSet() || isBackedByFile();
    }

    public boolean isBackedByFile() {
        return getBackingStore().getStorageLocation() instanceof FileStorageLocation;
    }

    /**
     * Returns the {@link AbsoluteFile} representing the file backing this <code>EditorView</code>.
     *
     * @return the {@link AbsoluteFile} representing the file backing this <code>EditorView</code>
     * @see #isBackedByFile()
     */
    public AbsoluteFile getBackingFile() {
        // Callers must check isBackedByFile first; otherwise this throws IllegalStateException.
        if (!isBackedByFile()) {
            throw new IllegalStateException("This EditorView is not backed by a File.");
        }
        return new AbsoluteFile(((FileStorageLocation) getBackingStore().getStorageLocation()).getFile());
    }

    /**
     * Reacts to a change of the store's backing data by updating the filename, rebuilding the pane
     * or refreshing the margins, then notifying EditorViewListeners when the language or filename
     * changed.
     */
    private void doBackingDataChanged() {
        boolean filenameChanged = false;
        if (isOrWillBeBackedByFile()) {
            String oldFilename = getSyntaxTextPane().getFilename();
            updateFilenameProperty();
            String newFilename = getSyntaxTextPane().getFilename();
            // A null old filename always counts as a change: old null and new "a.m" gives true,
            // old "a.m" and new "a.m" gives false, and old null and new null also gives true.
            filenameChanged = !(oldFilename != null && oldFilename.equals(newFilename));
            // If filenameChanged is set then the file has been renamed and shadowing may have changed.
            // Check for toolbox and call scan if necessary.
            if (filenameChanged && isBackedByFile()) {
                // Only a renamed file-backed view triggers the toolbox rehash, with the new
                // backing file.
                EditorUtils.getMatlab().callRehashToolboxIfToolboxFile(getBackingFile().toFile());
            }
        }
        String contentType = getSyntaxTextPane().getContentType();
        // Asks the store which content type it prefers given the current one; if the current type
        // is X and the store answers Y, the pane is rebuilt for Y.
        boolean contentTypeChanged = !contentType.equals(fBackingStore.getPreferredContentType(contentType));

        if (contentTypeChanged) {
            try {
                // A failed rebuild is only logged, so the view keeps running on whatever pane
                // state was reached.
                initSyntaxTextPane();
            } catch (final Exception e) {
                Log.logException(e);
            }
        } else {
            // Without a rebuild, only the command enablement states are reset.
            setInitialCommandStates();
        }
        if (contentTypeChanged || filenameChanged) {
            // Listeners hear one event even when both the content type and the filename changed.
            fireLanguageOrFilenameChanged();
        }

        // If the content type has changed then initSyntaxTextPane has taken care of the following.
        if (!contentTypeChanged) {
            // On the rebuild path initSyntaxTextPane has already recreated the margin and adapter;
            // here the same pane is kept, so the old margin is disposed and the applicable
            // provider is looked up again for the possibly new file.
            disposeBreakpointAlley();
            List<MarginProvider> applicableMarginProviders = getApplicableMarginProviders();
            maybeShowBreakpointAlley(applicableMarginProviders);
            // Clean up and re-add the ExecutionDisplayAdapter.
            fExecutionArrowDisplay.cleanAllExecutionDisplayAdapterDecorations();
            fExecutionArrowDisplay.addExecutionDisplayAdapter(resolveDebugExecutionAdaptor(applicableMarginProviders));
        }
		// Runs on both paths, so the stored editor state follows the view after every backing-data
		// change.
		updateEditorState();
    }

    /**
     * After a save of a file-backed M-code view, the file-system change and clear calls receive
     * the saved path; in every case the undo clean marker is set so the saved text counts as not
     * dirty.
     */
    private void doBackingStoreSaved() {
        if (SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) && isBackedByFile()) {
            EditorUtils.getMatlab().callFSChange(getBackingFile().getPath());
            EditorUtils.getMatlab().callClear(getBackingFile().toFile());
        }
        getSyntaxTextPane().setUndoCleanMarker();
    }

    /**
     * Forwards the new dirty flag so the action manager can enable or disable actions that depend
     * on unsaved changes.
     */
    private void doDirtyStateChanged(boolean newDirtyState) {
        getActionManager().updateDirtyDependentActions(newDirtyState);
    }

    private PropertyChangeListener createBackingDataPropertyChangeListener() {
        return new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e) {
                doBackingDataChanged();
            }
        };
    }

    private BackingStoreEventListener<Document> createBackingStoreEventListener() {
        return new BackingStoreEventListener<Document>() {
            public void backingStoreSaved(BackingStore<Document> docBackingStore) {
                doBackingStoreSaved();
            }

            // Load events need no handling here, because reload resets the undo markers itself.
            public void backingStoreLoaded(BackingStore<Document> docBackingStore) {
            }
        };
    }

    private DirtyStateChangeListener createDirtyStateChangeListener() {
        return new DirtyStateChangeListener() {
            public void dirtyStateChanged(boolean newDirtyState) {
                doDirtyStateChanged(newDirtyState);
            }
        };
    }

    private PropertyChangeListener createLongNameListener() {
        return new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent e) {
                doUpdateAccessibleName();
            }
        };
    }

    /**
     * The pane may not exist yet when the listener fires, hence the null check. The name joins the
     * editor group title and the long name with " - ", so title "T" and long name "L" give "T -
     * L".
     */
    private void doUpdateAccessibleName() {
        if (fSyntaxPane != null) {
            String accessibleName = EditorUtils.getEditorGroupTitle() + " - "
                    + fUiInfoProvider.getLongName();
            fSyntaxPane.setAccessibleName(accessibleName);
        }
    }

    /**
     * Does nothing for views not backed by a file; otherwise the absolute path is placed on the
     * clipboard with no owner.
     */
    private void doCopyFilePathToClipboard() {
        if (!isBackedByFile()) {
            return;
        }
        final MJClipboard clipboard = MJClipboard.getMJClipboard();
        clipboard.setContents(getBackingFile().getPath(), null);
    }

    /**
     * Tracks whether a selection exists and enables the selection-dependent commands only when
     * that state flips, or on the first event.
     */
    private CaretListener createCaretListener() {
        return new CaretListener() {
            private boolean iHasSelection;
            private boolean iInitialize = true;

            public void caretUpdate(final CaretEvent e) {
                // This might be good place to make sure that the M-Interpreter stays alive
                Matlab.LMKeepAlive();
                // With no selection and iHasSelection false, true is compared with false only when
                // text becomes selected; plain caret moves after the first event skip the update.
                if (!fSyntaxPane.isSelectionEmpty() != iHasSelection || iInitialize) {
                    iInitialize = false;
                    iHasSelection = !fSyntaxPane.isSelectionEmpty();
                    enableSelectionDependentCommands(iHasSelection);
                }
            }
        };
    }

    /**
     * Display function hints if the "EditorFunctionHints" preference is <code>true</code> (the default).
     */
    private void manageFunctionHintVisibility() {
        // The preference defaults to true when unset. The statement from its start up to the caret
        // is handed to FunctionHints; the cast assumes the pane's document is a BaseDocument.
        if (Prefs.getBooleanPref("EditorFunctionHints",true)) {
            try {
                final int caretPosition = fSyntaxPane.getCaretPosition();
                final String stringMatlabCodeToCursor = MDocumentUtils.getStatementUpToPosition((BaseDocument)fSyntaxPane.getDocument(), caretPosition);
                FunctionHints.openFunctionHints(fSyntaxPane.getActiveTextComponent(), stringMatlabCodeToCursor);
            } catch (final BadLocationException e) {
                // A bad offset hides any open popup before logging, so no stale hint stays on
                // screen.
                FunctionHints.hidePopup();
                Log.logException(e);
            }
        }
    }

    /**
     * Display function hints <strong>synchronously</strong>.
     * @see #manageFunctionHintVisibility()
     */
    private void openFunctionHintsSynchronously() {
        // Used by the explicit function-hints action, so unlike manageFunctionHintVisibility it
        // ignores the preference and opens the hints synchronously.
        try {
            final int caretPosition = fSyntaxPane.getCaretPosition();
            final String stringMatlabCodeToCursor = MDocumentUtils.getStatementUpToPosition((BaseDocument)fSyntaxPane.getDocument(), caretPosition);
            FunctionHints.openFunctionHintsSynchronously(fSyntaxPane.getActiveTextComponent(), stringMatlabCodeToCursor);
        } catch (final BadLocationException e) {
            FunctionHints.hidePopup();
            Log.logException(e);
        }
    }

    /**
     * Build the {@link KeyListener} responsible for opening function hints.
     *
     * @return a listener of type {@link SyntaxTextPaneBase.PostKeyListener}
     */
    private KeyListener createFunctionHintsKeyListener() {
        // The standard KeyListener methods are empty; only the post-key callbacks act, and they
        // act only while the pane holds M code.
        return new SyntaxTextPaneBase.PostKeyListener() {
            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
            }

            public void keyTyped(KeyEvent e) {
            }

            // A typed character opens or refreshes hints when it is a trigger character, or
            // whenever hints are already open or opening.
            public void postKeyTyped(KeyEvent e) {
                if (getSyntaxTextPane() != null && SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane())) {
                    if (e.getID()==KeyEvent.KEY_TYPED && (FunctionHints.isTrigger(e.getKeyChar()) || FunctionHints.isOpenOrOpening())) {
                        manageFunctionHintVisibility();
                    }
                }
            }

            // While hints are showing, navigation keys refresh them for the new caret position and
            // action keys close the popup.
            public void postKeyPressed(KeyEvent e) {
                if (getSyntaxTextPane() != null && SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane())) {
                    if (FunctionHints.isOpenOrOpening()) {
                        if (FunctionHints.isNavigation(e.getKeyCode())) {
                            manageFunctionHintVisibility();
                        } else if (FunctionHints.isAction(e.getKeyCode())) {
                            FunctionHints.hidePopup();
                        }
                    }
                }
            }
        };
    }

    /**
     * Adapter through which the find dialog drives this view: forward and backward searches,
     * replace, replace-all and bringing the editor forward.
     */
    private FindClientInterface createFindClient() {
        return new FindClientInterface() {
            public void addFindParentListener(FindParentListener findListener) {
                // Only the most recent find parent is remembered, and one FindDialogListener is
                // created lazily and reused for every find window.
                fFindListener = findListener;
                Window findWindow = findListener.getWindow();
                if (fFindDialogListener == null) {
                    fFindDialogListener = new FindDialogListener();
                }

                findWindow.addWindowListener(fFindDialogListener);

                // Make sure the selection focus is suspended if the dialog is active when
                //  it is added as a Window listener; otherwise, the dialog won't get focus
                //  the first time the user clicks on it.
                if (findWindow.isActive()) {
                    // FindDialogListener ignores the event argument, so null is passed to apply
                    // the focus override at once.
                    fFindDialogListener.windowActivated(null);
                }
            }

            // Detaches the window listener, lifts the selection focus override and clears the
            // status text; the stored listener is dropped even when the window is null.
            public void removeFindParentListener(FindParentListener findListener) {
                Window findWindow = findListener.getWindow();
                if (findWindow != null && fFindDialogListener != null) {
                    findWindow.removeWindowListener(fFindDialogListener);
                    fFindDialogListener.windowDeactivated(null);
                    fCallback.setStatusText("");
                }
                fFindListener = null;
            }

            // The dialog's text becomes the shared find string before searching, so the find-again
            // actions later repeat this search.
            public void findForward(FindEvent findEvent) {
                sFindString = findEvent.getFindString();
                doFindAgain(false); // search forward
                enableFindAgain();
            }

            public void findBack(FindEvent findEvent) {
                sFindString = findEvent.getFindString();
                doFindAgain(true); // search backward
                enableFindAgain();
            }

            public void replace(FindEvent findEvent) {
                doReplace(findEvent);
            }

            public void replaceAll(FindEvent findEvent) {
                replaceAllRequested(findEvent);
            }

            // The invoker is this panel, which the find dialog can use as its anchor component.
            public Component getInvoker() {
                return EditorView.this;
            }

            public void bringForward() {
                EditorView.this.bringForward();
            }
        };
    }

    // Show an error to the user.
    private void doShowError(final String inMessage) {
        DialogFactory.showErrorMessage(getParentFrame(), inMessage);
    }

    /**
     * Builds a fresh pane for the current content type and swaps it in for the old one, carrying
     * over the split, caret position and unsaved text. Also used for the first build, when
     * fSyntaxPane is still null and nothing is carried over.
     */
    private void initSyntaxTextPane() throws Exception {
        // The old pane is kept so its split, caret and dirty text can be read before it is
        // disposed further down.
        EditorSTPMultiView oldSyntaxPane = fSyntaxPane;
        fSyntaxPane = new EditorSTPMultiView();

        // The provider's kit is registered before setContentType below, so the content type can
        // resolve to this kit.
        final EditorKitProvider editorKitProvider = getApplicableEditorKitProvider(fBackingStore);
        if (editorKitProvider != null) {
            fSyntaxPane.getPrimarySTP().registerEditorKit(editorKitProvider.getType(), editorKitProvider.getEditorKit(fBackingStore));
        }

        // Remove default context menu actions.
        fSyntaxPane.getContextMenu().removeAll();
        doUpdateAccessibleName();
        fSyntaxPane.setPreferenceKeyProvider(createPreferenceKeyProvider());

        updateFilenameProperty();

        // The store chooses the content type, with the M language MIME type offered as the
        // default.
        fSyntaxPane.setContentType(fBackingStore.getPreferredContentType(MLanguage.INSTANCE.getMimeType()));
        // Publishes the language for this content type as the editor's "EditorLanguage" property.
        updateCorrespondingEditorLanguage();

        if (fSyntaxPane.getEditorUI() instanceof MEditorUI) {
            final MEditorUI editorUI = ((MEditorUI) fSyntaxPane.getEditorUI());
            // Add any EditorLayerProvider for which requiresEditor is true.
            for (EditorLayerProvider editorLayerProvider : fEditorLayerProviderDistributor.getProviders()) {
                // Only providers that require an editor get a layer, and only when the editor UI
                // is an MEditorUI.
                if (editorLayerProvider.requiresEditor()) {
                    editorUI.addAndBuildLayerForEditor(editorLayerProvider.createEditorLayer(), fCallback.getCorrespondingEditor());
                }
            }
        }

        if (fSyntaxPane.getEditorUI() instanceof MWEditorUI) {
            ((MWEditorUI)(fSyntaxPane.getEditorUI())).hideScrollPaneBorder();
        }

		// These defaults mean nothing to restore: caret -1, no dirty text, split location -1 and
		// split mode 0.
		int oldCaretPos = -1;
		String oldDirtyText = null;
        double oldSplitLocation = -1;
        int oldSplitDirection = 0;
        if (oldSyntaxPane != null) {
            // Split mode 0 means no split, so the location is captured only for a split view.
            if (oldSyntaxPane.getSplitScreenMode() != 0) {
                oldSplitLocation = oldSyntaxPane.getSplitLoction();
                oldSplitDirection = oldSyntaxPane.getSplitScreenMode();
            }
			oldCaretPos = oldSyntaxPane.getSelectionDot();
			oldDirtyText = oldSyntaxPane.isDirty() ? oldSyntaxPane.getText() : null; // Guard against needlessly storing the text
			// Disposing the old pane also disposes the current margin, codepad and execution
			// display; they are rebuilt below for the new pane.
			disposeSyntaxTextPane(oldSyntaxPane);
        }
        if (getBackingStore().isPersistenceLocationSet()) {
            // reload(true) shows an error dialog instead of throwing, so a failed load does not
            // abort the rebuild.
            reload(true);
			// Unsaved edits are put back only if they differ from the freshly loaded text; a dirty
			// "x = 2" over a file holding "x = 1" replaces the whole document with "x = 2".
			if (oldDirtyText != null && !oldDirtyText.equals(fSyntaxPane.getText())) {
				// Reinstate dirty contents
				fSyntaxPane.replace(0, fSyntaxPane.getLength(), oldDirtyText);
			}
			// Whilst not strictly necessary provides a consistent state across reload and language changes.
			fSyntaxPane.setCaretPosition(0);
        }

        Component textPane = fSyntaxPane.getDisplayComponent();

        // The stored dirty listeners are attached to the new pane's undo manager, since the old
        // one was detached in disposeSyntaxTextPane.
        for (DirtyStateChangeListener dirtyListener : fDirtyStateChangeListeners) {
            fSyntaxPane.getUndoManager().addDirtyStateChangeListener(dirtyListener);
        }

        // Caps the undo history of the new pane at 200 edits.
        fSyntaxPane.setUndoManagerLimit(200);

        fActionManager.createSyntaxTextPaneActions(fSyntaxPane);

        // The same provider list drives both the breakpoint margin and the execution display's
        // adapter, so they agree on which provider applies.
        final List<MarginProvider> applicableMarginProviders = getApplicableMarginProviders();
        maybeShowBreakpointAlley(applicableMarginProviders);
        initExecutionArrowAndBookmarkAlley(applicableMarginProviders);
        boolean isMCodeSyntax = SyntaxTextPaneUtilities.isMCode(fSyntaxPane);
        // The execution display was just created, so bookmark commands are enabled from its
        // current bookmarks.
        enableBookmarkDependentCommands();

        // The codepad exists only for M code; for other content types fCodepad stays null.
        if (isMCodeSyntax) {
            createCodepad();
        }

        fSyntaxPane.getContextMenu().addPopupMenuListener(fContextMenuListener);
        // Must follow codepad creation and action setup, since it reads the codepad action manager
        // and the new pane's selection.
        setInitialCommandStates();

        fSyntaxPane.addCaretListener(fCaretListener);
        fSyntaxPane.addKeyListener(fKeyListener);

        // Only now is the new pane placed in the layout; revalidate lays it out.
        fCenterPanel.add(textPane, BorderLayout.CENTER);
        fCenterPanel.revalidate();
        // Ensure that the split state is retained across language changes.
        if (oldSplitLocation >= 0 && oldSplitDirection != 0) {
            fSyntaxPane.setSplitLocation(oldSplitDirection, oldSplitLocation);
        }

        // Runs only on a rebuild, and only if the old caret still fits: old caret 120 with a new
        // length of 100 is skipped. invokeLater defers the restore until the pane is ready.
        if(oldSyntaxPane!=null && oldCaretPos<=fSyntaxPane.getLength()) {
            // This must be invoked to ensure that restoring the caret position only happens after the STP is ready.
            final int caret = oldCaretPos;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The view may have been disposed before this runs, which leaves fSyntaxPane
                    // null.
                    if (fSyntaxPane != null) {
                        // This should not be done (setting focus) unless the Editor is in the active tab.
                        final boolean inFrontTab =
                                EditorStartup.getParentDesktop().isClientSelected(fCallback.getDesktopClient());
                        // Focus is taken only if this editor's tab is selected; otherwise
                        // setActive requests it later.
                        if (inFrontTab) {
                            requestFocus();
                        } else {
                            fRequestFocusWhenActivated = true;
                        }
                        // Equal start and end place the caret at the old offset with no selection.
                        fSyntaxPane.select(caret, caret);
                    }
                }
            });
        }
    }

    /**
     * Find the appropriate {@link EditorKitProvider}
     * @return the corresponding {@link EditorKitProvider} or <code>null</code> if none.
     */
    public static EditorKitProvider getApplicableEditorKitProvider(BackingStore<?> dataStore) {
        // Static so callers without a view can find the kit provider for a store. Returns the
        // first applicable provider or null when none applies; the assertion that at most one
        // applies is checked only when assertions are enabled.
        Collection<EditorKitProvider> providers = ImplementorsCacheFactory.getInstance().getImplementors(EditorKitProvider.class);
        List<EditorKitProvider> supportedProviders = new ArrayList<EditorKitProvider>();
        for (EditorKitProvider provider : providers) {
            if (provider.isApplicable(dataStore)) {
                supportedProviders.add(provider);
            }
        }
        assert supportedProviders.size() <= 1 : "There should be exactly one applicable EditorKitProvider";

        return supportedProviders.isEmpty() ? null : supportedProviders.get(0);
    }

    /**
     * The key is read from the UI info provider on each call, so it follows later changes to the
     * provider.
     */
    private SyntaxTextPane.UniqueKeyProvider createPreferenceKeyProvider() {
        return new SyntaxTextPane.UniqueKeyProvider() {
            public String provideUniqueKey() {
                return fUiInfoProvider.getUniqueKey();
            }
        };
    }

    /**
     * A file-backed view gets its path and a buffer gets null; a view with a non-file storage
     * location keeps its current filename.
     */
    private void updateFilenameProperty() {
        if (isOrWillBeBackedByFile()) {
            getSyntaxTextPane().setFilename(isBackedByFile() ? getBackingFile().getPath() : null);
        }
    }

    private PopupMenuListener createContextMenuListener() {
        return new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
                fActionManager.contributeToContextMenu(fSyntaxPane.getContextMenu());
            }

            public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
                fSyntaxPane.getContextMenu().removeAll();
            }

            public void popupMenuCanceled(final PopupMenuEvent e) {
            }
        };
    }

    /**
     * One Observer serves every action: it compares the event id against each EditorAction id and
     * runs the matching handler, ignoring unknown ids. It assumes the notified object is an
     * ActionEvent.
     */
    private void createActionObservers() {
        Observer observer = new Observer() {
            public void update(final Observable o, final Object object) {
                final ActionEvent event = (ActionEvent) object;
                final int id = event.getID();
                if (id == EditorAction.FIND_SELECTION.getId()) {
                    doFindSel(false); // search forward
                } else if (id == EditorAction.FIND_SELECTION_BACK.getId()) {
                    doFindSel(true); // search backward
                } else if (id == EditorAction.GOTO.getId()) {
                    EditorViewUtils.showGotoDialog(fCallback.getCorrespondingEditor(), fCodepad);
                } else if (id == EditorAction.EVALUATE_SELECTION.getId()) {
                    new SelectionAction(SelectionDelegate.ActionType.EVALUATE).doAction(fCallback.getCorrespondingEditor());
                } else if (id == EditorAction.OPEN_SELECTION.getId()) {
                    new SelectionAction(SelectionDelegate.ActionType.OPEN).doAction(fCallback.getCorrespondingEditor());
                } else if (id == EditorAction.PRINT_SELECTION.getId()) {
                    // Printing the selection passes the selection bounds; the PRINT branch below
                    // passes 0 to the document length.
                    doPrint(fSyntaxPane.getSelectionStart(), fSyntaxPane.getSelectionEnd());
                } else if (id == EditorAction.HELP_ON_SELECTION.getId()) {
                    new SelectionAction(SelectionDelegate.ActionType.HELP).doAction(fCallback.getCorrespondingEditor());
                } else if (id == EditorAction.FUNCTION_MENU.getId()) {
                    // The event source is the component the function popup is anchored below.
                    doFunctionMenu((Component) event.getSource());
                } else if (id == EditorAction.TOGGLE_BOOKMARK.getId()) {
                    doToggleBookmark();
                } else if (id == EditorAction.NEXT_BOOKMARK.getId()) {
                    doNextBookmark();
                } else if (id == EditorAction.PREVIOUS_BOOKMARK.getId()) {
                    doPrevBookmark();
                } else if (id == EditorAction.PRINT.getId()) {
                    doPrint(0, fSyntaxPane.getLength());
                } else if (id == EditorAction.PAGE_SETUP.getId()) {
                    doPageSetup();
                } else if (id == EditorAction.SAVE.getId()) {
                    // The boolean results are dropped here; failures have already been reported
                    // through dialogs.
                    negotiateSave();
                } else if (id == EditorAction.SAVE_AS.getId()) {
                    negotiateSaveAs();
                } else if (id == EditorAction.SAVE_BACKUP.getId()) {
                    negotiateBackup();
                } else if (id == EditorAction.FUNCTION_BROWSER.getId()) {
                    doFunctionBrowser(event);
                } else if (id == EditorAction.FUNCTION_HINTS.getId()) {
                    openFunctionHintsSynchronously();
                } else if (id == EditorAction.COPY_FULL_PATH.getId()) {
                    doCopyFilePathToClipboard();
                }
            }
        };
        // Every setter receives the same observer, and the id checks above tell the actions apart.
        fActionManager.setFindSelObserver(observer);
        fActionManager.setFindSelBackObserver(observer);
        fActionManager.setGotoObserver(observer);
        fActionManager.setEvalSelObserver(observer);
        fActionManager.setOpenSelObserver(observer);
        fActionManager.setPrintSelObserver(observer);
        fActionManager.setHelpSelObserver(observer);
        fActionManager.setToggleBookmarkObserver(observer);
        fActionManager.setNextBookmarkObserver(observer);
        fActionManager.setPrevBookmarkObserver(observer);
        fActionManager.setFunctionMenuObserver(observer);
        fActionManager.setPrintObserver(observer);
        fActionManager.setPageSetupObserver(observer);
        fActionManager.setSaveObserver(observer);
        fActionManager.setSaveAsObserver(observer);
        fActionManager.setSaveBackupObserver(observer);
        fActionManager.setFunctionBrowserObserver(observer);
        fActionManager.setFunctionHintsObserver(observer);
        fActionManager.setCopyFullPathObserver(observer);
    }

    void setShouldSaveOnBlur(final boolean inShouldSaveOnBlur) {
        fSaveOnBlur.setShouldSaveOnBlur(inShouldSaveOnBlur);
    }

    boolean shouldSaveOnBlur() {
        return fSaveOnBlur.shouldSaveOnBlur();
    }

    /**
     * Dirty state comes from the current pane's undo manager, so it throws after dispose has
     * nulled the pane.
     */
    boolean isDirty() {
        return getSyntaxTextPane().isDirty();
    }

    private CodepadActionManager getCodepadActionManager() {
        return fActionManager.getCodepadActionManager();
    }

    public ActionManager getActionManager() {
        return fActionManager;
    }

    /**
     * Forwards the docking state only when a find dialog is attached.
     */
    void setIsDockedInDesktop(boolean docked) {
        if (fFindListener != null) {
            if (docked) {
                fFindListener.docked(fFindClient);
            } else {
                fFindListener.undocked(fFindClient);
            }
        }
    }

    /**
     * Recolors the execution display on either color preference change; the display may be null
     * between disposing one pane and building the next.
     */
    private class EditorPrefListener implements PrefListener {
        public void prefChanged(final PrefEvent e) {
            final String key = e.getPrefKey();
            if (key.equals("ColorsBackground") || key.equals("ColorsText")) {
                if (fExecutionArrowDisplay != null) {
                    fExecutionArrowDisplay.setColors(ColorPrefs.getBackgroundColor(), ColorPrefs.getTextColor());
                }
            }
        }
    }

    /**
     * Builds the codepad for the current pane with a container that exposes this view. Inside the
     * container, getSyntaxTextPane delegates to the view, and goToLine uses that delegate. The
     * codepad is also published as the editor's "Codepad" property.
     */
    private void createCodepad() {
        final CodepadContainer codepadContainer = new CodepadContainer() {
            public JComponent getComponent() {
                return EditorView.this;
            }

            public STPInterface getSyntaxTextPane() {
                return EditorView.this.getSyntaxTextPane();
            }

            public Codepad getCodepad() {
                return fCodepad;
            }

            public void goToLine(final int line) {
                EditorViewUtils.goToLine(getSyntaxTextPane(), line);
            }

            public void setStatusText(final String text) {
                fCallback.setStatusText(text);
            }
        };
        fCodepad = new Codepad(fSyntaxPane, fActionManager.getCodepadActionManager(), codepadContainer);
        fCallback.getCorrespondingEditor().putProperty("Codepad", fCodepad);
    }

	/**
	 * Only for M code that is not a buffer: the pane's state is saved first and then cleaned up.
	 */
	void saveAndCleanupEditorState() {
		if (SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) && !isBuffer()) {
			EditorStateManagerFactory.getEditorStateManager().saveState(fSyntaxPane);
			EditorStateManagerFactory.getEditorStateManager().cleanup(fSyntaxPane);
		}
	}

	/**
	 * Follows the same M-code-and-not-buffer rule as saveAndCleanupEditorState.
	 */
	void updateEditorState() {
        if (SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()) && !isBuffer()) {
			EditorStateManagerFactory.getEditorStateManager().updateState(fSyntaxPane);
        }
    }

    /**
     * Detaches this view from preferences, the backing store and the find registry, cleans up
     * actions and the pane, then drops references. Afterwards fSyntaxPane is null, so methods that
     * dereference it must not be called.
     */
    public void dispose() {
        Prefs.removeListener(fPrefListener);
        ColorPrefs.removeColorListener("ColorsBackground", fPrefListener);
        ColorPrefs.removeColorListener("ColorsText", fPrefListener);

        fBackingStore.removeBackingStoreEventListener(fBackingStoreEventListener);
        fBackingStore.removePropertyChangeListener(fBackingDataPropertyChangeListener);

        removeFindListener();

        fActionManager.cleanup();
        disposeSyntaxTextPane(fSyntaxPane);

        // Remove all references to avoid holding on to the Editor.
        fPrefListener = null;
        fSyntaxPane = null;
        fKeyListener = null;
        fCaretListener = null;
        fFindClient = null;
    }

    /**
     * Tears down the current margin, codepad and execution display, then detaches this view's
     * caret, key and dirty listeners from the given pane, removes its display component and cleans
     * it up.
     */
    private void disposeSyntaxTextPane(SyntaxTextPaneMultiView oldSyntaxPane) {
        fSyntaxPane.getContextMenu().removePopupMenuListener(fContextMenuListener);
        disposeBreakpointAlley();
        if(fCodepad!=null) {
            fCodepad.cleanup();
            fCodepad = null;
        }

        fExecutionArrowDisplay.dispose();
        fExecutionArrowDisplay = null;
        oldSyntaxPane.removeCaretListener(fCaretListener);
        oldSyntaxPane.removeKeyListener(fKeyListener);
        for (DirtyStateChangeListener dirtyListener : fDirtyStateChangeListeners) {
            oldSyntaxPane.getUndoManager().removeDirtyStateChangeListener(dirtyListener);
        }

        fCenterPanel.remove(oldSyntaxPane.getDisplayComponent());
        oldSyntaxPane.cleanup();
    }

    /**
     * Notifies any attached find parent, and unregisters the find client key only when no editors
     * remain open.
     */
    private void removeFindListener() {
        if (fFindListener != null) {
            fFindListener.closing(fFindClient);
        }
        //STOP Find related to the Editor
        if(MatlabEditorApplication.getInstance().getOpenEditors().isEmpty())
        {
          FindClientRegistry.unregister("EditorView");
        }
    }

    /**
     * Overrides the panel's focus request to forward it to the pane, and does nothing if there is
     * no pane or the view is not showing.
     */
    public void requestFocus() {
        if (fSyntaxPane != null && isShowing()) {
            fSyntaxPane.requestFocus();
        }
    }

    public STPInterface getSyntaxTextPane() {
        return fSyntaxPane;
    }

    /**
     * False when no margin exists or the margin is inactive.
     */
    public boolean isShowingBreakpointMargin() {
        return fBreakpointMargin != null && fBreakpointMargin.isActive();
    }

    /**
     * Resets command states for the current pane: find-again follows the shared string, selection
     * commands start disabled and bookmark commands follow the execution display. Codepad M-file
     * actions take four inputs: codepad enabled, M content, a non-empty selection, and whether the
     * pane is at a numeric value.
     */
    private void setInitialCommandStates() {
        enableFindAgain();
        enableSelectionDependentCommands(false);
        enableBookmarkDependentCommands();
        fActionManager.getCodepadActionManager().enableCodepadMFileActions(Codepad.isCodepadEnabled(), SyntaxTextPaneUtilities.isMCode(getSyntaxTextPane()), !fSyntaxPane.isSelectionEmpty(), Codepad.atNumericValue(fSyntaxPane));
    }

    private boolean hasBookmarks() {
        // False while no execution display exists, which disables the bookmark commands.
        return fExecutionArrowDisplay != null && !fExecutionArrowDisplay.getBookmarks().isEmpty();
    }

    private void enableBookmarkDependentCommands() {
        fActionManager.enableBookmarkDependentCommands(hasBookmarks());
    }

    private void enableSelectionDependentCommands(boolean isEnabled) {
        fActionManager.enableSelectionDependentActions(isEnabled);
    }

    /**
     * Does nothing when the shared string is null or empty. Bits 4, 2 and 1 of the find options
     * become three boolean flags in that order, and the text is scrolled clear of the find dialog
     * only when a match was found.
     */
    void doFindAgain(boolean searchBackward) {
        if (sFindString != null && !sFindString.isEmpty()) {
            if (SyntaxTextPaneUtilities.findString(sFindString, searchBackward, ((FindPrefs.getOptions() & 4) != 0),
                                                   ((FindPrefs.getOptions() & 2) != 0),
                                                   ((FindPrefs.getOptions() & 1) != 0))) {
                scrollTextFromBehindFindDialog();
            }
        }
    }

    /**
     * The selection becomes the shared find string even when it is null or empty; then no search
     * runs and the find-again actions are disabled.
     */
    private void doFindSel(boolean searchBackward) {
        String oldFindString = sFindString;

        sFindString = fSyntaxPane.getSelectedText();
        if (sFindString != null && !sFindString.isEmpty()) {
            if (SyntaxTextPaneUtilities.findString(sFindString, searchBackward, ((FindPrefs.getOptions() & 4) != 0),
                                                   ((FindPrefs.getOptions() & 2) != 0),
                                                   ((FindPrefs.getOptions() & 1) != 0))) {
                scrollTextFromBehindFindDialog();
            }
        }
        enableFindAgain();
        // The dialog's search field is updated only when the string actually changed.
        if (fFindListener != null && (oldFindString == null || !oldFindString.equals(sFindString))) {
            fFindListener.setSearchString(sFindString);
        }
    }

    /**
     * Scrolls only when a find window is open, so that a match is not hidden behind it.
     */
    private void scrollTextFromBehindFindDialog() {
        if (fFindListener != null && fFindListener.getWindow() != null) {
            EditorViewUtils.scrollTextAvoidingWindow(getSyntaxTextPane(), fFindListener.getWindow());
        }
    }

    /**
     * A file-backed view gives find-files its full path and labels the scope with its short name;
     * a buffer gives its short name and is labelled with its long name. Registering under the
     * fixed "EditorView" key puts this view's client in the registry entry whenever setActive
     * runs.
     */
    void addFindListener() {
        FindFilesController.setEditorFilename(isBackedByFile() ? getBackingFile().getPath() : getUiInfoProvider().getShortName());
        final String shortName = isBackedByFile() ? getUiInfoProvider().getShortName() : getUiInfoProvider().getLongName();
        final String found = MessageFormat.format(EditorUtils.lookup("find.editorcurrentfile"), shortName);
        String[] scopes = {found};
        FindClientRegistry.register("EditorView", fFindClient, scopes, true);
    }

    /**
     * Static, and it uses the event's own option bits rather than the stored find preferences.
     */
    private static void replaceAllRequested(FindEvent findEvent) {
        sFindString = findEvent.getFindString();
        String replaceString = findEvent.getReplaceString();
        SyntaxTextPaneUtilities.replaceAll(sFindString, replaceString,
                                           (findEvent.getOptions() & 4) != 0,
                                           (findEvent.getOptions() & 2) != 0,
                                           (findEvent.getOptions() & 1) != 0);
    }

    /**
     * Passes four option bits (8, 4, 2 and 1) as booleans in that order, and scrolls the text only
     * when a replacement happened.
     */
    private void doReplace(FindEvent findEvent) {
        sFindString = findEvent.getFindString();
        String replaceString = findEvent.getReplaceString();
        if (SyntaxTextPaneUtilities.replaceString(sFindString, replaceString,
                                                  (findEvent.getOptions() & 8) != 0,
                                                  (findEvent.getOptions() & 4) != 0,
                                                  (findEvent.getOptions() & 2) != 0,
                                                  (findEvent.getOptions() & 1) != 0)) {
            scrollTextFromBehindFindDialog();
        }
    }

    /**
     * Enabled exactly when the shared string is non-null and non-empty; static because the
     * find-again actions are set on ActionManager itself.
     */
    private static void enableFindAgain() {
        if (sFindString == null || sFindString.isEmpty()) {
            ActionManager.enableFindAgainActions(false);
        } else {
            ActionManager.enableFindAgainActions(true);
        }
    }

    /**
     * An empty selection is turned into null so the dialog opens without seed text; the dialog's
     * text is stored back as the shared find string.
     */
    void invokeFind() {
        sFindString = fSyntaxPane.getSelectedText();
        if (sFindString != null && sFindString.isEmpty()) {
            sFindString = null;
        }
        sFindString = FindDialog.invoke(fFindClient, sFindString, FindPrefs.getOptions()).getText();
    }

    /**
     * Seeds find-files with the selection, treating an empty selection as none.
     */
    void invokeFindFiles() {
        String search = fSyntaxPane.getSelectedText();
        if (search != null && search.isEmpty()) {
            search = null;
        }
        FindFilesLauncher.launch(search);
    }

    /**
     * Turns the pane's selection focus override on when the find window activates and off when it
     * deactivates; the null checks cover views already disposed.
     */
    private class FindDialogListener extends WindowAdapter {
        public void windowActivated(WindowEvent windowEvent) {
            if (fSyntaxPane != null) {
                SyntaxTextPaneUtilities.setSelFocusOverride(fSyntaxPane, true);
            }
        }

        public void windowDeactivated(WindowEvent windowEvent) {
            if (fSyntaxPane != null) {
                SyntaxTextPaneUtilities.setSelFocusOverride(fSyntaxPane, false);
            }
        }
    }

    private Frame getParentFrame() {
        return EditorUiUtils.getParentFrame(this);
    }

    /**
     * A hidden client is selected in the desktop; a client showing but not selected has its frame
     * restored from iconified, made visible and brought to front. Either way the active text
     * component is then activated.
     */
    private void bringForward() {
        Desktop desktop = EditorStartup.getParentDesktop();
        Component desktopClient = fCallback.getDesktopClient();
        // See if the editor appears in the current desktop tabbed pane
        if (!desktop.isClientShowing(desktopClient)) {
            desktop.setClientSelected(desktopClient, true);
        } else if (!desktop.isClientSelected(desktopClient)) {
            Frame frame = getParentFrame();

            // If the focused Frame is iconified, then deiconify it
            if (frame != null && frame.getState() == Frame.ICONIFIED) {
                frame.setState(Frame.NORMAL);
            }
            if (frame != null && !frame.isVisible()) {
                frame.setVisible(true);
            }
            desktop.toFront(desktopClient);
        }

        SyntaxTextPaneUtilities.activate(fSyntaxPane.getActiveTextComponent());
    }

    /**
     * The long name is passed as the print job's title.
     */
    private void doPrint(final int selectionStart, final int selectionEnd) {
        fSyntaxPane.printDocument(getUiInfoProvider().getLongName(), selectionStart, selectionEnd);
    }

    /**
     * When PrintSettings.useMacNativeFixes() is true, the native dialog runs on a new thread;
     * otherwise a result of 0 from the page-setup dialog commits the print preference changes.
     */
    private void doPageSetup() {
        if (PrintSettings.useMacNativeFixes()) {
            PageSetupRunnable pageSetup = new PageSetupRunnable();
            (new Thread(pageSetup)).start();
        } else if (DialogFactory.showPageSetup(getParentFrame(), EditorUtils.lookup("pagesetup.title"), EditorPrefsPrintPanel.createPrefsPanel()) == 0) {
            EditorPrefsPrintPanel.commitPrefsChanges(true);
        }
    }

    /**
     * Serializes the last page attributes, the editor print options and the logical font map into
     * a plist string for the native dialog, then parses the reply and stores the returned page
     * attributes and print options.
     */
    private class PageSetupRunnable implements Runnable {
        public void run() {
            Map<String, Object> inputArgs = new HashMap<String, Object>();
            inputArgs.put("PageAttributes", PrintUtils.PageAttributesHelper.getLastUsedPageAttributes());
            inputArgs.put("DesktopPrintOptions", EditorPrintUtils.getEditorPrintOptionsMap());
            inputArgs.put("JavaLogicalFontMap", PrintUtils.FontHelper.getLogicalFontMap());

            String plistString = NativeJava.showPageSetupDialog(PrintUtils.PListSerializer.hashMapToPListString(inputArgs));
            if (plistString != null) { // plistString is null if the user cancels Page Setup
                Map<String, Object> returnArgs = PrintUtils.PListSerializer.plistStringToHashMap(plistString);
                PrintUtils.PageAttributesHelper.setLastUsedPageAttributes((HashMap<String, Object>) returnArgs.get("PageAttributes"));
                EditorPrintUtils.setEditorPrintOptions((Map<String, Object>) returnArgs.get("DesktopPrintOptions"));
            }
        }
    }

    /**
     * Replaces the whole document and puts the caret at 0; undo history is not reset here, which
     * is why reload resets it afterwards.
     */
    public void setContents(final String contents) {
        try {
            fSyntaxPane.delete(0, fSyntaxPane.getLength());
            fSyntaxPane.insert(0, contents);
            fSyntaxPane.setCaretPosition(0);
        } catch (final BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * validate runs even when no margin existed, so the layout is refreshed either way.
     */
    private void disposeBreakpointAlley() {
        if (fBreakpointMargin != null) {
            fBreakpointMargin.dispose();
            fBreakpointMargin = null;
        }
        validate();
    }

    /**
     * The execution display sits at the east side of the pane's left panel and takes its colors
     * from the current color preferences.
     */
    private void initExecutionArrowAndBookmarkAlley(List<MarginProvider> applicableMarginProviders) {
        fExecutionArrowDisplay = new ExecutionArrowDisplay(fSyntaxPane, resolveDebugExecutionAdaptor(applicableMarginProviders));
        fExecutionArrowDisplay.setColors(ColorPrefs.getBackgroundColor(), ColorPrefs.getTextColor());
        fSyntaxPane.addToLeftPanel(fExecutionArrowDisplay, BorderLayout.EAST);
        validate();
    }

    /**
     * Returns a DummyExecutionDisplayAdapter when no margin provider applies, so the execution
     * display always receives an adapter.
     */
    private ExecutionDisplayAdapter resolveDebugExecutionAdaptor(List<MarginProvider> applicableMarginProviders) {
        return applicableMarginProviders.isEmpty() ?  new DummyExecutionDisplayAdapter() :
               applicableMarginProviders.get(0).buildExecutionAdapter(fCallback.getCorrespondingEditor());
    }

    /**
     * Toggles the bookmark on the line holding the selection dot, then refreshes bookmark command
     * enablement even when no display exists.
     */
    private void doToggleBookmark() {
        try {
            if (fExecutionArrowDisplay != null) {
                final int offset = fSyntaxPane.getSelectionDot();
                final int lineNumber = fSyntaxPane.getLineFromPos(offset);
                fExecutionArrowDisplay.toggleBookmark(lineNumber);
            }
            enableBookmarkDependentCommands();
        } catch (final BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * The display returns -1 when there is no earlier bookmark; otherwise the caret moves to the
     * start of that line.
     */
    private void doPrevBookmark() {
        try {
            if (fExecutionArrowDisplay != null) {
                final int offset = fSyntaxPane.getSelectionDot();
                final int lineNumber = fSyntaxPane.getLineFromPos(offset);
                final int newLineNumber = fExecutionArrowDisplay.prevBookmark(lineNumber);
                if (newLineNumber != -1) {
                    final int newOffset = fSyntaxPane.getLineStart(newLineNumber);
                    fSyntaxPane.select(newOffset, newOffset); // Select point between chars
                }
            }
        } catch (final BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * Mirror of doPrevBookmark: -1 from the display leaves the caret where it is.
     */
    private void doNextBookmark() {
        try {
            if (fExecutionArrowDisplay != null) {
                final int offset = fSyntaxPane.getSelectionDot();
                final int lineNumber = fSyntaxPane.getLineFromPos(offset);
                final int newLineNumber = fExecutionArrowDisplay.nextBookmark(lineNumber);
                if (newLineNumber != -1) {
                    final int newOffset = fSyntaxPane.getLineStart(newLineNumber);
                    fSyntaxPane.select(newOffset, newOffset); // Select point between chars
                }
            }
        } catch (final BadLocationException e) {
            Log.logException(e);
        }
    }

    /**
     * Shows the function list as a scrolling popup just below the component that fired the action,
     * at y equal to its height.
     */
    private void doFunctionMenu(final Component modeComponent) {
        PopupAction[] menuActions = EditorViewUtils.createFunctionPopupActions(fCallback.getCorrespondingEditor());
        final ScrollablePopupList popup = new ScrollablePopupList(menuActions);
        popup.showPopup(modeComponent, 0, modeComponent.getHeight());
    }

	/**
	 * From a toolbar button, the browser is anchored just below it: a button at screen (300, 50)
	 * with height 20 gives a rectangle starting at (300, 70) with the button's width and height.
	 * Any other source opens it unanchored.
	 */
	private void doFunctionBrowser(final ActionEvent event) {
		if (event.getSource() instanceof JButton) {
			final JButton button = (JButton)(event.getSource());
			final Point location = new Point(0, button.getSize().height);
			SwingUtilities.convertPointToScreen(location, button);
			FunctionBrowser.open(new Rectangle(location.x, location.y, button.getWidth(), button.getHeight()),
				     fSyntaxPane.getActiveTextComponent());
		} else {
			FunctionBrowser.open(fSyntaxPane.getActiveTextComponent());
        }
    }

    /**
     * Each activation registers this view's find client, and a focus request deferred during a
     * caret restore is served once.
     */
    void setActive() {
        addFindListener();
        if (fRequestFocusWhenActivated) {
            fRequestFocusWhenActivated = false;
            requestFocus();
        }
    }

    /**
     * Maps the pane's content type to an EditorLanguage and stores it as the editor's
     * "EditorLanguage" property; the not-null check runs only with assertions enabled.
     */
    private void updateCorrespondingEditorLanguage() {
        final EditorLanguage language = EditorLanguageUtils.findLanguage(fSyntaxPane.getContentType());
        assert(language != null) : "The language cannot be null";
        fCallback.getCorrespondingEditor().putProperty("EditorLanguage", language);
    }

    public BackingStore<Document> getBackingStore() {
        return fBackingStore;
    }

    public UiInfoProvider getUiInfoProvider() {
        return fUiInfoProvider;
    }

    /**
     * Attaches the listener to the current undo manager at once when a pane exists, and stores it
     * so later panes get it too; adding the same listener twice stores it twice.
     */
    public final void addDirtyStateChangeListener(DirtyStateChangeListener listener) {
        if (getSyntaxTextPane() != null) {
            getSyntaxTextPane().getUndoManager().addDirtyStateChangeListener(listener);
        }
        fDirtyStateChangeListeners.add(listener);
    }

    /**
     * Detaches the listener from the current pane and removes one stored copy from the list.
     */
    public final void removeDirtyStateChangeListener(DirtyStateChangeListener listener) {
        if (getSyntaxTextPane() != null) {
            getSyntaxTextPane().getUndoManager().removeDirtyStateChangeListener(listener);
        }
        fDirtyStateChangeListeners.remove(listener);
    }

    public final void addEditorViewListener(EditorViewListener listener) {
        fEditorViewListeners.add(listener);
    }

    public final void removeEditorViewListener(EditorViewListener listener) {
        fEditorViewListeners.remove(listener);
    }

    /**
     * Notifies listeners in registration order.
     */
    private void fireLanguageOrFilenameChanged() {
        for (EditorViewListener listener : fEditorViewListeners) {
            listener.languageOrFilenameChanged();
        }
    }

    public Codepad getCodepad() {
        return fCodepad;
    }

    public BreakpointMargin<? extends Breakpoint> getBreakpointMargin() {
        return fBreakpointMargin;
    }

    public ExecutionArrowDisplay getExecutionArrowDisplay() {
        return fExecutionArrowDisplay;
    }

    /**
     * Default distributor: looks up every EditorLayerProvider implementor through the implementors
     * cache on each call.
     */
    private static class OSGiEditorLayerProviderDistributor implements EditorLayerProviderDistributor {
        public Collection<EditorLayerProvider> getProviders() {
            return ImplementorsCacheFactory.getInstance().getImplementors(EditorLayerProvider.class);
        }
    }

    /**
     * Source of layer providers for initSyntaxTextPane; the four-argument constructor takes one so
     * callers can supply their own providers.
     */
    public interface EditorLayerProviderDistributor {
        Collection<EditorLayerProvider> getProviders();
    }
}

/*
 * Hosts one Live Editor document as a desktop client: it puts a RichTextComponent around a
 * RichDocument, binds them to a file backing store, and sends load, save, save-as, export, reload
 * and close through that store. Construction has two steps: setupBlankLiveEditorClient builds the
 * UI and support objects, then initializeWithBackingStore wires the LiveEditor, actions, key
 * bindings, toolstrip and listeners, and may run only once per client. DirtyStateSupport holds the
 * dirty flag that drives titles, save prompts and save-all enablement. Atomic flags and one static
 * export lock keep saves, save-as and exports from overlapping. Desktop client events drive
 * activation, save-on-blur, reload prompts and the close-then-dispose sequence.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.debug.BreakpointMargin;
import com.mathworks.matlab.api.debug.ExecutionArrowMargin;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorToolstripOptions;
import com.mathworks.matlab.api.editor.SaveOnBlur;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.mde.editor.EditorToolstripHoverNotifier;
import com.mathworks.mde.editor.EditorToolstripVisibilityListener;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.editor.debug.EditorToolstripRefreshManager;
import com.mathworks.mde.editor.debug.ToolstripRefreshListenerManager;
import com.mathworks.mde.editor.debug.ToolstripRefresher;
import com.mathworks.mde.editor.plugins.editordataservice.CustomKeyboardShortcutsFeature;
import com.mathworks.mde.editor.plugins.matlab.RunMenu;
import com.mathworks.mde.editor.plugins.matlab.RunMenuInfoCache;
import com.mathworks.mde.editor.plugins.matlab.RunMenuUnhandledException;
import com.mathworks.mde.find.FindFilesController;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mde.liveeditor.DirtyStateSupport.DirtyStateListener;
import com.mathworks.mde.liveeditor.client.PathActionInputSource;
import com.mathworks.mde.liveeditor.client.Utilities;
import com.mathworks.mde.liveeditor.plugins.execution.LiveEditorExecutionDockingManager;
import com.mathworks.mde.liveeditor.widget.rtc.AbstractDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.CachedLightweightBrowserFactory;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent.EventType;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentListener;
import com.mathworks.mde.liveeditor.widget.rtc.PageSettingsService;
import com.mathworks.mde.liveeditor.widget.rtc.PlainDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.RichTextComponent;
import com.mathworks.mde.liveeditor.widget.rtc.RtcDocumentCachedContent;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.dialog.SpecifyNewFilenameDialog;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mlwidgets.util.MatlabDropTargetListener;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MvmCancellationException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.publishparser.PublishParser;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.services.SystemServices;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.services.clipboardservice.ConnectorClipboardService;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.services.opc.OpcPackage;
import com.mathworks.services.opc.OpcPart;
import com.mathworks.services.opc.OpcRelationship;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.ImplementorsCacheFactory;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.Dialogs;
import com.mathworks.widgets.datamodel.AbstractBackingStore;
import com.mathworks.widgets.datamodel.AbstractBackingStore.UserInteractionModel;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore.FileChooserSetupDelegate;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore.SaveInterceptor;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientProperty;
import com.mathworks.widgets.desk.DTMenuBoundary;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.DTRecoverable;
import com.mathworks.widgets.desk.DTUnableToOpenException;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.editor.LiveCodeUtils;
import com.mathworks.widgets.editor.LiveCodeUtils.MFileTypeUnsupportedException;
import com.mathworks.widgets.editor.SaveOnBlurImpl;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SyncFailedException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static java.awt.event.KeyEvent.VK_F;
import static java.awt.event.KeyEvent.VK_F1;
import static java.awt.event.KeyEvent.VK_K;
import static java.awt.event.KeyEvent.VK_N;
import static java.awt.event.KeyEvent.VK_O;
import static java.awt.event.KeyEvent.VK_S;
import static java.awt.event.KeyEvent.VK_T;
import static javax.swing.KeyStroke.getKeyStroke;

/**
 * Desktop client for a single document. As ToolstripRefresher and ToolstripManager it rebuilds,
 * shows and selects its own toolstrip tabs. As DTRecoverable it writes its file path into the
 * desktop layout so the restore constructor can reopen it. Many Editor API methods near the end
 * throw UnsupportedOperationException instead of acting.
 */
public class LiveEditorClient extends DTClientBase
    implements Editor, DTRecoverable, ToolstripRefresher, ToolstripManager
{
    /**
     * Holds the dirty flag, keyed by the document's unique key. Titles, the close prompt,
     * doNegotiateSave's early return and save-all enablement all read it, so it is the state to
     * update whenever content is written or changed.
     */
    private DirtyStateSupport fDirtyStateSupport;
    /**
     * Controls autosave when the client is deactivated. Every save, save-as and dialog path turns
     * it off for its own duration and back on in a finally block, so a blur save never starts in
     * the middle of another write.
     */
    private SaveOnBlur fSaveOnBlur;
    /**
     * Document-bound Java actions. They are disabled from the start of loading until
     * LOADING_COMPLETE, and for the whole of an export, so the user cannot act on a half-loaded or
     * exporting document.
     */
    private ActionManager fActionManager;
    private RichTextComponent fRichTextComponent;
    private LiveEditor fLiveEditor;
    private LiveEditorToolstripTabFactory fToolstripTabFactory;
    /**
     * Kept in fields so dispose can detach exactly the listener instances that installListeners
     * attached.
     */
    private DocumentListener fDocumentListener;
    private DirtyStateListener fDirtyListener;
    private PropertyChangeListener fBackingStoreListener;
    /**
     * Per-operation cache of M and MLX content, filled by getMContentFromCacheOrFetch. Each save
     * path clears it when done, so the next save fetches fresh content rather than stale text.
     */
    private RtcDocumentCachedContent fRtcDocumentCachedContent = null;
    private ToolstripRefreshListenerManager fToolstripRefreshListenerManager;
    private EditorToolstripHoverNotifier fEditorToolstripHoverNotifier;
    private EditorToolstripVisibilityListener fVisibilityListener;
    private List<EditorEventListener> fEventListeners;
    private PrefListener fPrefListener;

    /**
     * Set while a save runs on this client. clientClosing vetoes the close while it is true, and
     * promptToReloadIfNecessary skips its disk check.
     */
    private AtomicBoolean fSaveProcessing = new AtomicBoolean(false);
    /**
     * Set while doNegotiateSaveAs runs. A second save-as request made during that time returns
     * false, unless the export lock is held.
     */
    private AtomicBoolean fSaveAsProcessing = new AtomicBoolean(false);

    /**
     * Set only by closeNoPrompt. It makes clientClosing approve the close at once, with no dirty
     * check and no save prompt.
     */
    private boolean fCloseNoPrompt;
    /**
     * Set when loading fails. From then on promptToReloadIfNecessary never reloads from disk; it
     * only marks the document as different from its source.
     */
    private boolean fErroredWhileLoading = false;
    private boolean fCloseClientWhileDirty = false;
    
    /**
     * Path actions (change folder, add to or remove from path, locate on disk) for the current
     * backing file. They are rebuilt whenever the backing path changes, and the field stays null
     * when the storage is not a file.
     */
    private com.mathworks.mlwidgets.explorer.model.actions.ActionManager fPathActionManager;

    /**
     * True from startLoadingProcess until endLoadingProcess. While it is true,
     * promptToReloadIfNecessary does not check the disk, so a load in progress cannot trigger a
     * reload prompt.
     */
    private AtomicBoolean fLoadOccurring = new AtomicBoolean(false);
    /**
     * Becomes true at the very end of initializeWithBackingStore. dispose reads it to decide
     * whether this client was registered as a debug toolstrip refresh observer and must be
     * removed.
     */
    private AtomicBoolean fBackingStoreSet = new AtomicBoolean(false);

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");

    private boolean fForceSaveSync = false ;

    /**
     * Layout attribute names read by the restore constructor. DT_RESTORE_FILE_NAME is the one
     * saveState writes, and the constructor checks it before FILE_NAME.
     */
    private static final String DT_RESTORE_FILE_NAME = "RichRditorFileName";
    private static final String FILE_NAME = "EditorFileName";
    private static final String PATH_DIALOG_HELP_PREFIX = "ml_env_ed";
    private static final String PARTS = "parts" ;
    private static final String RELATIONSHIPS = "relationships" ;
    /**
     * Extensions compared case-sensitively in getAppropriateFileNameWithExtension and
     * createDocumentTabContextMenu, and passed to the M-file chooser filters.
     */
    private static final String MLX_FILE_EXTENSION = "mlx";
    private static final String M_FILE_EXTENSION = "m";

    /**
     * Setting names under matlab.editor.outputs read by getOutputLimitQueryString.
     */
    private static final String OUTPUT_LIMIT_ENABLED_SETTING_NAME = "EnableOutputLimit";
    private static final String OUTPUT_LIMIT_SETTING_NAME = "OutputLimit";
    /**
     * Sentinel meaning that no outputLimit query parameter is sent, so the document keeps its own
     * default limit.
     */
    private static final Integer USE_DEFAULT_OUTPUT_LIMIT = -1;

    /**
     * Message for every Editor API method this client throws UnsupportedOperationException on.
     */
    private static final String UNIMPLEMENTED_API = "LiveEditorClient does not implement this API";
    // Used together to determine if we are on Linux
    private static final String LINUX = "Linux";
    /**
     * Read with System.getProperty. When the value starts with LINUX, the live save chooser
     * installs a listener that keeps the extension of the selected file in step with the selected
     * filter.
     */
    private static final String SYSTEM_OS_PROPERTY = "os.name";

    // Status bar info
    private LiveEditorStatusBar fStatusBar;
    
    /**
     * Resource keys for export status messages. handleSaveAsNonMlxFile starts from
     * EXPORT_COMPLETE_STATUS_KEY and switches to the failed or cancelled key only when the export
     * result says so.
     */
    private static final String EXPORT_START_STATUS_KEY = "export.start";
    private static final String EXPORT_FAILED_STATUS_KEY = "export.failed";
    private static final String EXPORT_CANCELLED_STATUS_KEY = "export.cancelled";
    private static final String EXPORT_COMPLETE_STATUS_KEY = "export.finish";
    
    /**
     * Allowed export targets, compared with the upper-cased extension of the chosen file, so
     * "report.pdf" and "report.PDF" both match "PDF". Any other extension produces the
     * unsupported-extension error before any export is tried.
     */
    private static final List<String> EXPORT_SUPPORTED_FORMATS = Arrays.asList(new String[] {"M", "PDF","HTML", "HTM", "TEX", "DOCX"});
        
    // Sections info
    private LiveEditorSectionsInfo fSectionsInfo;

    // Functions info
    private LiveEditorFunctionsInfo fFunctionsInfo;
    
    /**
     * Extension of the filter to preselect in the next save-as chooser. doSaveAs and
     * handleFunctionClassException set it and reset it to null after the negotiation.
     */
    private String fSelectedFileFilter;
    private String fDialogTitle;
    /**
     * Encoding chosen for an export to .m in the live-editor save interceptor. When set, it is
     * sent to the export call as the "Encoding" argument.
     */
    private Charset fMFileEncoding;
    /**
     * True when the content is a function or class that this product cannot save in live format.
     * The live chooser then offers only .m filters and builds the path from the default name.
     */
    private Boolean fSupportOnlyMFileFilterForSave = false;
    /**
     * Name offered in the save-as chooser through the default-name provider. It is recomputed by
     * updateDefaultFileName before each save negotiation.
     */
    private String fDefaultFileNameForSaveAsDialog = null;
    /**
     * Publishes the live editor's long name for untitled documents once loading has created them.
     */
    private BackingStoreUpdater fBackingStoreUpdater;
    /**
     * Static, so it is shared by every client. While any client holds it for an export,
     * doSaveOnBlur, doSaveAs and negotiateSaveWithErrorDialog on all clients skip their work.
     */
    private static final ReentrantLock onExportLock = new ReentrantLock();
    // Property map
    private final Map<String, Object> fPropertyMap = new HashMap<>();
    /**
     * Tracks execution state for this document key. setAsExecuting forwards to it, and dispose
     * releases it.
     */
    private LiveEditorLegacyExecutionTracker fLegacyExecutionTracker;

    /**
     * Fixed during setup from plain-code support. It selects between the lazy-load path and the
     * background-thread load in startLoadingProcess.
     */
    private boolean fIsLazyLoadOn = false;
    /**
     * Java actions registered under this document's key for the custom keyboard shortcuts feature.
     * It is created only in installCustomKeyBindings, so it stays null on the default-binding
     * path.
     */
    private LiveEditorJavaActions fLiveEditorJavaActions;
    /**
     * Every action id reported by the custom shortcuts feature. The save no-op logs a diagnostic
     * when this list is not empty.
     */
    private ArrayList<String> fActionIdsAdded = new ArrayList<>();

    /**
     * Restores a client from desktop layout data. The file named by the attribute opens in a rich
     * store if it has an MLX extension, otherwise in a plain store. A missing attribute or a file
     * that does not exist throws DTUnableToOpenException, so the desktop can skip this entry.
     */
    public LiveEditorClient(SimpleElement element) throws Exception {
        File backingFile = null;
        if (element.getAttribute(DT_RESTORE_FILE_NAME) != null) {
            backingFile = new File(element.getAttribute(DT_RESTORE_FILE_NAME));
        } else if (element.getAttribute(FILE_NAME) !=null) {
            backingFile = new File(element.getAttribute(FILE_NAME));
        }
        
        if (backingFile != null && backingFile.exists()) {
            AbstractDocumentBackingStore nonUntitledStore = null;
            //Create a new file backing store
            if (MlxFileUtils.isMlxExtensionFile(backingFile.getName())) {
                nonUntitledStore = RichDocumentBackingStore.createWithExistentBackingFile(backingFile);
            } else {
                nonUntitledStore = PlainDocumentBackingStore.createWithExistentBackingFile(backingFile);
            }
            // Blank setup must come first, because initializeWithBackingStore uses
            // fRichTextComponent, fDirtyStateSupport and fActionManager, which only setup creates.
            setupBlankLiveEditorClient();
            initializeWithBackingStore(nonUntitledStore);
            LiveEditorGroup.getInstance().doUpdateTitleAndIcon(this);
            // Make sure the live editor application is initialized
            LiveEditorApplication.getInstance();
        } else {
            // With no attribute at all the error message gets an empty path instead of failing on
            // null.
            final String backingFileAbsPath = (backingFile == null) ? "" : backingFile.getAbsolutePath();
            String errorMessage = MessageFormat.format(BUNDLE.getString("FileDoesNotExist.Label"), backingFileAbsPath);
            throw new DTUnableToOpenException(errorMessage);
        }
    }

    /**
     * Opens a client on an existing store. Validate throws IllegalArgumentException for any store
     * that is not file-based, before any UI is built.
     */
    public LiveEditorClient(AbstractDocumentBackingStore backingStore) throws Exception {
        Validate.isTrue((backingStore instanceof AbstractFileBackingStore),
                        "Backingstore is expected to be an instance of a AbstractFileBackingStore");
        setupBlankLiveEditorClient();
        initializeWithBackingStore(backingStore);
        LiveEditorGroup.getInstance().doUpdateTitleAndIcon(this);
    }

    /**
     * Builds only the UI. fLiveEditor stays null until initializeWithBackingStore runs, so most
     * members fail if that call is skipped.
     */
    public LiveEditorClient() throws Exception {
        setupBlankLiveEditorClient();
    }

    /**
     * Builds the document URL query from four pieces in a fixed order: line numbers pref,
     * clipboard temp dir, lazy-load flag, output limit. It then creates the component and every
     * support object keyed by the document, and registers the background-color listener and the
     * toolstrip visibility listener.
     */
    private void setupBlankLiveEditorClient() throws Exception {
        String lineNumberPrefQueryString = RichDocument.getLineNumberPrefQueryString(Prefs.getBooleanPref("EditorShowLineNumbers"));
        String clipboardPathQueryString = RichDocument.getClipboardPathQueryString(ConnectorClipboardService.getClipboardTempDir());
        fIsLazyLoadOn = MlxFileUtils.isPlainCodeInLiveEditorSupported();
        String lazyLoadQueryString = RichDocument.getLazyLoadQueryString(fIsLazyLoadOn);
        String outputLimitQueryString = getOutputLimitQueryString();
        RichDocument richDocument = new RichDocument(
            lineNumberPrefQueryString + clipboardPathQueryString + lazyLoadQueryString + outputLimitQueryString);
        richDocument.deferSetContentUntilViewportOpened(true);
        fRichTextComponent = new RichTextComponent(richDocument);
        fRtcDocumentCachedContent = new RtcDocumentCachedContent();
        // getUniqueKey reads the key from fRichTextComponent's document, so the component must
        // exist before DirtyStateSupport and the execution tracker are created.
        fDirtyStateSupport = new DirtyStateSupport(getUniqueKey());
        fActionManager = new ActionManager(fRichTextComponent.getDocument(), fDirtyStateSupport, this);
        fToolstripRefreshListenerManager = new ToolstripRefreshListenerManager();
        fEventListeners = new ArrayList<>();
        fLegacyExecutionTracker = new LiveEditorLegacyExecutionTracker(getUniqueKey());

        setAppendsAsteriskWhenDirty(true);
        setMultipleInstances(true);
        setGroup(LiveEditorGroup.getInstance());
        setPermitUserFullScreen(true);
        // On Windows with CEF the clients are heavyweight
        if (PlatformInfo.isWindows() && CachedLightweightBrowserFactory.isUsingCEF()) {
            // Windows with the CEF browser needs a heavyweight client; every other platform keeps
            // the default.
            setHeavyweight(true);
        }

        createStatusBar();
        createSectionsInfo();
        createFunctionInfo();

        setLayout(new BorderLayout());
        this.add(fRichTextComponent, BorderLayout.CENTER);
        updateBackgroundColor();
        fPrefListener = new LiveEditorPrefListener();
        ColorPrefs.addColorListener("ColorsBackground", fPrefListener);

        // refreshToolstrip uses this listener to hold back a refresh while the client is hidden
        // and apply it once the client is shown.
        fVisibilityListener = new EditorToolstripVisibilityListener(this, this);
        addHierarchyListener(fVisibilityListener);
    }
    
    /**
     * Binds the blank client to a store. fLiveEditor must exist before the file name sync and the
     * load, and loading starts before the actions, key bindings, path actions and listeners are
     * wired. The assert blocks a second call only when assertions are enabled.
     */
    public void initializeWithBackingStore(AbstractDocumentBackingStore backingStore) throws IOException, InterruptedException {
        assert !fBackingStoreSet.get() : "Backing store has already been set for LiveEditorClient";
        RichDocument document = fRichTextComponent.getDocument();
        fSaveOnBlur = new SaveOnBlurImpl(backingStore, fDirtyStateSupport);
        fLiveEditor = new LiveEditor(backingStore, document);
        syncFileNameWithLiveEditor();
        // Starts loading. With lazy loading off, the actual load runs later on a daemon thread, so
        // this returns before the content is present.
        startLoadingProcess(backingStore);

        //Set the default file name for saving and the default dialog title
        String defaultFileName = getDefaultFileName();
        fDefaultFileNameForSaveAsDialog = defaultFileName;
        fDialogTitle = Utilities.getDialogTitle(defaultFileName);

        // Backing-store actions are created only now, because ActionManager is built in setup
        // before any store exists.
        fActionManager.initializeBackingStoreActions((AbstractDocumentBackingStore) fLiveEditor.getBackingStore());
        fBackingStoreUpdater = new BackingStoreUpdater(getUniqueKey(), backingStore);
        // Gives the store the same cache the save paths fill, so content fetched once for type
        // detection can be reused during the write.
        backingStore.installContentCache(fRtcDocumentCachedContent);
        fEditorToolstripHoverNotifier = new EditorToolstripHoverNotifier(this,getUniqueKey(),"editor",
            Arrays.asList("run_section", "section"));

        // May only record the options for later, because refreshToolstrip waits until the client
        // is showing.
        refreshToolstripWithCurrentState();
        installDefaultEditorFeatures(backingStore);
        installKeyBindings(backingStore);
        createPathActionManager();
        installObservers();
        installClientListener();
        updateShortAndLongTitle();

        EditorToolstripRefreshManager.getInstance().addDebugToolstripRefreshObserver(this);
        // Set last, so dispose removes the refresh observer only when the registration above has
        // actually happened.
        fBackingStoreSet.set(true);
    }

    /**
     * Reacts only to the ColorsBackground key, the same key it is registered under in setup, and
     * repaints both this client and the browser component.
     */
    private class LiveEditorPrefListener implements PrefListener {

        @Override
        public void prefChanged(PrefEvent prefEvent) {
            if (prefEvent.getPrefKey().equals("ColorsBackground")) {
                updateBackgroundColor();
            }
        }
    }

    private void updateBackgroundColor() {
        Color color = ColorPrefs.getBackgroundColor();
        setBackground(color);
        fRichTextComponent.setBackgroundColor(color);
    }

    /**
     * Reads the two output settings and turns them into URL parameters. For example, enabled with
     * limit -1 gives ""; disabled with limit 500 gives "&enableOutputLimit=false&outputLimit=500".
     * If the settings lookup throws, the defaults (enabled, -1) stand and an empty string is
     * returned.
     */
    private static String getOutputLimitQueryString() {
        Integer outputLimit = USE_DEFAULT_OUTPUT_LIMIT;
        Boolean isOutputLimitEnabled = true;

        try {
            SettingPath outputSettingPath = SettingUtils.getSettingPath(new String[] {"matlab", "editor", "outputs"});
            isOutputLimitEnabled = SettingUtils
                .getSetting(outputSettingPath, Boolean.class, OUTPUT_LIMIT_ENABLED_SETTING_NAME).get();
            outputLimit = SettingUtils.getSetting(outputSettingPath, Integer.class, OUTPUT_LIMIT_SETTING_NAME).get();
        } catch (SettingException se) {
            Log.logException(se);
        }

        String isOutputLimitEnabledQueryString =
            isOutputLimitEnabled ? "" : "&enableOutputLimit=false";
        String outputLimitQueryString =
            outputLimit.equals(USE_DEFAULT_OUTPUT_LIMIT) ? "" : ("&outputLimit=" + Integer.toString(outputLimit));

        return (isOutputLimitEnabledQueryString + outputLimitQueryString);
    }

    /**
     * Registers one-shot LOADING_COMPLETE and LOADING_ERROR listeners, disables Java actions, then
     * either defers a lazy load until the viewport opens or queues a background load that waits
     * for document initialization.
     */
    private void startLoadingProcess(final AbstractDocumentBackingStore backingStore) throws InterruptedException {
        final RichDocument document = fRichTextComponent.getDocument();

        // Notify the LiveEditorTabManager that a load is occurring
        LiveEditorTabManager.handleClientStartLoadingProcess(this);

        // Sync the backing store at the end of the load
        document.addDocumentListener(EventType.LOADING_COMPLETE, new DocumentListener() {
            // Removes itself after the first completion, so a later reload does not run
            // endLoadingProcess again. sync runs first so freshly loaded content is not then
            // reported as out of sync.
            @Override
            public void eventFired(DocumentEvent documentEvent) {
                backingStore.sync();
                endLoadingProcess();
                document.removeDocumentListener(EventType.LOADING_COMPLETE, this);
            }
        });

        //If the loading fails, show an error dialog and close
        document.addDocumentListener(EventType.LOADING_ERROR, new DocumentListener() {
            // Detaches before showing the dialog, so repeated error events cannot open more than
            // one error dialog and close.
            @Override
            public void eventFired(DocumentEvent arg0) {
                document.removeDocumentListener(EventType.LOADING_ERROR, this);
                showLoadErrorAndClose();
            }
        });

        //Disable actions to prevent user from taking certain actions while LE is loading.
        fLoadOccurring.set(true);
        // Matched by enableJavaActions in endLoadingProcess. If LOADING_COMPLETE never fires, the
        // actions stay disabled.
        fActionManager.disableJavaActions();
        
        if (fIsLazyLoadOn) {
            // On the lazy path, listeners are installed on the calling thread before lazyLoad, so
            // no document event is missed.
            installListeners(backingStore);
            document.lazyLoad();
            //Defer the document load until the viewport is opened.
            document.deferLoadUntilViewportOpened();
        } else {
            // The non-lazy path waits for the document to initialize, then does the file IO on a
            // dedicated daemon thread so the EDT is not blocked.
            document.runWhenInitialized(new Runnable() {
                @Override
                public void run() {
                    ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("liveeditor/Load");
                    executor.submit(new Callable<Object>() {
                        public Object call() throws Exception {
                            // Install the listeners before any loading occurs.
                            installListeners(backingStore);
                            // An untitled store has no file. It loads an empty untitled document
                            // and publishes its generated long name instead of reading from disk.
                            if (backingStore.getFile() == null) {
                                fLiveEditor.getRichDocument().loadUntitledDocument();
                                fBackingStoreUpdater.publish(fLiveEditor.getLongName());
                            } else {
                                document.deferLoadUntilViewportOpened();
                                fLiveEditor.load();
                            }
                            // The callable must return an object.
                            return null;
                        }
                    });
                }
            });
        }
    }



    /**
     * Runs once when loading completes. It installs drag-and-drop, re-enables the actions, clears
     * the loading flag, focuses the browser window and recomputes save-all across all clients.
     */
    private void endLoadingProcess() {
        installSetDropListener();
        fActionManager.enableJavaActions();
        fLoadOccurring.set(false);
        fRichTextComponent.setFocusOfJavaScriptWindow();
        // Enable/disable save all based on other LE dirty state
        LiveEditorGroup.getInstance().updateSaveAllEnablement();
    }

    /**
     * Passes the long name of the live editor, with an extension where needed, to the rich document.
     */
    protected void syncFileNameWithLiveEditor() {
        // The document gets the long name, plus ".m" for an untitled plain-code store, so it
        // reports a file name with the right type even before the first save.
        String fileNameWithExtension = getAppropriateFileNameWithExtension(fLiveEditor.getLongName());
        RichDocument document = fLiveEditor.getRichDocument();
        document.setFileName(fileNameWithExtension);
    }

    //Returns the default File name - if the title is untitled, we may add the extension depending on the file type
    public String getDefaultFileName() {
        // Uses the short name. For example, an untitled plain store named "Untitled" gives
        // "Untitled.m", while a saved file keeps its name unchanged.
        return getAppropriateFileNameWithExtension(fLiveEditor.getShortName());
    }

    /**
     * Adds ".m" only when the store has no file and its extension is exactly "m". Every other
     * store returns the name unchanged.
     */
    private String getAppropriateFileNameWithExtension(String fileName) {
        // Populate the fileName with the appropriate extension.
        AbstractDocumentBackingStore backingStore = (AbstractDocumentBackingStore) fLiveEditor.getBackingStore();
        if (backingStore.getFile() == null && backingStore.getFileExtension().equals(M_FILE_EXTENSION)) {
            fileName = fileName + "." + M_FILE_EXTENSION;
        }
        return fileName;
    }

    public LiveEditor getLiveEditor() {
        return fLiveEditor;
    }

    /**
     * Selects this client in the desktop on the EDT. From any other thread it blocks with
     * invokeAndWait until the selection is done. Interruption or a failure in the runnable is only
     * logged.
     */
    @Override
    public void bringToFront() {
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                MatlabDesktopServices.getDesktop().setClientSelected(this, true);
            } else {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        MatlabDesktopServices.getDesktop().setClientSelected(LiveEditorClient.this, true);
                    }

                });
            }
        } catch (InterruptedException | InvocationTargetException e) {
            Log.logException(e);
        }
    }

    public LiveEditorStatusBar getStatusBar() {
        return fStatusBar;
    }
    
    /**
     * Cleans up any existing status bar before replacing it, so calling this again does not leave
     * the old bar's resources behind.
     */
    private void createStatusBar() {
        if (fStatusBar != null) {
            fStatusBar.cleanup();
        }
        fStatusBar = new LiveEditorStatusBar();
        setStatusBar(fStatusBar);
    }

    public LiveEditorSectionsInfo getSectionsInfo() {
        return fSectionsInfo;
    }

    private void createSectionsInfo() {
        fSectionsInfo = new LiveEditorSectionsInfo();
    }

    public LiveEditorFunctionsInfo getFunctionsInfo() {
        return fFunctionsInfo;
    }

    private void createFunctionInfo() {
        fFunctionsInfo = new LiveEditorFunctionsInfo();
    }
    
    public RichTextComponent getRichTextComponent() {
        return fRichTextComponent;
    }

    /**
     * Installs the save interceptor, chooser setup, default-name provider and backing-file
     * listener. The first three depend on whether the store is plain or rich.
     */
    private void installDefaultEditorFeatures(AbstractFileBackingStore<RichDocument> backingStore) {
        installSaveInterceptor(backingStore);
        installFileChooserSetupDelegate(backingStore);
        installDefaultFileNameProvider(backingStore);
        installBackingFileListener(backingStore);
    }
    
    private void installBackingFileListener(AbstractFileBackingStore<RichDocument> backingStore) {
        backingStore.addPropertyChangeListener("backingData", createPathToBackingFilePropertyChangeListener());
    }

    /**
     * Listens for backingData changes. A real path updates the document's file name and the
     * recent-files list. The empty sentinel, meaning the path was cleared, skips both. Either way
     * the path actions are rebuilt for the new location.
     */
    private PropertyChangeListener createPathToBackingFilePropertyChangeListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                assert ((evt.getNewValue() != null)
                    && ((evt.getNewValue().equals(AbstractBackingStore.BACKING_DATA_EMPTY_VALUE))
                        || (evt.getNewValue() instanceof java.lang.String))
                    && (!(evt.getNewValue().equals(evt.getOldValue())))) : "The new value should be a non-null String and different from the old value.";
                
                if (!evt.getNewValue().equals(AbstractBackingStore.BACKING_DATA_EMPTY_VALUE)) {
                    final String absoluteFilePath = (String) evt.getNewValue();
                    getLiveEditor().getRichDocument().setFileName(absoluteFilePath);
                    MatlabDesktopServices.getDesktop().getRecentFiles().addFile(LiveEditorGroup.getGroupName(), absoluteFilePath);
                }
                createPathActionManager();
            }
        };
    }

    /**
     * The provider reads the field when the chooser opens, so updateDefaultFileName must run
     * before a save negotiation to give a name that matches the content.
     */
    private void installDefaultFileNameProvider(AbstractFileBackingStore<RichDocument> backingStore) {
        backingStore.setDefaultFileNameProvider(new AbstractFileBackingStore.DefaultFileNameProvider() {
            public String getDefaultFileName() {
                return fDefaultFileNameForSaveAsDialog;
            }
        });
    }
    
    /**
     * Recomputes the chooser's default name. Scripts and unknown types keep getDefaultFileName. A
     * function or class takes its first declared name from the M parse tree, plus ".m" when the
     * live format cannot hold that type, otherwise plus the editor's extension. Listeners are told
     * through RENAMED only in that function/class case.
     */
    private void updateDefaultFileName(final String fileType) {
        fDefaultFileNameForSaveAsDialog = getDefaultFileName();
        fSupportOnlyMFileFilterForSave = false;
        if (!fileType.equals(LiveCodeUtils.SCRIPT) && !fileType.equals(LiveCodeUtils.UNKNOWN)) {
            BaseDocument lightDoc;
            // Uses cached M content when present, to avoid fetching content from the browser
            // again. Otherwise getDocument builds a fresh document from the current M text.
            if (fRtcDocumentCachedContent != null && fRtcDocumentCachedContent.hasCachedMContent()) {
                lightDoc = (BaseDocument) getDocumentFromCode(fRtcDocumentCachedContent.getMContent());
            } else {
                lightDoc = (BaseDocument) this.getDocument();
            }
            final BaseDocument finalLightDoc = lightDoc;
            if (fileType.equals(LiveCodeUtils.FUNCTION)) {
                // sync up the editor thread
                if (!SwingUtilities.isEventDispatchThread()) {
                    // The parse tree is read on the EDT. Off-EDT callers block with invokeAndWait,
                    // and an interruption is logged and leaves the previous default name in place.
                    try {
                        SwingUtilities.invokeAndWait(() -> {
                            fDefaultFileNameForSaveAsDialog = MDocumentUtils
                                .getFirstFunctionName(MDocumentUtils.getMTree(finalLightDoc));
                        });
                    } catch (InterruptedException | InvocationTargetException e) {
                        Log.logException(e);
                    }
                } else {
                    fDefaultFileNameForSaveAsDialog = MDocumentUtils
                        .getFirstFunctionName(MDocumentUtils.getMTree(finalLightDoc));
                }
                // Restricts the next save chooser to .m when live functions are unavailable. The
                // class branch below does the same for live classes.
                fSupportOnlyMFileFilterForSave = !MlxFileUtils.areLiveFunctionsAvailable();
            } else {
                // sync up the editor thread
                if (!SwingUtilities.isEventDispatchThread()) {
                    try {
                        SwingUtilities.invokeAndWait(() -> fDefaultFileNameForSaveAsDialog = MDocumentUtils
                            .getFirstClassName(MDocumentUtils.getMTree(finalLightDoc)));
                    } catch (InterruptedException | InvocationTargetException e) {
                        Log.logException(e);
                    }
                } else {
                    fDefaultFileNameForSaveAsDialog = MDocumentUtils.getFirstClassName(MDocumentUtils.getMTree(finalLightDoc));
                }
                fSupportOnlyMFileFilterForSave = !MlxFileUtils.areLiveClassesAvailable();
            }
            // For example, first function "foo" with live functions unavailable gives "foo.m".
            // With them available, "foo" gets the editor's own extension.
            fDefaultFileNameForSaveAsDialog = fDefaultFileNameForSaveAsDialog + "." + (fSupportOnlyMFileFilterForSave ? "m" : fLiveEditor.getFileExtension());
            // notify listeners of the new default name
            fireEditorEvent(EditorEvent.RENAMED);
        }
    }
    
    /**
     * Checks only documents whose long name is an MLX file. A plain .m document may hold any type;
     * for the rest, LiveCodeUtils throws MFileTypeUnsupportedException when the type is
     * unsupported.
     */
    private void checkIfFileTypeSupported(final String fileType) throws MFileTypeUnsupportedException {
        if (MlxFileUtils.isMlxFile(fLiveEditor.getLongName())) {
            LiveCodeUtils.throwExceptionForUnsupportedFileType(fileType);
        }
    }

    private void installFileChooserSetupDelegate(AbstractFileBackingStore<RichDocument> backingStore) {
        backingStore.setFileChooserSetupDelegate(createFileChooserSetupDelegateForBackingStore(backingStore));
    }

    private FileChooserSetupDelegate createFileChooserSetupDelegateForBackingStore(AbstractFileBackingStore<RichDocument> backingStore) {
        if (backingStore instanceof PlainDocumentBackingStore) {
            return createPlainEditorFileChooserSetupDelegate((PlainDocumentBackingStore)backingStore);
        }
        else {
            return createLiveEditorFileChooserSetupDelegate();
        }
    }

    /**
     * Chooser setup for plain-code stores. It offers one filter per encoding, listing the current
     * encoding, UTF-8 and the legacy encoding, without duplicates.
     */
    private FileChooserSetupDelegate createPlainEditorFileChooserSetupDelegate(final PlainDocumentBackingStore backingStore) {
        return new FileChooserSetupDelegate() {
            
            // Adds filters in a fixed order. For example, a current encoding of windows-1252 with
            // the same legacy encoding gives two filters (windows-1252, then UTF-8). A UTF-8 file
            // with a Shift_JIS legacy encoding gives UTF-8, then Shift_JIS.
            private List<FileExtensionFilter> populateFileFilters(List<FileExtensionFilter> filters, String key, String fileExtension) {
                String currentEncoding = SystemServices.NameForCharset(backingStore.getFileEncoding());
                if (!currentEncoding.equals(StandardCharsets.UTF_8.name())) {
                    filters.add(new FileExtensionFilter(MJUtilities.intlString(key) + " (" + currentEncoding + ")", fileExtension, true));
                }
                filters.add(new FileExtensionFilter(MJUtilities.intlString(key) + " (" + StandardCharsets.UTF_8.name() + ")", fileExtension, true));
                String legacyEncoding = SystemServices.getLegacyEncoding();
                if (!legacyEncoding.equals(StandardCharsets.UTF_8.name()) && !legacyEncoding.equals(currentEncoding)) {
                    filters.add(new FileExtensionFilter(MJUtilities.intlString(key) + " (" + legacyEncoding + ")", fileExtension, true));
                }
                return filters;
            }
            
            public void setupFileChooser(MJFileChooserPerPlatform platformSpecificFileChooser) {
                platformSpecificFileChooser.setMultiSelectionEnabled(false);
                platformSpecificFileChooser.setAcceptAllFileFilterUsed(true);
                platformSpecificFileChooser.setIncludeFilterExtension(true);
                List<FileExtensionFilter> allFilters = new ArrayList<FileExtensionFilter>();
                // Assumes the chooser already has a selected file, normally the default name from
                // the provider.
                String selectedFileName = platformSpecificFileChooser.getSelectedFile().getName();
                String suggestedFileExtension = getSuggestedFileExtension(selectedFileName);
                // When the suggested name carries the editor's own extension, the chooser gets M
                // filters plus the live-code filters. Otherwise it gets all-files filters per
                // encoding, and the generic accept-all filter is turned off because those filters
                // replace it.
                if (suggestedFileExtension.equalsIgnoreCase(fLiveEditor.getFileExtension())) {
                    allFilters = populateFileFilters (allFilters, "filter.MFiles", M_FILE_EXTENSION);
                    LiveCodeFileExtensionFilterContributor liveEditorFilterContributor = new LiveCodeFileExtensionFilterContributor();
                    allFilters.addAll(liveEditorFilterContributor.getDialogFilters());
                }
                else {
                    allFilters = populateFileFilters (allFilters, "filechooser.platform.all", "*");
                    platformSpecificFileChooser.setAcceptAllFileFilterUsed(false);
                }
                platformSpecificFileChooser.addChoosableFileFilters(allFilters);
            }
        };
    }
    
    private FileChooserSetupDelegate createLiveEditorFileChooserSetupDelegate() {
        return new FileChooserSetupDelegate() {
            
            // currentEncoding is empty, so only the legacy-versus-UTF-8 comparison decides whether
            // a second M filter is added.
            private List<FileExtensionFilter> populateMFileFilters(List<FileExtensionFilter> allFilters) {
                String currentEncoding = "";
                allFilters.add(new FileExtensionFilter(MJUtilities.intlString("filter.MFiles") + " (" + StandardCharsets.UTF_8.name() + ")", M_FILE_EXTENSION, true));
                String legacyEncoding = SystemServices.getLegacyEncoding();
                if (!legacyEncoding.equals(StandardCharsets.UTF_8.name()) && !legacyEncoding.equals(currentEncoding)) {
                    allFilters.add(new FileExtensionFilter(MJUtilities.intlString("filter.MFiles") + " (" + legacyEncoding + ")", M_FILE_EXTENSION, true));
                }
                return allFilters;
            }
            
            public void setupFileChooser(MJFileChooserPerPlatform platformSpecificFileChooser) {
                platformSpecificFileChooser.setMultiSelectionEnabled(false);
                platformSpecificFileChooser.setAcceptAllFileFilterUsed(false);
                platformSpecificFileChooser.setIncludeFilterExtension(true);
                List<FileExtensionFilter> allFilters = new ArrayList<FileExtensionFilter>();
                String currentPath;
                final String defaultFileExtension;
                // The M-only case rebuilds the path from the chooser's current folder and the
                // computed default name. This swaps out the original extension, for example
                // "foo.mlx" becomes "<folder>/foo.m".
                if (fSupportOnlyMFileFilterForSave) {
                    final String currentDirectory = platformSpecificFileChooser.getSelectedFile().getParent();
                    currentPath = new File(currentDirectory, fDefaultFileNameForSaveAsDialog).getAbsolutePath();
                    allFilters = populateMFileFilters(allFilters);
                    defaultFileExtension = M_FILE_EXTENSION;
                } else {
                    currentPath = platformSpecificFileChooser.getSelectedFile().getAbsolutePath();
                    LiveCodeFileExtensionFilterContributor liveEditorFilterContributor = new LiveCodeFileExtensionFilterContributor();
                    allFilters.addAll(liveEditorFilterContributor.getDialogFilters());
                    allFilters = populateMFileFilters(allFilters);
                    // An explicit filter from doSaveAs or handleFunctionClassException takes
                    // precedence over the editor's own extension.
                    defaultFileExtension = (fSelectedFileFilter != null) ? fSelectedFileFilter : fLiveEditor.getFileExtension();
                }
                platformSpecificFileChooser.addChoosableFileFilters(allFilters);
                if ((System.getProperty(SYSTEM_OS_PROPERTY).startsWith(LINUX))) {
                    // On Linux, keep the extension of the selected file in step with the selected filter.
                    platformSpecificFileChooser.addChangeListener(new ChangeListener() {
                        // Takes the extension from the first pattern by dropping its first two
                        // characters; "*.m" gives "m". The selected file is then adjusted to
                        // match: "notes" becomes "notes.m", and "notes.txt" becomes "notes.txt.m".
                        @Override
                        public void stateChanged(ChangeEvent e) {
                            MJFileChooserPerPlatform fileChooser = (MJFileChooserPerPlatform) e.getSource();
                            String fileExtentionWithoutAsterisk = ((com.mathworks.mwswing.FilePatternFilter) fileChooser.getFileFilter()).getPatterns()[0].substring(2);
                            File selectedfile = fileChooser.getSelectedFile();
                            if (selectedfile != null) {
                                final String fileExtension = FilenameUtils
                                    .getExtension(selectedfile.getName());
                                if (!(fileExtension.equalsIgnoreCase(fileExtentionWithoutAsterisk))) {
                                    final StringBuilder correctedFileName = new StringBuilder(
                                        selectedfile.toString()).append('.')
                                            .append(fileExtentionWithoutAsterisk);
                                    fileChooser.setSelectedFile(new File(correctedFileName.toString()));
                                }
                            }
                        }
                    });
                }
                Utilities.setupFileChooserForSelectFileFilter(platformSpecificFileChooser, currentPath,
                        allFilters, defaultFileExtension);
            }
        };
    }
    
    private void installSaveInterceptor(AbstractFileBackingStore<RichDocument> backingStore) {
        backingStore.setSaveInterceptor(createSaveInterceptorForBackingStore(backingStore));
    }
    
    private SaveInterceptor createSaveInterceptorForBackingStore(AbstractFileBackingStore<RichDocument> backingStore) {
        if (backingStore instanceof PlainDocumentBackingStore) {
            return createSaveInterceptorForPlainEditor((PlainDocumentBackingStore)backingStore);
        }
        else {
            return createSaveInterceptorForLiveEditor();
        }
    }
    
    /**
     * Save hooks for plain-code stores. Plain save checks with EditorUtils whether writing is
     * allowed. Saving as MLX converts the content and opens the new file instead of writing
     * directly.
     */
    private SaveInterceptor createSaveInterceptorForPlainEditor(final PlainDocumentBackingStore backingStore) {
        return new AbstractFileBackingStore.SaveInterceptor() {
            
            @Override
            public boolean saveAboutToHappen(File existingFile, UserInteractionModel userInteractionModel) {
                // An untitled document has no file, so its long name stands in as the path checked
                // for save permission.
                File file = fLiveEditor.getFile();
                if (file == null) {
                    file = new File(fLiveEditor.getLongName());
                }
                return EditorUtils.isAllowedToSave(file, fRichTextComponent, userInteractionModel);
            }

            @Override public boolean saveAsAboutToHappen(final File existingFile, final File newFile,
                                                         final UserInteractionModel interactionModel) {

                // An MLX target first checks that the code can be live code; functions or classes
                // not supported in live form give a specific error. Conversion then runs on a
                // daemon thread, and false is returned so the store does not also write the file
                // itself.
                if (MlxFileUtils.isMlxFile(newFile.getAbsolutePath())) {
                    try {
                        LiveCodeUtils.checkIfContentSupported((BaseDocument) getDocument());
                    } catch (MFileTypeUnsupportedException fileTypeEx) {
                        String errMessage = "";
                        if (fileTypeEx.getMFileType().equals(LiveCodeUtils.FUNCTION)) {
                            errMessage = EditorUtils.lookup("error.savingWithFunctionsForMFile");
                        } else {
                            errMessage = EditorUtils.lookup("error.savingWithClassesForMFile");
                        }
                        interactionModel.communicateError(errMessage, EditorUtils.EDITOR_TITLE);
                        return false;
                    } catch (Exception fileTypeEx) {
                        interactionModel.communicateError(
                            MessageFormat.format(EditorUtils.lookup("error.SaveAsMlx"),
                                fileTypeEx.getLocalizedMessage()),
                            EditorUtils.EDITOR_TITLE);
                        return false;
                    }

                    final Runnable saveTask = new Runnable() {
                        public void run() {
                            handleSavePlainAsMlxFile(newFile, interactionModel);
                        }
                    };

                    ThreadUtils.newSingleDaemonThreadExecutor("SaveThread").submit(saveTask);
                    return false;
                }

                // Save-as is allowed when overwriting this document's own file, or when no other
                // editor already has the target open.
                boolean selfOverwrite = FileUtils.areFilesTheSame(existingFile, newFile);
                boolean knownEditor =
                    LiveEditorApplication.getInstance().isEditorOpen(new FileStorageLocation(newFile));
                boolean allowedToSave = selfOverwrite || !knownEditor;

                if (!allowedToSave) {
                    final String msg = MessageFormat.format("File already open", newFile.getName());
                    interactionModel.communicateError(msg, fDialogTitle);
                }

                return allowedToSave;
            }
            
            // Picks the pending encoding from the filter text. A description containing "UTF-8"
            // selects UTF-8, one containing the legacy name selects that charset, and anything
            // else passes null. A file name the dialog class rejects is then replaced by the
            // user's corrected name.
            public File possiblyModifyFileToSaveAsTo(File newFile, String encoding) {
                Charset selectedEncoding = null;
                String legacyEncoding = SystemServices.getLegacyEncoding();
                if (encoding.contains(StandardCharsets.UTF_8.name())) {
                    selectedEncoding = StandardCharsets.UTF_8;
                } else if (encoding.contains(legacyEncoding)) {
                    selectedEncoding = SystemServices.CharsetForName(legacyEncoding);
                }
                backingStore.setPendingFileEncoding(selectedEncoding);
                if (SpecifyNewFilenameDialog.shouldShowDialog(newFile)) {
                    Frame owner = getParentFrame(LiveEditorClient.this);
                    newFile = SpecifyNewFilenameDialog.getNewFilenameForBadFilename(newFile,
                                                                                    fDialogTitle,
                                                                                    owner);
                }
                return newFile;
            }
        };
    }
    
    /**
     * Save hooks for live documents. A target with a different extension becomes an export on a
     * daemon thread; a target with the editor's own extension goes through the normal store write.
     */
    private SaveInterceptor createSaveInterceptorForLiveEditor() {
        return new AbstractFileBackingStore.SaveInterceptor() {
            
            @Override
            public boolean saveAboutToHappen(File existingFile, UserInteractionModel userInteractionModel) {
                File file = fLiveEditor.getFile();
                if (file == null) {
                    file = new File(fLiveEditor.getLongName());
                }
                return EditorUtils.isAllowedToSave(file, fRichTextComponent, userInteractionModel);
            }

            @Override public boolean saveAsAboutToHappen(final File existingFile, final File newFile,
                                                         final UserInteractionModel interactionModel) {

                // Returning false stops the store's own write, because handleSaveAsNonMlxFile
                // performs the export and reports its own outcome.
                if (!MlxFileUtils.checkFileExtension(newFile.getAbsolutePath(), fLiveEditor.getFileExtension())) {
                    final Runnable saveTask = new Runnable() {
                        public void run() {
                            handleSaveAsNonMlxFile(newFile, interactionModel);
                        }
                    };

                    ThreadUtils.newSingleDaemonThreadExecutor("SaveThread").submit(saveTask);
                    return false;
                }

                boolean selfOverwrite = FileUtils.areFilesTheSame(existingFile, newFile);
                boolean knownEditor =
                    LiveEditorApplication.getInstance().isEditorOpen(new FileStorageLocation(newFile));
                boolean allowedToSave = selfOverwrite || !knownEditor;

                if (!allowedToSave) {
                    final String msg = MessageFormat.format("File already open", newFile.getName());
                    interactionModel.communicateError(msg, fDialogTitle);
                }

                return allowedToSave;
            }
            
            public File possiblyModifyFileToSaveAsTo(File newFile, String encoding) {
                // Only .m targets set an encoding. Text matching neither UTF-8 nor the legacy name
                // falls back to UTF-8, so an M export always has an explicit encoding.
                if (MlxFileUtils.checkFileExtension(newFile.getAbsolutePath(), M_FILE_EXTENSION)) {
                    String legacyEncoding = SystemServices.getLegacyEncoding();
                    if (encoding.contains(StandardCharsets.UTF_8.name())) {
                        fMFileEncoding = StandardCharsets.UTF_8;
                    } else if (encoding.contains(legacyEncoding)) {
                        fMFileEncoding = SystemServices.CharsetForName(legacyEncoding);
                    } else {
                        fMFileEncoding = StandardCharsets.UTF_8;
                    }
                }
                if (SpecifyNewFilenameDialog.shouldShowDialog(newFile)) {
                    Frame owner = getParentFrame(LiveEditorClient.this);
                    newFile = SpecifyNewFilenameDialog.getNewFilenameForBadFilename(newFile, fDialogTitle,
                        owner);
                }
                return newFile;
            }
        };
    }
    
    /**
     * Returns the text after the last dot, but only when the dot is neither first nor last.
     * "a.mlx" gives "mlx"; ".bashrc" and "a." both give "".
     */
    private String getSuggestedFileExtension(final String fileName) {
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex > 0 && (dotIndex < (fileName.length() - 1))) {
            return fileName.substring(dotIndex + 1);
        }
        return "";
    }

    /**
     * Formats the generic save error with the upper-cased extension and the underlying message,
     * shown under the dialog title.
     */
    private void showSaveError(
        UserInteractionModel interactionModel, String fileExtension, String localizedMsg) {
        final String msg = MessageFormat.format(BUNDLE.getString("error.saveToGeneric"),
            fileExtension, localizedMsg);
        interactionModel.communicateError(msg, fDialogTitle);
    }

    /**
     * Converts the current M text into rich-script form relative to the MATLAB current folder,
     * writes it, opens the new file in the matching editor and closes this client without a
     * prompt. Any failure is reported through the interaction model and leaves this client open.
     */
    private void handleSavePlainAsMlxFile(File newFile, UserInteractionModel interactionModel)
        throws NullPointerException {

        Objects.requireNonNull(newFile, "newFile must not be null");
        Objects.requireNonNull(interactionModel, "interactionModel must not be null");

        try {
            String mlxContent =
                PublishParser.convertMToRichScript(MatlabPath.getCWD(), this.getMContent());
            MlxFileUtils.write(newFile, mlxContent);
            EditorUtils.openFileInAppropriateEditor(newFile);
            closeNoPrompt();
        } catch (Exception e) {
            // report the error to the user
            interactionModel.communicateError(
                MessageFormat.format(EditorUtils.lookup("error.SaveAsMlx"), e.getLocalizedMessage()),
                EditorUtils.EDITOR_TITLE);
        }
    }

    /**
     * Exports the live document through MATLAB to a supported format. It checks the extension and
     * that an existing target can be written, then holds the static export lock while the export
     * runs and reports start and end in the status bar.
     */
    private void handleSaveAsNonMlxFile(File newFile, UserInteractionModel interactionModel)
        throws NullPointerException {

        Objects.requireNonNull(newFile, "newFile must not be null");
        Objects.requireNonNull(interactionModel, "interactionModel must not be null");

        MJFrame statusBarFrame = MJFrame.getFrame(this.getParentFrame(this));

        String statusMessageKey = EXPORT_COMPLETE_STATUS_KEY;
        String originalFileExtension = FilenameUtils.getExtension(newFile.getAbsolutePath());
        String fileExtension = originalFileExtension.toUpperCase();

        if (!EXPORT_SUPPORTED_FORMATS.contains(fileExtension)) {
            String errMsg =
                MessageFormat.format(BUNDLE.getString("error.saveToUnsupportedExtension"), newFile);
            interactionModel.communicateError(errMsg, fDialogTitle);
            return;
        }
        // check that an existing destination file can be written
        if (newFile.exists()) {
            // Opening an existing file in append mode tests that it can be written without
            // truncating it. A read-only or locked file gives an error before any export work
            // starts.
            FileOutputStream outputStream = null;
            try {
                // if there is any error associated with the file then it opens an exception.
                outputStream = new FileOutputStream(newFile, true);
            } catch (IOException fileException) {
                this.showSaveError(interactionModel, fileExtension,
                    fileException.getMessage());
                    return;
            } finally {
                // Closing of the stream
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException fileException) {
                    }
                }
            }
        }
        try {
            // Disable Java actions while the document export is being performed.
            onExportLock.lock();
            // The lock is held for the entire export. Every other client's save, save-as and blur
            // save check it and skip while it is held.
            fActionManager.disableJavaActions();
            if (statusBarFrame != null) {
                GlobalCursor.setWait(statusBarFrame);
            }
            Utilities.setStatusMessage(
                MessageFormat.format(BUNDLE.getString(EXPORT_START_STATUS_KEY), fileExtension));

            // Arguments are the document key, Destination with the absolute path, OpenExportedFile
            // true, and Encoding only when an M encoding was chosen in the interceptor.
            List<Object> exportFevalParams = new ArrayList<>();
            exportFevalParams.add(fLiveEditor.getRichDocument().getUniqueKey());
            exportFevalParams.add("Destination");
            exportFevalParams.add(newFile.getAbsolutePath());
            exportFevalParams.add("OpenExportedFile");
            exportFevalParams.add(true);
            if (fMFileEncoding != null) {
                exportFevalParams.add("Encoding");
                exportFevalParams.add(SystemServices.NameForCharset(fMFileEncoding));
            }

            FutureFevalResult future = MvmFactory.getCurrentMVM().feval(
                "matlab.desktop.editor.internal.exportDocumentByID", exportFevalParams.toArray());

            // No future is treated as a failed export. Otherwise get() blocks this daemon thread
            // until MATLAB finishes. An execution error counts as failed; cancellation or
            // interruption counts as cancelled.
            if (future == null) {
                statusMessageKey = EXPORT_FAILED_STATUS_KEY;
            } else {
                try {
                    future.get();
                } catch (MvmExecutionException ex) {
                    statusMessageKey = EXPORT_FAILED_STATUS_KEY;
                } catch (MvmCancellationException | InterruptedException ex) {
                    statusMessageKey = EXPORT_CANCELLED_STATUS_KEY;
                }
            }
        } finally {
            // Enable Java actions again.
            fActionManager.enableJavaActions();
            // The finally block always restores the actions, posts exactly one final status
            // message, clears the wait cursor and releases the lock, whichever way the export
            // ended.
            Utilities.setStatusMessage(BUNDLE.getString(statusMessageKey));
            if (statusBarFrame != null) {
                GlobalCursor.clear(statusBarFrame);
            }
            onExportLock.unlock();
        }
    }

    private void installKeyBindings(AbstractDocumentBackingStore backingStore) {
        // Install keybindings from custom keyboard shortcuts feature
        if (CustomKeyboardShortcutsFeatureSwitch.isFeatureOnForFile(backingStore)) {
            // The custom map is placed over the component's existing map as its parent chain, so
            // bindings added later take precedence while existing ones keep working.
            InputMap inputMap = fRichTextComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            MInputMap customInputMap = new MInputMap();
            customInputMap.setParent(inputMap);
            fRichTextComponent.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, customInputMap);

            installCustomKeyBindings();
        } else {
            installDefaultKeyBindings();
        }
    }

    private void installDefaultKeyBindings() {
        // F1 is bound to a no-op
        addKeyBindings("help-on-selection", getKeyStroke(VK_F1, 0), new MJAbstractAction() {
            // Binding a key to a no-op consumes it in this component, so Java bindings further up
            // the component tree do not act on F1, Save or Ctrl/Cmd+T.
            public void actionPerformed(ActionEvent e) {
                // do nothing
            }
        });
        // Ctrl+S or Cmd+S is bound to a no-op
        int shortCut = PlatformInfo.isMacintosh() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        // Shortcut modifier is Cmd on Mac and Ctrl elsewhere. Adding SHIFT_DOWN_MASK below gives
        // Ctrl/Cmd+Shift+F, because the masks are separate bits.
        addKeyBindings("save", getKeyStroke(VK_S, shortCut), new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // do nothing
            }
        });
        addKeyBindings("uncomment", getKeyStroke(VK_T, shortCut), new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // do nothing
            }
        });
        addKeyBindings("open-new", getKeyStroke(VK_O, shortCut), new MJAbstractAction() {
            // Ctrl/Cmd+O opens the file dialog, with this client as the owner.
            public void actionPerformed(ActionEvent e) { LiveEditorApplication.doOpen(LiveEditorClient.this);
            }
           
        });
        // Ctrl+N or Cmd+N should create a new M File
        addKeyBindings("new-mfile", getKeyStroke(VK_N, shortCut), new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                executeNewMFileAction();
            }
        });
        addKeyBindings("find-files", getKeyStroke(VK_F, shortCut + InputEvent.SHIFT_DOWN_MASK), new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                launchFindFiles(getSelection());
            }
        });
        // Only on Mac is Cmd+K claimed with a no-op, so it does not reach the command window
        // binding.
        if (PlatformInfo.isMacintosh()) {
            addKeyBindings("clear-command-window", getKeyStroke(VK_K, shortCut), new MJAbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // do nothing
                }
            });
        }
    }

    /**
     * Puts the action under actionId in the action map and maps the keystroke to the same id, so
     * both maps must agree on the id.
     */
    private void addKeyBindings(final Object actionId, final KeyStroke keyStroke, final Action action) {
        InputMap inputMap = fRichTextComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        fRichTextComponent.getActionMap().put(actionId, action);
        inputMap.put(keyStroke, actionId);
    }

    /**
     * Asks the custom shortcuts feature for its action ids; ActionIdsRequest binds each reported
     * id to a no-op. Save and new-mfile get their bindings here, and the real Java behaviors are
     * registered under this document's key in LiveEditorJavaActions.
     */
    private void installCustomKeyBindings() {
        ActionIdsRequest actionIdsRequest = new ActionIdsRequest();
        CustomKeyboardShortcutsFeature.requestRegisteredActionIds(getUniqueKey(), actionIdsRequest);

        addCustomKeyBindings("save", "MATLABEditor", new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // This save binding is expected to be replaced before use; a non-empty id list at
                // this point only produces a diagnostic log entry.
                if (fActionIdsAdded.size() != 0) {
                    Log.log(
                        "Internal Diagnostic: Java save no-op not called while handling save keyboard shortcut. "
                            + "Please create a geck with component MATLAB Editor and owner Jordan Avery. In the geck, "
                            + "indicate if the file was saved (i.e. did the asterisk go away?).\n" + "actionIds already added:\n"
                            + fActionIdsAdded + "\n");
                }
            }
        });
        addCustomKeyBindings("new-mfile", "MATLABEditor", new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // No-op
            }
        });

        fLiveEditorJavaActions = new LiveEditorJavaActions(this.getUniqueKey());
        fLiveEditorJavaActions.registerAction("open-new", new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) { LiveEditorApplication.doOpen(LiveEditorClient.this);
            }
        });
        fLiveEditorJavaActions.registerAction("new-mfile", new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                executeNewMFileAction();
            }
        });
        fLiveEditorJavaActions.registerAction("save-as", new MJAbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                // Save-as negotiates through file dialogs, so it runs on a fresh daemon thread.
                // shutdown right after submit lets that thread end once the single task finishes.
                ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("editor-saveAs");
                executor.submit(new Runnable() {
                    public void run() {
                        doNegotiateSaveAs();
                    }
                });
                executor.shutdown();
            }
        });
        fLiveEditorJavaActions.registerAction("save-all", new MJAbstractAction() {
            public void actionPerformed(ActionEvent evt) { LiveEditorGroup.getInstance().saveAll();
            }
        });
        fLiveEditorJavaActions.registerAction("save-backup", new MJAbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("editor-saveCopy");
                executor.submit(new Runnable() {
                    public void run() {
                        doNegotiateBackup();
                    }
                });
                executor.shutdown();
            }
        });
        fLiveEditorJavaActions.registerAction("find-files", new MJAbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                launchFindFiles(getSelection());
            }
        });
        fLiveEditorJavaActions.registerAction("show-page-setup", new MJAbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                PageSettingsService.requestPageSettings(getUniqueKey());
            }
        });
        // Close the client, marking the browser component as closing meanwhile
        fLiveEditorJavaActions.registerAction("close-item", new MJAbstractAction() {
            // The browser component is flagged as closing while closeClient runs, then unflagged.
            // The flag is reset only if the browser still exists after the close.
            public void actionPerformed(ActionEvent evt) {
                ((JComponent) getRichTextComponent().getLightWeightBrowser().getComponent())
                    .putClientProperty("isClosingEditorPane", true);
                Desktop desktop = MatlabDesktopServices.getDesktop();
                desktop.closeClient(LiveEditorClient.this);

                // Reset the closing flag on the browser component
                if (getRichTextComponent().getLightWeightBrowser() != null) {
                    ((JComponent) getRichTextComponent().getLightWeightBrowser()
                        .getComponent()).putClientProperty(
                            "isClosingEditorPane", false);
                }
            }
        });

    }

    /**
     * Class that gets called when custom keyboard shortcut actionIds have been added.
     */
    private class ActionIdsRequest implements CustomKeyboardShortcutsFeature.ActionIdsRequest {
        /**
         * Receives the action ids registered for a binding set. On Mac, five debug ids are removed
         * first, so their Mac keystrokes stay unbound here. The remaining ids are recorded and
         * each is bound to a no-op.
         */
        public void actionIdsAdded(String[] actionIds, String bindingName) {
            ArrayList<String> actionIdsArray = new ArrayList<String>(Arrays.asList(actionIds));
            if (PlatformInfo.isMacintosh()) {
                // On Mac, the debug actionIds are not bound.
                actionIdsArray.remove("debug-step");
                actionIdsArray.remove("debug-step-in");
                actionIdsArray.remove("debug-step-out");
                actionIdsArray.remove("exit-debug");
                actionIdsArray.remove("debug-continue");
            }
            fActionIdsAdded.addAll(actionIdsArray);

            for (String actionId : actionIdsArray) {
                // Bind each actionId to a no-op Java action
                addCustomKeyBindings(actionId, bindingName, new MJAbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        // no-op
                    }
                });
            }
        }
    }

    /**
     * Adds custom keyboard shortcut keybindings to the rich text component
     */
    private void addCustomKeyBindings(final String actionId, final String bindingName, Action javaAction) {
        // Casts to MInputMap, so it relies on installKeyBindings having installed the custom map.
        // Only the custom-shortcut path may call it.
        MInputMap inputMap = (MInputMap) fRichTextComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        fRichTextComponent.getActionMap().put(actionId, javaAction);
        MatlabKeyBindings.getManager().addKeyBindings(bindingName, actionId, inputMap);
    }

    /**
     * The flag makes clientClosing approve the close at once, with no dirty prompt. Used after
     * load errors and after saving a plain file as MLX.
     */
    public void closeNoPrompt() {
        fCloseNoPrompt = true;
        MatlabDesktopServices.getDesktop().closeClient(this);
    }

    /**
     * Connects ActionManager ids to their behaviors. Open actions read the owner frame from the
     * ActionEvent passed as the observer argument. Save-as and backup run on daemon threads
     * because they negotiate through dialogs.
     */
    private void installObservers() {
        fActionManager.setObserver(ActionID.OPEN, new Observer() {
            public void update(Observable o, Object arg) {
                LiveEditorApplication.doOpen(MJAbstractAction.getFrame((ActionEvent) arg));
            }
        });

        fActionManager.setObserver(ActionID.OPEN_AS_TEXT, new Observer() {
            public void update(Observable o, Object arg) {
                LiveEditorApplication.doOpenAsText(MJAbstractAction.getFrame((ActionEvent) arg));
            }
        });

        fActionManager.setObserver(ActionID.SAVE, new Observer() {
            public void update(Observable o, Object arg) {
                save();
            }

        });

        fActionManager.setObserver(ActionID.SAVE_ALL, new Observer() {
            public void update(Observable o, Object arg) { LiveEditorGroup.getInstance().saveAll();
            }

        });

        fActionManager.setObserver(ActionID.SAVE_BACKUP, new Observer() {
            public void update(Observable o, Object arg) {
                ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("editor-saveCopy");
                executor.submit(new Runnable() {
                    public void run() {
                        doNegotiateBackup();
                    }
                });
                executor.shutdown();
            }
        });

        fActionManager.setObserver(ActionID.SAVE_AS, new Observer() {
            public void update(Observable o, Object arg) {
                ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("editor-saveAs");
                executor.submit(new Runnable() {
                    public void run() {
                        doNegotiateSaveAs();
                    }
                });
                executor.shutdown();
            }
        });

        fActionManager.setObserver(ActionID.NEW, new Observer() {
            public void update(Observable o, Object arg) {
                executeNewMFileAction();
            }

        });
       
        fActionManager.setObserver(ActionID.NEW_LIVE_SCRIPT, new Observer() {
            public void update(Observable o, Object arg) {
                LiveEditorApplication.getInstance().newLiveEditor();
            }

        });

        fActionManager.setObserver(ActionID.FIND_FILES, new Observer() {
            public void update(Observable o, Object arg) {
                launchFindFiles(getSelection());
            }
        });

        fActionManager.setObserver(ActionID.SHOW_PAGE_SETUP, new Observer() {
            public void update(Observable o, Object arg) {
                PageSettingsService.requestPageSettings(getUniqueKey());
            }

        });

        fActionManager.setObserver(ActionID.COPY_FULL_PATH, new Observer() {
            public void update(Observable o, Object arg) {
                executeCopyFullPathAction();
            }
        });
    }
    
    /**
     * Asks the store to write a backup copy of the current document. Any failure is shown as a
     * backup-writing error, with the specific message when one exists.
     */
    private void doNegotiateBackup() {
        try {
            final BackingStore<RichDocument> store = fLiveEditor.getBackingStore();
            store.negotiateBackup(fLiveEditor.getRichDocument(), this);
        } catch (Exception e) {
            showWritingError(e, "error.writingBackup", "error.writingBackupGeneric");
        }
    }

    /**
     * Opens a new plain code file, in the live editor when supported, otherwise in the editor
     */
    private void executeNewMFileAction() {
        // Creates a plain-code document in the Live Editor when supported, otherwise a blank
        // document in the classic editor.
        if (MlxFileUtils.isPlainCodeInLiveEditorSupported()) {
            LiveEditorApplication.getInstance().newPlainCodeLiveEditor();
        } else {
            MLEditorServices.getEditorApplication().newEditor("");
        }
    }

    private void executeCopyFullPathAction() {
        // Untitled documents have no file, so the action copies nothing for them.
        File file = fLiveEditor.getFile();
        if (file != null) {
            MJClipboard.getMJClipboard().setContents(file.getPath(), null);
        }
    }
    
    private void doSaveAs(final String fileFilter) {
        // Does nothing while any client is exporting. The filter is set only for this one
        // negotiation and cleared afterwards.
        if (!onExportLock.isLocked()) {
            fSelectedFileFilter = fileFilter;
            doNegotiateSaveAs();
            fSelectedFileFilter = null;
        }
    }
  
    /**
     * Wires desktop lifecycle events to the tab, docking, group and global-action managers.
     * Deactivation triggers a blur save, activation checks the disk for changes, closing decides
     * between veto, prompt and approval, and closed runs teardown and then dispose.
     */
    private void installClientListener() {
        final Desktop desktop = MatlabDesktopServices.getDesktop();
        final LiveEditorClient client = this;

        desktop.addClientListener(client, new DTClientAdapter() {
            /**
             * clientOpened is called when the client is opened.
             */
            public void clientOpened(final DTClientEvent event) {
                LiveEditorGroup.getInstance().doLiveEditorClientOpened(client);
                LiveEditorTabManager.handleClientOpened(client);
                RunMenuInfoCache.initialize();
            }

            public void clientActivated(final DTClientEvent event) {
                LiveEditorTabManager.handleClientDisplayed(client);
                updateShortAndLongTitle();
                promptToReloadIfNecessary();
                // Find Files receives the full path for file-backed documents and the short name
                // for untitled ones.
                FindFilesController.setEditorFilename(fLiveEditor.getStorageLocation() instanceof FileStorageLocation ? ((FileStorageLocation) fLiveEditor.getStorageLocation()).getFile().getPath() : fLiveEditor.getShortName());
                LiveEditorGlobalActionManager.getInstance().activateClient(client);
            }

            public void clientDeactivated(final DTClientEvent event) {
                doSaveOnBlur();
                LiveEditorGlobalActionManager.getInstance().deactivateClient(client);
            }
            
            public void clientDocking(final DTClientEvent event) {
                LiveEditorTabManager.handleClientDocking(client);
            }

            public void clientDocked(final DTClientEvent event) {
                updateToolstripContent();
                LiveEditorTabManager.handleClientDocked(client);
                LiveEditorExecutionDockingManager.getInstance().handleDock(client);
            }
            
            public void clientUndocked(final DTClientEvent event) {
                updateToolstripContent();
                LiveEditorTabManager.handleClientUndocked(client);
                LiveEditorExecutionDockingManager.getInstance().handleDock(client);
            }

            public void clientRelocated(final DTClientEvent event) {
                LiveEditorTabManager.handleClientRelocated(client, event);
            }

            public void clientClosing(final DTClientEvent event) {

                // Marks the client not to reopen when it has no saved location or when the
                // reload-files pref is off.
                setDontReopen(!getLiveEditor().getBackingStore().isPersistenceLocationSet() ||
                        !Prefs.getBooleanPref("EditorReloadFiles"));

                if (fCloseNoPrompt) {
                    approveClose(event.getData());
                } else {
                    // A close requested during a save is vetoed, so the write is not cut off by
                    // dispose.
                    if (fSaveProcessing.get()) {
                        vetoClose(event.getData());
                    } else {
                        if (fDirtyStateSupport.isDirty()) {
                            // For a dirty document, blur saving is off while the three-way prompt
                            // is shown. Yes saves and closes only if the save succeeds, No
                            // discards and closes, and any other answer vetoes. Blur saving is
                            // switched back on whatever the answer.
                            fSaveOnBlur.setShouldSaveOnBlur(false);
                            fCloseClientWhileDirty = true;
                            final int result = Dialogs.showSaveDirtyFile(client, fLiveEditor.getShortName(), fDialogTitle);
                            if (result == JOptionPane.YES_OPTION) {
                                if (negotiateSave()) {
                                    approveClose(event.getData());
                                } else {
                                    vetoClose(event.getData());
                                }
                            } else if (result == JOptionPane.NO_OPTION) {
                                approveClose(event.getData());
                            } else {
                                vetoClose(event.getData());
                            }
                            fSaveOnBlur.setShouldSaveOnBlur(true);
                        } else {
                            // A clean document is not vetoed, so the close goes ahead after the
                            // tab manager is told.
                            LiveEditorTabManager.handleClientClosing(client);
                        }
                    }
                }
            }
          
            // Notifies the group, global actions, tabs, docking and every life-cycle handler,
            // drops this document's run-menu cache entry, and calls dispose last so the handlers
            // can still read the document key and name.
            public void clientClosed(final DTClientEvent event) {
                LiveEditorGroup.getInstance().doLiveEditorClientClosed(client);
                LiveEditorGlobalActionManager.getInstance().closeClient(client);
                LiveEditorTabManager.handleClientClosed(client);
                LiveEditorDockingManager.handleClientClosed(client);
                LiveEditorGroup.getInstance().updateSaveAllEnablement();
                
                for (final LiveEditorLifeCycleHandler handler : getLifeCycleHandlers()) {
                    handler.handleOnClose(fRichTextComponent.getDocument().getUniqueKey(), fRichTextComponent.getDocument().getFileName(), isBuffer());
                }
                RunMenuInfoCache.removeData(fLiveEditor.getRichDocument().getUniqueKey());
                dispose();
            }
        });

        // Forwards only SHOWING_CHANGED events, ignoring parent and displayability changes.
        addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent event) {
                if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                    LiveEditorTabManager.handleClientHierarchyChanged(client, event);
                }
            }
        });
    }

    /**
     * Copies the cached implementors into a new list, so callers get their own list.
     */
    private static List<LiveEditorLifeCycleHandler> getLifeCycleHandlers() {
        final List<LiveEditorLifeCycleHandler> returnVal = new ArrayList<LiveEditorLifeCycleHandler>();
        returnVal.addAll(ImplementorsCacheFactory.getInstance().getImplementors(LiveEditorLifeCycleHandler.class));
        return returnVal;

    }

    /**
     * Every approval passes through here, so the tab manager hears about the close before the
     * desktop completes it.
     */
    protected void approveClose(final Object event) {
        LiveEditorTabManager.handleClientClosing(this);
        super.approveClose(event);
    }

    public void requestFocus() {
        fRichTextComponent.requestFocus();
    }

    private void updateToolstripContent() {
        // Dispose the previous tabs only after the refresh.
        final LiveEditorToolstripTabFactory previous = fToolstripTabFactory;

        // Keeps the old factory until the refresh has run. Its tabs are disposed only when a new
        // factory replaced it; when refreshToolstrip postponed the refresh, the factory is
        // unchanged and kept.
        refreshToolstrip(EditorToolstripRefreshManager.getInstance().getToolstripOptionsForCurrentState());

        // only dispose if factory has actually changed
        if (previous != null && fToolstripTabFactory != previous) {
            previous.disposeTabs();
        }
    }

    private void doSaveOnBlur() {
        // Don't attempt to save while the live editor document is not ready
        if (LiveEditorTabManager.isMultiEditorsInBrowserEnabled() && !getRichTextComponent().getDocument().isReady()) {
            // With several editors in one browser, a document that is not ready is skipped, so no
            // save runs against incomplete content.
            return;
        }
        /* file IO - never borrow the EDT! */
        if (fSaveOnBlur.shouldSaveOnBlur() && !onExportLock.isLocked()) {
            // Skipped when blur saving is off or any client is exporting. The write itself runs on
            // a daemon thread, keeping file IO off the EDT.
            try {
                ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("saveOnBlur");
                executor.submit(new Runnable() {
                    public void run() {
                        try {
                            // The dirty flag is cleared only on a reported success. Exceptions
                            // from the save and from submitting it are swallowed, so a failed blur
                            // save leaves the document dirty and gives no message.
                            boolean sucess = fLiveEditor.saveWithResult(true);
                            if(sucess) {
                                fDirtyStateSupport.setDirty(false);
                            }
                        } catch (Exception e) {
                            // Ignore - just move on
                        }
                    }
                });
            } catch (Exception e) {
                // Ignore - just move on
            }
        }
    }

    /**
     * Runs on activation. It checks the disk only when the document is ready and initialized, no
     * load or save is running, the document has a file, and the store reports it out of sync.
     */
    private void promptToReloadIfNecessary() {
        // Check to see if the contents of the file backing this LiveEditor have
        // changed but first and foremost verify that the document is ready and
        // initialized and that it isn't a buffer.
        if (fRichTextComponent.getDocument().isReady() && fRichTextComponent.getDocument().isInitialized()
                && !fLoadOccurring.get() && !isBuffer() && !fSaveProcessing.get() && !fSaveAsProcessing.get() &&
                fLiveEditor.getBackingStore().isOutOfSync()) {
            // Reload without asking only if there were no load errors, the document is clean
            // and auto reload is on; otherwise ask, unless loading errored.
            if (!fErroredWhileLoading && !isDirty() && Utilities.isAutoReloadFilesFromDisc()) {
                // A clean document with auto-reload on and no earlier load error reloads silently.
                // Otherwise the user is asked, unless loading failed before. Declining, or any
                // earlier load error, keeps the editor content and marks it dirty.
                reloadContents();
            } else if (!fErroredWhileLoading
                    && Utilities.showReloadDialog(getParentFrame(this), fLiveEditor.getShortName()) == 0) {
                reloadContents();
            } else {
                markAsDifferentFromSource();
            }
        }
    }

    void markAsDifferentFromSource() {
        // After sync, the same disk change is not reported again on the next activation. Setting
        // dirty lets the user save the editor's version over the changed file.
        fLiveEditor.getBackingStore().sync(); // Updates the timestamp
        fDirtyStateSupport.setDirty(true);
    }

    private void reloadContents() {
        // Reloads on a daemon thread. On failure, MLX documents have their current content pushed
        // back so a partial load does not replace them. The document is then marked different from
        // its source and a reload error is shown. An extra load error appears only if restoring
        // the content itself fails.
        ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("reloadThread");
        executor.submit(new Runnable() {
            public void run() {
                try {
                    fLiveEditor.load();
                } catch (Exception e) {
                    final String loadErrorMessage = MessageFormat.format(
                        BUNDLE.getString("error.loading"), fLiveEditor.getShortName());
                    try {
                        // restore the current document content for MLX files
                        if (MlxFileUtils.isMlxExtensionFile(fLiveEditor.getLongName())) {
                            final Map<String, Object> content = fLiveEditor.getRichDocument().getContent();
                            // Make sure we were able to retrieve the doc content
                            if (content != null) {
                                fLiveEditor.getRichDocument().setContent(content);
                            }
                        }
                    } catch (Exception err) {
                        // show the loading error
                        doShowError(loadErrorMessage);
                    }
                    markAsDifferentFromSource();

                    final String errMsg = MessageFormat.format(
                        BUNDLE.getString("error.reloading"), fLiveEditor.getShortName());

                    doShowError(errMsg);
                }
            }
        });
    }

    public boolean isDirty() { return fDirtyStateSupport.isDirty();
    }

    public StorageLocation getStorageLocation() {
        return fLiveEditor.getStorageLocation();
    }

    private void installListeners(BackingStore<RichDocument> backingStore) {
        // Routes document events. UPDATED marks dirty, NOT_DIRTY clears the flag, SAVE picks a
        // blur-style save or a full save, HELP_ON_SELECTION opens the F1 popup, and
        // LOADING_COMPLETE tells the tab manager.
        fDocumentListener = new DocumentListener() {
            public void eventFired(DocumentEvent documentEvent) {

                if (documentEvent.getType().equals(EventType.UPDATED)) {
                    doDocumentUpdated();
                } else if (documentEvent.getType().equals(EventType.NOT_DIRTY)) {
                    fDirtyStateSupport.setDirty(false, false);
                } else if (documentEvent.getType().equals(EventType.SAVE)) {
                    // A communicationModel of "NO_PROMPT" in any letter case leads to
                    // doSaveOnBlur. Missing data, a missing key or data of the wrong shape falls
                    // back to the full save with dialogs.
                    Object datum = documentEvent.getData();
                    String communicationModel = "";
                    if (datum != null) {
                        try {
                            String localCommunicationModel = (String)  ((Map<String, Object>) datum).get("communicationModel");
                            if (localCommunicationModel != null)
                                communicationModel = localCommunicationModel;
                        } catch (Exception e) {
                        }
                    }
                    if (communicationModel.compareToIgnoreCase("NO_PROMPT") == 0)
                    {
                      doSaveOnBlur();
                    }
                    else
                    {
                      save();
                    }
                } else if (documentEvent.getType().equals(EventType.HELP_ON_SELECTION)) {
                    doHelpCalled((Map<String, Object>) documentEvent.getData());
                } else if (documentEvent.getType().equals(EventType.LOADING_COMPLETE)) {
                    LiveEditorTabManager.handleDocumentLoadingCompleteEvent(LiveEditorClient.this);
                }
            }
        };
        fRichTextComponent.getDocument().addDocumentListener(fDocumentListener);

        fDirtyListener = new DirtyStateListener() {
            // Dirty changes can come from any thread, so the title, comparison-action and save-all
            // updates are moved onto the EDT.
            public void handleDirtyStateChanged(final boolean isDirty) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateShortAndLongTitle();
                        updateComparisonActions();
                        // Enable/disable save all based on other LE dirty state
                        LiveEditorGroup.getInstance().updateSaveAllEnablement();
                    }
                });
            }
        };
        fDirtyStateSupport.addDirtyListener(fDirtyListener);

        // A backingData change means a new or cleared path, so the titles are refreshed on the
        // EDT.
        fBackingStoreListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateShortAndLongTitle();
                    }
                });
            }
        };

        backingStore.addPropertyChangeListener("backingData", fBackingStoreListener);
    }

    protected void installSetDropListener() {
        fRichTextComponent.setDropListener(new MatlabDropTargetListener());
    }

    private void updateComparisonActions() {
        fActionManager.updateComparisonActions();
    }

    private void doDocumentUpdated() {
        fDirtyStateSupport.setDirty(true);
    }

    /**
     * Places an F1 help popup under the caret. Caret and line numbers arrive as Doubles and are
     * truncated to ints. For example, caret (100, 40) in a component at screen (300, 200) gives
     * (400, 240). The popup size is capped at 520x380, and the help code is built from the
     * selection, the current line and the end caret position.
     */
    @SuppressWarnings("unchecked")
    private void doHelpCalled(Map<String, Object> eventData) {
        final Dimension maxSize = new Dimension(520, 380);
        final int caretX = ((Double) eventData.get("caretX")).intValue();
        final int caretY = ((Double) eventData.get("caretY")).intValue();
        final int desktopX = caretX + (int) fRichTextComponent.getLocationOnScreen().getX();
        final int desktopY = caretY + (int) fRichTextComponent.getLocationOnScreen().getY();

        final Point location = new Point(desktopX, desktopY);
        final int lineHeight = ((Double) eventData.get("lineHeight")).intValue();
        final Rectangle popupBounds = WindowUtils.computeTextPopupBounds(maxSize, maxSize, location, lineHeight, WindowUtils.TextPopupLocation.BELOW_PREFERRED);
        // F1 closes the popup
        final KeyStrokeList popupClosingKeyStrokes = new KeyStrokeList(new KeyStroke[] { KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0) });

        // Get the current line code for use in the f1 help line
        final String currentLineCode = (String) eventData.get("currentLineCode");

        final String f1HelpCode =
            Utilities.getMCodeForF1Help((String) eventData.get("selectedText"),
                currentLineCode, ((Double) eventData.get("endCaretPosition")).intValue());
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                // The popup is shown later on the EDT, because this handler may run on a document
                // event thread.
                HelpPopup.showHelp(LiveEditorClient.this, popupClosingKeyStrokes, popupBounds, f1HelpCode);
            }
        });
    }

    /**
     * Releases everything this client registered. CLOSED is fired before the listener list is
     * cleared so listeners still hear it; then tabs, shortcut requests, document, dirty and store
     * listeners, actions, browser, status bar, tracker, info panels, toolstrip observers and the
     * color listener are released.
     */
    protected void dispose() {
        fireEditorEvent(EditorEvent.CLOSED);
        fEventListeners.clear();

        if (fToolstripTabFactory != null) {
            fToolstripTabFactory.disposeTabs();
        }
        CustomKeyboardShortcutsFeature.cancelRequest(getUniqueKey());
        fRichTextComponent.getDocument().removeDocumentListener(fDocumentListener);
        fDirtyStateSupport.removeDirtyListener(fDirtyListener);
        if (fLiveEditor != null) {
            fLiveEditor.getBackingStore().removePropertyChangeListener(fBackingStoreListener);
        }
        // The updater is disposed only when installListeners has run, which happens during
        // initialization or the load that follows.
        if (fBackingStoreListener != null) {
            fBackingStoreUpdater.dispose();
        }
        fActionManager.dispose();
        disposePathActionManager();

        if (fLiveEditorJavaActions != null) {
            fLiveEditorJavaActions.dispose();
            fLiveEditorJavaActions = null;
        }
        fRichTextComponent.dispose();

        fStatusBar.cleanup();
        fStatusBar = null;
        
        if (fLegacyExecutionTracker != null) {
            fLegacyExecutionTracker.dispose();
            fLegacyExecutionTracker = null;
        }

        fSectionsInfo.dispose();
        fSectionsInfo = null;

        fFunctionsInfo.dispose();
        fFunctionsInfo = null;
        
        // The refresh observer is removed only when initialization got as far as registering it.
        if (fBackingStoreSet.get()) {
            EditorToolstripRefreshManager.getInstance().removeDebugToolstripRefreshObserver(this);
        }
        if (fEditorToolstripHoverNotifier != null) {
            fEditorToolstripHoverNotifier.dispose();
            fEditorToolstripHoverNotifier = null;
        }
        if (fVisibilityListener != null) {
            fVisibilityListener.dispose();
            removeHierarchyListener(fVisibilityListener);
            fVisibilityListener = null;
        }
        if (fPrefListener != null) {
            ColorPrefs.removeColorListener("ColorsBackground", fPrefListener);
            fPrefListener = null;
        }
    }

    /**
     * Replaces the tab factory and builds new tabs. The previous factory's unhandled-exception
     * state is carried over, or a fresh one is used on the first build, so run-menu error state
     * survives a refresh.
     */
    private void refreshToolstripTabFactory(final EditorToolstripOptions toolstripOptions) {
        final RunMenuUnhandledException previousException;

        if (fToolstripTabFactory != null) {
            previousException = fToolstripTabFactory.getUnhandledException();
            fToolstripTabFactory.disposeTabs();
        } else {
            previousException = new RunMenuUnhandledException();
        }

        fToolstripTabFactory = new LiveEditorToolstripTabFactory(getUniqueKey(), LiveEditorClient.this,
            previousException);
        fToolstripTabFactory.createTabs(LiveEditorClient.this, fActionManager, fDirtyStateSupport, this,
            toolstripOptions);
    }

    public void refreshToolstrip(final EditorToolstripOptions toolstripOptions) {
        // Defer the refresh until the client is shown
        if (!isShowing() && (isOpen() || fVisibilityListener == null)) {
            // A hidden client does not rebuild its tabs. If it is open, or has no visibility
            // listener, the options are stored to be applied on show; with no listener they are
            // dropped. A hidden client that is not yet open, with a listener, still refreshes at
            // once.
            if (fVisibilityListener != null) {
                fVisibilityListener.setNeedsToolstripRefreshOnShow(toolstripOptions);
            }
        } else {
            // After rebuilding, the visible tabs are installed and refresh listeners are told
            // which tabs and options are now in use.
            refreshToolstripTabFactory(toolstripOptions);
            refreshVisibleTabs();
            fToolstripRefreshListenerManager.onRefresh(this, fToolstripTabFactory.getVisibleTabs(),
                toolstripOptions);
        }
    }

    public RunMenu getRunMenu(){
        // Reads from the current tab factory, so it needs at least one completed toolstrip
        // refresh.
        return fToolstripTabFactory.getRunMenu();
    }

    
    public void refreshToolstripWithCurrentState() {
        refreshToolstrip(EditorToolstripRefreshManager.getInstance().getToolstripOptionsForCurrentState());
    }

    public ToolstripRefreshListenerManager getToolstripRefreshListenerManager() {
        return fToolstripRefreshListenerManager;
    }

    /**
     * An empty visible-tab list leaves the client's current tabs unchanged instead of clearing
     * them.
     */
    private void refreshVisibleTabs() {
        final List<ToolstripTab> tabs = fToolstripTabFactory.getVisibleTabs();
        if (!tabs.isEmpty()) {
            setToolstripTabs(tabs.toArray(new ToolstripTab[tabs.size()]));
        }
    }

    public void select(String tabId) {
        // If a tab has been added to the toolstrip make sure it is selected
        for (final ToolstripTab editorTab : fToolstripTabFactory.getTabs()) {
            // Selects every tab with a matching name whose toolstrip is attached; unattached tabs
            // are skipped.
            if (editorTab.getName().equals(tabId)) {
                final Toolstrip toolstrip = editorTab.getToolstrip();
                if (toolstrip != null) {
                    toolstrip.setCurrentTab(tabId);
                }
            }
        }
    }

    public void setVisible(String tabId, boolean visible) {
        fToolstripTabFactory.setVisible(tabId, visible);
        refreshVisibleTabs();
    }

    public void setEnabledForDocumentArrangement(final boolean enabled) {
        setPermitUserMoveClient(enabled);
    }

    String getClientTitle() {
        return fLiveEditor.getShortName();
    }

    public void save() {
        // Non-blocking: negotiateSave runs on a single-use daemon thread and its result is not
        // returned to the caller.
        ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("editor-save");
        executor.submit(new Runnable() {
            public void run() {
                negotiateSave();
            }
        });
        executor.shutdown();
    }

    public void saveWithoutErrorDialog() throws Exception {
        // Runs on the calling thread and lets the first write error reach the caller instead of
        // showing a dialog.
        negotiateSaveWithoutErrorHandling();
    }
    
  
    private boolean doNegotiateSaveAs() {
        // Goes ahead when no save-as is running, or when the export lock is held. The content type
        // is read once so the default name and the type check use the same content. Unsupported
        // live content turns into an offer to save as .m.
        if (!fSaveAsProcessing.get() || onExportLock.isLocked()) {
            fSaveAsProcessing.set(true);
            String mContent = getMContentFromCacheOrFetch();
            final String fileType = getFileType(mContent);
            try {
                checkIfFileTypeSupported(fileType);
            } catch(MFileTypeUnsupportedException ex) {
                fSaveAsProcessing.set(false);
                return handleFunctionClassException(ex.getMFileType());
            }
            updateDefaultFileName(fileType);
            boolean saved = callNegotiateSaveAs();
            // reset the selected file filter
            fSelectedFileFilter = null;
            // The cached content and the explicit filter are reset after every negotiation, saved
            // or cancelled.
            fRtcDocumentCachedContent.clear();
            fSaveAsProcessing.set(false);
            return saved;
        }
        return false;
    }
    
    public boolean negotiateSave() {
        // compareAndSet claims the save flag atomically. When the export lock is held, this also
        // goes ahead, but negotiateSaveWithErrorDialog then skips the write and false is returned.
        if (fSaveProcessing.compareAndSet(false, true) || onExportLock.isLocked()) {
            final Holder<Boolean> saveStatus = new Holder<>();
            saveStatus.set(false);
            saveStatus.set(negotiateSaveWithErrorDialog());
            fSaveProcessing.set(false);
            return saveStatus.get();
        }
        return false;
    }
    
    private boolean negotiateSaveWithoutErrorHandling() throws Exception {
        // On the EDT, exceptions clear the flag and cache and are rethrown. Off the EDT the save
        // runs on the EDT through invokeAndWait, and exceptions there are printed and reported as
        // false.
        if (fSaveProcessing.compareAndSet(false, true) || onExportLock.isLocked()) {
            final Holder<Boolean> saveStatus = new Holder<>();
            saveStatus.set(false);
            if (SwingUtilities.isEventDispatchThread()) {
                try {
                    saveStatus.set(negotiateSaveWithoutErrorDialog());
                } catch (Exception e) {
                    saveStatus.set(false);
                    fSaveProcessing.set(false);
                    fRtcDocumentCachedContent.clear();
                    throw e;
                }
            } else {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        try {
                            saveStatus.set(negotiateSaveWithoutErrorDialog());
                        } catch (Exception e) {
                            saveStatus.set(false);
                            e.printStackTrace();
                        }
                    }
                });
            }
            fSaveProcessing.set(false);
            fRtcDocumentCachedContent.clear();
            return saveStatus.get();
        }
        return false;
    }
    
    /**
     * Shows errors instead of throwing. Unsupported function or class content becomes the
     * save-as-.m offer, and any other failure becomes a writing-error dialog. Blur saving is
     * restored in finally.
     */
    private boolean negotiateSaveWithErrorDialog() {
        boolean saveStatus = false;
        if (!onExportLock.isLocked()) {
            fSaveOnBlur.setShouldSaveOnBlur(false);
            try {
                saveStatus = doNegotiateSave();
            } catch (MFileTypeUnsupportedException ex) {
                return handleFunctionClassException(ex.getMFileType());
            } catch (Exception e) {
                showWritingError(e, "error.writing", "error.writingGeneric");
            } finally {
                fSaveOnBlur.setShouldSaveOnBlur(true);
            }
        }
        return saveStatus;
    }
    
    /**
     * Does the same save, but lets exceptions reach the caller. Blur saving is restored on both
     * the normal and the error path.
     */
    private boolean negotiateSaveWithoutErrorDialog() throws Exception {
        boolean saveStatus = false;
        if (!onExportLock.isLocked()) {
            fSaveOnBlur.setShouldSaveOnBlur(false);
            try {
                saveStatus = doNegotiateSave();
            } catch(Exception ex) {
                fSaveOnBlur.setShouldSaveOnBlur(true);
                throw ex;
            } finally {
                fSaveOnBlur.setShouldSaveOnBlur(true);
            }
        }
        return saveStatus;
    }
    
    /**
     * Shows the functions/classes error with a Save as M choice. Accepting recomputes the default
     * name and forces the .m filter for one save-as; cancelling returns false without saving.
     */
    private boolean handleFunctionClassException(final String fileType) {
        boolean saved = false;
        final String msg =
            fileType.equals(LiveCodeUtils.FUNCTION) ? BUNDLE.getString("error.savingWithFunctions") :
            BUNDLE.getString("error.savingWithClasses");
        
        if(showSaveErrorOnFunctionsDialog(msg)) {
            updateDefaultFileName(fileType);
            fSelectedFileFilter = M_FILE_EXTENSION;
            saved = callNegotiateSaveAs();
            fSelectedFileFilter = null;
        }
        return saved;
    }
    
    /**
     * A clean document that already has a file counts as saved, with no write. Otherwise the
     * content type is checked, the default name refreshed and the store asked to save. Only a
     * reported save clears the dirty flag and updates the titles.
     */
    private boolean doNegotiateSave() throws Exception{
        boolean calledMatlab = false;
        boolean isBuffer = isBuffer();
        if (!fDirtyStateSupport.isDirty() && !isBuffer) {
            return true;
        }
        final String mContent = getMContentFromCacheOrFetch();
        final String fileType = getFileType(mContent);
        checkIfFileTypeSupported(fileType);
        updateDefaultFileName(fileType);
        calledMatlab = fLiveEditor.negotiateSave(this);
        if (calledMatlab) {
            fDirtyStateSupport.setDirty(false);
            updateShortAndLongTitle();
            // An untitled buffer that was just saved now has a file, so its toolstrip is rebuilt
            // on the EDT to match the new state.
            if (isBuffer) {
                // sync up the editor thread
                if (!SwingUtilities.isEventDispatchThread()) {
                    try {
                        SwingUtilities.invokeAndWait(() -> {
                            refreshToolstripWithCurrentState();
                        });
                    } catch (InterruptedException | InvocationTargetException e) {
                        Log.logException(e);
                    }
                } else {
                    refreshToolstripWithCurrentState();
                }
            }
        }
        // The cache is cleared on every completed path; an exception skips this line and leaves
        // the cache for the caller to clear.
        fRtcDocumentCachedContent.clear();
        return calledMatlab;
    }
    
    private boolean callNegotiateSaveAs() {
        final Holder<Boolean> saveStatus = new Holder<>();
        saveStatus.set(false);
        saveStatus.set(negotiateSaveAs());
        return saveStatus.get();
    }
    
    /**
     * Blur saving stays off during the dialog and the write. Success clears the dirty flag,
     * updates the titles and rebuilds the toolstrip on the EDT. Failures are shown as writing
     * errors, and false is returned.
     */
    private boolean negotiateSaveAs() {
        fSaveOnBlur.setShouldSaveOnBlur(false);
        boolean saved = false;
        try {
            saved = fLiveEditor.negotiateSaveAs(this);
            if (saved) {
                fDirtyStateSupport.setDirty(false);
                updateShortAndLongTitle();
                // sync up the editor thread
                if (!SwingUtilities.isEventDispatchThread()) {
                    try {
                        SwingUtilities.invokeAndWait(() -> {
                            refreshToolstripWithCurrentState();
                        });
                    } catch (InterruptedException | InvocationTargetException e) {
                        Log.logException(e);
                    }
                } else {
                    refreshToolstripWithCurrentState();
                }
            }
        } catch (Exception e) {
            showWritingError(e, "error.writing", "error.writingGeneric");
        } finally {
            fSaveOnBlur.setShouldSaveOnBlur(true);
        }
        return saved;
    }
    
    private void showWritingError(Exception exception, String formatKey, String genericKey) {
        // A SyncFailedException gets a fixed message. A null or empty message falls back to the
        // generic key, which names only the file.
        String errMsg = exception instanceof SyncFailedException ? BUNDLE.getString("error.writing.SyncFailedException") :
                        exception.getLocalizedMessage();
        if (errMsg != null && !errMsg.isEmpty()) {
            doShowError(MessageFormat.format(BUNDLE.getString(formatKey), fLiveEditor.getShortName(), errMsg));
        } else {
            doShowError(MessageFormat.format(BUNDLE.getString(genericKey), fLiveEditor.getShortName()));
        }
    }
    
    private Boolean showSaveErrorOnFunctionsDialog(final String message) {
        // The earlier blur-save setting is restored afterwards rather than forced on. The first
        // button, Save as M, has index 0, which equals YES_OPTION, so only that choice returns
        // true.
        boolean doSaveOnBlur = fSaveOnBlur.shouldSaveOnBlur();
        fSaveOnBlur.setShouldSaveOnBlur(false);
        final Object[] options = new Object[] { BUNDLE.getString("error.saveAsMCodeButtonLabel"), BUNDLE.getString("error.cancelButtonLabel") };
        final MJFrame f = MJFrame.getFrame(getParentFrame(this));
        final int choice = MJOptionPane.showOptionDialog(f, message,
            fDialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
        fSaveOnBlur.setShouldSaveOnBlur(doSaveOnBlur);
        return (choice == JOptionPane.YES_OPTION) ? true : false;
    }
    
    protected void doShowError(final String message) {
        // The dialog is owned by the client's frame, or by the Live Editor group or main frame
        // when the client has none.
        final MJFrame f = MJFrame.getFrame(getParentFrame(this));
        MJOptionPane.showMessageDialog(f, message, fDialogTitle, JOptionPane.ERROR_MESSAGE);
    }
    
    private static Frame getParentFrame(Component component) {
        // Falls back to the group container when it is showing, then to the desktop main frame.
        // With neither, the frame lookup gets null.
        final MJFrame frame = MJFrame.getFrame(component);
        return (frame != null) ? frame : MJFrame.getFrame(getEditorGroupComponent());
    }

    private static Component getEditorGroupComponent() {
        Component groupContainer = null;
        final Desktop desktop = MatlabDesktopServices.getDesktop();
        if (desktop.isGroupShowing(LiveEditorGroup.getGroupTitle())) {
            groupContainer = desktop.getGroupContainer(LiveEditorGroup.getGroupTitle());
        } else if (desktop.hasMainFrame()) {
            groupContainer = desktop.getMainFrame();
        }
        return groupContainer;
    }

    /**
     * Records the load error and turns off blur saving so the failed content is never written
     * back, then shows the error and closes without a prompt. It reads getFile(), so it expects a
     * file-backed document.
     */
    private void showLoadErrorAndClose() {
        fErroredWhileLoading = true;
        fSaveOnBlur.setShouldSaveOnBlur(false);
        doShowError(MessageFormat.format(BUNDLE.getString("error.loading"),
                fLiveEditor.getFile().getAbsolutePath(), fDialogTitle));
        closeNoPrompt();
    }

    void setDirty(boolean dirty) {
        fDirtyStateSupport.setDirty(dirty);
    }

    /**
     * Called from Swing and file IO threads - borrow EDT
     */
    private void updateShortAndLongTitle() {
        // Sets both titles on the EDT. Calls from other threads block until the update is done.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    updateLongTitle();
                    updateShortTitle();
                });
            } catch (InterruptedException | InvocationTargetException e) {
                Log.logException(e);
            }
        } else {
            updateLongTitle();
            updateShortTitle();
        }

    }

    /**
     * Called from Swing thread - does not need to borrow EDT
     */
    String getShortTitle() {
        // Short name with the dirty marker added by Utilities when the document is dirty.
        return Utilities.createDirtyTitle(fLiveEditor.getShortName(), fDirtyStateSupport.isDirty());
    }

    /**
     * Called from Swing thread - does not need to borrow EDT
     */
    String getLongTitle() {
        // Long name with the dirty marker, plus a read-only mark only when the document has a file
        // and its store is read-only.
        String longTitle = Utilities.createDirtyTitle(fLiveEditor.getLongName(),
                fDirtyStateSupport.isDirty());

        if (!isBuffer() && fLiveEditor.getBackingStore().isReadOnly()) {
            longTitle = Utilities.createReadOnlyTitle(longTitle);
        }
        return longTitle;
    }

    private void updateLongTitle() {
        setTitle(getLongTitle());
    }

    private void updateShortTitle() {
        setShortTitle(getShortTitle());
    }

    private static void launchFindFiles(final String searchFolder) {
        // An empty selection opens Find Files with no folder; any other text is passed as the
        // search folder.
        if (searchFolder.equals("")) {
            FindFilesLauncher.launch();
        } else {
            FindFilesLauncher.launch(searchFolder);
        }
    }

    public String getMContent() {
        // Asks the document for its "m" representation. An IO error is logged and gives "", so
        // callers treat it as empty code.
        try {
            return (String) fLiveEditor.getRichDocument().getContent("m");
        } catch (final IOException e) {
            Log.logException(e);
            return "";
        }
    }
    
    /**
     * Returns cached M content when present. Otherwise it fetches cacheable content once, caching
     * "mContent" and, when "mlxContent" is present, rebuilding an OPC package from its parts and
     * relationships and extracting the MATLAB code. The extracted code replaces mContent. With no
     * cacheable content the result is "".
     */
    private String getMContentFromCacheOrFetch() {
        String mContent = "";
        if (fRtcDocumentCachedContent != null) {
            if (!fRtcDocumentCachedContent.hasCachedMContent()) {
                Map<String, Object> cachableContent = getCacheableContent();
                if (cachableContent != null) {
                    Object content = cachableContent.get("mContent");
                    if (content != null) {
                        mContent = (String) content;
                        fRtcDocumentCachedContent.cacheMContent(mContent);
                    }
                    content = cachableContent.get("mlxContent");
                    if (content != null) {
                        Map<String, Object> mlxContent = (Map<String, Object>) content;
                        fRtcDocumentCachedContent.cacheMlxContent(mlxContent);
                        // parts and relationships are arrays of maps, each turned into OPC objects
                        // before the package is built.
                        Map<String, Object>[] parts = (Map<String, Object>[]) mlxContent.get(PARTS);
                        Map<String, Object>[] relationships = (Map<String, Object>[]) mlxContent.get(RELATIONSHIPS);
                        List<OpcPart> opcParts = OpcPart.createWithMapArray(parts);
                        List<OpcRelationship> opcRelationships = OpcRelationship.createWithMapArray(relationships);
                        OpcPackage opcPackage = new OpcPackage(opcParts, opcRelationships);
                        try {
                            mContent = OpcUtils.getMATLABCode(opcPackage);
                            fRtcDocumentCachedContent.cacheMContent(mContent);
                        } catch (Exception e) {
                            Log.logException(e);
                        }
                    }
                }
            } else {
                mContent = fRtcDocumentCachedContent.getMContent();
            }
        } else {
            mContent = getMContent();
        }
        return mContent;
    }
    
    private Map<String, Object> getCacheableContent() {
        try {
            // Requests the cacheable form for the "m" format. An IO error is logged and gives
            // null, which the caller treats as no content.
            return fLiveEditor.getRichDocument().getCacheableContent("m");
        } catch (final IOException e) {
            Log.logException(e);
        }
        return null;
    }
    
    private String getFileType() {
        return getFileType(getMContent());
    }
    
    private String getFileType(String mContent) {
        // Classifies M text as script, function, class or unknown, using the constants tested
        // across the save paths.
        return LiveCodeUtils.getFileType(mContent);
    }

    public Object getLazyProperty(final DTProperty prop) {
        // The tab context menu is built on demand each time it is requested, so it reflects the
        // current file location and document state.
        if (prop.equals(DTClientProperty.CONTEXT_MENU)) {
            return createDocumentTabContextMenu();
        }
        return super.getLazyProperty(prop);
    }

    public boolean isLazyProperty(final DTProperty prop) {
        return prop.equals(DTClientProperty.CONTEXT_MENU) || super.isLazyProperty(prop);
    }

    protected MJMenu createDocumentTabContextMenu() {
        // Non-file documents get no menu, and any stale path actions are released.
        if (!(fLiveEditor.getStorageLocation() instanceof FileStorageLocation)) {
            disposePathActionManager();
            return null;
        }

        createPathActionManager();
        
        final MJMenu contextMenu = new MJMenu();
        contextMenu.add(new DTMenuBoundary(DTMenuMergeTag.START_OF_MENU));
        contextMenu.add(fPathActionManager.getAction(CoreActionID.CD_TO_LOCATION));
        final MJAbstractAction addToPathAction = fPathActionManager.getAction(CoreActionID.ADD_CONTAINING_FOLDER_TO_PATH);
        addToPathAction.setComponentName("add-to-path");
        final MJAbstractAction removeFromPathAction = fPathActionManager.getAction(CoreActionID.REMOVE_CONTAINING_FOLDER_FROM_PATH);
        removeFromPathAction.setComponentName("remove-from-path");
        // Shows add-to-path when that action is enabled, otherwise remove-from-path, so exactly
        // one of the two appears.
        contextMenu.add(addToPathAction.isEnabled() ? addToPathAction : removeFromPathAction);
        final MJAbstractAction locateAction = fPathActionManager.getAction(CoreActionID.LOCATE_ON_DISK);
        if (locateAction.isEnabled()) {
            contextMenu.add(locateAction);
        }
        MJAbstractAction copyPathAction = fActionManager.getAction(ActionID.COPY_FULL_PATH);
        ((ExtendedAction)copyPathAction).setName(BUNDLE.getString("documentContextMenu.CopyFullPath"));
        contextMenu.add(copyPathAction);
        contextMenu.addSeparator();
        
        // Until the document is ready, the menu stops after the path items and omits the
        // open-as-live-code entry.
        if (!getRichTextComponent().getDocument().isReady()) {
            return contextMenu;
        }

        // Add in the context menu item to open a file as a live code file
        String fileName = fLiveEditor.getShortName();
        // Only names with a lowercase "m" extension get the open-as-live-code item.
        if (FilenameUtils.getExtension(fileName).equals(M_FILE_EXTENSION)) {
            OpenAsLiveCode.addOpenAsLiveCodeContextMenuItem(contextMenu, this, fileName);
        }
        return contextMenu;
    }
    public ActionManager getActionManager() {
        return fActionManager;
    }

    private void createPathActionManager() {
        // Always disposes the old manager first, so at most one set of path key bindings is
        // registered; non-file storage then stays with none.
        disposePathActionManager();

        if (!(fLiveEditor.getStorageLocation() instanceof FileStorageLocation)) {
            return;
        }
        
        final File file = getLiveEditor().getFile();
        // Only enable the custom/sc keyboard listeners if the user has the custom/sc keyboard shortcuts feature on.
        boolean isCustomKeyboardShortcutsLEMenuOn = CustomKeyboardShortcutsFeatureSwitch.isFeatureOnForLiveEditor(fLiveEditor);
        fPathActionManager = Utilities.createPathActionManager("MATLABEditor", 
            new PathActionInputSource(fRichTextComponent, file), file, isCustomKeyboardShortcutsLEMenuOn);
        addPathKeybindings();
    }

    private void disposePathActionManager() {
        if (fPathActionManager != null) {
            removePathKeybindings();
            fPathActionManager.dispose();
            fPathActionManager = null;
        }
    }

    private void addPathKeybindings() {
        // Registers the path actions as Java shortcuts only when the custom shortcuts feature is
        // on for this document. Locate-on-disk is registered only when enabled, and copy-full-path
        // is also recorded with the key-binding manager.
        if (!CustomKeyboardShortcutsFeatureSwitch.isFeatureOnForLiveEditor(fLiveEditor)) {
            return;
        }

        final MJAbstractAction cdToAction = fPathActionManager.getAction(CoreActionID.CD_TO_LOCATION);
        fLiveEditorJavaActions.registerAction("change-current-folder", cdToAction);
        
        final MJAbstractAction locateAction = fPathActionManager.getAction(CoreActionID.LOCATE_ON_DISK);
        if (locateAction.isEnabled()) {
            fLiveEditorJavaActions.registerAction("open-with-system-browser", locateAction);}

        MJAbstractAction javaAction =  fActionManager.getAction(ActionID.COPY_FULL_PATH);
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", "copy-full-path", javaAction);
        fLiveEditorJavaActions.registerAction("copy-full-path", javaAction);
    }

    private void removePathKeybindings() {
        // Mirrors addPathKeybindings, including the same enabled check on locate-on-disk, so it
        // unregisters exactly what was registered.
        if (!CustomKeyboardShortcutsFeatureSwitch.isFeatureOnForLiveEditor(fLiveEditor)) {
            return;
        }
        
        fLiveEditorJavaActions.unregisterAction("change-current-folder");
        if (fPathActionManager.getAction(CoreActionID.LOCATE_ON_DISK).isEnabled()) {
            fLiveEditorJavaActions.unregisterAction("open-with-system-browser");
        }

        KeyBindingManager keyBindingManager = MatlabKeyBindings.getManager();
        keyBindingManager.clearKeyBinding(fActionManager.getAction(ActionID.COPY_FULL_PATH));
        fLiveEditorJavaActions.unregisterAction("copy-full-path");
    }

    public void saveState(final Document doc, final Element elem) {
        // Writes the restore attribute only for file-backed documents, so untitled documents leave
        // nothing to restore.
        if (fLiveEditor.getStorageLocation() instanceof FileStorageLocation) {
            elem.setAttribute(DT_RESTORE_FILE_NAME, ((FileStorageLocation)fLiveEditor.getStorageLocation()).getFile().getPath());
        }
    }

    /**
     * Restoring happens in the SimpleElement constructor, which reads the attribute saveState
     * writes.
     */
    public void restoreState(final SimpleElement elem) {
        // See DTRecoverable interface
    }

    public void addDirtyListener(final DirtyStateListener listener) {
        fDirtyStateSupport.addDirtyListener(listener);
    }

    public void removeDirtyListener(final DirtyStateListener listener) {
        fDirtyStateSupport.removeDirtyListener(listener);
    }

    BackingStoreUpdater getBackingStoreUpdater() {
        return fBackingStoreUpdater;
    }

    /**
     * Reads the client's own key/value store. The Object-keyed overload below is part of the
     * Editor API and throws.
     */
    public Object getProperty(String key) {
        return fPropertyMap.get(key);
    }

    public void putProperty(String key, Object val) {
        fPropertyMap.put(key, val);
    }

    public void firePropertyChange(final String property, final Object oldValue, final Object newValue) {
        // super method is protected, so we need a thin wrapper to be able to call it from other classes
        super.firePropertyChange(property, oldValue, newValue);
    }

    public void setAsExecuting() {
        fLegacyExecutionTracker.setAsExecuting();
    }

    public EditorLanguage getLanguage() {
        return MLanguage.INSTANCE;
    }

    public Component getComponent() {
        return this;
    }

    /**
     * Builds a new M-language document from the current M text on every call, so edits to it never
     * reach the live document.
     */
    public javax.swing.text.Document getDocument() {
        return getDocumentFromCode(getMContent());
    }

    private javax.swing.text.Document getDocumentFromCode(final String mCode) {
        // The document is created from the default kit class of a new MLanguage instance; a failed
        // insert is logged and leaves the document empty.
        final BaseDocument doc = new BaseDocument(new MLanguage().createDefaultKit().getClass(), false);
        try {
            doc.insertString(0, mCode, null);
        } catch (final BadLocationException e) {
            Log.logException(e);
        }
        return doc;
    }

    /**
     * True only while the group's list of open clients contains this one.
     */
    public boolean isOpen() {
        return LiveEditorGroup.getInstance().getOpenLiveEditorClients().contains(this);
    }

    /**
     * A document without a saved persistence location counts as a buffer; this affects titles,
     * saves and reload checks.
     */
    public boolean isBuffer() {
        return !fLiveEditor.getBackingStore().isPersistenceLocationSet();
    }

    public void fireEditorEvent(final EditorEvent event) {
        // Listeners are copied to an array first, so one may add or remove listeners during
        // dispatch.
        final EditorEventListener[] listeners = fEventListeners.toArray(new EditorEventListener[fEventListeners.size()]);

        for (final EditorEventListener listener : listeners) {
            listener.eventOccurred(event);
        }
    }

    public void addEventListener(final EditorEventListener listener) {
        // Adding the same listener twice throws, so each listener is notified once per event.
        if (fEventListeners.contains(listener)) {
            throw new IllegalArgumentException("Already registered listener " + listener);
        }
        fEventListeners.add(listener);
    }

    public void removeEventListener(final EditorEventListener listener) {
        fEventListeners.remove(listener);
    }

    public String getUniqueKey() {
        return fRichTextComponent.getDocument().getUniqueKey();
    }

    /**
     * Saves directly to an absolute path through the store and marks the document clean. A
     * relative path or a store that is not file-based fails Validate with an
     * IllegalArgumentException.
     */
    public void saveAs(final String filename) throws Exception {
        final File newFile = new File(filename);

        Validate.isTrue(newFile.isAbsolute(), EditorUtils.lookup("error.saveAs.relativeFilename"));
        Validate.isTrue(fLiveEditor.getBackingStore() instanceof AbstractFileBackingStore, EditorUtils.lookup("error.saveAs.backingStore"));

        AbstractFileBackingStore<RichDocument> backingStore = (AbstractFileBackingStore<RichDocument>) fLiveEditor
            .getBackingStore();
        backingStore.doSaveAs(fRichTextComponent.getDocument(), newFile);
        setDirty(false);
    }

    public boolean isMCode() {
        return this.getLanguage() instanceof MLanguage;
    }

    /**
     * The Editor members from here on mostly throw UnsupportedOperationException. The exceptions
     * are goToLine with a boolean, getLongName, getSelection and getJavascriptAction.
     */
    public int getCaretPosition() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public int getLength() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public java.lang.String getTextWithSystemLineEndings() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public String getText() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public JTextComponent getTextComponent() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void goToLine(int line, int column) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void goToLine(int line, boolean fullLine) {
        // Moves the browser to a code line, optionally highlighting the whole line.
        getRichTextComponent().goToCodeLine(line, fullLine);
    }

    public void goToPositionAndHighlight(int begin, int end) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void insertTextAtCaret(String text) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void replaceText(String text, int begin, int end) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void setDirtyUntilSave() { 
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void setClean() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void setCaretPosition(int position) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void setSelection(int begin, int end) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public String getShortName() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public String getLongName() {
        return fLiveEditor.getLongName();
    }

    public void insertAndFormatTextAtCaret(final String text) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public String getSelection() {
        // A failure to read the selection is logged and returns "", which launchFindFiles treats
        // as no folder.
        String selection = "";
        try {
            selection = fLiveEditor.getRichDocument().getSelection();
        } catch (Exception e) {
            Log.logException(e);
        }
        return selection;
    }

    public void goToFunction(String function, String implementationName) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void close() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void appendText(String text) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void reload() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void refreshMenus() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void setStatusText(String text) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void setEditorStatusBarText(String text) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void smartIndentContents() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void setEditable(boolean aFlag) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public boolean isEditable() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public BreakpointMargin<?> getBreakpointMargin() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public ExecutionArrowMargin getExecutionArrowMargin() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public Object getProperty(Object key) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public int getLineNumber() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public boolean lockIfOpen() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public void unlock() {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public int[] positionToLineAndColumn(int pos) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }

    public int lineAndColumnToPosition(int row, int col) {
        throw new UnsupportedOperationException(UNIMPLEMENTED_API);
    }
    
    public MJAbstractAction getJavascriptAction(String actionName) {
        // Looks up an action by name in the document-bound ActionManager.
        return fActionManager.getAction(actionName);
    }
}

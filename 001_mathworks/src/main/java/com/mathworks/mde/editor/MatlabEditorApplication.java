/*
 * Acts as the single access point for opening, finding, listing and closing Java Editor windows,
 * each held in an EditorViewClient inside the EditorGroup. Creation and lookup of clients run on
 * the Swing event dispatch thread through EditorUtils.invokeAndWait, so callers on other threads
 * block until the result is ready. Opening a file first resolves it to an AbsoluteFile and reuses
 * any editor already open for that storage location. Otherwise it builds a TextFileBackingStore
 * and installs the save, encoding, file chooser, auto-save and path-change hooks defined here. The
 * constructor registers debugger, file-system and polling listeners that keep each open editor's
 * backing file in step with renames, changes and deletions on disk.
 */
package com.mathworks.mde.editor;

import com.mathworks.cfbutils.FileSystemAdapter;
import com.mathworks.cfbutils.FileSystemListener;
import com.mathworks.cfbutils.FileSystemNotificationUtils;
import com.mathworks.cfbutils.FileSystemPollingChangeListener;
import com.mathworks.cfbutils.FileSystemPollingChangeNotification;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.debug.DebugListener;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplication;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.mde.autosave.AutoSaveImplementor;
import com.mathworks.mde.autosave.AutoSaveTimer;
import com.mathworks.mde.editor.breakpoints.DebugAdapter;
import com.mathworks.mde.editor.breakpoints.MatlabBreakpointUtils;
import com.mathworks.mlwidgets.dialog.SpecifyNewFilenameDialog;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.api.FileExtensionFilterContributor;
import com.mathworks.publishparser.PublishParser;
import com.mathworks.services.Prefs;
import com.mathworks.services.SystemServices;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.util.AbsoluteFile;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.datamodel.AbstractBackingStore;
import com.mathworks.widgets.datamodel.AbstractFileBackingStore;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import com.mathworks.widgets.editor.LiveCodeUtils;
import com.mathworks.widgets.text.mcode.MDocumentUtils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;

/**
 * <p><code>MatlabEditorApplication</code> is the entry point for Editor
 * functionality in the Java Editor. All Editor and Document Tabs that appear
 * in the document tab group area are EditorClients, which are the containers
 * for Editors. This application always has a reference to the EditorGroup and
 * can be used to create, open, obtain or close existing Editors. All Editors
 * can be traversed once the group is spotted using the getOpenEditors().
 * Listeners can also be added/removed to inspect when Editors have been
 * opened or closed. Application is a singleton that is lazily created.</p>
 */
public class MatlabEditorApplication implements EditorApplication {
    /**
     * Registered with FileSystemNotificationUtils in the constructor and kept as a field. Its
     * callbacks retarget open editors, or mark them deleted, when files on disk move, change or
     * disappear.
     */
    private final FileSystemListener fFileSystemListener;

    /**
     * Set lazily by getInstance on the first call and never reset in this class, so isInitialized
     * reports whether any caller has asked for the instance yet.
     */
    private static MatlabEditorApplication INSTANCE = null;
    /**
     * Name of a boolean preference. When it is true, openEditor(File) returns null instead of
     * opening anything.
     */
    private static final String BLOCK_EDITOR_ON_CLOUD = "block_java_editor_on_the_cloud";
    /**
     * Setting ID read under the matlab/desktop setting path by shouldBlockEditorFromOpening. Its
     * value is combined with the preference above by logical OR.
     */
    private static final String BLOCK_EDITOR_SETTING_ID = "BlockEditorGraphicalDebugging";

    /**
     * Private, so instances come only from getInstance. Each construction registers its listeners
     * as a side effect, so a second instance would register every listener a second time.
     */
    private MatlabEditorApplication() {
        // Add the debug listener.
        MatlabBreakpointUtils.getDebugger().addDebugListener(createDebugListener());

        // Add a listener to update associated files when files are changed externally.
        fFileSystemListener = createFileSystemListener();
        FileSystemNotificationUtils.addFileSystemListener(fFileSystemListener);
        // The polling listener is not stored. It handles changes found by polling rather than by
        // direct notifications, and both kinds of event end in setEditorFile.
        FileSystemNotificationUtils.addPollingChangeListener(createFileSystemPollingChangeListener());

        // Add a listener for certain actions to be taken when an Editor is opened.
        addEditorApplicationListener(createEditorOpenedListener());
    }

    /**
     * The Singleton creator that creates the instance on first use.
     *
     * @return The created Singleton object which is ready to be used
     */
    public static MatlabEditorApplication getInstance() {
        if (INSTANCE == null) {
            // The constructor runs here only once, because INSTANCE is checked first and never
            // cleared afterwards.
            INSTANCE = new MatlabEditorApplication();
        }
        return INSTANCE;
    }

    /**
     * Later on if an instance is created via the singleton pattern the status
     * of that instance access can be found  out
     *
     * @return true if the editor application is already initialized
     */
    public static boolean isInitialized() {
        // Does not create the instance, so callers can test for the application without triggering
        // listener registration.
        return INSTANCE != null;
    }

    /**
     * {@inheritDoc}
     */
    public Editor newEditor(final String contents) {
        // Runs creation on the event dispatch thread and blocks for the result, because
        // doNewEditor asserts that it runs on that thread.
        final Editor editor = (Editor) EditorUtils.invokeAndWait(new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput() {
                return doNewEditor(contents);
            }
        });
        // Done after invokeAndWait has returned, on the caller's thread, with the editor built on
        // the EDT.
        editor.bringToFront();
        return editor;
    }

    /**
     * {@inheritDoc}
     */
    public Editor openEditor(final File file) {
        // Check the blocking setting and preference.
        if (shouldBlockEditorFromOpening()) {
            // A blocked open returns null rather than throwing, so callers must be ready for a
            // null editor.
            return null;
        }

        try {
            return doOpenEditorOnEdt(file);
        } catch (RuntimeException e) {
            // Work done on the EDT can surface an OutOfMemoryError wrapped in a RuntimeException.
            // Only a direct cause whose class is exactly OutOfMemoryError turns into a null
            // result. Any other runtime failure is rethrown unchanged.
            if (e.getCause() != null && e.getCause().getClass() == OutOfMemoryError.class) {
                return null;
            } else {
                throw e;
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError thrown directly also yields null. createEditorViewClient
            // rethrows one after showing the not-enough-memory dialog.
            return null;
        }
    }

    /**
     * Combines the desktop setting with the preference. Any exception while reading the setting is
     * logged and leaves blocked false, so the preference alone then decides.
     */
    private static boolean shouldBlockEditorFromOpening() {
        boolean blocked = false;
        try {
            // The path is built from the segments matlab and desktop. The final get() call is
            // inside the try, so a failure there is absorbed by the catch as well.
            blocked = SettingUtils.getSetting(SettingUtils.getSettingPath(new String[] { "matlab", "desktop" }),
                    Boolean.class, BLOCK_EDITOR_SETTING_ID).get();

        } catch (Exception ex) {
            Log.logException(ex);
        }

        return blocked || Prefs.getBooleanPref(BLOCK_EDITOR_ON_CLOUD);
    }

    /**
     * Unlike openEditor(File), this skips the blocking check and the out-of-memory handling. It
     * throws IllegalArgumentException for a null or missing file before any EDT work starts.
     */
    public Editor openEditorForExistingFile(File file) {
        checkFileNotNull(file);
        checkFileExists(file);

        // doOpenEditorOnEdt additionally requires the path to be absolute.
        return doOpenEditorOnEdt(file);
    }

    /**
     * Opens an editor for any backing store and UI provider without installing the default
     * text-file features. A null argument throws IllegalArgumentException.
     */
    public Editor openEditor(final BackingStore<Document> backingStore, final UiInfoProvider uiInfoProvider) {
        checkBackingStoreNotNull(backingStore);
        checkUiInfoProvider(uiInfoProvider);

        final Editor editor = (Editor) EditorUtils.invokeAndWait(new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput() {
                Editor editorToReturn;

                // If an editor already shows the same storage location, that editor is returned
                // instead of creating a duplicate client.
                if (MatlabEditorApplication.this.isEditorOpen(backingStore.getStorageLocation())) {
                    editorToReturn = MatlabEditorApplication.this.getEditor(backingStore.getStorageLocation());
                } else {
                    EditorViewClient client = createEditorViewClient(backingStore, uiInfoProvider);
                    // The two-argument createEditorViewClient builds the client and adds it to the
                    // desktop, but installs no auto-save or save hooks.
                    editorToReturn = client.getEditor();
                }

                return editorToReturn;
            }
        });
        // The editor is brought to front whether it was reused or newly created.
        editor.bringToFront();

        return editor;

    }

    /**
     * {@inheritDoc}
     */
    public Editor openEditorForDebug(File file, int line) {
        // Opening is delegated with the absolute path. The editor is then looked up by the file's
        // path as given, so the result is null if no editor for that location is open after the
        // call.
        DebugFileOpeningService.openFile(file.getAbsolutePath(), line);
        return findEditor(new FileStorageLocation(file.getPath()));
    }

    /**
     * Strict form of findEditor. Validate throws IllegalArgumentException when the location is
     * null or when no editor is open for it.
     */
    public Editor getEditor(StorageLocation location) {
        Validate.notNull(location, "The Resource cannot be null.");

        Editor result = findEditor(location);
        Validate.notNull(result, "An Editor for the given Resource is not open.");

        return result;
    }

    /**
     * Returns null when nothing matches. Matching uses StorageLocation.isTheSameAs, applied
     * through findEditorViewClient.
     */
    public Editor findEditor(StorageLocation location) {
        Validate.notNull(location, "The Resource cannot be null.");

        EditorViewClient editorViewClient = findEditorViewClient(location);

        // A client that is found but whose editor is null would also give null here.
        return editorViewClient == null ? null : editorViewClient.getEditor();
    }

    /**
     * Based on the last document selected in the editor group, not on current keyboard focus.
     * Returns null when nothing is selected or the selection is not an EditorViewClient.
     */
    public Editor getActiveEditor() {
        EditorViewClient activeEditorViewClient = getLastActiveEditorViewClient();

        return activeEditorViewClient == null ? null : activeEditorViewClient.getEditor();
    }

    /**
     * If given editor is open, bring its frame to front and set cursor to given
     * line and column
     *
     * @param mCodeFileName Long name of the document
     * @param line          Line to navigate to
     * @param column        Column on that line to navigate to
     */
    public Editor goToLineOfOpenEditor(final String mCodeFileName, final int line, final int column) {
        // Compares the name with each editor's long name by exact string equality. The first match
        // wins and the rest are not checked.
        for (Editor openEditor : getOpenEditors()) {
            if (mCodeFileName.equals(openEditor.getLongName())) {
                openEditor.bringToFront();
                // Line and column are converted to a document offset before the caret is moved.
                openEditor.setCaretPosition(openEditor.lineAndColumnToPosition(line, column));
                return openEditor;
            }
        }
        // Null means no open editor has that long name. Nothing is opened in that case.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public List<Editor> getOpenEditors() {
        // The list is built on the EDT and wrapped as read-only. It is a snapshot, so editors
        // opened or closed later are not reflected in it.
        return Collections.unmodifiableList((List<Editor>) EditorUtils.invokeAndWait(new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput() {
                List<Editor> list = new ArrayList<Editor>();
                // Collects the editors in the order the EditorGroup reports its open clients.
                for (EditorViewClient client : EditorGroup.getInstance().getOpenEditorViewClients()) {
                    list.add(client.getEditor());
                }
                return list;
            }
        }));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEditorOpen(StorageLocation location) {
        Validate.notNull(location, "The StorageLocation cannot be null.");

        return (findEditor(location) != null);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEditorOpenAndDirty(StorageLocation location) {
        // findEditor validates the location, so a null location throws here as well.
        Editor editor = findEditor(location);
        if (editor != null) {
            // When the lock cannot be taken, the editor is reported as not dirty. The unlock in
            // finally runs only after a lock was actually taken.
            if (editor.lockIfOpen()) {
                try {
                    return editor.isDirty();
                } finally {
                    editor.unlock();
                }
            }
        }
        return false;
    }

    /**
     * Closes the Editor document tab group.
     */
    public void close() {
        EditorStartup.getParentDesktop().closeGroup(EditorGroup.getTitle());
    }

    /**
     * Closes every open Editor without prompting to save unsaved contents,
     * then closes the Editor document tab group.
     */
    public void closeNoPrompt() {
        // Iterates over a snapshot from getOpenEditors, so editors that close during the loop do
        // not disturb the iteration.
        for (Editor editor : getOpenEditors()) {
            editor.closeNoPrompt();
        }
        // Same group close as close(), done only after every editor has been closed without
        // prompting.
        EditorStartup.getParentDesktop().closeGroup(EditorGroup.getTitle());
    }

    /**
     * Delegates to the EditorGroup singleton, which holds the listener list. The constructor adds
     * its own editor-opened listener through this same method.
     */
    public void addEditorApplicationListener(EditorApplicationListener editorListener) {
        EditorGroup.getInstance().addEditorApplicationListener(editorListener);
    }

    public void removeEditorApplicationListener(EditorApplicationListener editorListener) {
        EditorGroup.getInstance().removeEditorApplicationListener(editorListener);
    }

    /**
     * Asks the user whether a missing file should be created. The dialog is parented to the frame
     * of the last active editor if there is one, otherwise to the editor group component, and
     * otherwise to a temporary MJDialogParent.
     */
    private static boolean userWantsToOpenNonExistentFile(final AbsoluteFile file) {
        boolean shouldCreateFile = false;

        EditorViewClient lastActiveClient = getLastActiveEditorViewClient();

        Component component;
        if (lastActiveClient != null && MJFrame.getFrame(lastActiveClient) != null) {
            component = MJFrame.getFrame(lastActiveClient);
        } else {
            component = EditorUiUtils.getEditorGroupComponent();
        }

        // If the component is null, we can use a default component which does not do anything.
        // Without this when the new document dialog comes up it might end up hiding
        // behind the other windows that the user creates since it will not have a parent.
        boolean disposeParent = false;
        if (component == null) {
            component = new MJDialogParent();
            disposeParent = true;
        }

        // Blocks until the user answers. The file is passed so the dialog can name it.
        int choice = DialogFactory.getEditorDialogProvider().shouldCreateNonExistentFile(component, file.toFile(), EditorUtils.EDITOR_TITLE);

        // Stores the answer as the named buffer option. A choice other than YES or NO leaves the
        // option unchanged and returns false.
        if (choice == DialogFactory.YES) {
            shouldCreateFile = true;
            EditorOptions.setNamedBufferOption(EditorOptions.NAMEDBUFFER_CREATE);
        } else if (choice == DialogFactory.NO) {
            shouldCreateFile = false;
            EditorOptions.setNamedBufferOption(EditorOptions.NAMEDBUFFER_DONTCREATE);
        }

        // Only the temporary parent created above is disposed. Existing frames stay open.
        if (disposeParent) {
            ((Window) component).dispose();
        }

        return shouldCreateFile;
    }

    /**
     * Static and public, so callers can reach the last active client without the singleton.
     */
    public static EditorViewClient getLastActiveEditorViewClient() {
        Component clientToFocus = EditorStartup.getParentDesktop()
                .getLastDocumentSelectedInGroup(EditorUtils.getEditorGroupName());

        if (clientToFocus != null) {
            if (clientToFocus instanceof EditorViewClient) {
                return (EditorViewClient) clientToFocus;
            }
        }

        return null;
    }

    // Note: Must be run on the EDT.
    private static Editor doNewEditor(String contents) {
        // The assertion is active only when assertions are enabled. The callers reach this method
        // only through invokeAndWait.
        assert SwingUtilities.isEventDispatchThread() : "EditorViewClient creation must be on EDT.";

        // The new client has no backing file. Its contents are set after the client and its
        // untitled-name property already exist.
        EditorViewClient editorViewClient = createBufferEditorViewClient();
        editorViewClient.setContents(contents);

        return editorViewClient.getEditor();
    }

    // Opens the file on the EDT and waits for the result.
    private Editor doOpenEditorOnEdt(final File file) {
        // Validation runs on the calling thread, so a bad argument throws before any EDT work.
        checkFileNotNull(file);
        checkFileIsAbsolute(file);

        Editor editorToReturn = (Editor) EditorUtils.invokeAndWait(new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput() {
                Editor newEditor = null;
                // P-file handling and conversion to an absolute path happen first. The resulting
                // path, not the caller's, is used both for the lookup and for any new backing
                // store.
                AbsoluteFile absoluteFile = MFilePathUtil.accountForPFilesAndMakeAbsolute(file);
                StorageLocation location = new FileStorageLocation(absoluteFile.toFile());
                // The order decides the outcome: an already open editor wins, then directories,
                // then existing files. Only a missing file prompts the user, and declining gives
                // null.
                if (isEditorOpen(location)) {
                    newEditor = getEditor(location);
                } else if (absoluteFile.exists() && absoluteFile.isDirectory()) {
                    newEditor = doUserTriedToOpenDirectory(absoluteFile);
                } else if (absoluteFile.exists()) {
                    EditorViewClient client = createEditorViewClientFromExistingFile(absoluteFile);
                    newEditor = client.getEditor();
                } else if (userWantsToOpenNonExistentFile(absoluteFile)) {
                    EditorViewClient client = createEditorViewClientFromNonExistentFile(absoluteFile);
                    // createEditorViewClientFromNonExistentFile returns null when the user cancels
                    // the rename dialog, or when the file cannot be created and no untitled buffer
                    // is accepted.
                    newEditor = (client == null) ? null : client.getEditor();
                }
                return newEditor;
            }
        });

        // Bringing to front is skipped when MlxFileUtils says editors should not take focus on
        // open, which is the same flag passed to addClient.
        if (editorToReturn != null && MlxFileUtils.shouldEditorGetFocusOnOpen()) {
            editorToReturn.bringToFront();
        }
        return editorToReturn;
    }

    /**
     * Offers an untitled editor in place of a directory. If the user declines, the method returns
     * null.
     */
    private Editor doUserTriedToOpenDirectory(AbsoluteFile file) {
        String message = EditorUtils.createCannotOpenDirectoryMessage(file.toFile());
        int choice = DialogFactory.getEditorDialogProvider().shouldOpenUntitledEditor(EditorUiUtils.getEditorGroupComponent(),
                message);
        Editor editor = null;
        if (choice == DialogFactory.YES) {
            editor = newEditor("");
        }
        return editor;
    }

    private static void checkBackingStoreNotNull(BackingStore<?> backingStore) {
        if (backingStore == null) {
            throw new IllegalArgumentException("BackingStore cannot be null");
        }
    }

    private static void checkUiInfoProvider(UiInfoProvider uiInfoProvider) {
        if (uiInfoProvider == null) {
            throw new IllegalArgumentException("UiInfoProvider cannot be null");
        }
    }

    private static void checkFileNotNull(final File file) {
        if (file == null) {
            throw new IllegalArgumentException("The given File cannot be null.");
        }
    }

    private static void checkFileIsAbsolute(final File f) {
        if (!f.isAbsolute()) {
            throw new IllegalArgumentException("The given File must have an absolute path: " + f.getAbsolutePath());
        }
    }

    private static void checkFileExists(File f) {
        if (!f.exists()) {
            throw new IllegalArgumentException("The given File must exist: " + f.getAbsolutePath());
        }
    }

    /**
     * Scans the open clients in order. Each editor is locked while its storage location is
     * compared, and editors whose lock cannot be taken are skipped. Returns the first match, or
     * null.
     */
    private static EditorViewClient findEditorViewClient(StorageLocation location) {
        for (EditorViewClient client : EditorGroup.getInstance().getOpenEditorViewClients()) {
            Editor editor = client.getEditor();
            if (editor != null) {
                if (editor.lockIfOpen()) {
                    try {
                        if (location.isTheSameAs(editor.getStorageLocation())) {
                            return client;
                        }
                    } finally {
                        editor.unlock();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Registers an auto-save implementor with the shared AutoSaveTimer, together with a listener
     * that removes it when this editor closes. Without that listener the timer would keep the
     * implementor after the editor is gone.
     */
    private static void installAutoSave(Editor editor, final TextFileBackingStore backingStore,
                                        final UiInfoProvider uiInfoProvider) {
        AutoSaveImplementor autoSaveImplementor = new TextFileBackingStoreAutoSaveImplementor(editor, backingStore,
                uiInfoProvider);
        AutoSaveTimer.getInstance().addAutoSaveImplementor(autoSaveImplementor);
        getInstance().addEditorApplicationListener(
                createAutoSaveImplementorUnregisteringListener(editor, autoSaveImplementor));
    }

    /**
     * Public so other code that creates clients can reuse it. Saves and save-as operations on the
     * store then pass through the interceptor built by createSaveAsInterceptor.
     */
    public static void installSaveInterceptor(TextFileBackingStore backingStore, EditorViewClient client) {
        backingStore.setSaveInterceptor(createSaveAsInterceptor(client));
    }

    private static void installFileChooserSetupDelegate(TextFileBackingStore backingStore, EditorView editorView) {
        backingStore.setFileChooserSetupDelegate(createFileChooserSetupDelegate(editorView));
    }

    private static void installEncodingProvider(TextFileBackingStore backingStore, EditorView editorView) {
        backingStore.setEncodingProvider(createEncodingProvider(editorView));
    }

    /**
     * Listens only to backingData changes, whose new value is either a path string or the
     * empty-value marker.
     */
    private static void installBackingFileListener(TextFileBackingStore backingStore) {
        backingStore.addPropertyChangeListener("backingData",
                createPathToBackingFilePropertyChangeListener());
    }

    /**
     * Attaches every per-editor hook to a text backing store. The client's editor and editor view
     * must already exist, which the assertions check when assertions are enabled.
     */
    public static void installDefaultEditorFeatures(TextFileBackingStore backingStore, UiInfoProvider uiInfoProvider,
                                                    EditorViewClient client) {
        Editor editor = client.getEditor();
        assert (editor != null) : "Editor should not be null when being initialized";
        EditorView editorView = client.getEditorView();
        assert (editorView != null) : "EditorView should not be null when being initialized";

        installAutoSave(editor, backingStore, uiInfoProvider);
        installSaveInterceptor(backingStore, client);
        installFileChooserSetupDelegate(backingStore, editorView);
        installEncodingProvider(backingStore, editorView);
        installBackingFileListener(backingStore);

        // Supplies the suggested name for the save dialog, derived from the editor's content or
        // short name.
        backingStore.setDefaultFileNameProvider(createDefaultFileNameProvider(editor));
    }

    // Note: Must be run on the EDT.
    private static EditorViewClient createBufferEditorViewClient() {
        assert SwingUtilities.isEventDispatchThread() : "EditorViewClient creation must be on EDT.";

        // Buffer case: the store has no backing file, so the untitled-name property is derived
        // from its default directory and the editor's short name.
        TextFileBackingStore backingStore = TextFileBackingStore.createWithNoBackingFile();
        EditorViewClient client = createEditorViewClient(backingStore);
        updateUntitledBufferClientProperty(client.getEditor(), backingStore);
        return client;
    }

    // Note: Must be run on the EDT.
    private static EditorViewClient createEditorViewClientFromNonExistentFile(AbsoluteFile file) {
        assert SwingUtilities.isEventDispatchThread() : "EditorViewClient creation must be on EDT.";
        assert (file.exists() == false) : "The given file should not exist.";

        EditorViewClient client = null;
        try {
            // SpecifyNewFilenameDialog decides whether the name needs correcting. A chosen
            // replacement becomes the file used by every later step.
            if (SpecifyNewFilenameDialog.shouldShowDialog(file.toFile())) {
                Frame parentFrame = EditorUiUtils.getFrameToCenterDialogOn(file.toFile());
                File newFile = SpecifyNewFilenameDialog.getNewFilenameForBadFilename(file.toFile(), EditorUtils.EDITOR_TITLE, parentFrame);
                if (newFile == null) {
                    return null;
                }
                file = new AbsoluteFile(newFile);
            }
            // Creating the file first makes the existence assertion in
            // createEditorViewClientFromExistingFile hold.
            createNewFile(file);
            client = createEditorViewClientFromExistingFile(file);
            // Runs only after the file and its client exist, and only if no IOException was thrown
            // before it.
            EditorUtils.getMatlab().callRehashToolboxIfToolboxFile(file.toFile());
        } catch (IOException e) {
            // The message combines a truncated form of the path with the exception's localized
            // message.
            String message = MessageFormat.format(EditorUtils.lookup("error.CannotCreateFileInDir"),
                    MFilePathUtil.getTruncatedFilename(file.getPath()), e.getLocalizedMessage());
            Component component = EditorUiUtils.getEditorGroupComponent();
            int choice = DialogFactory.getEditorDialogProvider().shouldOpenUntitledEditor(component, message);
            if (choice == DialogFactory.YES) {
                client = createBufferEditorViewClient();
            }
        }

        return client;
    }

    /**
     * An .mlx path becomes an empty live-script file only when MLX support is enabled. Otherwise
     * it is created like any other file, and an IOException is thrown when createNewFile reports
     * false.
     */
    private static void createNewFile(AbsoluteFile file) throws IOException {
        if (MlxFileUtils.isMlxFile(file.getPath()) && MlxFileUtils.isMlxEnabled()) {
            MlxFileUtils.createEmptyMlxFile(file.toFile());
        } else if (!file.createNewFile()) {
            throw new IOException(MessageFormat.format(EditorUtils.lookup("error.createNewFile"), file.getName()));
        }
    }

    // Note: Must be run on the EDT.
    private static EditorViewClient createEditorViewClientFromExistingFile(AbsoluteFile existenceConfirmedForFile) {
        assert SwingUtilities.isEventDispatchThread() : "EditorViewClient creation must be on EDT.";

        EditorViewClient clientToReturn;

        assert (existenceConfirmedForFile.exists()) : "The given file does not exist.";

        // The path enters the editor group's recent files before the backing store and client are
        // built.
        EditorStartup.getParentDesktop().getRecentFiles()
                .addFile(EditorUtils.getEditorGroupName(), existenceConfirmedForFile.getPath());

        // The store is created for a file whose existence was already checked by the caller.
        TextFileBackingStore backingStore = TextFileBackingStore.createWithExistentBackingFile(existenceConfirmedForFile.toFile());
        clientToReturn = createEditorViewClient(backingStore);

        return clientToReturn;
    }

    /**
     * Overload for text files. It builds a TextFileUiInfoProvider and installs the default
     * features; the two-argument overload installs none.
     */
    private static EditorViewClient createEditorViewClient(TextFileBackingStore backingStore) {
        assert SwingUtilities.isEventDispatchThread() : "EditorViewClient creation must be on EDT.";

        UiInfoProvider uiInfoProvider = new TextFileUiInfoProvider(backingStore);
        EditorViewClient client = createEditorViewClient(backingStore, uiInfoProvider);
        installDefaultEditorFeatures(backingStore, uiInfoProvider, client);
        return client;
    }

    private static EditorViewClient createEditorViewClient(BackingStore<Document> backingStore,
                                                           UiInfoProvider uiInfoProvider) {
        assert SwingUtilities.isEventDispatchThread() : "EditorViewClient creation must be on EDT.";

        EditorViewClient client = null;
        try {
            // Checked and runtime exceptions from construction or addClient are wrapped in a
            // RuntimeException below. openEditor(File) inspects that wrapper for an
            // OutOfMemoryError cause.
            client = new EditorViewClient(backingStore, uiInfoProvider);

            // Add the client.
            EditorStartup.getParentDesktop().addClient(client, client.getLongTitle(), true, null,
                    MlxFileUtils.shouldEditorGetFocusOnOpen());
        } catch (Exception e) {
            throw new RuntimeException(e);
        } catch (OutOfMemoryError e) {
            // The client may still be null here if the constructor itself ran out of memory. The
            // error is rethrown after the user is told.
            DialogFactory.showNotEnoughMemoryToOpenResourceDialog(uiInfoProvider.getShortName(), client);
            throw e;
        }

        return client;
    }

    /**
     * Creates one listener per auto-save registration. It ignores opens, and on the close of the
     * matching editor it removes both the implementor and itself.
     */
    private static EditorApplicationListener createAutoSaveImplementorUnregisteringListener(final Editor editorToListenForCloseOn,
                                                                                            final AutoSaveImplementor autoSaveImplementor) {
        return new EditorApplicationListener() {
            public void editorOpened(Editor editor) {
            }

            public void editorClosed(Editor editor) {
                if (editorToListenForCloseOn.equals(editor)) {
                    AutoSaveTimer.getInstance().removeAutoSaveImplementor(autoSaveImplementor);
                    getInstance().removeEditorApplicationListener(this);
                }
            }
        };
    }

    /**
     * Notifies MlxFileUtils each time any editor opens. Closes are ignored.
     */
    private static EditorApplicationListener createEditorOpenedListener() {
        return new EditorApplicationListener() {
            public void editorOpened(Editor editor) {
                MlxFileUtils.editorOpened();
            }

            public void editorClosed(Editor editor) {
            }
        };
    }

    private static AbstractFileBackingStore.DefaultFileNameProvider createDefaultFileNameProvider(final Editor editor) {
        return new AbstractFileBackingStore.DefaultFileNameProvider() {
            public String getDefaultFileName() {
                // Asks the document's M parse tree for a name, which needs the editor's document
                // to be a BaseDocument. If the name is null or empty, the editor's short name is
                // used instead, so a short name of Untitled2 yields Untitled2.m.
                String defaultFilename = MDocumentUtils.getDefaultFilename(MDocumentUtils.getMTree((BaseDocument) editor.getDocument()));
                if (defaultFilename != null && defaultFilename.length() != 0) {
                    return defaultFilename + ".m";
                } else {
                    return editor.getShortName() + ".m";
                }
            }
        };
    }

    /**
     * Guards saves. A plain save checks permission and the encoding. Save-as refuses a target open
     * in another editor, and turns a .mlx target into a conversion that opens the new file and
     * closes this editor.
     */
    private static AbstractFileBackingStore.SaveInterceptor createSaveAsInterceptor(final EditorViewClient editorViewClient) {
        return new AbstractFileBackingStore.SaveInterceptor() {
            /**
             * Keeps track of a different encoding that was/may have been selected in the File Chooser dialog; this value is set
             * in {@link #possiblyModifyFileToSaveAsTo(File, String)}, and is applied and cleared in the next
             * validateAndUpdateEncoding call
             */
            private Charset possibleNewEncoding = null;

            /**
             * Verifies that the document can be encoded with the given {@link Charset}
             */
            private boolean isValidEncoding(Charset encoding) {
                if (encoding.equals(StandardCharsets.UTF_8)) { // UTF-8 can encode any String
                    return true;
                } else {
                    try { // attempt to encode the contents
                        Document document = editorViewClient.getEditor().getDocument();
                        // Encodes the whole document text. Any character the charset cannot map
                        // makes the encoding invalid.
                        if (encoding.newEncoder().canEncode(document.getText(0, document.getLength()))) {
                            return true;
                        } else {
                            return false;
                        }
                    } catch (BadLocationException exception) {
                        // The range from zero to the document length is valid for a Swing
                        // Document. If it ever fails, the assertion fires when assertions are
                        // enabled; otherwise the encoding is accepted.
                        assert (false) : "Document contents are internally inconsistent";
                        return true;
                    }
                }
            }

            // Uses the encoding picked in the file chooser if one is pending, otherwise the
            // store's current encoding. The pending value is cleared before validation, so it
            // applies to at most one save attempt even when validation fails.
            private boolean validateAndUpdateEncoding(AbstractBackingStore.UserInteractionModel userInteractionModel) {
                Validate.isTrue((editorViewClient.getEditorView().getBackingStore() instanceof TextFileBackingStore),
                        "BackingStore is not a TextFileBackingStore");
                TextFileBackingStore backingStore = (TextFileBackingStore) editorViewClient.getEditorView().getBackingStore();

                Charset encoding = (possibleNewEncoding != null) ? possibleNewEncoding : backingStore.getFileEncoding();
                possibleNewEncoding = null;
                if (isValidEncoding(encoding)) {
                    if (!encoding.equals(backingStore.getFileEncoding())) {
                        // The store's encoding changes only when a different valid charset was
                        // chosen.
                        backingStore.setFileEncoding(encoding);
                    }
                    return true;
                } else {
                    // Reports the charset by its display name and cancels the save.
                    userInteractionModel.communicateError(
                            MessageFormat.format(EditorUtils.lookup("error.invalidCharacterEncoding"),
                                    SystemServices.NameForCharset(encoding)), EditorUtils.EDITOR_TITLE);
                    return false;
                }
            }

            // Permission is checked first. The encoding is validated, and any pending chooser
            // encoding consumed, only for saves that are allowed.
            public boolean saveAboutToHappen(File effectiveFile, AbstractBackingStore.UserInteractionModel userInteractionModel) {
                if (EditorUtils.isAllowedToSave(effectiveFile, editorViewClient, userInteractionModel)) {
                    return validateAndUpdateEncoding(userInteractionModel);
                } else {
                    return false;
                }
            }

            public boolean saveAsAboutToHappen(File previousEffectiveFile, File newFile,
                                               AbstractBackingStore.UserInteractionModel userInteractionModel) {
                Validate.notNull(newFile, "The new file cannot be null.");
                boolean okToSave = true;

                // Saving to the file this editor already uses is allowed, even though an editor,
                // this one, is open for it.
                boolean saveToThemselves = FileUtils.areFilesTheSame(previousEffectiveFile, newFile);

                boolean editorIsOpenForNewFile = getInstance().isEditorOpen(new FileStorageLocation(newFile));

                // The error is reported but processing continues, so an .mlx target is still
                // handled below.
                if (!saveToThemselves && editorIsOpenForNewFile) {
                    okToSave = false;
                    userInteractionModel.communicateError(
                            MessageFormat.format(EditorUtils.lookup("msg.FileAlreadyOpen"), newFile.getName()), EditorUtils.EDITOR_TITLE);
                }

                // A .mlx target is never written as text. The content is checked, converted and
                // written as a live script, the new file is opened, and this editor is closed
                // without prompting. okToSave ends false on every path, including success, so the
                // text save is cancelled.
                if (MlxFileUtils.isMlxFile(newFile.getAbsolutePath())) {
                    try {
                        Document document = editorViewClient.getEditor().getDocument();
                        LiveCodeUtils.checkIfContentSupported((BaseDocument) document);
                        saveAsMlxFile(newFile, document);
                        EditorUtils.openFileInAppropriateEditor(newFile);
                        editorViewClient.closeNoPrompt();
                    } catch (LiveCodeUtils.MFileTypeUnsupportedException ex) {
                        // Unsupported content picks a message for functions or for classes, and
                        // returns before the conversion runs.
                        final String errorMessage =
                                ex.getMFileType().equals(LiveCodeUtils.FUNCTION) ? EditorUtils.lookup("error.savingWithFunctionsForMFile") :
                                        EditorUtils.lookup("error.savingWithClassesForMFile");
                        userInteractionModel.communicateError(errorMessage, EditorUtils.EDITOR_TITLE);
                        return false;
                    } catch (Exception ex) {
                        final String errorMessage = MessageFormat.format(EditorUtils.lookup("error.SaveAsMlx"),
                                ex.getLocalizedMessage());
                        userInteractionModel.communicateError(errorMessage, EditorUtils.EDITOR_TITLE);
                    }
                    okToSave = false;
                }

                return okToSave;
            }

            // Receives the chooser's selected filter description. A description naming UTF-8 or
            // the legacy encoding records a pending encoding for the next
            // validateAndUpdateEncoding call; any other description clears it.
            public File possiblyModifyFileToSaveAsTo(File fileToModify, String fileFilterDescription) {
                Validate.isTrue((editorViewClient.getEditorView().getBackingStore() instanceof TextFileBackingStore),
                        "BackingStore is not a TextFileBackingStore");
                TextFileBackingStore backingStore = (TextFileBackingStore) editorViewClient.getEditorView().getBackingStore();
                // Matching is by substring of the description, which populateFilters builds as a
                // title followed by the charset name in parentheses.
                if (fileFilterDescription.contains(StandardCharsets.UTF_8.name())) { // check if fileFilterDescription contains "UTF-8"
                    possibleNewEncoding = StandardCharsets.UTF_8;
                } else {
                    final String legacyEncoding = SystemServices.getLegacyEncoding();
                    if (fileFilterDescription.contains(legacyEncoding)) {
                        possibleNewEncoding = SystemServices.CharsetForName(legacyEncoding);
                    } else {
                        possibleNewEncoding = null;
                    }
                }
                File newFile = fileToModify;
                // When the dialog is shown, its result is returned in place of the file the user
                // picked.
                if (SpecifyNewFilenameDialog.shouldShowDialog(fileToModify)) {
                    Frame parentFrame = EditorUiUtils.getParentFrame(editorViewClient);
                    File chosenFile = SpecifyNewFilenameDialog.getNewFilenameForBadFilename(fileToModify, EditorUtils.EDITOR_TITLE, parentFrame);
                    newFile = chosenFile;
                }
                return newFile;
            }
        };
    }

    /**
     * Fills the save chooser according to the content type. M code gets .m filters, plus
     * live-script filters when the content allows them. Simscape code gets .ssc filters. Anything
     * else gets all-files filters, with the accept-all filter turned off.
     */
    public static AbstractFileBackingStore.FileChooserSetupDelegate createFileChooserSetupDelegate(final EditorView editorView) {
        return new AbstractFileBackingStore.FileChooserSetupDelegate() {
            private void populateFilters(MJFileChooserPerPlatform fileChooser, String filterTitlePrefixKey,
                                         String extension) {
                Validate.isTrue((editorView.getBackingStore() instanceof TextFileBackingStore),
                        "BackingStore is not a TextFileBackingStore");
                TextFileBackingStore backingStore = (TextFileBackingStore) editorView.getBackingStore();

                // The store's current encoding and the platform legacy encoding decide which
                // filters appear.
                final Charset fileEncoding = backingStore.getFileEncoding();
                final String fileEncodingString = SystemServices.NameForCharset(fileEncoding);
                final String legacyEncoding = SystemServices.getLegacyEncoding();

                // show file filter that uses current file encoding in description
                if (!fileEncodingString.equals(StandardCharsets.UTF_8.name())) {
                    // The current-encoding filter is skipped when it is UTF-8, because the UTF-8
                    // filter below is always added.
                    fileChooser.addChoosableFileFilter(new FileExtensionFilter(MJUtilities.intlString(
                            filterTitlePrefixKey) + " (" + fileEncodingString + ")", extension, true));
                }

                // show file filter that uses UTF-8 in description
                fileChooser.addChoosableFileFilter(new FileExtensionFilter(MJUtilities.intlString(filterTitlePrefixKey)
                        + " (" + StandardCharsets.UTF_8.name() + ")", extension, true));

                // show file filter that uses legacy encoding in description
                if (!legacyEncoding.equals(StandardCharsets.UTF_8.name())
                        && !legacyEncoding.equals(fileEncodingString)) {
                    // The legacy filter is added only when it differs from both UTF-8 and the
                    // file's encoding, so no charset appears twice. If the file and the legacy
                    // encoding are both ISO-8859-1, the chooser shows the ISO-8859-1 and UTF-8
                    // filters only.
                    fileChooser.addChoosableFileFilter(new FileExtensionFilter(MJUtilities.intlString(
                            filterTitlePrefixKey) + " (" + legacyEncoding + ")", extension, true));
                }

                // always show the extensions
                fileChooser.setIncludeFilterExtension(true);
            }

            public void setupFileChooser(MJFileChooserPerPlatform fileChooser) {
                // Content type is read from the syntax text pane, not from the file extension.
                if (SyntaxTextPaneUtilities.isMCode(editorView.getSyntaxTextPane())) {
                    populateFilters(fileChooser, "filter.MFiles", "m");
                    if (LiveCodeUtils.isContentSupported((BaseDocument) editorView.getSyntaxTextPane().getDocument())) {
                        addLiveScriptFileFilter(fileChooser);
                    }
                } else if (SyntaxTextPaneUtilities.isSimscapeCode(editorView.getSyntaxTextPane())) {
                    populateFilters(fileChooser, "filter.Simscape", "ssc");
                } else {
                    populateFilters(fileChooser, "filechooser.platform.all", "*");
                    fileChooser.setAcceptAllFileFilterUsed(false);
                }
            }
        };
    }

    /**
     * The contributor class is loaded by name at run time. If it is missing or cannot be
     * instantiated, the error is logged and no live-script filters are added.
     */
    private static void addLiveScriptFileFilter(MJFileChooserPerPlatform fileChooser) {
        try {
            Class cls = Class.forName("com.mathworks.mde.liveeditor.LiveCodeFileExtensionFilterContributor");
            FileExtensionFilterContributor contributor = (FileExtensionFilterContributor) cls.newInstance();
            fileChooser.addChoosableFileFilters(contributor.getDialogFilters());
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            Log.logException(e);
        }

    }

    /**
     * Converts the M text into rich-script form, using the current MATLAB working folder as
     * context, and writes it to the .mlx file. Any failure propagates to saveAsAboutToHappen.
     */
    private static void saveAsMlxFile(final File mlxFile, final Document document) throws Exception {
        final File workingDir = new File(MatlabPath.getCWD());
        final String contents = document.getText(0, document.getLength());
        MlxFileUtils.write(mlxFile, PublishParser.convertMToRichScript(workingDir, contents));
    }

    /**
     * Lets the content of the text pane decide the encoding, falling back to the default that the
     * store passes in.
     */
    private static TextFileBackingStore.EncodingProvider createEncodingProvider(final EditorView editorView) {
        return new TextFileBackingStore.EncodingProvider() {
            public Charset getEncoding(final Charset defaultEncoding) {
                return SyntaxTextPaneUtilities.getContentBasedEncodingOrGivenDefault(
                        editorView.getSyntaxTextPane(), defaultEncoding);
            }
        };
    }

    /**
     * On a breakpoint-expression error, a warning is shown only if that file is open in an editor,
     * parented to the editor's frame. The line number is not used.
     */
    private static DebugListener createDebugListener() {
        return new DebugAdapter() {
            @Override
            public void errorInBreakpointExpression(int _lineNumber, final File _file, final String _errorMessage) {
                Editor editor = getInstance().findEditor(new FileStorageLocation(_file));
                if (editor != null) {
                    String path = MatlabBreakpointUtils.convertFileToStringPath(_file);
                    DialogFactory.showWarningMessage(EditorUiUtils.getParentFrame(editor.getComponent()),
                            MatlabBreakpointUtils.lookup("errorMessage.file") + " " +
                                    MFilePathUtil.getTruncatedFilename(path) + "\n\n" + _errorMessage);
                }
            }
        };
    }

    /**
     * Each callback posts its work to the EDT, because it reads and changes editor clients and
     * their backing stores.
     */
    private static FileSystemListener createFileSystemListener() {
        return new FileSystemAdapter() {
            @Override
            public void fileMoved(final File fromFile, final File toFile) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // For a moved directory, every open text editor whose file lies under the
                        // old directory is pointed at the same relative path under the new one.
                        // Moving /a to /b retargets /a/x/f.m to /b/x/f.m.
                        if (toFile.isDirectory()) {
                            // We need to update all editors with buffers within this directory.
                            for (EditorViewClient client : EditorGroup.getInstance().getOpenEditorViewClients()) {
                                if (client.getEditorView().getBackingStore() instanceof TextFileBackingStore) {
                                    TextFileBackingStore backingStore = (TextFileBackingStore) client.getEditorView().getBackingStore();
                                    // Untitled buffers have no persistence location and are
                                    // skipped.
                                    if (backingStore.isPersistenceLocationSet()) {
                                        String relativeFilePath =
                                                FileUtils.getRelativePathFromDirectory(fromFile, backingStore.getFile());
                                        if (relativeFilePath != null) {
                                            setEditorFile(client, new File(toFile, relativeFilePath));
                                        }
                                    }
                                }
                            }
                        } else {
                            // A moved single file retargets only the editor that shows exactly
                            // that file.
                            EditorViewClient client = findEditorViewClient(new FileStorageLocation(fromFile));
                            if (client != null) {
                                setEditorFile(client, toFile);
                            }
                        }
                    }
                });
            }

            @Override
            public void fileChanged(final File file) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // A changed file is set again on the backing store of the editor that
                        // shows it.
                        EditorViewClient client = findEditorViewClient(new FileStorageLocation(file));
                        if (client != null) {
                            setEditorFile(client, file);
                        }
                    }
                });
            }

            @Override
            public void fileDeleted(final File deletedFile) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // A deleted file detaches its editor. If no editor shows that exact path,
                        // it is treated as a possibly deleted directory, and every editor whose
                        // file lies under it is detached.
                        EditorViewClient client = findEditorViewClient(new FileStorageLocation(deletedFile));
                        if (client != null) {
                            markEditorDeleted(client);
                        } else {
                            // We need to test for an open buffer within the directory that was deleted.
                            for (EditorViewClient openClient : EditorGroup.getInstance().getOpenEditorViewClients()) {
                                if (openClient.getEditorView().getBackingStore() instanceof TextFileBackingStore) {
                                    TextFileBackingStore backingStore = (TextFileBackingStore) openClient.getEditorView().getBackingStore();
                                    if (backingStore.isPersistenceLocationSet()) {
                                        String relativeFilePath =
                                                FileUtils.getRelativePathFromDirectory(deletedFile, backingStore.getFile());
                                        if (relativeFilePath != null) {
                                            markEditorDeleted(openClient);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }

            // Clears the store's file, then marks the view as different from its source.
            private void markEditorDeleted(EditorViewClient editorViewClient) {
                setEditorFile(editorViewClient, null);
                editorViewClient.getEditorView().markAsDifferentFromSource();
            }
        };
    }

    /**
     * A non-null file is converted to its absolute form before being set. Null clears the store's
     * file.
     */
    private static void setEditorFile(EditorViewClient client, File file) {
        BackingStore<?> backingStore = client.getEditorView().getBackingStore();
        assert (backingStore instanceof TextFileBackingStore) :
                "Backing store for an Editor associated with a File must be a TextFileBackingStore";
        if (file != null) {
            file = new AbsoluteFile(file).toFile();
        }
        ((TextFileBackingStore) backingStore).setFile(file);
    }

    /**
     * Handles a batch of changes found by polling. Each changed path shown by an open editor has
     * its file set again on the EDT.
     */
    private FileSystemPollingChangeListener createFileSystemPollingChangeListener() {
        return new FileSystemPollingChangeListener() {
            public void pollingDetectedChange(final FileSystemPollingChangeNotification notification) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // The raw double cast treats the notification's list elements as Path.
                        for (final Path path : (List<Path>) (List) notification.getfListOfChangedFiles()) {
                            final File file = path.toFile();
                            final EditorViewClient client = findEditorViewClient(new FileStorageLocation(file));
                            if (client != null) {
                                setEditorFile(client, file);
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Reacts to backingData changes. The empty-value marker means the store no longer has a file,
     * so its untitled-name property is refreshed. A path string adds the file to recent files, but
     * only once the file exists.
     */
    private static PropertyChangeListener createPathToBackingFilePropertyChangeListener() {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                assert ((propertyChangeEvent.getNewValue() != null)
                        && ((propertyChangeEvent.getNewValue() == AbstractBackingStore.BACKING_DATA_EMPTY_VALUE)
                        || (propertyChangeEvent.getNewValue() instanceof String))
                        && !propertyChangeEvent.getNewValue().equals(propertyChangeEvent.getOldValue())) : "The new value should be a non-null String and different from the old value.";

                if (propertyChangeEvent.getNewValue() == AbstractBackingStore.BACKING_DATA_EMPTY_VALUE) {
                    assert (propertyChangeEvent.getSource() instanceof TextFileBackingStore) : "Event source is not instance of text backing store.";
                    TextFileBackingStore backingStore = (TextFileBackingStore) propertyChangeEvent.getSource();
                    // The store's own storage location is used to find the client that owns it.
                    EditorViewClient editorViewClient = findEditorViewClient(backingStore.getStorageLocation());
                    assert (editorViewClient != null) : "Should have an open Editor for " + backingStore.getStorageLocation();
                    updateUntitledBufferClientProperty(editorViewClient.getEditor(), backingStore);
                } else {
                    final String newPath = (String) propertyChangeEvent.getNewValue();
                    File file = new File(newPath);
                    // The file may not exist yet; only existing files are added to the recent files.
                    if (file.exists()) {
                        assert (file.isFile()) : "The new value is not the path to a File.";
                        EditorStartup.getParentDesktop().getRecentFiles()
                                .addFile(EditorUtils.getEditorGroupName(), newPath);
                    }
                }
            }
        };
    }

    /**
     * Stores the absolute path formed from the store's default directory at creation time and the
     * editor's short name, so directory /work and short name Untitled give /work/Untitled. Meant
     * only for stores without a persistence location.
     */
    private static void updateUntitledBufferClientProperty(Editor editor, TextFileBackingStore backingStore) {
        assert (!backingStore.isPersistenceLocationSet()) : "Persistence location should not be set for buffer case";
        editor.putProperty("untitledBufferName",
                new File(backingStore.getDefaultDirectoryLocationAtTimeOfCreation(),
                        editor.getShortName()).getAbsolutePath());
    }
}

package com.mathworks.mde.liveeditor;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorOptions;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mde.liveeditor.client.Utilities;
import com.mathworks.mde.liveeditor.widget.rtc.AbstractDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.CachedLightweightBrowserFactory;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentEvent;
import com.mathworks.mde.liveeditor.widget.rtc.DocumentListener;
import com.mathworks.mde.liveeditor.widget.rtc.PlainDocumentBackingStore;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocument;
import com.mathworks.mde.liveeditor.widget.rtc.RichDocumentBackingStore;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.dialog.SpecifyNewFilenameDialog;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJDialogParent;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.publishparser.PublishParser;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.services.opc.OpcPackage;
import com.mathworks.util.AbsoluteFile;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileSystemAdapter;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

/**
 * Factories and other goodies for working with live code editors.
 */
public final class LiveEditorApplication {
    /**
     * Registered with the file-system notifier in the constructor, so moves and deletes of open
     * files reach the editors for as long as the singleton lives. The notifier keeps a reference
     * to it, so one instance stays reachable once created.
     */
    private final FileSystemListener fFileSystemListener = createFileSystemListener();

    /**
     * Resource keys used below: "error.UnsupportedPlatform", "ErrorCreatingFile.Label" and
     * "ImportMatlabCode.Failed". A missing key throws MissingResourceException when its message is
     * first shown.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    /**
     * Lazily created by getInstance(). isInitialized() reports whether that has happened, without
     * creating it.
     */
    private static LiveEditorApplication sInstance = null;
    /**
     * Null until isPlatformSupported() first runs. After that it holds the cached answer for the
     * rest of the session, so the browser probe runs at most once.
     */
    private static AtomicBoolean sIsSupportPlatform = null;
    /**
     * Longest path, in characters, shown in the "could not create file" message. Longer paths are
     * shortened by FileUtils.truncatePathname before formatting.
     */
    private static final int MAX_FILENAME_LENGTH = 45;


    /**
     * Private, so the only instance is the one made by getInstance(). Building it registers the
     * file-system and editor-opened listeners, so a second construction would register both twice.
     */
    private LiveEditorApplication()
    {
        FileSystemUtils.getFileSystemNotifier().addFileSystemListener(fFileSystemListener);
         LiveEditorGroup.getInstance().addEditorApplicationListener(createEditorOpenedListener());
        // Make sure theme colors are loaded.
        LiveEditorColorsManager.init();
    }

    /**
     *
     * @return <tt>true</tt> if the current platform supports Live Editor; <tt>false</tt>
     * otherwise.
     */
    public static synchronized boolean isPlatformSupported()
    {
        // First make sure if the platform supports the lightweight browser.
        if (sIsSupportPlatform == null) {
            // Support is probed by creating a lightweight browser and disposing of it at once. Any
            // exception while creating or disposing it counts as "unsupported". Because the result
            // is cached, a failure that happens only once still disables the Live Editor for the
            // whole session.
            try {
                CachedLightweightBrowserFactory.createLightweightBrowser().dispose();
                sIsSupportPlatform = new AtomicBoolean(true);
            }
            catch (Exception e) {
                sIsSupportPlatform = new AtomicBoolean(false);
            }
        }
        // Safe to dereference here: both branches above assign a non-null value. The method is
        // synchronized, so concurrent first callers cannot both run the probe.
        return sIsSupportPlatform.get();
    }

    /**
     * Return the singleton Live Editor application.
     *
     * @return The singleton Live Editor application.
     */
    public static LiveEditorApplication getInstance()
    {
        // This check is not synchronized. Callers are expected to stay on one thread (the
        // editor-creation paths run on the EDT). Two threads racing here could each construct an
        // instance and register the listeners twice.
        if (sInstance == null) {
            sInstance = new LiveEditorApplication();
        }
        return sInstance;
    }

    /**
     * Reports whether the singleton exists without creating it, so callers can skip the
     * constructor's listener registration when nothing has been opened yet.
     */
    public static boolean isInitialized()
    {
        return sInstance != null;
    }

    /**
     * Create and return a new, empty Live Code Editor.
     * @return the newly created Live Code Editor
     */
    public LiveEditor newLiveEditor()
    {
        // Returns null when the client could not be created. That happens on an unsupported
        // platform, where the user is shown a dialog instead, or when client creation threw.
        return createNewLiveEditor(RichDocumentBackingStore.createWithNoBackingFile());
    }

    /**
     * Same as newLiveEditor(), but backed by a plain-text document store rather than a rich one.
     */
    public LiveEditor newPlainCodeLiveEditor() {
        return createNewLiveEditor(PlainDocumentBackingStore.createWithNoBackingFile());
    }

    /**
     * Helper method to create a new, empty Live Code Editor.
     * @param store
     * @return the newly created Live Code Editor, or <code>null</code> if it could not be created.
     */
    private LiveEditor createNewLiveEditor(final AbstractDocumentBackingStore store)
    {
        // Blocks until the client has been created on the EDT. See
        // newLiveEditorClient(AbstractDocumentBackingStore).
        final LiveEditorClient liveEditorClient = newLiveEditorClient(store);
        return liveEditorClient != null ? liveEditorClient.getLiveEditor() : null;
    }

    /**
     * If the editor is already open, brings it to the front. Otherwise, a new Live Code Editor is created.
     * @param liveEditorFile the file associated with this editor.
     * @return the LiveEditor, or <code>null</code> if none was opened.
     */
    public LiveEditor openLiveEditor(final File liveEditorFile)
    {
        // Blocks while the EDT looks up, creates or prompts. It may return null if the user
        // declined to create a missing file or cancelled the rename dialog.
        final LiveEditorClient liveEditorClient = openLiveEditorClient(liveEditorFile);
        return liveEditorClient != null ? liveEditorClient.getLiveEditor() : null;
    }

    /**
     * Create and return a new, empty client of a Live Code Editor.
     * @return the newly created client of a Live Code Editor.
     */
    public LiveEditorClient newLiveEditorClient()
    {
        // Untitled rich document. It has no file until it is first saved.
        return newLiveEditorClient(RichDocumentBackingStore.createWithNoBackingFile());
    }

    /**
     * Plain-code counterpart of newLiveEditorClient().
     */
    public LiveEditorClient newPlainCodeLiveEditorClient() {
        return newLiveEditorClient(PlainDocumentBackingStore.createWithNoBackingFile());
    }

    /**
     * Helper method to create a new, empty client of a Live Code Editor.
     * @param backingStore
     * @return the newly created client of a Live Code Editor, or <code>null</code> if it could not be created.
     */
    private LiveEditorClient newLiveEditorClient(final AbstractDocumentBackingStore backingStore)
    {
        // The Holder carries the result out of the Runnable, because an anonymous class cannot
        // assign to a local variable. It stays empty (null) if creation returns null.
        final Holder result = new Holder();
        // Client creation asserts it runs on the EDT. invokeAndWait makes that true from any
        // calling thread and still returns the client synchronously.
        invokeAndWait(new Runnable(){
            @Override
            public void run()
            {
                result.set(createLiveEditorClient(backingStore));
            }
        });
        return (LiveEditorClient) result.get();
    }

    /**
     * Opens the given file in a Live Code Editor client, or brings an already open one to the front.
     *
     * @param liveEditorFile the file to open
     *
     * @return the client of the Live Code Editor, or <code>null</code> if none was opened
     */
    public LiveEditorClient openLiveEditorClient(final File liveEditorFile)
    {
        // Same EDT hand-off pattern as newLiveEditorClient, so the file lookup, dialogs and
        // desktop changes all happen on the EDT.
        final Holder result = new Holder();
        invokeAndWait(new Runnable()
        {
            @Override
            public void run()
            {
                result.set(doOpenLiveEditor(liveEditorFile));
            }
        });
        return (LiveEditorClient) result.get();
    }

    /**
     * Actually perform the opening of the file.
     * @param file
     * @return the Live editor client. The underlying LiveEditor can be obtained by calling
     * getLiveEditor() on the returned client.
     */
    private LiveEditorClient doOpenLiveEditor(File file)
    {
        // Assumes it is only reached through invokeAndWait. The lookup, the dialogs and
        // desktop.addClient all touch Swing state.
        assert SwingUtilities.isEventDispatchThread() : "LiveEditorClient creation must be on EDT.";
        
        // The path is made absolute first, so an editor opened by a relative path matches one
        // already open for the same file.
        AbsoluteFile liveEditorFile = new AbsoluteFile(file);

        final FileStorageLocation fileLocation = new FileStorageLocation(liveEditorFile.toFile());
        // An editor already open for this file is reused and just selected. The recent-files list
        // is not updated on this path.
        LiveEditorClient liveEditorClient = findLiveEditorClient(fileLocation);
        if (liveEditorClient != null) {
            Desktop desktop = MatlabDesktopServices.getDesktop();
            desktop.setClientSelected(liveEditorClient, true);
            return liveEditorClient;
        }

        // Checked only after the open-editor lookup, so an open editor whose file is gone from
        // disk is still reused rather than prompting.
        if (liveEditorFile.exists()) {
            return createLiveEditorClientFromExistingFile(liveEditorFile);
        }
        // A missing file needs the user's consent. A "No" or a dismissed dialog returns null and
        // creates nothing.
        if (userWantsToOpenNonExistentFile(liveEditorFile)) {
            return createLiveEditorClientFromNonExistentFile(liveEditorFile);
        }
        return null;
    }

    /**
     * Creates a new Live Editor client with a backing file that exists on disk.  Adds the opened file
     * to the recent files list.
     *
     * @param liveEditorFile
     */
    private static LiveEditorClient createLiveEditorClientFromExistingFile(final AbsoluteFile liveEditorFile)
    {
        // Only called once existence has been established, either checked directly or just created
        // by createLiveEditorClientFromNonExistentFile.
        assert SwingUtilities.isEventDispatchThread() : "LiveEditorClient creation must be on EDT.";
        assert liveEditorFile.exists() : "The given file does not exist.";

        // Add this file to the recent files list.
        Desktop desktop = MatlabDesktopServices.getDesktop();
        // The file is added to recent files before the client is created. It therefore stays
        // listed even if creation fails or the platform is unsupported.
        desktop.getRecentFiles().addFile(LiveEditorGroup.getGroupName(), liveEditorFile.getPath());

        // Create a File handler LiveEditorClient
        return createLiveEditorClient(createBackingStoreForFile(liveEditorFile.toFile()));
    }

    /**
     * Creates a Live Editor client for the given backing store and adds it to the desktop.
     *
     * @param backingStore
     * @return the client, or <code>null</code> if the platform does not support the Live Editor
     *         or the client could not be created.
     */
    private static LiveEditorClient createLiveEditorClient(final AbstractDocumentBackingStore backingStore) {
        // The platform check comes first, so an unsupported platform shows the non-modal notice
        // and never reaches the client factory.
        assert SwingUtilities.isEventDispatchThread() : "LiveEditorClient creation must be on EDT.";

        if (!isPlatformSupported()) {
            createUnsupportedPlatformDialog();

            return null;
        }

        LiveEditorClient client = null;
        try {
            // Any exception from the factory or from addClient is logged and swallowed. If
            // addClient fails after the factory succeeded, the client is returned even though it
            // was not added to the desktop. Otherwise the result is null.
            client = LiveEditorClientFactory.getLiveEditorClient(backingStore);
            final Desktop desktop = MatlabDesktopServices.getDesktop();
            // The last argument decides whether the new editor takes keyboard focus on open. Null
            // is passed as the fourth argument.
            desktop.addClient(client, client.getClientTitle(), true, null, MlxFileUtils.shouldEditorGetFocusOnOpen());
        }
        catch (Exception e) {
            Log.logException(e);
        }

        return client;
    }

    /**
     * Shows an information message whose hyperlink opens the "live_script_unsupported" help topic.
     */
    private static void createUnsupportedPlatformDialog()
    {
        // Platform does not support the live editor.
        HyperlinkTextLabel label = new HyperlinkTextLabel(BUNDLE.getString("error.UnsupportedPlatform"),
            new HyperlinkTextLabel.HyperlinkHandler()
            {
                // The link's topic name is ignored. Every link in the label opens the same help
                // target.
                @Override
                public void processHyperlink(String topicName)
                {
                    MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "helptargets"),
                        "live_script_unsupported");
                }
            });

        // Show the message in a non-modal dialog.
        JOptionPane optionPane = new JOptionPane(label.getComponent(), JOptionPane.INFORMATION_MESSAGE);
        // Parented to the desktop main frame, whichever window triggered the attempt.
        JDialog dialog = optionPane.createDialog(MatlabDesktopServices.getDesktop().getMainFrame(), Utilities.getLiveEditorDialogTitle());
        // Non-modal, so the calling EDT code is not blocked and returns null right away.
        // DISPOSE_ON_CLOSE releases the dialog when the user closes it.
        dialog.setModal(false);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setVisible(true);
    }

    /**
     * Creates the given file on disk and opens it in a new Live Editor client.  If the file name
     * is invalid, the user is asked for a new one.  If the file cannot be created, the user is
     * offered an untitled editor instead.
     *
     * @param file the non-existent file to create
     * @return the LiveEditor client, or <code>null</code> if the user cancelled.
     *         The underlying LiveEditor can be obtained by calling
     *         getLiveEditor() on the returned client.
     */
    private static LiveEditorClient createLiveEditorClientFromNonExistentFile(AbsoluteFile file)
    {
        // Reached only after the user agreed to create the file.
        assert SwingUtilities.isEventDispatchThread() : "LiveEditorClient creation must be on EDT.";
        // The caller has already established that the file does not exist.
        assert !file.exists() : "The given file should not exist.";

        // Only IOException leads to the untitled-editor fallback. Other exceptions propagate to
        // the caller.
        try {
            // Show a dialog asking for a new file if the given file is invalid.
            if (SpecifyNewFilenameDialog.shouldShowDialog(file.toFile())) {
                // Looks for an editor tied to the bad name only so the rename dialog can be
                // centred on that editor's frame.
                final FileStorageLocation dialogFileLocation = new FileStorageLocation(file.toFile());
                LiveEditorClient dialogAssociatedClient = findLiveEditorClient(dialogFileLocation);
                Frame frameToCenterDialogOn = getFrameToCenterDialogOn(dialogAssociatedClient);
                String dialogCaption = Utilities.getDialogTitle(file.getName());
                // Returns null when the user cancels. The replacement file's existence is not
                // checked again before creation below.
                File newFile = SpecifyNewFilenameDialog.getNewFilenameForBadFilename(file.toFile(), dialogCaption, frameToCenterDialogOn);
                if (newFile == null) {
                    // The user clicked "Cancel".
                    return null;
                }
                // Every later step, including the error message in the catch, uses the replacement
                // name.
                file = new AbsoluteFile(newFile);
            }

            // .mlx files are created with the live-code package structure. Any other extension
            // gets an empty file.
            if(MlxFileUtils.isMlxExtensionFile(file.getName())){
                MlxFileUtils.createEmptyLiveCodeFile(file.toFile());
            } else {
                // createNewFile returns false if the file appeared in the meantime. That is turned
                // into an IOException so it takes the same fallback path as an I/O error.
                boolean liveEditorFileCreated = file.createNewFile();
                if (!liveEditorFileCreated)
                    throw new IOException(MessageFormat.format(EditorUtils.lookup("error.createNewFile"), file.getName()));
            }
            // Create a LiveEditorClient from the newly created file.
            return createLiveEditorClientFromExistingFile(file);

        }
        catch (IOException e) {
            // Creating the file failed; offer the user an untitled editor instead.
            String filename = FileUtils.truncatePathname(file.getPath(), MAX_FILENAME_LENGTH);
            // Format arguments: {0} is the path shortened to MAX_FILENAME_LENGTH, {1} is the
            // exception's localized message.
            String errorMessage = MessageFormat.format(BUNDLE.getString("ErrorCreatingFile.Label"), filename, e.getLocalizedMessage());
            // getParentForDialogs() may return null. The dialog then has no owner frame.
            int response = MJOptionPane.showConfirmDialog(getParentForDialogs(), errorMessage, Utilities.getDialogTitle(file.getName()),
                    MJOptionPane.YES_NO_OPTION, MJOptionPane.WARNING_MESSAGE);
            // "Yes" opens an untitled editor instead. Any other answer, including closing the
            // dialog, returns null.
            if (response == MJOptionPane.YES_OPTION) {
                // Defaults to rich. A plain store is used only for non-.mlx names when plain code
                // in the Live Editor is enabled.
                AbstractDocumentBackingStore backingStore = RichDocumentBackingStore.createWithNoBackingFile();
                if(!MlxFileUtils.isMlxExtensionFile(file.getName()) && MlxFileUtils.isPlainCodeInLiveEditorSupported()) {
                    backingStore = PlainDocumentBackingStore.createWithNoBackingFile();
                }
                return createLiveEditorClient(backingStore);
            } else {
                return null;
            }
        }
    }

    /**
     * Return <tt>true</tt> if a Live Editor is open for {@code location}.
     *
     * @param location
     * @return <tt>true</tt> if a Live Editor is open for {@code location}.
     */
    boolean isEditorOpen(StorageLocation location)
    {
        // Does not create the LiveEditorGroup. See findLiveEditorClient(StorageLocation).
        return findLiveEditorClient(location) != null;
    }

    /**
     * Go to a given line in an open Live Editor.
     *
     * @param filePath The file path associated with the editor.
     * @param line Line number to go to in the editor
     * @param column Column number to go to within the line
     * @return the client of the open editor, or <tt>null</tt> if no editor is open for {@code filePath}.
     */
    public LiveEditorClient goToLineOfOpenEditor(final String filePath, final int line, final int column)
    {
        // Matches only by exact string equality with the editor's long name, so filePath must be
        // written the same way, including case and separators.
        LiveEditorClient liveEditorClient = getOpenLiveEditor(filePath);

        if (liveEditorClient != null) {
            // The editor is brought to the front before the caret moves, so the line shown is the
            // one being scrolled to.
            liveEditorClient.bringToFront();
            liveEditorClient.getRichTextComponent().goToCodeLineColumn(line, column);
            return liveEditorClient;
        }
        else {
            return null;
        }
    }

    /**
     * Bring an open Live Editor to the front.
     *
     * @param filePath The file path associated with the editor.
     * @return the client of the open editor, or <tt>null</tt> if no editor is open for {@code filePath}.
     */
    public LiveEditorClient bringOpenEditorToFront(final String filePath)
    {
        // Same exact-path lookup as goToLineOfOpenEditor.
        LiveEditorClient liveEditorClient = getOpenLiveEditor(filePath);

        if (liveEditorClient != null) {
            liveEditorClient.bringToFront();
            return liveEditorClient;
        }
        else {
            return null;
        }
    }

    /**
     * Unlike the static finders, this calls LiveEditorGroup.getInstance() directly and will create
     * the group if it does not exist yet. filePath must not be null.
     */
    private LiveEditorClient getOpenLiveEditor(final String filePath)
    {
        // Returns the first match. When several editors share the same long name, the earliest in
        // the group's order wins.
        final List<LiveEditorClient> clients =  LiveEditorGroup.getInstance().getOpenLiveEditorClients();
        for (LiveEditorClient client : clients) {
            LiveEditor liveEditor = client.getLiveEditor();
            if (filePath.equals(liveEditor.getLongName())) {
                return client;
            }
        }
        return null;
    }

    /**
     * Find a Live Code Editor client associated with the document at the given location.
     *
     * @param location a location to look for in all open Live Editors
     * @return the client associated with the given LiveEditor, <tt>null</tt> if none is found.
     */
    public static LiveEditorClient findLiveEditorClient(final StorageLocation location)
    {
        // DO NOT create the LiveEditorGroup if it is not already created.
        if (LiveEditorGroup.hasInstance()) {
            // Returns the first client whose storage location isTheSameAs the given one. Equality
            // is decided by the location type.
            List<LiveEditorClient> openDocuments = LiveEditorGroup.getInstance().getOpenLiveEditorClients();
            for (LiveEditorClient liveEditorClient : openDocuments) {
                if (location.isTheSameAs(liveEditorClient.getStorageLocation())) {
                    return liveEditorClient;
                }
            }
        }

        // No clients, or none with the given id found.
        return null;
    }

    /**
     * Identity lookup. It relies on LiveEditor.equals, and returns null when the group has not
     * been created or the editor is no longer open.
     */
    public static LiveEditorClient findLiveEditorClient(final LiveEditor liveEditor)
    {
        // DO NOT create the LiveEditorGroup if it is not already created.
        if (LiveEditorGroup.hasInstance()) {
            // Same first-match scan as the StorageLocation overload.
            List<LiveEditorClient> openDocuments = LiveEditorGroup.getInstance().getOpenLiveEditorClients();
            for (LiveEditorClient liveEditorClient : openDocuments) {
                if (liveEditorClient.getLiveEditor().equals(liveEditor)) {
                    return liveEditorClient;
                }
            }
        }

        // No clients, or none with the given id found.
        return null;
    }

    /**
     * Find the open LiveEditorClient with a RichDocument of the given unique key.
     *
     * @param key the unique key
     * @return the client with the specified key, or null if none have been found.
     */
    public static LiveEditorClient findLiveEditorClient(final String key)
    {
        // Assumes every open client has a rich document with a non-null unique key. A null key
        // argument never matches.
        LiveEditorClient result = null;
        if (LiveEditorGroup.hasInstance()) {
            List<LiveEditorClient> openDocuments = LiveEditorGroup.getInstance().getOpenLiveEditorClients();
            for (LiveEditorClient liveEditorClient : openDocuments) {
                if (liveEditorClient.getLiveEditor().getRichDocument().getUniqueKey().equals(key)) {
                    result = liveEditorClient;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the last active Live Code Editor client of the LiveEditorGroup if the Group exists.
     *
     * @return the last active Live Code Editor client if one exists, <code>null</code> otherwise.
     */
    public static LiveEditorClient getLastActiveLiveEditorClient()
    {
        // DO NOT create the LiveEditorGroup if it is not already created.
        final Desktop desktop = MatlabDesktopServices.getDesktop();
        // Looked up from the desktop instead of the group, so no group instance is created. The
        // component may belong to another type, hence the instanceof check.
        final Component groupComponent = desktop.getLastDocumentSelectedInGroup(LiveEditorGroup.getGroupName());
        // instanceof is already false for null, so the null test is redundant but harmless.
        return (groupComponent != null && groupComponent instanceof LiveEditorClient) ? (LiveEditorClient) groupComponent : null;
    }

    /**
     * This method displays a dialog asking the user if they want to open a non-existing file in the Live Editor.
     * <p/>
     * The users response determines if the file is opened or not, and is also stored
     * in the named buffer editor option.
     *
     * @param file the non-existent file to open in the Live Editor.
     * @return <tt>true</tt> if the non-existing file should be open, <tt>false</tt> otherwise.
     */
    public static boolean userWantsToOpenNonExistentFile(final AbsoluteFile file)
    {
        // Parent choice: the frame of the last active editor, then the group container or main
        // frame, and finally a temporary MJDialogParent.
        LiveEditorClient editor = getLastActiveLiveEditorClient();
        Component parentComponent = editor != null && MJFrame.getFrame(editor) != null ? MJFrame.getFrame(editor) : getParentForDialogs();
        boolean newParentFrameCreated = false;
        if (parentComponent == null) {
            // A temporary parent is used so the dialog still has an owner when there is no desktop
            // frame. It is disposed of below once the answer is in.
            parentComponent = new MJDialogParent();
            newParentFrameCreated = true;
        }
        String editedTitle = Utilities.getDialogTitle(file.getName());

        boolean userWantsToOpenNonExistingFile = false;
        // Yes stores named-buffer option 1, No stores option 2. Any other response, such as
        // closing the dialog, leaves the stored option unchanged and does not open the file.
        int userResponse = DialogFactory.getEditorDialogProvider().shouldCreateNonExistentFile(parentComponent, file.toFile(), editedTitle);
        if (userResponse == JOptionPane.YES_OPTION) {
            // Open file
            EditorOptions.setNamedBufferOption(EditorOptions.NAMEDBUFFER_CREATE);
            userWantsToOpenNonExistingFile = true;
        }
        else if (userResponse == JOptionPane.NO_OPTION) {
            // Don't open file
            EditorOptions.setNamedBufferOption(EditorOptions.NAMEDBUFFER_DONTCREATE);
        }

        // Only the temporary parent created above is disposed of. Frames borrowed from the desktop
        // are left alone.
        if (newParentFrameCreated) {
            ((Window) parentComponent).dispose();
        }

        return userWantsToOpenNonExistingFile;
    }

    /**
     * Runs the Runnable on the EDT and waits for it, rethrowing any exceptions and errors as runtime exceptions.
     *
     * @param runnable what to do on the EDT
     */
    private static void invokeAndWait(Runnable runnable)
    {
        // RuntimeExceptions are rethrown as they are. Checked exceptions and Errors are wrapped in
        // a RuntimeException, so callers never need a throws clause.
        try {
            AWTUtilities.invokeAndWait(runnable);
        }
        catch (RuntimeException rte) {
            throw rte;
        }
        catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Returns null when the group is not showing and the desktop has no main frame.
     */
    private static Component getParentForDialogs()
    {
        // Returns the Live Editor group container if it is showing, otherwise the main frame.
        Container parentFrame = null;
        final Desktop desktop = MatlabDesktopServices.getDesktop();
        if (desktop.isGroupShowing(LiveEditorGroup.getGroupTitle())) {
            parentFrame = desktop.getGroupContainer(LiveEditorGroup.getGroupTitle());
        }
        else if (desktop.hasMainFrame()) {
            parentFrame = desktop.getMainFrame();
        }
        return parentFrame;
    }

    /**
     * Returns the Frame to center dialogs on with the following logic:<br/>
     * <ul>
     * <li>if the live editor passed in is not <code>null</code> and it's associated frame is not <code>null</code>
     * then the frame of the live editor is returned.</li>
     * <li>otherwise the frame of the parent for dialogs is returned, which is the Live Editor group if it is
     * showing, or else the main frame.</li>
     * </ul>
     * @param editor the reference editor to be used to center dialogs on.
     * @return The frame that dialogs associated with the  editor should be centered on, or {@code null}
     *  if no good frame is found.
     */
    private static Frame getFrameToCenterDialogOn(Component editor)
    {
        // The conditional is a no-op, because null maps to null. MJFrame.getFrame then receives
        // the editor or null.
        Frame dialogParentFrame = MJFrame.getFrame(editor == null ? null : editor);
        if (dialogParentFrame == null) {
            // Falls back to the group container's or main frame's enclosing Frame. The assert
            // below covers the case where both are missing.
            dialogParentFrame = MJFrame.getFrame(getParentForDialogs());
        }
        assert dialogParentFrame != null : "The frame to return should not be null.";
        return dialogParentFrame;
    }

    /**
     * Opens the specified M-File as a Live Code File
     * @param owner - Parent of the dialogs displayed during conversion
     * @param mFile - MFile to open as Live Code File
     */
    public static LiveEditorClient openAsLiveCode(Component owner, File mFile)
    {
        // Only .m files are converted. Anything else returns null without showing a dialog.
        String path = mFile.getAbsolutePath();

        if (!MLFileUtils.isMFile(path)) {
            return null;
        }

        OpcPackage richScript;
        try {
            // Any conversion failure is reported once in an error dialog owned by `owner`, and
            // null is returned.
            richScript = PublishParser.convertMToRichScript(mFile);
        }
        catch (Exception e) {
            MJOptionPane.showMessageDialog(owner, BUNDLE.getString("ImportMatlabCode.Failed"),
                    Utilities.getLiveEditorDialogTitle(), MJOptionPane.ERROR_MESSAGE);
            return null;
        }

        // The editor opens untitled. The converted content is applied asynchronously, so the
        // editor may briefly show as empty.
        LiveEditor editor = createRichDocument(richScript);
        if (editor == null) {
            return null;
        }
        // Proposes "<base>.mlx" as the save name. For example, /a/foo.m gives foo.mlx. The source
        // .m file is left as it is.
        editor.setPendingName(FilenameUtils.getBaseName(path) + ".mlx");
        return LiveEditorApplication.findLiveEditorClient(editor);
    }

    /**
     * Opens the specified untitled file contents in the editor as a Live Code File
     * @param owner - Parent of the dialogs displayed during conversion
     * @param contents - Contents of the untitled file
     */
    public static LiveEditorClient openAsLiveCode(Component owner, String contents)
    {
        OpcPackage richScript;
        try {
            // Untitled contents are resolved against MATLAB's current folder, because they have no
            // path of their own.
            richScript = PublishParser.convertMToRichScript(new File(MatlabPath.getCWD()), contents);
        }
        catch (Exception e) {
            MJOptionPane.showMessageDialog(owner, BUNDLE.getString("ImportMatlabCode.Failed"),
                    Utilities.getLiveEditorDialogTitle(), MJOptionPane.ERROR_MESSAGE);
            return null;
        }

        LiveEditor editor = createRichDocument(richScript);
        // A null editor is passed straight to the lookup, which then finds no match (given
        // LiveEditor.equals), so null is returned.
        return LiveEditorApplication.findLiveEditorClient(editor);
    }

    private static LiveEditor createRichDocument(OpcPackage richScript)
    {
        // Copied into a final local so the anonymous Runnable below can capture it.
        final OpcPackage opcPackage = richScript;
        // newLiveEditor() returns null when the platform is unsupported. That case has already
        // shown its dialog.
        final LiveEditor liveEditor = LiveEditorApplication.getInstance().newLiveEditor();
        if (liveEditor == null) {
            return null;
        }

        final RichDocument richDocument = liveEditor.getRichDocument();

        final Runnable setContentRunnable = new Runnable() {
            public void run() {
                try {
                    // A conversion IOException is only logged. The editor is still marked dirty
                    // and published below, with whatever content it had.
                    richDocument.setContent(RichDocumentBackingStore.convertToMap(opcPackage));
                } catch (IOException e) {
                    Log.logException(e);
                }

                // The content is only updated in memory, so mark the document dirty and publish
                // the backing store update explicitly.
                LiveEditorClient liveEditorClient = LiveEditorApplication.findLiveEditorClient(liveEditor);
                // Assumes the client is still open when this runs. If the editor was closed before
                // initialization finished, the lookup returns null.
                liveEditorClient.setDirty(true);

                // Publishes the long name because, for an untitled document, the backing store has
                // no file to report.
                liveEditorClient.getBackingStoreUpdater().publish(liveEditor.getLongName());
            }
        };

        // Content can only be set once the rich document has initialized. Otherwise the task is
        // deferred until the INITIALIZED event.
        if (richDocument.isInitialized()) {
            // Each call starts a new single-thread daemon executor, so the content is set off the
            // EDT.
            ThreadUtils.newSingleDaemonThreadExecutor("liveeditor").submit(setContentRunnable);
        } else {
            DocumentListener listener = new DocumentListener()
            {
                public void eventFired(DocumentEvent documentEvent)
                {
                    ThreadUtils.newSingleDaemonThreadExecutor("liveeditor").submit(setContentRunnable);
                    // The listener removes itself, so content is applied at most once even if
                    // INITIALIZED fires again.
                    richDocument.removeDocumentListener(DocumentEvent.EventType.INITIALIZED, this);
                }
            };
            // Registered after the isInitialized() check. An event fired between the check and
            // this registration would leave the content unset.
            richDocument.addDocumentListener(DocumentEvent.EventType.INITIALIZED, listener);
        }

        return liveEditor;
    }

    /**
     * Prompt user with the Open dialog
     */
    static void doOpen(Component isPartOfComponent)
    {
        MLDesktop desktop = (MLDesktop) MatlabDesktopServices.getDesktop();
        // The cast assumes the desktop is an MLDesktop. Any other implementation would throw
        // ClassCastException here.
        desktop.showOpenDialog(getActiveDirectory(), isPartOfComponent);
    }

    /**
     * Prompt user with the Open as text dialog
     */
    static void doOpenAsText(Component isPartOfComponent)
    {
        // Creates the LiveEditorGroup if it does not exist yet.
        LiveEditorGroup.getInstance().showOpenAsTextDialog(getActiveDirectory(), isPartOfComponent);
    }

    /**
     * Returns the directory of the active Live Editor (if any), otherwise, directory seed is used
     * @return the directory to start file dialogs in
     */
    private static File getActiveDirectory()
    {
        File activeEditorDirectory;
        LiveEditorClient activeLiveEditorClient = getLastActiveLiveEditorClient();
        LiveEditor activeLiveEditor = activeLiveEditorClient == null ? null : activeLiveEditorClient.getLiveEditor();
        StorageLocation location = activeLiveEditor == null ? null : activeLiveEditor.getStorageLocation();

        // Uses the active editor's folder only for file-backed editors with a parent directory.
        // Untitled editors fall back to the directory seed.
        if (location != null && location instanceof FileStorageLocation
                && ((FileStorageLocation) location).getFile().getParentFile() != null) {
            activeEditorDirectory = ((FileStorageLocation) location).getFile().getParentFile();
        } else {
            activeEditorDirectory = new File(FactoryUtils.getDirectorySeed());
        }

        assert activeEditorDirectory != null : "Active directory should not be null.";

        return activeEditorDirectory;
    }

    /**
     * True when an .mlx file is involved and the extension changed. For example, a.mlx to a.m
     * returns true (reload), while a.mlx to b.mlx returns false (sync in place).
     */
    private static boolean shouldReloadEditor(String originalPath, String newPath)
    {
        return (MlxFileUtils.isMlxFile(originalPath) || MlxFileUtils.isMlxFile(newPath))
                && !MlxFileUtils.checkFileExtension(originalPath, FilenameUtils.getExtension(newPath));
    }

    private static FileSystemListener createFileSystemListener() {
        return new FileSystemAdapter() {

            @Override
            public void fileMoved(final File fromFile, final File toFile) {
                // Notifications may come from any thread. The work is moved to the EDT because it
                // touches clients and the desktop.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // Directory move: every rich-document editor whose file lies under
                        // fromFile is re-pointed at the same relative path under toFile.
                        // Plain-document editors are skipped here.
                        if (toFile.isDirectory()) {
                            for (LiveEditorClient client : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
                                if (client.getLiveEditor().getBackingStore() instanceof RichDocumentBackingStore) {
                                    RichDocumentBackingStore backingStore = (RichDocumentBackingStore) client.getLiveEditor().getBackingStore();
                                    if (backingStore.isPersistenceLocationSet()) {
                                        // Returns null when the file is not under fromFile, so
                                        // editors outside the moved folder are left alone.
                                        String liveEditorFilePath = FileUtils.getRelativePathFromDirectory(fromFile, backingStore.getFile());
                                        if (liveEditorFilePath != null) {
                                            setEditorFile(client, new File(toFile, liveEditorFilePath));
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // Single-file move: only the editor whose storage location matches
                            // fromFile is updated.
                            LiveEditorClient client = findLiveEditorClient(new FileStorageLocation(fromFile));
                            if (client != null) {
                                setEditorFile(client, toFile);

                                String originalPath = fromFile.getAbsolutePath();
                                String newPath = toFile.getAbsolutePath();
                                // An editor whose document is initialized and whose type does not
                                // change keeps its session and only resyncs. Otherwise it is
                                // saved, closed and reopened from toFile in the editor that suits
                                // the new extension.
                                if (client.getLiveEditor().getRichDocument().isInitialized() && !shouldReloadEditor(originalPath, newPath)) {
                                    client.getLiveEditor().getBackingStore().sync();
                                    client.refreshToolstripWithCurrentState();
                                }
                                else {
                                    // The save goes to toFile, because setEditorFile already
                                    // re-pointed the client. Unsaved edits are therefore written
                                    // to the new location before the reopen.
                                    client.save();
                                    client.closeNoPrompt();
                                    EditorUtils.openFileInAppropriateEditor(toFile);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void fileDeleted(File deletedFile) {
                // Copied into a final local so the EDT Runnable can capture it.
                final File deletedFile_EDT = deletedFile;
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        // Exact match first. If there is none, the deleted path is treated as a
                        // folder and every rich-document editor under it is marked.
                        LiveEditorClient client = findLiveEditorClient(new FileStorageLocation(deletedFile_EDT));
                        if (client != null) {
                            markEditorDeleted(client);
                        }
                        else {
                            for(LiveEditorClient clientToCheck : LiveEditorGroup.getInstance().getOpenLiveEditorClients()) {
                                if (clientToCheck.getLiveEditor().getBackingStore() instanceof RichDocumentBackingStore) {
                                    RichDocumentBackingStore backingStore = (RichDocumentBackingStore) clientToCheck.getLiveEditor().getBackingStore();
                                    // Untitled rich documents have no file, so they cannot lie
                                    // inside the deleted folder.
                                    if (!backingStore.isPersistenceLocationSet()) {
                                        continue;
                                    }
                                    String liveEditorFilePath = FileUtils.getRelativePathFromDirectory(deletedFile_EDT, backingStore.getFile());
                                    if (liveEditorFilePath != null) {
                                        markEditorDeleted(clientToCheck);
                                    }
                                }
                            }
                        }
                    }
                });
            }

            // Detaches the editor from its file and flags it as differing from disk, so the
            // content stays open and unsaved.
            private void markEditorDeleted(LiveEditorClient client) {
                setEditorFile(client, null);
                client.markAsDifferentFromSource();
            }

            // With a non-null file, the new absolute path is published before the store is
            // re-pointed. With null, the store is detached first and the client's resulting long
            // name is published afterwards.
            private void setEditorFile(LiveEditorClient client, File newFile) {
                BackingStore backingStore = client.getLiveEditor().getBackingStore();
                assert backingStore instanceof AbstractDocumentBackingStore : "Backing store for the  Editor associated with a File must be a " +
                        "AbstractDocumentBackingStore";

                if (newFile != null) {
                    // Publish the absolute path of the new file.
                    newFile = new AbsoluteFile(newFile).toFile();
                    client.getBackingStoreUpdater().publish(newFile.getAbsolutePath());
                }

                ((AbstractDocumentBackingStore)backingStore).setFile(newFile);

                if(newFile == null) {
                    String longName = client.getLongName();
                    client.getBackingStoreUpdater().publish(longName);
                }
                // Runs last, so the title reflects the store's new file, or its lack of one.
                client.syncFileNameWithLiveEditor();
            }
        };
    }

    /**
     * Notifies MlxFileUtils each time an editor opens. Closing an editor does nothing.
     */
    private static LiveEditorGroup.LiveEditorApplicationListener createEditorOpenedListener() {
        return new LiveEditorGroup.LiveEditorApplicationListener() {
            @Override
            public void liveEditorOpened(LiveEditorClient liveEditorClient) {
                MlxFileUtils.editorOpened();
            }

            @Override
            public void liveEditorClosed(LiveEditorClient liveEditorClient) {
                // Do nothing
            }
        };
    }

    /**
     * Starts in MATLAB's current folder and titles the dialog after that folder. Selection is
     * multi-file and limited to existing files and the given filters.
     */
    private static MJFileChooserPerPlatform createFileChooseDialog(List<FileExtensionFilter> filters)
    {
        File currentDirectory = new File(MatlabPath.getCWD());

        String fileChooserTitle = Utilities.getDialogTitle(currentDirectory.getName());

        MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform(currentDirectory);
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileMustExist(true);
        // Mac bundles are treated as folders rather than as selectable files.
        fileChooser.setAllowMacBundles(false);

        fileChooser.setDialogTitle(fileChooserTitle);
        fileChooser.addChoosableFileFilters(filters);
        // Don't use the 'accept all' filter.
        fileChooser.setAcceptAllFileFilterUsed(false);

        return fileChooser;
    }

    /**
     * .mlx files get a rich store. Every other extension gets a plain store.
     */
    private static AbstractDocumentBackingStore createBackingStoreForFile(File file) {
        // The plain store is built first and then replaced for .mlx files, so both constructors
        // run for .mlx files.
        AbstractDocumentBackingStore backingStore = PlainDocumentBackingStore.createWithExistentBackingFile(file);

        if (MlxFileUtils.isMlxExtensionFile(file.getName())) {
            backingStore = RichDocumentBackingStore.createWithExistentBackingFile(file);
        }
        return backingStore;
    }

}

package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.cfbutils.NativeCfb;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.MatlabLanguage;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.mlwidgets.explorer.model.ExplorerPrefs;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.fileutils.UIFileUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.validation.Validity;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ThrowableClosure;
import com.mathworks.widgets.ValidityWithHelp;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * Useful operations for working with file systems (MATLAB-specific).
 */
public final class MLFileSystemUtils {
    public static final SettingPath sMatlabNode = new SettingPath(new String[]{"matlab"});

    /**
     * Read on each delete, so a change to the setting takes effect without a restart.
     */
    private static Setting<Boolean> sDeleteSetting = createBooleanSetting(sMatlabNode, "DeleteFilesPermanently");
    private static Setting<Boolean> createBooleanSetting(SettingPath path, String key) {
        try {
            return new Setting<Boolean>(path, Boolean.class, key);
        } catch (SettingException e) {
            // A setting that cannot be created fails class loading, because this field is set in a
            // static initializer.
            throw new RuntimeException(e);
        }
    }

    private MLFileSystemUtils() {
    }

    /**
     * Deletes files, asynchronously, eventually notifying the provided receiver, or when finished.
     * The delete process validates the action by ensuring that the files are not on Matlab's path.
     * @param parent parent component to receive any dialog popups
     * @param recycle use the recycle bin/trash (if possible)
     * @param files list of files to delete
     * @param receiver receives the file upon successful deletion
     */
    public static void delete(final Component parent, final boolean recycle, final List<FileSystemEntry> files, final AsyncReceiver<FileLocation> receiver) {
        new Thread(new Runnable() {
            public void run() {
                final List<File> realFiles = FileSystemUtils.getRealFiles(files);
                final Set<File> realFileSet = new HashSet<File>(realFiles);
                final Set<File> badFiles = new TreeSet<File>();
                final AsyncReceiver<File> deleteTransaction = MLPathUtils.prepareToSafelyDelete(MatlabPathModel.getInstance(), realFiles, badFiles);
                // A null transaction means some files are on MATLAB's path and cannot be removed;
                // the delete is cancelled and those files are listed. As with move, the receiver
                // is still told it has finished.
                if (deleteTransaction == null) {
                    showPathError(parent, true, badFiles);
                    receiver.finished();
                    return;
                }

                AsyncReceiver<FileLocation> fileReceiver = new AsyncReceiver<FileLocation>() {
                    public boolean receive(FileLocation item) {
                        File file = new File(item.toString());
                        // Only entries that map to real files are reported to the path
                        // transaction; virtual entries still reach the caller's receiver.
                        if (realFileSet.contains(file)) {
                            deleteTransaction.receive(file);
                        }
                        // The caller's return value is passed back so it can stop the transfer
                        // early.
                        return receiver.receive(item);
                    }

                    public void finished() {
                        // The path transaction is finished before the caller is told, so path
                        // updates are done by the time the caller sees completion.
                        deleteTransaction.finished();
                        receiver.finished();
                    }
                };

                final UiFileTransfer transfer;
                // Real recycling is used only for a non-empty list on Mac or Windows when
                // recycling is requested. Everything else falls back to a delete whose type is
                // chosen below.
                if (files.isEmpty() || !recycle || !(PlatformInfo.isMacintosh() || PlatformInfo.isWindows())) {
                    UiFileTransferType transferType = UiFileTransferType.DELETE;
                    try {
                        // On Linux and other Unix systems, recycling is used only when requested
                        // and the DeleteFilesPermanently setting is off; otherwise files are
                        // deleted permanently.
                        if (PlatformInfo.isUnix() && !PlatformInfo.isMacintosh() && recycle && !sDeleteSetting.get()) {
                            transferType = UiFileTransferType.RECYCLE_OR_TRASH;
                        }
                    } catch (SettingException e) {
                        throw new RuntimeException(e);
                    }
                    transfer = new UiFileTransfer(parent, transferType, null, null, files, fileReceiver);
                } else {
                    transfer = new UiFileTransfer(parent, UiFileTransferType.RECYCLE_OR_TRASH, null, null, files, fileReceiver);
                }
                transfer.run();
            }
        }).start();
    }

    /**
     * Moves the given files to a new location, asynchronously. Note that this can be a cross-file-system transaction. A move is conceptually similar
     * to a copy followed by a delete. This method removes any files not copied to the new destination from Matlab's path, and asynchronously reports the files
     * copied to the destination.
     * @param parent the parent component in which to show dialogs
     * @param destinationSystem file system receiving the files
     * @param destinationParent parent directory on the destination file system
     * @param sourceFiles the entries to move
     * @param receiver the receiver of notifications about items copied to the destination
     */
    public static void move(final Component parent, final FileSystem destinationSystem, final FileLocation destinationParent, final List<FileSystemEntry> sourceFiles, final AsyncReceiver<FileLocation> receiver) {
        new Thread(new Runnable() {
            public void run() {
                // First, ensure that the source files are no longer on Matlab's path.
                List<File> realFiles = FileSystemUtils.getRealFiles(sourceFiles);
                final Set<File> realFileSet = new HashSet<File>(realFiles);
                Set<File> badFiles = new TreeSet<File>();
                // The destination is turned into a java.io.File from its string form so the path
                // check can compare it with real source files.
                File destinationFile = new File(destinationParent.toString());
                final AsyncReceiver<File> moveTransaction = MLPathUtils.prepareToSafelyMove(MatlabPathModel.getInstance(),
                                                                                            realFiles, destinationFile, badFiles);
                // If the move would break MATLAB's path, nothing is moved, but the receiver still
                // gets finished so the caller is not left waiting.
                if (moveTransaction == null) {
                    showPathError(parent, false, badFiles);
                    receiver.finished();
                    return;
                }

                // Give the transaction to the move code, wrapping the receiver
                // so it fires a notification to the path validation code, too.
                new UiFileTransfer(parent, UiFileTransferType.MOVE, destinationSystem, destinationParent, sourceFiles, new AsyncReceiver<FileLocation>() {
                    public boolean receive(FileLocation item) {
                        File file = new File(item.toString());
                        if (realFileSet.contains(file)) {
                            moveTransaction.receive(file);
                        }
                        return receiver.receive(item);
                    }

                    public void finished() {
                        moveTransaction.finished();
                        receiver.finished();
                    }
                }).run();
            }
        }).start();
    }

    /**
     * Validates the name of a given name, reporting error messages to be shown in the UI. This checks the
     * name's characters with UIFileUtils.validateNameChars. In addition to that logic, this method also validates a filename
     * against an MDL collision (case insensitive collision)
     * @param entry file system entry being renamed
     * @param newName the new name
     */
    public static ValidityWithHelp validateRename(@NotNull FileSystemEntry entry, @NotNull String newName) {
        // Leading and trailing whitespace is ignored, so a name of only spaces counts as empty.
        newName = newName.trim();
        if (newName.length() == 0) {
            return new ValidityWithHelp(Validity.INVALID, ExplorerResources.getString("rename.tip.notempty"));
        }

        newName = stripTrailingDotOnWindows(newName);
        // Renaming to the current name is always valid. On Windows a change in case alone is valid
        // too, since the file system there does not tell such names apart.
        if (entry.getName().equals(newName) ||
            (PlatformInfo.isWindows() && entry.getName().equalsIgnoreCase(newName))) {
            return new ValidityWithHelp(Validity.VALID);
        }

        String localValidation = UIFileUtils.validateNameChars(newName);
        if (localValidation != null) {
            return new ValidityWithHelp(Validity.INVALID, localValidation);
        }

        try {
            // On Unix a leading dot hides the file, so such a name is refused while hidden files
            // are not shown, since the file would disappear from view.
            if (newName.startsWith(".") && PlatformInfo.isUnix() && !ExplorerPrefs.ShowHiddenFiles.get()) {
                return new ValidityWithHelp(Validity.INVALID, ExplorerResources.getString("rename.tip.hidden.unix"));
            }
        } catch (SettingException e) {
            throw new RuntimeException(e);
        }

        try {
            // Only a warning: a .m file whose base name is not a valid MATLAB identifier can still
            // be created. For example "my file.m" gives the base "my file", which fails the check.
            if (newName.endsWith(".m") && !entry.isFolder() && !MatlabLanguage.isValidVariableName(newName.substring(0, newName.length() - 2))) {
                return new ValidityWithHelp(Validity.WARNING, ExplorerResources.getString("rename.tip.invalidFilename"));
            }
        } catch (UnsatisfiedLinkError e) {
            // native library unavailable; skip this check
        }

        if (!FileSystemUtils.checkWritePermission(entry)) {
            return new ValidityWithHelp(Validity.INVALID, ExplorerResources.getString("rename.tip.permission"));
        }

        FileLocation newLoc = new FileLocation(entry.getLocation().getParent(), newName);
        if (entry.getSystem().exists(newLoc)) {
            // For a mount point the underlying entry decides whether the message says folder or
            // file.
            entry = VirtualFileSystem.getUnderlyingEntryIfMountPoint(entry);
            return new ValidityWithHelp(Validity.INVALID,
                                        (entry.isFolder()) ? ExplorerResources.getString("rename.tip.exists.folder") : ExplorerResources.getString("rename.tip.exists.file"));
        }

        // Case-only collisions between model files matter only on case-sensitive systems, so the
        // scan is skipped on Windows. The entry being renamed is excluded from the match.
        if (!PlatformInfo.isWindows() && MLFileUtils.isMdlFile(newName)) {
            FileLocation dir = entry.getLocation().getParent();
            try {
                Collection<FileSystemEntry> entries = FileSystemUtils.readFilesAndFolders(entry.getSystem().getList(dir));
                for(FileSystemEntry dirEntry : entries) {
                    if(dirEntry.getName().equalsIgnoreCase(newName) && !entry.getName().equalsIgnoreCase(dirEntry.getName())) {
                        return new ValidityWithHelp(Validity.WARNING, ExplorerResources.getString("rename.tip.mdl.case"));
                    }
                }
            } catch (IOException e) {
                // skip the case collision check
            }
        }

        return new ValidityWithHelp(Validity.VALID);
    }

    /**
     * Renames the given file system entry using the given receiver.
     * @param comp component to display dialogs in
     * @param entry file system entry being renamed
     * @param newName file system entry's new name
     * @return the renamed file system entry
     */
    public static FileSystemEntry rename(@NotNull Component comp, @NotNull FileSystemEntry entry, @NotNull String newName) throws IOException {
        // Strip trailing dots in Windows, along with all leading and trailing whitespace.
        newName = stripTrailingDotOnWindows(newName.trim());
        // Compared exactly, so on Windows a change in case alone still goes through with a move.
        if (entry.getName().equals(newName)) {
            return entry;
        }

        FileSystemTransaction transaction = entry.getSystem().createTransaction();
        FileLocation fileLoc = new FileLocation(entry.getLocation().getParent(), newName);

        AsyncReceiver<File> receiver = null;
        File fileLocFile = null;

        // Only real files are checked against MATLAB's path; virtual entries are renamed without
        // that check.
        if (entry.isReal()) {
            // Check the entry against Matlab's path before renaming it.
            Set<File> badFiles = new TreeSet<File>();
            File entryFile = new File(entry.getLocation().toString());
            fileLocFile = new File(fileLoc.toString());
            receiver = MLPathUtils.prepareToSafelyMove(MatlabPathModel.getInstance(), Arrays.asList(entryFile),
                                                       fileLocFile, badFiles);
            // A blocked rename returns the original entry unchanged after showing the error,
            // instead of throwing.
            if (receiver == null) {
                showPathError(comp, false, badFiles);
                return entry;
            }
        }

        try {
            transaction.move(entry.getLocation(), fileLoc);
            // The path transaction hears about the move only after it succeeds; if the move
            // throws, the receiver is never notified or finished.
            if (receiver != null) {
                receiver.receive(fileLocFile);
                receiver.finished();
            }
        } finally {
            // The transaction is always closed, even when the move fails.
            transaction.close();
        }

        // The entry is looked up again at its new location, because the old entry object still
        // refers to the former path.
        return entry.getSystem().getEntry(fileLoc);
    }

    private static final Set<String> sExtensionsWithHardCodedTypeNames = new TreeSet<String>(Arrays.asList(
        "m", "mlx", "mat", "mex", "mexw32", "mexw64", "mexmaci64", "mexa64", "mexglx", "p", "fig", "asv", "mdl", "slx", "rtw", "tmf", "tlc", "cgt", "c", "cpp", "h", "hpp", "adb", "ads"
    ));

    /**
     * Gets the default type name of the given file (for use in the UI). Files with one of a specific list of
     * usually MATLAB-related extensions get a name from the resources. Otherwise, on Windows and Macintosh, the
     * name is queried from the OS. All other files get a name formatted from the upper-cased file extension,
     * or an empty name if there is no extension.
     * @param entry file system entry whose type name needs to be looked up
     * @return friendly file type name
     */
    public static String getDefaultTypeName(FileSystemEntry entry) {
        if (!entry.isFolder()) {
            String ext = entry.getLocation().getExtension();
            // Extensions are matched exactly in case, so "M" or "MAT" skip the resource names and
            // fall through to the OS or generic name.
            if (ext != null && sExtensionsWithHardCodedTypeNames.contains(ext)) {
                return ExplorerResources.getString("typename.default." + ext);
            }
        }

        if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) {
            String path;
            if (PlatformInfo.isWindows()) {
                File asFile = new File(entry.getLocation().toString());
                // Windows needs the normalized native path for the shell lookup, while the Mac
                // lookup takes the location string as it is.
                path = NativeCfb.getNormalizedWindowsPath(asFile);
            } else {
                path = entry.getLocation().toString();
            }

            // A null description from the native lookup falls back to the generic extension-based
            // name.
            String winType = NativeCfb.getFileTypeDescription(path, entry.isFolder());
            if (winType != null) {
                return winType;
            }
        }

        String ext = entry.getLocation().getExtension();
        // For example, extension "txt" is formatted as "TXT" in the info.file.type message.
        // Folders and files without an extension get an empty string.
        return (ext == null) ? "" : MessageFormat.format(ExplorerResources.getString("info.file.type"), ext.toUpperCase(Locale.getDefault()));
    }

    /**
     * On Windows only, strips any trailing dots.
     * @param name a potential filename that may have trailing dots on Windows
     * @return the name with any trailing dots removed (on Windows only)
     */
    @NotNull
    public static String stripTrailingDotOnWindows(@NotNull String name) {
        if (PlatformInfo.isWindows()) {
            // Removes every trailing dot, so "a.." becomes "a" and "..." becomes an empty string.
            while (name.endsWith(".")) {
                name = name.substring(0, name.length() - 1);
            }
        }
        return name;
    }

    private static void showPathError(Component parent, boolean removing, Set<File> entries) {
        String title = (removing) ? ExplorerResources.getString("delete.error.title") : ExplorerResources.getString("move.error.title");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        Iterator<File> iter = entries.iterator();
        // At most five files are listed; the entries come from a TreeSet, so they appear in sorted
        // order.
        for (int i = 0; i < Math.min(5, entries.size()); i++) {
            File file = iter.next();
            printWriter.println(file);
        }

        if (entries.size() > 5) {
            // The remainder is summarized as a count, for example 8 bad files show five names and
            // a count of 3.
            printWriter.println(MessageFormat.format(ExplorerResources.getString("error.path.additional"), entries.size() - 5));
        }

        printWriter.close();
        // The StringWriter is formatted through its toString, which holds the list written above.
        MJOptionPane.showMessageDialog(parent, MessageFormat.format(ExplorerResources.getString("error.path"), writer), title, MJOptionPane.ERROR_MESSAGE);
    }

    //--------------------------------------------------------------------------
    // Temporary files
    private static final Map<FileSystemEntry, FileLocation> sTempStubs = new HashMap<FileSystemEntry, FileLocation>();
    private static final List<FileLocation> sTempFiles = new ArrayList<FileLocation>();

    private static final Object sTempFileLock = new Object();

    /**
     * Retrieves an entry that MATLAB can access through Java.io.File. If the supplied entry
     * is already compatible, no action is taken. Otherwise the entry is copied to a temporary
     * directory. The protocol for use of this method is to invoke it, and then always use the
     * returned entry. Then release (@see releaseMatlabAccessibleEntry(FileSystemEntry)) the
     * entry when it is no longer needed.
     *
     * @param entry entry to be compatible with java.io.File
     * @return a compatible entry (might be the same as the given entry)
     */
    public static FileSystemEntry getMatlabAccessibleEntry(FileSystemEntry entry) throws IOException {
        return getMatlabAccessibleEntry(entry, true);
    }

    /**
     * Retrieves an entry that MATLAB can access through Java.io.File. If the supplied entry
     * is already compatible, no action is taken. Otherwise the entry is copied to a temporary
     * directory. The protocol for use of this method is to invoke it, and then always use the
     * returned entry. Then release (@see releaseMatlabAccessibleEntry(FileSystemEntry)) the
     * entry when it is no longer needed.
     * If readOnly is false, then the copied entry will be writable.
     *
     * @param entry entry to be compatible with java.io.File
     * @param readOnly flag indicating whether the copied file will be read only
     * @return a compatible entry (might be the same as the given entry)
     */
    public static FileSystemEntry getMatlabAccessibleEntry(FileSystemEntry entry, boolean readOnly) throws IOException {
        if (entry.isReal()) {
            return entry;
        } else {
            return getMatlabAccessibleEntry(entry.getSystem(), entry.getLocation(), readOnly);
        }
    }

    /**
     * Retrieves an entry that MATLAB can access through Java.io.File. If the supplied entry
     * is already compatible, no action is taken. Otherwise the entry is copied to a temporary
     * directory. The protocol for use of this method is to invoke it, and then always use the
     * returned entry. Then release (@see releaseMatlabAccessibleEntry(FileSystemEntry)) the
     * entry when it is no longer needed.
     *
     * @param system file system containing the entry
     * @param location the entry for which Matlab needs access to
     * @return a file system entry compatible with Matlab for access through java.io.File
     */
    public static FileSystemEntry getMatlabAccessibleEntry(FileSystem system, FileLocation location) throws IOException {
        return getMatlabAccessibleEntry(system, location, true);
    }

    /**
     * Retrieves an entry that MATLAB can access through Java.io.File. If the supplied entry
     * is already compatible, no action is taken. Otherwise the entry is copied to a temporary
     * directory. The protocol for use of this method is to invoke it, and then always use the
     * returned entry. Then release (@see releaseMatlabAccessibleEntry(FileSystemEntry)) the
     * entry when it is no longer needed.
     * If readOnly is false, then the copied entry will be writable.
     *
     * @param system file system containing the entry
     * @param location the entry for which Matlab needs access to
     * @param readOnly flag indicating whether the copied file will be read only
     * @return a file system entry compatible with Matlab for access through java.io.File
     */
    public static FileSystemEntry getMatlabAccessibleEntry(FileSystem system, FileLocation location, boolean readOnly) throws IOException {
        // Entries on the real file system are already reachable through java.io.File and are
        // returned without copying, so they are never tracked or deleted.
        if (system.equals(RealFileSystem.getInstance())) {
            return system.getEntry(location);
        } else {
            FileLocation compat = copyToTemp(system, location, readOnly);
            return RealFileSystem.getInstance().getEntry(compat);
        }
    }

    /**
     * Creates a tmp stub entry
     *
     * @param entry the target entry
     * @return a temp stub suitable for the specific entry. It will be writable at creation.
     * @throws java.io.IOException if the stub could not be created
     */
    public static FileSystemEntry getMatlabAccessibleStub(FileSystemEntry entry) throws IOException {
        if (entry.isReal()) {
            return entry;
        }

        synchronized (sTempFileLock) {
            // At most one stub exists per source entry; repeated calls return the same temp
            // location until the stub is released.
            if (sTempStubs.containsKey(entry)) {
                return RealFileSystem.getInstance().getEntry(sTempStubs.get(entry));
            }
            // createTempFile only reserves a unique name; the file is deleted and recreated as a
            // directory so each stub gets its own folder and the entry keeps its original name
            // inside it.
            File tmpDir = File.createTempFile("temp", "tmp");
            tmpDir.delete();
            tmpDir.mkdirs();
            FileLocation tmpDirLoc = new FileLocation(tmpDir.getAbsolutePath());
            FileLocation tmpLoc = new FileLocation(tmpDirLoc, entry.getName());
            FileSystemTransaction transaction = RealFileSystem.getInstance().createTransaction();
            try {
                if (entry.isFolder()) {
                    transaction.createDirectory(tmpLoc);
                } else {
                    transaction.getOutputStream(tmpLoc).close();
                }
            } finally {
                transaction.close();
            }
            // The stub is tracked in both collections: sTempStubs maps the source to its stub, and
            // sTempFiles lets the generic release methods and releaseAllMatlabAccessibleEntries
            // delete it.
            sTempFiles.add(tmpLoc);
            sTempStubs.put(entry, tmpLoc);
            return RealFileSystem.getInstance().getEntry(tmpLoc);
        }
    }

    /**
     * Copies a FileSystemEntry into an already-created temp stub.
     *
     * @param entry the entry to be copied. An existing temp stub will be filled.
     * @throws IOException if the copy could not be performed
     */
    public static void fillMatlabAccessibleStub(FileSystemEntry entry) throws IOException {
        synchronized (sTempFileLock) {
            FileLocation loc = sTempStubs.get(entry);
            // Entries with no stub are ignored silently. After filling, the stub is made
            // read-only, so only the first fill leaves it writable.
            if (loc != null) {
                FileSystemUtils.copy(entry.getSystem(), entry.getLocation(),
                                     RealFileSystem.getInstance(), loc);
                FileSystemUtils.setWritableRecursively(RealFileSystem.getInstance().getEntry(loc),
                                                       false);
            }
        }
    }

    /**
     * Recursively frees resources for the given temp stub.
     *
     * @param entry the source entry for a temp stub
     * @throws IOException if the stub could not be removed
     */
    public static void releaseMatlabAccessibleStub(FileSystemEntry entry) throws IOException {
        synchronized (sTempFileLock) {
            // The stub mapping is removed before the file is released, so a later
            // getMatlabAccessibleStub for the same entry creates a fresh stub instead of returning
            // a deleted location.
            FileLocation loc = sTempStubs.remove(entry);
            if (loc != null) {
                releaseMatlabAccessibleEntry(RealFileSystem.getInstance().getEntry(loc));
            }
        }
    }

    /**
     * Deletes all temporary files created by this class.
     */
    public static void releaseAllMatlabAccessibleEntries() {
        synchronized (sTempFileLock) {
            // Iterates over a snapshot because each release removes its location from sTempFiles;
            // looping over the live list would throw a concurrent modification error.
            for (FileLocation file : new ArrayList<FileLocation>(sTempFiles)) {
                releaseMatlabAccessibleEntry(file);
            }
        }
    }

    /**
     * Releases the temp file for the given entry.
     * @param entry the entry representing the temp file
     */
    public static void releaseMatlabAccessibleEntry(FileSystemEntry entry) {
        releaseMatlabAccessibleEntry(entry.getLocation());
    }

    /**
     * Removes the temp file for the given file location
     * @param location the file location for potential Matlab access
     */
    public static void releaseMatlabAccessibleEntry(final FileLocation location) {
        boolean doIt = false;
        synchronized (sTempFileLock) {
            // Only locations recorded by this class are deleted; releasing a real entry that was
            // returned unchanged, or releasing twice, does nothing because remove returns false.
            if (sTempFiles.remove(location)) {
                doIt = true;
            }
        }

        // The deletion runs outside the lock, so a slow recursive delete does not block other
        // threads creating or releasing temp entries.
        if (doIt) {
            try {
                FileSystemUtils.withTransaction(RealFileSystem.getInstance(), new TransactionLogic() {
                    public void run(FileSystemTransaction tx) throws IOException {
                        FileSystemUtils.traverse(RealFileSystem.getInstance().getEntry(location), FileSystemUtils.TraversalMode.ITERATIVE, new ThrowableClosure<Void, FileSystemEntry, IOException>() {
                            public Void run(FileSystemEntry entry) throws IOException {
                                // Read-only copies cannot be deleted until they are made writable
                                // again, so every entry in the tree is unlocked before the delete.
                                entry.getLocation().toFile().setWritable(true);
                                return null;
                            }
                        });
                        tx.delete(location, false);
                    }
                });
            } catch (IOException e) {
                // not critical
            }
        }
    }

    private static FileLocation copyToTemp(FileSystem system, FileLocation location, boolean readOnly) throws IOException {
        // A unique temp name is reserved as a file, then replaced by a directory of the same name,
        // so the copy keeps the source's own name without colliding with other copies.
        File tmpDir = File.createTempFile("temp", "tmp");
        tmpDir.delete();
        tmpDir.mkdirs();

        FileLocation tmpDirLoc = new FileLocation(tmpDir.getAbsolutePath());
        FileLocation tmpLoc = new FileLocation(tmpDirLoc, location.getName());

        FileSystemUtils.copy(system, location, RealFileSystem.getInstance(), tmpLoc);
        // Only read-only copies are locked; writable copies keep whatever permissions the copy
        // produced.
        if (readOnly) {
            FileSystemUtils.setWritableRecursively(RealFileSystem.getInstance().getEntry(tmpLoc), false);
        }

        // Registered only after the copy succeeds; if the copy throws, the temp directory is never
        // tracked and is not removed by the release methods.
        synchronized (sTempFileLock) {
            sTempFiles.add(tmpLoc);
        }

        return tmpLoc;
    }

    /**
     * On Windows, returns the canonical file for the given path so its case matches the file system.
     * Elsewhere, or if the canonical file cannot be determined, returns a plain file for the path.
     */
    public static File getCaseCorrectFile(String path) {
        if (PlatformInfo.isWindows()) {
            try {
                // The canonical form fixes letter case to match what is on disk; if it cannot be
                // resolved, the path is used as given.
                return new File(path).getCanonicalFile();
            } catch (IOException e) {
                return new File(path);
            }
        }
        return new File(path);
    }
}

package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.PathModel;
import com.mathworks.mlwidgets.explorer.model.WritablePathModel;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * Utilities for interacting with the MATLAB path model.
 */
public final class MLPathUtils {
    private MLPathUtils() {
    }

    /**
     * Checks if a folder (or the parent folder of a file) is on the MATLAB path. Returns false if the
     * path model is not active.
     *
     * @param pathModel         the path model to check against
     * @param fileSystemEntry   the file or folder to check
     * @param includeSubfolders passed on to the path model's contains check
     */
    public static boolean isOnPath(final PathModel pathModel,
                                   final FileSystemEntry fileSystemEntry,
                                   boolean includeSubfolders) {
        return pathModel.isActive()
                && pathModel.contains(fileSystemEntry.isFolder()
                ? fileSystemEntry.getLocation()
                : fileSystemEntry.getLocation().getParent(), includeSubfolders);
    }

    /**
     * Checks if a folder is on the MATLAB path, including private, package, class, and super-class
     * folders.
     *
     * @param pathSet         The most current set of directories on the path.
     * @param fileSystemEntry The folder that will be checked if it is on the path.
     */
    public static boolean isOnPath(final PathModel pathModel,
                                   final Set<FileLocation> pathSet,
                                   final FileSystemEntry fileSystemEntry) {
        // Package and class folders are never on the path themselves; such an entry counts as on
        // the path when its nearest ancestor without a '+' or '@' name is in the set.
        if (isPackageOrClassDirectory(fileSystemEntry) || isFileInPackageOrClassDirectory(fileSystemEntry)) {
            final FileLocation nonPackageOrClassLocation = getNonPackageOrClassParent(fileSystemEntry);
            return nonPackageOrClassLocation != null && pathSet.contains(nonPackageOrClassLocation);
        }

        // Private folders are never on the path, and a file inside one counts only when that
        // private folder is the current folder.
        if (isPrivate(fileSystemEntry) || isFileInNonCurrentPrivateDirectory(pathModel, fileSystemEntry)) {
            return false;
        }

        if (fileSystemEntry.isFolder()) {
            return pathSet.contains(fileSystemEntry.getLocation());
        } else {
            // A file at a root has no parent and so is never reported as on the path.
            return fileSystemEntry.getLocation().getParent() != null && pathSet.contains(fileSystemEntry.getLocation().getParent());
        }
    }

    private static boolean isPrivate(final FileSystemEntry fileSystemEntry) {
        return fileSystemEntry.isFolder() && isPrivate(fileSystemEntry.getLocation().getName());
    }

    /**
     * Checks if the directory name is "private". On Windows the directory name is compared ignoring
     * case.
     */
    public static boolean isPrivate(String dirName) {
        return dirName != null && (PlatformInfo.isWindows() ? dirName.equalsIgnoreCase("private")
                : dirName.equals("private"));
    }

    /**
     * True for a file whose parent is named "private" and is not the current folder.
     */
    private static boolean isFileInNonCurrentPrivateDirectory(final PathModel pathModel,
                                                              final FileSystemEntry fileSystemEntry) {
        return !fileSystemEntry.isFolder()
                && fileSystemEntry.getLocation().getParent() != null
                && isPrivate(fileSystemEntry.getLocation().getParent().getName())
                && !fileSystemEntry.getLocation().getParent().equals(pathModel.getCurrentFolder());
    }

    /**
     * Checks if the {@link FileSystemEntry} represents a package (name starts with '+') or class
     * (name starts with '@') directory.
     *
     * @param entry the file or folder to check
     *
     * @return true if entry represents a package or class directory, otherwise false.
     */
    public static boolean isPackageOrClassDirectory(final FileSystemEntry entry) {
        return entry.isFolder() && hasPackageOrClassName(entry.getLocation());
    }

    private static boolean isFileInPackageOrClassDirectory(final FileSystemEntry entry) {
        return !entry.isFolder()
                && entry.getLocation().getParent() != null
                && hasPackageOrClassName(entry.getLocation().getParent());
    }

    /**
     * True when a folder above the entry is one that cannot be added to the path (a private,
     * package or class folder), so the entry cannot be added either.
     */
    public static boolean isAncestorANonAddableFolder(final FileSystemEntry entry) {
        for (FileLocation ancestor = entry.getLocation().getParent(); ancestor != null; ancestor = ancestor.getParent()) {
            if (isPrivate(ancestor.getName()) || hasPackageOrClassName(ancestor)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasPackageOrClassName(final FileLocation location) {
        return location.getName().startsWith("+")
                || location.getName().startsWith("@");
    }

    private static FileLocation getNonPackageOrClassParent(final FileSystemEntry entry) {
        FileLocation location = entry.getLocation();
        if (!entry.isFolder()) {
            location = entry.getLocation().getParent();
        }

        while (location != null && hasPackageOrClassName(location)) {
            location = location.getParent();
        }

        return location;
    }

    /**
     * Gets the first folder that should be added to the MATLAB path when the given file/folder is
     * added.
     * For example, if the file/folder is in a private, package, class directory this will return the
     * first directory that is not a private, package, or class directory.
     *
     * @param pathModel the current path model
     * @param entry     the file or folder to be added
     *
     * @return The directory that is the first on the path to the file or folder, or null if a private
     * folder should
     * not be added to the path.
     */
    public static FileLocation getAddableFolder(final PathModel pathModel, final FileSystemEntry entry) {
        // Returns null for a private folder, or for a file in a private folder other than the
        // current one.
        if (isPrivate(entry) || isFileInNonCurrentPrivateDirectory(pathModel, entry)) {
            return null; // These should not be added to the path
        }

        FileLocation addableLocation = entry.getLocation();
        FileLocation location = entry.getLocation();
        if (!entry.isFolder()) {
            location = entry.getLocation().getParent();
        }

        // For /a/private/f.m (private folder current) this climbs to /a; for /a/+p/@c it also
        // gives /a.
        while (location != null && (isPrivate(location.getName()) || hasPackageOrClassName(location))) {
            location = location.getParent();
        }

        // If every ancestor is private, package or class, the entry's own location is returned
        // unchanged.
        if (location != null) {
            addableLocation = location;
        }

        return addableLocation;
    }

    /**
     * Maps FileSystemEntries to File objects, filtering out non-real files (virtual files or
     * directories).
     */
    private static List<File> getRealFolders(List<FileSystemEntry> files, boolean includeSubFolders) {
        // Subfolders are appended into the same list passed in, so the caller's list is modified.
        if (includeSubFolders) FileSystemUtils.addSubfoldersRecursively(files, files);
        List<File> folders = new ArrayList<File>(files.size());
        for (FileSystemEntry file : files) {
            // Non-real entries are dropped; a file contributes its parent folder, so two files in
            // one folder give that folder twice.
            if (file.isReal()) {
                if (file.isFolder()) {
                    folders.add(new File(file.getLocation().toString()));
                } else {
                    folders.add(new File(file.getLocation().getParent().toString()));
                }
            }
        }
        return folders;
    }

    /**
     * Adds the specified files to the top of the MATLAB path.  This method runs asynchronously on a
     * new thread.
     *
     * @param model             the path model being added to
     * @param addIfCwd          if false, the current folder is treated as already on the path and
     *                          is not added
     * @param includeSubFolders recursively add sub-directories as well
     * @param files             the files or folders to add
     * @param output            is provided with a List of the {@link FileLocation}s added to the
     *                          model.  Folders already in the model or duplicates are omitted.
     */
    public static void addToPath(final WritablePathModel model, final boolean addIfCwd, final boolean includeSubFolders, final List<FileSystemEntry> files, final ParameterRunnable<List<FileLocation>> output) {
        final List<File> folders = getRealFolders(files, includeSubFolders);
        // Sorting happens on the calling thread, before the background thread starts, so the order
        // the folders are prepended follows this sort.
        Collections.sort(folders, UiFileSystemUtils.sortAlphabetically());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result callback runs on the background thread, or on whatever thread the
                // model's prepend callback uses, not on the caller's thread.
                MLPathUtils.addToPath(model, folders, addIfCwd, output == null ? null : new ParameterRunnable<List<File>>() {
                    @Override
                    public void run(List<File> argIn) {
                        List<FileLocation> locations = new ArrayList<FileLocation>(argIn.size());
                        for (File file : argIn) {
                            locations.add(new FileLocation(file.getAbsolutePath()));
                        }
                        output.run(locations);
                    }
                });
            }
        }).start();
    }

    /**
     * Removes specified files from the MATLAB path.
     *
     * @param model             the path model being removed from
     * @param includeSubFolders recursively remove all sub-directories as well
     * @param files             the files or folders to remove
     * @param output            is provided with the List of {@link FileLocation}s removed from the
     *                          model.
     */
    public static void removeFromPath(WritablePathModel model, final boolean includeSubFolders, final List<FileSystemEntry> files, final ParameterRunnable<List<FileLocation>> output) {
        List<File> folders = getRealFolders(files, includeSubFolders);
        removeFromPath(model, includeSubFolders, folders, output == null ? null : new ParameterRunnable<List<File>>() {
            @Override
            public void run(List<File> argIn) {
                List<FileLocation> locations = new ArrayList<FileLocation>(argIn.size());
                for (File file : argIn) {
                    locations.add(new FileLocation(file.getAbsolutePath()));
                }
                output.run(locations);
            }
        });
    }

    /**
     * Prepares a safe deletion of folders with respect to the MATLAB path.  The
     * {@code releaseIssues} set is populated with every path folder that is equal to or inside one
     * of the release candidates; if any are found, null is returned.
     *
     * @param model             The current path model.
     * @param releaseCandidates the folders that are candidates for deletion.
     * @param releaseIssues     an empty set that will be populated with the path folders found
     *                          within the release candidates.
     * @return A receiver that releases each received deleted directory from the MATLAB path, or
     * null, if path folders were found.
     */
    static AsyncReceiver<File> prepareToSafelyDelete(PathModel model, List<File> releaseCandidates, Set<File> releaseIssues) {
        // Any path folder equal to or below a candidate blocks the whole operation; the caller
        // checks the filled set, not just the null return.
        findDirectoriesOnPath(model, releaseCandidates, releaseIssues);
        if (!releaseIssues.isEmpty()) {
            return null;
        }
        return new AsyncReceiver<File>() {
            @Override
            public boolean receive(File argIn) {
                NativeMatlab.nativeReleaseDeletedDirFromPath(argIn);
                return true;
            }
        };
    }

    /**
     * Like prepareToSafelyDelete, but the returned receiver releases each old folder whose new
     * location lies at or under the received file.
     */
    static AsyncReceiver<File> prepareToSafelyMove(PathModel model, List<File> refactorCandidates, File newLocParent, Set<File> releaseIssues) {
        findDirectoriesOnPath(model, refactorCandidates, releaseIssues);
        if (!releaseIssues.isEmpty()) {
            return null;
        }
        // Candidates are passed as both the moved set and the children, so each candidate maps to
        // newLocParent/its name.
        final Map<File, File> oldToNew = createMoveMap(refactorCandidates, refactorCandidates, newLocParent);
        return new AsyncReceiver<File>() {
            @Override
            public boolean receive(File inFile) {
                for (Map.Entry<File, File> entry : oldToNew.entrySet()) {
                    if (isEqualOrChildOf(entry.getValue(), inFile)) {
                        NativeMatlab.nativeReleaseDeletedDirFromPath(entry.getKey());
                    }
                }
                return true;
            }
        };
    }

    /**
     * Each child is mapped using the first moved folder that contains it; later matches are
     * skipped.
     */
    private static Map<File, File> createMoveMap(Collection<File> moved, Collection<File> children, File parent) {
        Map<File, File> result = new HashMap<File, File>();
        for (File child : children) {
            for (File candidate : moved) {
                if (isEqualOrChildOf(child, candidate)) {
                    result.put(child, reparent(candidate, new File(parent, candidate.getName()), child));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds targ's path relative to oldParent under newParent: /a/b/c with old /a and new /x
     * gives /x/b/c. If oldParent is not an ancestor, the whole path is replayed under newParent.
     */
    private static File reparent(File oldParent, File newParent, File targ) {
        Stack<String> namePaths = new Stack<String>();
        while (targ != null && !targ.equals(oldParent)) {
            namePaths.push(targ.getName());
            targ = targ.getParentFile();
        }
        File out = newParent;
        while (!namePaths.isEmpty()) {
            out = new File(out, namePaths.pop());
        }
        return out;
    }

    private static void findDirectoriesOnPath(PathModel model, Collection<File> releaseCandidates, Set<File> releaseIssues) {
        for (FileLocation existing : model.getPath()) {
            for (File candidate : releaseCandidates) {
                // Each path folder is recorded at most once, however many candidates contain it.
                if (isEqualOrChildOf(existing.toFile(), candidate.getAbsoluteFile())) {
                    releaseIssues.add(existing.toFile());
                    break;
                }
            }
        }
    }

    /**
     * toTop is passed on as !withCurrent, so when it is false the current folder counts as already
     * on the path and is skipped.
     */
    private static void addToPath(WritablePathModel model, Collection<File> folders, boolean toTop, final ParameterRunnable<List<File>> argOutput) {
        final LinkedHashSet<File> added = new LinkedHashSet<File>();
        Set<FileLocation> addedLocations = new LinkedHashSet<FileLocation>();
        final Set<String> initialPath = getComparablePath(model, !toTop);
        for (File folder : folders) {
            String comparableFolder = toComparablePathElement(folder);

            // Folders already on the path are skipped; the sets also drop duplicates within the
            // input.
            if (!initialPath.contains(comparableFolder)) {
                added.add(folder);
                addedLocations.add(new FileLocation(folder));
            }
        }

        // With nothing to add the model is not touched and the callback gets an empty list right
        // away.
        if (addedLocations.isEmpty()) {
            if (argOutput != null)
                argOutput.run(new Vector<File>(0));
        } else {
            model.prepend(addedLocations, new Runnable() {

                @Override
                public void run() {
                    if (argOutput != null)
                        argOutput.run(new Vector<File>(added));
                }
            });
        }
    }

    private static void removeFromPath(WritablePathModel model, boolean includeSubFolders, Collection<File> folders, final ParameterRunnable<List<File>> argOutput) {
        final LinkedHashSet<File> removed = new LinkedHashSet<File>();
        Set<FileLocation> removedLocations = new LinkedHashSet<FileLocation>();
        Set<String> initialPath = getComparablePath(model, false);

        if (includeSubFolders) {
            // With subfolders, every path entry under any requested folder is removed, not only
            // the requested folders themselves.
            for (String entry : initialPath) {
                File pathElement = new File(entry);
                for (File fileToRemove : folders) {
                    if (isEqualOrChildOf(pathElement, fileToRemove)) {
                        removed.add(pathElement);
                        removedLocations.add(new FileLocation(entry));
                    }
                }
            }
        } else {
            for (File folder : folders) {
                String comparableFolder = toComparablePathElement(folder);
                if (initialPath.contains(comparableFolder)) {
                    removed.add(folder);
                    removedLocations.add(new FileLocation(folder.getAbsolutePath()));
                }
            }
        }

        if (removedLocations.isEmpty()) {
            if (argOutput != null)
                argOutput.run(new Vector<File>(0));
        } else {
            model.remove(removedLocations, new Runnable() {

                @Override
                public void run() {
                    if (argOutput != null)
                        argOutput.run(new Vector<File>(removed));
                }
            });
        }
    }

    /**
     * Get the current MATLAB path. If 'withCurrent' is set then the current folder is also included
     * in the result.
     */
    private static Set<String> getComparablePath(final PathModel pathModel, boolean withCurrent) {
        Set<String> path = new LinkedHashSet<String>();
        for (FileLocation pathDir : pathModel.getPath()) {
            path.add(toComparablePathElement(pathDir.toFile()));
        }

        if (withCurrent) {
            path.add(toComparablePathElement(pathModel.getCurrentFolder().toFile()));
        }

        return path;
    }

    /**
     * On Windows the comparison key is lower-cased so that paths differing only in case match.
     */
    private static String toComparablePathElement(File pathElement) {
        if (PlatformInfo.isWindows()) { // System path is not case sensitive on Windows
            return pathElement.getAbsolutePath().toLowerCase(Locale.getDefault());
        } else {
            return pathElement.getAbsolutePath();
        }
    }

    /**
     * Is file == parent, or is file a child (descendant) of parent?
     */
    private static boolean isEqualOrChildOf(File file, File parent) {
        // Relies on FileLocation prefix matching on path elements, so /a/bc is not a child of
        // /a/b.
        return new FileLocation(file.getAbsolutePath()).hasPrefix(new FileLocation(parent.getAbsolutePath()));
    }
}

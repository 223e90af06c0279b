package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

public final class PathUtils
{

    private PathUtils()
    {
    }

    /**
     * If none of the specified directories can't be released safely, this method returns a recipient that releases
     * each deleted directory from the MATLAB path. Otherwise the specified set is filled with the directories that
     * couldn't be released and null is returned.
     * @param directories directories to consider for release
     * @param directoriesThatCanNotBeReleased directories that can't be released
     * @return the recipient, or null
     */
    static AsyncReceiver<File> prepareToSafelyDelete(final List<File> directories, final Set<File> directoriesThatCanNotBeReleased)
    {
        findDirectoriesOnPath(directories, directoriesThatCanNotBeReleased);

        if (!directoriesThatCanNotBeReleased.isEmpty()) {
            return null;
        } else {
            return new AsyncReceiver<File>() {
                public boolean receive(File deletedFile) {
                    // Only runs once all given directories passed the check above, so each deleted
                    // file is simply released from the path as it is reported.
                    NativeMatlab.nativeReleaseDeletedDirFromPath(deletedFile);
                    return true;
                }
            };
        }
    }

    /**
     * Same contract as prepareToSafelyDelete, but the receiver is handed the moved file's new
     * location and has to map it back to its old location before releasing.
     */
    static AsyncReceiver<File> prepareToSafelyMove(final List<File> toMove,
                                                   final File target,
                                                   final Set<File> directoriesThatCanNotBeReleased)
    {
        findDirectoriesOnPath(toMove, directoriesThatCanNotBeReleased);

        if (!directoriesThatCanNotBeReleased.isEmpty()) {
            return null;
        } else {
            // toMove serves as both roots and members, so each root maps to target/rootName; for
            // example, a/b maps to TARGET/b.
            final Map<File, File> oldToNew = createMoveMap(toMove, toMove, target);
            return new AsyncReceiver<File>() {
                public boolean receive(File deletedFile) {
                    for (Map.Entry<File, File> entry : oldToNew.entrySet()) {
                        // The key (the old location) is released for every mapping whose new
                        // location equals or lies inside the reported file, so a single reported
                        // folder can release several old paths.
                        if (DocumentUtils.isEqualOrChildOf(entry.getValue(), deletedFile)) {
                            NativeMatlab.nativeReleaseDeletedDirFromPath(entry.getKey());
                        }
                    }

                    return true;
                }
            };
        }
    }

    /**
     * EFFECTS: Returns the map containing entries of the form (D, M(D)) characterizing the
     * transformation of directories in dirs that starts with a directory in rootDirs, as
     * M(S) = TARGET/S, for each subdirectory S of a root directory in rootDirs.
     * <p/>
     * EG: If R = {a, b} and D = {a/c, b/c/d}, then the map will be {a/c => TARGET/a/c,
     * b/c/d => TARGET/b/c/d}.
     *
     * @param rootDirs the directories to take roots from.
     * @param dirs     the directories to transform
     * @param target   the target directory
     * @return the map M.
     */
    static Map<File, File> createMoveMap(Collection<File> rootDirs, Collection<File> dirs, File target)
    {
        Map<File, File> oldToNew = new HashMap<File, File>();
        for (File mem : dirs) {
            for (File root : rootDirs) {
                if (DocumentUtils.isEqualOrChildOf(mem, root)) {
                    File reparended = reparent(root, new File(target, root.getName()), mem);
                    oldToNew.put(mem, reparended);
                    break;
                }
            }
        }

        return oldToNew;
    }

    /**
     * EFFECTS: reparents the directory [parent] with [newParent].
     * EG: if target is installed elsewhere (/Users/Foo), then
     * reparent([d = ~/Desktop, newD = /Users/Foo, ~/Desktop/Bar/Bar/Bar) == /Users/Foo/Bar/Bar/Bar
     */
    static File reparent(File parent, File newParent, File dir)
    {
        // first create a list going from dir to parent (like a file path)
        Stack<String> dirList = new Stack<String>();
        // Matching uses File.equals, so parent and dir need the same absolute or relative form;
        // otherwise no ancestor of dir ever equals parent.
        while (dir != null && !dir.equals(parent)) {
            dirList.push(dir.getName());
            dir = dir.getParentFile();
        }

        // now rebuild appending all each file element onto the new parent
        File remade = newParent;
        while (!dirList.isEmpty()) {
            remade = new File(remade, dirList.pop());
        }

        return remade;
    }

    /**
     * EFFECTS: Adds to the given set every directory on the MATLAB search path that equals or lies within one of the
     * given directories.
     *
     * @param dirs                      root directories to consider.
     * @param directoriesOnTheMatlabPath the set to populate.
     */
    static void findDirectoriesOnPath(Collection<File> dirs, Set<File> directoriesOnTheMatlabPath)
    {
        File currentDirectory = new File(MatlabPath.getCWD());
        List<File> path = MatlabPath.getPathFiles();
        for (File pathEntry : path) {
            for (File entry : dirs) {
                // Containment is tested with the path entry as the child, so an entry inside a
                // given directory matches, but a given directory that lies inside a path entry
                // does not.
                if (DocumentUtils.isEqualOrChildOf(pathEntry.getAbsoluteFile(), entry.getAbsoluteFile())) {
                    directoriesOnTheMatlabPath.add(pathEntry);
                    break;
                }
            }
        }
    }

    /**
     * <b>EFFECTS</b>: Updates the MATLAB search path so that every directory in [directories] that is not already on
     * it and makes sense on it is prepended to the search path.
     * <p/>
     * Does <b>NOT</b> do this safely, so that will need to be handled elsewhere.
     *
     * @param directories      The directories to add to the MATLAB search path.
     * @param addCurrentFolder If true, the current folder is not treated as already being on the path.
     * @param handler          Code to execute with the added directories when the path is done updating
     */
    static void addToPath(final Collection<File> directories,
                          boolean addCurrentFolder,
                          final ParameterRunnable<List<File>> handler)
    {
        final Set<File> addedFiles = new LinkedHashSet<File>();
        final Set<String> newPaths = new LinkedHashSet<String>();
        // When addCurrentFolder is false the current folder counts as already on the path, so it
        // is skipped rather than prepended.
        final Set<String> currentPath = getComparablePath(!addCurrentFolder);

        for (final File directory : directories) {
            final String directoryToAddOnPath = toComparablePathElement(directory);
            // On Windows the comparison ignores case, so a differently cased form of a path entry
            // is not added a second time.
            if (!currentPath.contains(directoryToAddOnPath) && makesSenseOnPath(directoryToAddOnPath)) {
                addedFiles.add(directory);
                // The raw absolute path is what gets prepended, not the lowercased comparison key.
                newPaths.add(directory.getAbsolutePath());
            }
        }

        if (newPaths.isEmpty()) {
            // With nothing to add the handler runs right away with an empty list and MATLAB is
            // never called; with paths to add it runs only after MATLAB reports completion.
            if (handler != null) {
                handler.run(new Vector<File>(0));
            }
        } else {
            String[] newPathsArray = newPaths.toArray(new String[newPaths.size()]);
            MatlabPath.prepend(newPathsArray, new CompletionObserver() {
                public void completed(int i, Object o) {
                    if (handler != null) {
                        handler.run(new Vector<File>(addedFiles));
                    }
                }
            });
        }
    }

    /**
     * <b>EFFECTS</b>: Updates the MATLAB search path so that every directory in [directories] is removed from the
     * search path.
     * <p/>
     * Does <b>NOT</b> do this safely, so that will need to be handled elsewhere.
     *
     * @param includeSubfolders      If true, every path entry equal to or inside one of the directories is removed.
     * @param directories            The directory to remove from the MATLAB search path.
     * @param handler                Code to execute when the path is done updating
     */
    static void removeFromPath(boolean includeSubfolders,
                               final Collection<File> directories,
                               final ParameterRunnable<List<File>> handler)
    {
        final Set<File> removedFiles = new LinkedHashSet<File>();
        final Set<String> newPaths = new LinkedHashSet<String>();
        final Set<String> currentPath = getComparablePath(false);

        if (includeSubfolders) {
            // On Windows these are lowercased comparison keys, so the paths removed and the files
            // reported back are in lower case.
            for (String onPath : currentPath) {
                final File pathElement = new File(onPath);
                for (File directory : directories) {
                    // Make sure the path element equals or lies within the directory.
                    if (DocumentUtils.isEqualOrChildOf(pathElement, directory)) {
                        removedFiles.add(pathElement);
                        newPaths.add(onPath);
                    }
                }
            }
        } else {
            for (File directory : directories) {
                // A directory that is not on the path is silently skipped and left out of the
                // reported list.
                if (currentPath.contains(toComparablePathElement(directory))) {
                    removedFiles.add(directory);
                    newPaths.add(directory.getAbsolutePath());
                }
            }
        }

        if (newPaths.isEmpty()) {
            if (handler != null) {
                handler.run(new Vector<File>(0));
            }
        } else {
            String[] paths = newPaths.toArray(new String[newPaths.size()]);
            MatlabPath.remove(paths, new CompletionObserver() {
                public void completed(int i, Object o) {
                    if (handler != null) {
                        handler.run(new Vector<File>(removedFiles));
                    }
                }
            });
        }
    }

    /**
     * EFFECT: Returns a list of (comparable) directories on the path. These directories should not be changed to
     * absolute paths using on any other logic besides that which makes them unique.
     */
    static Set<String> getComparablePath(boolean includeCurrentFolder)
    {
        final Set<String> currentPath = new LinkedHashSet<String>();
        for (final String element : MatlabPath.getPath()) {
            currentPath.add(toComparablePathElement(new File(element)));
        }

        if (includeCurrentFolder) {
            currentPath.add(toComparablePathElement(new File(MatlabPath.getCWD())));
        }

        return currentPath;
    }

    /**
     * Gives the key used for path comparison: the absolute path, lowercased on Windows because
     * Windows paths ignore case.
     */
    static String toComparablePathElement(File file)
    {
        if (PlatformInfo.isWindows()) {
            return file.getAbsolutePath().toLowerCase();
        } else {
            return file.getAbsolutePath();
        }
    }


    /**
     * A folder named exactly private is never added; the check is case-sensitive and ignores the
     * rest of the path.
     */
    static boolean makesSenseOnPath(String pathElement)
    {
        return !new File(pathElement).getName().equals("private");
    }


    /**
     * EFFECTS: Determines whether document is on the MATLAB search path or will resolve to a file on the MATLAB search
     * path.
     *
     * @param d                  the document
     * @param useCurrentDirectory if true, then the current directory is considered to be on the path.
     * @return true iff there is a file on path such that this document will resolve to that file.
     */
    public static boolean isOnPath(Document d, boolean useCurrentDirectory)
    {
        // With no current folder, or only whitespace for one, nothing counts as on the path,
        // whatever the actual path entries are.
        if (MatlabPath.getCWD() != null && !MatlabPath.getCWD().trim().equals("")) {
            LinkedHashSet<File> actualPath = new LinkedHashSet<File>();
            if (useCurrentDirectory) {
                actualPath.add(MatlabPath.getCurrentDirectory());
            }

            actualPath.addAll(MatlabPath.getPathFiles());

            return isOnPath(actualPath, d);
        } else {
            return false;
        }
    }

    /**
     * EFFECTS: Determines whether document is on the specified collection of directories, or will resolved to a file on
     * one of these directories. Note that if path is empty, this returns false.
     */
    public static boolean isOnPath(Set<File> path, Document d)
    {
        // Package and class folders never sit on the path themselves, so what matters is their
        // nearest ancestor that is not one.
        if (isPackageOrClassDirectory(d) || isFileInPackageOrClassDirectory(d)) {
            final File nonPackageParent = getNonPackageOrClassParent(d);
            return nonPackageParent != null && path.contains(nonPackageParent);
        } else if (isPrivateDirectory(d) || isFileInNonCurrentPrivateDirectory(d)) {
            return false;
        }

        // Document is file or folder in a folder that is on the path
        if (d.isDirectory()) {
            final File dir = d.getFile();
            return path.contains(dir);
        } else {
            // A root with no parent is never reported as on the path.
            return d.getFile().getParentFile() != null && path.contains(d.getFile().getParentFile());
        }
    }

    /**
     * EFFECTS: Returns true iff d points to a file named private and is only on path if the current directory is the
     * parent directory of the file 'path' is pointing to.
     */
    public static boolean isPrivateDirectory(Document d)
    {
        return d.isDirectory() && (DocumentUtils.isPrivate(d.getName()));
    }

    /**
     * EFFECTS: Returns true iff d is a file where the parent is named private, but the parent is not always on the
     * path.
     */
    public static boolean isFileInNonCurrentPrivateDirectory(Document d)
    {
        // A file in a private folder stays resolvable only when that private folder is the current
        // folder itself.
        return !d.isDirectory() && d.getFile().getParentFile() != null &&
                (DocumentUtils.isPrivate(d.getFile().getParentFile().getName())) &&
                !d.getFile().getParentFile().equals(MatlabPath.getCurrentDirectory().getAbsoluteFile());
    }

    /**
     * EFFECTS: Returns true iff 'path' is a directory that is a package or implicit class directory.
     */
    public static boolean isPackageOrClassDirectory(Document d)
    {
        return d.isDirectory() && hasPackageOrClassName(d.getFile());
    }

    /**
     * EFFECTS: Returns true iff 'path' is a file in a package or implicit class directory.
     */
    public static boolean isFileInPackageOrClassDirectory(Document d)
    {
        return !d.isDirectory() && d.getFile().getParentFile() != null && hasPackageOrClassName(d.getFile().getParentFile());
    }

    /**
     * EFFECTS: Returns true iff directory has a package or implicit class names, ie: it begins with + or @.
     */
    public static boolean hasPackageOrClassName(File directory)
    {
        return directory.getName().startsWith("+") || directory.getName().startsWith("@");
    }


    /**
     * EFFECTS: Returns 'file' itself or the first non-package or implicit class-directory in its parent path, or null
     * if none exists.
     */
    public static File getNonPackageOrClassParent(File file)
    {
        while (file != null && hasPackageOrClassName(file)) {
            file = file.getParentFile();
        }

        return file;
    }


    /**
     * EFFECTS: Returns the first non-package or implicit class-directory in the parent path of a file document, or
     * null if none exists.
     */
    public static File getNonPackageOrClassParent(Document d)
    {
        // For a file this starts at the file's parent, never at the file.
        return getNonPackageOrClassParent(d.isDirectory() ? d.getFile() : d.getFile().getParentFile());
    }

    /**
     * EFFECT: Returns null if 'selectedDocument' is a private directory. Otherwise, returns a folder that can be added
     * to the path on behalf of 'selectedDocument' (the folder that is not a package or class parent or in a private
     * directory).
     */
    public static File getAddableFolder(Document selectedDocument)
    {
        // private and file in private are not addable
        if (isPrivateDirectory(selectedDocument) || (isFileInNonCurrentPrivateDirectory(selectedDocument))) {
            return null;
        }

        // determine containing directory. If root dir is implicit, then go up one level
        File addableDirectory = selectedDocument.getFile();
        // For a file, the climb starts at its parent folder; for a folder, at the folder itself.
        File root = selectedDocument.getFile();
        if (!selectedDocument.isDirectory()) {
            root = selectedDocument.getFile().getParentFile();
        }

        // Private, package and class folders are climbed past together, so /x/private/+p/f.m
        // yields /x, provided the current folder is that private folder.
        while (root != null && (DocumentUtils.isPrivate(root.getName()) || hasPackageOrClassName(root))) {
            root = root.getParentFile();
        }
        // If the climb ends at null, the document's own file is returned, and for a plain file
        // that may be a file rather than a folder.
        if (root != null) {
            addableDirectory = root;
        }

        return addableDirectory;
    }
}

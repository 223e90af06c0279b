/*
 * Maps absolute file system paths to chained DirectoryLocation objects and opens directory
 * listings and searches on them, through one shared instance. getLocationByPath checks the path
 * format, then calls getParent, which calls getLocationByPath again on the parent path, so every
 * location carries its whole ancestor chain up to a root. openListing and openSearch check that
 * the location exists and is a directory before building a listing; openListingWithoutValidation
 * skips that check. The static resolve and followShortcut helpers turn mapped drives, symbolic
 * paths and Windows shortcuts into their targets, and one resolve overload reuses a
 * caller-supplied map of already resolved documents.
 */
package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.mlwidgets.explorer.model.DocumentListing;
import com.mathworks.mlwidgets.explorer.model.DocumentNamespace;
import com.mathworks.mlwidgets.explorer.model.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.SearchResults;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import sun.awt.shell.ShellFolder;

/**
 * The hard file system namespace provider singleton.
 */
public final class FileNamespace implements DocumentNamespace {
    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final FileNamespace sInstance = new FileNamespace();

    private FileNamespace() {}

    public static FileNamespace getInstance(){
        return sInstance;
    }

    /**
     * Always true here, since each location's path comes from an absolute file path.
     */
    public boolean hasUniquePathStrings() {
        return true;
    }

    /**
     * Gets a location by path. On Windows the path must start with a drive letter or {@code \\}; elsewhere it
     * must start with {@code /}.
     */
    public DocumentLocation getLocationByPath(String path) throws InvalidLocationException {
        if (path == null)
            return null;

        // An empty path passes this check. On Windows "C:\foo" passes because its second character
        // is ':', and "\\server\share" passes by its leading "\\"; "foo" fails. Elsewhere only
        // paths starting with "/" pass.
        if (path.length() > 0 && ((PlatformInfo.isWindows() && ((path.length() < 2 ||
                (path.charAt(1) != ':' && !path.startsWith("\\\\")))) ||
                (!PlatformInfo.isWindows() && !path.startsWith("/")))))
            throw new InvalidLocationException("Not a valid file system path format on this platform: '" + path + "'");

        File file = new File(path);
        // Recurses through getParent to build the ancestor locations first.
        DirectoryLocation parent = getParent(file);
        String name = getDirectoryName(file);

        return new DirectoryLocation(parent, file, name);
    }

    /**
     * Accepts relative files too, because they are made absolute first; a format error becomes an
     * unchecked IllegalArgumentException, so callers need not declare InvalidLocationException.
     */
    public DocumentLocation getLocation(File file) {
        try {
            return getLocationByPath(file.getAbsolutePath());
        } catch (InvalidLocationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Unlike openListing, does not require the directory to exist, so a listing can be opened for
     * a path that is missing or is not a directory.
     */
    public DocumentListing openListingWithoutValidation(File file,
                                                        boolean asynchronous) throws InvalidLocationException {
        DocumentLocation docLocation = getLocationByPath(file.getAbsolutePath());
        return new DirectoryDocumentListing((DirectoryLocation) docLocation, asynchronous);
    }

    public DocumentListing openListing(File file, boolean asynchronous) throws InvalidLocationException {
        DocumentLocation docLocation = getLocationByPath(file.getAbsolutePath());
        return openListing(docLocation, asynchronous);
    }

    public DocumentListing openListing(DocumentLocation location,
                                       boolean asynchronous) throws InvalidLocationException {
        // Throws before any listing is created, so an invalid location never starts a listing.
        validateLocation(location);
        return new DirectoryDocumentListing((DirectoryLocation) location, asynchronous);
    }

    /**
     * Validation runs first, as for listings; the caller receives only the results object of the
     * search listing it builds.
     */
    public SearchResults openSearch(DocumentLocation location, SearchCriteria search,
                                    boolean asynchronous) throws InvalidLocationException {
        validateLocation(location);
        DirectorySearchListing listing = new DirectorySearchListing((DirectoryLocation) location, search,
            asynchronous);
        return listing.getResults();
    }

    /**
     * Assumes the location is a DirectoryLocation; any other type fails with ClassCastException. A
     * location whose directory is null passes both checks.
     */
    private static void validateLocation(DocumentLocation location) throws InvalidLocationException {
        File file = ((DirectoryLocation) location).getDirectory();
        if (file != null && !file.exists())
            throw new InvalidLocationException(location.getPath(), "Location does not exist");

        // A UNC share root may not report itself as a directory, so it is exempt from this check.
        if (file != null && !file.isDirectory() && !isUncRoot(file))
            throw new InvalidLocationException(location.getPath(),
                "Location exists but is not a directory");
    }

    /**
     * True only on Windows for a path of exactly two components after a leading backslash.
     * "\\server\share": the first backslash from index 2 is at 8, and none follows from 9, so
     * true. "\\server\share\dir" has another at 14, so false.
     */
    static boolean isUncRoot(File uncRoot) {
        return PlatformInfo.isWindows() && uncRoot.getAbsolutePath().startsWith("\\") &&
            uncRoot.getAbsolutePath().indexOf('\\', 2) > 2 &&
            uncRoot.getAbsolutePath().indexOf('\\', uncRoot.getAbsolutePath().indexOf('\\', 2) + 1) < 0;
    }

    /**
     * A file system root has an empty name, so its absolute path minus the last character is used:
     * "C:\" gives "C:", "/" gives "". A UNC share root is named by its full path.
     */
    public static String getDirectoryName(File file) {
        if (file.getName() == null || file.getName().length() == 0)
            return file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 1);
        else if (isUncRoot(file))
            return file.getAbsolutePath();
        else
            return file.getName();
    }

    /**
     * On Windows, resolves mapped drive letter to a UNC path and returns the canonical file.
     */
    public static File resolve(File linkPath) {
        final File linkUncPath;
        // Paths already in UNC form skip the mapped-drive lookup; on other platforms only
        // canonicalization is applied.
        if (PlatformInfo.isWindows() && !linkPath.getAbsolutePath().startsWith("\\\\"))
            linkUncPath = NativeJava.resolveMappedDriveToUnc(NativeJava.getNormalizedWindowsPath(linkPath));
        else
            linkUncPath = linkPath;

        // If canonicalization fails, the UNC or original file is returned unchanged rather than an
        // exception.
        try {
            linkPath = linkUncPath.getCanonicalFile();
        } catch (IOException e) {
            linkPath = linkUncPath;
        }

        return linkPath;
    }

    /**
     * Only DocumentImpl instances are resolved; the new document keeps the original stat data but
     * points at the resolved file.
     */
    public static Document resolve(Document link) {
        if (!(link instanceof DocumentImpl))
            return link;

        return new DocumentImpl(resolve(link.getFile()), ((DocumentImpl) link).getStat());
    }

    /**
     * The cache maps unresolved documents to resolved ones and is only read here, never written.
     */
    public static Document resolve(Document link, Map<Document, Document> cache) {
        if (!(link instanceof DocumentImpl))
            return link;

        if (!link.isDirectory()) {
            // For a file, the parent directory is resolved through the cache, so files in one
            // linked folder reuse a single resolution.
            File parentDirectory = link.getFile().getParentFile();
            //trim off non-File state
            Document key = new DocumentImpl(parentDirectory, new StatWrapper(new NativeJava.StatEntry(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, true, false)));
            Document cachedLink = cache.get(key);
            if (cachedLink != null) {
                // Rebuilds the child under the resolved parent: a cached parent "X:\a" resolved to
                // "\\srv\a" turns "X:\a\f.m" into "\\srv\a\f.m", keeping the file's stat.
                return new DocumentImpl(new File(cachedLink.getFile(), link.getName()), ((DocumentImpl) link).getStat());
            }
        }

        // Falls back to the document itself as key, then to an uncached resolve.
        Document cachedLink = cache.get(link);
        return cachedLink == null ?
               resolve(link) :
               cachedLink;

    }

    /**
     * Only Windows files with the "lnk" extension are followed; everything else comes back as
     * given.
     */
    public static FileWithAttributes followShortcut(FileWithAttributes shortcutFile) {
        if (PlatformInfo.isWindows() && shortcutFile.checkExtension(new String[]{"lnk"})) {
            try {
                File shortcutTarget = ShellFolder.getShellFolder(shortcutFile.getFile()).getLinkLocation();
                // A shortcut without a target, or one that cannot be found, yields the shortcut
                // file itself.
                if (shortcutTarget == null) {
                    return shortcutFile;
                } else {
                    // Size, date and directory flag are read from the target, not from the
                    // shortcut.
                    return new FileWithAttributes(shortcutTarget,
                        shortcutTarget.length(),
                        shortcutTarget.lastModified(),
                        shortcutTarget.isDirectory());
                }
            } catch (FileNotFoundException e) {
                return shortcutFile;
            }
        }

        return shortcutFile;
    }

    private DirectoryLocation getParent(File file) {
        // Roots and UNC share roots have no parent location: on Windows they get a location built
        // with no arguments, elsewhere null.
        if (file == null || file.getParentFile() == null || isUncRoot(file)) {
            if (PlatformInfo.isWindows())
                return new DirectoryLocation();
            else
                return null;
        }

        // Recursion ends at a root, since each step moves to getParentFile, which is null at the
        // top.
        try {
            return (DirectoryLocation) getLocationByPath(file.getParentFile().getAbsolutePath());
        } catch (InvalidLocationException e) {
            throw new IllegalArgumentException(e);
        }
    }

}

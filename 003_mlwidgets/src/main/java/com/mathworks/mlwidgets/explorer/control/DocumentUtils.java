package com.mathworks.mlwidgets.explorer.control;

import com.mathworks.jmi.MLFileIconUtils;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.DocumentListing;
import com.mathworks.mlwidgets.util.MatlabFileIconUtils;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Icon;

/**
 * Static utility methods for {@link Document}s. {@link DirectoryLocation}s can map back to files via this class.
 */
public final class DocumentUtils {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private DocumentUtils() {}

    /**
     * Convert a list of {@link Document}s to {@link File}s.
     */
    public static List<File> documentsToFiles(List<Document> documents)
    {
        // The result keeps the input order, one file per document.
        List<File> files = new Vector(documents.size());

        for (Document document : documents) {
            files.add(document.getFile());
        }

        return files;
    }

    /**
     * Convert a list of {@link File}s to an array of file paths.
     */
    public static String[] filesToPathStrings(List<File> files)
    {
        String[] paths = new String[files.size()];

        for (int i = 0; i < files.size(); i++) {
            paths[i] = files.get(i).getAbsolutePath();
        }

        return paths;
    }

    /**
     * Retrieves a set of {@link Document} objects for the given set of {@link File}s. Each document is given to the
     * specified receiver immediately after it is ready, and the {@link com.mathworks.util.AsyncReceiver#finished()} method is called after all
     * documents have been retrieved. If the receiver refuses a document, retrieval stops and {@code finished()}
     * is called.
     */
    public static void filesToDocuments(List<File> files, AsyncReceiver<Document> receiver)
    {
        // This runs on the calling thread, so the receiver gets every document before this method
        // returns.
        for (final File file : files) {
            if (!receiver.receive(DocumentManager.retrieveDocument(file)))
                break;
        }

        // This is called on both paths, after every file is handled or after the receiver refuses
        // one.
        receiver.finished();
    }

    /**
     * Retrieves the document for the given file and loads its icon if it has not been loaded yet.
     */
    public static Document fileToDocumentWithIcon(File file){
        // The cast requires DocumentManager to hand back a DocumentImpl for file documents.
        DocumentImpl doc = (DocumentImpl) DocumentManager.retrieveDocument(file);

        // Have to load the icon ourselves:
        doc.getIcon();
        // If the icon is still not loaded after the getIcon call, it is fetched here,
        // synchronously, so the returned document always carries an icon.
        if (!doc.isIconLoaded())
            doc.setIcon(MatlabFileIconUtils.getFileIcon(file, doc.isDirectory()));

        return doc;
    }

    /**
     * Synchronous version of {@link #filesToDocuments(List, com.mathworks.util.AsyncReceiver)}.
     */
    public static List<Document> filesToDocumentsSynchronously(List<File> files)
    {
        List<Document> documents = new Vector(files.size());

        for (File file : files) {
            documents.add(DocumentManager.retrieveDocument(file));
        }

        return documents;
    }


    /**
     * Converts a wildcard file exclusion string to a regular expression. All characters are quoted,
     * except for {@code "*"}, which maps to {@code ".*"} to match the definition of "match zero or more times".
     */
    static Pattern compileFileExclusion(String unverifiedWildcard)
    {
        // Surrounding blanks are dropped before conversion, and an empty or all-blank input gives
        // an empty pattern.
        String quotedPattern = unverifiedWildcard.trim();
        StringBuffer patternBuffer = new StringBuffer();

        for (int i = 0; i < quotedPattern.length(); i++) {
            if (quotedPattern.charAt(i) == '*')
                patternBuffer.append(".*");
            else {
                // Each character is quoted on its own, so regex metacharacters stay literal. For
                // example, "*.asv" becomes ".*\Q.\E\Qa\E\Qs\E\Qv\E".
                patternBuffer.append("\\Q").append(quotedPattern.charAt(i)).append("\\E");
            }
        }

        return Pattern.compile(patternBuffer.toString());
    }

    /**
     * Map {@link DirectoryLocation} back to a {@link File}; returns null for other locations.
     */
    public static File getFile(DocumentLocation location)
    {
        if (location instanceof DirectoryLocation)
            return ((DirectoryLocation) location).getFile();
        else
            return null;
    }

    /**
     * This is filled lazily under the class lock in getXWindowsFolderIcon and never reset.
     */
    private static Icon sXWindowsFolderIcon;

    /**
     * Returns the folder icon used on X Windows, shifted down by two pixels. The icon is created once from the
     * given directory and cached.
     */
    public static synchronized Icon getXWindowsFolderIcon(File directory)
    {
        // Only the first caller's directory is used to build the icon, and later arguments are
        // ignored.
        if (sXWindowsFolderIcon == null) {
            sXWindowsFolderIcon = IconUtils.move(MLFileIconUtils.getFileIcon(directory, true), 0, 2);
        }

        return sXWindowsFolderIcon;
    }


    /**
     * Translate a {@link DocumentLocation} object into a {@link java.io.File} object to determine if it is a
     * directory.
     */
    public static boolean isDirectory(DocumentLocation location)
    {
        if (location instanceof DirectoryLocation)
            return isDirectory(((DirectoryLocation) location).getFile());
        else
            return false;
    }

    /**
     * @see #isDirectory(com.mathworks.matlab.api.explorer.DocumentLocation)
     */
    public static boolean isDirectory(File file)
    {
        // An existing UNC share root (\\server\share) counts as a directory.
        if (PlatformInfo.isWindows()) {
            String path = file.getAbsolutePath();
            // Tokens are split on both slash kinds, so "\\server\share" gives exactly two tokens
            // ("server", "share"). Deeper paths fall through to the normal checks.
            if (path.startsWith("\\\\") && new StringTokenizer(path, "\\/").countTokens() == 2 && file.exists())
                return true;
        }

        // Prefer the data of an open listing of the parent directory over asking the file system.
        for (DocumentListing listing : RefreshDaemon.getListings()) {
            if (listing instanceof DirectoryDocumentListing) {
                DirectoryDocumentListing docListing = (DirectoryDocumentListing) listing;
                DirectoryListing data = docListing.getData();

                // A root has no parent and skips the listing lookup. A listing only answers for
                // its direct children that it knows about.
                if (file.getParentFile() != null &&
                    docListing.getLocation().getDirectory().equals(file.getParentFile()) && data.exists(file)) {
                    // The listing's cached answer wins over the live file system, even if the disk
                    // has changed since.
                    return data.isDirectory(file);
                }
            }
        }

        // Fallback used when no open listing covers the file.
        return file.isDirectory();
    }

    /**
     * Returns the locations of the subdirectories of the given directory.
     */
    public static List<DocumentLocation> getDirectories(File parent)
    {
        // Uses the listing-aware isDirectory above, so UNC share roots pass this check.
        if (!isDirectory(parent))
            throw new IllegalArgumentException("Not a directory: " + parent);

        List<DocumentLocation> location = new LinkedList<DocumentLocation>();
        File[] files = parent.listFiles(new FileFilter()
        {
            public boolean accept(File pathname)
            {
                return isDirectory(pathname);
            }
        });
        if (files == null)
            return location;
        for (File file : files) {
            // Each subdirectory becomes a FileNamespace location, in the order listFiles returns
            // them.
            location.add(FileNamespace.getInstance().getLocation(file));
        }
        return location;
    }

    /**
     * Creates a directory document for the given directory location.
     */
    public static Document getDirectoryDocument(DocumentLocation location)
    {
        if (location instanceof DirectoryLocation) {
            DirectoryLocation dirLocation = (DirectoryLocation) location;
            // The entry is built from the name alone with zeroed numeric fields, so no file system
            // call is made.
            NativeJava.StatEntry statEntry = new NativeJava.StatEntry(dirLocation.getName(),
                0L, 0L, 0L, 0L, 0L,
                0L, 0L, 0L, 0L,
                0L, 0L,
                true, false);
            return new DocumentImpl(dirLocation.getFile(), new StatWrapper(statEntry));
        }

        // Only DirectoryLocation is supported, and other location kinds are rejected.
        throw new IllegalArgumentException(location.toString());
    }

    /**
     * Get the extension of the Document. Does not include the '.' and is case sensitive (e.g. "zip").
     */
    public static String getExtension(Document doc)
    {
        String name = doc.getName();
        if (name == null)
            return null;

        int index = name.lastIndexOf('.');
        // A leading dot (index 0, as in ".cshrc") or a trailing dot gives no extension. "a.tar.gz"
        // gives "gz".
        if (index <= 0 || index >= name.length() - 1)
            return null;

        return name.substring(index + 1);
    }

    /**
     * The lookup is case-sensitive, so "M" does not match "m". Each entry needs a
     * "typename.default.<ext>" resource.
     */
    private static final Set<String> sExtensionsWithHardCodedTypeNames = new TreeSet(Arrays.asList(new String[]{
        "m", "mat", "mex", "p", "fig", "asv", "mdl", "rtw", "tmf", "tlc", "cgt",
        "c", "cpp", "h", "hpp", "adb", "ads"
    }));

    /**
     * Gets the default type name for a given document. Known extensions use a hard-coded name; otherwise, on
     * Windows and Mac, the platform's file type description is queried.
     */
    public static String getDefaultTypeName(Document document)
    {
        // Directories never get a hard-coded name, even if their name has a listed extension.
        if (!document.isDirectory()) {
            String extension = getExtension(document);
            if (extension != null && sExtensionsWithHardCodedTypeNames.contains(extension))
                return ExplorerResources.getString("typename.default." + extension);
        }

        if (PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) {
            String file;
            // The Windows native lookup takes the normalized Windows path form rather than the
            // plain absolute path.
            if (PlatformInfo.isWindows())
                file = NativeJava.getNormalizedWindowsPath(document.getFile());
            else
                file = document.getFile().getAbsolutePath();
            String description = NativeJava.getFileTypeDescription(file, document.isDirectory());
            if (description != null)
                return description;
        }

        // This is reached on other platforms or when the native lookup returns null. A file
        // without an extension gets an empty type name.
        String extension = getExtension(document);
        if (extension == null)
            return "";
        else
            return MessageFormat.format(ExplorerResources.getString("info.file.type"), extension);
    }

    /**
     * Returns true if the file equals the ancestor or lies somewhere below it.
     */
    public static boolean isEqualOrChildOf(File file, File ancestor)
    {
        // The comparison is of abstract paths only: links, "..", and differing spellings of the
        // same file are not resolved. A null file or ancestor gives false.
        return file != null && ancestor != null &&
            (file.equals(ancestor) ||
            isEqualOrChildOf(file.getParentFile(), ancestor));
    }

    /**
     * Given list of files, reduces to parents. Returns set of unique parent nodes.
     * Note: May return the empty list!
     */
    public static List<DocumentLocation> getParents(List<Document> files)
    {
        // Duplicates collapse through DocumentLocation equality, and the input order is not kept
        // in the result.
        Set unique = new HashSet();
        for (Document document : files) {
            unique.add(FileNamespace.getInstance().getLocation(document.getFile().getParentFile()));
        }
        return new ArrayList<DocumentLocation>(unique);
    }

    public static boolean isPrivate(String filename)
    {
        // The name must be exactly "private", with case ignored only on Windows.
        return filename != null && (PlatformInfo.isWindows() ? filename.equalsIgnoreCase("private") :
        filename.equals("private"));
    }
}

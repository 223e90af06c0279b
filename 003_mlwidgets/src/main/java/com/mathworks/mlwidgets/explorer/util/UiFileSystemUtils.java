package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorationThreadingMode;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.mlwidgets.explorer.model.FileDecorationModel;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.model.table.UiFileList;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestQueue;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.text.Collator;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;

import javax.swing.Icon;

/**
 * Utilities for working with a {@link FileSystem} in a UI context.  There are also some generic
 * utilities here.
 *
 */
public final class UiFileSystemUtils {
    private UiFileSystemUtils() {}

    /**
     * All asynchronous decoration lookups made here share this one queue, so their background work
     * is queued together rather than each request getting its own thread.
     */
    private static final RequestQueue REQUEST_QUEUE = new RequestQueue("FileSystemUtils decoration request queue");

    /**
     * Looks up the decoration on a background thread and hands the result to out on the event
     * dispatch thread, so out may touch Swing components directly.
     */
    private static <T> void getDecorationAndSendToEDT(ExtensionRegistry registry,
                                                      FileDecoration<T> decoration,
                                                      FileSystemEntry entry,
                                                      final ParameterRunnable<T> out)
    {
        new FileDecorationModel(registry, REQUEST_QUEUE, entry).getDecorations().get(
            decoration,
            false,
            new ParameterRunnable<T>()
              {
              @Override
              public void run(T param)
              {
                  MJUtilities.runOnEventDispatchThread(out, param);
              }
              },
            FileDecorationThreadingMode.BACKGROUND_THREAD);
    }

    /**
     * A very simple synchronous decoration getter which will return the requested information.
     * It blocks the calling thread until the decoration has been delivered.
     *
     * @param list supply the list for which we're trying to find a given decoration.
     * @param entry this is the entry for which this decoration will be requested
     * @param decoration this is the type of decoration.
     * @param refresh passed on to the decoration request.
     * @param registry this is the registry which contains information about how to compute and cache the decoration.
     * @return a value for the requested decoration type.
     */
    public static <T> T getDecorationSynchronously(UiFileList list,
                                                   FileSystemEntry entry,
                                                   FileDecoration<T> decoration,
                                                   boolean refresh,
                                                   ExtensionRegistry registry)
    {
        return getDecorationSynchronously(list.getDecorations(entry, registry), refresh, decoration);
    }

    public static <T> T getDecorationSynchronously(FileSystemEntry entry,
                                                   FileDecoration<T> decoration,
                                                   ExtensionRegistry registry)
    {
        return getDecorationSynchronously(new FileDecorationModel(registry, REQUEST_QUEUE, entry).getDecorations(), false, decoration);
    }


    public static <T> T getDecorationSynchronously(FileDecorations decorations,
                                                   boolean refresh,
                                                   FileDecoration<T> decoration)
    {
        // The latch starts at one and the callback counts it down once, so await returns as soon
        // as the first value is delivered. If the callback is never invoked, the calling thread
        // blocks forever.
        final CountDownLatch latch = new CountDownLatch(1);
        // The holder carries the value from the callback to this thread. The latch's countDown and
        // await order the set before the get, so the value is visible here.
        final Holder result = new Holder();

        decorations.get(decoration, refresh, new ParameterRunnable<T>()
        {
            @Override
            public void run(T param)
            {
                result.set(param);
                latch.countDown();
            }
        }, FileDecorationThreadingMode.SYNCHRONOUS_WITH_REQUEST);

        try {
            latch.await();
        }
        catch (InterruptedException e) {
            // Interruption is turned into an unchecked exception, so callers get no value and the
            // thread's interrupt status is not restored.
            throw new IllegalStateException(e);
        }
        @SuppressWarnings("unchecked")
        T result1 = (T)result.get();
        return result1;
    }

    /**
     * Returns an icon for the location even if the FileSystemEntry may not exist yet, falling
     * back to a generic icon.
     */
    public static Icon getIconEvenIfNonExistent(FileSystem system, FileLocation location, ExtensionRegistry registry)
    {
        final FileSystemEntry entry;
        try {
            entry = system.getEntry(location);
        }
        catch (IOException e) {
            return FileTypeIcon.GENERIC.getIcon();
        }

        try {
            // Any failure while computing the icon, not only a missing file, reaches the fallback
            // below.
            return getDecorationSynchronously(new FileDecorationModel(registry, REQUEST_QUEUE, entry).getDecorations(),
                    false,
                    CoreFileDecoration.ICON);
        }
        catch (Exception x) {

            // The file doesn't actually exist so we can't give you the folder icon for it.
            // But if the thing is supposed to be a folder, let's at least show you the folder icon for the working directory!
            if (entry.isFolder()) {
                try
                {
                    // A folder that cannot be decorated borrows the icon of the process working
                    // directory, because that directory is certain to exist and be a folder.
                    FileSystemEntry workingDirEntry = RealFileSystem.getInstance().getEntry(new FileLocation(System.getProperty("user.dir")));
                    return getDecorationSynchronously(new FileDecorationModel(registry, REQUEST_QUEUE, workingDirEntry).getDecorations(),
                            false,
                            CoreFileDecoration.ICON);
                }
                catch (Exception ignored) {}
            }

            // If all else fails, let's just return a generic icon :(
            return FileTypeIcon.GENERIC.getIcon();
        }
    }

    /**
     * Runs on a new thread, so it returns before the file exists. Exactly one of finishCode or
     * exceptionHandler is later called on the event dispatch thread, unless an unchecked exception
     * ends the thread first.
     */
    public static void createNewFile(final NewFileTemplate template,
                               final FileSystem system,
                               final FileLocation directory,
                               final ParameterRunnable<FileSystemEntry> finishCode,
                               final ParameterRunnable<IOException> exceptionHandler)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                String defaultFileName = template.getDefaultFileName(system, directory);
                // Splits at the last period, so "a.tar.gz" becomes prefix "a.tar" and suffix
                // ".gz". A name with no period keeps the whole name as prefix and an empty suffix.
                int lastIndexOf = defaultFileName.lastIndexOf('.');
                String prefix = defaultFileName, suffix = "";
                if (lastIndexOf >= 0){
                    prefix = defaultFileName.substring(0, lastIndexOf);
                    suffix = defaultFileName.substring(lastIndexOf);
                }
                // The free name is chosen before the transaction opens, so another writer could
                // take it in between.
                final FileLocation file = FileSystemUtils.getNextNamedFile(system, directory, prefix, suffix, false, "");

                try {
                    FileSystemUtils.withTransaction(system, new TransactionLogic()
                     {
                         public void run(FileSystemTransaction transaction) throws IOException
                         {
                             template.writeDefaultContent(transaction, file);
                         }

                         public void afterClose() throws IOException
                         {
                             // The entry is looked up only after the transaction closes, so it
                             // reflects the written content. An IOException thrown here goes to
                             // exceptionHandler.
                             MJUtilities.runOnEventDispatchThread(finishCode, system.getEntry(file));
                         }
                     } );
                }
                catch (IOException e) {
                    MJUtilities.runOnEventDispatchThread(exceptionHandler, e);
                }
            }
        }).start();
    }

    /**
     * Overwrites the specified file (which should be a newly created file) with the
     * default content.
     * @param afterRename The newly created file
     * @throws IOException If an I/O problem occurs.
     */
    public static void updateNewFile(final FileSystemEntry afterRename, final NewFileTemplate template)
        throws IOException
    {
        FileSystemUtils.withTransaction(afterRename.getSystem(), new TransactionLogic()
        {
            public void run(FileSystemTransaction transaction) throws IOException
            {
                template.writeDefaultContent(transaction, afterRename.getLocation());
            }
        } );
    }

    static MJLabel createIconLabel(FileSystemEntry entry, ExtensionRegistry registry)
    {
        // The label shows a generic document icon at once and swaps in the real icon when the
        // background lookup delivers it.
        final MJLabel label = new MJLabel(FileTypeIcon.DOCUMENT.getIcon());
        getDecorationAndSendToEDT(registry, CoreFileDecoration.ICON, entry, new ParameterRunnable<Icon>(){public void run(Icon param){label.setIcon(param);}});
        return label;
    }


    /**
     * Folders always sort before files. The wrapped comparator only orders two folders or two
     * files against each other.
     */
    public static Comparator<FileSystemEntry> separateFoldersFromFiles(final Comparator<FileSystemEntry> argComparator)
    {
        return new Comparator<FileSystemEntry>()
        {
            public int compare(FileSystemEntry e1, FileSystemEntry e2)
            {
                if (e1.isFolder() && !e2.isFolder()) {
                    return -1;
                }
                else if (!e1.isFolder() && e2.isFolder()) {
                    return 1;
                }
                else {
                    return argComparator.compare(e1, e2);
                }
            }
        };
    }

    /**
     * Use the given comparator to compare the two entries.  Then if the two entries
     * are deemed equal, fall back on a case-insensitive comparison of the names.
     */
    public static Comparator<FileSystemEntry> sortByNameTieBreaker(final Comparator<FileSystemEntry> argComparator)
    {
        return new Comparator<FileSystemEntry>()
        {
            public int compare(FileSystemEntry o1, FileSystemEntry o2)
            {
                int compareTo = argComparator.compare(o1, o2);
                if (compareTo == 0) {
                    // Two names equal apart from case still compare as 0, so such entries stay
                    // tied.
                    compareTo = o1.getName().compareToIgnoreCase(o2.getName());
                }
                return compareTo;
            }
        };
    }


    static Comparator<File> sortAlphabetically(){
        return new Comparator<File>(){
            @Override
            public int compare(File o1, File o2)
            {
                return o1.getAbsolutePath().compareToIgnoreCase(o2.getAbsolutePath());
            }
        };
    }


    /**
     * Splits a name into runs of digits, runs of non-digits, and single periods. For example,
     * "v10.2b" gives "v", "10", ".", "2", "b". Each call to nextToken updates the numeric and
     * alphabetic flags for the token just returned.
     */
    private static class NameTokenizer
    {
        private final char[] fText;
        private boolean fCurrentTokenNumeric, fCurrentTokenAlphabetic;
        private int fPosition;

        NameTokenizer(final String text)
        {
            fText = text.toCharArray();
        }

        boolean hasMoreTokens()
        {
            return fPosition < fText.length;
        }

        String nextToken()
        {
            // The caller must check hasMoreTokens first, or this index is out of range.
            final char initial = fText[fPosition];

            // treat periods (and only a single period) as if they were tokens to ensure
            // that periods are not examined more closely in an attempt to find e.g. decimal parts
            if (initial == '.') {
                fCurrentTokenNumeric = false;
                fCurrentTokenAlphabetic = false;
                fPosition++;
                return ".";
            }

            fCurrentTokenNumeric = Character.isDigit(initial);
            // The flag depends only on the first character, so a token such as "_ab" is neither
            // alphabetic nor numeric.
            fCurrentTokenAlphabetic = Character.isAlphabetic(initial);

            int newPosition = fPosition;
            while (newPosition < fText.length) {
                // The first character is always taken, so every token is at least one character
                // long. A period or a change between digit and non-digit ends the token.
                if (newPosition > fPosition && (fText[newPosition] == '.' || (fCurrentTokenNumeric ^ Character.isDigit(fText[newPosition])))) {
                    break;
                }
                newPosition++;
            }
            String token = new String(fText, fPosition, newPosition - fPosition);
            fPosition = newPosition;

            return token;
        }

        boolean isCurrentTokenNumeric()
        {
            return fCurrentTokenNumeric;
        }

        boolean isCurrentTokenAlphabetic()
        {
            return fCurrentTokenAlphabetic;
        }
    }

    /**
     * Compares names in natural order, so "file2" sorts before "file10" because digit runs are
     * compared as numbers.
     */
    public static int compareFileNamesForDisplay(
            final String nameOne,
            final String nameTwo
    )
    {
        // Names equal by exact comparison return 0 at once and skip tokenizing.
        if (nameOne.compareTo(nameTwo) == 0) {
            return 0;
        }

        final NameTokenizer t1 = new NameTokenizer(nameOne);
        final NameTokenizer t2 = new NameTokenizer(nameTwo);

        while (t1.hasMoreTokens() && t2.hasMoreTokens()) {
            final String s1 = t1.nextToken();
            final String s2 = t2.nextToken();
            int comparison;

            if (t1.isCurrentTokenNumeric() && t2.isCurrentTokenNumeric()) {
                // BigInteger accepts digit runs of any length without overflow, so "0007" and "7"
                // compare equal here. Character.isDigit also accepts non-ASCII digits, which
                // BigInteger parses by their digit value.
                comparison = new BigInteger(s1).compareTo(new BigInteger(s2));
            }
            else if (t1.isCurrentTokenNumeric() && t2.isCurrentTokenAlphabetic()) {
                // A numeric token always sorts before an alphabetic one. Tokens that are neither,
                // such as "." or "_", fall through to the collator below.
                return -1;
            }
            else if (t1.isCurrentTokenAlphabetic() && t2.isCurrentTokenNumeric()) {
                return 1;
            }
            else {
                // Uses the default locale's collator, so the order of non-numeric tokens can
                // change with the locale.
                comparison = Collator.getInstance().compare(s1, s2);
            }

            if (comparison != 0) {
                return comparison;
            }
        }

        // all tokens compared equal but the names differ (e.g. leading zeros): keep the order consistent
        if (!t1.hasMoreTokens() && !t2.hasMoreTokens()) {
            return nameOne.compareTo(nameTwo);
        }

        // When one name runs out of tokens first, it is a prefix of the other and sorts first. For
        // example, "a" sorts before "a.txt".
        return t1.hasMoreTokens() ? 1 : -1;
    }
}

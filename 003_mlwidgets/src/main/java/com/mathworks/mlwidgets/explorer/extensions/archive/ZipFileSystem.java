package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.cfbutils.FileSystemNotificationUtils;
import com.mathworks.cfbutils.FileSystemPollingChangeListener;
import com.mathworks.cfbutils.FileSystemPollingChangeNotification;
import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemEntryFactory;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.MountLevel;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.DefaultRecursiveSearchList;
import com.mathworks.util.Holder;
import com.mathworks.util.ObjectPool;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.util.ThrowableClosure;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A mount point for accessing a zip file archive as if it were a file system.
 */
public final class ZipFileSystem implements FileSystem
{
    /**
     * The archive file itself; its size, date and mode also describe the root entry.
     */
    private final FileSystemEntry fZipFile;

    private final MountLevel fMountLevel;

    /**
     * Pool of up to four readers, created through the failover chain; a locked input is not handed
     * out again.
     */
    private final ObjectPool<ZipInput> fInputs;

    /**
     * Shared by every pooled input so that all of them switch reader type together after a
     * failure.
     */
    private final InputFailoverChain fFailoverChain;

    /**
     * Maps locations to the entries found in, or implied by, the archive. Cleared when the archive
     * changes.
     */
    private Map<FileLocation, FileSystemEntry> fEntries = Collections.synchronizedMap(new HashMap<FileLocation, FileSystemEntry>());

    private volatile long fLastFlushTime;

    /**
     * Construct a mount point over the given archive file.
     * 
     * @param file
     *            the zip file.
     * @param mountLevel
     *            whether the zip file may be held open (locked) while mounted.
     * @throws IOException
     *             if the entries of the zip file could not be read.
     */
    public ZipFileSystem(FileSystemEntry file, MountLevel mountLevel) throws IOException
    {
        fZipFile = file;
        fMountLevel = mountLevel;
        fFailoverChain = new InputFailoverChain(file, mountLevel);

        // The release callback closes the input before returning it to the pool, so a flushed
        // input no longer holds the file open.
        fInputs = new ObjectPool<ZipInput>(
                new ReturnRunnable<ZipInput>() {
                    @Override
                    public ZipInput run()
                    {
                        return fFailoverChain.createInput();
                    };
                }, new Predicate<ZipInput>() {
                    @Override
                    public boolean accept(ZipInput input)
                    {
                        return !input.isLocked();
                    };
                }, new ParameterRunnable<ZipInput>() {
                    @Override
                    public void run(ZipInput input)
                    {
                        try
                        {
                            input.close();
                            fInputs.release(input);
                        }
                        catch (IOException iox)
                        {
                        }
                    };
                }, 4);

        // Ensure we can access the file.
        try
        {
            // Reads at least one entry so that an unreadable archive fails construction instead of
            // the first listing.
            ensureValid();
        }
        catch (RuntimeException x)
        {
            // Input creation reports failure as an unchecked exception; it is rewrapped to honour
            // the declared IOException.
            throw new IOException(x);
        }
    }

    /**
     * Maintains a set of {@link ZipInput} class implementations and shifts from one type to another in the case of
     * error.
     */
    private static class InputFailoverChain
    {
        private final Iterator<Class<? extends ZipInput>> fInputFailoverChain;
        private final FileSystemEntry fZipFile;
        private Class<? extends ZipInput> fInputClass;

        /**
         * A real file that may be locked gets only the Commons Compress reader; any other file
         * tries streaming first and falls back to Commons Compress.
         */
        InputFailoverChain(FileSystemEntry zipFile, MountLevel mountLevel)
        {
            fZipFile = zipFile;

            List<Class<? extends ZipInput>> chain = new ArrayList<>();

            // A real file that may be locked is read directly; otherwise streaming is tried first.
            if (zipFile.isReal() && mountLevel.equals(MountLevel.LOCK_ALLOWED))
            {
                chain.add(CommonsCompressZipInput.class);
            }
            else
            {
                chain.add(StreamingZipInput.class);
                chain.add(CommonsCompressZipInput.class);
            }

            // The iterator is consumed across calls, so failover only moves forward and never
            // returns to an earlier type.
            fInputFailoverChain = chain.iterator();
        }

        /**
         * Picks the next type only after nextInput has cleared the current one; calling this again
         * when the chain is exhausted throws NoSuchElementException from the iterator.
         */
        public synchronized ZipInput createInput()
        {
            if (fInputClass == null)
            {
                fInputClass = fInputFailoverChain.next();
            }
            try
            {
                // Every ZipInput type must have a public constructor taking a single
                // FileSystemEntry.
                return fInputClass.getConstructor(FileSystemEntry.class).newInstance(fZipFile);
            }
            catch (Exception x)
            {
                throw new IllegalStateException(x);
            }
        }

        /**
         * Returns false only when no untried type remains, which tells the caller to give up and
         * rethrow.
         */
        public synchronized boolean nextInput(ZipInput currentInput)
        {
            // If the failing input's type has already been replaced by another thread, we don't
            // have to step further down the chain.
            if (fInputClass != null && !currentInput.getClass().equals(fInputClass))
            {
                // Object was replaced while not holding a lock on this failover chain.
                return true;
            }

            // Get ready to shift to the next available item.
            if (fInputFailoverChain.hasNext())
            {
                // Clearing the class makes the next createInput advance the iterator, not this
                // call, so the step happens once even with several failing threads.
                fInputClass = null;
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    public void close()
    {
        // Release the inputs so the zip file is no longer held open.
        fInputs.flush();
    }

    /**
     * Check that the entries of the zip file can be read.
     * 
     * @throws IOException
     *             if the zip file fails to provide its entries.
     */
    private void ensureValid() throws IOException
    {
        // Start reading the entries; the predicate stops at the first one.
        getEntries(new Predicate<FileSystemEntry>() {
            @Override
            public boolean accept(FileSystemEntry x)
            {
                // Returning false stops the listing at the first entry, and a partial listing is
                // never cached.
                return false;
            }
        });
    }

    @Override
    public FileSystemEntry getEntry(FileLocation location) throws IOException
    {
        if (location.equals(FileLocation.ROOT))
        {
            // The root is built from the archive file itself: a folder carrying the file's size,
            // date and mode.
            return FileSystemEntryFactory.createFileInsideZipFileSystemEntry(this, FileLocation.ROOT, false,
                    true, fZipFile.getSize(), fZipFile.getDateModified().getTime(), fZipFile.getMode());
        }

        // Throws IOException when the location is neither an entry nor a prefix of one.
        return find(location);
    }

    @Override
    public InputStream getInputStream(final FileLocation location) throws IOException
    {
        return tryGetInputStreamWithKnownInputTypes(location);
    }

    @Override
    public boolean exists(FileLocation location)
    {
        try
        {
            // The root always exists.
            if (location.equals(FileLocation.ROOT))
            {
                return true;
            }

            // Throws an exception if the entry does not exist, either explicitly or as an
            // implied folder.
            find(location);
            return true;
        }
        catch (IOException x)
        {
            return false;
        }
    }

    @Override
    public FileSystemEntry followShortcutOrLink(FileSystemEntry entry) throws IOException
    {
        // Shortcuts not supported.
        return entry;
    }

    @Override
    public FileList getList(FileLocation location) throws IOException
    {
        return new ZipFileList(this, location);
    }

    @Override
    public FileList search(FileLocation root, SearchCriteria criteria,
            Predicate<FileSystemEntry> recursionPredicate) throws IOException
    {
        return new DefaultRecursiveSearchList(this, root, criteria, recursionPredicate);
    }

    @Override
    public boolean isReadOnly(FileLocation root)
    {
        // Permit edits/changes to the archive. They get applied when the transaction closes.
        return false;
    }

    @Override
    public FileSystemTransaction createTransaction() throws IOException
    {
        return new ZipFileTransaction(this, fZipFile);
    }

    @Override
    public String encodeName(String name)
    {
        return name;
    }

    @Override
    public String decodeName(String name)
    {
        return name;
    }

    /**
     * Scans the whole listing for one location, also noting whether deeper entries imply it as a
     * folder.
     */
    private class FindHelper implements Predicate<FileSystemEntry>
    {
        private final FileLocation iLocation;

        private boolean iExistsAsImplicitFolder;

        private long iDateModified;

        private FileSystemEntry iResult;

        FindHelper(FileLocation location)
        {
            iLocation = location;
        }

        @Override
        public boolean accept(FileSystemEntry entry)
        {
            if (entry.getLocation().equals(iLocation))
            {
                iResult = entry;
                // An exact match ends the scan and takes priority over the implied-folder result.
                return false;
            }

            if (entry.getLocation().hasPrefix(iLocation))
            {
                iExistsAsImplicitFolder = true;
                // An implied folder takes the newest modification time among its descendants.
                if (entry.getDateModified().getTime() > iDateModified)
                {
                    iDateModified = entry.getDateModified().getTime();
                }
            }

            return true;
        }

        public FileSystemEntry getResult() throws IOException
        {
            if (iResult != null)
            {
                return iResult;
            }

            // An implied folder has size 0 and mode 0.
            if (iExistsAsImplicitFolder)
            {
                return FileSystemEntryFactory.createFileInsideZipFileSystemEntry(ZipFileSystem.this, iLocation,
                        false, true, 0, iDateModified, 0);
            }

            throw new IOException("File does not exist: " + iLocation);
        }
    };

    /**
     * Locate an individual file system entry by searching for it.
     * 
     * @param location
     *            location of the entry to find.
     * @return entry found.
     * @throws IOException
     *             if no entry could be found.
     */
    private FileSystemEntry find(FileLocation location) throws IOException
    {
        // A cache miss starts a full scan, and on a cold cache the cache is filled only when the
        // scan runs to the end.
        FileSystemEntry result = fEntries.get(location);
        if (result == null)
        {
            FindHelper helper = new FindHelper(location);
            getEntries(helper);
            return helper.getResult();
        }
        else
        {
            return result;
        }
    }

    /**
     * Flush any cached entry data and release the inputs holding the underlying zip file.
     */
    synchronized void flushEntries()
    {
        // A new map is assigned instead of clearing the old one, so callers holding the old map
        // are not affected.
        fEntries = Collections.synchronizedMap(new HashMap<FileLocation, FileSystemEntry>());
        // Closes the pooled inputs so the next read opens the archive again.
        fInputs.flush();
        fLastFlushTime = System.currentTimeMillis();
    }

    /**
     * The time (milliseconds) the cached entries were last flushed; 0 if never.
     */
    long getLastFlushTime()
    {
        return fLastFlushTime;
    }

    /**
     * Remove a file system listener associated to changes in the archive file.
     * 
     * @param pollingChangeListener
     *            to remove.
     */
    void removePollingListener(FileSystemPollingChangeListener pollingChangeListener)
    {
        FileSystemNotificationUtils.removePollingChangeListener(pollingChangeListener);
    }

    /**
     * Associate a file system listener with changes to the underlying archive file.
     * 
     * @param pollingChangeListener
     *            to apply.
     */
    void addPollingListener(FileSystemPollingChangeListener pollingChangeListener)
    {
        FileSystemNotificationUtils.addPollingChangeListener(pollingChangeListener);
    }

    /**
     * Get the entries of the zip as file system entries, including folders that are only implied
     * by deeper entries. A complete listing is cached until the entries are flushed.
     * 
     * @param output
     *            receives the entries; returning false stops the listing.
     * @throws IOException
     *             if the zip file could not provide content.
     */
    synchronized void getEntries(Predicate<FileSystemEntry> output) throws IOException
    {
        // If we have a cached version of the entries then we can return them all safely here.
        // It is the responsibility of some other external operation to notice changes in the file
        // system and invalidate these entries if change occurs to the underlying zip file.
        if (!fEntries.isEmpty())
        {
            Iterator<FileSystemEntry> iterator = fEntries.values().iterator();
            FileSystemEntry entry;
            do
            {
                if (!iterator.hasNext())
                {
                    return;
                }
                entry = iterator.next();
            }
            while (output.accept(entry));
            // Reached when the output returns false, stopping the cached listing early.
            return;
        }

        final Map<FileLocation, FileSystemEntry> entries = Collections.synchronizedMap(new HashMap<FileLocation, FileSystemEntry>());
        final Holder<Boolean> terminated = new Holder<Boolean>();
        terminated.set(false);

        // Collect the entries while passing them to the output, noting whether the output
        // stopped the listing early.
        tryGetEntriesWithKnownInputTypes(new Predicate<FileSystemEntry>() {
            @Override
            public boolean accept(FileSystemEntry entry)
            {
                entries.put(entry.getLocation(), entry);
                boolean result = output.accept(entry);
                if (!result)
                {
                    terminated.set(true);
                }
                return result;
            }
        });

        // We have all the data. Map in the folders and invoke into the output model.
        if (!terminated.get())
        {
            // The cache is kept only after a complete pass; a stopped listing leaves it empty so
            // the next call reads the archive again.
            fEntries = entries;

            // Maintain a map of date modified of the child to use on the folders implied to exist
            // by virtue of the zip structure.
            Map<FileLocation, Long> modified = new HashMap<FileLocation, Long>();
            for (FileSystemEntry entry : fEntries.values())
            {
                modified.put(entry.getLocation(), entry.getDateModified().getTime());
            }

            // Scan for items that are implied by their children. For example, an entry "/a/b.txt"
            // implies the existence of "/a" even though it is not explicitly given.
            for (FileSystemEntry entry : new ArrayList<FileSystemEntry>(fEntries.values()))
            {
                // Implied ancestors take the date of the entry that implies them: the first one
                // met, as the map iterates.
                Long explicitChildDateModified = modified.get(entry.getLocation());
                FileLocation location = entry.getLocation();
                while (location != null && !location.equals(FileLocation.ROOT))
                {
                    // Ancestors that already exist are skipped, so each implied folder is created
                    // and reported only once.
                    if (!fEntries.containsKey(location))
                    {
                        FileSystemEntry fsEntry = FileSystemEntryFactory.createFileInsideZipFileSystemEntry(
                                this, location, false, true, 0, explicitChildDateModified, 0);
                        fEntries.put(location, fsEntry);
                        // Implied folders are still added to the cache after the output stops;
                        // they are no longer passed to the output.
                        if (!terminated.get())
                        {
                            terminated.set(!output.accept(fsEntry));
                        }
                    }

                    location = location.getParent();
                }
            }
        }
    }

    /**
     * Read the entries, falling back to other input types on failure.
     */
    private void tryGetEntriesWithKnownInputTypes(final Predicate<FileSystemEntry> output) throws IOException
    {
        tryWithKnownInputTypes(new ThrowableClosure<Void, ZipInput, IOException>() {
            @Override
            public Void run(ZipInput input) throws IOException
            {
                input.getEntries(ZipFileSystem.this, output);
                return null;
            }
        });
    }

    /**
     * Open an entry's content, falling back to other input types on failure.
     */
    private InputStream tryGetInputStreamWithKnownInputTypes(final FileLocation location) throws IOException
    {
        return tryWithKnownInputTypes(new ThrowableClosure<InputStream, ZipInput, IOException>() {
            @Override
            public InputStream run(ZipInput input) throws IOException
            {
                return input.getInputStream(location);
            }
        });
    }

    /**
     * Execute the specified code against a {@link ZipInput} while chaining through the possible
     * known input types when encountering failure.
     */
    private <T> T tryWithKnownInputTypes(ThrowableClosure<T, ZipInput, IOException> code) throws IOException
    {
        ZipInput input;
        T result = null;
        IOException lastException;

        while (true)
        {
            // The closure runs outside any lock on the failover chain, so another thread may have
            // changed the input type in the meantime.
            input = fInputs.acquire();
            try
            {
                result = code.run(input);
                // A failed input is not released back to the pool; the flush that follows discards
                // the pooled ones.
                fInputs.release(input);
                lastException = null;
            }
            catch (IOException iox)
            {
                lastException = iox;
            }

            if (lastException == null)
            {
                break;
            }

            // Discard all pooled inputs before trying the next input type.
            fInputs.flush();

            if (!fFailoverChain.nextInput(input))
            {
                break;
            }
        }

        // With a lock-free mount, don't keep the zip file open between operations.
        if (fMountLevel.equals(MountLevel.LOCK_FREE))
        {
            // Runs after success and failure alike, so a lock-free mount never holds the archive
            // open between calls.
            fInputs.flush();
        }

        if (lastException != null)
        {
            // Reached only after every input type has failed; the exception from the last one is
            // reported.
            throw lastException;
        }
        return result;
    }

    /**
     * Get the environment's polling listener.
     * 
     * @return a listener to apply to the zip file.
     */
    FileSystemPollingChangeListener createPollingListener()
    {
        return new FileSystemPollingChangeListener() {
            @Override
            public void pollingDetectedChange(FileSystemPollingChangeNotification fileSystemPollingChangeNotification)
            {
                List<Path> filesChanged = fileSystemPollingChangeNotification.getfListOfChangedFiles();
                // Does any of the changes affect the zip file? Invalidate the entries if so.
                if (filesChanged.contains(Paths.get(fZipFile.toString())))
                {
                    flushEntries();
                }
            }
        };
    }
}

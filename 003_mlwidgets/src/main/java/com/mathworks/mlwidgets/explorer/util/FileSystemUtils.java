package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.services.mlx.MlxFileUtils;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.util.ThrowableClosure;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

/**
 * Utility methods for the file system API.
 */
public final class FileSystemUtils
{
    private FileSystemUtils() {}

    /**
     * Map the supplied entries by location.
     */
    public static Map<FileLocation, FileSystemEntry> mapByLocation(Collection<FileSystemEntry> entries)
    {
        Map<FileLocation, FileSystemEntry> result = new HashMap<FileLocation, FileSystemEntry>();
        for (FileSystemEntry entry : entries) {
            // A later entry with the same location replaces an earlier one.
            result.put(entry.getLocation(), entry);
        }
        return result;
    }

    /**
     * Return an asynchronous receiver for FileSystemEntry instances which
     * receives FileLocation instances.
     */
    public static AsyncReceiver<FileSystemEntry> createEntryAdapter(final AsyncReceiver<FileLocation> receiver)
    {
        return new AsyncReceiver<FileSystemEntry>()
        {
            public boolean receive(FileSystemEntry entry)
            {
                return receiver.receive(entry.getLocation());
            }

            public void finished()
            {
                receiver.finished();
            }
        };
    }

    /**
     * Execute the supplied code for a FileSystemTransaction, taking care of
     * cleaning up after ourselves.
     * @param fileSystem - FileSystem instance that holds all of the operations happening inside the
     *  FileSystemTransaction scope.
     * @param code - Entity holding all of the operations performed inside the FileSystemTransaction scope.
     */
    public static void withTransaction(FileSystem fileSystem, TransactionLogic code)
        throws IOException
    {
        FileSystemTransaction transaction = fileSystem.createTransaction();
        try {
            code.run(transaction);
        } finally {
            // afterClose runs after close, also when run or close throws; if close throws,
            // afterClose is skipped.
            transaction.close();
            code.afterClose();
        }
    }

    /**
     * Execute the supplied code for an input stream, taking care of cleaning
     * up after ourselves.
     */
    public static <T> T withInputStream(FileSystemEntry file, ThrowableClosure<T, InputStream, IOException> code)
        throws IOException
    {
        InputStream input = null;
        try {
            // If opening the stream throws, input stays null and nothing is closed.
            input = file.getSystem().getInputStream(file.getLocation());
            return code.run(input);
        }
        finally {
            if (input != null)
            {
                input.close();
            }
        }
    }

    /**
     * Move the file specified by the FileSystemEntry to the supplied location
     * of the supplied file system, taking care of cleaning up after ourselves.
     */
    public static void move(final FileSystem sourceSystem,
                            final FileLocation sourceLocation,
                            FileSystem destinationFileSystem,
                            final FileLocation destinationLocation)
        throws IOException
    {
        withTransaction(destinationFileSystem, new TransactionLogic()
        {
            public void run(FileSystemTransaction transaction)
               throws IOException
            {
                FileSystemUtils.move(sourceSystem, sourceLocation, transaction, destinationLocation);
            }
        });
    }

    /**
     * Move the file specified by the FileSystemEntry to the supplied location
     * of the supplied file system, taking care of cleaning up after ourselves.
     */
    public static void move(FileSystemEntry source,
                            FileSystemTransaction destinationTransaction,
                            FileLocation destinationLocation)
        throws IOException
    {
        move(source.getSystem(), source.getLocation(), destinationTransaction, destinationLocation);
    }

    /**
     * Move the file specified to the supplied location of the supplied file
     * system, taking care of cleaning up after ourselves.
     */
    public static void move(final FileSystem sourceSystem,
                            final FileLocation sourceLocation,
                            final FileSystemTransaction destinationTransaction,
                            final FileLocation destinationLocation)
        throws IOException
    {
        // Within one file system the transaction moves directly; across systems the move is a copy
        // into the destination followed by deleting the source in a separate source transaction.
        if (sourceSystem.equals(destinationTransaction.getSystem()))
        {
            destinationTransaction.move(sourceLocation, destinationLocation);
        }
        else
        {
            withTransaction(sourceSystem, new TransactionLogic()
            {
                public void run(FileSystemTransaction transaction)
                   throws IOException
                {
                    FileSystemUtils.copy(sourceSystem, sourceLocation, destinationTransaction, destinationLocation);
                    // The delete runs only after copy returned without throwing, so a failed copy
                    // leaves the source in place.
                    transaction.delete(sourceLocation, false);
                }
            });
        }
    }

    /**
     * Copy the file specified by the FileSystemEntry to the supplied location
     * of the supplied file system, taking care of cleaning up after ourselves.
     */
    public static void copy(FileSystemEntry source,
                            FileSystemTransaction destinationTransaction,
                            FileLocation destinationLocation)
        throws IOException
    {
        copy(source.getSystem(), source.getLocation(), destinationTransaction, destinationLocation);
    }
    
    /**
     * Copy the file specified by the FileSystemEntry to the supplied location
     * of the supplied file system, taking care of cleaning up after ourselves.
     */
    public static void copy(final FileSystem sourceSystem,
                            final FileLocation sourceLocation,
                            FileSystem destinationFileSystem,
                            final FileLocation destinationLocation)
        throws IOException
    {
        withTransaction(destinationFileSystem, new TransactionLogic()
        {
            public void run(FileSystemTransaction transaction)
               throws IOException
            {
                FileSystemUtils.copy(sourceSystem, sourceLocation, transaction, destinationLocation);
            }
        });
    }

    /**
     * Copy the file specified to the supplied location of the supplied file
     * system, taking care of cleaning up after ourselves.
     */
    public static void copy(FileSystem sourceSystem,
                            FileLocation sourceLocation,
                            FileSystemTransaction destinationTransaction,
                            FileLocation destinationLocation)
        throws IOException
    {
        copy(sourceSystem, sourceLocation, destinationTransaction, destinationLocation, null);
    }
    
    public static void copy(FileSystem sourceSystem, 
                            FileLocation sourceLocation,
                            FileSystemTransaction destinationTransaction,
                            FileLocation destinationLocation,
                            Predicate<FileLocation> crossSystemPredicate)
           throws IOException
    {
        // A same-system copy ignores crossSystemPredicate; the predicate only filters copies
        // across file systems.
        if (sourceSystem.equals(destinationTransaction.getSystem())) {
            destinationTransaction.copy(sourceLocation, destinationLocation);
        } else {
            copy(sourceSystem, sourceSystem.getEntry(sourceLocation), destinationTransaction, destinationLocation, crossSystemPredicate);
        }
    }
    
    public static void delete(Component parent,
                              final List<FileSystemEntry> files,
                              final boolean recycle,
                              final Predicate<FileSystemEntry> genericConfirmation,
                              final AsyncReceiver<FileLocation> output)
       throws IOException
    {       
        Map<FileSystem, List<FileLocation>> map = getLocationsBySystem(files);
        Map<FileSystemTransaction, List<FileLocation>> transactions = new HashMap<FileSystemTransaction, List<FileLocation>>();
        for (Map.Entry<FileSystem, List<FileLocation>> entry : map.entrySet()) {
            transactions.put(entry.getKey().createTransaction(), entry.getValue());
        }
        try {
            delete(parent, transactions, recycle, genericConfirmation, output);
        } finally {
            // Every transaction created above is closed, even when the delete throws.
            for (FileSystemTransaction transaction : transactions.keySet()) {
                transaction.close();
            }
        }
    }
    
    /**
     * Delete the files in the supplied list from their respective file systems via the supplied transactions
     */
    public static void delete(Component parent,
                              final Map<FileSystemTransaction, List<FileLocation>> filesByTransaction,
                              final boolean recycle,
                              final Predicate<FileSystemEntry> genericConfirmation,
                              final AsyncReceiver<FileLocation> output)
       throws IOException
    {
        // With one transaction the whole list goes to that transaction, which handles confirmation
        // and output itself.
        if (filesByTransaction.size() == 1) {
            // Just 1 transaction, so let it handle confirmation and
            // delivery to the output itself.
            Map.Entry<FileSystemTransaction, List<FileLocation>> entry = filesByTransaction.entrySet().iterator().next();
            FileSystemTransaction transaction = entry.getKey();
            List<FileLocation> files = entry.getValue();
            transaction.delete(parent, files, recycle, genericConfirmation, output);
        } else {
            try {
                for (Map.Entry<FileSystemTransaction, List<FileLocation>> byTx : filesByTransaction.entrySet()) {
                    FileSystemTransaction transaction = byTx.getKey();
                    for (FileLocation file: byTx.getValue()) {
                        // With several transactions each file is confirmed and deleted one at a
                        // time.
                        if (genericConfirmation.accept(transaction.getSystem().getEntry(file))) {
                            transaction.delete(file, recycle);
                            // A false return from the receiver stops all further deletes, but
                            // finished is still called by the finally block.
                            if (!output.receive(file)) {
                                return;
                            }
                        }
                    }
                }
            } finally {
                output.finished();
            }
        }
    }
    
    public static Map<FileSystem, List<FileLocation>> getLocationsBySystem(List<FileSystemEntry> files)
    {
        Map<FileSystem, List<FileLocation>> result = new HashMap<FileSystem, List<FileLocation>>();
        for (FileSystemEntry file : files) {
            FileSystem system = file.getSystem();
            // Locations are grouped per file system, keeping the order of the input within each
            // group.
            List<FileLocation> list = result.get(system);
            if (list == null) {
                list = new ArrayList<FileLocation>();
                result.put(system, list);
            }
            list.add(file.getLocation());
        }
        return result;
    }
    
    /**
     * Read all of the folders contained in the list into a list of
     * FileSystemEntry objects.
     */
    public static List<FileSystemEntry> readFolders(FileList list)
        throws IOException
    {
        final List<FileSystemEntry> result = new ArrayList<FileSystemEntry>();
        
        list.readFolders(new AsyncReceiver<FileSystemEntry>() {
            @Override
            public boolean receive(FileSystemEntry object) {
                result.add(object);
                return true;
            }
        });
                
        return result;
    }

    /**
     * Read all of the files and folders contained in the list into a list of
     * FileSystemEntry objects.
     */
    public static List<FileSystemEntry> readFilesAndFolders(FileList list)
        throws IOException
    {
        final List<FileSystemEntry> result = new ArrayList<FileSystemEntry>();
        
        list.readFilesAndFolders(new AsyncReceiver<FileSystemEntry>() {
            @Override
            public boolean receive(FileSystemEntry object) {
                result.add(object);
                return true;
            }
        });
                
        return result;
    }

    /**
     * Copy the supplied source entry (possibly a directory) to the destination
     * location, which may be on a different file system.
     */
    public static void copy(FileSystem sourceSystem,
                            FileSystemEntry sourceEntry,
                            FileSystemTransaction destinationTransaction,
                            FileLocation destinationLocation,
                            Predicate<FileLocation> crossSystemPredicate)
        throws IOException
    {
        // Return early to prevent creation of directories which will not be copied over
        if (crossSystemPredicate != null && !crossSystemPredicate.accept(sourceEntry.getLocation())) {
            return;
        }
        if (sourceEntry.isFolder())
        {
            destinationTransaction.createDirectory(destinationLocation);
            FileList list = sourceSystem.getList(sourceEntry.getLocation());
            List<FileSystemEntry> entries = readFilesAndFolders(list);
            for (FileSystemEntry entry : entries)
            {
                // Each child keeps its own name under the destination folder, and the same
                // predicate applies at every level.
                copy(sourceSystem, entry, destinationTransaction, new FileLocation(destinationLocation, entry.getLocation().getName()), crossSystemPredicate);
            }
        }
        else
        {
            OutputStream output = null;
            try
            {
                output = destinationTransaction.getOutputStream(destinationLocation);
                copy(sourceEntry, output);
            }
            finally
            {
                if (output != null)
                {
                    output.close();
                }
                
                // The timestamp is copied even when the write failed, since this runs in the
                // finally block; negative times are skipped because File.setLastModified throws
                // IllegalArgumentException for them.
                long sourceDateModified = sourceEntry.getDateModified().getTime();                
                if (sourceDateModified >= 0) {
                    // This goes through java.io.File, so it assumes the destination location maps
                    // to a real file.
                    destinationLocation.toFile().setLastModified(sourceDateModified);
                }
            }
        }
    }

    /**
     * Copy the supplied source file to the output stream.
     */
    public static void copy(FileSystemEntry source, OutputStream destination)
        throws IOException
    {
        InputStream input = null;
        try {
            FileSystem system = source.getSystem();
            // Real entries are read through the real file system even when the entry's own system
            // differs.
            if (source.isReal()) {
                /*
                 * Real entries, including mount points, are read through
                 * the real file system.
                 */
                system = RealFileSystem.getInstance();
            }
            input = system.getInputStream(source.getLocation());
            final byte[] buffer = new byte[65536];
            while (true)
            {
                int count = input.read(buffer);
                // Only a negative count means end of stream; stopping on 0 also ends the copy if a
                // read returns no bytes.
                if (count <= 0)
                {
                    break;
                }
                destination.write(buffer, 0, count);
            }
        }
        finally
        {
            if (input != null)
            {
                input.close();
            }
        }
    }

    /**
     * Read the contents of the file represented by the supplied
     * FileSystemEntry instance into a String instance using the default
     * charset.
     */
    public static String readText(FileSystemEntry entry)
        throws IOException
    {
        return readText(entry, Charset.defaultCharset().name());
    }

    /**
     * Read the contents of the file represented by the supplied
     * FileSystemEntry instance into a String instance using the encoding
     * specified.
     */
    public static String readText(FileSystemEntry entry, String encoding)
        throws IOException
    {
        return readText(entry.getSystem(), entry.getLocation(), encoding);
    }

    /**
     * Read the contents of the supplied file and return it as a string.
     */
    public static String readText(final FileSystem system,
                                  final FileLocation location,
                                  final String encoding)
        throws IOException
    {
        return readText(system.getEntry(location), location, encoding);
    }

    private static String readText(final FileSystemEntry entry,
                                  final FileLocation location,
                                  final String encoding)
        throws IOException
    {
        // Mlx files are read as code through MlxFileUtils from a MATLAB-accessible entry, so the
        // encoding argument is not used for them.
        if (MlxFileUtils.isMlxFile(location.getName())) {
            FileSystemEntry newEntry = MLFileSystemUtils.getMatlabAccessibleEntry(entry);
            return readMlxText(newEntry);
        } else {
            byte[] bytesRead = readBytes(entry.getSystem(), location);
            // Other files are read fully into memory, then decoded with the given charset name.
            return new String(bytesRead, encoding);
        }
    }

    private static String readMlxText(FileSystemEntry entry) throws IOException {
        return MlxFileUtils.getCode(entry.getLocation().toFile());
    }

    /**
     * Read the contents of the supplied file and return it as a byte array.
     */
    private static byte[] readBytes(final FileSystem system,
                                    final FileLocation location)
        throws IOException
    {
        final ByteArrayOutputStream result = new ByteArrayOutputStream();
        try (InputStream input = system.getInputStream(location)) {
            final byte[] buffer = new byte[65536];
            while (true)
            {
                final int count = input.read(buffer);
                if (count <= 0)
                {
                    break;
                }
                result.write(buffer, 0, count);
            }
            return result.toByteArray();
        }
    }

    /**
     * Return the File instance for each of the real files in the collection of
     * entries.
     */
    public static List<File> getRealFiles(Collection<FileSystemEntry> files)
    {
        final List<File> result = new ArrayList<File>();
        for (FileSystemEntry file : files)
        {
            if (file.isReal())
            {
                result.add(new File(file.getLocation().toString()));
            }
        }
        return result;
    }

    /**
     * Check whether we have permission to write to/rename contents of this entry.
     * @return always true
     */
    public static boolean checkWritePermission(FileSystemEntry entry)
    {
        return true;
    }

    public static void addSubfoldersRecursively(Collection<FileSystemEntry> input, Collection<FileSystemEntry> output) {
        // The input is copied first, so callers may pass the same collection as input and output.
        Set<FileSystemEntry> inputCopy = new HashSet<FileSystemEntry>(input); // to prevent concurrent modifications
        // New folders are gathered separately and added in one step at the end, leaving existing
        // output entries untouched.
        Set<FileSystemEntry> tempOutput = new HashSet<FileSystemEntry>(); // this way existing output data is preserved, but new entries are found
        for (FileSystemEntry next : inputCopy) {
            if (next.isFolder()) {
                addSubfoldersRecursively(next, tempOutput);
            }
        }
        output.addAll(tempOutput);
    }

    public static void addSubfoldersRecursively(FileSystemEntry input, Collection<FileSystemEntry> output) {
        try {
            FileList list = input.getSystem().getList(input.getLocation());
            List<FileSystemEntry> result = readFolders(list);
            output.addAll(result);
            for (FileSystemEntry next : result) {
                addSubfoldersRecursively(next, output);
            }
        } catch (IOException suppressed) {}
    }

    public static Set<FileLocation> getParents(Collection<FileSystemEntry> files) {
        Set<FileLocation> result = new HashSet<FileLocation>();
        for (FileSystemEntry next : files) {
            result.add(next.getLocation().getParent());
        }
        return result;
    }

    /**
     * Compute the location of an untitled file with the supplied extension in
     * the supplied folder (e.g. "untitled1.fig", "untitled2.fig", etc.).  This
     * does not create the file; it returns the first name that does not exist
     * and is accepted by all of the supplied filters.
     */
    public static FileLocation getNextUntitledFile(FileSystem fileSystem,
                                                   final FileLocation folder,
                                                   final String extension,
                                                   FileSystemFilter... filters)
    {
        assert extension != null : "An extension is required";
        // An extension given as "fig" becomes ".fig"; one already holding a dot, such as ".fig",
        // is used as is.
        final String dotAndExtension = !extension.contains(".") ? ("." + extension) : extension;
        return getNextNamedFile(fileSystem, folder, "untitled", dotAndExtension, filters);
    }

    /**
     * Compute the location of a numbered file such as untitled1.fig,
     * untitled2.fig, etc.
     *
     * This does not create the file; it returns the first name that does
     * not exist and is accepted by all of the supplied filters.
     *
     * @param fileSystem the file system
     * @param folder the folder in which to perform the check
     * @param prefix a string to insert before the integer associated
     *               with the name.
     * @param suffix a string to insert after the integer associated
     *               with the name.  For example, ".fig" in
     *               "untitled2.fig"
     */
    public static FileLocation getNextNamedFile(FileSystem fileSystem,
                                                final FileLocation folder,
                                                final String prefix,
                                                final String suffix,
                                                FileSystemFilter... filters)
    {
        // Always append a number, starting at 1.
        return getNextNamedFile(fileSystem, folder, prefix, suffix, true, "", filters);
    }

    /**
     * Compute the location of a numbered file such as untitled1.fig,
     * untitled2.fig, etc.
     *
     * This does not create the file; it returns the first name that does
     * not exist and is accepted by all of the supplied filters.
     *
     * @param fileSystem the file system
     * @param folder the folder in which to perform the check
     * @param prefix a string to insert before the integer associated
     *               with the name.
     * @param suffix a string to insert after the integer associated
     *               with the name.  For example, ".fig" in
     *               "untitled2.fig"
     * @param useDigitFor1 whether the first candidate carries the number 1;
     *                     if false it carries only the delimiter
     * @param digitDelimiter characters to put before/after the digit
     *                       (.m example: untitled_2_.m. Default "" )
     */
    public static FileLocation getNextNamedFile(FileSystem fileSystem,
                                                final FileLocation folder,
                                                final String prefix,
                                                final String suffix,
                                                final boolean useDigitFor1,
                                                final String digitDelimiter,
                                                final FileSystemFilter... filters)
    {
        assert folder != null : "A folder is required";
        assert prefix != null : "A prefix is required";
        assert suffix != null : "A suffix is required; use an empty string if it does not matter";
        final FileSystemFilter filter = new FileSystemFilter()
        {
            public boolean accept(FileSystem fileSystem, FileLocation location)
            {
                // An existing file is always rejected before the caller's filters run, so filters
                // only see free names.
                if (fileSystem.exists(location)) {
                    return false;
                }
                for (FileSystemFilter next : filters) {
                    if (!next.accept(fileSystem, location)) {
                        return false;
                    }
                }
                return true;
            }
        };
        // The loop stops when i overflows from Integer.MAX_VALUE to a negative value and then
        // counts up to 0, so every positive and negative int is tried before the exception below.
        for (int i = 1; i != 0; ++i) {
            String digitString;
            // With useDigitFor1 false and a delimiter "_", the first candidate is "untitled_.m",
            // then "untitled_2_.m", "untitled_3_.m".
            if (!useDigitFor1 && i == 1) {
                digitString = digitDelimiter;
            } else {
                digitString = digitDelimiter + i + digitDelimiter;
            }

            final String name = prefix + digitString + suffix;
            FileLocation location = new FileLocation(folder, name);
            if (filter.accept(fileSystem, location)) {
                return location;
            }
        }
        throw new IllegalArgumentException("all possible file numbers were exhausted without a match");
    }

    /**
     * Set the file and all of its contents to writable or unwritable.
     *
     * <P>Given a path:<br>
     * ex/<br>
     * ..../file<br>
     * Calling this on "ex" would set both "ex" and "file" to writable.
     * Calling this on "file" would set only "file" to writable.
     *
     * <P>Note: Non-realfs file systems will break on calls to File.setWritable().
     * @param file the entry to start from
     * @param writable - If true, make entry writable, if false make entry unwritable.
     */
    public static void setWritableRecursively(final FileSystemEntry file, final boolean writable) throws IOException
    {
        traverse(file, TraversalMode.ITERATIVE, new ThrowableClosure<Void, FileSystemEntry, IOException>()
        {
            public Void run(FileSystemEntry entry) throws IOException
            {
                entry.getLocation().toFile().setWritable(writable);
                return null;
            }
        });
    }

    public enum TraversalMode {
        // Visit a container's contents first, then the container itself
        CHILDREN_FIRST,

        // Visit a container itself first, then its contents (depth first traversal)
        PARENTS_FIRST,

        // Breadth first: visit each entry, then queue the contents of folders
        ITERATIVE
    }

    /**
     * Traverse the directory contents of supplied root and call the function on every entry
     * @param root root directory to traverse from
     * @param mode mode of traversal (check TraversalMode)
     * @param visitor function to be called
     */
    public static <T> void traverse(FileSystemEntry root, TraversalMode mode, ThrowableClosure<T, FileSystemEntry, IOException> visitor) throws IOException {
        traverse(root, mode, new Predicate<FileSystemEntry>() {
            @Override
            public boolean accept(FileSystemEntry f) {
                return true;
            }
        }, visitor);
    }

    /**
     * Traverse the directory contents of supplied root and call the function on every entry
     * according to a recursion filter
     * @param root root directory to traverse from
     * @param mode mode of traversal (check TraversalMode)
     * @param recursionPredicate predicate to prune recursion
     * @param visitor function to be called
     */
    public static <T> void traverse(final FileSystemEntry root, final TraversalMode mode, final Predicate<FileSystemEntry> recursionPredicate, final ThrowableClosure<T, FileSystemEntry, IOException> visitor) throws IOException {

        // Files are always accepted; only folders are checked by the predicate, and a rejected
        // root folder is still listed but not visited itself in the recursive modes.
        final boolean accepted = !root.isFolder() || recursionPredicate.accept(root);

        if (mode == TraversalMode.PARENTS_FIRST || mode == TraversalMode.CHILDREN_FIRST) {
            if (mode == TraversalMode.PARENTS_FIRST && accepted) {
                visitor.run(root);
            }

            // The recursive modes list root even when it is a plain file, so a non-folder root
            // relies on getList handling that location.
            FileList files = root.getSystem().getList(root.getLocation());
            final Holder<IOException> exception = new Holder<IOException>();

            files.readFilesAndFolders(new AsyncReceiver<FileSystemEntry>()
            {
                @Override
                public boolean receive(final FileSystemEntry file)
                {
                    try
                    {
                        // Child folders are never visited in this callback; the recursive call
                        // visits them as its own root, so each folder is visited once.
                        if (mode == TraversalMode.PARENTS_FIRST && !file.isFolder()) {
                            visitor.run(file);
                        }

                        if(file.isFolder() && recursionPredicate.accept(file))
                        {
                            traverse(file, mode, recursionPredicate, visitor);
                        }

                        if (mode == TraversalMode.CHILDREN_FIRST && !file.isFolder()){
                            visitor.run(file);
                        }

                        return true;
                    }
                    catch(IOException iox)
                    {
                        // The receiver cannot throw a checked exception, so the first IOException
                        // is kept and false stops the listing; it is rethrown below.
                        exception.set(iox);
                        return false;
                    }
                }
            });

            if (exception.get() != null) {
                throw exception.get();
            }

            if (mode == TraversalMode.CHILDREN_FIRST && accepted) {
                visitor.run(root);
            }

        } else if (mode ==  TraversalMode.ITERATIVE) {

            Queue<FileSystemEntry> queue =  new LinkedList<FileSystemEntry>();

            // In iterative mode a rejected root means nothing at all is visited.
            if (accepted) {
                queue.offer(root);
            }

            while (!queue.isEmpty()) {
                FileSystemEntry entry = queue.poll();
                // Children are visited unconditionally once queued; the predicate only decides
                // whether a folder's contents are queued.
                visitor.run(entry);

                if(entry.isFolder() && recursionPredicate.accept(entry)) {
                    FileList files = entry.getSystem().getList(entry.getLocation());
                    files.readFilesAndFolders(new AsyncReceiver<FileSystemEntry>() {
                        @Override
                        public boolean receive(FileSystemEntry file) {
                            queue.offer(file);
                            return true;
                        }
                    });
                }
            }

        } else {
            throw new IllegalArgumentException("Unknown mode: " + mode);
        }
    }

    /**
     * Get the set of all parents of files
     * @param files the entries whose parents are looked up
     * @return List<FileSystemEntry>
     */
    public static List<FileSystemEntry> getParents(List<FileSystemEntry> files)
    {
        Map<FileLocation, FileSystem> locations = new HashMap<FileLocation, FileSystem>();
        for (FileSystemEntry next : files) {
            // Files sharing a parent give one result; when they name different systems, the last
            // one wins.
            locations.put(next.getLocation().getParent(), next.getSystem());
        }
        List<FileSystemEntry> result = new ArrayList<FileSystemEntry>();
        for (Map.Entry<FileLocation, FileSystem> entry : locations.entrySet()) {
            final FileSystem system = entry.getValue();
            final FileLocation location = entry.getKey();
            try {
                result.add(system.getEntry(location));
            } catch (IOException suppressed) {}
        }
        return result;
    }

    /**
     * Get the closest ancestor of a file that's on a real file system. Mount points are ignored.
     * @param file FileSystemEntry for which to start searching
     * @return the closest real ancestor, or null if there is none
     */
    public static File getClosestRealAncestor(FileSystemEntry file)
    {
        return getClosestRealAncestor(file, false);
    }

    /**
     * Get the closest ancestor of a file that's on a real file system.
     * Mount points may be looked at if desired.
     * @param file FileSystemEntry for which to start searching
     * @param findMountPoint true if mount point parents should be considered
     * @return the closest real ancestor, or null if there is none
     */
    public static File getClosestRealAncestor(FileSystemEntry file, boolean findMountPoint)
    {
        // Walk up the tree starting with the parent file until you get something real
        FileLocation location = file.getLocation().getParent();
        try{
            while (location != null) {
                // Ancestors are looked up in the starting file's own system.
                FileSystemEntry entry = file.getSystem().getEntry(location);
                if (entry.isReal()) {
                    return entry.getLocation().toFile();
                }
                if (findMountPoint) {
                    FileSystemEntry mountPoint = VirtualFileSystem.getUnderlyingEntryIfMountPoint(entry);
                    if (mountPoint.isReal()) {
                        return mountPoint.getLocation().toFile();
                    }
                }
                location = location.getParent();
            }
        }catch(IOException x){
            return null;
        }
        return null;
    }

    /**
     * Gets all underlying entries and map them to original entries
     * @param originalEntries passed in list of entries to get the underlying source for
     * @return Map<FileSystemEntry, FileSystemEntry> of all underlying (file, real file source entries)
     * or any original file source it points to
     */
    public static Map<FileSystemEntry, FileSystemEntry> getUnderlyingEntriesToOriginalEntries(List<FileSystemEntry> originalEntries)
    {
        Map<FileSystemEntry, FileSystemEntry> result = new LinkedHashMap<FileSystemEntry, FileSystemEntry>();
        for (FileSystemEntry file : originalEntries)
        {
            // Two originals with the same underlying entry keep only the later original; insertion
            // order is kept.
            result.put(VirtualFileSystem.getUnderlyingEntryIfMountPoint(file), file);
        }

        return result;
    }

    /**
     * Gets all underlying entries of a list of files  
     * @param entries which can either be virtual, real or mount points
     * @return List of the underlying entries of mount points and the other entries unchanged
     */
    public static List<FileSystemEntry> getUnderlyingEntries(List<FileSystemEntry> entries) {
        List<FileSystemEntry> result = new ArrayList<FileSystemEntry>();
        for (FileSystemEntry file : entries) {
            result.add(VirtualFileSystem.getUnderlyingEntryIfMountPoint(file));
        }
        return result;
    }

    /*
     * This method finds the location of the zip/jar archive that contains the entry
     */
    public static FileLocation findZipParent(FileSystemEntry file) {
        final File ancestor = getClosestRealAncestor(file, true);

        if (ancestor != null) {

            // Figure out if it is a zip or a jar file ...
            final FileLocation ancestorFileLocation = new FileLocation(ancestor);

            // Only the closest real ancestor is checked, so an entry whose nearest real ancestor
            // is not a zip or jar returns null.
            if (ancestorFileLocation.checkExtension(new String[]{"zip", "jar"}))
            {
                return ancestorFileLocation;
            }
        }
        return null;
    }

    /**
     * Given a FileSystem and FileLocation, will convert the FileLocation to a Java String path
     * @param system the FileSystem that the FileLocation is part of
     * @param location the FileLocation to be converted to a Java String path
     * @return a String of the file path
     */
    public static String decodeLocation(FileSystem system, FileLocation location){
        Stack<String> names = new Stack<String>();
        // Names are pushed from the leaf up, so popping rebuilds the path from the root down.
        for (FileLocation current = location; current != null; current = current.getParent()) {
            names.push(system.decodeName(current.getName()));
        }
        
        StringBuilder builder = new StringBuilder();
        while (!names.empty()) {
            builder.append(names.pop());
            if (!names.empty()) {
                builder.append(File.separator);
            }
        }
        
        // On Windows a leading separator is dropped, so a path starting with a separator, such as
        // a drive path, loses it.
        if (PlatformInfo.isWindows() && builder.toString().startsWith(File.separator)) {
            builder.deleteCharAt(0);   // in windows remove starting slash
        } else if (PlatformInfo.isUnix()) {
            // On Unix the path is forced to start with exactly one separator, so "Users" becomes
            // "/Users" and "//Users" becomes "/Users".
            if (!builder.toString().startsWith(File.separator)) { // in Unix /Users instead of Users
                builder.insert(0, File.separator);
            }
            while (builder.toString().startsWith(File.separator + File.separator)) { // Remove repeated initials files separator
                builder.deleteCharAt(0);
            }
        }
        return builder.toString();
    }

    /**
     * Returns a NonStrictList over the location; its reading behaviour is defined by that class.
     */
    public static FileList getNonStrictList(FileSystem system, FileLocation location) {
        return new NonStrictList(system, location);
    }
}

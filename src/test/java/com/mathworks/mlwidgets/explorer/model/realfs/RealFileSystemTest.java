/*
 * Tests RealFileSystem, the local-disk FileSystem, against temporary folders. It covers searches
 * by name pattern, a listing's pause callback, and transactions that copy, move, make and delete.
 * It also covers the refusals given for missing paths and for files listed as folders. Listing and
 * search results come back through an asynchronous receiver, so the names helper waits on a latch
 * for the finished callback and then returns a sorted snapshot. Folder names carry a trailing
 * slash so they can be told from files in the expected sets.
 */
package com.mathworks.mlwidgets.explorer.model.realfs;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The local disk as the Current Folder reads, searches and changes it. */
public class RealFileSystemTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /**
     * Reads one list fully; entries may arrive on another thread, so both the adds and the final
     * copy lock the set, and a listing not finished within 20 seconds fails the test.
     */
    private static Set<String> names(FileList list) throws Exception {
        final Set<String> names = new TreeSet<String>();
        final CountDownLatch done = new CountDownLatch(1);
        list.readFilesAndFolders(new AsyncReceiver<FileSystemEntry>() {
            public boolean receive(FileSystemEntry entry) {
                synchronized (names) {
                    names.add(entry.getName() + (entry.isFolder() ? "/" : ""));
                }
                return true;
            }

            @Override
            public void finished() {
                done.countDown();
            }
        });
        assertTrue("the listing did not finish", done.await(20, TimeUnit.SECONDS));
        synchronized (names) {
            return new TreeSet<String>(names);
        }
    }

    @Test
    public void searchFindsMatchingFilesInSubfolders() throws Exception {
        File root = fFolder.getRoot();
        // The tree holds top.m and notes.txt at the root and deep.m in sub, so the *.m search must
        // skip notes.txt and descend into sub.
        Files.write(new File(root, "top.m").toPath(), "x = 1;".getBytes());
        Files.write(new File(root, "notes.txt").toPath(), "text".getBytes());
        File sub = fFolder.newFolder("sub");
        Files.write(new File(sub, "deep.m").toPath(), "y = 2;".getBytes());

        FileSystem system = RealFileSystem.getInstance();
        FileList found = system.search(new FileLocation(root), new SearchCriteria("*.m"),
                new Predicate<FileSystemEntry>() {
                    public boolean accept(FileSystemEntry entry) {
                        return true;
                    }
                });
        // Results are compared by bare name, so deep.m appears without its sub folder.
        assertEquals(new TreeSet<String>(java.util.Arrays.asList("deep.m", "top.m")), names(found));
    }

    // a subfolder that is gone by the time the search reaches it is skipped; the other subfolders are still searched
    @Test
    public void searchGoesOnPastASubfolderItCannotRead() throws Exception {
        File root = fFolder.getRoot();
        final File gone = fFolder.newFolder("gone");
        // kept holds only the folder deep, so found.m lies two levels down and is reached only if
        // the search goes on past the failed folder.
        File deep = fFolder.newFolder("kept", "deep");
        Files.write(new File(deep, "found.m").toPath(), "y = 2;".getBytes());

        FileList found = RealFileSystem.getInstance().search(new FileLocation(root), new SearchCriteria("*.m"),
                new Predicate<FileSystemEntry>() {
                    // Runs for each entry offered; after the first call gone is already removed,
                    // and File.delete then just returns false.
                    public boolean accept(FileSystemEntry entry) {
                        // The folder is removed once queued, so reading it fails.
                        gone.delete();
                        return true;
                    }
                });
        assertEquals(new TreeSet<String>(java.util.Arrays.asList("found.m")), names(found));
    }

    @Test
    public void searchPausedInItsLastFolderStillAnswersThePause() throws Exception {
        File root = fFolder.getRoot();
        // A single match in the root makes the root the search's first and last folder.
        Files.write(new File(root, "only.m").toPath(), "x = 1;".getBytes());
        final FileList found = RealFileSystem.getInstance().search(new FileLocation(root), new SearchCriteria("*.m"),
                new Predicate<FileSystemEntry>() {
                    public boolean accept(FileSystemEntry entry) {
                        return true;
                    }
                });
        final CountDownLatch answered = new CountDownLatch(1);
        found.readFilesAndFolders(new AsyncReceiver<FileSystemEntry>() {
            public boolean receive(FileSystemEntry entry) {
                // Pauses on each received entry, so the pause request arrives while the search is
                // in its last folder; the restarter is never run, so the search is not resumed.
                found.pause(new ParameterRunnable<Runnable>() {
                    public void run(Runnable restarter) {
                        answered.countDown();
                    }
                });
                return true;
            }
        });
        assertTrue("the pause was never answered", answered.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void transactionCopiesMovesAndDeletesFiles() throws Exception {
        File root = fFolder.getRoot();
        File source = new File(root, "a.txt");
        Files.write(source.toPath(), "data".getBytes());
        FileSystem system = RealFileSystem.getInstance();

        FileSystemTransaction transaction = system.createTransaction();
        // The copy runs before the move, so b.txt takes a.txt's data before a.txt becomes c.txt;
        // the expected result relies on the steps taking effect in this order.
        transaction.copy(new FileLocation(source), new FileLocation(new File(root, "b.txt")));
        transaction.move(new FileLocation(source), new FileLocation(new File(root, "c.txt")));
        transaction.createDirectory(new FileLocation(new File(root, "newFolder")));
        // Removing b.txt leaves c.txt and newFolder as the root's only entries.
        transaction.delete(new FileLocation(new File(root, "b.txt")), false);
        transaction.close();

        assertEquals(new TreeSet<String>(java.util.Arrays.asList("c.txt", "newFolder/")),
                names(system.getList(new FileLocation(root))));
        assertEquals("data", new String(Files.readAllBytes(new File(root, "c.txt").toPath())));
    }

    @Test
    public void missingEntriesAndFilesAsFoldersAreRefused() throws Exception {
        FileSystem system = RealFileSystem.getInstance();
        FileLocation missing = new FileLocation(new File(fFolder.getRoot(), "missing.m"));
        // exists answers false for the missing file, while getEntry must throw
        // FileNotFoundException rather than return a value.
        assertFalse(system.exists(missing));
        try {
            system.getEntry(missing);
            fail("a missing file has no entry");
        } catch (FileNotFoundException expected) {
            // expected
        }
        File file = fFolder.newFile("plain.txt");
        try {
            // Listing a plain file as a folder must throw an IOException whose message contains
            // not a folder.
            system.getList(new FileLocation(file));
            fail("a file cannot be listed as a folder");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("not a folder"));
        }
    }
}

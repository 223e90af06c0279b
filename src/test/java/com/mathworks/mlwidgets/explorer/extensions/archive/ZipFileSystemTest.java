/*
 * Tests a zip archive opened by ZipFileMounter as a FileSystem over the real disk. A two-entry
 * archive is written to a temporary folder, then listed, read, changed and closed. Listings come
 * back through an asynchronous receiver, so each check waits on a latch before it compares sorted
 * names. Two tests mount the opened archive in a VirtualFileSystem at the zip's own location. They
 * check that paths through the zip reach its entries and that deleting the zip removes the archive
 * file. Opening a non-zip or absent file is expected to give null.
 */
package com.mathworks.mlwidgets.explorer.extensions.archive;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.MountLevel;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.util.AsyncReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A zip archive is browsed like a folder, and its files read. */
public class ZipFileSystemTest {
    /**
     * Gives each test a fresh temporary folder that JUnit deletes afterwards, so the fixed name
     * bundle.zip never clashes between tests.
     */
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    private File makeZip() throws Exception {
        File zip = new File(fFolder.getRoot(), "bundle.zip");
        // The second entry is written as code/run.m with no separate folder entry, so the code/
        // folder seen in listings must be derived from the entry path.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("readme.txt"));
        out.write("hello zip".getBytes("UTF-8"));
        out.closeEntry();
        out.putNextEntry(new ZipEntry("code/run.m"));
        out.write("disp(1)".getBytes("UTF-8"));
        out.closeEntry();
        // Closing the stream writes the zip's central directory; without it the archive would not
        // be readable as a zip.
        out.close();
        return zip;
    }

    /**
     * Collects the names from one folder listing into a sorted set, marking folders with a
     * trailing slash; for the archive root this gives code/ and readme.txt.
     */
    private static Set<String> list(FileSystem system, FileLocation location) throws Exception {
        final Set<String> names = new TreeSet<String>();
        final CountDownLatch done = new CountDownLatch(1);
        system.getList(location).readFilesAndFolders(new AsyncReceiver<FileSystemEntry>() {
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
        assertTrue(done.await(20, TimeUnit.SECONDS));
        synchronized (names) {
            return new TreeSet<String>(names);
        }
    }

    @Test
    public void zipIsListedInsideAndItsFilesRead() throws Exception {
        File zip = makeZip();
        // Opens the zip over the real disk; a null result means the file was not taken as an
        // archive, which the next line rejects.
        FileSystem inside = new ZipFileMounter().open(RealFileSystem.getInstance(), new FileLocation(zip), MountLevel.LOCK_FREE);
        assertTrue("the archive was not mounted", inside != null);

        assertEquals(new TreeSet<String>(java.util.Arrays.asList("code/", "readme.txt")), list(inside, FileLocation.ROOT));
        // Listing code gives the entries below it by bare name, so the result is run.m, not
        // code/run.m.
        assertEquals(new TreeSet<String>(java.util.Arrays.asList("run.m")), list(inside, new FileLocation("code")));

        InputStream in = inside.getInputStream(new FileLocation("readme.txt"));
        assertEquals("hello zip", new String(in.readAllBytes(), "UTF-8"));
        in.close();
        new ZipFileMounter().close(inside);
    }

    @Test
    public void twoFilesOfAZipAreReadAtOnce() throws Exception {
        File zip = makeZip();
        FileSystem inside = new ZipFileMounter().open(RealFileSystem.getInstance(), new FileLocation(zip), MountLevel.LOCK_ALLOWED);
        InputStream readme = inside.getInputStream(new FileLocation("readme.txt"));
        // Both streams are opened before either is read, and they are read in the opposite order,
        // so each must keep its own position within the archive.
        InputStream code = inside.getInputStream(new FileLocation("code/run.m"));
        assertEquals("disp(1)", new String(code.readAllBytes(), "UTF-8"));
        assertEquals("hello zip", new String(readme.readAllBytes(), "UTF-8"));
        code.close();
        readme.close();
        new ZipFileMounter().close(inside);
    }

    @Test
    public void fileDeletedInAZipIsReportedByItsPlaceInTheArchive() throws Exception {
        File zip = makeZip();
        FileSystem inside = new ZipFileMounter().open(RealFileSystem.getInstance(), new FileLocation(zip), MountLevel.LOCK_FREE);
        final List<FileLocation> deleted = new ArrayList<FileLocation>();
        FileSystemTransaction transaction = inside.createTransaction();
        // The receiver records every location reported as deleted; the expected value is the
        // entry's place inside the archive, readme.txt, not a path on disk.
        transaction.delete(null, Arrays.asList(new FileLocation("readme.txt")), false, entry -> true, new AsyncReceiver<FileLocation>() {
            public boolean receive(FileLocation location) {
                deleted.add(location);
                return true;
            }
        });
        transaction.close();
        assertEquals(Arrays.asList(new FileLocation("readme.txt")), deleted);
        // Only code/ is left at the root, so the deleted entry is gone from later listings of the
        // mounted archive.
        assertEquals(new TreeSet<String>(Arrays.asList("code/")), list(inside, FileLocation.ROOT));
        new ZipFileMounter().close(inside);
    }

    @Test
    public void onlyExistingZipFilesAreMounted() throws Exception {
        File text = fFolder.newFile("notes.txt");
        // A plain text file and a path with no file both give null rather than an exception.
        assertNull(new ZipFileMounter().open(RealFileSystem.getInstance(), new FileLocation(text), MountLevel.LOCK_FREE));
        assertNull(new ZipFileMounter().open(RealFileSystem.getInstance(),
                new FileLocation(new File(fFolder.getRoot(), "absent.zip")), MountLevel.LOCK_FREE));
    }

    // a folder listed inside an opened zip says which of its files exist, by their places in the folder view
    @Test
    public void listInsideAnOpenedZipFindsItsFiles() throws Exception {
        File zip = makeZip();
        FileLocation location = new FileLocation(zip);
        VirtualFileSystem system = new VirtualFileSystem(RealFileSystem.getInstance());
        FileSystem inside = new ZipFileMounter().open(RealFileSystem.getInstance(), location, MountLevel.LOCK_FREE);
        system.mount(location, inside);
        // code is addressed as a child of the zip's disk location, so the check passes only if the
        // virtual system routes it into the archive.
        FileLocation code = new FileLocation(location, "code");
        assertTrue(system.getList(code).exists(new FileLocation(code, "run.m")));
        assertFalse(system.getList(code).exists(new FileLocation(code, "absent.m")));
        assertTrue(system.getList(location.getParent()).exists(location));
        new ZipFileMounter().close(inside);
    }

    @Test
    public void deletingAnOpenedZipDeletesTheArchiveFile() throws Exception {
        File zip = makeZip();
        FileLocation location = new FileLocation(zip);
        VirtualFileSystem system = new VirtualFileSystem(RealFileSystem.getInstance());
        system.mount(location, new ZipFileMounter().open(RealFileSystem.getInstance(), location, MountLevel.LOCK_FREE));

        FileSystemTransaction transaction = system.createTransaction();
        // Deleting the mount location is expected to remove the archive file on disk, not only its
        // contents.
        transaction.delete(location, false);
        transaction.close();
        assertFalse("the archive is still there", zip.exists());
    }
}

package com.mathworks.mde.cmdhist;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules of the Command History's store (what is kept, how repeats fold, the file it is saved to). */
public class AltHistoryCollectionTest {

    @BeforeClass
    public static void separatePreferences() throws Exception {
        // Preferences written here go to a temporary directory; a prefs.dir already set for the
        // run is kept and shared.
        if (System.getProperty("prefs.dir") == null) {
            File dir = Files.createTempDirectory("cmdhist-prefs").toFile();
            dir.deleteOnExit();
            System.setProperty("prefs.dir", dir.getPath());
        }
    }

    /** The store's own preference interface, with the values a test chooses and no file of its own. */
    private static AltHistoryCollection store(final int capacity, final boolean duplicates) {
        // Without saving or a command file, the store writes nothing by itself; saving is tested
        // only through explicit streams.
        return new AltHistoryCollection(new AltHistoryCollection.PrefsProvider() {
            public int getCapacity() { return capacity; }
            public boolean saveCommands() { return false; }
            public boolean saveDuplicates() { return duplicates; }
            public boolean saveQuitAndExit() { return false; }
            public File getCommandFile() { return null; }
            public boolean isTesting() { return true; }
        });
    }

    /** A command as the Command Window reports it: issued, then finished. */
    private static void run(AltHistoryCollection h, String command) {
        // Both steps, in this order, make one finished command; folding and the error mark are
        // judged against them.
        h.addCommands(Arrays.asList(command));
        h.recordCompletion();
    }

    // on a first start the history is saved to its file, so that it survives a restart.
    @Test
    public void firstStartSavesTheHistoryToItsFile() {
        // Reads the real preference, which under the fresh prefs.dir has its first-start value.
        assertTrue(CmdHistoryPrefs.getSaveToFile());
    }

    // the history saved to its file reads back as the same commands, with the failed one still marked.
    @Test
    public void savedHistoryReadsBack() throws Exception {
        AltHistoryCollection h = store(100, false);
        h.addTimeStamp(); // a session begins with its time stamp
        run(h, "a = 1");
        // The error is recorded between issue and completion, so it marks bad_call(a) alone; the
        // next record must stay unmarked.
        h.addCommands(Arrays.asList("bad_call(a)"));
        h.recordError("Undefined function");
        h.recordCompletion();
        run(h, "b = a + 1");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        h.saveCommands(file);

        AltHistoryCollection read = store(100, false);
        assertTrue(read.recallCommands(new ByteArrayInputStream(file.toByteArray()), false, false));
        // The saved text is the failure message, so a mismatch shows what was written.
        assertArrayEquals(file.toString("UTF-8"), h.getAllCommands(), read.getAllCommands());
        int bad = Arrays.asList(read.getAllCommands()).indexOf("bad_call(a)");
        assertTrue(read.getCommandRecordList().get(bad).causedError());
        assertTrue(!read.getCommandRecordList().get(bad + 1).causedError());
    }

    // quit and exit are left out; the same command run twice in a row is one entry that counts two runs, unless duplicates are kept.
    @Test
    public void quitIsDroppedAndRepeatsFold() {
        AltHistoryCollection h = store(100, false);
        run(h, "x = 5");
        run(h, "x = 5");
        run(h, "quit");
        run(h, "exit");
        assertEquals(Arrays.asList("x = 5"), Arrays.asList(h.getAllCommands()));
        // Two runs of "x = 5" fold into one record counting 2; quit and exit add nothing.
        assertEquals(2, h.getCommandRecordList().get(0).getRepeatCount());

        AltHistoryCollection kept = store(100, true);
        run(kept, "x = 5");
        run(kept, "x = 5");
        assertEquals(Arrays.asList("x = 5", "x = 5"), Arrays.asList(kept.getAllCommands()));
    }

    // a full history drops its oldest commands first.
    @Test
    public void fullHistoryDropsTheOldest() {
        // Capacity 3 with five commands: c1 and c2 are dropped, leaving c3, c4, c5.
        AltHistoryCollection h = store(3, false);
        for (String c : new String[] {"c1", "c2", "c3", "c4", "c5"}) run(h, c);
        assertEquals(Arrays.asList("c3", "c4", "c5"), Arrays.asList(h.getAllCommands()));
    }
}

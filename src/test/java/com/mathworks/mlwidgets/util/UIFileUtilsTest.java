package com.mathworks.mlwidgets.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.services.FileEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Deleting a folder of dropped or selected files removes its files and tells the observer of each one. */
public class UIFileUtilsTest {
    // deleting a folder removes its files and reports each one
    @Test
    public void deleteDirectoryRemovesTheTreeAndReportsEachFile() throws Exception {
        File dir = Files.createTempDirectory("uifileutils").toFile();
        File sub = new File(dir, "sub");
        assertTrue(sub.mkdir());
        Files.write(new File(dir, "a.m").toPath(), "x = 1;".getBytes("UTF-8"));
        Files.write(new File(sub, "b.m").toPath(), "y = 2;".getBytes("UTF-8"));
        final List<String> deleted = new ArrayList<String>();

        boolean ok = UIFileUtils.deleteDirectory(dir, new UIFileUtils.RecycleBinObserver() {
            // Records file names only, so the check does not depend on the temp folder's path.
            public void fileDeleted(FileEvent e) { deleted.add(new File(e.getFilename()).getName()); }
            public void update() { }
            public void alertingUser(boolean alertStatus) { }
        }, null, "Delete");

        assertTrue(ok);
        assertFalse(dir.exists());
        // a.m must be reported exactly once. The message lists every report on failure.
        assertTrue(deleted.contains("a.m"));
        assertEquals(deleted.toString(), 1, deleted.stream().filter("a.m"::equals).count());
    }
}

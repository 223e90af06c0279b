package com.mathworks.mlwidgets.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

public class SpecifyNewFilenameDialogTest {

    /** Saving code under a name that cannot name a function asks for another; other files are left alone. */
    @Test
    public void onlyCodeFilesWithBadNamesAreCaught() {
        // A space or a leading digit makes the name unusable, and .m and .mlx both count as code.
        assertTrue(SpecifyNewFilenameDialog.shouldShowDialog(new File("my file.m")));
        assertTrue(SpecifyNewFilenameDialog.shouldShowDialog(new File("2nd.mlx")));
        assertFalse(SpecifyNewFilenameDialog.shouldShowDialog(new File("my_file.m")));
        assertFalse(SpecifyNewFilenameDialog.shouldShowDialog(new File("notes 1.txt")));
    }
}

package com.mathworks.mlwidgets.explorer;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.matlab.api.explorer.FileLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * with no source-control plug-in on the class path the manager falls back to its null
 * plug-in: a status column that is hidden by default, and nothing warns before files change.
 */
public class SourceControlManagerTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    // without a plug-in nothing is under source control
    @Test
    public void withoutPluginNothingIsUnderSourceControl() throws Exception {
        // Each test initialises the manager itself, so neither depends on the other running first.
        SourceControlManager.initSourceControlManager();
        SourceControlManager.checkForSourceControl(fFolder.getRoot());
        FileSystemEntry entry = RealFileSystem.getInstance().getEntry(new FileLocation(fFolder.newFile("a.m")));
        // Zero files reported as under source control is what lets a change go ahead with no
        // warning.
        assertEquals(0, SourceControlManager.warnIfUnderSourceControl(Collections.singletonList(entry)));
        assertEquals("status", SourceControlManager.getStatusColumn().getKey());
        assertFalse(SourceControlManager.getStatusColumn().isIncludedByDefault());
    }

    // without a plug-in a file's Status cell is empty
    @Test
    public void withoutPluginTheStatusCellIsEmpty() throws Exception {
        SourceControlManager.initSourceControlManager();
        FileSystemEntry entry = RealFileSystem.getInstance().getEntry(new FileLocation(fFolder.newFile("b.m")));
        com.mathworks.widgets.grouptable.GroupingTableColumn<FileSystemEntry> status = SourceControlManager.getStatusColumn();
        // The renderer gets the column's own value for the entry, as a table would pass it; the
        // row and column indexes are arbitrary.
        javax.swing.JLabel cell = (javax.swing.JLabel) status.getCellRenderer(false, false)
                .getTableCellRendererComponent(new javax.swing.JTable(), status.getValue(entry), false, false, 0, 0);
        assertEquals("", cell.getText());
    }
}

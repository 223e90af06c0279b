/*
 * Builds a grouping table model over a temporary folder, much as the Current Folder table does: a
 * navigation context over a virtual file system gives the location, a FileSystemExpansionProvider
 * supplies the folder's children, and name and size columns make up the configuration, sorted
 * ascending by name. The model is filled after setLocation, possibly later, so rows polls it on
 * the event thread. Moving the context to a subfolder and setting the model's location again must
 * list only that subfolder's file.
 */
package com.mathworks.mlwidgets.explorer.model.table;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * the Current Folder table of a folder made for the test lists its files and folders,
 * sorted by name, through the table's expansion provider, and follows navigation to a subfolder.
 */
public class FileTableContentTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    /**
     * Copies the row names on the event thread, clearing the copy on each pass, every 50 ms until
     * at least the expected count is seen or 20 s pass. After a timeout the shorter list is
     * returned and the caller's equality check fails.
     */
    private static List<String> rows(final GroupingTableModel<FileSystemEntry> model, int expected) throws Exception {
        final List<String> names = new ArrayList<String>();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    names.clear();
                    for (int row = 0; row < model.getRowCount(); row++) {
                        names.add(model.getItem(row).getName());
                    }
                }
            });
            if (names.size() >= expected) {
                break;
            }
            Thread.sleep(50);
        }
        return names;
    }

    @Test
    public void folderIsListedWithItsFilesAndFollowsNavigation() throws Exception {
        File root = fFolder.getRoot();
        Files.write(new File(root, "beta.m").toPath(), "b = 2;".getBytes());
        Files.write(new File(root, "alpha.txt").toPath(), "a".getBytes());
        File sub = fFolder.newFolder("gamma");
        // inner.m lies in the subfolder, so it must not show in the root's listing.
        Files.write(new File(sub, "inner.m").toPath(), "c = 3;".getBytes());

        NavigationContext context = new NavigationContext(new VirtualFileSystem(),
                ExplorerExtensionRegistry.getInstance(), new FileLocation(root));
        FileSystemExpansionProvider provider = new FileSystemExpansionProvider(context);
        List<GroupingTableColumn<FileSystemEntry>> columns = new ArrayList<GroupingTableColumn<FileSystemEntry>>();
        columns.add(new NameColumn(provider).getColumn());
        columns.add(new SizeColumn(provider).getColumn());
        GroupingTableConfiguration<FileSystemEntry> configuration =
                new GroupingTableConfiguration<FileSystemEntry>(columns, null);
        configuration.addExpansionProvider(provider);
        // Boolean.FALSE means ascending, giving alpha.txt, beta.m, then gamma.
        configuration.setSortColumnAndDescending(configuration.getColumnByKey("name"), Boolean.FALSE);
        GroupingTableModel<FileSystemEntry> model = new GroupingTableModel<FileSystemEntry>(configuration, null);

        // The model gets its rows from the entry the context resolves for its current location.
        model.setLocation(context.getLocationEntry());
        List<String> names = rows(model, 3);
        assertEquals(java.util.Arrays.asList("alpha.txt", "beta.m", "gamma"), names);

        // Both steps are needed: the context moves to the subfolder, then the model is handed the
        // context's new location entry.
        context.setLocation(new FileLocation(sub));
        model.setLocation(context.getLocationEntry());
        assertEquals(java.util.Arrays.asList("inner.m"), rows(model, 1));
        assertTrue(context.getLocation().equals(new FileLocation(sub)));
    }
}

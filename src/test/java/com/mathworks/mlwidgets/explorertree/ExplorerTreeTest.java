package com.mathworks.mlwidgets.explorertree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import com.mathworks.util.Wrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The legacy file tree: a tree of a folder and its files shows the folder by its full
 * path and the files by name, renaming a file's item renames the file on disk, and an item that
 * mirrors a list follows the list's changes.
 */
public class ExplorerTreeTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    private static String rendered(ExplorerTree tree, Object item) {
        tree.getCellRenderer().getTreeCellRendererComponent(tree, item, false, true, false, 0, false);
        return ((JLabel) tree.getCellRenderer()).getText();
    }

    // the file tree labels a folder and its file, and renames the file through its item
    @Test
    public void treeShowsAFolderAndRenamesItsFile() throws Exception {
        assumeFalse("the tree asks for the screen's settings", GraphicsEnvironment.isHeadless());
        File folder = fTemp.newFolder("scripts");
        File script = new File(folder, "a.m");
        assertTrue(script.createNewFile());
        DefaultFileTreeItemManager manager = new DefaultFileTreeItemManager(DefaultFileTreeItemManager.LabelMode.LONG_ROOT_SHORT_CHILDREN);
        FileTreeItem root = new FileTreeItem(null, manager, folder);
        FileTreeItem file = new FileTreeItem(root, manager, script);
        ExplorerTree[] tree = new ExplorerTree[1];
        SwingUtilities.invokeAndWait(() -> tree[0] = new ExplorerTree(new ExplorerTreeModel(root)));

        SwingUtilities.invokeAndWait(() -> {
            assertEquals(folder.getAbsolutePath(), rendered(tree[0], root));
            assertEquals("a.m", rendered(tree[0], file));
            assertTrue(file.isEditable(tree[0].getItemContext()));
            assertTrue(file.edit(tree[0].getItemContext(), "b.m"));
        });
        assertFalse(script.exists());
        assertTrue(new File(folder, "b.m").exists());
        SwingUtilities.invokeAndWait(() -> assertEquals("b.m", rendered(tree[0], file)));
    }

    // with the tree scrolled to rows of indented files, the visible items are those rows only
    @Test
    public void visibleItemsAreTheRowsInTheScrolledView() throws Exception {
        assumeFalse("the tree asks for the screen's settings", GraphicsEnvironment.isHeadless());
        DefaultFileTreeItemManager manager = new DefaultFileTreeItemManager();
        FileTreeItem root = new FileTreeItem(null, manager, fTemp.getRoot());
        for (int i = 10; i < 40; i++) {
            new FileTreeItem(root, manager, fTemp.newFile("f" + i + ".m"));
        }
        String[] seen = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            ExplorerTree tree = new ExplorerTree(new ExplorerTreeModel(root));
            tree.expandRow(0);
            tree.setSize(tree.getPreferredSize());
            JViewport view = new JViewport();
            view.setView(tree);
            Rectangle first = tree.getRowBounds(10);
            Rectangle last = tree.getRowBounds(19);
            view.setSize(tree.getWidth(), last.y + last.height - first.y);
            view.setViewPosition(new Point(0, first.y));
            ExplorerTreeItem[] visible = tree.getVisibleItems();
            seen[0] = String.valueOf(visible.length);
            seen[1] = visible[0] + " .. " + visible[visible.length - 1];
        });
        assertEquals("10", seen[0]);
        assertEquals(new File(fTemp.getRoot(), "f19.m").getPath() + " .. " + new File(fTemp.getRoot(), "f28.m").getPath(), seen[1]);
    }

    // an item that mirrors a list of files loses all its children when the list is cleared
    @Test
    public void clearingAMirroredListRemovesEveryChild() throws Exception {
        DefaultFileTreeItemManager manager = new DefaultFileTreeItemManager();
        FileTreeItem root = new FileTreeItem(null, manager, fTemp.getRoot());
        EventList<File> files = new BasicEventList<File>();
        files.addAll(Arrays.asList(fTemp.newFile("a.m"), fTemp.newFile("b.m"), fTemp.newFile("c.m")));
        ExplorerTreeUtils.createList(files, root, new Wrapper<File, ExplorerTreeItem>() {
            public ExplorerTreeItem wrap(File file) {
                return new FileTreeItem(null, manager, file);
            }

            public File unwrap(ExplorerTreeItem item) {
                return ((FileTreeItem) item).getFile();
            }
        });
        assertEquals(3, root.getChildCount());
        files.clear();
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, root.getChildCount());
    }
}

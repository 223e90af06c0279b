package com.mathworks.mlwidgets.explorertree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 88 (file tree): an ExplorerTree over folder items finds its file nodes, and copying a file
 * onto its own folder makes "Copy_of_" + name instead of overwriting it.
 */
public class ExplorerTreeTest {

    @Test
    public void findsFilesAndCopiesBesideThem() throws Exception {
        assumeFalse("the tree turns on drag and drop, which needs a display", GraphicsEnvironment.isHeadless());
        File dir = Files.createTempDirectory("tree").toFile();
        final File file = new File(dir, "a.m");
        Files.write(file.toPath(), "x = 1;".getBytes());
        File sub = new File(dir, "sub");
        sub.mkdir();

        final FileTreeItem root = new FileTreeItem(null, dir);
        new FileTreeItem(root, file);
        new FileTreeItem(root, sub);
        final ExplorerTree[] tree = new ExplorerTree[1];
        SwingUtilities.invokeAndWait(() -> tree[0] = new ExplorerTree(new ExplorerTreeModel(root)));

        assertNotNull(ExplorerTreeUtils.findFileNode(tree[0], file));
        assertEquals(3, ExplorerTreeUtils.getAllFileItems(tree[0]).length);
        assertEquals(dir, ExplorerTreeUtils.getFolder(ExplorerTreeUtils.findFileNode(tree[0], file)));

        Map<File, IOException> failures = new HashMap<File, IOException>();
        List<File> copied = new ArrayList<File>();
        ExplorerTreeUtils.copy(failures, copied, false, dir, file);
        assertTrue(failures.toString(), failures.isEmpty());
        File copy = new File(dir, "Copy_of_a.m");
        assertTrue(copy.exists());
        assertEquals("x = 1;", new String(Files.readAllBytes(copy.toPath())));
    }
}

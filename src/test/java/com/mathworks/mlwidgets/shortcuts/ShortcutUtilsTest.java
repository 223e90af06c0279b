/*
 * Points ShortcutUtils at a file in a fresh temporary folder through its private testing hook,
 * then drives it on the event thread. The first test adds a category and a shortcut, reads them
 * back by category and from the saved file, then removes the shortcut. The second test opens the
 * organizer window and reads its button labels.
 */
package com.mathworks.mlwidgets.shortcuts;

import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A shortcut added to a new category is listed in it and written to the shortcuts file; removing it takes it out. */
public class ShortcutUtilsTest {
    private static File sFile;

    @BeforeClass
    public static void testingFile() throws Exception {
        File dir = Files.createTempDirectory("shortcuts").toFile();
        // deleteOnExit removes paths in the reverse order they were registered, so shortcuts.xml
        // goes first and the folder is empty by the time it is removed.
        dir.deleteOnExit();
        sFile = new File(dir, "shortcuts.xml");
        sFile.deleteOnExit();
        // The class's own testing mode: no dialogs, no desktop, the given file.
        Method m = ShortcutUtils.class.getDeclaredMethod("setLocalFilenameForTesting", String.class);
        m.setAccessible(true);
        // The hook is given a path with no extension, yet the test reads shortcuts.xml, so it
        // expects the class to save under this name plus .xml.
        m.invoke(null, new File(dir, "shortcuts").getPath());
    }

    @Test
    public void addListSaveAndRemove() throws Exception {
        final int[] result = new int[1];
        // The one-element array carries the return code out of the lambda, which cannot assign to
        // a local; invokeAndWait returns only after both calls have run on the event thread.
        EventQueue.invokeAndWait(() -> {
            ShortcutUtils.addNewCategory("Tools");
            result[0] = ShortcutUtils.addShortcutToBottom("hello", "disp('hi')", null, "Tools", "true");
        });
        assertEquals(0, result[0]);
        Vector<Shortcut> inCategory = ShortcutUtils.getShortcutsByCategory("Tools");
        assertEquals(1, inCategory.size());
        assertEquals("hello", inCategory.get(0).getLabel());
        assertEquals("disp('hi')", inCategory.get(0).getCallback());
        String saved = new String(Files.readAllBytes(sFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("hello") && saved.contains("Tools"));

        EventQueue.invokeAndWait(() -> ShortcutUtils.removeShortcut("Tools", "hello"));
        assertEquals(0, ShortcutUtils.getShortcutsByCategory("Tools").size());
    }

    /**
     * Walks the component tree depth first and collects the text of each button that is on screen,
     * so hidden buttons are left out.
     */
    private static void collectButtons(java.awt.Component c, java.util.List<String> out) {
        if (c instanceof javax.swing.AbstractButton && c.isShowing()) out.add(((javax.swing.AbstractButton) c).getText());
        if (c instanceof java.awt.Container) for (java.awt.Component k : ((java.awt.Container) c).getComponents()) collectButtons(k, out);
    }

    // the organizer opens with its edit and delete buttons labelled
    @Test
    public void organizerOpensWithItsButtons() throws Exception {
        org.junit.Assume.assumeFalse("the organizer needs a display", java.awt.GraphicsEnvironment.isHeadless());
        final java.util.List<String> labels = new java.util.ArrayList<String>();
        EventQueue.invokeAndWait(() -> {
            // Opening, scanning and disposing happen in one event-thread task, so the organizer is
            // closed again before the labels are checked.
            ShortcutsOrganizer.invoke(null);
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof ShortcutsOrganizer && w.isShowing()) {
                    collectButtons(w, labels);
                    w.dispose();
                }
            }
        });
        assertTrue(labels.toString(), labels.stream().anyMatch(l -> l.startsWith("Edit")) && labels.stream().anyMatch(l -> l.startsWith("Delete")));
    }
}

/*
 * Tests ContributedTools on a temporary toolbox directory. Each test writes a DesktopToolset.xml,
 * and in one case a Contents.m, builds ContributedTools on that directory, and reads back its
 * toolsets. The first test checks the tool's tooltip, then runs the tool's action and watches the
 * engine's console output for the code's result. The second test re-adds the same toolset file
 * through the private addToolSet and checks that the content list still holds one entry.
 */
package com.mathworks.mde.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.OctaveEngine;
import com.mathworks.toolstrip.factory.TSToolSet;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.Action;
import javax.swing.text.JTextComponent;
import org.junit.Test;

/** A toolbox's DesktopToolset.xml contributes tools to the desktop, named after the toolbox's Contents.m. */
public class ContributedToolsTest {

    /**
     * Writes the text as UTF-8, replacing any existing file.
     */
    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    // the contributed tool carries the toolbox name and version in its tooltip and runs its code in the engine
    @Test
    public void aContributedToolRunsItsCode() throws Exception {
        File dir = Files.createTempDirectory("toolbox").toFile();
        write(new File(dir, "DesktopToolset.xml"), "<toolset id=\"foo_tools\">"
                + "<tool id=\"foo_app\" label=\"Foo App\" description=\"Fits foos\"><code>disp(6*7)</code></tool></toolset>");
        // The first line of Contents.m supplies the product name and the second its version; the
        // tooltip expects "Foo Toolbox 1.2" from them.
        write(new File(dir, "Contents.m"), "% Foo Toolbox\n% Version 1.2 (R1) 01-Jan-2026\n");

        ContributedTools tools = new ContributedTools(dir.getPath());

        assertEquals(1, tools.getToolSetList().size());
        TSToolSet set = tools.getToolSetList().get(0);
        Action run = set.getAction("foo_app");
        Object tip = ((com.mathworks.toolstrip.accessories.ToolTipContentProvider) run.getValue("tool-tip-content-provider")).getToolTipContent();
        assertEquals("Foo App\nFits foos\nFoo Toolbox 1.2", ((JTextComponent) tip).getText());

        LinkedBlockingQueue<String> out = new LinkedBlockingQueue<String>();
        // The listener queues each piece of console text. It is removed in finally, so it does not
        // outlive the test.
        OctaveEngine.ConsoleListener l = (text, isError) -> out.add(text);
        OctaveEngine.addConsoleListener(l);
        try {
            run.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "run"));
            StringBuilder seen = new StringBuilder();
            long end = System.currentTimeMillis() + 60_000;
            // Polls for up to a second at a time and appends each piece, because 42 may arrive
            // split across several pieces. It gives up after 60 s.
            while (!seen.toString().contains("42") && System.currentTimeMillis() < end) {
                String s = out.poll(1, TimeUnit.SECONDS);
                if (s != null) seen.append(s);
            }
            assertTrue(seen.toString(), seen.toString().contains("42"));
        } finally {
            OctaveEngine.removeConsoleListener(l);
        }
    }

    // a second toolset of the same name is dropped; a toolbox without a Contents.m contributes without a product name
    @Test
    public void aDuplicateToolsetIsDropped() throws Exception {
        File dir = Files.createTempDirectory("toolbox").toFile();
        write(new File(dir, "DesktopToolset.xml"), "<toolset id=\"bar_tools\"><tool id=\"b\" label=\"B\"/></toolset>");
        ContributedTools tools = new ContributedTools(dir.getPath());
        assertEquals(null, tools.getToolSetList().get(0).getProductName());
        // addToolSet is private, so it is reached through reflection with setAccessible.
        java.lang.reflect.Method add = ContributedTools.class.getDeclaredMethod("addToolSet", File.class, File.class);
        add.setAccessible(true);
        // Adds the same file again; the expected count of 1 shows that the second toolset with the
        // same id is dropped.
        add.invoke(tools, new File(dir, "DesktopToolset.xml"), dir);
        assertEquals(1, tools.getContentList().size());
    }
}

package com.mathworks.mde.help;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.mathworks.mde.desk.MLDesktop;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The documentation crawler diagnostics window. */
public class DocCrawlerDebugToolTest {

    // job 101: invoke opens the crawler tool in the desktop, which shows its product and action choices
    @Test
    public void invokeOpensTheCrawlerToolInTheDesktop() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        DocCrawlerDebugTool.invoke();
        Component[] tool = new Component[1];
        long end = System.currentTimeMillis() + 20000;
        while (tool[0] == null && System.currentTimeMillis() < end) {
            SwingUtilities.invokeAndWait(() -> tool[0] = MLDesktop.getInstance().getClient("Documentation Crawler Tool"));
            Thread.sleep(100);
        }
        assertTrue(tool[0] instanceof DocCrawlerDebugTool);
        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().closeClient(tool[0]));
        SwingUtilities.invokeAndWait(() -> assertTrue(!MLDesktop.getInstance().hasClient(tool[0])));
    }
}

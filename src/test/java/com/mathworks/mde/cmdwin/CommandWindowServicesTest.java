/*
 * Reaches the Command Window from outside through the command and execute services, through a
 * hyperlink handler and through clc, and checks the text that ends up in the view. The window is
 * created once for the class, only when a display exists, and the read helper drains the engine
 * and the event queue first. The listener test needs no display and checks only the order of the
 * busy and idle events for one console evaluation.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.OctaveEngine;
import com.mathworks.mlservices.MLCommandWindowServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlservices.MLExecutionEvent;
import com.mathworks.mlservices.MLExecutionListener;
import com.mathworks.mlwidgets.MatlabHyperlinkHandler;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Other tools run commands in the Command Window through the services; clc clears it; a matlab: link runs its command; the status bar shows the busy and idle events. */
public class CommandWindowServicesTest {

    @BeforeClass
    public static void createCommandWindow() throws Exception {
        if (System.getProperty("prefs.dir") == null) {
            File dir = Files.createTempDirectory("cmdwin-prefs").toFile();
            dir.deleteOnExit();
            System.setProperty("prefs.dir", dir.getPath());
        }
        // Without a display no window is built; the tests that need one skip themselves.
        if (!java.awt.GraphicsEnvironment.isHeadless()) EventQueue.invokeAndWait(CmdWin::getInstance);
    }

    private static String documentText() throws Exception {
        for (int i = 0; i < 3; i++) {
            OctaveEngine.call(() -> null);
            EventQueue.invokeAndWait(() -> { });
        }
        final String[] text = new String[1];
        EventQueue.invokeAndWait(() -> text[0] = XCmdWndView.getInstance().getText());
        // Runs of whitespace collapse to one space, so expected text matches across line breaks
        // and padding.
        return text[0].replaceAll("\\s+", " ");
    }

    @Test
    public void servicesReachTheCommandWindow() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        assertTrue(MLCommandWindowServices.isJavaCWInitialized());
        assertTrue(MLExecuteServices.isCommandServiceLoaded());
        MLExecuteServices.executeCommand("served = 3 + 4");
        assertTrue(documentText().contains("served = 7"));
    }

    @Test
    public void executionListenersHearBusyThenIdle() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        // The listener may be called on a thread other than the test's, so the list tolerates
        // concurrent adds.
        final java.util.List<MLExecutionEvent.InterpretedStatus> heard = new java.util.concurrent.CopyOnWriteArrayList<MLExecutionEvent.InterpretedStatus>();
        MLExecutionListener listener = e -> heard.add(((MLExecutionEvent) e).getInterpretedStatus());
        MLExecuteServices.addMLExecutionListener(listener);
        // The semicolon suppresses the echo, so only the execution events matter here.
        MLExecuteServices.consoleEval("heard_value = 1;");
        // The text is not used; the call only waits until the engine and the event queue are idle.
        documentText();
        MLExecuteServices.removeMLExecutionListener(listener);
        // Exactly two events, busy and then idle, must have been heard for the one evaluation.
        assertEquals(java.util.Arrays.asList(MLExecutionEvent.InterpretedStatus.BUSY, MLExecutionEvent.InterpretedStatus.IDLE), heard);
    }

    @Test
    public void hyperlinkRunsItsCommandAndClcClears() throws Exception {
        Assume.assumeTrue("octave-cli is needed", OctaveEngine.isAvailable());
        Assume.assumeFalse("the Command Window view needs a display", java.awt.GraphicsEnvironment.isHeadless());
        // The command after the scheme prefix, disp(12321), is expected to run and print into the
        // window.
        new MatlabHyperlinkHandler().processHyperlink("matlab:disp(12321)");
        assertTrue(documentText().contains("12321"));
        CmdWinMLIF.clc();
        // After clc only the fresh prompt remains.
        assertEquals(">> ", documentText());
    }
}

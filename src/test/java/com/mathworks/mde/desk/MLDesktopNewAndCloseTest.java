package com.mathworks.mde.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.mathworks.jmi.DesktopStart;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.widgets.desk.DTWindowCloser;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

/** New files from the desktop's commands, and the close confirmation, on the started desktop. */
public class MLDesktopNewAndCloseTest {
    /**
     * Set once in startTheDesktop and shared by every test in the class, so the tests run against
     * the same desktop and Editor.
     */
    private static MLDesktop desktop;

    @BeforeClass
    public static void startTheDesktop() throws Exception {
        // A headless JVM skips the whole class instead of failing it, because the desktop needs a
        // display.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        DesktopStart.main(new String[0]);
        // Polls every 100 ms for up to two minutes until the main frame exists and the engine is
        // ready. If the wait times out, the assertion below fails.
        long end = System.currentTimeMillis() + 120_000;
        while (!(MLDesktop.getInstanceNoCreate() != null && MLDesktop.getInstanceNoCreate().hasMainFrame()
                && Matlab.isReady()) && System.currentTimeMillis() < end) Thread.sleep(100);
        desktop = MLDesktop.getInstance();
        assertTrue(desktop.hasMainFrame());
    }

    /**
     * Opens one file through the action and returns the single editor that was not open before.
     * Both lists are copies, so the before snapshot does not change when editors open or close.
     */
    private static Editor run(javax.swing.Action action) throws Exception {
        List<Editor> before = new ArrayList<Editor>(MatlabEditorApplication.getInstance().getOpenEditors());
        // The new editor must be open by the time the action returns on the event thread. Actions
        // that open it later need polling, as in the System object test.
        SwingUtilities.invokeAndWait(() -> action.actionPerformed(new ActionEvent(desktop.getMainFrame(), 0, "new")));
        List<Editor> now = new ArrayList<Editor>(MatlabEditorApplication.getInstance().getOpenEditors());
        now.removeAll(before);
        assertEquals(1, now.size());
        return now.get(0);
    }

    // New Script opens a new untitled, empty file in the Editor; New Function one that holds the function template, in front
    @Test
    public void newFileCommandsOpenUntitledFilesInTheEditor() throws Exception {
        Editor script = run(desktop.getNewMFileAction());
        // The message is the short name. It matches "untitled" or a numbered one such as
        // "untitled3".
        assertTrue(script.getShortName(), script.isBuffer() && script.getShortName().matches("untitled\\d*"));
        assertEquals("", script.getText().trim());
        Editor function = run(desktop.getNewFunctionMFileAction());
        assertTrue(function.getText(), function.getText().startsWith("function"));
        // File > New and Home > New list the function and the class commands by their own names
        assertEquals("Function", desktop.getNewFunctionMFileAction().getValue(javax.swing.Action.NAME));
        assertEquals("Class", desktop.getNewClassMFileAction().getValue(javax.swing.Action.NAME));
        // the second file comes to the front of the Editor's tabs; choosing the first one's tab makes it the current file
        boolean[] current = new boolean[2];
        SwingUtilities.invokeAndWait(() -> {
            current[0] = desktop.getSelected() == function.getComponent();
            ((javax.swing.JTabbedPane) script.getComponent().getParent()).setSelectedComponent(script.getComponent());
            current[1] = desktop.getSelected() == script.getComponent();
        });
        assertTrue(current[0] && current[1]);
        // Closes without the save question, so later tests do not start with these two untitled
        // files open.
        SwingUtilities.invokeAndWait(() -> { script.closeNoPrompt(); function.closeNoPrompt(); });
    }

    // Home > New lists the System Object group's items with a rule after them (Figure stands apart); Basic and
    // Advanced each open an untitled Editor file holding a System object class, Advanced with more methods
    @Test
    public void systemObjectTemplatesOpenInTheEditor() throws Exception {
        List<com.mathworks.toolstrip.components.popups.ListItem> items = new ArrayList<com.mathworks.toolstrip.components.popups.ListItem>();
        // Finds the drop-down named "new" anywhere under the toolstrip. The items are read after
        // invokeAndWait returns, so the popup content must have been handed over by then.
        SwingUtilities.invokeAndWait(() -> ((com.mathworks.toolstrip.components.TSDropDownButton) named(desktop.getMainFrame()
                .getToolstrip().getComponent(), "new")).getPopupListener().onPopupEvent(null, content -> {
                    javax.swing.ListModel<com.mathworks.toolstrip.components.popups.ListItem> m = ((javax.swing.JList<com.mathworks.toolstrip.components.popups.ListItem>) content).getModel();
                    for (int i = 0; i < m.getSize(); i++) items.add(m.getElementAt(i));
                }));
        List<String> labels = new ArrayList<String>();
        for (com.mathworks.toolstrip.components.popups.ListItem item : items) labels.add(item.getLabel());
        int figure = labels.indexOf("Figure");
        // The item just before Figure carries the separator, e.g. [..., Basic, Advanced
        // (separator), Figure]. So the rule closes the System Object group.
        assertTrue(labels.toString(), labels.indexOf("Basic") < labels.indexOf("Advanced") && labels.indexOf("Advanced") < figure
                && Boolean.TRUE.equals(items.get(figure - 1).getAttribute(com.mathworks.toolstrip.components.popups.ListItem.HAS_SEPARATOR)));
        String[] texts = new String[2];
        for (int k = 0; k < 2; k++) {
            List<Editor> before = new ArrayList<Editor>(MatlabEditorApplication.getInstance().getOpenEditors());
            // k = 0 runs the Basic template and k = 1 the Advanced one; texts[k] holds each
            // result.
            javax.swing.Action action = k == 0 ? new com.mathworks.mde.desk.actions.NewSysObjBasicTemplate() : new com.mathworks.mde.desk.actions.NewSysObjAdvancedTemplate();
            SwingUtilities.invokeAndWait(() -> action.actionPerformed(new ActionEvent(desktop.getMainFrame(), 0, "new")));
            List<Editor> now = new ArrayList<Editor>(before);
            // These templates can open their editor after the action returns. So the test polls
            // every 200 ms, for up to 30 s, until the number of open editors changes.
            for (long end = System.currentTimeMillis() + 30_000; now.size() == before.size() && System.currentTimeMillis() < end; Thread.sleep(200))
                now = new ArrayList<Editor>(MatlabEditorApplication.getInstance().getOpenEditors());
            now.removeAll(before);
            assertEquals(1, now.size());
            assertTrue(now.get(0).isBuffer());
            texts[k] = now.get(0).getText();
            SwingUtilities.invokeAndWait(now.get(0)::closeNoPrompt);
        }
        // (?s) lets .* cross line ends. Basic must name setupImpl, stepImpl and resetImpl in that
        // order, and no releaseImpl. Advanced must have stepImpl and then releaseImpl.
        assertTrue(texts[0], texts[0].matches("(?s)classdef \\w+ < matlab\\.System.*setupImpl.*stepImpl.*resetImpl.*") && !texts[0].contains("releaseImpl"));
        assertTrue(texts[1], texts[1].matches("(?s)classdef \\w+ < matlab\\.System.*stepImpl.*releaseImpl.*"));
    }

    /**
     * Depth-first search of c's descendants (c itself is not checked). Returns the first one with
     * the name, or null.
     */
    private static java.awt.Component named(java.awt.Container c, String name) {
        for (java.awt.Component k : c.getComponents()) {
            if (name.equals(k.getName())) return k;
            java.awt.Component found = k instanceof java.awt.Container ? named((java.awt.Container) k, name) : null;
            if (found != null) return found;
        }
        return null;
    }

    // with the exit prompt off (its default) the desktop may close without asking; a closer that refuses stops it,
    // and an exit typed then doesn't run: the engine keeps its workspace
    @Test
    public void canCloseAsksNoOneWhenThePromptIsOffAndHeedsAVeto() throws Exception {
        // reply[0] is the answer with no closer registered; reply[1] is the answer with the
        // refusing closer.
        boolean[] reply = new boolean[2];
        SwingUtilities.invokeAndWait(() -> reply[0] = desktop.canClose());
        assertTrue(reply[0]);
        // Held in an array so the closer's answer can be switched off at the end. The closer stays
        // registered, so clearing the veto lets later canClose calls through.
        boolean[] veto = {true};
        desktop.addMatlabThreadCloser(new DTWindowCloser() {
            public boolean canClose() { return !veto[0]; }
            public void close() { }
        });
        SwingUtilities.invokeAndWait(() -> reply[1] = desktop.canClose());
        assertFalse(reply[1]);
        // With the veto in place, exit reports no failure, yet the workspace survives: disp(kept)
        // still prints 8.
        com.mathworks.jmi.OctaveEngine.consoleEval("kept = 8;");
        assertFalse(com.mathworks.jmi.OctaveEngine.consoleEval("exit").failed);
        assertEquals("8", com.mathworks.jmi.OctaveEngine.consoleEval("disp(kept)").output.trim());
        // Quit when idle: the engine calls back into the desktop before its exit, so no busy countdown shows
        SwingUtilities.invokeAndWait(() -> desktop.getQuitAction().actionPerformed(new ActionEvent(desktop.getMainFrame(), 0, "quit")));
        // Gives a countdown or other dialog four seconds to appear before the check that no
        // JDialog is showing.
        Thread.sleep(4000);
        for (java.awt.Window w : java.awt.Window.getWindows()) assertFalse(w.toString(), w instanceof javax.swing.JDialog && w.isShowing());
        veto[0] = false;
    }

    // exit (or Quit) with a changed Editor file asks to save it; Cancel keeps the desktop and the file open
    @Test
    public void exitAsksToSaveAChangedEditorFile() throws Exception {
        Editor script = run(desktop.getNewMFileAction());
        SwingUtilities.invokeAndWait(() -> script.insertAndFormatTextAtCaret("x = 1;"));
        boolean[] reply = {true};
        // canClose runs on its own thread, not through invokeAndWait. Otherwise this thread would
        // stay blocked until the modal save question was answered.
        Thread exit = new Thread(() -> reply[0] = desktop.canClose()); // the engine's thread asks on exit
        exit.start();
        javax.swing.JOptionPane[] question = new javax.swing.JOptionPane[1];
        // Polls up to 100 × 100 ms = 10 s for a showing dialog whose first content component is a
        // JOptionPane.
        for (int i = 0; i < 100 && question[0] == null; i++) {
            Thread.sleep(100);
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof javax.swing.JDialog && w.isShowing() && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane)
                    question[0] = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
        }
        // The expected message looks like "Save changes to untitled2?".
        assertTrue(String.valueOf(question[0].getMessage()).matches("Save changes to untitled\\d*\\?"));
        // Setting the value on the event thread answers the dialog with Cancel, as a click would.
        SwingUtilities.invokeAndWait(() -> question[0].setValue(javax.swing.JOptionPane.CANCEL_OPTION));
        exit.join(10_000);
        // reply starts as true, so a canClose still running after the 10 s join fails this
        // assertion instead of passing.
        assertFalse(reply[0]);
        assertTrue(MatlabEditorApplication.getInstance().getOpenEditors().contains(script));
        SwingUtilities.invokeAndWait(script::closeNoPrompt);
    }
}

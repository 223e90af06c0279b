/*
 * Tests ToolGroupWrapper in two ways. Some tests inspect the desktop group it wraps directly,
 * through that group's properties, with no desktop running. Others start the full desktop once,
 * open apps built from Java or from engine code, and then look up their frames by group name. The
 * desktop tests find buttons, menus and tab panes by walking Swing component trees. They poll with
 * deadlines for effects that arrive later on other threads.
 */
package com.mathworks.mlwidgets.toolgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.DTGroupBase;
import com.mathworks.widgets.desk.DTFrame;
import java.awt.GraphicsEnvironment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** An engine-built app makes its tool group through ToolGroupWrapper. */
public class ToolGroupWrapperTest {

    private static DTGroupBase group(ToolGroupWrapper w) {
        // Casting through Object lets the compiler accept the cast even if the declared return
        // type of getWrappedComponent is not statically related to DTGroupBase.
        return (DTGroupBase) (Object) w.getWrappedComponent();
    }

    private static String titles(ToolGroupWrapper w) {
        StringBuilder b = new StringBuilder();
        // Concatenates the tab names in the order the group's TOOLSTRIP_TABS property holds them,
        // so the string shows both membership and order.
        for (ToolstripTab t : (ToolstripTab[]) group(w).getGroupProperty(DTProperty.TOOLSTRIP_TABS)) b.append(t.getName());
        return b.toString();
    }

    // the app's tabs are added, moved and removed in the group that the desktop shows
    @Test
    public void tabsAreAddedMovedAndRemoved() {
        ToolGroupWrapper app = new ToolGroupWrapper("fitter", "Curve Fitter");
        ToolstripTab a = new DefaultToolstripTab("A"), b = new DefaultToolstripTab("B"), c = new DefaultToolstripTab("C");
        assertTrue(app.addTabs(new ToolstripTab[]{a, b, c}));
        // Moving index 0 to index 2 turns A,B,C into B,C,A, which is why the titles read "BCA" and
        // A's index is 2.
        app.move(0, 2);
        assertEquals("BCA", titles(app));
        assertEquals(2, app.indexOf(a));
        assertTrue(app.removeTabs(new ToolstripTab[]{c}));
        // After C is removed, B,A remain; inserting C at 0 gives C,B,A, and index 1 holds B.
        app.add(c, 0);
        assertEquals("CBA", titles(app));
        assertEquals(b, app.get(1));
        assertEquals("fitter", app.getName());
        assertEquals("Curve Fitter", app.getTitle());
    }

    // a close that the app must approve waits, and only one veto or approval finishes it
    @Test
    public void aDeferredCloseIsFinishedOnce() {
        ToolGroupWrapper app = new ToolGroupWrapper("fitter2", "Fitter");
        app.setClosingApprovalNeeded(true);
        Object token = new Object();
        // With approval needed, the deferral shows on the wrapped group as the CloseDeferred
        // property, which the veto then clears.
        app.deferGroupClose(token);
        assertEquals(Boolean.TRUE, group(app).getGroupProperty("CloseDeferred"));
        app.vetoGroupClose();
        assertEquals(Boolean.FALSE, group(app).getGroupProperty("CloseDeferred"));
        // The group is deferred again directly, not through the wrapper. The test expects the
        // later approveGroupClose to leave this deferral in place, because the veto already ended
        // the wrapper's pending close.
        group(app).deferClose();
        app.approveGroupClose();
        assertEquals(Boolean.TRUE, group(app).getGroupProperty("CloseDeferred"));
    }

    private static JTabbedPane tabs(java.awt.Container c) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof JTabbedPane) return (JTabbedPane) k;
            // Depth-first search that returns the first JTabbedPane found, or null when the
            // subtree holds none.
            if (k instanceof java.awt.Container && tabs((java.awt.Container) k) != null) return tabs((java.awt.Container) k);
        }
        return null;
    }

    /**
     * Keeps DesktopStart.main to one call per JVM across the tests in this class.
     */
    private static boolean sStarted;

    private static void start() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        if (!sStarted) com.mathworks.jmi.DesktopStart.main(new String[0]);
        sStarted = true;
        long end = System.currentTimeMillis() + 120_000;
        // Polls every 100 ms for up to 120 seconds until the desktop instance exists and has its
        // main frame. If time runs out, the loop simply ends and later lookups meet a desktop that
        // is not ready.
        while (!(com.mathworks.mde.desk.MLDesktop.getInstanceNoCreate() != null
                && com.mathworks.mde.desk.MLDesktop.getInstanceNoCreate().hasMainFrame()) && System.currentTimeMillis() < end) Thread.sleep(100);
    }

    private static javax.swing.AbstractButton button(java.awt.Container c, String text) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) k).getText())) return (javax.swing.AbstractButton) k;
            if (k instanceof java.awt.Container && button((java.awt.Container) k, text) != null) return button((java.awt.Container) k, text);
        }
        return null;
    }

    // an app that engine code builds and opens runs the engine's listener when its tab's button is clicked
    @Test
    public void aClickRunsTheEngineListener() throws Exception {
        org.junit.Assume.assumeTrue("octave-cli is needed", com.mathworks.jmi.OctaveEngine.isAvailable());
        start();
        java.util.concurrent.LinkedBlockingQueue<String> out = new java.util.concurrent.LinkedBlockingQueue<String>();
        // Collects every console line the engine prints, so the callback's output can be seen from
        // this thread.
        com.mathworks.jmi.OctaveEngine.addConsoleListener((text, isError) -> out.add(text));
        String p = "com.mathworks.mlwidgets.toolgroup.", t = "com.mathworks.toolstrip.";
        // The engine script builds the tool group, a Go action whose callback is listened to with
        // a function that displays 6*7, a section and a tab holding its button. It then opens the
        // app, so clicking Go should print 42.
        com.mathworks.jmi.OctaveEngine.eval("a = jmi_keep('clicker', jmi_java('" + p + "ToolGroupWrapper', 'clicker', 'Clicker'));"
                + "b = jmi_keep('go', jmi_java('" + p + "GalleryAction', 'Go', 'Go on', jmi_call())); jmi_listen(jmi_invoke(b, 'getCallback'), @() disp(6*7));"
                + "s = jmi_keep('s', jmi_java('" + t + "ToolstripSection', 's', 'S')); jmi_invoke(s, 'add', jmi_java('" + t + "components.TSButton', b));"
                + "k = jmi_keep('k', jmi_java('" + t + "DefaultToolstripTab', 'K')); jmi_invoke(k, 'add', s); jmi_invoke(a, 'add', k); jmi_invoke(a, 'disableDataBrowser'); jmi_invoke(a, 'open')");
        DTFrame frame = com.mathworks.mde.desk.MLDesktop.getInstance().getFrameContainingGroup("clicker");
        SwingUtilities.invokeAndWait(() -> button(frame, "Go").doClick());
        StringBuilder seen = new StringBuilder();
        // Engine output can arrive in pieces, so chunks are appended and checked for 42 with
        // 1-second polls until a 30-second deadline passes.
        for (long end = System.currentTimeMillis() + 30_000; !seen.toString().contains("42") && System.currentTimeMillis() < end; ) {
            String s = out.poll(1, java.util.concurrent.TimeUnit.SECONDS);
            if (s != null) seen.append(s);
        }
        assertTrue(seen.toString(), seen.toString().contains("42"));
    }

    // an app's window that holds no clients closes from its own File > Close, and the group with it
    @Test
    public void fileCloseClosesTheEmptyWindow() throws Exception {
        start();
        ToolGroupWrapper app = new ToolGroupWrapper("empty", "Empty App");
        app.disableDataBrowser();
        SwingUtilities.invokeAndWait(app::open);
        DTFrame frame = com.mathworks.mde.desk.MLDesktop.getInstance().getFrameContainingGroup("empty");
        javax.swing.JMenuItem close = null;
        // Looks through the first menu of the frame's menu bar and keeps the item whose text is
        // exactly Close.
        for (java.awt.Component item : frame.getJMenuBar().getMenu(0).getMenuComponents())
            if (item instanceof javax.swing.JMenuItem && "Close".equals(((javax.swing.JMenuItem) item).getText())) close = (javax.swing.JMenuItem) item;
        SwingUtilities.invokeAndWait(close::doClick);
        // The frame hides some time after the click, so the test waits up to 10 seconds before
        // checking that both the window and the group are gone.
        for (long end = System.currentTimeMillis() + 10_000; frame.isShowing() && System.currentTimeMillis() < end; ) Thread.sleep(100);
        assertTrue(!frame.isShowing() && !com.mathworks.mde.desk.MLDesktop.getInstance().hasGroup("empty"));
    }

    // an app that the engine opens gets a window of its own, with its tabs in the window's toolstrip and its panel in it
    @Test
    public void anOpenedAppShowsItsWindowWithItsTabsAndPanel() throws Exception {
        start();
        ToolGroupWrapper app = new ToolGroupWrapper("viewer", "Data Viewer");
        app.add(new DefaultToolstripTab("Measure"));
        JPanel panel = new JPanel();
        panel.add(new JLabel("Samples"));
        app.setPanel(panel);
        SwingUtilities.invokeAndWait(app::open);
        DTFrame frame = com.mathworks.mde.desk.MLDesktop.getInstance().getFrameContainingGroup("viewer");
        assertNotNull(frame);
        assertTrue(frame.isShowing() && !frame.isMainFrame());
        assertEquals("Data Viewer", frame.getTitle());
        // the app reaches its window's toolstrip
        app.setCurrentTab("Measure");
        // setCurrentTab is called off the event thread and is checked through the toolstrip of the
        // app's own frame, not the main frame.
        assertEquals("Measure", frame.getToolstrip().getCurrentTab());
        // The first title in the toolstrip's tab pane shows that the app's tab is the one the
        // window displays.
        JTabbedPane strip = tabs((java.awt.Container) frame.getToolstrip().getComponent());
        assertEquals("Measure", strip.getTitleAt(0));
        assertTrue(panel.isShowing() && SwingUtilities.getWindowAncestor(panel) == frame);
        // a second app's data browser (the same client name) shows in its own window too
        ToolGroupWrapper app2 = new ToolGroupWrapper("viewer2", "Data Viewer 2");
        JPanel panel2 = new JPanel();
        app2.setPanel(panel2);
        SwingUtilities.invokeAndWait(app2::open);
        assertTrue(panel2.isShowing() && SwingUtilities.getWindowAncestor(panel2) == com.mathworks.mde.desk.MLDesktop.getInstance().getFrameContainingGroup("viewer2"));
        // the app's listener, registered under its group's name, hears the group's clients open
        assertEquals(Boolean.FALSE, ((com.mathworks.widgets.desk.DTClientBase) SwingUtilities.getAncestorOfClass(com.mathworks.widgets.desk.DTClientBase.class, panel2))
                .getClientProperty(com.mathworks.widgets.desk.DTProperty.PERMIT_USER_UNDOCK));
    }
}

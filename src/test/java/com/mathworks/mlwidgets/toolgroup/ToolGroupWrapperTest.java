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

/** Job 112: an engine-built app makes its tool group through ToolGroupWrapper. */
public class ToolGroupWrapperTest {

    private static DTGroupBase group(ToolGroupWrapper w) {
        return (DTGroupBase) (Object) w.getWrappedComponent();
    }

    private static String titles(ToolGroupWrapper w) {
        StringBuilder b = new StringBuilder();
        for (ToolstripTab t : (ToolstripTab[]) group(w).getGroupProperty(DTProperty.TOOLSTRIP_TABS)) b.append(t.getName());
        return b.toString();
    }

    // job 112: the app's tabs are added, moved and removed in the group that the desktop shows
    @Test
    public void tabsAreAddedMovedAndRemoved() {
        ToolGroupWrapper app = new ToolGroupWrapper("fitter", "Curve Fitter");
        ToolstripTab a = new DefaultToolstripTab("A"), b = new DefaultToolstripTab("B"), c = new DefaultToolstripTab("C");
        assertTrue(app.addTabs(new ToolstripTab[]{a, b, c}));
        app.move(0, 2);
        assertEquals("BCA", titles(app));
        assertEquals(2, app.indexOf(a));
        assertTrue(app.removeTabs(new ToolstripTab[]{c}));
        app.add(c, 0);
        assertEquals("CBA", titles(app));
        assertEquals(b, app.get(1));
        assertEquals("fitter", app.getName());
        assertEquals("Curve Fitter", app.getTitle());
    }

    // job 112: a close that the app must approve waits, and only one veto or approval finishes it
    @Test
    public void aDeferredCloseIsFinishedOnce() {
        ToolGroupWrapper app = new ToolGroupWrapper("fitter2", "Fitter");
        app.setClosingApprovalNeeded(true);
        Object token = new Object();
        app.deferGroupClose(token);
        assertEquals(Boolean.TRUE, group(app).getGroupProperty("CloseDeferred"));
        app.vetoGroupClose();
        assertEquals(Boolean.FALSE, group(app).getGroupProperty("CloseDeferred"));
        group(app).deferClose();
        app.approveGroupClose();
        assertEquals(Boolean.TRUE, group(app).getGroupProperty("CloseDeferred"));
    }

    private static JTabbedPane tabs(java.awt.Container c) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof JTabbedPane) return (JTabbedPane) k;
            if (k instanceof java.awt.Container && tabs((java.awt.Container) k) != null) return tabs((java.awt.Container) k);
        }
        return null;
    }

    // job 112: an app that the engine opens gets a window of its own, with its tabs in the window's toolstrip and its panel in it
    @Test
    public void anOpenedAppShowsItsWindowWithItsTabsAndPanel() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        com.mathworks.jmi.DesktopStart.main(new String[0]);
        long end = System.currentTimeMillis() + 120_000;
        while (!(com.mathworks.mde.desk.MLDesktop.getInstanceNoCreate() != null
                && com.mathworks.mde.desk.MLDesktop.getInstanceNoCreate().hasMainFrame()) && System.currentTimeMillis() < end) Thread.sleep(100);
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
        assertEquals("Measure", frame.getToolstrip().getCurrentTab());
        JTabbedPane strip = tabs((java.awt.Container) frame.getToolstrip().getComponent());
        assertEquals("Measure", strip.getTitleAt(0));
        assertTrue(panel.isShowing() && SwingUtilities.getWindowAncestor(panel) == frame);
    }
}

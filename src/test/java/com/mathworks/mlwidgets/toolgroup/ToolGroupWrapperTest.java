package com.mathworks.mlwidgets.toolgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.widgets.desk.DTProperty;
import com.mathworks.widgets.desk.DTGroupBase;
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
}

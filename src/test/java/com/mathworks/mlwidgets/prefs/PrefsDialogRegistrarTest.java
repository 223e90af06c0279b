package com.mathworks.mlwidgets.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.widgets.prefs.GenericPrefsDialog;
import com.mathworks.widgets.prefs.PrefsNode;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Preferences dialog, as the program makes it, holds every panel that the registrar names. */
public class PrefsDialogRegistrarTest {
    /**
     * Page names come from the bundle the dialog uses, so the asserts follow its wording.
     */
    private static final ResourceBundle RES = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    @BeforeClass
    public static void usePrivatePrefsFolder() throws Exception {
        // Keeps prefs.dir if it is already set; otherwise preferences go to a temporary folder.
        if (System.getProperty("prefs.dir") == null) {
            System.setProperty("prefs.dir", Files.createTempDirectory("prefsdialog").toFile().getAbsolutePath());
        }
    }

    // the dialog holds every panel that the registrar names, a bare area name opens its page, and OK commits the pages shown
    @Test
    public void theDialogHoldsEveryPanelAndOpensABareAreaName() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final PrefsDialog dialog = (PrefsDialog) new PrefsDialogRegistrar().getMLPrefsDialog();
        // the first registration builds the dialog, and the registrar registers its panels
        dialog.registerPanel(PrefsDialogRegistrar.MATLAB_PRODUCT, "com.mathworks.mlwidgets.prefs.MATLABProductNodePrefsPanel", true);

        // fModel is private; it is read by reflection.
        Field model = PrefsDialog.class.getDeclaredField("fModel");
        model.setAccessible(true);
        List<String> names = new ArrayList<String>();
        // Long names join node names with dots from the root, e.g.
        // "MATLAB.<keyboard>.<shortcuts>".
        for (Object node : ((com.mathworks.widgets.prefs.PrefsModel) model.get(dialog)).getAllNodesWithComponents()) {
            names.add(((PrefsNode) node).getLongName());
        }
        for (String area : new String[]{"area.explorer", "area.figurecopytemplate", "area.keyboard", "area.workspace"}) {
            assertTrue(names.toString(), names.contains("MATLAB." + RES.getString(area)));
        }
        assertTrue(names.toString(), names.contains("MATLAB." + RES.getString("area.keyboard") + "." + RES.getString("area.keyboard.shortcuts")));
        // A bare area name, without the "MATLAB." prefix, is found under the product node.
        assertTrue(dialog.isChildOfMatlabProduct(RES.getString("area.colors")));

        // Opening the product page first builds it, so apply below commits both that page and the
        // Colors page.
        dialog.showPrefsDialog(PrefsDialogRegistrar.MATLAB_PRODUCT);
        dialog.showPrefsDialog(RES.getString("area.colors"));
        Field frame = PrefsDialog.class.getDeclaredField("fFrame");
        frame.setAccessible(true);
        final GenericPrefsDialog window = (GenericPrefsDialog) frame.get(dialog);
        final boolean[] applied = new boolean[1];
        try {
            assertEquals("MATLAB." + RES.getString("area.colors"), window.getNavigator().getSelectedNode().getLongName());
            // OK commits the product node's page and the Colors page without an error
            EventQueue.invokeAndWait(() -> applied[0] = window.apply());
            assertTrue(applied[0]);
        } finally {
            EventQueue.invokeAndWait(() -> window.getWindow().dispose());
        }
    }

    /** The first check box in the container, or with a name, the first button of that name. */
    private static javax.swing.AbstractButton firstCheckBox(java.awt.Container c, String... name) {
        for (java.awt.Component k : c.getComponents()) {
            if (name.length == 0 ? k instanceof javax.swing.JCheckBox : k instanceof javax.swing.AbstractButton && name[0].equals(k.getName()))
                return (javax.swing.AbstractButton) k;
            if (k instanceof java.awt.Container) {
                javax.swing.AbstractButton b = firstCheckBox((java.awt.Container) k, name);
                if (b != null) return b;
            }
        }
        return null;
    }

    // Cancel drops the edits: the dialog opened again shows the stored value, not the one changed before Cancel
    @Test
    public void cancelDropsTheEdits() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final PrefsDialog dialog = (PrefsDialog) new PrefsDialogRegistrar().getMLPrefsDialog();
        Field frame = PrefsDialog.class.getDeclaredField("fFrame");
        frame.setAccessible(true);
        // [0] holds the box's state before the click, [1] its state in the reopened dialog.
        final boolean[] ticked = new boolean[2];
        dialog.showPrefsDialog(RES.getString("area.commandhistory"));
        final GenericPrefsDialog first = (GenericPrefsDialog) frame.get(dialog);
        // The change and Cancel run in one event-thread task, back to back.
        EventQueue.invokeAndWait(() -> {
            javax.swing.AbstractButton box = firstCheckBox(first.getContainer());
            ticked[0] = box.isSelected();
            box.doClick();
            firstCheckBox(first.getWindow(), "CancelButton").doClick();
        });
        dialog.showPrefsDialog(RES.getString("area.commandhistory"));
        // fFrame is read again after reopening, so the check looks at whatever window is showing
        // now.
        final GenericPrefsDialog again = (GenericPrefsDialog) frame.get(dialog);
        try {
            EventQueue.invokeAndWait(() -> ticked[1] = firstCheckBox(again.getContainer()).isSelected());
            // Equal to the state before the click, so the click was dropped.
            assertEquals(ticked[0], ticked[1]);
        } finally {
            EventQueue.invokeAndWait(() -> again.getWindow().dispose());
        }
    }

    // the engine's bare preferences, with no page shown before, opens the dialog at the top page, not a blank pane
    @Test(timeout = 120_000)
    public void barePreferencesOpensAPage() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        Assume.assumeTrue(com.mathworks.jmi.OctaveEngine.isAvailable());
        // no page shown before (after the close of an earlier window has been handled)
        Field last = PrefsDialog.class.getDeclaredField("sLastArea");
        last.setAccessible(true);
        // The empty task waits until events already queued have run, so a pending close cannot set
        // sLastArea again after it is cleared.
        EventQueue.invokeAndWait(() -> { });
        // The field is static, so there is no instance to pass.
        last.set(null, null);
        // Runs the command through the engine's console, the same way a user typing it would.
        com.mathworks.jmi.OctaveEngine.consoleEval("preferences");
        Field frame = PrefsDialog.class.getDeclaredField("fFrame");
        frame.setAccessible(true);
        final GenericPrefsDialog window = (GenericPrefsDialog) frame.get(new PrefsDialogRegistrar().getMLPrefsDialog());
        try {
            PrefsNode shown = window.getNavigator().getSelectedNode();
            assertTrue("no page is shown", shown != null);
            // The top page is the product node, whose long name is MATLAB_PRODUCT.
            assertEquals(PrefsDialogRegistrar.MATLAB_PRODUCT, shown.getLongName());
        } finally {
            EventQueue.invokeAndWait(() -> window.getWindow().dispose());
        }
    }

    // the dialog's Help brings the help tab's window to the front each time, also when the tab is already open
    @Test(timeout = 180_000)
    public void helpPressedAgainBringsTheOpenHelpTabToTheFront() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        Assume.assumeTrue(com.mathworks.jmi.OctaveEngine.isAvailable());
        // The desktop starts with its main frame, which Help needs to open its tab in.
        com.mathworks.jmi.DesktopStart.main(new String[0]);
        assertTrue("the main frame opens", within(120_000, () -> com.mathworks.mde.desk.MLDesktop.getInstanceNoCreate() != null
                && com.mathworks.mde.desk.MLDesktop.getInstanceNoCreate().hasMainFrame()));
        final PrefsDialog dialog = (PrefsDialog) new PrefsDialogRegistrar().getMLPrefsDialog();
        Field frame = PrefsDialog.class.getDeclaredField("fFrame");
        frame.setAccessible(true);
        final java.awt.Robot robot = new java.awt.Robot();
        GenericPrefsDialog window = null;
        // The second press finds the help tab already open.
        for (int press = 1; press <= 2; press++) {
            // the dialog is shown (again) in front, then its Help is pressed: the screen where the dialog was then shows the help tab's window (a third of its pixels or more change)
            dialog.showPrefsDialog(RES.getString("area.commandhistory"));
            final GenericPrefsDialog shown = window = (GenericPrefsDialog) frame.get(dialog);
            // The dialog must be in front again before the "before" capture; otherwise the capture
            // shows the help window from the first press.
            assertTrue("the dialog is in front", within(10_000, () -> shown.getWindow().isFocused()));
            // Gives the dialog time to paint before its area is captured.
            Thread.sleep(1000);
            final java.awt.Rectangle area = shown.getWindow().getBounds();
            final java.awt.image.BufferedImage before = robot.createScreenCapture(area);
            EventQueue.invokeAndWait(() -> firstCheckBox(shown.getWindow(), "HelpButton").doClick());
            assertTrue("press " + press + ": the help tab's window comes to the front", within(10_000, () -> {
                java.awt.image.BufferedImage after = robot.createScreenCapture(area);
                int changed = 0;
                // Samples every fourth pixel both ways; for a 600 x 400 window that is 150 x 100 =
                // 15000 points, and the check passes when more than 5000 of them differ.
                for (int x = 0; x < area.width; x += 4)
                    for (int y = 0; y < area.height; y += 4) if (after.getRGB(x, y) != before.getRGB(x, y)) changed++;
                return changed > (area.width / 4) * (area.height / 4) / 3;
            }));
        }
        window.getWindow().dispose();
    }

    /**
     * Evaluates the condition on the event thread because it reads Swing state. An exception
     * counts as false. It is polled every 200 ms and runs at least once, even when ms is 0.
     */
    private static boolean within(long ms, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        final boolean[] ok = new boolean[1];
        do {
            EventQueue.invokeAndWait(() -> {
                try { ok[0] = Boolean.TRUE.equals(condition.call()); } catch (Exception e) { ok[0] = false; }
            });
            if (!ok[0]) Thread.sleep(200);
        } while (!ok[0] && System.currentTimeMillis() < end);
        return ok[0];
    }
}

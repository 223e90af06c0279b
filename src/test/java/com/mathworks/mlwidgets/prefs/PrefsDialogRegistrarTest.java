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

/** Job 107: the Preferences dialog, as the program makes it, holds every panel that the registrar names. */
public class PrefsDialogRegistrarTest {
    private static final ResourceBundle RES = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    @BeforeClass
    public static void usePrivatePrefsFolder() throws Exception {
        if (System.getProperty("prefs.dir") == null) {
            System.setProperty("prefs.dir", Files.createTempDirectory("prefsdialog").toFile().getAbsolutePath());
        }
    }

    // job 107: the dialog holds every panel that the registrar names, a bare area name opens its page, and OK commits the pages shown
    @Test
    public void theDialogHoldsEveryPanelAndOpensABareAreaName() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final PrefsDialog dialog = (PrefsDialog) new PrefsDialogRegistrar().getMLPrefsDialog();
        // the first registration builds the dialog, and the registrar registers its panels
        dialog.registerPanel(PrefsDialogRegistrar.MATLAB_PRODUCT, "com.mathworks.mlwidgets.prefs.MATLABProductNodePrefsPanel", true);

        Field model = PrefsDialog.class.getDeclaredField("fModel");
        model.setAccessible(true);
        List<String> names = new ArrayList<String>();
        for (Object node : ((com.mathworks.widgets.prefs.PrefsModel) model.get(dialog)).getAllNodesWithComponents()) {
            names.add(((PrefsNode) node).getLongName());
        }
        for (String area : new String[]{"area.explorer", "area.figurecopytemplate", "area.keyboard", "area.workspace"}) {
            assertTrue(names.toString(), names.contains("MATLAB." + RES.getString(area)));
        }
        assertTrue(names.toString(), names.contains("MATLAB." + RES.getString("area.keyboard") + "." + RES.getString("area.keyboard.shortcuts")));
        assertTrue(dialog.isChildOfMatlabProduct(RES.getString("area.colors")));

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
}

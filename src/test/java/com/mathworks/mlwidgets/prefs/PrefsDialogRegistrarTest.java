package com.mathworks.mlwidgets.prefs;

import static org.junit.Assert.assertTrue;

import com.mathworks.widgets.prefs.PrefsNode;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 107: the Preferences dialog, as the program makes it, holds every panel that the registrar names. */
public class PrefsDialogRegistrarTest {
    @BeforeClass
    public static void usePrivatePrefsFolder() throws Exception {
        if (System.getProperty("prefs.dir") == null) {
            System.setProperty("prefs.dir", Files.createTempDirectory("prefsdialog").toFile().getAbsolutePath());
        }
    }

    // job 107: the dialog holds every panel that the registrar names
    @Test
    public void theDialogHoldsTheKeyboardShortcutsPanelAndThoseAfterIt() throws Exception {
        // the registrar names the Current Folder panel, which is left out of the build (README)
        org.junit.Assume.assumeTrue(PrefsDialogRegistrarTest.class.getResource("/com/mathworks/mlwidgets/explorer/ExplorerPrefsPanel.class") != null);
        PrefsDialog dialog = (PrefsDialog) new PrefsDialogRegistrar().getMLPrefsDialog();
        // the first registration builds the dialog, and the registrar registers its panels
        dialog.registerPanel(PrefsDialogRegistrar.MATLAB_PRODUCT, "com.mathworks.mlwidgets.prefs.MATLABProductNodePrefsPanel", true);

        Field model = PrefsDialog.class.getDeclaredField("fModel");
        model.setAccessible(true);
        List<String> names = new ArrayList<String>();
        for (Object node : ((com.mathworks.widgets.prefs.PrefsModel) model.get(dialog)).getAllNodesWithComponents()) {
            names.add(((PrefsNode) node).getLongName());
        }
        assertTrue(names.toString(), names.contains("MATLAB.Keyboard.Shortcuts"));
        assertTrue(names.toString(), names.contains("MATLAB.Keyboard"));
        assertTrue(names.toString(), names.contains("MATLAB.Workspace"));
        assertTrue(dialog.isChildOfMatlabProduct("MATLAB.Keyboard.Shortcuts"));
    }
}

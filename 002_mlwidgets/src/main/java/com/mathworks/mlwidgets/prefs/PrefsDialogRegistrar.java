/*
 * Fills a preferences dialog with its tree of panels: built-in areas first, then the panels
 * reported by ProductInfoUtils. Each registerPanel call passes a path made from localized bundle
 * labels and a panel class name. PrefsDialog.registerPanel splits that path at its first period
 * and looks up the prefix as the parent node, so each parent area here is registered before its
 * children. PrefsDialog calls preRegisterPanels from initialize when it creates its model;
 * registerPanel calls initialize again, but the model exists by then, so this does not recurse.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLPrefsDialog;
import com.mathworks.mlservices.MLPrefsDialogRegistrar;
import com.mathworks.mlwidgets.util.productinfo.PrefPanelItem;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.util.PlatformInfo;

import java.util.ResourceBundle;
import java.util.Vector;

/**
 * See {@link #preRegisterPanels( MLPrefsDialog )} for details.
 */
public class PrefsDialogRegistrar implements MLPrefsDialogRegistrar {

    /**
     * Same bundle that PrefsDialog loads, so these area labels match its fallback lookup of the
     * general area.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    /**
     * Hands out the shared dialog, which PrefsDialog.getMLPrefsDialog creates on the first
     * request.
     */
    public MLPrefsDialog getMLPrefsDialog() {
        return PrefsDialog.getMLPrefsDialog();
    }

    /**
     * Adds MATLAB preference panels to the preference dialog.
     * Do not call this method directly; {@link PrefsDialog} calls it
     * when its model is created.
     * @param dlg The preferences dialog
     */
    static void preRegisterPanels(MLPrefsDialog dlg) {
        // A null dialog is ignored rather than causing a failure.
        if (dlg == null) {
            return;
        }

        // The localized label doubles as the node path, so each language gets its own paths.
        String path = sRes.getString("area.general");
        dlg.registerPanel(path, 
                          "com.mathworks.mlwidgets.prefs.GeneralPrefsPanel");
        // The trailing period makes each child path split into this parent label and the child
        // label.
        String path2 = path + ".";
        dlg.registerPanel(path2 + sRes.getString("area.general.matfiles"), 
                          "com.mathworks.mlwidgets.prefs.GeneralMatFilePrefsPanel");
        dlg.registerPanel(path2 + sRes.getString("area.general.dialog"),
                          "com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel");
        dlg.registerPanel(path2 + sRes.getString("area.general.sourcecontrol"),
                          "com.mathworks.mlwidgets.mlservices.scc.SccPrefsPanel");
        dlg.registerPanel(path2 + sRes.getString("area.general.multicore"),
                          "com.mathworks.mlwidgets.prefs.MulticorePrefsPanel");
        
        path = sRes.getString("area.keyboard");
        dlg.registerPanel(path, "com.mathworks.mlwidgets.prefs.KeyboardPrefsPanel");
        path2 = path + ".";
        dlg.registerPanel(path2 + sRes.getString("area.keyboard.delim"),
                          "com.mathworks.mlwidgets.prefs.DelimiterMatchingPrefsPanel");

        path = sRes.getString("area.fonts");
        dlg.registerPanel(path, "com.mathworks.mlwidgets.prefs.FontPrefsPanel");
        path2 = path + ".";
        dlg.registerPanel(path2 + sRes.getString("area.fontscustom"),
                          "com.mathworks.mlwidgets.prefs.FontCustomPrefsPanel");

        dlg.registerPanel(sRes.getString("area.colors"),
                          "com.mathworks.mlwidgets.prefs.ColorPrefsPanel");

        dlg.registerPanel(sRes.getString("area.mlint"),
                          "com.mathworks.mlwidgets.prefs.MLintPrefsPanel");

        dlg.registerPanel(sRes.getString("area.toolbars"),
                          "com.mathworks.mde.desk.MLToolBarPrefsPanel");

        dlg.registerPanel(sRes.getString("area.commandwindow"),
                          "com.mathworks.mde.cmdwin.CmdWinPrefsGeneralPanel");

        dlg.registerPanel(sRes.getString("area.commandhistory"),
                          "com.mathworks.mde.cmdhist.CmdHistoryPrefsPanel");
        
        path = sRes.getString("area.editordebugger");
        dlg.registerPanel(path, "com.mathworks.mde.editor.EditorPrefsGeneralPanel");
        path2 = path + ".";
        dlg.registerPanel(path2 + sRes.getString("area.editordebugger.display"),
                          "com.mathworks.mde.editor.EditorPrefsDisplayPanel");
        dlg.registerPanel(path2 + sRes.getString("area.editordebugger.keyboardandindenting"),
                          "com.mathworks.mde.editor.EditorPrefsTabPanel");
        dlg.registerPanel(path2 + sRes.getString("area.editordebugger.language"),
                          "com.mathworks.mde.editor.EditorPrefsLanguagePanel");
        dlg.registerPanel(path2 + sRes.getString("area.editordebugger.codefolds"),
                          "com.mathworks.mde.editor.EditorPrefsCodeFoldPanel");
        dlg.registerPanel(path2 + sRes.getString("area.editordebugger.save"),
                          "com.mathworks.mde.autosave.PrefsPanel");

        dlg.registerPanel(sRes.getString("area.help"),
                          "com.mathworks.mde.help.HelpPrefsPanel");

        dlg.registerPanel(sRes.getString("area.web"),
                          "com.mathworks.mde.webbrowser.WebPrefsPanel");
        
        dlg.registerPanel(sRes.getString("area.explorer"),
                          "com.mathworks.mde.explorer.ExplorerPrefsPanel");

        dlg.registerPanel(sRes.getString("area.arrayeditor"),
                          "com.mathworks.mde.array.ArrayEditorPrefsPanel");

        dlg.registerPanel(sRes.getString("area.workspace"),
            "com.mathworks.mde.workspace.WorkspaceBrowserPrefsPanel");

        dlg.registerPanel(sRes.getString("area.guide"),
            "com.mathworks.toolbox.matlab.guide.LayoutPrefs");
        
        dlg.registerPanel(sRes.getString("area.timeseries"),
            "com.mathworks.toolbox.timeseries.tsPrefsPanel");

        path = sRes.getString("area.figurecopytemplate");
        dlg.registerPanel(path, "com.mathworks.page.prefs.FigureStyleOptions");
        path2 = path + ".";
        // The copy-options child is added only on Windows, while its parent area is registered on
        // every platform.
        if (PlatformInfo.isWindows()) {
            dlg.registerPanel(path2 + sRes.getString("area.figurecopytemplate.copyoptions"),
                              "com.mathworks.page.prefs.CopyOptions");
        }
        // Register all of the product prefs panels.
        try {
            // Each product item becomes a top-level area named by its label, and each of its
            // subpanels becomes a child at that label plus a period plus the subpanel label.
            Vector v = ProductInfoUtils.getAllPrefPanels();
            for (int i = 0; i != v.size(); i++) {
                PrefPanelItem item = (PrefPanelItem) v.get(i);
                String str = item.getLabel();
                // A label already registered, whether built-in or from an earlier product, is
                // skipped by the path check in registerPanel.
                dlg.registerPanel(str, item.getSource());
                // Register all of the subpanels of that prefs panel
                for (int j = 0; j != item.getNumSubpanels(); j++) {
                    // Subpanels are registered right after their item, so the parent node already
                    // exists.
                    PrefPanelItem subitem = item.getSubpanelItem(j);
                    dlg.registerPanel(str + "." + subitem.getLabel(), subitem.getSource());
                }
            }
        } catch (NoClassDefFoundError e) {
            // The following tries to find out more what's going on...
            System.err.println("NoClassDefFoundError while getting the pref panels:");
            // This handler only writes diagnostics to standard error and rethrows at the end, so
            // panels registered before the failure stay registered and the caller still sees the
            // original error.
            e.printStackTrace();
            try {
                // See if we can access the class at all
                Class cls = ProductInfoUtils.class;
                // Reaching this line shows that the class object itself can be obtained.
                System.err.println("Class object for " + cls.getName() + " is accessible.");
                try {
                    // Try again....
                    Vector v = ProductInfoUtils.getAllPrefPanels();
                    // The retry result is only printed and never registered, so even a successful
                    // retry still ends in the rethrow.
                    System.err.println("ProductInfoUtils.getAllPrefPanels worked the second time: " + v);
                } catch (Throwable t) {
                    System.err.println("ProductInfoUtils.getAllPrefPanels failed when called a second time:");
                    t.printStackTrace();
                }
            } catch (Throwable t2) {
                // Reached only if even the class-literal access throws.
                System.err.println("ProductInfoUtils class cannot be accessed!");
                t2.printStackTrace();
            }
            // Re-throw the error
            throw e;
        }
    }
}

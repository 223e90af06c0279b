/*
 * Registers the preference panels: first the built-in MATLAB panels under one product root, then
 * the panels that ProductInfoUtils reports for each product, each product followed by its own
 * subpanels. PrefsDialog.initialize calls preRegisterPanels once, when it first creates its model,
 * and each registerPanel call splits its id at the last "." and looks up the parent node by the
 * text before it. Because of that lookup, every parent id must be registered before any id that
 * extends it, which is why the order of calls below matters. Panel classes that cannot be loaded
 * are mostly reported on standard error rather than stopping the dialog.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLPrefsDialog;
import com.mathworks.mlservices.MLPrefsDialogRegistrar;
import com.mathworks.mlwidgets.util.productinfo.PrefPanelItem;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

public class PrefsDialogRegistrar implements MLPrefsDialogRegistrar {

    /**
     * Name of the root product node; PrefsDialog matches node names against it and shows this node
     * when a requested area cannot be found.
     */
    public static final String MATLAB_PRODUCT = "MATLAB";
    /**
     * Prefix for children of the root: registerPanel takes the text after the last dot as the
     * label and the text before it as the parent path, so "MATLAB." plus a label puts the panel
     * directly under the MATLAB node.
     */
    public static final String MATLAB_PRODUCT_ROOT_STRING = MATLAB_PRODUCT + ".";

    /**
     * Same bundle base name that PrefsDialog uses for its dialog strings; here it supplies the
     * localized labels that form panel ids.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle
        .getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    
    /**
     * Hands out the instance held by PrefsDialog, created on first request and returned again on
     * each later call.
     */
    public MLPrefsDialog getMLPrefsDialog() {
        return PrefsDialog.getMLPrefsDialog();
    }

    /**
     * Register the default panels for this dialog
     */
    static void preRegisterPanels(MLPrefsDialog dialog) {
        // With no dialog nothing is registered and the method returns quietly.
        if (dialog == null) {
            return;
        }
        try {
            // The root goes first and with isPlugin true, so it becomes a product node and every
            // later "MATLAB." id finds its parent through it.
            dialog.registerPanel(MATLAB_PRODUCT,
                                 "com.mathworks.mlwidgets.prefs.MATLABProductNodePrefsPanel",
                                 true);
            // Each id is the root prefix plus a localized label, so the tree text follows the
            // bundle and not the class name.
            dialog.registerPanel(MATLAB_PRODUCT_ROOT_STRING
                                     + BUNDLE.getString("addons.panel"),
                                 "com.mathworks.addons.preference_panel.MainPanel",
                                 false);

            dialog.registerPanel(MATLAB_PRODUCT_ROOT_STRING
                                     + BUNDLE.getString("area.appdesigner"),
                                 "com.mathworks.mde.appdesigner.AppDesignerPrefsPanel",
                                 false);

            dialog.registerPanel(MATLAB_PRODUCT_ROOT_STRING
                                     + BUNDLE.getString("area.mlint"),
                                 "com.mathworks.mlwidgets.text.mcode.MLintPrefsPanel",
                                 false);

            String colorsArea = MATLAB_PRODUCT_ROOT_STRING
                                    + BUNDLE.getString("area.colors");
            // The colors panel must exist before its subpanel, whose id is built by extending this
            // same id.
            dialog.registerPanel(colorsArea,
                                 "com.mathworks.mlwidgets.prefs.ColorPrefsPanel",
                                 false);
            // Adding the dot turns the parent id into a prefix; for example "MATLAB." + colors
            // label + "." + code tools label gives the colors node as parent and the code tools
            // label as the child.
            colorsArea += ".";
            dialog.registerPanel(colorsArea
                                     + BUNDLE.getString("area.colorsCodeTools"),
                                 "com.mathworks.mlwidgets.prefs.ProgrammingToolsColorPrefsPanel",
                                 false);

            dialog.registerPanel(MATLAB_PRODUCT_ROOT_STRING
                                     + BUNDLE.getString("area.commandhistory"),
                                 "com.mathworks.mde.cmdhist.CmdHistoryPrefsPanel",
                                 false);

            String commandWindowArea = MATLAB_PRODUCT_ROOT_STRING
                                           + BUNDLE.getString("area.commandwindow");
            // The general Command Window panel is registered before the completion subpanel that
            // hangs under it.
            dialog.registerPanel(commandWindowArea,
                                 "com.mathworks.mde.cmdwin.CmdWinPrefsGeneralPanel",
                                 false);
            commandWindowArea += ".";
            dialog.registerPanel(commandWindowArea
                                     + BUNDLE.getString("area.commandwindow.completion"),
                                 "com.mathworks.mde.cmdwin.CmdWinPrefsCompletionPanel",
                                 false);
            dialog.registerPanel(MATLAB_PRODUCT_ROOT_STRING
                                     + BUNDLE.getString("area.comparison"),
                                 "com.mathworks.comparisons.gui.preferences.PrefsPanelSingleton",
                                 false);
            dialog.registerPanel(MATLAB_PRODUCT_ROOT_STRING
                                     + BUNDLE.getString("area.explorer"),
                                 "com.mathworks.mlwidgets.explorer.ExplorerPrefsPanel",
                                 false);

            String editorArea = MATLAB_PRODUCT_ROOT_STRING
                                    + BUNDLE.getString("area.editordebugger");
            // The editor node holds the general editor panel; the seven entries below become its
            // children in this order.
            dialog.registerPanel(editorArea,
                                 "com.mathworks.mde.editor.EditorPrefsGeneralPanel",
                                 false);
            editorArea += ".";
            dialog.registerPanel(editorArea
                                     + BUNDLE.getString("area.editordebugger.display"),
                                 "com.mathworks.mde.editor.EditorPrefsDisplayPanel",
                                 false);
            dialog.registerPanel(editorArea
                                     + BUNDLE.getString("area.editordebugger.keyboardandindenting"),
                                 "com.mathworks.mde.editor.EditorPrefsTabPanel",
                                 false);
            dialog.registerPanel(editorArea
                                     + BUNDLE.getString("area.editordebugger.language"),
                                 "com.mathworks.mde.editor.EditorPrefsLanguagePanel",
                                 false);
            dialog.registerPanel(editorArea
                                     + BUNDLE.getString("area.editordebugger.codefolds"),
                                 "com.mathworks.mde.editor.EditorPrefsCodeFoldPanel",
                                 false);
            dialog.registerPanel(editorArea
                                         + BUNDLE.getString("area.editordebugger.save"),
                                 "com.mathworks.mde.autosave.PrefsPanel",
                                 false);
            dialog.registerPanel(editorArea
                                     +BUNDLE.getString("area.editordebugger.smartformatting"),
                                 "com.mathworks.mde.liveeditor.LiveEditorPrefsSmartFormattingPanel",
                                 false);
            dialog.registerPanel(editorArea
                                     + BUNDLE.getString("area.editordebugger.autocoding"),
                                 "com.mathworks.mde.liveeditor.LiveEditorPrefsAutoCodingPanel", false);

            String figureCopyArea = MATLAB_PRODUCT_ROOT_STRING
                                        + BUNDLE.getString("area.figurecopytemplate");
            // The class name here is chosen at run time by FigureStyleOptionsFactory rather than
            // written as a literal like the others.
            dialog.registerPanel(figureCopyArea,
                                 FigureStyleOptionsFactory.getPreferencePanel(),
                                 false);
            figureCopyArea += ".";

            // The copy options subpanel exists only on Windows; elsewhere the figure copy node has
            // no child from this method.
            if (PlatformInfo.isWindows()) {
                dialog.registerPanel(figureCopyArea
                                         + BUNDLE.getString("area.figurecopytemplate.copyoptions"),
                                     "com.mathworks.page.prefs.CopyOptions",
                                     false);
            }

            String fontsArea = MATLAB_PRODUCT_ROOT_STRING
                                   + BUNDLE.getString("area.fonts");
            dialog.registerPanel(fontsArea,
                                 "com.mathworks.mlwidgets.prefs.FontPrefsPanel",
                                 false);
            fontsArea += ".";
            dialog.registerPanel(fontsArea
                                     + BUNDLE.getString("area.fontscustom"),
                                 "com.mathworks.mlwidgets.prefs.FontCustomPrefsPanel",
                                 false);

            String generalArea = MATLAB_PRODUCT_ROOT_STRING
                                     + BUNDLE.getString("area.general");
            // The general panel is registered first, then four children under the same prefix.
            dialog.registerPanel(generalArea,
                                 "com.mathworks.mlwidgets.prefs.GeneralPrefsPanel",
                                 false);
            generalArea += ".";
            dialog.registerPanel(generalArea
                                     + BUNDLE.getString("area.general.matfiles"),
                                 "com.mathworks.mlwidgets.prefs.GeneralMatFilePrefsPanel",
                                 false);
            dialog.registerPanel(generalArea
                                     + BUNDLE.getString("area.general.dialog"),
                                 "com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel",
                                 false);
            dialog.registerPanel(generalArea
                                     + BUNDLE.getString("area.general.sourcecontrol"),
                                 "com.mathworks.sourcecontrol.prefs.PrefsPanel",
                                 false);
            dialog.registerPanel(generalArea
                                     + BUNDLE.getString("area.general.javamemory"),
                                 "com.mathworks.mlwidgets.prefs.JavaMemoryPrefsPanel",
                                 false);
            
            dialog.registerPanel(MATLAB_PRODUCT_ROOT_STRING
                                     + BUNDLE.getString("area.guide"),
                                 "com.mathworks.toolbox.matlab.guide.LayoutPrefs",
                                 false);
            
            dialog.registerPanel(MATLAB_PRODUCT_ROOT_STRING
                                     + BUNDLE.getString("area.help"),
                                 "com.mathworks.mde.help.HelpPrefsPanel",
                                 false);

            String keyboardArea = MATLAB_PRODUCT_ROOT_STRING
                                      + BUNDLE.getString("area.keyboard");
            dialog.registerPanel(keyboardArea,
                                 "com.mathworks.mlwidgets.prefs.KeyboardPrefsPanel",
                                 false);
            keyboardArea += ".";
            dialog.registerPanel(keyboardArea
                                     + BUNDLE.getString("area.keyboard.shortcuts"),
                                 "com.mathworks.mlwidgets.prefs.binding.KeyboardShortcutsPrefPanel",
                                 false);

            // Registered in its own try block catching any Exception, which also covers the
            // IllegalArgumentException that PrefsDialog.getPrefsEditorPanelFactory throws for an
            // unknown class, so a missing project panel prints one line and the remaining panels
            // still register.
            try {
                dialog.registerPanel(MATLAB_PRODUCT_ROOT_STRING
                                         + BUNDLE.getString("project.panel"),
                                     "com.mathworks.toolbox.slproject.project.GUI.preferences.ProjectMATLABPrefsPanel",
                                     false);
            } catch (Exception e) {
                System.err.println("Class ProjectMATLABPrefsPanel is not accessible.");
            }

            dialog.registerPanel(MATLAB_PRODUCT_ROOT_STRING
                                     + BUNDLE.getString("area.toolbars"),
                                 "com.mathworks.mde.desk.MLToolBarPrefsPanel",
                                 false);
            dialog.registerPanel(MATLAB_PRODUCT_ROOT_STRING
                                     + BUNDLE.getString("area.arrayeditor"),
                                 "com.mathworks.mde.array.ArrayEditorPrefsPanel",
                                 false);
            dialog.registerPanel(MATLAB_PRODUCT_ROOT_STRING
                                     + BUNDLE.getString("area.web"),
                                 "com.mathworks.mde.webbrowser.WebPrefsPanel",
                                 false);
            dialog.registerPanel(MATLAB_PRODUCT_ROOT_STRING
                                     + BUNDLE.getString("area.workspace"),
                                 "com.mathworks.mde.workspace.WorkspaceBrowserPrefsPanel",
                                 false);
        } catch (ClassNotFoundException e) {
            // A ClassNotFoundException from the built-in block is wrapped unchecked and ends the
            // method, so none of the product panels below are registered.
            throw new IllegalStateException(e);
        }

        try {
            // Product panels come from product information; an empty list skips all product
            // registration.
            final List<PrefPanelItem> panels = ProductInfoUtils.getAllPrefPanels();
            if (panels.size() > 0) {

                // sort the top level panels by label
                Collections.sort(panels, new Comparator<PrefPanelItem>() {
                    public int compare(final PrefPanelItem ppi1,
                                       final PrefPanelItem ppi2) {
                        return ppi1.getLabel().compareTo(ppi2.getLabel());
                    }
                });

                // always place simulink at the top of the list of product nodes
                PrefPanelItem simulinkPanel = null;
                // Only the first item labelled exactly "Simulink" is moved; for example [Alpha,
                // Beta, Simulink, Zed] becomes [Simulink, Alpha, Beta, Zed], and the rest keep
                // their sorted order.
                for (final PrefPanelItem panel : panels) {
                    if (panel.getLabel().equals("Simulink")) {
                        simulinkPanel = panel;
                        break;
                    }
                }
                if (simulinkPanel != null) {
                    panels.remove(simulinkPanel);
                    panels.add(0, simulinkPanel);
                }

                // the top level products
                for (int i = 0; i != panels.size(); ++i) {
                    final PrefPanelItem item = panels.get(i);
                    // A null item returns from the whole method, so no items after it are
                    // registered.
                    if (item == null) {
                        return;
                    }
                    final String label = item.getLabel();
                    // add a product node for the top level product
                    try {
                        // The label alone is the id, so a label with no dot becomes a direct child
                        // of the model root, beside MATLAB, and is marked as a product node.
                        dialog.registerPanel(label,
                                             item.getSource(),
                                             true); // isPlugin = true
                    } catch (ClassNotFoundException exception) {
                        // After reporting, continue skips this product's subpanels, whose parent
                        // node was never created.
                        showMissingPanelMessage(item.getSource(), item.getLabel(), item
                            .getDeclaringFile());
                        continue;
                    }
                    // Each subpanel id is the product label, a dot and the subpanel label, so its
                    // parent is the product node just registered.
                    final int subpanels = item.getNumSubpanels();
                    // add child nodes for any subpanels
                    for (int j = 0; j != subpanels; ++j) {
                        final PrefPanelItem subpanelItem = item.getSubpanelItem(j);
                        try {
                            dialog.registerPanel(label + "." + subpanelItem.getLabel(),
                                                 subpanelItem.getSource(),
                                                 false); // isPlugin = false
                                                         // (not a top level
                                                         // panel)
                        } catch (ClassNotFoundException exception) {
                            // A missing subpanel is only reported; the loop goes on with the next
                            // subpanel and product.
                            showMissingPanelMessage(subpanelItem.getSource(),
                                                    subpanelItem.getLabel(),
                                                    item.getDeclaringFile());
                        }
                    }
                }
            }
        } catch (NoClassDefFoundError error) {
            // Diagnostics for a class that failed to link: print the trace, then check whether
            // ProductInfoUtils can still be reached and whether a second call succeeds.
            System.err.println("NoClassDefFoundError while getting the pref panels:");
            error.printStackTrace();
            try {
                System.err.println("Class object for "
                                       + ProductInfoUtils.class.getName()
                                       + " is accessible.");
                try {
                    // This second call only feeds the log; its result is printed and then dropped.
                    Vector /* PrefPanelItem */ panels = ProductInfoUtils
                        .getAllPrefPanels();
                    System.err
                        .println("ProductInfoUtils.getAllPrefPanels worked the second time: "
                                     + panels);
                } catch (Throwable t) {
                    // Failures inside the diagnostics are printed and swallowed so that the
                    // original error, not a new one, is what gets rethrown.
                    System.err
                        .println("ProductInfoUtils.getAllPrefPanels failed when called a second time:");
                    t.printStackTrace();
                }
            } catch (Throwable t) {
                System.err
                    .println("ProductInfoUtils class cannot be accessed!");
                t.printStackTrace();
            }

            // re-throw
            throw error;
        }
    }

    private static void showMissingPanelMessage(final String source,
                                                final String label,
                                                final File file) {
        // The bundle pattern is filled with the label as argument 0, the class name as argument 1
        // and the declaring file's absolute path as argument 2, and the text goes to standard
        // error.
        final String message = MessageFormat.format(BUNDLE
                                                        .getString("message.panel.missing"),
                                                    label,
                                                    source,
                                                    file.getAbsolutePath());
        System.err.println(message);
    }
}

package com.mathworks.mde.editor.plugins.mlint;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorMenuGroupID;
import com.mathworks.matlab.api.editor.EditorMenuID;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuContext;
import com.mathworks.matlab.api.menus.MenuContributor;
import com.mathworks.matlab.api.menus.MenuGroupID;
import com.mathworks.mde.editor.EditorAction;
import com.mathworks.mde.editor.plugins.matlab.MatlabPluginUtils;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.editor.SelfRemovingEditorEventListener;
import com.mathworks.widgets.menus.DefaultMenuBuilder;
import com.mathworks.widgets.menus.DefaultMenuGroupID;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerUtils;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * MLint menu contributor for the MATLAB Editor.
 */
public class MLintMenuContributor implements MenuContributor<Editor> {
    public static final ResourceBundle BUNDLE = ResourceBundle.getBundle(MLintMenuContributor.class.getPackage().getName() + ".resources.RES_mlint");

    /**
     * This string is used as an identifier, so it must stay the same where it is referenced.
     */
    public static final String MLINT_MENU_NAME = "CodeAnaylzerReportMenu";

    // Editor actions
    private static final EditorAction SHOW_MLINT_REPORT = new EditorAction("show-mlint-report");
    private static final EditorAction SHOW_MLINT_DEPLOYMENT = new EditorAction("show-mlint-deployment-messages");

    // Menu groups
    private static final MenuGroupID TOOLS_MLINT_MENU_GROUP = new DefaultMenuGroupID("ToolsMenuGroup"); // Group for the mlint menu in the Tools menu
    private static final MenuGroupID MLINT_CONFIGURATION_GROUP = new DefaultMenuGroupID("MLintConfigurationGroup"); // Group for the configuration items
    private static final MenuGroupID MLINT_OPTIONS_GROUP = new DefaultMenuGroupID("MLintOptionsGroup"); // Group for the options items
    private static final MenuGroupID MLINT_REPORT_GROUP = new DefaultMenuGroupID("MLintReportGroup"); // Group for the report items

    // Optional flag for testing that lets us determine whether Compiler License checking is performed:
    private static Boolean sTestShowDeploymentMenuItem;

    /**
     * The usual setup for the Code Analyzer report menu items is to check for Compiler License.
     * This can be complicated for test arrangement and is best handled by exposing a test scope method
     * for over riding the check.
     * This method should never be called by application code.
     */
    public static void setShowCompilerMenuItem(Boolean showDeploymentMenuItem) {
       sTestShowDeploymentMenuItem = showDeploymentMenuItem;
    }

    public static Action createShowCodeAnalyzerReportAction(final Editor editor) {
        MJAbstractAction action = new MJAbstractAction(getShowCodeAnalyzerReportLabel(editor)) {
            public void actionPerformed(ActionEvent e) {
                CodeAnalyzerReportUtils.showCodeAnalyzerReport(editor);
            }
        };
        return action;
    }


    public Class<Editor> getContributionTarget() {
        return Editor.class;
    }

    public void contribute(Editor editor, MenuContext context) {
        // Only contribute our menu if the editor is a MATLAB file or buffer:
        if (MatlabPluginUtils.isMatlabCodeFileOrBuffer(editor)) {
            (new Contribution(editor, context)).contribute();
        }
    }

    /**
     * {@inheritDoc} This action contributes no context menu items.
     */
    @Override
    public void contributeToContextMenu(Editor contributionTarget, MenuBuilder menuBuilder) {
    }

    private static String getShowCodeAnalyzerReportLabel(Editor editor) {
        // The label reflects whether the report will save first, and the DIRTY_STATE_CHANGED
        // listener refreshes it.
        return editor.isDirty() ? BUNDLE.getString("menuitem.SaveAndShowMLintReport") : BUNDLE.getString("menuitem.ShowMLintReport");
    }

    private static class Contribution {
        private final ChangeListener fMLintConfigListener;
        private final EditorAction.ObservableAction fMLintReportAction;
        private final EditorAction.ObservableAction fShowDeploymentMessagesAction;
        private MenuBuilder fMLintMenuBuilder;
        private Editor fEditor;
        private MenuContext fContext;

        private Contribution(Editor editor, MenuContext context) {
            fEditor = editor;
            fContext = context;

            fMLintReportAction = SHOW_MLINT_REPORT.getAction();

            fShowDeploymentMessagesAction = SHOW_MLINT_DEPLOYMENT.getAction();

            fMLintConfigListener = new ChangeListener() {
                public void stateChanged(final ChangeEvent e) {
                    // Configuration changes may arrive off the EDT, and populateMLintMenu asserts
                    // it is on the EDT, so the work is deferred to the event queue.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            updateShowDeploymentMessagesAction(); // The compiler option might have changed
                            populateMLintMenu();
                            fContext.refresh();
                        }
                    });
                }
            };

        }

        private void contribute() {
            // Observers and the deployment action's initial state must be set before the menu is
            // built from these actions.
            setActionObservers();

            fMLintMenuBuilder = new DefaultMenuBuilder(BUNDLE.getString("menu.MLint"), MLINT_MENU_NAME,
                    new MenuGroupID[]{MLINT_CONFIGURATION_GROUP, MLINT_OPTIONS_GROUP, MLINT_REPORT_GROUP});

            populateMLintMenu();

            // Add the mlint menu to the Tools menu
            MenuBuilder toolsMenuBuilder = fContext.getBuilder(EditorMenuID.TOOLS);
            // The group has to exist before anything is added to it, and it sits ahead of the
            // report group in the Tools menu.
            toolsMenuBuilder.insertGroupBefore(EditorMenuGroupID.TOOLS_REPORT_GROUP, TOOLS_MLINT_MENU_GROUP);
            toolsMenuBuilder.add(TOOLS_MLINT_MENU_GROUP, fMLintMenuBuilder.getMenu());

            // This listener is held by shared preferences. The cleanup below removes it when the
            // editor goes away, so a closed editor does not keep refreshing its menu.
            MLintPrefsUtils.addConfigurationListener(fMLintConfigListener);

            new SelfRemovingEditorEventListener(fEditor) {
                @Override
                public void handleEventOccurred(EditorEvent event) {
                    if (event == EditorEvent.DIRTY_STATE_CHANGED) {
                        fMLintReportAction.setName(getShowCodeAnalyzerReportLabel(fEditor));
                    }
                }

                @Override
                public void cleanup() {
                    int instancesBefore = MLintPrefsUtils.getConfigurationListenerCount();
                    MLintPrefsUtils.removeConfigurationListener(fMLintConfigListener);
                    // Checks that exactly this one listener was removed.
                    assert (MLintPrefsUtils.getConfigurationListenerCount() == (instancesBefore - 1));
                }
            };

            updateEnablement();
        }

        private void updateEnablement() {
            // The menu is enabled only for buffers or files whose name is an M-file; other MATLAB
            // code files get a disabled menu.
            boolean enabled = fEditor.isBuffer() || (fEditor.getStorageLocation() instanceof FileStorageLocation && MLFileUtils.isMFile(((FileStorageLocation) fEditor.getStorageLocation()).getFile().getName()));
            fMLintMenuBuilder.getMenu().setEnabled(enabled);
        }

        /**
         * A menu item can be hooked up to an ObservableAction so that actions
         * are performed directly on certain events. All events rely on an
         * observer, so adds such an observer here.
         */
        private void setActionObservers() {
            fShowDeploymentMessagesAction.setObserver(new Observer() {
                public void update(Observable o, Object arg) {
                    try {
                        // A failure to change the MCC category is reported in a dialog rather than
                        // thrown.
                        CodeAnalyzerUtils.setCategoryEnabled("MCC", fShowDeploymentMessagesAction.isSelected());
                    } catch (Exception nme) {
                        showMLintDialog(nme);
                    }
                }
            });

            updateShowDeploymentMessagesAction();

            fMLintReportAction.setObserver(new Observer() {
                public void update(Observable o, Object arg) {
                    CodeAnalyzerReportUtils.showCodeAnalyzerReport(fEditor);
                }
            });
        }

        // This method must be called on the EDT:
        private void populateMLintMenu() {
            MJUtilities.assertIsEventThread();

            // Clear the menu before repopulating it:
            fMLintMenuBuilder.clearContents();

            // Create a new list of stuff for the menu
            List<JMenuItem> currentMLintSetup = CodeAnalyzerUtils.createConfigurationMenuItems();

            // Only use this section (and submenu) if more than one configuration is available
            if (currentMLintSetup.size() > 1) {
                for (JMenuItem item : currentMLintSetup) {
                    fMLintMenuBuilder.add(MLINT_CONFIGURATION_GROUP, item);
                }
            }

            // The test override skips the license check and the MATLAB thread entirely.
            if (sTestShowDeploymentMenuItem != null) {
                if (sTestShowDeploymentMenuItem) {
                    insertCompilerMenuItem();
                }

            } else if (Matlab.isMatlabAvailable()) {

                // Only show the MCC menu item if the Compiler license is available;
                // the license check runs on the MATLAB thread:
                MatlabWorker compilerCheckWorker = new MatlabWorker() {

                    public Object runOnMatlabThread() throws Exception {
                        // This runs on the MATLAB thread; the result is handed to
                        // runOnAWTEventDispatchThread below.
                        return Boolean.valueOf(MLLicenseChecker.hasLicense("Compiler"));
                    }

                    public void runOnAWTEventDispatchThread(Object result) {
                        // Set the menu item if requested
                        if (Boolean.TRUE.equals(result) && (fEditor != null))  {
                           // The item is added asynchronously after the report item, so it calls
                           // refresh itself. The report item still lands in its own group, so
                           // group order governs where it appears.
                           insertCompilerMenuItem();
                        }
                    }
                };
                compilerCheckWorker.start();
            }
            fMLintMenuBuilder.add(MLINT_REPORT_GROUP, fMLintReportAction);
        }

        private void insertCompilerMenuItem() {
            MJUtilities.assertIsEventThread();
            fMLintMenuBuilder.add(MLINT_OPTIONS_GROUP, new MJCheckBoxMenuItem(fShowDeploymentMessagesAction));
            fContext.refresh();
        }

        /**
         * Updates the selection, name and enablement of the show deployment
         * messages action from the MCC category of the active configuration.
         */
        private void updateShowDeploymentMessagesAction() {
            MLintConfiguration config = MLintPrefsUtils.getActiveConfiguration();
            // The default settings file is shown by its display name instead of its file name.
            String name = config.getFile().equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE) ? MLintPrefsUtils.DEFAULT_SETTINGS : config.getFile().getName();
            fShowDeploymentMessagesAction.setSelected(config.isCategoryEnabled("MCC", false));
            fShowDeploymentMessagesAction.setName(MessageFormat.format(BUNDLE.getString("menuitem.ShowDeployment"), name));
            // A read-only configuration cannot have its MCC category changed, so the checkbox is
            // disabled.
            fShowDeploymentMessagesAction.setEnabled(! config.isReadOnly());
        }

        private void showMLintDialog(Exception e) {
            String msg = MessageFormat.format(BUNDLE.getString("message.ProblemUpdating"),
                                              e.getMessage());
            MJOptionPane.showMessageDialog(fEditor.getComponent(), msg);
        }

    }
}

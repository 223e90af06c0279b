package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.mlservices.MLPrefsDialog;
import com.mathworks.util.Log;
import com.mathworks.widgets.prefs.DefaultPrefsPanelFactory;
import com.mathworks.widgets.prefs.GenericPrefsDialog;
import com.mathworks.widgets.prefs.PrefsContainer;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsModel;
import com.mathworks.widgets.prefs.PrefsNode;
import com.mathworks.widgets.prefs.PrefsUtils;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;

/**
 * Self contained preferences dialog.
 * Use the {@link #registerPanel} method to add
 * preference panels to the dialog.
 */
public class PrefsDialog implements MLPrefsDialog {
    
    private static ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    private PrefsModel fModel;
    private PrefsDialogFrame fFrame;
    private final Set<String> fRegistered = new TreeSet<String>();

    private static PrefsDialog sPrefsDialog;
    private static PrefsNode sLastArea;

    /**
     * Initializes the model and container if not already initialized.
     * If the model was created, all preference panels are {@link PrefsDialogRegistrar#preRegisterPanels(MLPrefsDialog) registered}.
     */
    private void initialize() {
        boolean initializeModel = false;
        // The model is kept for the life of this object; only the frame is recreated after each
        // close.
        if (fModel == null) {
            fModel = new PrefsModel();
            initializeModel = true;
        }
        if (fFrame == null) {
            fFrame = new PrefsDialogFrame();
            fFrame.getWindow().addWindowListener(new WindowAdapter() {
                // Remembers the node showing at close so a later show can reopen there, then drops
                // the frame so the next show builds a fresh one.
                public void windowClosed(WindowEvent e) {
                    sLastArea = fFrame.getNavigator().getSelectedNode();
                    fFrame = null;
                }
            });
        }
        // Registration runs after the frame exists because registerPanel reads the frame's
        // container and client size.
        if (initializeModel) {
            PrefsDialogRegistrar.preRegisterPanels(this);
        }
    }

    /**
     * Shows the preferences dialog.
     * If the preferences dialog has previously been displayed, the displayed
     * path from last time is shown once again.
     */
    public void showPrefsDialog() {
         // On first use sLastArea is null, so the dialog opens with no node selected.
         showPrefsDialog(sLastArea);
    }

    /**
     * Shows the prefs dialog on the given preference.
     * If the preference cannot be found, the "General" preference is shown.
     * If the dialog is already visible, it is brought to the front.
     *
     * @param area The area to show.
     */
    public void showPrefsDialog(String area) {
        doShowPrefsDialog(area);
    }

    /**
     * Shows the prefs dialog on the last displayed preference.
     * The last shown node here is defined as the last node that the dialog
     * was closed on
     * If the preference cannot be found, the "General" preference is shown.
     * If the dialog is already visible, it is brought to the front.
     *
     * @param defaultArea The area to show if there is no previous
     */
    public void showLastPrefsDialog(String defaultArea) {
        final ToFrontRunnable check = new ToFrontRunnable();
        // The visibility check touches Swing state, so it runs on the event thread, waiting for it
        // when called from elsewhere.
        if (EventQueue.isDispatchThread()) {
            check.run();
        }
        else {
            try {
                AWTUtilities.invokeAndWait(check);
            }
            catch (Throwable t) {
                Log.logThrowable(t);
            }
        }
        // If the wait failed, the flag stays false and the dialog is shown afresh.
        if (!check.iBroughtToFront) {
            // No last prefs dialog, maybe it was closed.  Show last node.
            if (sLastArea != null) {
                showPrefsDialog(sLastArea);
            }
            else {
                // First time doing anything
                showPrefsDialog(defaultArea);
            }
        }
    }

    // Runnable that brings the prefs dialog to the front if visible.
    private class ToFrontRunnable implements Runnable {
        /**
         * Written on the event thread and read by the caller after invokeAndWait returns.
         */
        boolean iBroughtToFront = false;

        public void run() {
            if (fFrame != null && fFrame.getWindow().isVisible()) {
                fFrame.getWindow().toFront();
                iBroughtToFront = true;
            }
        }
    }

    /**
     * Shows the prefs dialog on the given node.
     * If the node is null, no node is selected.
     * If the dialog is already visible, it is brought to the front.
     *
     * @param node The node to show.
     */
    private void showPrefsDialog(final PrefsNode node) {
        showPrefsDialog(new NodeFinder() {
            public PrefsNode findNode() {
                return node;
            }
        });
   }

    /**
     * Shows the prefs dialog on the given node path.
     * If the node cannot be found the "General" node is shown.
     * If the dialog is already visible, it is brought to the front.
     *
     * @param toShow The node path to show.
     */
    private void doShowPrefsDialog(final String toShow) {
        showPrefsDialog(new NodeFinder() {
            public PrefsNode findNode() {
                PrefsNode node = PrefsDialog.this.findNode(toShow);
                if (node == null) {
                    // A missing or unknown path falls back to the General area; if that is missing
                    // too, nothing is selected.
                    node = PrefsDialog.this.findNode(sRes.getString("area.general"));
                }
                return node;
            }
        });
    }

    /**
     * All work, including lazy initialization, runs on the event thread; failures off that thread
     * are logged, not thrown.
     */
    private void showPrefsDialog(final PrefsDialog.NodeFinder finder) {
        Runnable r = new Runnable() {
            public void run() {
                initialize();
                fFrame.getWindow().setVisible(true);
                fFrame.getWindow().toFront();
                PrefsNode node = finder.findNode();
                if (node != null) {
                    fFrame.getNavigator().show(node);
                }
            }
        };

        if (EventQueue.isDispatchThread()) {
            r.run();
        }
        else {
            try {
                AWTUtilities.invokeAndWait(r);
            }
            catch (Throwable t) {
                Log.logThrowable(t);
            }
        }
    }

    /** Specialize the GenericPrefsDialog so we can set a11y tags after construction */
    private class PrefsDialogFrame extends GenericPrefsDialog {
        PrefsDialogFrame() {
            super(GenericPrefsDialog.Type.FRAME, 
                    sRes.getString("dialog.title"), 
                    fModel);
            
            // Set descriptions after GPD has set its default values. 

            // 1) top-level container 
            getWindow().setName("PreferencesWindow");

            // 2) tree panel
            getTree().getAccessibleContext().setAccessibleName(
                    sRes.getString("prefsdialog.acc.tree"));            
            getTree().setName("Preference Panel Tree");
        }

        public JComponent getTree() {
            return getNavigator().getComponent();
        }
    }

    // Finds node using period delimited path.
    private PrefsNode findNode(String path) {
        // The model is created in initialize, so lookups are only valid after it has run.
        assert fModel != null : "model cannot be null -- initialize not called";
        // A null path finds nothing rather than searching the model.
        if (path == null) {
            return null;
        }
        return PrefsUtils.findByDelimitedPath(fModel, path, ".");
    }

    // Finds parent of node using period delimited path.
    private PrefsNode findParent(String path) {
        assert fModel != null : "model cannot be null -- initialize not called";
        return PrefsUtils.findParentByDelimitedPath(fModel, path, ".");
    }

    /**
     * Registers a prefs panel.
     * <i>className</i> is the panel's fully qualified class name.
     * <i>prefsPath</i> is the location in the hierarchy of preference
     * panels.
     * <i>prefsPath</i> supports delimited path syntax (e.g. "a.b")
     * The panel class can implement
     * {@link com.mathworks.widgets.prefs.PrefsEditorPanelV1}; other
     * classes are wrapped in a {@link PrefsPanelWrapper}.
     * <p>
     * The prefsPath is a period-delimited path 
     * (e.g. "general.matfiles").
     * In this example, "matfiles" is added as a 
     * child of general.
     * </p>
     *
     * @param prefsPath The path.
     * @param className The class name of the panel to register.
     */
    public void registerPanel(String prefsPath, String className) {
        // Called first so the model and the frame whose sizes the factories capture both exist.
        initialize();

        synchronized(fRegistered) {
            // Paths are registered once; a second call with the same path is ignored even if the
            // class name differs.
            if (fRegistered.contains(prefsPath)) {
                return;
            }

            boolean isPrefsEditorPanelV1 = false;
            Constructor ctor = null;
            Class cls;
            try {
                cls = Class.forName(className);
                isPrefsEditorPanelV1 = PrefsEditorPanelV1.class.isAssignableFrom(cls);
                if (isPrefsEditorPanelV1) {
                    // Editor panels are built directly and must offer a public constructor taking
                    // the client size.
                    ctor = cls.getConstructor(new Class[] { Dimension.class });
                }
            }
            catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(className + " could not be found");
            }
            catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(className + " must have a constructor taking a Dimension");
            }
            DefaultPrefsPanelFactory factory;
            if (isPrefsEditorPanelV1) {
                // Simply wrap this class as is.
                factory = new DefaultPrefsPanelFactory(cls, ctor, new Object[] {
                                fFrame.getContainer().getClientSize()});
            }
            else {
                // Wrap with prefs panel wrapper for panels not implementing 
                // PrefsEditorPanelV1.
                try {
                    ctor = PrefsPanelWrapper.class.getConstructor(
                            new Class[]{String.class, PrefsContainer.class});
                    factory = new DefaultPrefsPanelFactory(PrefsPanelWrapper.class, ctor,
                            new Object[]{className, fFrame.getContainer()});
                }
                catch (NoSuchMethodException e) {
                    // Reached only if the wrapper loses its (String, PrefsContainer) constructor.
                    throw new IllegalStateException();
                }
            }
            PrefsNode parent = fModel.getRoot();
            String newpath = prefsPath;
            // Check for delimiters.
            int idx = prefsPath.indexOf(".");
            if (idx >= 0) {
                String parpath = prefsPath.substring(0, idx);
                newpath = prefsPath.substring(idx + 1);
                parent = findNode(parpath);
            }

            parent.addChild(new PrefsNode(parent, newpath, null, factory));
            fRegistered.add(prefsPath);
        }
        // Refresh happens outside the lock so the tree shows the new node; it runs even for an
        // ignored duplicate.
        fFrame.refresh();
    }

    /**
     * Unregisters a panel with the given class name.
     * @param prefsPath The path in the preference tree for removal.
     * @param className The class name of the node to unregister.
     */
    public void unregisterPanel(String prefsPath, String className) {
        // The path and the paths below it leave the registered set, so they can be registered
        // again later.
        PrefsNode node = findNode(prefsPath);
        if (node != null) {
            PrefsNode parent = findParent(prefsPath);
            parent.removeChild(node);
            synchronized(fRegistered) {
                fRegistered.remove(prefsPath);
                fRegistered.removeIf(registered -> registered.startsWith(prefsPath + "."));
            }
        }
    }

    static MLPrefsDialog getMLPrefsDialog() {
        // Lazily created and unsynchronized; the dialog instance is shared.
        if (sPrefsDialog == null) {
            sPrefsDialog = new PrefsDialog();
        }
        return sPrefsDialog;
    }

    private static interface NodeFinder {
        public PrefsNode findNode();
    }
}

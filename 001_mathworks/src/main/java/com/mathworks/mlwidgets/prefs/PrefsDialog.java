package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.mlservices.MLPrefsDialog;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.util.Log;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.prefs.DefaultPrefsPanelFactory;
import com.mathworks.widgets.prefs.GenericPrefsDialog;
import com.mathworks.widgets.prefs.PrefsEditorPanelFactory;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsModel;
import com.mathworks.widgets.prefs.PrefsNode;
import com.mathworks.widgets.prefs.PrefsUtils;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;

/**
 * Implementation of the MATLAB preferences dialog
 * 
 */
public class PrefsDialog implements MLPrefsDialog {

    /**
     * Preferences dialog strings
     */
    private static ResourceBundle sRes
        = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    /**
     * Preferences model
     */
    private PrefsModel fModel;

    /**
     * Preferences dialog
     */
    private PrefsDialogFrame fFrame;

    /**
     * Panels which have been registered with this preferences dialog
     */
    private final Set<String> fRegistered = new TreeSet<String>();

    /**
     * Create the model and frame if needed, and register the default panels
     * the first time the model is created.
     */
    private void initialize() {
        // The model is built once per dialog object and kept across frame closes, so default
        // panels are registered only on the call that creates it; a closed frame is recreated
        // later without re-registering.
        boolean firstTime = false;
        if (fModel == null) {
            // Create an empty model
            final ArrayList<PrefsNode> nodes = new ArrayList<PrefsNode>(1);
            fModel = new PrefsModel(nodes);
            firstTime = true;
        }
        if (fFrame == null) {
            final Desktop desktop = MatlabDesktopServices.getDesktop();
            if (desktop != null) {
                // With a desktop present the frame is parented to its main frame; without one (for
                // example no desktop running) it is created standalone.
                fFrame = new PrefsDialogFrame(desktop.getMainFrame());
            } else {
                fFrame = new PrefsDialogFrame();
            }
            fFrame.getWindow().addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent we) {
                    if (fFrame != null) {
                        // The selected node is saved statically before dropping the frame, so a
                        // later showPrefsDialog() with no argument reopens at the same page even
                        // in a new frame.
                        sLastArea = fFrame.getNavigator().getSelectedNode();
                    }
                    // Clearing the field makes the next initialize() build a fresh frame, because
                    // a closed window is not reused.
                    fFrame = null;
                }
            });
        }
        if (firstTime) {
            // Runs after the frame exists, since registerPanel reads fFrame for the client size
            // and calls fFrame.refresh(); registering before the frame is created would fail.
            PrefsDialogRegistrar.preRegisterPanels(this);
        }
    }

    /**
     * Show the last visited page in this preferences dialog.
     * 
     * @see MLPrefsDialog#showPrefsDialog()
     */

    public void showPrefsDialog() {
        // sLastArea is null until a frame has been closed once, in which case the finder returns
        // null and the dialog opens without changing the selection.
        showPrefsDialog(sLastArea);
    }

    /**
     * Show a specific area in the preferences dialog.
     * 
     * @see MLPrefsDialog#showPrefsDialog(String)
     */

    public void showPrefsDialog(String label) {
        doShowPrefsDialog(label);
    }

    /**
     * Show last visited area in the preferences dialog. If it is already
     * showing, bring its window to the front.
     * 
     * If the dialog is not already showing, this method shows the dialog,
     * selecting the last visited area or, if there is none, the provided
     * "area".
     * 
     * @see MLPrefsDialog#showLastPrefsDialog(String)
     */
    public void showLastPrefsDialog(final String area) {
        final ToFrontRunnable runnable = new ToFrontRunnable();
        if (EventQueue.isDispatchThread()) {
            // The visibility check and toFront must run on the event thread; when already on it,
            // invokeAndWait would not be usable, so the runnable is run directly.
            runnable.run();
        } else {
            try {
                AWTUtilities.invokeAndWait(runnable);
            } catch (Throwable t) {
                // A failure while waiting is only logged; iBroughtToFront then stays false and the
                // dialog is shown as if it were closed.
                Log.logThrowable(t);
            }
        }
        // Only when no visible window was brought forward is the dialog opened, preferring the
        // remembered page over the requested one.
        if (!runnable.iBroughtToFront) {
            if (sLastArea != null) {
                showPrefsDialog(sLastArea);
            } else {
                showPrefsDialog(area);
            }
        }
    }

    /**
     * Utility to determine if a node path provided corresponds to a child of a
     * matlab product node.
     */
    public boolean isChildOfMatlabProduct(final String nodePath) {
        // Requires initialize() to have run; with assertions off a null model fails with a
        // NullPointerException instead.
        assert (fModel != null) : "model cannot be null -- initialize not called";
        final Iterator iter = fModel.getAllNodesWithComponents().iterator();
        boolean found = false;
        while (iter.hasNext() && !found) {
            final PrefsNode node = (PrefsNode) iter.next();
            // This is a substring match against the path, so a node whose name appears anywhere in
            // nodePath counts, not only a matching path segment.
            if (nodePath.contains(node.getName())) {
                if (isMATLABChild(node)) {
                    found = true;
                }
            }
        }
        return found;
    }

    private boolean isMATLABChild(PrefsNode node) {
        PrefsNode parent = node.getParent();
        boolean found = false;
        // Walks every ancestor, so grandchildren and deeper nodes of the MATLAB node are also
        // reported as MATLAB children; the node itself is not checked.
        while (parent != null && !found) {
            if (parent.getName().equals(PrefsDialogRegistrar.MATLAB_PRODUCT)) {
                found = true;
            } else {
                parent = parent.getParent();
            }
        }

        return found;
    }

    private boolean isProductNode(final String area) {
        final Iterator iter = fModel.getAllNodesWithComponents().iterator();
        boolean found = false;
        while (iter.hasNext() && !found) {
            final PrefsNode node = (PrefsNode) iter.next();
            // Compares the full long name exactly, unlike the substring test in
            // isChildOfMatlabProduct.
            if (node.getLongName().equals(area)) {
                if (node.isProductNode()) {
                    found = true;
                }
            }
        }
        return found;
    }

    private static PrefsDialog sPrefsDialog;
    private static PrefsNode sLastArea;

    /**
     * Attempt to move the Prefs dialog Frame to the front of any other desktop
     * frames. Sets iBroughtToFront to true if this is successful.
     */
    private class ToFrontRunnable implements Runnable {
        /**
         * Written on the event thread and read by the caller after invokeAndWait returns, so the
         * caller sees the result only once the runnable has finished.
         */
        boolean iBroughtToFront;

        public void run() {
            if (fFrame != null && fFrame.getWindow().isVisible()) {
                fFrame.getWindow().toFront();
                iBroughtToFront = true;
            }
        }
    }

    /**
     * Show "node" in the preferences dialog, bringing its window to the
     * front.
     * 
     * @see MLPrefsDialog#showPrefsDialog(String)
     */
    private void showPrefsDialog(final PrefsNode node) {
        showPrefsDialog(new NodeFinder() {
            public PrefsNode findNode() {
                return node;
            }
        });
    }

    private interface NodeFinder {
        PrefsNode findNode();
    }

    private void doShowPrefsDialog(final String toShow) {
        showPrefsDialog(new NodeFinder() {
            public PrefsNode findNode() {

                String currentNodeToShow = toShow;
                // Product nodes and null are used as given; other areas that belong under MATLAB
                // get the "MATLAB." prefix so a bare name such as "Fonts" resolves to
                // "MATLAB.Fonts".
                if (!isProductNode(toShow) && toShow != null) {
                    if (isChildOfMatlabProduct(toShow) && !toShow.startsWith(PrefsDialogRegistrar.MATLAB_PRODUCT)) {
                        currentNodeToShow = PrefsDialogRegistrar.MATLAB_PRODUCT_ROOT_STRING + toShow;
                    }
                }
                PrefsNode node = PrefsDialog.this.findNode(currentNodeToShow);
                // A null or unknown area falls back to the top MATLAB node, so a bad name still
                // opens a page.
                if (node == null) {
                    // if the node specified is not found, show the main
                    // MATLAB node instead
                    node = PrefsDialog.this.findNode(PrefsDialogRegistrar.MATLAB_PRODUCT);
                }
                return node;
            }
        });
    }

    /**
     * Show the preferences dialog and bring its window to the front, then
     * select the node found by "finder" if there is one.
     * 
     * @see MLPrefsDialog#showPrefsDialog(String)
     */
    private void showPrefsDialog(final NodeFinder finder) {
        final Runnable runnable = new Runnable() {
            public void run() {
                // initialize() runs inside the runnable so the model and frame are created on the
                // event thread.
                initialize();
                fFrame.getWindow().setVisible(true);
                fFrame.getWindow().toFront();
                // The finder runs after initialize(), because the string-based finder searches
                // fModel and needs it to exist.
                final PrefsNode node = finder.findNode();
                if (node != null) {
                    fFrame.getNavigator().show(node);
                }
            }
        };
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            try {
                AWTUtilities.invokeAndWait(runnable);
            } catch (Throwable t) {
                Log.logThrowable(t);
            }
        }
    }

    /**
     * The preferences dialog frame.
     */
    private class PrefsDialogFrame extends GenericPrefsDialog {

        /**
         * Create the preferences dialog frame, set its title and add the panels
         * contained in this object.
         */
        PrefsDialogFrame() {
            this(null);
        }

        /**
         * Create the preferences dialog frame, set its title and add the panels
         * contained in this object.
         */
        PrefsDialogFrame(final MJFrame mainframe) {
            // fModel must already be set here; initialize() creates the model before the frame for
            // this reason.
            super(Type.FRAME, sRes.getString("dialog.title"), fModel, mainframe);

            // Name the window and tree components
            getWindow().setName("PreferencesWindow");
            getTree().getAccessibleContext().setAccessibleName(
                        sRes.getString("prefsdialog.acc.tree"));
            getTree().setName("Preference Panel Tree");
        }

        public JComponent getTree() {
            return getNavigator().getComponent();
        }
    }

    /**
     * Gets the child of the root node corresponding to the supplied id. May return null.
     * 
     * @param path
     *            a "." separated tree path
     * @return the child of the root node corresponding to the supplied id.
     */
    private PrefsNode findNode(final String path) {
        assert (fModel != null) : "model cannot be null -- initialize not called";
        if (path == null) {
            return null;
        }
        // Returns null when no node matches the path.
        return PrefsUtils.findByDelimitedPath(fModel, path, ".");
    }

    private PrefsNode findParent(final String path) {
        assert (fModel != null) : "model cannot be null -- initialize not called";
        return PrefsUtils.findParentByDelimitedPath(fModel, path, ".");
    }

    /**
     * Adds a preferences panel to this object's collection of panels.
     * 
     * @param id
     *            the "." separated path of the panel in the preferences tree
     * @param className
     *            the name of the class to be displayed for the panel. A
     *            PrefsEditorPanelV1 implementation must have a constructor
     *            which takes a java.awt.Dimension instance; other classes
     *            are wrapped in a PrefsPanelWrapper.
     * @param isPlugin
     *            whether the node is a product node
     */
    public void registerPanel(final String id,
                              final String className,
                              final boolean isPlugin) throws ClassNotFoundException {

        initialize();

        synchronized (fRegistered) {
            // A repeated id is ignored, so registering the same path twice adds only one node and
            // keeps the first class.
            if (fRegistered.contains(id)) {
                return;
            }
            final PrefsEditorPanelFactory factory = getPrefsEditorPanelFactory(className);
            PrefsNode parent = fModel.getRoot();
            String delimitedPath = id;
            String label = id;
            // Only the last "." splits the id: "MATLAB.Fonts.Custom" gives parent path
            // "MATLAB.Fonts" and label "Custom"; an id without a dot goes under the root.
            final int delim = delimitedPath.lastIndexOf(".");
            if (delim >= 0) {
                delimitedPath = id.substring(0, delim);
                label = id.substring(delim + 1);
                // The parent path must already be registered, so parents have to be registered
                // before their children; otherwise parent is null and addChild fails.
                parent = findNode(delimitedPath);
            }
            final PrefsNode child = new PrefsNode(parent, label, null, factory);
            child.setProductNode(isPlugin);
            parent.addChild(child);
            fRegistered.add(id);
        }
        // Outside the lock, and reached only for new ids; duplicates return before the refresh.
        fFrame.refresh();
    }

    private PrefsEditorPanelFactory getPrefsEditorPanelFactory(final String className) {
        PrefsEditorPanelFactory factory = null;
        Constructor<?> ctor = null;
        // determine whether the class to wrap is instance of Prefs panel
        boolean isInstanceOfPrefsEditorPanelV1;
        Class<?> delegateClass;
        try {
            delegateClass = Class.forName(className);
            // Class is instanceOf PrefsEditorPanelV1
            isInstanceOfPrefsEditorPanelV1 = PrefsEditorPanelV1.class.isAssignableFrom(delegateClass);
            if (isInstanceOfPrefsEditorPanelV1) {
                ctor = delegateClass.getConstructor(Dimension.class);
            }
        } catch (NoSuchMethodException nsme) {
            final String message = className + " must have a constructor taking a Dimension";
            throw new IllegalArgumentException(message);
        } catch (ClassNotFoundException cnf) {
            final String message = className + " no class matches the supplied argument";
            throw new IllegalArgumentException(message);
        }
        if (isInstanceOfPrefsEditorPanelV1) {
            factory = new DefaultPrefsPanelFactory(delegateClass,
                                                   ctor,
                                                   new Object[] {
                                                       fFrame.getContainer().getClientSize()
                                                   });
        } else {
            // implement as a wrapped implementation of PrefsEditorPanelV1
            try {
                factory = new DefaultPrefsPanelFactory(
                                                       PrefsPanelWrapper.class,
                                                       PrefsPanelWrapper.class.getConstructor(String.class,
                                                                                              ReturnRunnable.class),
                                                       new Object[] {
                                                           className,
                                                           new ReturnRunnable<Dimension>() {
                                                               public Dimension run() {
                                                                   return fFrame.getContainer().getClientSize();
                                                               }
                                                           }
                                                       });
            } catch (NoSuchMethodException e) {
                // PrefsPanelWrapper is expected to declare a (String, ReturnRunnable) constructor,
                // so a missing one is treated as an internal error, not a bad argument.
                throw new IllegalStateException();
            }
        }
        return factory;
    }

    /**
     * Remove the panel identified by the id provided.
     * 
     * @param id
     *            any "." separated path to the child node.
     * @param className
     *            an ignored parameter.
     * @see MLPrefsDialog#unregisterPanel(String, String)
     */
    public void unregisterPanel(final String id, final String className) {
        // Without an initialized model the assertion in findNode fires; unknown ids are ignored.
        final PrefsNode child = findNode(id);
        if (child != null) {
            final PrefsNode parent = findParent(id);
            parent.removeChild(child);
            synchronized (fRegistered) {
                fRegistered.remove(id);
                fRegistered.removeIf(registered -> registered.startsWith(id + "."));
            }
        }
    }

    /**
     * Get the singleton object which is registered to provide Prefs
     * implementation in this JVM.
     */
    static MLPrefsDialog getMLPrefsDialog() {
        // Lazy creation without locking; callers are expected to reach this from one thread at a
        // time.
        if (sPrefsDialog == null) {
            sPrefsDialog = new PrefsDialog();
        }
        return sPrefsDialog;
    }
}

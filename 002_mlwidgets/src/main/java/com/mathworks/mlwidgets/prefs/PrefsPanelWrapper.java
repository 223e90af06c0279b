package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.widgets.prefs.PrefsContainer;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;

import java.awt.Dimension;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;

/**
 * Wrapper that implements the PrefsEditorPanelV1 interface to keep our
 * old prefs editor panel functionality alive.
 *
 */
public class PrefsPanelWrapper implements PrefsEditorPanelV1 {
    /**
     * Null until the first getComponent call; commitChanges and cancelChanges dereference it, so
     * they need the panel to have been created first.
     */
    private JComponent fComponent;
    private final String fClassName;
    private final PrefsContainer fContainer;
    private final PrefsHelp fHelp;
    
    
    /** Set of class names of initialized panels; currently never populated.
     */
    private static final Set<String> sInitialized = new TreeSet<String>();


    /**
     * Constructor
     *
     * @param theClassName The name of the class that implements our prefs panel
     *
     * @param theContainer The container this panel is associated with.
     *
     * @throws IllegalArgumentException If theContainer is null.
     * @throws IllegalArgumentException If theClassName is null.
     */
     public PrefsPanelWrapper(String theClassName, PrefsContainer theContainer) {
     
        // Both arguments are required because every reflective call below resolves the panel class
        // by name and getComponent reads the container's client size.
        if (theContainer == null || theClassName == null) throw new IllegalArgumentException();

        fClassName = theClassName;
        fContainer = theContainer;

        // Help info is looked up once, at construction; a class that offers no usable getHelpInfo
        // leaves this null for good.
        fHelp = getHelpInfo(fClassName);
    }
    
    
    public PrefsHelp getHelp() {
        return fHelp;
    }
    
    /**
     * Take some action when the "help" button is clicked in the Prefs editor
     */
    public void doHelp() {
        // getHelp may return null when the panel class gave no help pair, and this line would then
        // throw NullPointerException.
        final PrefsHelp help = getHelp();
        MLHelpServices.displayTopic(help.getHelpMapPath(), help.getHelpTopicKey());
    }
    
     
    /**
     * Return true if the changes in this panel are valid.
     * @param theNode The node this panel is registered with.
     */
    public boolean validateChanges(PrefsNode theNode) {
        // Errors are not reported here, so a missing validatePrefsPanel method, or one that fails,
        // yields null.
        Boolean value = (Boolean) callClassMethod(fClassName, "validatePrefsPanel", false);
        // A null result counts as valid, so classes without a validatePrefsPanel method never
        // block a commit.
        return value == null || value.booleanValue();
    }
    
     
    /**
     * Tell the panel class to commit its changes.
     * @param theNode The node this panel is registered with.
     */
    public void commitChanges(PrefsNode theNode) {
        commitChanges(true);
    }
    
    
    /**
     * Tell the panel class to discard its changes.
     * @param theNode The node this panel is registered with.
     */
    public void cancelChanges(PrefsNode theNode) {
        // Inform the panel that changes should not be saved.
        commitChanges(false);
    }

    /**
     * Return the top-level component for the panel associated with the node.
     * The component is created on the first call and reused afterwards.
     * @param theNode The node this panel is registered with.
     */
    public JComponent getComponent(PrefsNode theNode) {
        // The panel class is asked to build its component only once; later calls reuse it even if
        // the client size has changed.
        if (fComponent == null) {
            // If creation fails this stays null, so the next call tries to create the panel again.
            fComponent = createPanel(fClassName, fContainer.getClientSize(),  true);
        }
        return fComponent;
    }

    
    /**
     * This wrapper cannot detect pending edits.
     * @return false
     */
    public boolean canDetectPendingEdits(PrefsNode theNode) {
        return false;
    }
    
    
    /**
     * Not supported by this wrapper.
     * @param theNode The prefs node underlying the panel to be checked for pending edits.
     * @throws UnsupportedOperationException always.
     */
    public boolean hasPendingEdits(PrefsNode theNode) {
        throw new UnsupportedOperationException();
    }
    
    

     /**
     * Calls the static method createPrefsPanel of the specified class
     * to create a prefs panel, then calls its initPrefsPanel method.
     *
     * @param theClassName The name of the class to use.
     *
     * @param thePanelSize The size of the panel, in pixels.
     *
     * @param theReportErrorsFlag True to report all errors to standard
     *                               error, false to fail silently if any
     *                               error occurs.
     *
     * @return The created panel, or null if an error occurred.
     */
    private JComponent createPanel(String theClassName,
                                       Dimension thePanelSize,
                                       boolean theReportErrorsFlag)
    {
        Object preferenceInstance = null;
        
        Method method = null;
        Object[] methodArgs = null;
        
        try {
            // Any failure from here on, including a missing class, ends in the catch below and
            // leaves preferenceInstance null.
            Class cl = Class.forName(theClassName);
            
            // First try for a version of the createPrefsPanel that takes
            //  a Dimension parameter:
            Class[] argClasses = new Class[1];
            argClasses[0] = Dimension.class;
            
            try {
                // getMethod only finds public methods, so a non-public createPrefsPanel(Dimension)
                // falls through to the no-argument form.
                method = cl.getMethod("createPrefsPanel", argClasses);
                methodArgs = new Dimension[1];
                methodArgs[0] = thePanelSize;
            }
            catch (Exception e) {
                // OK, so can't find that one.  Just go on...
            }
            
            // If we couldn't find a method that takes a Dimension, look for
            //  an older-style one that takes no parameters:
            if (method == null) {
                method = cl.getMethod("createPrefsPanel");
                methodArgs = new Object[0];
            }
            
            // The receiver is null because createPrefsPanel must be static; an instance method
            // makes invoke throw and no panel is created.
            preferenceInstance = method.invoke(null, methodArgs);
        }
        catch (Exception e) {
            // if desired, write a message to stderr, including the exception
            if (theReportErrorsFlag) {
                System.err.println("PrefsDialog: unable to find class " +
                    theClassName + ", with method " + "createPrefsPanel" + ".");
                e.printStackTrace();
            }
        }
        
        // Let the class initialize its panel, if it supports that
        callClassMethod(
                theClassName,
                "initPrefsPanel",
                false);

        // A non-JComponent return value throws ClassCastException here, outside the try block.
        return (JComponent)preferenceInstance;
    }


    /**
     * Calls a public static no-argument method on the named class and returns its result, or null
     * when the class, the method or the call fails.
     */
    private static Object callClassMethod(String theClassName, String theMethod, boolean theReportErrorsFlag) {
        Class cl = null;
        Object obj = null;

        try {
            cl = Class.forName(theClassName);

            Method mth = cl.getMethod(theMethod);
            obj = mth.invoke(null);
        }
        catch (Exception e) {
            // if desired, write a message to stderr, including the exception
            if (theReportErrorsFlag) {
                // cl is still null when Class.forName itself failed, so the message then shows
                // "null" rather than the class name.
                System.err.println("PrefsDialog: unable to find class " +
                    cl + ", with method " + theMethod + ".");
                e.printStackTrace();
            }
        }

        return obj;
    }


    /**
     * After hitting OK or Cancel, this method allows a user prefs class to commit/cancel changes
     *
     * @param theOKFlag True if user clicked OK, false if user clicked Cancel
     *
     */
    private void commitChanges(boolean theOKFlag) {

        // The method is looked up on the runtime class of the created component, not on
        // fClassName; the two can differ when createPrefsPanel returns another type.
        Class obj = fComponent.getClass();

        try {
            // Only a static commitPrefsChanges(boolean) taking a primitive boolean is found; a
            // method taking Boolean does not match.
            Method mth = obj.getMethod("commitPrefsChanges", new Class[] {Boolean.TYPE});
            // The receiver is null, so an instance commitPrefsChanges fails and is reported by the
            // generic catch below.
            mth.invoke(null, theOKFlag ? Boolean.TRUE : Boolean.FALSE);
        }
        // the user didn't supply the method
        catch (NoSuchMethodException e) {
            System.err.println("PrefsDialog.commitChanges: unable to find method commitPrefsChanges in class " +
                obj + ".");
        }
        catch (Exception e) {
            // write a message to stderr
            System.err.println("PrefsDialog.commitChanges: exception detected in method commitPrefsChanges in class " +
                obj + ".");
        }
    }


    /**
     * Return help info for the specified preference prefs panel class.
     *
     * @param theClassName The name of the class to return information on.
     *
     * @return The help info built from the two strings returned by the
     *         class's getHelpInfo method.
     *         Return null if no help is specified.
     *
     */
    private static PrefsHelp getHelpInfo(String theClassName)
    {
        if (theClassName == null) return null;
        
        // don't complain if they don't have a prefs panel object
        try {
            // getMethod never returns null; a missing method throws NoSuchMethodException, which
            // the catch turns into a null result.
            if (Class.forName(theClassName).getMethod("getHelpInfo") == null) {
                return null;
            }
        
            final Object obj = callClassMethod(theClassName, "getHelpInfo", false);
            // Exactly two strings are required, the help map path then the topic key; any other
            // shape means no help.
            if (obj == null || !(obj instanceof String[]) ||
                ((String[]) obj).length != 2)
            {
                return null;
            }
            else {
                final String[] help = (String[]) obj;
                return new PrefsHelp(help[0], help[1]);
            }
        }
        catch (Exception e) {
            return null;
        }
    }
    

}

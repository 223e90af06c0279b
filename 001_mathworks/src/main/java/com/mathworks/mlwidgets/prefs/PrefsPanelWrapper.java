package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.prefs.PrefsEditorPanelV1;
import com.mathworks.widgets.prefs.PrefsHelp;
import com.mathworks.widgets.prefs.PrefsNode;

import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;

/**
 * <P/>
 * PrefsPanelWrapper wraps a callback class that is to be called from the {@link com.mathworks.widgets.prefs.PrefsDialog}.
 * The callback class's public static methods are looked up and invoked by reflection.
 * <p/>
 */
public class PrefsPanelWrapper implements PrefsEditorPanelV1 {

	/**
	 * Created lazily by getComponent, so it stays null until the dialog first asks for the panel.
	 */
	private JComponent fComponent;
    private final String fClassName;
    private final ReturnRunnable<Dimension> fContainerSize;
    private final PrefsHelp fHelp;
    
    /**
     * Shared by all wrappers; nothing in this class reads or writes it.
     */
    private static final Set<String> sInitialized = new TreeSet<String>();
     
	/**
	 * PrefsPanelWrapper wraps a callback class that is to be called from the PrefsDialog.
	 * 
	 * @param className the name of the callback class that provides the editor panel's core functionality.
	 * @param fContainerSize a return runnable whose <code>run()</code> method returns the size the dialog will display.
	 * @throws IllegalArgumentException if one of the passed parameters is equal to <code>null</code>.
	 */
	public PrefsPanelWrapper(String className,
			final ReturnRunnable<Dimension> fContainerSize) {
        // Both arguments are required up front because the class name is resolved by reflection at
        // once and the size supplier is called later with no null check.
        if (fContainerSize == null || className == null) {
            throw new IllegalArgumentException();
        }
        this.fClassName = className;
        this.fContainerSize = fContainerSize;
        // Help is looked up once here, so a class whose getHelpInfo fails or returns a bad value
        // leaves fHelp null for the wrapper's lifetime.
        this.fHelp = getHelpInfo(fClassName);
	}

    public PrefsHelp getHelp() {
        return fHelp;
    }

    public void doHelp() {
        // getHelp can return null, in which case this dereference throws.
        final PrefsHelp help = getHelp();
        MLHelpServices.displayTopic(help.getHelpMapPath(), help.getHelpTopicKey());
    }

    public void dispose() {}

    public boolean validateChanges(final PrefsNode node) {
        // Errors are not reported, so a missing validatePrefsPanel method or a failing call yields
        // null.
        final Boolean b = (Boolean) callClassMethod(fClassName, "validatePrefsPanel", false);
        // A null result (no such method, non-Boolean failure) counts as valid, so panels without a
        // validator never block the dialog.
        return b == null || b;
    }

    public void commitChanges(final PrefsNode node) {
    	commitChanges(true);
    }
    
    public void cancelChanges(final PrefsNode node) {
    	commitChanges(false);
    }

    public JComponent getComponent(final PrefsNode node) {
    	// The panel is built only once per wrapper; later calls return the same component even if
    	// creation failed and left it null.
    	if(fComponent == null) {
    		fComponent = createPanel(fClassName, fContainerSize, true);
    	}
        return fComponent;
    }

    public boolean canDetectPendingEdits(final PrefsNode node) {
        return false;
    }

    public boolean hasPendingEdits(final PrefsNode node) {
        throw new UnsupportedOperationException();
    }

    @SuppressWarnings({"unchecked"})
    private JComponent createPanel(final String className,
                                   final ReturnRunnable<Dimension> size,
                                   final boolean reportErrors) {
        Object obj = null;
        try {
            final Class<?> clas = Class.forName(className);
            // The one-argument signature looked up first is createPrefsPanel(Dimension).
            final Class<?> types[] = new Class<?>[1];
            types[0] = Dimension.class;
            Method m = null;
            Object[] args = null;
            try {
                m = clas.getMethod("createPrefsPanel", types);
                args = new Dimension[1];
                // The size is taken from the supplier at creation time, not when the wrapper is
                // built.
                args[0] = size.run();
            } catch (final Exception e) {
                // createPrefsPanel with one argument failed - call
                // createPrefsPanel with no args
            }
            // Reached when the Dimension overload is missing or the size supplier threw, and then
            // only the no-argument createPrefsPanel is tried.
            if (m == null) {
                // Call createPrefsPanel with no args
                m = clas.getMethod("createPrefsPanel");
                args = new Object[0];
            }
            // A null first argument makes this a static call; an instance method here would fail
            // and fall into the catch.
            obj = m.invoke(null, args);
        } catch (final Exception e) {
        	if (reportErrors) {
                String message = null;
                if (e instanceof InvocationTargetException) {
                    // Unwraps the reflective wrapper so the message names the exception actually
                    // thrown inside createPrefsPanel.
                    message = "PrefsDialog: " + e.getCause().getClass().getName() + " invoking " + className
                            + ".createPrefsPanel: " + e.getCause().getMessage();
                } else if (e instanceof NoSuchMethodException) {
                    message = "PrefsDialog: unable to find class "
                            + className + ", with method createPrefsPanel.";
                } else {
                    message = "PrefsDialog: exception attempting to invoke "
                            + className + ".createPrefsPanel.";
                }
                System.err.println(message);
                e.printStackTrace();
            }
        }
        // Runs even when creation failed, so initPrefsPanel may be called with no panel in place.
        callClassMethod(className, "initPrefsPanel", false);  // Ok to ignore the result
        // Null when creation failed; the caller stores that null and will retry nothing.
        return (JComponent) obj; 
    }

    /*
     * Calls the given class's given public static no-argument method and returns its result
     */
    private static Object callClassMethod(final String fClassName,
                                          final String name,
                                          final boolean reportErrors) {
        // Declared outside the try so the error message can show it, though it prints null when
        // Class.forName itself failed.
        Class<?> cls = null;
        Object obj = null;
        try {
            cls = Class.forName(fClassName);
            final Method m = cls.getMethod(name);
            // Static, no-argument call only; any failure, including a missing method, returns null
            // rather than throwing.
            obj = m.invoke(null);
        } catch (final Exception e) {
        	if (reportErrors) {
                System.err.println("PrefsDialog: unable to find class " + cls
                        + ", with method " + name + ".");
                e.printStackTrace();
            }
        }
        return obj;
    }
    
    private void commitChanges(final boolean okChosen) {
        // Dispatches on the callback class named by fClassName, so commitPrefsChanges must be a
        // static method of that class.
        Class<?> fPanelClass = null;
        try {
            fPanelClass = Class.forName(fClassName);
            // Boolean.TYPE matches a primitive boolean parameter; a method declared with Boolean
            // would not be found.
            fPanelClass.getMethod("commitPrefsChanges", Boolean.TYPE)
                       .invoke(null, okChosen);
        } catch (final NoSuchMethodException e) {
            System.err.println("PrefsDialog.commitChanges: unable to find method commitPrefsChanges in class " +
                               fPanelClass + ".");
        } catch (final Exception e) {
            System.err.println("PrefsDialog.commitChanges: exception detected in method commitPrefsChanges in class " +
                               fPanelClass + ".");
            e.printStackTrace();
        }
    }
    
    private static PrefsHelp getHelpInfo(String className) {
        if (className == null) {
            return null;
        }
        try {
            final Class<?> cls = Class.forName(className);
            final Method m = cls.getMethod("getHelpInfo");
            // getMethod throws rather than returning null, so this branch is never taken; a
            // missing method goes to the catch.
            if (m == null) {
                return null;
            }
            final Object info = callClassMethod(className, "getHelpInfo", false);
            // The result must be exactly two strings, the help map path then the topic key;
            // anything else disables help.
            if (info == null || !(info instanceof String[]) || ((String[]) info).length != 2) {
                return null;
            }
            final String[] sa = (String[]) info;
            return new PrefsHelp(sa[0], sa[1]);
        } catch (Exception e) {
            return null;
        }
    }
}

package com.mathworks.mlwidgets.inspector;

import com.jidesoft.icons.IconsFactory;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.util.DebugUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.util.GUIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Action for a Help button. It stays disabled until a lookup in MATLAB returns helpview arguments
 * for the object's class and the property topic.
 */
public final class HelpAction extends AbstractAction 
{
    /**
     * Volatile, because it is written on the EDT callback and read when the button is pressed.
     */
    private volatile String[]         helpViewArgs;
    private final boolean             showInHelpBrowser;

    private volatile Component   owner;
    private volatile Dimension   helpWinSize;

    private volatile String         errMsg;
    private static volatile boolean debug = false;

    public static void enableDebugging(boolean en) 
    {
        debug = en;
    }
    private static final ResourceBundle resBundle;
    static 
    {
        ResourceBundle tmp = null;
        try 
        {
            // If the bundle is missing, resBundle stays null and the constructor fails with a
            // NullPointerException on getString.
            tmp = ResourceBundle.getBundle("com.mathworks.mlwidgets.inspector.resources.RES_PropView"); //$NON-NLS-1$
        } 
        catch (final MissingResourceException ex) 
        {
            assert DebugUtils.outputException(ex);
        }
        assert(tmp != null);
        resBundle = tmp;
    }

    /**
     * Creates a Help action for the given object and property topic.
     * The action stays disabled until help for the topic has been found.
     * @param obj the object, or an array whose first element is used
     * @param topic the property topic
     * @param showInHelpBrowser true to show help in the help browser rather than the context help window
     */
    public HelpAction(final Object obj, final String topic, final boolean showInHelpBrowser) {

        if (obj == null) 
            throw new IllegalArgumentException("Argument obj must not be null"); //$NON-NLS-1$ 
        
        if (topic == null) 
            throw new IllegalArgumentException("Argument topic must not be null"); //$NON-NLS-1$

        // For an array, only the first element decides the help class; an empty array fails the
        // assertion, or throws ArrayIndexOutOfBoundsException when assertions are off.
        Object ohbj = null;
        if (obj instanceof Object[]) 
        {
            final Object[] objects = (Object[]) obj;
            assert (objects.length > 0);
            ohbj = objects[0];
        }
        else 
            ohbj = obj;
        this.showInHelpBrowser = showInHelpBrowser;

        // Initialize the Action:
        putValue(Action.NAME, GUIUtils.getStandardDialogString(GUIUtils.DialogStringType.HELP_BUTTON));
        putValue(Action.SHORT_DESCRIPTION, resBundle.getString("helpaction.nohelp")); //$NON-NLS-1$
        putValue(Action.SMALL_ICON, IconsFactory.getImageIcon(InspectorUIResources.class, 
                InspectorUIResources.HELP_ICON16x16));
        // Set disabled before init, because init may enable the action synchronously when MATLAB
        // is not available.
        setEnabled(false);
        init(ohbj, topic);
    }

    @Override
    public String toString() 
    {
        return new ToStringBuilder(this).append("helpViewArgs", helpViewArgs).append("showInHelpBrowser",
                showInHelpBrowser).
                append("isEnabled", isEnabled()).
                append("errMsg", errMsg).
                        append("shortDescription", getValue(Action.SHORT_DESCRIPTION)).
                                toString();
    }

    public void setOwner(final Component owner) 
    {
        this.owner = owner;
    }

    public void setContextHelpWindowSize(int width, int height) 
    {
        // Negative sizes are turned positive, so a width of -300 becomes 300.
        helpWinSize = new Dimension(Math.abs(width), Math.abs(height));
    }

    private void init(final Object obj, final String topic) 
    {
        // With assertions enabled, check that a valid docroot is set. If not, record
        // a message and return, leaving the Help button disabled.
        if (Matlab.isMatlabAvailable() && DebugUtils.areAssertionsEnabled()) 
        {
            // This check runs only when assertions are on; a failure leaves errMsg set and the
            // action disabled.
            boolean docRootSet = false;
            final String rootPath = MLHelpServices.getDocRoot();
            if (rootPath != null) 
            {
                docRootSet = MLHelpServices.setDocRoot(rootPath);
            }
            if (!docRootSet) 
            {
               errMsg = "docroot is not set, make sure to set it by clicking menu Start->Internal Tools->Set docroot->Promoted doc"; //$NON-NLS-1$
               return;
            }
        }

        final MatlabCallable<String[]> task = new MatlabCallable<String[]>() 
        {
            public void callOnEdt(final String[] args, final boolean normalCompletion) 
            {
                // An abnormal completion leaves helpViewArgs null and the action disabled.
                if (!normalCompletion) return;
                
                if ( ( args == null ) || ( args.length == 0) )
                {
                    if (debug)
                    {
                        assert(DebugUtils.warning(
                           "Invalid empty class name"));            
                    }
                    return;
                }
                
                // Stored before the blank check, so helpViewArgs may be set while the action stays
                // disabled.
                helpViewArgs = args;
                
                if (StringUtils.isBlank( args[0] ))
                {
                    if (debug) 
                    {
                        assert(DebugUtils.warning("Path map corresponding to " + topic + " does not exist"));
                    }
                    return;
                }
                else 
                {
                    // We only get here if we have everything we need to display a help page, 
                    // so set the tool tip and enable the action.
                    putValue(Action.SHORT_DESCRIPTION, GUIUtils.getStandardDialogString(GUIUtils.DialogStringType.HELP_BUTTON));
                    setEnabled(true);
                }
            }                    

            public String[] call() throws Exception 
            {
                try 
                {
                    // Three MATLAB calls in order: class name, whether the class has property
                    // help, then the helpview arguments for class and topic. A null from any step
                    // means no help.
                    final Object className = Matlab.mtFeval("matlab.ui.internal.getClassName", //$NON-NLS-1$
                            new Object[] { obj }, 1);
                    if (className == null) 
                    {
                        assert (DebugUtils.warning("Call to matlab.ui.internal.getClassName() failed to return a valid class name")); //$NON-NLS-1$
                        return null;
                    }
                    assert (className instanceof String) : className.getClass().getName();

                    final boolean[] isGood = (boolean[]) Matlab.mtFeval("matlab.internal.doc.reference.classHasPropertyHelp", //$NON-NLS-1$
                            new Object[]{className}, 1);

                    if(!isGood[0]) {
                        return null;
                    }
                    
                    return (String[]) Matlab.mtFeval("matlab.internal.doc.reference.getHelpviewArgs", 
                                                                new Object[] { className, topic }, 1);
                } 
                catch (final Exception ex) 
                {
                    // Should never happen -- and if it does, no help is available.
                    assert(DebugUtils.outputException(ex));
                }
                return null;
            }            
        };    

        if (Matlab.isMatlabAvailable()) 
        {
            MatlabEventQueue.invoke(task);
        } 
        else 
        {   
            // Without MATLAB, run the task directly:
            try 
            {
                // Runs call and callOnEdt synchronously on the current thread; any exception is
                // swallowed, so the action stays disabled.
                task.callOnEdt(task.call(), true);
            } 
            catch (final Exception ex) { /* Ignore */ }
        }
    }

    /** Called when the help button is pushed. */
    public void actionPerformed(final ActionEvent e) 
    {
        assert(helpViewArgs != null);

        if (!showInHelpBrowser) 
        {
            // Uses the owner's size when no explicit size was set; with neither, the help window
            // keeps its own size.
            final Dimension realSize = helpWinSize != null ? helpWinSize : owner != null ? owner.getSize() : null;
            if (realSize != null)
                MLHelpServices.cshSetSize(realSize.width, realSize.height);
            
            if (owner != null) 
            {
                final Point point = calculateScreenLocation();
                if (point != null) 
                {
                    MLHelpServices.cshSetLocation(point.x, point.y);
                }
            }
        }
        // helpview is called once MATLAB is idle rather than directly from the event handler.
        Matlab.whenMatlabIdle(new Runnable() {public void run() { HelpAction.this.openHelp();}});
    }

    private void openHelp( ) 
    {

        Object[] args;
        if ( ! showInHelpBrowser) 
        {
            //-- +1 for the CSHelpWindow argument, and possibly the owner argument
            args = new Object[helpViewArgs.length + 1 + 
                                   (owner != null ? 1 : 0)];

            System.arraycopy( helpViewArgs, 0, args, 0, helpViewArgs.length);
            
            args[helpViewArgs.length]     = "CSHelpWindow";
            if (owner != null) 
                args[helpViewArgs.length+1] = owner;
        } 
        else 
        {
            // The stored array is passed as is, not copied.
            args = helpViewArgs;
        }
        
        try 
        {
            // invoke helpview with no return values
            Matlab.mtFeval("helpview", args, 0);
        } 
        catch (Exception ex) 
        {
            Log.log(ex.toString());
        }
    }
    /**
     * Calculates the location where the cell help window should be placed
     * on the screen.
     * 
     * @return screen location, or null if no owner has been set.
     * @see HelpAction#setOwner(Component)
     */
    private java.awt.Point calculateScreenLocation()
    {
        if (owner == null)
            return null;
        
        //-- Calculate the union of all screen bounds
        Rectangle unionBounds = new Rectangle();
        GraphicsDevice[] screenDevices = GraphicsEnvironment.
                getLocalGraphicsEnvironment().getScreenDevices();
        
        for (GraphicsDevice screenDevice : screenDevices) 
        {
            GraphicsConfiguration[] configs = screenDevice.getConfigurations();
            for (GraphicsConfiguration config : configs) 
            {
                // The union of all screen bounds lets placement span several monitors.
                unionBounds = unionBounds.union(config.getBounds());
            } 
        }

        final Point ownerLocation = owner.getLocationOnScreen();
        final Dimension ownerSize = owner.getSize();
        // Clamped at 0 when the owner extends past the right edge of the screens.
        final double spaceToRight = Math.max(0.0, unionBounds.getMaxX()
                - (ownerLocation.getX() + ownerSize.getWidth()));
        Dimension realSize = helpWinSize != null ? helpWinSize : owner
                .getSize();
        assert(realSize != null);
        
        // place the help window to the right of the owner if it fits there,
        // otherwise to its left
        if (realSize.getWidth() < spaceToRight)
            return new Point(ownerLocation.x + ownerSize.width,
                    ownerLocation.y);
        else
            return new Point(ownerLocation.x - realSize.width,
                    ownerLocation.y);
    }
}

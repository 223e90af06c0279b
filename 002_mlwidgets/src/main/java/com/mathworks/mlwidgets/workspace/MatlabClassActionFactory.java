package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

/**
 * Provides a MATLAB-specific implementation of an ActionFactory.  This factory
 * handles MATLAB callbacks registered for classes in the MatlabCustomClassRegistry.
 */
public class MatlabClassActionFactory
{
    private static Matlab sMatlab = null;
    private static MatlabClassActionFactory sThis = null;

    private MatlabClassActionFactory() {}

  /**
   * Get an array of actions for a given class.  Returns an empty array if no actions
   * are available.
   *
   * @param aNames       array of variable names to consider
   * @param aClassValues array of the classes of all names considered
   * @return an array of actions for this class.
   */
    public static MJAbstractAction[] getClassActions(final String[] aNames,
                                                     final String[] aClassValues)
    {
        if (sThis == null)
        {
            sThis = new MatlabClassActionFactory();
        }
        // Callbacks are offered only when exactly one variable and one class are passed; anything
        // else yields no actions.
        if (aNames.length != 1 || aClassValues.length != 1)
        {
            // only 1 variable can be selected
            return new MJAbstractAction[0];
        }

        String name = aNames[0];
        String clazz = aClassValues[0];

        // Similar-class aliases are resolved here, so a class registered as similar gets the
        // callbacks of the class it maps to.
        Object classinfo = MatlabCustomClassRegistry.getClassCallbacksInformation(clazz);

        if (classinfo == null)
        {
            // no callbacks are registered for this class
            return new MJAbstractAction[0];
        }

        // return a list of the available callbacks
        Object[] infoArray     = (Object[]) classinfo;
        // The registry tuple holds the description at 0, display names at 1 and callback strings
        // at 2; both arrays are assumed to be the same length.
        String[] displayNames  = (String[]) infoArray[1];
        String[] callbackNames = (String[]) infoArray[2];

        MJAbstractAction[] result = new MJAbstractAction[displayNames.length];
        int          index;
        final String pattern = "$1";
        for (int i = 0; i < callbackNames.length; i++)
        {
            String callback = callbackNames[i];

            // Now, substitute in the variable name as an argument into the callback
            index = callback.indexOf(pattern);
            // Every "$1" is replaced by the variable name; the search restarts from the beginning
            // after each replacement, so a name that itself contains "$1" would loop forever.
            while (index != -1)
            {
                callback = callback.substring(0, index) + name +
                                callback.substring(index + pattern.length());
                // Not guaranteed that the variable name will have the exact same length as the
                // replacement strings.
                index = callback.indexOf(pattern);
            }

            result[i] = sThis.new MCAction(displayNames[i], callback);
        }
        return result;
    }

    /**
     * Gets the explanatory description of the class callback mechanism that has been specified
     * using the metaDescription parameter when registering the callbacks for a given class.
     *
     * @param aClassName the class for which a title is being requested.
     * @return the description, or null if no callbacks are registered.
     */
    public static String getClassCallbackMetaDescription(final String aClassName)
    {
        Object classInfo = MatlabCustomClassRegistry.getClassCallbacksInformation(aClassName);
        if (classInfo == null)
        {
            return null;
        }
        Object[] callbackInfo = (Object[]) classInfo;
        return (String) callbackInfo[0];
    }

    /**
     * Simple class to store the data needed for a one-time action.
     */
    class MCAction extends MJAbstractAction
    {
        private String fCallback = null;

        /**
         * Constructor giving the String to fire upon execution of this command.
         *
         * @param aDescription the action's title, the text that shows itself in users' menus.
         * @param aName        the callback to be fired when this action is run
         */
        MCAction(final String aDescription, final String aName)
        {
            super(aDescription);
            fCallback = aName;
        }

        public void actionPerformed(final ActionEvent aEvent)
        {
            // Lazily create the shared Matlab instance.
            if (sMatlab == null)
            {
                sMatlab = new Matlab();
            }

            // The callback string is evaluated as a console command; no observer is passed, so
            // completion is not reported.
            sMatlab.evalConsoleOutput(fCallback, (CompletionObserver) null);
        }
    }
}

package com.mathworks.mlwidgets.workspace;

import java.util.Hashtable;

/**
 * The MatlabCustomClassRegistry manages information about the Matlab
 * custom classes function and custom callback mechanism of the MATLAB
 * Workspace.
 */
public class MatlabCustomClassRegistry
{
    private static Hashtable<String, Object> sClassToMenuInfo = new Hashtable<String, Object>();
    private static Hashtable<String, String> sClassToClass = new Hashtable<String, String>();

    private MatlabCustomClassRegistry() {}

    /**
     * Registers a new set of menus for a given custom class of variables.
     *
     * @param aClasses         the array of classes that should be
     *                         associated with the custom menu callbacks.
     * @param aMetaDescription String describing the basic mechanism of how the
     *                         callbacks work.
     * @param aDisplayNames    The String names of the callbacks as they should
     *                         appear in the UI.
     * @param aCallbacks       The ways to generate said callbacks.
     */
    public static void registerClassCallbacks(final String[] aClasses,
                                              final String aMetaDescription,
                                              final String[] aDisplayNames,
                                              final String[] aCallbacks)
    {
        for (int i = 0; i < aClasses.length; i++)
        {
            Object[] tup = new Object[3];
            tup[0] = aMetaDescription;
            tup[1] = aDisplayNames;
            tup[2] = aCallbacks;
            // Every class in the array shares the same tuple and arrays, and an earlier
            // registration for a class is replaced.
            sClassToMenuInfo.put(aClasses[i], tup);
        }
    }

    /**
     * Registers callbacks for a given array of classes, all of which have
     * the same callbacks as the given class.
     *
     * @param aSimilarClasses The array of strings.  Syntax is as follows:
     *                        ClassName.  For example "uint16".
     * @param aClass          This class is the one that has already been
     *                        registered in this registry.  Again, syntax
     *                        is as follows: ClassName.  e.g. "single".
     */
    public static void registerSimilarClassCallbacks(final String[] aSimilarClasses,
                                                     final String aClass)
    {
        for (int i = 0; i < aSimilarClasses.length; i++)
        {
            // Only stores the link; whether the target is registered is checked at lookup time,
            // and a missing target gives null.
            sClassToClass.put(aSimilarClasses[i], aClass);
        }
    }

    /**
     * Returns the array of Object instances associated with a given class.  The
     * array is of 0. class title 1. display array (String[]) 2. this class's
     * callbacks (String[]).  Returns null if no callbacks are registered for
     * this class.
     */
    public static Object getClassCallbacksInformation(String aClass)
    {
        String _class = aClass;

        // Follow the chain of similar classes to the one that was registered,
        // giving up after 100 steps so that a cycle cannot loop forever.
        String lastVal = null;

        int numChecked = 0;
        // Follows aliases until a class has no further link; the last name reached is the one
        // looked up in the menu map.
        while (_class != null && numChecked < 100)
        {
            lastVal = _class;
            _class = sClassToClass.get(lastVal);
            numChecked++;
        }
        // Reaching 100 steps is treated as a cycle and gives null, even if a chain of exactly 100
        // links would have ended there.
        if (numChecked == 100)
        {
            return null;
        }
        return sClassToMenuInfo.get(lastVal);
    }

    /**
     * Remove callbacks for a given class. Also, unregister the given class if it was previously
     * registered as similar to another class.
     * @param aClass the class to the callbacks of which are going to be unregistered.
     */
    public static void unregisterClassCallbacks(final String aClass)
    {
        // Removes only this class's own entries; aliases that point to it remain and will resolve
        // to null.
        if (sClassToMenuInfo.containsKey(aClass))
        {
            sClassToMenuInfo.remove(aClass);
        }

        if (sClassToClass.containsKey(aClass))
        {
            sClassToClass.remove(aClass);
        }

    }
}

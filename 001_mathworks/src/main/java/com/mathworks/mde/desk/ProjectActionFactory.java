/*
 * Creates a Swing Action by reflection from a simple class name in a fixed package.
 */
package com.mathworks.mde.desk;

import javax.swing.Action;

final class ProjectActionFactory
{
    private ProjectActionFactory() {}

    static Action getAction(final String className)
    {
        try {
            // Class.newInstance needs an accessible no-arg constructor; access or instantiation
            // failures become IllegalStateException.
            return (Action) Class.forName("com.mathworks.project.impl." + className).newInstance();
        } catch (final IllegalAccessException e) {
            throw new IllegalStateException(className + " should have a public constructor", e);
        } catch (final InstantiationException e) {
            throw new IllegalStateException(className + " should have a no-arg constructor", e);
        } catch (final ClassNotFoundException e) {
            // A missing class gives null instead of an exception, so callers must check for null.
            return null;
        }
    }
}

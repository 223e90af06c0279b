/*
 * Declares a pair of calls that take a Swing component to add and later remove.
 */
package com.mathworks.mlwidgets.explorer.util;

import javax.swing.JComponent;

public interface ComponentInjector
{
    public void injectComponent(JComponent injectedComponent);
    public void removeComponent(JComponent removedComponent);
}

// Stand-in for the platform's widget library (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public interface ComponentBuilder {
    default javax.swing.JComponent getComponent() { return null; }
}

// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public interface STPStateManagerFactory {
    /**
     * This stub gives null, while the platform gives its factory.
     */
    static com.mathworks.widgets.STPStateManagerFactory getInstance() { return null; }
    default com.mathworks.widgets.StateManager getStateManager(com.mathworks.widgets.StateConstants.Module module) { return null; }
}

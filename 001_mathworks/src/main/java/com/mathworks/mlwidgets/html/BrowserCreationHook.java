package com.mathworks.mlwidgets.html;

/**
 * Abstract class for an extra initialization step before the first HTML component is created.
 */
public abstract class BrowserCreationHook {
    /**
     * Called when the first HTML component of the session is about to be created.
     * Subclasses implement this method with the initialization they need to perform.
     */
    protected abstract void initialize();
}

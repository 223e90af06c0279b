package com.mathworks.mde.functionbrowser;

/**
 * Represents an item that can be torn off from a parent panel into a separate top level window. Most of the heavy
 * lifting done in makeFloating and floatingComplete must be left to the implementor of this interface.
 */
public interface TearOffAble {
    /**
     * Allows a component to update itself to be floating
     * And takes any additional steps that it needs to
     */
    public void makeFloating();

    /**
     * Allows a component to update itself to be attached to a parent
     * And  takes any additional steps that it needs to
     */
    public void floatingComplete();

}

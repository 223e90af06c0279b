package com.mathworks.mlwidgets.inspector.guiutils;

/**
 * <p>Fade-in/fade-out GUI elements not specific to a component implement this interface.</p>
 */
public interface IFader {

    /**
     * Method to actually run the fade effect.
     */
    void start();
}

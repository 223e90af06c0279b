package com.mathworks.mde.liveeditor;

/**
 * Interface for handling life cycle events for Live Editor tabs
 */
public interface LiveEditorLifeCycleHandler {

    /**
     * Method that is called when the user closes a Live Editor tab.
     *
     * @param fileName Full path and name of Live Editor
     */
    void handleOnClose(final String uid, final String fileName, final boolean isNew);
}

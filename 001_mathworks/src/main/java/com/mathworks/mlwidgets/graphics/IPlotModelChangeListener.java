package com.mathworks.mlwidgets.graphics;

import java.util.EventListener;

/**
 * Listener for plot model changes.
 */

public interface IPlotModelChangeListener extends EventListener {

    /**
     * This method is called when the state of the model changes to the state specified by arg.
     *
     * @param arg the new state of the model.
     */
    void modelChanged(Object arg);
}

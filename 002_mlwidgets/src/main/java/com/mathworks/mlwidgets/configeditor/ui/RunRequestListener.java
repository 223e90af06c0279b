package com.mathworks.mlwidgets.configeditor.ui;

import com.mathworks.mlwidgets.configeditor.data.Configuration;

import java.awt.Component;

/**
 * Implementations of {@code RunRequestListener} are capable of responding to a run of a
 * <b>run</b> command of a specific {@link Configuration}.
 */
public interface RunRequestListener {
    /**
     * Callback method for the event of a <b>run</b> of a particular {@link com.mathworks.mlwidgets.configeditor.data.Configuration}.
     * @param configuration the configuration passed to <b>run</b>
     * @param runButton the UI element that fired the <b>run</b> event
     */
    void runRequested(Configuration configuration, Component runButton);
}

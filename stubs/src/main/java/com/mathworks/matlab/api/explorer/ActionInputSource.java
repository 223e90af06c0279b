// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/** A component (the file table, an editor tab) that hands actions their input. */
public interface ActionInputSource {
    ActionInput getCurrentInput();

    ActionInput createInput(List<FileSystemEntry> selection);

    JComponent getDefaultComponent();

    void addInputChangeListener(ChangeListener listener);

    void removeInputChangeListener(ChangeListener listener);

    /** Called before the context menu shows; false stops it from showing. */
    boolean prepareToShowContextMenu(JComponent invoker, MouseEvent event);

    void notifyActionPerformed(ActionDefinition definition, Status status);
}

/*
 * Gives the action framework a fixed input: the one editor file, tied to the given component,
 * whatever entries the framework passes. getCurrentInput delegates to createInput, which ignores
 * its argument, so both return a new DefaultActionInput holding only that file. The context-menu
 * hook returns false, and the notification and listener methods do nothing, because both fields
 * are final and the input cannot change.
 */
package com.mathworks.mde.liveeditor.client;

import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionInputSource;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.actions.DefaultActionInput;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public class PathActionInputSource implements ActionInputSource {

    private final JComponent fComponent;
    private final File fEditorFile;

    public PathActionInputSource(JComponent component, File editorFile) {
        fComponent = component;
        fEditorFile = editorFile;
    }

    public JComponent getDefaultComponent() {
        return fComponent;
    }

    public boolean prepareToShowContextMenu(JComponent component, MouseEvent event) {
        return false;
    }

    public ActionInput getCurrentInput() {
        // Passing null is harmless because createInput never reads its list.
        return createInput(null);
    }

    public ActionInput createInput(List<FileSystemEntry> entries) {
        return new DefaultActionInput(fComponent, new File[] { fEditorFile });
    }

    public void notifyActionPerformed(ActionDefinition action, Status status) {
    }

    public void addInputChangeListener(ChangeListener listener) {
    }

    public void removeInputChangeListener(ChangeListener listener) {
    }

}

/*
 * Supplies explorer-style actions with a fixed input: the one editor file, wrapped with the given
 * component, whatever entries are asked for. The component and file are set once at construction,
 * so the input never changes. The context-menu, action-performed and change-listener hooks are
 * inert, and no listener is ever stored or notified.
 */
package com.mathworks.mde.editor;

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

class PathActionInputSource implements ActionInputSource {

    private final JComponent fComponent;
    private final File fEditorFile;

    PathActionInputSource(final JComponent component, final File editorFile) {
        fComponent = component;
        fEditorFile = editorFile;
    }

    /**{@inheritDoc} */
    public JComponent getDefaultComponent() {
        return fComponent;
    }

    /**{@inheritDoc} */
    public ActionInput getCurrentInput() {
        return createInput(null);
    }

    /**{@inheritDoc} */
    public ActionInput createInput(final List<FileSystemEntry> fileSystemEntries) {
            // The fileSystemEntries argument is ignored; even the null passed from getCurrentInput
            // yields a one-element array holding fEditorFile.
            return new DefaultActionInput(fComponent, new File[]{fEditorFile});
    }

    /**{@inheritDoc} */
    public boolean prepareToShowContextMenu(JComponent jComponent, MouseEvent mouseEvent) {
        // Always answers false and does nothing with the component or event.
        return false;
    }

    /**{@inheritDoc} */
    public void notifyActionPerformed(ActionDefinition actionDefinition, Status status) {
    }

    /**{@inheritDoc} */
    public void addInputChangeListener(ChangeListener changeListener) {
    }

    /**{@inheritDoc} */
    public void removeInputChangeListener(ChangeListener changeListener) {
    }
}

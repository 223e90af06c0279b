package com.mathworks.mde.editor;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;

import org.apache.commons.lang.Validate;

public class EditorUiUtils {
    private EditorUiUtils() { }

    /**
     * Uses the Editor group's container when it is showing, otherwise the desktop main frame, and
     * otherwise returns null.
     */
    static Component getEditorGroupComponent() {
        Component parent = null;
        if (EditorStartup.getParentDesktop().isGroupShowing(EditorGroup.getTitle())) {
            parent = EditorStartup.getParentDesktop().getGroupContainer(EditorGroup.getTitle());
        } else if (EditorStartup.getParentDesktop().hasMainFrame()) {
            parent = EditorStartup.getParentDesktop().getMainFrame();
        }
        return parent;
    }

    /**
     * Gets the frame that houses the given component, falling back to the frame of the
     * Editor group. Can be null
     */
    public static Frame getParentFrame(final Component guiComponent) {
        final MJFrame frame = MJFrame.getFrame(guiComponent);
        // Falls back when the component is null or has no MJFrame. The result can still be null if
        // the group component has none.
        return (frame != null) ? frame : MJFrame.getFrame(getEditorGroupComponent());
    }

    /**
     * Return a Frame instance which is likely the most appropriate one upon which a new dialog
     * can be centered.
     *
     * @param file The file for which a new dialog is to be created.
     *
     * @return The (non-null) parent Frame for the given File.
     */
    public static Frame getFrameToCenterDialogOn(File file) {
        Validate.notNull(file, "The given file cannot be null.");

        final Editor editor = MatlabEditorApplication.getInstance().findEditor(
            new FileStorageLocation(file));

        // If no editor is open for the file, the component is null and the Editor group's frame is
        // used.
        final Component parentComponent = (editor == null ? null : editor.getComponent());
        final Frame parentFrame = getParentFrame(parentComponent);

        // The non-null result is checked only when assertions are enabled; without them, null can
        // be returned.
        assert parentFrame != null : "The frame to return should not be null.";
        return parentFrame;
    }
}

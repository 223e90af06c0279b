/*
 * Stands in for a variable that does not exist. It puts an UnsupportedClassTextArea inside an
 * UnsupportedClassPanel and gives that text area every editor role except undo and formatting.
 * Renaming is refused and ignored, and menu and open-listener settings are dropped.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.widgets.spreadsheet.ISelectionOpProvider;

import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * The provider for a variable that does not exist
 */
public class NonExistentVariableProvider extends AbstractValueEditorProvider implements ISelectionOpProvider
{
    private UnsupportedClassPanel fPanel = null;
    private UnsupportedClassTextArea fTextArea = null;

    private NonExistentVariableProvider(UnsupportedClassTextArea textArea, UnsupportedClassPanel panel)
    {
        super(panel,
              textArea,
              textArea,
              null /* no undo */,
              null /* no formatting */,
              textArea,
              textArea);

        fTextArea = textArea;
        // The text area is switched to its non-existent-variable display as soon as the provider
        // is built.
        fTextArea.setNonExistentVariableName();
        fPanel = panel;
    }

    @Override
    public boolean canRename()
    {
        return false;
    }

    /**
     * Static factory method to create a new provider
     */
    public static NonExistentVariableProvider createProvider(WorkspaceVariable var)
    {
        UnsupportedClassTextArea textArea = new UnsupportedClassTextArea(var);
        textArea.setName("UnsupportedClassTextArea");
        final UnsupportedClassPanel panel = new UnsupportedClassPanel(textArea);
        panel.setName("UnsupportedClassPanel");
        // The panel fills its data once here, and the provider's own updateData does nothing
        // afterwards.
        panel.updateData();
        return new NonExistentVariableProvider(textArea, panel);
    }


    public void rename(String name)
    {}

    @Override
    public void setUseMinimalMenus(boolean minimal)
    {}

    @Override
    public void setOpenActionListener(ActionListener listener)
    {}

    /**
     * Release resources as editor viewer is closing
     */
    public void cleanup()
    {
        // Only the panel is released. fTextArea stays set, so getSelectAllAction still answers
        // after cleanup.
        fPanel.cleanup();
        fPanel = null;
    }

    public void updateData()
    {
    }

    public Action getSelectAllAction()
    {
        return fTextArea.getSelectAllAction();
    }
}

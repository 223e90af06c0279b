/*
 * Builds the editor for a workspace variable with no dedicated editor: an UnsupportedClassTextArea
 * wrapped in an UnsupportedClassPanel, exposed through AbstractValueEditorProvider. The text area
 * serves several provider roles and supplies select-all, rename is forwarded to it, and cleanup
 * releases the panel.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.widgets.spreadsheet.ISelectionOpProvider;

import java.awt.event.ActionListener;

import javax.swing.Action;

public final class UnsupportedEditorProvider extends AbstractValueEditorProvider implements ISelectionOpProvider
{

    private UnsupportedClassPanel fPanel = null;

    private UnsupportedClassTextArea fTextArea = null;

    public static UnsupportedEditorProvider createProvider(WorkspaceVariable value)
    {
        // The panel is refreshed before the provider is returned, so its content starts to load at
        // creation.
        UnsupportedClassTextArea textArea = new UnsupportedClassTextArea(value);
        textArea.setName("UnsupportedClassTextArea");
        UnsupportedClassPanel panel = new UnsupportedClassPanel(textArea);
        panel.setName("UnsupportedClassPanel");
        panel.updateData();
        return new UnsupportedEditorProvider(textArea, panel);
    }

    private UnsupportedEditorProvider(UnsupportedClassTextArea textArea, UnsupportedClassPanel panel)
    {
        // The same text area object is passed in five of the seven superclass slots.
        super(panel, textArea, textArea, null, null, textArea, textArea);
        fTextArea = textArea;
        fPanel = panel;
    }

    public void rename(String name)
    {
        fTextArea.rename(name);
    }

    public void setUseMinimalMenus(boolean minimal)
    {
        // Not supported for the unsupported class editor; do nothing.
    }

    @Override
    public void setOpenActionListener(ActionListener actionListener)
    {
        //This method is not supported for Unsupported class editor. Therefore we do nothing.
    }

    @Override
    public void cleanup()
    {
        // Drops the panel reference after cleaning it up; the text area reference is kept.
        fPanel.cleanup();
        fPanel = null;
    }

    public Action getSelectAllAction()
    {
        return fTextArea.getSelectAllAction();
    }

}

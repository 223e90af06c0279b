/*
 * Builds an editor provider that shows a variable's value as read-only text. The factory creates
 * the text area, wraps it in a panel, starts the panel's data update, and passes both to the base
 * provider. cleanup releases the panel.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISelectionOpProvider;

import javax.swing.Action;

/**
 * Provides a read-only text view for values of data types that have no
 * dedicated editor.
 */
public final class UnsupportedEditorProvider
    extends AbstractValueEditorProvider
    implements ISelectionOpProvider
{
    private UnsupportedClassPanel fPanel = null;
    private UnsupportedClassTextArea fTextArea = null;

    private UnsupportedEditorProvider(final UnsupportedClassTextArea textarea,
                                      final UnsupportedClassPanel panel)
    {
        // The text area fills five of the seven slots and two are null; the panel itself goes
        // first.
        super(panel,
              textarea,
              textarea,
              null,
              null,
              textarea,
              textarea
             );
        fTextArea = textarea;
        fPanel = panel;
    }

    public static UnsupportedEditorProvider createProvider(final String varName)
    {
        final UnsupportedClassTextArea ta = new UnsupportedClassTextArea(varName);
        final UnsupportedClassPanel panel = new UnsupportedClassPanel(ta);
        panel.setName("UnsupportedClassPanel");

        // The update starts before the provider is returned, and the text is filled in
        // asynchronously once evaluation completes.
        panel.updateData();

        return new UnsupportedEditorProvider(ta, panel);
    }

    public void cleanup()
    {
        fPanel.cleanup();
        // Dropping the reference lets the panel be collected after its own cleanup.
        fPanel = null;
    }

    public Action getSelectAllAction()
    {
        return fTextArea.getSelectAllAction();
    }
}

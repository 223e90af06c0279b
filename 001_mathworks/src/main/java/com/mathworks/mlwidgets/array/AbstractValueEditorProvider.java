/*
 * Bundles a component with the providers an editor needs (clipboard, undo, formatting, data
 * refresh, save and printing) and hands them back through getters. It acts as the save and
 * printing provider itself by forwarding to the stored ones.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IPrintingOpProvider;
import com.mathworks.widgets.spreadsheet.ISaveOpProvider;
import com.mathworks.widgets.spreadsheet.IUndoOpProvider;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import javax.swing.Action;
import javax.swing.JComponent;

public abstract class AbstractValueEditorProvider implements ValueEditorProvider, IPrintingOpProvider,
                                                             ISaveOpProvider
{
    protected final JComponent fComponent;
    protected final IClipboardOpProvider fClipOpProvider;
    protected final FormattableDisplay fFormatDisplay;
    protected final IUndoOpProvider fUndoOpProvider;
    protected final UpdatableData fUpdatableData;
    protected final ISaveOpProvider fSaveOpProvider;
    protected final IPrintingOpProvider fPrintingOpProvider;

    /**
     * No argument is checked here, so any of them may be null; only the save and print getters
     * guard against that.
     */
    public AbstractValueEditorProvider(final JComponent component,
                                       final UpdatableData updatableData,
                                       final IClipboardOpProvider clipboardProvider,
                                       final IUndoOpProvider undoProvider,
                                       final FormattableDisplay formatProvider,
                                       final ISaveOpProvider saveProvider,
                                       final IPrintingOpProvider printingProvider)
    {
        this.fComponent = component;
        this.fClipOpProvider = clipboardProvider;
        this.fFormatDisplay = formatProvider;
        this.fUndoOpProvider = undoProvider;
        this.fUpdatableData = updatableData;
        this.fSaveOpProvider = saveProvider;
        this.fPrintingOpProvider = printingProvider;
    }

    public final JComponent getComponent()
    {
        return fComponent;
    }

    public final IClipboardOpProvider getClipboardOpProvider()
    {
        return fClipOpProvider;
    }

    public FormattableDisplay getFormattableDisplay()
    {
        return fFormatDisplay;
    }

    public final IUndoOpProvider getUndoOpProvider()
    {
        return fUndoOpProvider;
    }

    public void updateData()
    {
        // Delegates without a null check, so calling this needs a non-null updatableData from the
        // constructor.
        fUpdatableData.updateData();
    }

    public final Action getSaveAction()
    {
        // A missing save provider yields a null action rather than an error; the print getters
        // below follow the same rule.
        return fSaveOpProvider != null ? fSaveOpProvider.getSaveAction() : null;
    }

    public final Action getPrintAction()
    {
        return fPrintingOpProvider != null ? fPrintingOpProvider.getPrintAction() : null;
    }

    public final Action getPrintSelectionAction()
    {
        return fPrintingOpProvider != null ? fPrintingOpProvider.getPrintSelectionAction() : null;
    }

    public final Action getPageSetupAction()
    {
        return fPrintingOpProvider != null ? fPrintingOpProvider.getPageSetupAction() : null;
    }

    public boolean canRename()
    {
        // Renaming is allowed by default; subclasses can override this to return false.
        return true;
    }
}

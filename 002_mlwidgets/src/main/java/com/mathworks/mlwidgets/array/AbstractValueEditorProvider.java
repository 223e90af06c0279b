/*
 * Bundles the collaborators that a value editor exposes: its component, clipboard, undo, format,
 * data-refresh, save and printing providers. A subclass passes all seven to the constructor once;
 * the final getters then hand them out unchanged, and the save and print action getters forward to
 * their providers.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IPrintingOpProvider;
import com.mathworks.widgets.spreadsheet.ISaveOpProvider;
import com.mathworks.widgets.spreadsheet.IUndoOpProvider;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import javax.swing.Action;
import javax.swing.JComponent;

public abstract class AbstractValueEditorProvider implements ValueEditorProvider, IPrintingOpProvider, ISaveOpProvider {
    
    protected final JComponent         fComponent;
    protected final IClipboardOpProvider                fClipOpProvider;
    protected final FormattableDisplay fFormatDisplay;
    protected final IUndoOpProvider    fUndoOpProvider;
    protected final UpdatableData      fUpdatableData;
    protected final ISaveOpProvider    fSaveOpProvider;
    protected final IPrintingOpProvider fPrintingOpProvider;
    
    /**
     * Stores each reference exactly as given, without checks. Save and printing providers may be
     * null, because their action getters test for it, but updatableData is used without a test.
     */
    public AbstractValueEditorProvider(final JComponent component,
                                       final UpdatableData updatableData,
                                       final IClipboardOpProvider clip,
                                       final IUndoOpProvider undo,
                                       final FormattableDisplay format,
                                       final ISaveOpProvider save,
                                       final IPrintingOpProvider printing) {
        fComponent =         component;
        fClipOpProvider =    clip;
        fFormatDisplay =     format;
        fUndoOpProvider =    undo;
        fUpdatableData =     updatableData;
        fSaveOpProvider =    save;
        fPrintingOpProvider = printing;
    }
    
    public final JComponent getComponent() {
        return fComponent;
    }
    
    public final IClipboardOpProvider getClipboardOpProvider() {
        return fClipOpProvider;
    }
    
    public final FormattableDisplay getFormattableDisplay() {
        return fFormatDisplay;
    }
    
    public final IUndoOpProvider getUndoOpProvider() {
        return fUndoOpProvider;
    }
    
    /**
     * Forwards the refresh to the updatableData passed to the constructor, so a null there ends in
     * a NullPointerException on this call.
     */
    public final void updateData() {
        fUpdatableData.updateData();
    }
    
    /**
     * Null when no save provider was supplied, letting callers leave the save command out.
     */
    public final Action getSaveAction() {
        return (fSaveOpProvider != null) ? fSaveOpProvider.getSaveAction() : null;
    }
    
    /**
     * This getter and the next two print getters each return null when the printing provider is
     * null, so all three print commands are either present together or missing together.
     */
    public final Action getPrintAction() {
        return (fPrintingOpProvider != null) ? fPrintingOpProvider.getPrintAction() : null;
    }
    
    public final Action getPrintSelectionAction() {
        return (fPrintingOpProvider != null) ? fPrintingOpProvider.getPrintSelectionAction() : null;
    }
    
    public final Action getPageSetupAction() {
        return (fPrintingOpProvider != null) ? fPrintingOpProvider.getPageSetupAction() : null;
    }
}

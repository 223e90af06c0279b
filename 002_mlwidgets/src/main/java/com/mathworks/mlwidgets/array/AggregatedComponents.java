package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import java.util.List;
import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;

/**
 * This is a wrapper class for the various components that need to be constructed, utilized,
 * hunted for, and eventually destroyed as a result of trying to use a ValueEditorProvider. 
 */
public class AggregatedComponents {
    private ValueEditorProvider fProvider;
    
    private MatlabArrayDTMenuBar fMenuBar;
    private VariableToolBar      fToolBar;
    
    /**
     * The menu bar and tool bar are created immediately and share the provider's clipboard
     * provider; ID is passed to both.
     */
    AggregatedComponents(final ValueEditorProvider provider, final FormattableDisplay formattableDisplay, final WorkspaceVariable variable) {
        fProvider = provider;
        fMenuBar = new MatlabArrayDTMenuBar(provider,
                                            provider.getUndoOpProvider(),
                                            provider.getClipboardOpProvider(),
                                            formattableDisplay, variable);
        fToolBar = new VariableToolBar(provider, provider.getClipboardOpProvider(), variable.getVariableName());
    }

    /** Whether the provider can generate code for the edits made in it. */
    public boolean supportsCodeGen() {
        return fProvider instanceof VariableCodeGenProvider;
    }

    /** The formats the provider supports; null when it does not say. */
    public List<FormatToolsetSupplierFactory.FormatSupported> getSupportedFormats() {
        return fProvider instanceof VariableFormatSpecifier ? ((VariableFormatSpecifier) fProvider).getSupportedFormats() : null;
    }

    /** Ends a cell edit in progress in the provider's component, and counts it. */
    void stopEditing() {
        final JComponent component = fProvider.getComponent();
        if (component instanceof EditableValue) {
            ((EditableValue) component).stopEditing();
            fStopEditingCount++;
        }
    }

    int getStopEditingCount() {
        return fStopEditingCount;
    }

    private int fStopEditingCount = 0;
    
    /** Get rid of the components present in this class. */
    void cleanup() {
        // Each bar is cleaned up before it is disposed, and the provider is cleaned up last, after
        // the bars that reference it.
        fMenuBar.cleanup();
        fMenuBar.dispose();
        fToolBar.cleanup();
        fToolBar.dispose();
        fProvider.cleanup();
    }
    
    public void setFont(Font font) {
        // The styling calls delegate to the provider's component; this class keeps no font or
        // colour itself.
        fProvider.getComponent().setFont(font);
    }
    
    public Font getFont() {
        return fProvider.getComponent().getFont();
    }
    
    public void setForeground(Color color) {
        fProvider.getComponent().setForeground(color);
    }
    
    public Color getForeground() {
        return fProvider.getComponent().getForeground();
    }
    
    public void setBackground(Color color) {
        fProvider.getComponent().setBackground(color);
    }
    
    public Color getBackground() {
        return fProvider.getComponent().getBackground();
    }
    
    /** 
     * Get the MATLAB menu bar for this type.
     * @return the MATLAB-compatible menu bar.
     */
    public MatlabArrayDTMenuBar getMenuBar() {
        return fMenuBar;
    }
    
    /**
     * Get the MATLAB toolbar for this type.
     * @return the MATLAB-compatible toolbar.
     */
    public VariableToolBar getToolBar() {
        return fToolBar;
    }

    /**
     * The actions of this variable's tool bar, which the editor offers as its context actions.
     */
    public javax.swing.Action[] getContextActions() {
        java.util.List<javax.swing.Action> actions = new java.util.ArrayList<javax.swing.Action>();
        if (fToolBar != null) {
            for (java.awt.Component c : fToolBar.getComponents()) {
                if (c instanceof javax.swing.AbstractButton && ((javax.swing.AbstractButton) c).getAction() != null) {
                    actions.add(((javax.swing.AbstractButton) c).getAction());
                }
            }
        }
        return actions.toArray(new javax.swing.Action[0]);
    }
    
    /** 
     * Set the desktop level format of this variable editor. This will only apply the format
     * if the provider has a formattable display.
     * @param identifier the format identifier (i.e. "short").
     */
    void setFormat(FormatIdentifier identifier) {
        // Without a formattable display, the format change is ignored rather than treated as an
        // error.
        if (fProvider.getFormattableDisplay() != null) {
            fProvider.getFormattableDisplay().setFormat(identifier);
        }
    }
    
    /**
     * Gets the value editor provider for this component.
     * @return the value editor provider for this instance.
     */
    public ValueEditorProvider getProvider() {
        return fProvider;
    }
    
    /** When [Enter] is pressed, moves focus based on the previously set direction.
     * @param direction the direction to move focus
     */
    void setMotionOnEnterDirection(int direction) {
        // The navigation settings apply only to components that implement
        // ISpreadsheetNavPrefControl; other components ignore them.
        if (fProvider.getComponent() instanceof ISpreadsheetNavPrefControl) {
            ((ISpreadsheetNavPrefControl)fProvider.getComponent()).setMotionOnEnterDirection(direction);
        }
    }

    /** When the return key is pressed and this is set to true, goes to the next
     * location defined by the direction.
     * @param b whether this navigation style takes place or not
     */
    void setMotionOnEnter(boolean b) {
        if (fProvider.getComponent() instanceof ISpreadsheetNavPrefControl) {
            ((ISpreadsheetNavPrefControl)fProvider.getComponent()).setMotionOnEnter(b);
        }
    }
    
    /**
     * Sets whether or not the component is editable.
     * @param b whether or not the component is editable.
     */
    void setEditable(boolean b) {
        JComponent component = fProvider.getComponent();
        // The instanceof check is false for null, so a null component is also skipped.
        if (component != null && component instanceof EditableValue) {
            ((EditableValue)component).setEditable(b);
        }
    }
}

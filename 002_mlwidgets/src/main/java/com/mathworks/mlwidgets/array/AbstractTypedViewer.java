package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * <b>Abstract</b> The class from which all value viewers are derived.
 */
public abstract class AbstractTypedViewer extends MJPanel implements UpdatableData {

    /** The component this views. */
    protected JComponent        fComponent;
    
    /** The updatable component. */
    private UpdatableData       fUpdatableData         = null;
    private MJScrollPane        fScrollPane;
    private FocusListener       fFListener;
  
   /**
    * Constructs the typed viewer by wrapping the component in the
    * view.
    *
    * @param comp the component this viewer encloses.
    */
    public AbstractTypedViewer(final JComponent comp) {
        // Rejected early because the component is dereferenced while the scroll pane is built
        // below.
        if (comp == null) {
            throw new IllegalArgumentException("Specified " +
                                               "component cannot " +
                                               "be null.");
        }

        fComponent = comp;
        
        setLayout(new java.awt.BorderLayout());

        if (comp instanceof UpdatableData) {
            fUpdatableData = (UpdatableData)fComponent;
        }

        // We don't add it directly currently, we wrap it in a scrollpane.
        if (fComponent instanceof SpreadsheetTable) {
            // SpreadsheetTable gets its own scroll pane type, and cleanup() checks for that type
            // to run the extra cleanup.
            fScrollPane = new SpreadsheetScrollPane((JTable) fComponent);
        } else {
            fScrollPane = new MJScrollPane(fComponent);
        }
        
        add(fScrollPane, java.awt.BorderLayout.CENTER);
        
        fFListener = new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                // Passes any focus this panel receives to the wrapped component, so keyboard input
                // reaches it.
                fComponent.requestFocus();
            }
        };
        
        this.addFocusListener(fFListener);
    }

    /**
     * A final method that deals specifically with the MATLAB desktop level font preferences.
     * This method is final because this should be the behavior for all components without exception.
     *
     * @param font the new font for the component.
     */
    public final void setFont(final Font font) {
        super.setFont(font);
        // Null after cleanup(), and Swing can call setFont during superclass construction, before
        // fComponent is assigned.
        if (fComponent != null) {
            fComponent.setFont(font);
        }
    }

    /**
     * A final method that deals specifically with the MATLAB desktop level foreground color preferences.
     * This method is final because this should be the behavior for all components without exception.
     *
     * @param color the new foreground color for the component.
     */
    public final void setForeground(final Color color) {
        super.setForeground(color);
        if (fComponent != null) {
            fComponent.setForeground(color);
            // fScrollPane is also null after cleanup; this relies on fComponent being cleared in
            // the same method.
            fScrollPane.setForeground(color);
        }
    }

    /**
     * Deals specifically with the MATLAB desktop level background color preferences.
     *
     * @param color the new background color for the component.
     */
    public void setBackground(final Color color) {
        super.setBackground(color);
        if (fComponent != null) {
            fComponent.setBackground(color);
            fScrollPane.getViewport().setBackground(color);
        }
    }

    /** Updates component data. */
    public final void updateData() {
        if (fUpdatableData != null) {
            fUpdatableData.updateData();
        }
    }

    /**
     * Implements the standard cleanup method. This should be called by overriding methods.
     */
    public void cleanup() {

        // Listeners are removed before the children so the panel no longer forwards focus to a
        // component being torn down.
        this.removeFocusListener(fFListener);
        fFListener = null;
        
        super.removeAll();

        if (fScrollPane instanceof SpreadsheetScrollPane) {
            ((SpreadsheetScrollPane) fScrollPane).cleanup();
        }
        fScrollPane.removeAll();
        fScrollPane = null;
        
        // Cleared last; the setters above check it for null so they become no-ops after cleanup.
        fComponent = null;
    }
}

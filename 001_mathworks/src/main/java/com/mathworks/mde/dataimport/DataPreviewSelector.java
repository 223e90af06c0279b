package com.mathworks.mde.dataimport;

import com.mathworks.mwswing.MJScrollPane;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * Scroll pane wrapping one child component that shows the preview; subclasses supply the text
 * handling and the split ratio.
 */
public abstract class DataPreviewSelector extends MJScrollPane {

    private JComponent fChildComponent;
    
    protected String fZOrder; // the worksheetName
    
    /**
     * Constructor
     * @param aChild The child component
     */
    protected DataPreviewSelector(JComponent aChild) {
        super(aChild);
        fChildComponent = aChild;
        // The child gets the same message font as the panel's status texts.
        getChildComponent().setFont(DataPreviewPanel.MSG_FONT);
    }
    /**
     * Retrieves child component
     * @return the child component
     */
    protected JComponent getChildComponent() {
        return fChildComponent;
    }
    /**
     * Set child background color
     * @param aBG The new background color
     */
    public void setChildBackground(Color aBG) {
        getChildComponent().setBackground(aBG);
    }
    /**
     * Set child foreground color
     * @param aFG The new foreground color
     */
    public void setChildForeground(Color aFG) {
        getChildComponent().setForeground(aFG);
    }
    /**
     * Set child name 
     * @param aName The new name
     */
    public void setChildName(String aName) {
        getChildComponent().setName(aName);
    }
    /**
     * Sets text 
     * @param aText The new text
     */
    public abstract void setText(String aText);
    /** 
     * Sets the preview
     * @param aPreviewText The new preview text
     * @param aErrLines The error lines
     */ 
    public void setPreviewTextContents(String aPreviewText, String[] aErrLines) {
        // The base version ignores the error lines and only shows the text; subclasses may
        // override to mark them.
        setText(aPreviewText);
    }
    /**
     * @return the current zorder
     */ 
    public String getZOrder() {
        // An unset worksheet name becomes "", so callers never get null.
        return fZOrder != null? fZOrder : ""; //$NON-NLS-1$
    }
    
    /** 
     *@return the preview ratio
     */
    public abstract double getPreviewPaneRatio();

}

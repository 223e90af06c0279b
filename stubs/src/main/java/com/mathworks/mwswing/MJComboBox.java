// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJComboBox extends javax.swing.JComboBox {

    public MJComboBox() {
    }

    public MJComboBox(Object[] items) {
        super(items);
    }

    public MJComboBox(java.util.Vector items) {
        super(items);
    }

    public MJComboBox(javax.swing.ComboBoxModel model) {
        super(model);
    }
    public void dispose() {  }

    public MJComboBox(java.util.List items) {
        super(new java.util.Vector(items));
    }

    private boolean fTipWhenTruncated;

    /** Shows the selected item's full text as the tooltip when the box is too narrow for it. */
    public void setTipWhenTruncatedEnabled(boolean enabled) {
        fTipWhenTruncated = enabled;
    }

    public String getToolTipText() {
        Object item = getSelectedItem();
        if (fTipWhenTruncated && item != null && super.getToolTipText() == null) {
            String text = item.toString();
            if (getFontMetrics(getFont()).stringWidth(text) > getWidth() - 24) return text;
        }
        return super.getToolTipText();
    }
}

// Stand-in for the platform's MJStatusBar (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJStatusBar extends javax.swing.JPanel {
    public static class Field<T> extends MJLabel {
        public Field() {
        }

        /** A field about width characters wide; etched draws it with a border. */
        public Field(int width, boolean etched) {
            setPreferredSize(new java.awt.Dimension(Math.max(width, 1) * 7, 18));
            if (etched) setBorder(javax.swing.BorderFactory.createEtchedBorder());
        }

        public void setText(Object text) {
            super.setText(text == null ? "" : text.toString());
        }
}
    public static class LabeledField extends javax.swing.JPanel {
        public LabeledField() { }
    public LabeledField(java.lang.String[] labels, int[] widths, boolean ignored) { }
    public java.lang.Object setValue(int index, int value) { return null; }

    private final java.util.List<javax.swing.JLabel> fValueLabels = new java.util.ArrayList<>();

    /** Shows the text as the value of the field at the index (fields are added as needed). */
    public void setValue(int index, String value) {
        while (fValueLabels.size() <= index) {
            javax.swing.JLabel label = new javax.swing.JLabel();
            fValueLabels.add(label);
            add(label);
        }
        fValueLabels.get(index).setText(value);
    }
}

    private final javax.swing.JLabel fTextLabel = new javax.swing.JLabel(" ");
    private final javax.swing.JPanel fFields = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 4, 0));

    /** A status bar: the message text on the left, fields added on the right. */
    public MJStatusBar() {
        super(new java.awt.BorderLayout());
        add(fTextLabel, java.awt.BorderLayout.CENTER);
        fFields.setOpaque(false);
        add(fFields, java.awt.BorderLayout.EAST);
    }

    public void setText(String text) {
        fTextLabel.setText(text == null || text.isEmpty() ? " " : text);
    }

    public String getText() {
        String t = fTextLabel.getText();
        return " ".equals(t) ? "" : t;
    }

    public void clearText() {
        setText(null);
    }

    /** Adds a field on the right. */
    public void add(MJLabel field) {
        fFields.add(field);
    }

    /** Hears changes of the message text (property "text"). */
    public void addTextPropertyListener(java.beans.PropertyChangeListener l) {
        fTextLabel.addPropertyChangeListener("text", l);
    }

    public void removeTextPropertyListener(java.beans.PropertyChangeListener l) {
        fTextLabel.removePropertyChangeListener("text", l);
    }

    /** True for null and for text of blanks only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}

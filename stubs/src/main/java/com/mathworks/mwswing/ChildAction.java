// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class ChildAction extends MJAbstractAction {

    public static final Object NULL_VALUE = new Object();

    private final javax.swing.Action fParent;

    public ChildAction(javax.swing.Action parent) {
        fParent = parent;
        putValue(NAME, parent.getValue(NAME));
        putValue(SMALL_ICON, parent.getValue(SMALL_ICON));
        putValue(SHORT_DESCRIPTION, parent.getValue(SHORT_DESCRIPTION));
        // the parent's id, under which the key binding manager finds the keys of both
        putValue(ACTION_COMMAND_KEY, parent.getValue(ACTION_COMMAND_KEY));
        setEnabled(parent.isEnabled());
        parent.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent e) {
                ChildAction.this.propertyChange(e);
            }
        });
    }

    /** A value put as NULL_VALUE reads as none, whatever the parent has (a button shows no text for it). */
    @Override
    public Object getValue(String key) {
        Object value = super.getValue(key);
        return value == NULL_VALUE ? null : value;
    }

    /** Follows a change of the parent action; subclasses may follow more of them. */
    public void propertyChange(java.beans.PropertyChangeEvent e) {
        if ("enabled".equals(e.getPropertyName())) setEnabled(fParent.isEnabled());
        else if (SELECTED_KEY.equals(e.getPropertyName())) putValue(SELECTED_KEY, e.getNewValue());
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        fParent.actionPerformed(e);
    }
    public ChildAction(javax.swing.Action parent, boolean ignored) { this(parent); }
    public java.lang.Object setParent(java.lang.Object parent) { return null; }

    /** The action this one stands for. */
    public javax.swing.Action getParent() {
        return fParent;
    }

    /** Sets the key strokes of the action (the first is its accelerator; null clears them). */
    public void setAccelerators(javax.swing.KeyStroke[] keys) {
        putValue(ACCELERATOR_KEY, keys == null || keys.length == 0 ? null : keys[0]);
    }
}

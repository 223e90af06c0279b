// Stand-in for the platform's text component helpers (com.mathworks.mwswing.text), written from its callers.
package com.mathworks.mwswing.text;

public abstract class MTextAction extends javax.swing.text.TextAction implements com.mathworks.mwswing.ExtendedAction {

    public MTextAction(String name) {
        super(name);
    }

    public MTextAction(String name, javax.swing.Icon icon) {
        this(name);
        putValue(SMALL_ICON, icon);
    }

    /** addKeyBindings is the caller's choice to register the action's keys; the caller does the registering. */
    public MTextAction(String name, javax.swing.Icon icon, boolean addKeyBindings) {
        this(name, icon);
    }

    /** The id the key binding manager knows the action by (its name unless registered under another). */
    public String getActionID() {
        Object id = getValue("ActionID");
        if (id == null) id = getValue(ACTION_COMMAND_KEY);
        if (id == null) id = getValue(NAME);
        return id != null ? id.toString() : null;
    }

    public String getContextID() {
        return (String) getValue("ContextID");
    }

    public javax.swing.KeyStroke getAccelerator() {
        return (javax.swing.KeyStroke) getValue(ACCELERATOR_KEY);
    }

    public void setAccelerator(javax.swing.KeyStroke keyStroke) {
        putValue(ACCELERATOR_KEY, keyStroke);
    }

    /** The keys of a multi-key accelerator, or null when the action has none. */
    public javax.swing.KeyStroke[] getAcceleratorSequence() {
        Object seq = getValue("AcceleratorSequence");
        return seq instanceof javax.swing.KeyStroke[] ? (javax.swing.KeyStroke[]) seq : null;
    }
}

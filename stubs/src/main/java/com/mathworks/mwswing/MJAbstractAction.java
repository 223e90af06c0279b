// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public abstract class MJAbstractAction extends javax.swing.AbstractAction implements ExtendedAction {

    /** The modifier of menu shortcuts: Command on the Mac, Control elsewhere (known without a display). */
    public static final int MENU_SHORTCUT_KEY_MASK = System.getProperty("os.name", "").startsWith("Mac")
            ? java.awt.event.InputEvent.META_DOWN_MASK : java.awt.event.InputEvent.CTRL_DOWN_MASK;

    private String fComponentName;

    public MJAbstractAction() {
    }

    public MJAbstractAction(String name) {
        super(name);
    }

    public MJAbstractAction(String name, javax.swing.Icon icon) {
        super(name, icon);
    }

    public void setName(String name) {
        putValue(NAME, name);
    }

    public String getName() {
        return (String) getValue(NAME);
    }

    public void setComponentName(String name) {
        fComponentName = name;
    }

    public String getComponentName() {
        return fComponentName;
    }

    public void setTip(String tip) {
        putValue(SHORT_DESCRIPTION, tip);
    }

    public String getTip() {
        return (String) getValue(SHORT_DESCRIPTION);
    }

    public void setAccelerator(javax.swing.KeyStroke keyStroke) {
        putValue(ACCELERATOR_KEY, keyStroke);
    }

    public javax.swing.KeyStroke getAccelerator() {
        return (javax.swing.KeyStroke) getValue(ACCELERATOR_KEY);
    }

    public void setSelected(boolean selected) {
        putValue(SELECTED_KEY, selected);
    }

    public boolean isSelected() {
        return Boolean.TRUE.equals(getValue(SELECTED_KEY));
    }

    public String getContextID() {
        return (String) getValue("ContextID");
    }

    /** The id the key binding manager knows the action by. */
    public String getActionID() {
        Object id = getValue("ActionID");
        if (id == null) id = getValue(ACTION_COMMAND_KEY);
        return id != null ? id.toString() : null;
    }

    public void putValue(String key, boolean value) {
        putValue(key, Boolean.valueOf(value));
    }
    public void setButtonOnlyIcon(java.lang.Object icon) {  }
    /** Sets the name (the flag is false at every caller). */
    public void setName(java.lang.String name, boolean ignored) { setName(name); }
    public void setAcceleratorSequence(javax.swing.KeyStroke[] keyStrokes) {  }
    /** The frame that holds the component the event came from, or null. */
    public static java.awt.Frame getFrame(java.awt.event.ActionEvent event) {
        Object src = event == null ? null : event.getSource();
        if (src instanceof java.awt.Frame) return (java.awt.Frame) src;
        if (!(src instanceof java.awt.Component)) return null;
        java.awt.Component c = (java.awt.Component) src;
        if (c instanceof javax.swing.JPopupMenu && ((javax.swing.JPopupMenu) c).getInvoker() != null) c = ((javax.swing.JPopupMenu) c).getInvoker();
        java.awt.Window w = javax.swing.SwingUtilities.getWindowAncestor(c);
        while (w != null && !(w instanceof java.awt.Frame)) w = w.getOwner();
        return (java.awt.Frame) w;
    }
    public javax.swing.Icon getButtonOnlyIcon() { return (javax.swing.Icon) getValue(SMALL_ICON); }
    public java.lang.Object debugger_step() { return null; }
    public void debugger_step_in() {  }
    public void debugger_step_out() {  }
    public void debugger_continue() {  }
    public void debugger_stop() {  }

    /** Removes the action's key binding (its accelerator). */
    public void clearKeyBinding() {
        putValue(ACCELERATOR_KEY, null);
    }

    /** An action with a selected state, for a check box menu item. */
    public MJAbstractAction(String name, boolean selected) {
        super(name);
        setSelected(selected);
    }
}

// Stand-in for the commercial JIDE shortcut field (com.jidesoft.shortcut), written from its callers.
package com.jidesoft.shortcut;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/** A field that records the key strokes typed into it as a keyboard shortcut. */
public class ShortcutField extends JPanel {
    private int fAllowed;
    private int fMaximum = 1;
    private KeyStroke fContextMenuKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0);
    private JTextField fTextField;
    private final JLabel fIcon = new JLabel();
    private KeyboardShortcut fShortcut;

    public ShortcutField(int allowedKeystrokes) {
        super(new BorderLayout());
        fAllowed = allowedKeystrokes;
        initComponent();
    }

    /** Builds the text field and the icon. */
    protected void initComponent() {
        removeAll();
        fTextField = createTextField();
        fTextField.setEditable(false);
        add(fTextField, BorderLayout.CENTER);
        add(fIcon, BorderLayout.EAST);
        fShortcut = createKeyboardShortcut();
    }

    protected JTextField createTextField() { return new OverlayTextField(); }
    protected KeyboardShortcut createKeyboardShortcut() { return new KeyboardShortcut(); }

    public JTextField getTextField() { return fTextField; }
    public void setIcon(Icon icon) { fIcon.setIcon(icon); }
    public KeyboardShortcut getShortcut() { return fShortcut; }
    public void setAllowedKeystrokes(int n) { fAllowed = n; }
    public int getAllowedKeystrokes() { return fAllowed; }
    public void setMaximumAllowedKeystrokes(int n) { fMaximum = n; }
    public int getMaximumAllowedKeystrokes() { return fMaximum; }
    public KeyStroke getContextMenuKeyStroke() { return fContextMenuKeyStroke; }
    public void setContextMenuKeyStroke(KeyStroke k) { fContextMenuKeyStroke = k; }

    public void clearShortcut() {
        fShortcut.clear();
        fTextField.setText("");
        fireStateChanged();
    }

    /** Adds a key stroke unless the shortcut already has as many as are allowed. */
    public void addKeyStroke(KeyStroke keyStroke) {
        int limit = fAllowed > 0 ? fAllowed : fMaximum;
        if (fShortcut.getKeyStrokes().size() >= limit) fShortcut.clear();
        fShortcut.add(keyStroke);
        fTextField.setText(fShortcut.toString());
        fireStateChanged();
    }

    /** Shows the menu that sets how many key strokes the shortcut takes. */
    public void showContextMenu() {
        JPopupMenu menu = new JPopupMenu();
        for (int i = 1; i <= fMaximum; i++) {
            final int n = i;
            menu.add(new javax.swing.AbstractAction(n + " key stroke" + (n > 1 ? "s" : "")) {
                public void actionPerformed(java.awt.event.ActionEvent e) { setAllowedKeystrokes(n); clearShortcut(); }
            });
        }
        if (fTextField.isShowing()) menu.show(fTextField, 0, fTextField.getHeight());
    }

    /** The text field that shows the shortcut and records typed key strokes. */
    protected class OverlayTextField extends JTextField {
        public OverlayTextField() {
            setEditable(false);
        }

        protected void processKeyEvent(KeyEvent e) {
            if (e.getID() == KeyEvent.KEY_PRESSED && !isModifier(e.getKeyCode())) {
                addKeyStroke(KeyStroke.getKeyStrokeForEvent(e));
                e.consume();
                return;
            }
            super.processKeyEvent(e);
        }

        private boolean isModifier(int code) {
            return code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT || code == KeyEvent.VK_META;
        }
    }

    private final java.util.List<javax.swing.event.ChangeListener> fChangeListeners = new java.util.concurrent.CopyOnWriteArrayList<javax.swing.event.ChangeListener>();

    /** Hears each change of the shortcut (a key stroke added, the shortcut cleared). */
    public void addChangeListener(javax.swing.event.ChangeListener l) { fChangeListeners.add(l); }
    public void removeChangeListener(javax.swing.event.ChangeListener l) { fChangeListeners.remove(l); }

    protected void fireStateChanged() {
        if (fChangeListeners == null) return; // during construction
        javax.swing.event.ChangeEvent e = new javax.swing.event.ChangeEvent(this);
        for (javax.swing.event.ChangeListener l : fChangeListeners) l.stateChanged(e);
    }
}

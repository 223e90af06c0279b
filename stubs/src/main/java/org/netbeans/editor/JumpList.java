// Stand-in for the NetBeans editor library's jump list (org.netbeans.editor.JumpList), which the Maven Central release has without addJumpNavigationSupport.
package org.netbeans.editor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import javax.swing.text.JTextComponent;

/** Places in text components that the user jumped from, to go back and forth between. */
public final class JumpList {
    private static final int MAX = 50;
    private static final List<Object[]> sEntries = new ArrayList<Object[]>();
    private static int sIndex;
    private static final java.beans.PropertyChangeSupport sSupport = new java.beans.PropertyChangeSupport(JumpList.class);

    private JumpList() {
    }

    static void addPropertyChangeListener(java.beans.PropertyChangeListener l) {
        sSupport.addPropertyChangeListener(l);
    }

    public static void checkAddEntry() {
        JTextComponent c = Utilities.getLastActiveComponent();
        if (c != null) checkAddEntry(c);
    }

    public static void checkAddEntry(JTextComponent c) {
        checkAddEntry(c, c.getCaretPosition());
    }

    public static synchronized void checkAddEntry(JTextComponent c, int offset) {
        if (!sEntries.isEmpty()) {
            Object[] last = sEntries.get(sEntries.size() - 1);
            if (((WeakReference<?>) last[0]).get() == c && (Integer) last[1] == offset) return;
        }
        addEntry(c, offset);
    }

    public static synchronized void addEntry(JTextComponent c, int offset) {
        while (sEntries.size() > sIndex) sEntries.remove(sEntries.size() - 1);
        sEntries.add(new Object[] {new WeakReference<JTextComponent>(c), offset});
        while (sEntries.size() > MAX) sEntries.remove(0);
        sIndex = sEntries.size();
        sSupport.firePropertyChange("jumpList", null, null);
    }

    public static synchronized boolean hasPrev() { return sIndex > 0; }

    public static synchronized boolean hasNext() { return sIndex < sEntries.size() - 1; }

    public static synchronized void jumpPrev(JTextComponent c) {
        if (sIndex == sEntries.size() && c != null) { addEntry(c, c.getCaretPosition()); sIndex--; }
        if (sIndex > 0) go(--sIndex);
    }

    public static synchronized void jumpNext(JTextComponent c) {
        if (sIndex < sEntries.size() - 1) go(++sIndex);
    }

    /**
     * In this stub it steps back one entry exactly as jumpPrev does, unlike the NetBeans jump
     * list, which passes over entries in the same component to reach one in another component.
     */
    public static void jumpPrevComponent(JTextComponent c) { jumpPrev(c); }

    /**
     * Likewise steps forward one entry as jumpNext does, where NetBeans skips ahead to an entry in
     * a different component.
     */
    public static void jumpNextComponent(JTextComponent c) { jumpNext(c); }

    private static void go(int i) {
        Object[] e = sEntries.get(i);
        JTextComponent c = (JTextComponent) ((WeakReference<?>) e[0]).get();
        if (c != null) {
            c.setCaretPosition(Math.min((Integer) e[1], c.getDocument().getLength()));
            c.requestFocusInWindow();
        }
    }

    /** Binds Alt+Left and Alt+Right of a component to going back and forth in the jump list. */
    public static void addJumpNavigationSupport(final JTextComponent c) {
        c.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_LEFT, java.awt.event.InputEvent.ALT_DOWN_MASK), "jump-list-prev");
        c.getInputMap().put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_RIGHT, java.awt.event.InputEvent.ALT_DOWN_MASK), "jump-list-next");
        c.getActionMap().put("jump-list-prev", new javax.swing.AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) { jumpPrev(c); }
        });
        c.getActionMap().put("jump-list-next", new javax.swing.AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) { jumpNext(c); }
        });
    }

    public static synchronized String dump() { return sEntries.size() + " entries, at " + sIndex; }
}

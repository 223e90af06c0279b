// Stand-in for the platform's TextContextMenu (com.mathworks.mwswing.text), written from its callers.
package com.mathworks.mwswing.text;

import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.PopupMenuCustomizer;
import com.mathworks.mwswing.binding.KeyBindingManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.JTextComponent;

/**
 * The context menu of a text field: Cut, Copy, Paste, Delete and Select All on the field it shows
 * over, then whatever the customizer adds.
 */
public class TextContextMenu extends MJPopupMenu {
    private final KeyBindingManager fManager;
    private final String fContext;
    private final PopupMenuCustomizer fCustomizer;

    public TextContextMenu(KeyBindingManager manager, String context, PopupMenuCustomizer customizer) {
        fManager = manager;
        fContext = context;
        fCustomizer = customizer;
    }

    public String getContext() {
        return fContext;
    }

    private void addItem(String label, boolean enabled, ActionListener action) {
        MJMenuItem item = new MJMenuItem(label);
        item.setEnabled(enabled);
        item.addActionListener(action);
        add(item);
    }

    @Override
    public void show(Component invoker, int x, int y) {
        removeAll();
        if (invoker instanceof JTextComponent) {
            final JTextComponent text = (JTextComponent) invoker;
            boolean selection = text.getSelectionStart() != text.getSelectionEnd();
            addItem("Cut", selection && text.isEditable(), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    text.cut();
                }
            });
            addItem("Copy", selection, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    text.copy();
                }
            });
            addItem("Paste", text.isEditable(), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    text.paste();
                }
            });
            addItem("Delete", selection && text.isEditable(), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    text.replaceSelection("");
                }
            });
            addSeparator();
            addItem("Select All", text.getDocument().getLength() > 0, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    text.selectAll();
                }
            });
        }
        if (fCustomizer != null) {
            fCustomizer.customize(this);
        }
        super.show(invoker, x, y);
    }

    /** A menu for text fields with no key binding manager or customizer. */
    public TextContextMenu() {
        this(null, null, null);
    }
}

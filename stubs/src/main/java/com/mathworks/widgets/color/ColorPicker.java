// Stand-in for the platform's colour picker (com.mathworks.widgets.color), written from its callers.
package com.mathworks.widgets.color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JColorChooser;

/** A drop-down button that shows a colour (its value); a click opens a colour chooser, and a new choice tells the action listeners. */
public class ColorPicker extends com.mathworks.widgets.DropdownButton {
    /** The icon the picker shows beside its swatch. */
    public enum PickerIcon { NONE, FILL, LINE, TEXT }

    public static final int NO_OPTIONS = 0;
    public static final PickerIcon NO_ICON = PickerIcon.NONE;
    public static final PickerIcon NONE = PickerIcon.NONE;

    private Color fValue = Color.black;
    private final String fTitle;
    private boolean fFiring;

    public ColorPicker() { this(PickerIcon.NONE); }

    public ColorPicker(PickerIcon icon) { this(NO_OPTIONS, icon, "Color"); }

    public ColorPicker(int options, PickerIcon icon, String title) {
        fTitle = title;
        setPreferredSize(new Dimension(40, 20));
        super.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (fFiring) return;
                Color c = java.awt.GraphicsEnvironment.isHeadless() ? null : JColorChooser.showDialog(ColorPicker.this, fTitle, fValue);
                if (c != null && !c.equals(fValue)) setValue(c);
            }
        });
    }

    private final java.util.List<ActionListener> fListeners = new java.util.concurrent.CopyOnWriteArrayList<ActionListener>();

    /** Listeners hear each new colour the user chooses. */
    public void addActionListener(ActionListener l) { fListeners.add(l); }
    public void removeActionListener(ActionListener l) { fListeners.remove(l); }

    private void fireChoice() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "color");
        for (ActionListener l : fListeners) l.actionPerformed(e);
    }

    public Object getValue() { return fValue; }

    /** Shows the colour and tells the action listeners, as a DropdownButton's new value does (so a page sets a picker's first colour before it listens). */
    public void setValue(Color c) {
        fValue = c;
        repaint();
        fireChoice();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (fValue != null) {
            g.setColor(fValue);
            g.fillRect(4, 4, getWidth() - 8, getHeight() - 8);
        }
    }
}

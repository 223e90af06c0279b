/*
 * Builds a tooltip-styled panel that shows a localized "no function" prefix followed by a parse
 * exception's localized message, and hosts it in a resizable popup over a text component.
 * createPopup sizes the popup to the panel's preferred size and makes its window non-focusable.
 * getScrollPane and getContent always return null.
 */
package com.mathworks.mde.functionhints;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MPopup;
import com.mathworks.services.FontPrefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * Displays a function hint with information that we could not find a hint for the requested function
 */
class InvalidFunctionHintsPanel extends MJPanel implements FunctionHintsContent {

    private static final String resStr = "com.mathworks.mde.functionhints.resources.RES_FunctionHints";
    private static ResourceBundle resources = ResourceBundle.getBundle(resStr);

    InvalidFunctionHintsPanel(ParseException e) {
        super(new BorderLayout(5, 0));

        // The html wrapper makes the label render its text as HTML, with the exception message
        // appended after the localized prefix.
        final MJLabel label = new MJLabel("<html>" + resources.getString("InvalidFunctionHintsPanel.NoFunc") + e.getLocalizedMessage() + "</html>");
        label.setName("FunctionHints:InvalidHintLabel");

        // Colors come from the current look and feel's tooltip keys, so the hint looks like a
        // tooltip.
        label.setBackground(UIManager.getColor("ToolTip.background"));
        label.setForeground(UIManager.getColor("ToolTip.foreground"));
        label.setFocusable(false);
        Font f = FontPrefs.getCodeFont();
        // One point smaller than the code font, with a floor of 10: a 12-point font gives 11, and
        // a 9-point font gives 10.
        double newSize = f.getSize() - 1 >= 10 ? f.getSize() - 1 : 10;
        label.setFont(f.deriveFont(f.getStyle(), (float) (newSize)));
        label.setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));

        this.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 0));
        this.setBackground(UIManager.getColor("ToolTip.background"));
        this.setBorder(BorderFactory.createLineBorder(Color.darkGray));
                
        this.add(label, BorderLayout.CENTER);
        this.setFocusable(false);
    }

    /**
     * @return the scrollpane
     */
    public JScrollPane getScrollPane() {
        return null;
    }

    /**
     * @return the popup window
     */
    public Window getPopupWindow() {
         // Returns null until the panel has been added to a top-level container.
         return (Window)this.getTopLevelAncestor();
    }

    /**
     * Get the content for this panel
     * @return the content
     */
    public String getContent() {
        return null;
    }

    /**
     * Creates a new popup to host this hint
     * @param host
     */
    public void createPopup(JTextComponent host) {
        MPopup popup = MPopup.getResizablePopup(host, this, 0, 0);
        popup.setSize(getPreferredSize());
        popup.setName("FunctionHints");
        // This must follow getResizablePopup, because getPopupWindow only finds a window once the
        // popup has placed this panel in one.
        getPopupWindow().setFocusableWindowState(false);
    }
}

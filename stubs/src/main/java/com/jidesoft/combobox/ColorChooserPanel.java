// Stand-in for the commercial colour chooser popup (com.jidesoft.combobox), written from its callers.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

/** A grid of colour swatches, with an optional "More Colors..." button and "Default" button. */
public class ColorChooserPanel extends PopupPanel {
    private static final Color[] PALETTE = {
        Color.black, Color.darkGray, Color.gray, Color.lightGray, Color.white,
        Color.red, Color.orange, Color.yellow, Color.green, Color.cyan,
        Color.blue, Color.magenta, Color.pink, new Color(128, 0, 0), new Color(0, 128, 0),
        new Color(0, 0, 128), new Color(128, 128, 0), new Color(128, 0, 128), new Color(0, 128, 128), new Color(192, 192, 192)
    };
    private final int fColorMode;
    private final boolean fAllowMoreColors;
    private final boolean fAllowDefaultColor;
    /** The "Default" button, when the default colour is allowed. */
    protected JButton _defaultColor;

    public ColorChooserPanel(int colorMode, boolean allowMoreColors, boolean allowDefaultColor) {
        fColorMode = colorMode;
        fAllowMoreColors = allowMoreColors;
        fAllowDefaultColor = allowDefaultColor;
        initComponent();
    }

    public int getColorMode() { return fColorMode; }

    protected void initComponent() {
        setLayout(new BorderLayout());
        // The grid always holds the same twenty colours, whatever colour mode was given; JIDE's
        // panel picks its palette from its first constructor argument.
        JPanel grid = new JPanel(new GridLayout(0, 5, 2, 2));
        grid.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        for (final Color c : PALETTE) {
            JButton swatch = new JButton();
            swatch.setBackground(c);
            swatch.setOpaque(true);
            swatch.setPreferredSize(new Dimension(14, 14));
            swatch.setToolTipText(c.getRed() + ", " + c.getGreen() + ", " + c.getBlue());
            swatch.addActionListener(e -> setSelectedColor(c));
            grid.add(swatch);
        }
        add(grid, BorderLayout.CENTER);
        if (fAllowDefaultColor) {
            _defaultColor = new JButton("Default");
            _defaultColor.addActionListener(e -> setSelectedColor(null));
            add(_defaultColor, BorderLayout.PAGE_START);
        }
        if (fAllowMoreColors) {
            JButton more = new JButton("More Colors...");
            more.addActionListener(e -> {
                Color c = JColorChooser.showDialog(this, "Colors", getSelectedColor());
                if (c != null) setSelectedColor(c);
            });
            add(more, BorderLayout.PAGE_END);
        }
    }

    public Color getSelectedColor() {
        Object o = getSelectedObject();
        return o instanceof Color ? (Color) o : null;
    }

    /** Selects the colour and tells the item listeners (the combo box). */
    public void setSelectedColor(Color c) { setSelectedObject(c, true); }
}

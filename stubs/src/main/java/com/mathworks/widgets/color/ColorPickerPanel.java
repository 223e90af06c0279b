// Stand-in for the platform's colour picker (com.mathworks.widgets.color), written from its callers.
package com.mathworks.widgets.color;

import com.mathworks.mwswing.MJButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.BorderLayout;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * A panel of colour swatches and a "More Colors..." button. Choosing a swatch, or a colour in the
 * dialog, calls setMatlabColor with it.
 */
public class ColorPickerPanel extends JPanel {

    private static final Color[] SWATCHES = { Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.PINK, Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.WHITE };

    /** The colour chosen last. */
    protected Color fCurrentColor = Color.RED;

    public ColorPickerPanel() {
        super(new BorderLayout());
        JPanel grid = new JPanel(new GridLayout(0, 6, 2, 2));
        for (Color c : SWATCHES) {
            SwatchButton b = new SwatchButton(c);
            addSwatchSelectionListener(b);
            grid.add(b);
        }
        MJButton more = new MJButton("More Colors...");
        addMoreColorsButtonListener(more);
        add(grid, BorderLayout.CENTER);
        add(more, BorderLayout.SOUTH);
    }

    /** Takes the chosen colour; subclasses use it. */
    protected void setMatlabColor(Color c) {
        fCurrentColor = c;
    }

    protected void addSwatchSelectionListener(MJButton b) {
        b.addActionListener(e -> {
            fCurrentColor = ((SwatchButton) e.getSource()).getColor();
            setMatlabColor(fCurrentColor);
        });
    }

    protected void addMoreColorsButtonListener(MJButton b) {
        b.addActionListener(e -> showColorDialog());
    }

    /** Asks for any colour; a choice is taken as from a swatch. */
    protected void showColorDialog() {
        Color c = JColorChooser.showDialog(this, "Colors", fCurrentColor);
        if (c != null) {
            fCurrentColor = c;
            setMatlabColor(c);
        }
    }

    /** A button showing one colour. */
    public static class SwatchButton extends MJButton {
        private final Color fColor;

        public SwatchButton(Color color) {
            fColor = color;
            setBackground(color);
            setOpaque(true);
            setPreferredSize(new Dimension(16, 16));
        }

        public Color getColor() {
            return fColor;
        }
    }
}

/*
 * Renders one plot entry of a picker list as a reusable Swing panel: a thumbnail icon on the left,
 * a bold name with a swap button to its right, and a description below. The panel is built once in
 * the constructor and refilled for each entry through the inner renderer's setters. hilight then
 * marks filter keyword matches in the name and description, using the base class's style-range
 * builder. After each layout pass, validate records where the swap and icon labels sit inside the
 * panel, so mouse positions over a table cell can be tested against them. Colors are fixed in a
 * static block and switch to black and white in high-contrast mode.
 */
package com.mathworks.mlwidgets.graphics;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Base class for a plot item cell renderers
 */
abstract class PlotItemCellRenderer extends PlotPickerRenderer {

    /**
     * Light gray by default; replaced by black when high contrast is on.
     */
    static protected Color BACKGROUND_COLOR;

    /**
     * Default text color, replaced by white in high contrast; resetLabelForeground applies it to
     * the name and description labels.
     */
    static protected Color FOREGROUND_COLOR;

    public enum CurrentButton {
        SWAP, ICON, STAR, NONE
    }

    static {
        //These static actions should be initialized first
        BACKGROUND_COLOR = new Color(240, 240, 240);
        FOREGROUND_COLOR = new Color(76, 83, 92);
        // The superclass static block has already run by this point, so sIsHighContrast holds the
        // value read from MJUtilities.isHighContrast().
        setHighContast(PlotPickerRenderer.sIsHighContrast);
    }

    /**
     * Writes the flag back to the shared superclass field. When it is true, both colors are
     * overridden; when it is false, the defaults assigned just before are kept.
     */
    private static void setHighContast(final boolean isHighContrast) {
        sIsHighContrast = isHighContrast;
        if (sIsHighContrast) {
            BACKGROUND_COLOR = Color.black;
            FOREGROUND_COLOR = Color.white;
        }
    }

    /**
     * Bounds are in the panel's coordinates and stay null until validate has run on a laid-out
     * panel; they change only on the next validate.
     */
    Rectangle getSwapLabelBounds() {
        return fSwapLabelBounds;
    }

    Rectangle getIconLabelBounds() {
        return fIconLabelBounds;
    }

    void setVarNames(final String[] varNames) {
        fVarNames = varNames;
    }

    String[] getVarNames() {
        return fVarNames;
    }

    protected Rectangle fSwapLabelBounds;

    protected Rectangle fIconLabelBounds;

    /**
     * Volatile, so an array set from one thread is seen by readers on another; the array is stored
     * and returned as is.
     */
    protected volatile String[] fVarNames;

    /**
     * One panel per renderer instance, reused for every cell this renderer draws.
     */
    protected PlotActionRenderer fPlotActionRenderer;

    PlotItemCellRenderer() {
        fPlotActionRenderer = new PlotActionRenderer();
    }

    /**
     * Uses whatever FOREGROUND_COLOR holds at call time, so the high-contrast choice made during
     * class initialization is reflected.
     */
    static void resetLabelForeground(final StyledLabel label) {
        label.setForeground(FOREGROUND_COLOR);
    }

    /**
     * Font and foreground come from the name label, so the ranges built in getHiLightedStyleRanges
     * take its bold style and color, for the description label as well.
     */
    @Override
    protected Font getFont() {
        return fPlotActionRenderer.iNameLabel.getFont();
    }

    @Override
    protected Color getForeground() {
        return fPlotActionRenderer.iNameLabel.getForeground();
    }

    /**
     * Ranges are offsets into the labels' current text, so call this after setting the name,
     * description and filter string. With no keywords, each label gets an empty range array.
     */
    @Override
    protected void hilight() {
        StyleRange[] styleRanges = getHiLightedStyleRanges(fPlotActionRenderer.iNameLabel
                .getText());
        fPlotActionRenderer.iNameLabel.setStyleRanges(styleRanges);
        styleRanges = getHiLightedStyleRanges(fPlotActionRenderer.iDescriptionLabel.getText());
        fPlotActionRenderer.iDescriptionLabel.setStyleRanges(styleRanges);
    }

    /**
     * Removes the ranges set by hilight and leaves the text unchanged.
     */
    protected void clearhilight() {
        fPlotActionRenderer.iNameLabel.clearStyleRanges();
        fPlotActionRenderer.iDescriptionLabel.clearStyleRanges();
    }

    /**
     * Layout: the icon sits in the west. In the center, a content block pinned to the north holds
     * a title row (name west, swap button east) above the description.
     */
    protected class PlotActionRenderer extends MJPanel {
        protected TranslucentLabel iIconLabel;

        protected TranslucentLabel iNameLabel;

        protected TranslucentLabel iDescriptionLabel;

        protected MJLabel iSwapLabel;

        PlotActionRenderer() {
            // Gaps of 15 pixels horizontally between icon and text, and 5 vertically.
            super(new BorderLayout(15, 5));
            iIconLabel = new TranslucentLabel();

            iNameLabel = new TranslucentLabel();
            // Bold version of the label's own font at the same point size.
            iNameLabel.setFont(iNameLabel.getFont().deriveFont(Font.BOLD,
                    iNameLabel.getFont().getSize()));

            iDescriptionLabel = new TranslucentLabel();
            // Starts with the XY button image.
            iSwapLabel = new MJLabel(XY_BUTTON);

            // Only the outer panel is opaque; the nested panels below are not, so its background
            // shows behind all the labels.
            setOpaque(true);
            iIconLabel.setBackground(Color.white);
            add(iIconLabel, BorderLayout.WEST);

            final MJPanel textPanel = new MJPanel();
            textPanel.setLayout(new BorderLayout(5, 5));
            textPanel.setOpaque(false);

            final MJPanel contentPanel = new MJPanel();
            contentPanel.setLayout(new BorderLayout(1, 1));
            // A 5-pixel top inset lowers the text block relative to the icon.
            contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
            contentPanel.setOpaque(false);

            final MJPanel titlePanel = new MJPanel();
            titlePanel.setLayout(new BorderLayout());
            titlePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            titlePanel.setOpaque(false);
            titlePanel.add(iNameLabel, BorderLayout.WEST);

            //Create a panel to hold the swap arrow
            final MJPanel swapPanel = new MJPanel();
            swapPanel.setLayout(new BorderLayout(2, 2));
            swapPanel.setOpaque(false);
            swapPanel.add(iSwapLabel, BorderLayout.CENTER);

            titlePanel.add(swapPanel, BorderLayout.EAST);

            contentPanel.add(titlePanel, BorderLayout.NORTH);
            contentPanel.add(iDescriptionLabel, BorderLayout.CENTER);

            // Placed north so the text block keeps its preferred height at the top instead of
            // stretching to the panel's height.
            textPanel.add(contentPanel, BorderLayout.NORTH);
            add(textPanel, BorderLayout.CENTER);

            // Runs last, once both text labels exist.
            resetLabelsForeground();

        }

        MJLabel getSwapLabel() {
            return iSwapLabel;
        }

        PlotPickerRenderer.TranslucentLabel getIconLabel() {
            return iIconLabel;
        }

        /**
         * The null checks matter because the superclass constructor can set the foreground before
         * the label fields are assigned. The color goes to both text labels and to the panel, not
         * to the icon or swap label.
         */
        public void setForeground(final Color fg) {
            if (iNameLabel != null) {
                iNameLabel.setForeground(fg);
            }

            if (iDescriptionLabel != null) {
                iDescriptionLabel.setForeground(fg);
            }

            super.setForeground(fg);
        }

        /**
         * Inactive labels paint at half opacity; the swap label is not changed here.
         */
        @Override
        public void setEnabled(final boolean enabled) {
            iNameLabel.setActive(enabled);
            iDescriptionLabel.setActive(enabled);
            iIconLabel.setActive(enabled);
            super.setEnabled(enabled);
        }

        void resetLabelsForeground() {
            // reset labels with default foreground color
            PlotItemCellRenderer.resetLabelForeground(iNameLabel);
            PlotItemCellRenderer.resetLabelForeground(iDescriptionLabel);
        }

        /**
         * Wraps the image in a new PlotIcon on each call, so any pressed or hover background set
         * on the previous icon is dropped.
         */
        void setIcon(final ImageIcon icon) {
            iIconLabel.setIcon(new PlotIcon(icon));
        }

        void setDescription(final String text) {
            iDescriptionLabel.setText(text);
            // A preferred width of 1 keeps long descriptions from widening the panel. The layout
            // still gives the label the available width, and the height stays that of the text.
            iDescriptionLabel.setPreferredSize(new Dimension(1, iDescriptionLabel
                    .getPreferredSize().height));
        }

        void setPlotName(final String name) {
            iNameLabel.setText(name);
        }

        String getPlotName() {
            if (iNameLabel != null) {
                return iNameLabel.getText();
            }
            return null;
        }

        String getDescription() {
            if (iDescriptionLabel != null) {
                return iDescriptionLabel.getText();
            }
            return null;
        }

        /**
         * Translates the label's location from its parent's coordinates into this panel's. For
         * example, a label at (2, 0) in a parent whose origin in this panel is (180, 5) gives
         * (182, 5), with the label's own width and height. Returns null for a null or not yet
         * validated label.
         */
        Rectangle getButtonBounds(final JLabel theButton) {
            if (theButton != null && theButton.isValid()) {
                final Point rawPt = theButton.getLocation();
                final Point pt = SwingUtilities.convertPoint(theButton.getParent(), rawPt, this);

                return new Rectangle(pt.x, pt.y, theButton.getBounds().width,
                        theButton.getBounds().height);
            }
            return null;
        }

        @Override
        public void validate() {
            // Layout must finish first so the labels have their final positions before their
            // bounds are read.
            super.validate();
            // A hidden swap label leaves the previously recorded bounds in place.
            if (iSwapLabel.isVisible()) {
                fSwapLabelBounds = getButtonBounds(iSwapLabel);
            }
            fIconLabelBounds = getButtonBounds(iIconLabel);
        }
    }

    /**
     * Loaded once at class initialization from resources resolved relative to ModelStateFactory's
     * package; the images cover the XY and YX variants of the watermark and the swap button
     * states.
     */
    static protected ImageIcon XY_WATERMARK = new ImageIcon(
            ModelStateFactory.class.getResource("resources/xy_watermark_dark.png"));

    static protected ImageIcon YX_WATERMARK = new ImageIcon(
            ModelStateFactory.class.getResource("resources/yx_watermark_dark.png"));

    static protected ImageIcon XY_BUTTON = new ImageIcon(ModelStateFactory.class
            .getResource("resources/xy_button.png"));

    static protected ImageIcon YX_BUTTON = new ImageIcon(ModelStateFactory.class
            .getResource("resources/yx_button.png"));

    static protected ImageIcon XY_BUTTONPRESSED = new ImageIcon(ModelStateFactory.class
            .getResource("resources/xy_button_pressed.png"));

    static protected ImageIcon YX_BUTTONPRESSED = new ImageIcon(ModelStateFactory.class
            .getResource("resources/yx_button_pressed.png"));

    static protected ImageIcon XY_BUTTONHOVER = new ImageIcon(ModelStateFactory.class
            .getResource("resources/xy_button_hoverover.png"));

    static protected ImageIcon YX_BUTTONHOVER = new ImageIcon(ModelStateFactory.class
            .getResource("resources/yx_button_hoverover.png"));

}

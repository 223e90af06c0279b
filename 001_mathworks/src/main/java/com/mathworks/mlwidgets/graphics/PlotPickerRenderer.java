/*
 * Shared base for the plot picker's cell renderers. It turns a filter string into keywords, builds
 * style ranges that mark each keyword occurrence in a cell's text, and tests whether a mouse point
 * falls on a button inside a table row. Subclasses supply the font, the foreground and the hilight
 * step. The highlight color, selection color and high-contrast flag are set once when the class
 * loads. PlotIcon draws a thumbnail over an optional state background, and TranslucentLabel dims
 * itself when inactive.
 */
package com.mathworks.mlwidgets.graphics;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.mathworks.mlwidgets.actionbrowser.ActionBrowserUtils;
import com.mathworks.mwswing.MJUtilities;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;

/**
 * Base class for plot picker renderers
 */
abstract class PlotPickerRenderer {

    /**
     * Null until setFilterString is called; createHiLightedStyleRanges treats null like an empty
     * array.
     */
    protected String[] fKeywordArray;

    static protected Color HIGHLIGHT_COLOR = new Color(153, 255, 255);

    static protected Color SELECTION_COLOR = new Color(211, 221, 231);

    static protected boolean sIsHighContrast = false;

    static {
        // High contrast replaces both colors with white.
        sIsHighContrast = MJUtilities.isHighContrast();
        if (sIsHighContrast) {
            HIGHLIGHT_COLOR = Color.white;
            SELECTION_COLOR = Color.white;
        }
    }

    /**
     * A null filter clears the keywords, so later highlighting produces no ranges.
     */
    void setFilterString(final String filterString) {
        if (filterString == null) {
            fKeywordArray = new String[0];
        } else {
            fKeywordArray = ActionBrowserUtils.getKeywordArray(filterString);
        }
    }

    /**
     * Uses the subclass's font style and foreground, so marked text keeps its look and only gains
     * the highlight background.
     */
    protected StyleRange[] getHiLightedStyleRanges(final String text) {

        final StyleRange[] styleRanges = createHiLightedStyleRanges(text, fKeywordArray, getFont()
                .getStyle(), getForeground());

        return styleRanges;
    }

    abstract Font getFont();

    abstract Color getForeground();

    abstract void hilight();

    /**
     * Always reports 72 by 48 pixels, whatever the size of the wrapped image; the image is drawn 6
     * pixels right and 1 down inside that area.
     */
    static class PlotIcon implements Icon {
        private ImageIcon iForegroundIcon;

        private ImageIcon iBackgroundIcon;

        /**
         * These values match the literal cases handled in setState.
         */
        static int INACTIVE = 0;

        static int PRESSED = 1;

        static int HOVER = 2;

        static int UP = 3;

        @Override
        public int getIconHeight() {
            return 48;
        }

        @Override
        public int getIconWidth() {
            return 72;
        }

        PlotIcon(final ImageIcon icon) {
            iForegroundIcon = icon;
        }

        /**
         * Each call loads a fresh background image. A state of 0 removes the background, and any
         * value outside 0 to 3 keeps the current one.
         */
        void setState(final int state) {
            switch (state) {

            case 0:
                iBackgroundIcon = null;
                break;
            case 1:
                iBackgroundIcon = new ImageIcon(ModelStateFactory.class
                        .getResource("resources/Thumbnail_pressed.png"));
                break;
            case 2:
                iBackgroundIcon = new ImageIcon(ModelStateFactory.class
                        .getResource("resources/Thumbnail_hoverover.png"));
                break;
            case 3:
                iBackgroundIcon = new ImageIcon(ModelStateFactory.class
                        .getResource("resources/Thumbnail_up.png"));
                break;
            default:
                break;
            }

        }

        @Override
        public void paintIcon(final Component c, final Graphics g, final int x, final int y) {

            //Draw the background
            if (iBackgroundIcon != null) {
                iBackgroundIcon.paintIcon(c, g, x, y);
            }

            //Draw the icon
            iForegroundIcon.paintIcon(c, g, x + 6, y + 1);

        }
    }

    /**
     * Creates an array of stylerange to highlight occurrences of the keywords in table text.
     * 
     * @param tableText
     * @param keywordArray array of keywords.
     * @param foreground the color used to draw the text.
     */
    static StyleRange[] createHiLightedStyleRanges(final String tableText,
            final String[] keywordArray, final int style, final Color foreground) {
        // The text is lowercased and trimmed, while keywords are used as given. Keywords under two
        // characters are skipped, which also keeps an empty keyword from looping forever at the
        // same offset. Matches of one keyword never overlap, but different keywords can produce
        // overlapping ranges. For example, text "Bar Bar" with keyword "bar" gives ranges (0, 3)
        // and (4, 3).
        if ((keywordArray != null) && (keywordArray.length != 0)) {
            final String tableTextLower = tableText.toLowerCase().trim();
            final List<StyleRange> styleRangeList = new ArrayList<StyleRange>();
            for (String element0 : keywordArray) {
                if (element0.length() >= 2) {
                    int offset = 0;
                    while (tableTextLower.indexOf(element0, offset) >= 0) {
                        final int matchPosn = tableTextLower.indexOf(element0, offset);
                        // Add to list of styleRanges.
                        styleRangeList.add(new StyleRange(matchPosn, element0.length(), style,
                                foreground, HIGHLIGHT_COLOR, 0));
                        // Resuming after the whole match makes "aaaa" with keyword "aa" yield
                        // offsets 0 and 2, not 0, 1 and 2.
                        offset = matchPosn + element0.length();
                    }
                }
            }
            return styleRangeList.toArray(new StyleRange[0]);
        } else {
            return new StyleRange[0];
        }
    }

    /**
     * Button bounds are relative to the renderer panel, so they are shifted by the origin of the
     * row's column-0 cell before testing. For example, a cell at (0, 96) with bounds (200, 10, 16,
     * 16) tests the point against (200, 106, 16, 16). Null bounds, meaning the button was never
     * laid out, give false.
     */
    static protected boolean isMouseInHoverButton(final JTable table, final Rectangle buttonBounds,
            final Point point) {
        final int row = table.rowAtPoint(point);
        if (buttonBounds == null) {
            return false;
        }

        final Rectangle cellRect = table.getCellRect(row, 0, true);

        cellRect.x += buttonBounds.x;
        cellRect.y += buttonBounds.y;
        cellRect.width = buttonBounds.width;
        cellRect.height = buttonBounds.height;

        return cellRect.contains(point);
    }

    /**
     * When inactive, the label paints into a copy of the graphics with 50% alpha. The copy is
     * disposed afterwards, so the caller's composite is left unchanged.
     */
    static class TranslucentLabel extends StyledLabel {
        private boolean iActive = true;

        TranslucentLabel() {
            super();
        }

        TranslucentLabel(final String text) {
            super(text);
        }

        TranslucentLabel(final Icon image) {
            super(image);
        }

        void setActive(final boolean active) {
            iActive = active;
        }

        protected void paintComponent(final Graphics g) {
            if (iActive) {
                super.paintComponent(g);
            } else {
                final Graphics2D g2d = (Graphics2D) g.create();
                //Set the alpha value to 50%
                final Composite newComposite = AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,
                        0.5f);
                g2d.setComposite(newComposite);
                super.paintComponent(g2d);
                g2d.dispose();
            }
        }
    }

}

/*
 * Draws the popup header title itself instead of using the inherited label text painting. It
 * upper-cases the text, paints it in the theme header font and color, indents it by the header gap
 * and centres it vertically.
 */
package com.mathworks.mde.editor.gotomenu;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Locale;

import javax.swing.BorderFactory;

public class GoToMenuHeaderLabel extends MJLabel{
    
    private static final int LEFT_HEADER_GAP = ToolstripSize.LIST_HEADER_HORIZONTAL_GAP.get();
    private static final int VERTICAL_HEADER_GAP = ToolstripSize.LIST_HEADER_VERTICAL_GAP.get();
    
    
    public GoToMenuHeaderLabel() {}
    
    @Override
    public void paint(final Graphics graphics) {
        final Graphics2D graphics2D = (Graphics2D)graphics;
        final ToolstripTheme instance = ToolstripTheme.getInstance();
        graphics2D.setFont(instance.getPopupHeaderFont());
        graphics2D.setColor(instance.getPopupHeaderColor());
        final FontMetrics fontMetrics = graphics2D.getFontMetrics();
        final String headerText = getText().toUpperCase(Locale.getDefault());
        final int stringWidth = fontMetrics.stringWidth(headerText);
        // The border is reset on every paint. Its right inset equals the width of the upper-case
        // text, which enters the label's size at the next layout.
        setBorder(BorderFactory.createEmptyBorder(0, LEFT_HEADER_GAP, VERTICAL_HEADER_GAP, stringWidth));
        // Baseline = (height - font height) / 2 + ascent; e.g. height 24, font height 16, ascent
        // 12 gives 4 + 12 = 16.
        graphics2D.drawString(headerText, LEFT_HEADER_GAP, ((getHeight() - fontMetrics.getHeight()) / 2) + fontMetrics.getAscent());
    }
    
}

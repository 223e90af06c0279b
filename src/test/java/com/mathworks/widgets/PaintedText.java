package com.mathworks.widgets;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/** For the tests: whether a text view paints a line of its document, as the user sees it on the screen. */
public final class PaintedText {
    private PaintedText() { }

    /** Paints the component and tells whether the row of the given line holds ink (pixels unlike the background). */
    public static boolean paintsLine(JTextComponent tc, int line) throws BadLocationException {
        // A component of zero size would paint nothing. It gets at least 200 by 100, or its
        // preferred size if larger.
        if (tc.getWidth() == 0 || tc.getHeight() == 0) tc.setSize(Math.max(200, tc.getPreferredSize().width), Math.max(100, tc.getPreferredSize().height));
        int offset = tc.getDocument().getDefaultRootElement().getElement(line).getStartOffset();
        // There is no position before the view is laid out, and the line then counts as unpainted.
        Rectangle2D at = tc.modelToView2D(offset);
        if (at == null) return false;
        BufferedImage image = new BufferedImage(tc.getWidth(), tc.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        tc.paint(g);
        g.dispose();
        // Clips the line's rectangle to the component, so the loops stay inside the image.
        Rectangle row = at.getBounds().intersection(new Rectangle(0, 0, tc.getWidth(), tc.getHeight()));
        // Compares RGB without alpha. A null background is taken as white.
        int background = (tc.getBackground() == null ? Color.WHITE : tc.getBackground()).getRGB() & 0xffffff;
        int ink = 0;
        for (int y = row.y; y < row.y + row.height; y++)
            for (int x = 0; x < tc.getWidth(); x++)
                if ((image.getRGB(x, y) & 0xffffff) != background) ink++;
        // A one-pixel caret in a 16-pixel row gives 16 pixels, so 17 or more counts as text.
        return ink > row.height;  // more than a caret line
    }

    /** Paints the component and counts the pixels in the area whose colour (RGB) passes the test. */
    public static int pixels(javax.swing.JComponent c, Rectangle area, java.util.function.IntPredicate rgb) {
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        c.paint(g);
        g.dispose();
        // Parts of the area outside the component are dropped, so they are never counted.
        Rectangle in = area.intersection(new Rectangle(0, 0, c.getWidth(), c.getHeight()));
        int n = 0;
        for (int y = in.y; y < in.y + in.height; y++)
            for (int x = in.x; x < in.x + in.width; x++)
                if (rgb.test(image.getRGB(x, y) & 0xffffff)) n++;
        return n;
    }
}

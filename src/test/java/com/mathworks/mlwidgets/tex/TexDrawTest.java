package com.mathworks.mlwidgets.tex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** TexDraw draws the DVI stream that the engine's tex function returns. */
public class TexDrawTest {
    private static final int BLACK = Color.BLACK.getRGB();
    private final ByteArrayOutputStream dvi = new ByteArrayOutputStream();
    private double spPerPixel;

    private void num(long v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) dvi.write((int) (v >> (8 * i)) & 0xff);
    }

    /** preamble and start of page, the page starting at (20, 20) pixels */
    private TexDraw page(TexDraw tex) {
        tex.setFontSize(10);
        tex.setXOffset(20);
        tex.setYOffset(20);
        spPerPixel = 65536 * 72.0 / Toolkit.getDefaultToolkit().getScreenResolution();
        dvi.write(247); num(2, 1); num(25400000, 4); num(473628672, 4); num(1000, 4); num(0, 1);
        dvi.write(139); num(0, 44);
        return tex;
    }

    private void rule(int heightPx, int widthPx) {
        dvi.write(132); num((long) (heightPx * spPerPixel), 4); num((long) (widthPx * spPerPixel), 4);
    }

    private BufferedImage draw(TexDraw tex) throws Exception {
        dvi.write(248);
        tex.setDVI(dvi.toByteArray());
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            Graphics g = img.getGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 120, 80);
            g.setColor(Color.BLACK);
            tex.drawEventThread(g);
            g.dispose();
        });
        return img;
    }

    // a rule is drawn at the page offset, and each set_rule moves on by its width
    @Test
    public void rulesFollowEachOtherFromThePageOffset() throws Exception {
        assumeFalse("needs a screen resolution", GraphicsEnvironment.isHeadless());
        TexDraw tex = page(new TexDraw(new JPanel()));
        rule(10, 10);
        rule(10, 10);
        BufferedImage img = draw(tex);
        assertEquals(BLACK, img.getRGB(25, 25));
        assertEquals(BLACK, img.getRGB(36, 25));
        assertEquals(Color.WHITE.getRGB(), img.getRGB(45, 25));
        assertEquals(Color.WHITE.getRGB(), img.getRGB(10, 10));
    }

    // pop returns to the place of the push; a long special (length byte over 127) is skipped whole
    @Test
    public void popRestoresThePlaceAndLongSpecialsAreSkipped() throws Exception {
        assumeFalse("needs a screen resolution", GraphicsEnvironment.isHeadless());
        TexDraw tex = page(new TexDraw(new JPanel()));
        dvi.write(141);
        dvi.write(146); num((long) (60 * spPerPixel), 4);
        dvi.write(142);
        dvi.write(239); num(200, 1);
        for (int i = 0; i < 200; i++) dvi.write('x');
        rule(5, 5);
        BufferedImage img = draw(tex);
        assertEquals(BLACK, img.getRGB(22, 22));
        assertEquals(Color.WHITE.getRGB(), img.getRGB(82, 22));
    }

    // a y0 move after a rule repeats the last y move, as the DVI's spacing register holds it
    @Test
    public void aRuleLeavesTheSpacingRegistersAsTheyWere() throws Exception {
        assumeFalse("needs a screen resolution", GraphicsEnvironment.isHeadless());
        TexDraw tex = page(new TexDraw(new JPanel()));
        dvi.write(165); num((long) (20 * spPerPixel), 4);
        rule(5, 5);
        dvi.write(161);
        rule(5, 5);
        BufferedImage img = draw(tex);
        assertEquals(BLACK, img.getRGB(25, 61));
    }

    // a font defined at half its design size, as TeX defines the script sizes, is drawn half as large
    @Test
    public void aFontIsDrawnAtItsScaledSize() throws Exception {
        assumeFalse("needs a screen resolution", GraphicsEnvironment.isHeadless());
        TexDraw tex = page(new TexDraw(new JPanel()));
        tex.setFontSize(30);
        dvi.write(243); num(0, 1); num(0, 4); num(5L << 16, 4); num(10L << 16, 4); num(0, 1); num(5, 1);
        for (char c : "Serif".toCharArray()) dvi.write(c);
        dvi.write(171);
        dvi.write('M');
        BufferedImage img = draw(tex);
        int top = 80;
        for (int y = 79; y >= 0; y--) for (int x = 0; x < 120; x++) if (img.getRGB(x, y) != Color.WHITE.getRGB()) top = y;
        // the letter stands on the baseline at row 20; at size 15 (not 30) its top stays below row 6
        assertTrue("ink reaches up to row " + top, top > 20 - 14 && top < 20);
    }

    // a size under 10 draws smaller, not everything at the origin: at size 8 a 10 px rule is 8 px wide
    @Test
    public void aSizeUnderTenScalesDown() throws Exception {
        assumeFalse("needs a screen resolution", GraphicsEnvironment.isHeadless());
        TexDraw tex = page(new TexDraw(new JPanel()));
        tex.setFontSize(8);
        rule(10, 10);
        BufferedImage img = draw(tex);
        assertEquals(BLACK, img.getRGB(22, 22));
        assertEquals(Color.WHITE.getRGB(), img.getRGB(29, 22));
    }

    /** the formula that the engine's tex sets, drawn at size 30 */
    private static BufferedImage drawFormula(String formula) throws Exception {
        TexDraw tex = new TexDraw(new JPanel());
        tex.setFontSize(30);
        tex.setXOffset(10);
        tex.setYOffset(10);
        assertNull(com.mathworks.jmi.OctaveEngine.call(() -> tex.setTexStringMatlabThread(formula)));
        BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            Graphics g = img.getGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 200, 100);
            g.setColor(Color.BLACK);
            tex.drawEventThread(g);
            g.dispose();
        });
        return img;
    }

    // the engine's tex gives the DVI of a formula, which TexDraw draws, Greek letters (TeX's codes
    // under 32) as themselves rather than as one missing-glyph box
    @Test(timeout = 120_000)
    public void aFormulaFromTheEnginesTexIsDrawn() throws Exception {
        assumeFalse("needs a screen resolution", GraphicsEnvironment.isHeadless());
        assumeTrue("the engine (octave-cli) is installed", com.mathworks.jmi.OctaveEngine.isAvailable());
        BufferedImage alpha = drawFormula("x^2+\\alpha");
        BufferedImage kappa = drawFormula("x^2+\\kappa");
        int ink = 0;
        int differ = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                if (alpha.getRGB(x, y) != Color.WHITE.getRGB()) ink++;
                if (alpha.getRGB(x, y) != kappa.getRGB(x, y)) differ++;
            }
        }
        assertTrue("the formula's glyphs are drawn", ink > 50);
        assertTrue("alpha and kappa are drawn as different glyphs", differ > 20);
    }
}

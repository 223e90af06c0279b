/*
 * A scroll bar UI in tooltip colours, used by the hint popup's scroll bar. The track is white and
 * the thumb is a gray outline filled with the tooltip background. The arrow buttons are flat white
 * toolbar-style buttons that show icons loaded from the actionbrowser resources. The colour is
 * read from UIManager once, when the class loads.
 */
package com.mathworks.mlwidgets.actionbrowser;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

class LightScrollBarUI extends BasicScrollBarUI {

    /**
     * Read once when the class is initialised; later look-and-feel changes do not update it.
     */
    private static Color TOOLTIPCOLOR = UIManager.getColor("ToolTip.background");

    public static ComponentUI createUI(JComponent component) {
        return new LightScrollBarUI();
    }

    /**
     * Background and foreground still come from the look and feel; only the thumb and track
     * colours are replaced.
     */
    protected void configureScrollBarColors() {
        LookAndFeel.installColors(scrollbar, "ScrollBar.background", "ScrollBar.foreground");
        thumbHighlightColor = TOOLTIPCOLOR;
        thumbLightShadowColor = TOOLTIPCOLOR;
        thumbDarkShadowColor = TOOLTIPCOLOR;
        thumbColor = TOOLTIPCOLOR;
        trackColor = Color.white;
        trackHighlightColor = TOOLTIPCOLOR;
    }

    /**
     * The orientation is ignored, so the down arrow is used even on a horizontal bar.
     */
    protected JButton createIncreaseButton(int orientation) {
        MJButton theButton = new MJButton(new ImageIcon(getClass().getResource(
                        "/com/mathworks/mlwidgets/actionbrowser/resources/downarrow.png")));

        theButton.setOpaque(true);
        theButton.setBackground(Color.white);

        MJToolBar.configureButton(theButton);

        theButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return theButton;
    }

    /*
     * Creates a JButton for use as the top or left nudge button.
     */
    protected JButton createDecreaseButton(int orientation) {
        // The orientation is ignored here too, and the up arrow is always used.
        MJButton theButton = new MJButton(new ImageIcon(getClass().getResource(
                        "/com/mathworks/mlwidgets/actionbrowser/resources/uparrow.png")));

        theButton.setOpaque(true);
        theButton.setBackground(Color.white);

        MJToolBar.configureButton(theButton);

        theButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return theButton;
    }

    /**
     * Fills the whole track in plain white, leaving out the base class's track painting.
     */
    protected void paintTrack(java.awt.Graphics g, javax.swing.JComponent c, java.awt.Rectangle r) {
        g.setColor(Color.white);
        g.fillRect(r.x, r.y, r.width, r.height);
    }

    /**
     * Nothing is drawn for an empty thumb or a disabled bar. The origin is moved to the thumb and
     * then restored, so the drawing can use local coordinates: a 1-pixel gray outline with the
     * inside filled in the tooltip colour.
     */
    protected void paintThumb(java.awt.Graphics g, javax.swing.JComponent c, java.awt.Rectangle r) {
        if (r.isEmpty() || !scrollbar.isEnabled()) {
            return;
        }

        int w = r.width;
        int h = r.height;

        Color color = Color.gray;
        g.translate(r.x, r.y);
        g.setColor(color);
        g.drawRect(0, 0, w - 1, h - 1);

        g.setColor(TOOLTIPCOLOR);
        g.fillRect(1, 1, w - 2, h - 2);

        g.translate(-r.x, -r.y);
    }
}

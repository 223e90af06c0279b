/*
 * Supplies the address bar's arrow icons, choosing on each call between the stock icons and copies
 * recolored white when PaintingUtils reports a black background. Also supplies a pause icon that
 * is drawn once when the class loads.
 */
package com.mathworks.mlwidgets.explorer.widgets.address;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.mwswing.IconUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class AddressBarIcon
{
    private AddressBarIcon()
    {
    }
    
    /**
     * The white copies are made once at class initialization; the getters test the background on
     * each call, so a change takes effect on the next call.
     */
    private static final Icon HIGH_CONTRAST_RIGHT_ARROW = IconUtils.changeIconColor(DocumentIcon.BLACK_RIGHT_ARROW.getIcon(), Color.WHITE);
    private static final Icon HIGH_CONTRAST_DOWN_ARROW = IconUtils.changeIconColor(DocumentIcon.BLACK_DOWN_ARROW.getIcon(), Color.WHITE);
    private static final Icon HIGH_CONTRAST_LEFT_ARROW = IconUtils.changeIconColor(DocumentIcon.LEFT_ARROW.getIcon(), Color.WHITE);
    
    static Icon getLeftArrow()
    {
        return(PaintingUtils.isBlackBackground() ? HIGH_CONTRAST_LEFT_ARROW :
                                         DocumentIcon.LEFT_ARROW.getIcon());
    }
    
    static Icon getRightArrow()
    {
        return(PaintingUtils.isBlackBackground() ? HIGH_CONTRAST_RIGHT_ARROW :
                                          DocumentIcon.BLACK_RIGHT_ARROW.getIcon());
    }
    
    static Icon getDownArrow()
    {
        return(PaintingUtils.isBlackBackground() ? HIGH_CONTRAST_DOWN_ARROW :
                                          DocumentIcon.BLACK_DOWN_ARROW.getIcon());        
    }

    private static final Icon sPauseIcon;
    
    static {
        // Draws on a transparent 16x16 image: two black vertical strokes 1.7 pixels wide at x = 6
        // and x = 10, each from y = 4 to y = 12.
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D)img.getGraphics();
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(1.7f));
        g.draw(new Line2D.Double(6, 4, 6, img.getHeight()-4));
        g.draw(new Line2D.Double(img.getWidth()-6, 4, img.getWidth()-6, img.getHeight()-4));
        g.dispose();
        
        sPauseIcon = new ImageIcon(img);
    }
    
    
    static Icon getPauseIcon()
    {
        return sPauseIcon;
    }
}

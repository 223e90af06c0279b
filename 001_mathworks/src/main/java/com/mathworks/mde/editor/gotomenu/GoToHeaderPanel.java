/*
 * Draws the header strip of the go-to popup. Each paint fills the panel with a vertical gradient
 * from the theme's header colors, draws a one-pixel border line along the bottom, then paints its
 * child labels on top. Its mouse listener makes clicks on the header land on this panel rather
 * than on whatever lies behind it.
 */
package com.mathworks.mde.editor.gotomenu;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Header panel with gradient background.
 *  
 */
public class GoToHeaderPanel extends MJPanel{
    
    public GoToHeaderPanel(final LayoutManager layout) throws NullPointerException {
        
        // The null check runs inside the super call, because nothing may come before the
        // constructor call.
        super(Objects.requireNonNull(layout, "'layout' can not be null"));
        // Swallows mouse clicks on the header.
        this.addMouseListener(new MouseAdapter(){
            
            public void mouseClicked(MouseEvent event) {}
            
        });
        
    }
    
    /*
     * Paints the component with a gradient background, a bottom border line and anti aliased text.
     * 
     * */
    
    @Override
    public void paint(final Graphics graphics) {
        final Graphics2D graphics2D = (Graphics2D)graphics;
        graphics2D.addRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
        final ToolstripTheme instance = ToolstripTheme.getInstance();
        // Both points share x = 0, so the gradient runs only top to bottom, from y = 0 to the full
        // height.
        final Paint headerBackPaint = new GradientPaint(0, 0, instance.getPopupHeaderFromColor(), 0, getHeight(), instance.getPopupHeaderToColor());
        graphics2D.setPaint(headerBackPaint);
        graphics2D.fillRect(0, 0, getWidth(), getHeight());
        graphics2D.setColor(instance.getPopupHeaderBorderColor());
        // The bottom row is height - 1, so a 20-pixel panel gets its line at y = 19.
        graphics2D.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
        // Only the children are painted, not the panel's own background or border, so the gradient
        // stays visible beneath the labels.
        super.paintChildren(graphics);
    }
    
}

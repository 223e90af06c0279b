/*
 * Handles keyboard and mouse input for a format drop-down that previews formats before one is
 * committed. Escape and leaving the component both call revertToCurrentFormat. Up and down arrow
 * keys, main or keypad, go to handleKeyPress with a direction flag. Entering or moving over the
 * component calls showMousedOverFormat. Subclasses supply these three actions. The inner button
 * paints its own background and arrow, sized from the shared preferred size.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;

public abstract class AbstractFormatToolsetSupplier implements KeyListener, MouseListener, MouseMotionListener {

    /**
     * Both defaults are scaled for screen resolution when the object is built. They must come
     * before fPreferredSize, because field initializers run in declaration order.
     */
    protected int fDefaultWidth = ResolutionUtils.scaleSize( 170 );
    protected int fDefaultHeight = ResolutionUtils.scaleSize( 21 );
    /**
     * Holds already-scaled values, and FormatDropDownButton scales them again when painting.
     */
    protected Dimension fPreferredSize = new Dimension(fDefaultWidth, fDefaultHeight);  
    
    /**
     * An ImageIcon given no image that still reports a fixed 16 by 16 size, so it takes up room in
     * a layout.
     */
    protected final ImageIcon fSpacerIcon = new ImageIcon() {
        @Override
        public int getIconWidth() {
            return 16;
        }

        @Override
        public int getIconHeight() {
            return 16;
        }
    };
    
    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent keyevent) {}

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public void keyReleased(KeyEvent keyevent) {}

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public void keyPressed(KeyEvent keyevent) {
   
        // Escape is checked first. Keys other than Escape and the four arrow codes are ignored.
        int key = keyevent.getKeyCode();
        if (key == KeyEvent.VK_ESCAPE) {
            revertToCurrentFormat();
        } else
            // Down arrow key or keypad down key
            if (key == KeyEvent.VK_DOWN || key == KeyEvent.VK_KP_DOWN) { // keypad down
                // Down arrow steps forward, to the next item. The first argument, true, means
                // forward; false means back.
                handleKeyPress(true, keyevent);
            } else
                // Up arrow key or keypad up key
                if (key == KeyEvent.VK_UP || key == KeyEvent.VK_KP_UP) { // keypad up
                    // Up arrows pass false, meaning a step back to the previous item.
                    handleKeyPress(false, keyevent);
                }       
    }
    
    /**
     * forward is true for down-arrow keys and false for up-arrow keys.
     */
    abstract void handleKeyPress(boolean forward, KeyEvent keyevent);
     
    /**
     * Called on Escape and on mouse exit to drop any preview and show the committed format again.
     */
    abstract void revertToCurrentFormat();

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent event) {}

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent event) {}

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent event) {}

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent event) {  
        // Entering and moving both preview, so the preview follows the pointer from its first
        // position onward.
        showMousedOverFormat(event);     
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent event) {
        // Leaving the component undoes whatever preview the pointer caused.
        revertToCurrentFormat();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    public void mouseDragged(MouseEvent event) { }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    public void mouseMoved(MouseEvent event) {
        showMousedOverFormat(event);
    }
    
    /**
     * Receives the raw event, so the subclass finds the item from the pointer position.
     */
    abstract void showMousedOverFormat(MouseEvent evt);
    
    protected class FormatDropDownButton extends TSDropDownButton {

        /**
         * The button starts with the text Short, and its mnemonic is the character right after the
         * first ampersand. That is used only if the label has room for the check below.
         */
        FormatDropDownButton(String buttonMnemonicLabel) {
            super("Short");
            if (buttonMnemonicLabel.contains("&")) {
                int index = buttonMnemonicLabel.indexOf('&');
                // The label needs at least index+3 characters. For &Format, index is 0 and length
                // is 7, so F is set. For A&b, index is 1 and length is 3, so no mnemonic is set.
                if (index + 2 <= buttonMnemonicLabel.length() - 1) {
                    this.setButtonMnemonic(buttonMnemonicLabel.substring(index + 1, index + 2));
                }
            }
        }
        
        @Override
        protected void paintComponent(Graphics g) {       
            Graphics2D g2d = (Graphics2D)g;

            // The background is white when enabled and light gray when disabled.
            g2d.setColor(this.isEnabled() ? Color.white: Color.lightGray);
            
            // The fill covers the preferred size after another scaling pass, starting at the
            // origin.
            Rectangle rect = new Rectangle(0, 0, ResolutionUtils.scaleSize(fPreferredSize.width), ResolutionUtils.scaleSize(fPreferredSize.height));
            g2d.fill(rect);  
               
            // The arrow's x is the unscaled fill width less the scaled triangle width less 10. Its
            // y is a scaled 10.
            LAFUtil.paintDarkTriangle(g2d, ResolutionUtils.unScaleSize((int)rect.getWidth()) - ResolutionUtils.scaleSize(LAFUtil.TRIANGLE_WIDTH)-10, ResolutionUtils.scaleSize(10));        

            // Sets the font, text antialiasing and the enabled or disabled text colour on the
            // graphics context.
            g2d.setFont(ToolstripTheme.getInstance().getTSTextFieldFont());
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2d.setColor(this.isEnabled() ? ToolstripTheme.getInstance().getButtonTextColor(): ToolstripTheme.getInstance().getButtonDisabledTextColor());
            
        }

    }
}

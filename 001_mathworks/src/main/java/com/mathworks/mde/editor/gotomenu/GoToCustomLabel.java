/*
 * Builds the small header label that the go-to popup uses as its "show functions/sections" toggle.
 * Its text is shown in upper case, in the theme header font shrunk by three points and in a partly
 * transparent header color. While the mouse is over it, the color switches to a brighter one.
 * Clicking is handled by the caller, which adds its own listener, so this class only manages
 * appearance and hover color.
 */
package com.mathworks.mde.editor.gotomenu;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.BorderFactory;

/**
* A custom label whose text color changes while the mouse hovers over it.
*/
public class GoToCustomLabel extends MJLabel {
    
    private static final int RIGHT_HEADER_GAP = ToolstripSize.LIST_HEADER_HORIZONTAL_GAP.get();
    private static final Color POPUP_HEADER_COLOR = ToolstripTheme.getInstance().getPopupHeaderColor();
    /**
     * Alpha 212 of 255 makes the resting text slightly see-through, so it looks dimmer than the
     * hover color derived from the opaque theme color.
     */
    private static final Color NORMAL_TEXT_COLOR = new Color( POPUP_HEADER_COLOR.getRed(),
            POPUP_HEADER_COLOR.getGreen(), POPUP_HEADER_COLOR.getBlue(), 212); 
    private static final Color MOUSEOVER_TEXT_COLOR = POPUP_HEADER_COLOR.brighter();
   
    
    public GoToCustomLabel() {        
        setForeground(NORMAL_TEXT_COLOR);
        final Font font = ToolstripTheme.getInstance().getPopupHeaderFont();
        // Three points below the header font, so a 12-point header font gives a 9-point label.
        setFont(font.deriveFont(font.getSize() - 3f));
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, RIGHT_HEADER_GAP));
        this.addMouseListener(new MouseAdapter(){
            
            @Override
            public void mouseEntered(final MouseEvent mouseEvent) {
                setForeground(MOUSEOVER_TEXT_COLOR);
            }

            
            @Override
            public void mouseExited(final MouseEvent mouseEvent) {
                setForeground(NORMAL_TEXT_COLOR);
            }
            
        });
    }
    
    /**
     * Function to set the text of the label to be in upper case.
     *  
     */
    @Override
    public void setText(final String text) {
        // A null text throws NullPointerException here. Upper-casing follows the default locale,
        // so results can differ between locales.
        super.setText(text.toUpperCase(Locale.getDefault()));
    }
    
}

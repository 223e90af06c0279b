/*
 * Provides a button whose label and tooltip come from the desktop resource bundle and whose flat
 * gray background tracks its state: darker while pressed, lighter under the mouse, the base gray
 * otherwise.
 */
package com.mathworks.mde.desk;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <b> Button used for Tech Preview features </b>
 */
public class JSDTechPreviewButton extends JButton {
    /** Resources. */
    protected static final ResourceBundle sMLRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop" );

    /**
     * Base, rollover and pressed shades; the change listener switches between them.
     */
    private Color BgColor = new Color(230, 230, 230);
    private Color hoverBgColor = new Color(240, 240, 240);
    private Color activeBgColor = new Color(215, 215, 215);

    /**
     * Creates the button; its background follows the pressed and rollover state.
     */
    public JSDTechPreviewButton(){
        super(sMLRes.getString("techpreview.ButtonLabel"));
        setToolTipText(sMLRes.getString("techpreview.ButtonDescription"));
        // Opaque with a filled content area so the chosen background color is actually painted.
        setOpaque(true);
        setContentAreaFilled(true);
        setFocusPainted(false);
        // Ten pixels of padding left and right only, with no top or bottom inset.
        setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        setBorderPainted(true);
        
        setBackground(BgColor);
        setForeground(new Color(0, 0, 0));
       
        this.addChangeListener(new ChangeListener(){

            public void stateChanged(ChangeEvent e) {
                // Pressed is tested before rollover, so a press made under the mouse shows the
                // active shade.
                if (getModel().isPressed()) {
                    setBackground(activeBgColor);
                } else if (getModel().isRollover()) {
                    setBackground(hoverBgColor);
                } else {
                    setBackground(BgColor);
                }
            }
            
        });
    }
}

/*
 * Shows a message component beside an icon in a white strip with a shadow line underneath. The
 * icon label and the message sit in a left panel on the default layer of a layered pane. An
 * optional transparent glass component can be stacked over them on the drag layer.
 * setMessageComponentAndIcon swaps both pieces and then revalidates and repaints once.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.OverlayLayout;

class SummaryBar extends MJPanel
{
    private JComponent fMessageComponent;
    private final MJPanel fLeftPanel;
    private final MJLabel fIconLabel;
    private JLayeredPane fLayeredPane;

    /**
     * Displays a message string
     * @param message String displayed in the Summary Bar
     * @param icon ImageIcon
     */
    SummaryBar(String message, Icon icon)
    {
        this(new MJLabel(message), icon);
    }

    /**
     * Holds the current overlay; null means none is installed.
     */
    private JComponent fGlassPane = null;

    public void setGlassPane(JComponent comp) {        
        // The old overlay is removed first, so at most one is present, and passing null simply
        // removes it.
        if (fGlassPane != null) {
            fLayeredPane.remove(fGlassPane);
        }
        fGlassPane = comp;

        if (fGlassPane != null) {
            // Made non-opaque so the message underneath shows through.
            fGlassPane.setOpaque(false);
            fLayeredPane.add(fGlassPane);            
            fLayeredPane.setLayer(fGlassPane, JLayeredPane.DRAG_LAYER.intValue());
        }        
    }

    SummaryBar(JComponent component, Icon icon) {
        super(new BorderLayout());
        fMessageComponent = component;
        fIconLabel = new MJLabel(icon);
        fLeftPanel = new MJPanel(new MGridLayout(1, 2, 4, 0, 196608));
        fLeftPanel.add(fIconLabel);
        fLeftPanel.add(component);      
        fLeftPanel.setBackground(Color.white);        

        fLayeredPane = new JLayeredPane();
        // OverlayLayout stacks every child over the same area, which lets the glass component
        // cover the left panel.
        fLayeredPane.setLayout(new OverlayLayout(fLayeredPane));
        fLayeredPane.add(fLeftPanel);
        fLayeredPane.setLayer(fLeftPanel, JLayeredPane.DEFAULT_LAYER.intValue());

        add(fLayeredPane, BorderLayout.CENTER);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,0,1,0,SystemColor.controlShadow), BorderFactory.createEmptyBorder(3,3,3,0)));
        setBackground(Color.white);
        // Opaque components are needed for the white backgrounds to paint.
        fMessageComponent.setOpaque(true);
        fLeftPanel.setOpaque(true);
        fIconLabel.setOpaque(true);
        setOpaque(true);
    }

    protected void setMessageComponentAndIcon(JComponent component, Icon icon) {
        setMessageComponentNoRevalidate(component);
        setIconNoRevalidate(icon);
        revalidate();
        repaint();        
    }

    private void setIconNoRevalidate(Icon icon) {
        fIconLabel.setIcon(icon);
    }

    /**
     * If you want to add multiple components, make a panel and add the panel to this summary bar.
     */
    private void setMessageComponentNoRevalidate(JComponent message) {
        // The old message is removed before the new one is added after the icon label, so the left
        // panel keeps exactly two children.
        fLeftPanel.remove(fMessageComponent);
        fMessageComponent = message;
        fLeftPanel.add(message);
    }    
}

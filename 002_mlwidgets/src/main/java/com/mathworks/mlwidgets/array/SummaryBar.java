/*
 * Horizontal bar showing an icon followed by a message component, framed by lines above and below.
 * The message component can be swapped later together with the icon, with a single relayout for
 * both.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;

class SummaryBar
    extends MJPanel
{
    private JComponent fMessageComponent;
    private final MJPanel fLeftPanel;
    private final MJLabel fIconLabel;

    SummaryBar(final String message,
               final Icon icon)
    {
        // A plain string message is wrapped in a label and handled like any other component.
        this(new MJLabel(message), icon);
    }

    SummaryBar(final JComponent messageComponent,
               final Icon icon)
    {
        super(new BorderLayout());

        // Create the components.
        fMessageComponent = messageComponent;
        fIconLabel = new MJLabel(icon);
        // The left panel holds exactly two children, added next as icon first and message second.
        fLeftPanel = new MJPanel(new MGridLayout(1, 2, 4, 0, 196608));

        // Assemble the children into the parent.
        fLeftPanel.add(fIconLabel);
        // The message must be the panel's last child, since replacement removes it and appends the
        // new one at the end.
        fLeftPanel.add(fMessageComponent);
        add(fLeftPanel, BorderLayout.CENTER);

        // Set up the border appearance of the bar.
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 1, 0, SystemColor.controlShadow),
            BorderFactory.createEmptyBorder(3, 3, 3, 0) )
        );

        // Enable opaqueness on all of the components.
        fMessageComponent.setOpaque(true);
        fLeftPanel.setOpaque(true);
        fIconLabel.setOpaque(true);
        setOpaque(true);
    }

    protected void setMessageComponentAndIcon(final JComponent component,
                                              final Icon icon)
    {
        // Change the message and icon, then revalidate and repaint once for both.
        setMessageComponentNoRevalidate(component);
        setIconNoRevalidate(icon);
        revalidate();
        repaint();
    }

    private void setIconNoRevalidate(final Icon icon)
    {
        fIconLabel.setIcon(icon);
    }

    private void setMessageComponentNoRevalidate(final JComponent messageComponent)
    {
        // Removing the old component first keeps the panel at two children after the new one is
        // added.
        fLeftPanel.remove(fMessageComponent);
        fMessageComponent = messageComponent;
        fLeftPanel.add(messageComponent);
    }
}

package com.mathworks.mlwidgets.inspector.guiutils;

import com.jidesoft.alert.Alert;
import com.jidesoft.animation.CustomAnimation;
import com.jidesoft.icons.IconsFactory;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.PaintPanel;
import com.jidesoft.utils.PortingUtils;
import com.mathworks.mlwidgets.inspector.Resources;
import com.mathworks.widgets.util.GUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The class {@code AlertMessage} encapsulates an Alert used to show
 * a simple message window. This window closes when the user clicks
 * the Close button.
 */
public class AlertMessage extends Alert
{
    /**
     * Constructs a new {@code AlertMessage} instance.
     * 
     * @param component
     *            The component from which to show this message window.
     * @param title
     *            The title of the message window.
     * @param message
     *            The message to show.
     * @param messageType
     *            The type of the message, as defined by JOptionPane; selects the icon.
     */
    public AlertMessage(Component component, String title, String message, int messageType)
    {
        // Empty placeholder panel that sits below the icon in the left column.
        JPanel bookmark = new JPanel(new GridLayout(1, 2, 0, 0));
        JPanel leftMostPanel = new JPanel(new BorderLayout(6, 6));
        leftMostPanel.add(new JLabel(GUIUtils.getOptionPaneIcon(messageType)));
        leftMostPanel.add(bookmark, BorderLayout.PAGE_END);

        JPanel topPanel = new JPanel(new GridLayout(1, 2, 0, 0));
        JideButton closeButton = new JideButton(IconsFactory.getImageIcon(
                Resources.class, "resources/alert_close.png")); //$NON-NLS-1$
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                hidePopup();
            }
        });
        topPanel.add(closeButton);

        // Title and message are concatenated into HTML unescaped, so any markup they contain is
        // rendered.
        final String noTextHighlight = "<HTML><B>" + title + "</B><BR>" + //$NON-NLS-1$ //$NON-NLS-2$
                "<FONT COLOR=BLACK>" + message + "</FONT></HTML>"; //$NON-NLS-1$ //$NON-NLS-2$
        // Currently identical to noTextHighlight, so the hover swap below changes nothing visible.
        final String textHighlight = "<HTML><B>" + title + "</B><BR>" + //$NON-NLS-1$ //$NON-NLS-2$
                "<FONT COLOR=BLACK>" + message + "</FONT></HTML>"; //$NON-NLS-1$ //$NON-NLS-2$
        final JLabel messageLabel = new JLabel(noTextHighlight);
        // Keeps the label from taking keyboard focus.
        PortingUtils.removeFocus(messageLabel);
        messageLabel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e)
            {
                messageLabel.setText(textHighlight);
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                messageLabel.setText(noTextHighlight);
            }
        });

        PaintPanel panel = new PaintPanel(new BorderLayout(6, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(6, 7, 7, 7));
        panel.add(messageLabel, BorderLayout.CENTER);
        panel.add(JideSwingUtilities.createTopPanel(topPanel), BorderLayout.LINE_END);
        panel.add(leftMostPanel, BorderLayout.LINE_START);
        {
            // Children are made transparent so the gradient background painted by the panel shows
            // through.
            for (int i = 0; i < panel.getComponentCount(); i++) {
                JideSwingUtilities.setOpaqueRecursively(panel.getComponent(i), false);
            }
            // The panel itself must stay opaque for its background paint to be drawn.
            panel.setOpaque(true);
            // The gradient spans the preferred height, which depends on the components added
            // above, so it must come after them.
            panel.setBackgroundPaint(new GradientPaint(0, 0, new Color(231, 229, 224), 0, panel.getPreferredSize().height, new Color(212, 208, 200)));
        }

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(panel);

        this.setOwner(component);
        this.setResizable(true);
        this.setMovable(true);
        // Non-transient, so the alert stays open until the Close button hides it.
        this.setTransient(false);
        this.setPopupBorder(BorderFactory.createLineBorder(new Color(10, 30, 106)));

        // Show and hide animations use the same numeric parameters, differing in their first
        // argument and their direction.
        CustomAnimation caIn = new CustomAnimation(0, 101, 20, 25);
        // Limits the animation to the local screen bounds.
        caIn.setVisibleBounds(PortingUtils.getLocalScreenBounds());
        caIn.setDirection(7);
        this.setShowAnimation(caIn);

        CustomAnimation caOut = new CustomAnimation(1, 101, 20, 25);
        caOut.setVisibleBounds(PortingUtils.getLocalScreenBounds());
        caOut.setDirection(1);
        this.setHideAnimation(caOut);
    }

    /**
     * Constructs a new {@code AlertMessage} instance with a warning message type.
     * 
     * @param component
     *            The component from which to show this message window.
     * @param title
     *            The title of the message window.
     * @param message
     *            The message to show.
     */
    public AlertMessage(Component component, String title, String message)
    {
        // Defaults to the warning icon.
        this(component, title, message, JOptionPane.WARNING_MESSAGE);
    }
}

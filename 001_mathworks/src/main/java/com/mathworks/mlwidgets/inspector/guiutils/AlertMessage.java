/*
 * Builds a JIDE Alert popup with a bold title and a message above it. The popup also has a
 * JOptionPane-style icon on the left and a close button at the top right. It sits on a gradient
 * background and animates when it shows and hides. The three-argument constructor defaults to the
 * warning icon. The popup can be moved and resized, and it closes through its button, which calls
 * hidePopup.
 */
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
 * <p>Custom alert component, for usage with {@link Alert} (bubble tip-like GUI
 * element).</p>
 */
public class AlertMessage extends Alert {
    
    public AlertMessage(final Component owner, final String titleText, final String messageText) {
        this(owner, titleText, messageText, JOptionPane.WARNING_MESSAGE);
    }

    public AlertMessage(final Component owner, final String titleText, final String messageText, final int messageOptionPaneIconType) {

        // empty panel placed below the icon
        final JPanel centerPanel = new JPanel(new GridLayout(1, 2, 0, 0));

        // icon that show info/warning/error icon
        final JPanel ingredientPanel = new JPanel(new BorderLayout(6, 6));
        // The int is a JOptionPane message type, and it chooses which of the standard info,
        // warning or error icons is shown.
        ingredientPanel.add(new JLabel(GUIUtils.getOptionPaneIcon(messageOptionPaneIconType)));

        // The empty panel fills the space under the icon, which keeps the icon at the top of its
        // column.
        ingredientPanel.add(centerPanel, BorderLayout.PAGE_END);

        // intercept button click to close alert
        final JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 0, 0));

        final JideButton closeButton = new JideButton(IconsFactory.getImageIcon(Resources.class, "resources/alert_close.png"));
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                hidePopup();
            }
        });
        buttonPanel.add(closeButton);

        // force html text rendering
        final String simpleText = "<HTML><B>" + titleText + "</B>" + "<BR>" +
                                  "<FONT COLOR=BLACK>" + messageText + "</FONT>" + "</HTML>";

        // Title and message are inserted into the HTML exactly as given, so any tags they contain
        // are rendered as markup.
        final String emphasizedText = "<HTML><B>" + titleText + "</B>" + "<BR>" +
                                      "<FONT COLOR=BLACK>" + messageText + "</FONT>" + "</HTML>";

        // use mouseOver effects to make emphasized text and simple text switch each other
        final JLabel messageLabel = new JLabel(simpleText);
        PortingUtils.removeFocus(messageLabel);
        // On hover the label switches to the emphasized text, and it switches back when the mouse
        // leaves.
        messageLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                messageLabel.setText(emphasizedText);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                messageLabel.setText(simpleText);
            }
        });

        // full content assembly
        // this use PaintPanel for gradient paint effect.
        final PaintPanel contentPanel = new PaintPanel(new BorderLayout(6, 6));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(6, 7, 7, 7));
        contentPanel.add(messageLabel, BorderLayout.CENTER);
        contentPanel.add(JideSwingUtilities.createTopPanel(buttonPanel), BorderLayout.LINE_END);
        contentPanel.add(ingredientPanel, BorderLayout.LINE_START);

        // Every child is made non-opaque, down through all nested components. Without this, their
        // own backgrounds would cover the gradient painted by the content panel.
        for (int i = 0; i < contentPanel.getComponentCount(); i++) {
            JideSwingUtilities.setOpaqueRecursively(contentPanel.getComponent(i), false);
        }

        // The content panel itself must stay opaque so that it paints the gradient behind the
        // transparent children.
        contentPanel.setOpaque(true);
        // The gradient's height comes from the panel's preferred size. The children therefore have
        // to be added first, or the gradient would be sized for an empty panel.
        contentPanel.setBackgroundPaint(new GradientPaint(0, 0, new Color(231, 229, 224), 0,
                                            contentPanel.getPreferredSize().height, new Color(212, 208, 200)));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel);

        // assign owner
        this.setOwner(owner);

        setResizable(true);
        setMovable(true);

        setTransient(false);
        setPopupBorder(BorderFactory.createLineBorder(new Color(10, 30, 106)));

        // show animation
        final CustomAnimation showAnimation = new CustomAnimation(
            0,
            101, 20, 25);
        // Both the show and hide animations are limited to the bounds of the local screen.
        showAnimation.setVisibleBounds(PortingUtils.getLocalScreenBounds());
        showAnimation.setDirection(7);
        setShowAnimation(showAnimation);

        // hide animation
        final CustomAnimation hideAnimation = new CustomAnimation(
            1,
            101, 20, 25);
        hideAnimation.setVisibleBounds(PortingUtils.getLocalScreenBounds());
        hideAnimation.setDirection(1);
        setHideAnimation(hideAnimation);
    }
}

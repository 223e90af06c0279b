/*
 * Builds a warning panel with a bold security warning and a confirmation line on top, a toggle
 * button in the middle, and the given command text in a read-only, word-wrapped text area at the
 * bottom. The button's open state decides whether the text area is shown. Every toggle goes
 * through resetBottomVisibility, which lays out the panel again and repacks its window when the
 * panel is on screen.
 */
package com.mathworks.mlwidgets.html;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.LightButton;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel that displays information about command to be executed upon clicking a link.
 * This is typically used to show that a link contains a command, and let the user review it in a secure way.
 */
public class CommandInfoPanel extends MJPanel {
    private static final Color WARNING_MESSAGE_COLOR = Color.decode("#002A90");
    private static final String WARNING_MESSAGE = HTMLUtils.sRes.getString("alert.security_warning");
    private static final String CONFIRM_MESSAGE = HTMLUtils.sRes.getString("alert.security_warning_confirm");

    private final MJPanel fTopPanel;
    private final MoreInfoButton fMoreInfoButton;
    private final MJPanel fTextPanel;

    public CommandInfoPanel(String message) {
        FormLayout layout = new FormLayout("left:pref:grow", "pref, 4dlu, pref");
        // Rows 1 and 3 form a group, so the warning and confirmation labels get equal heights; row
        // 2 is only a 4dlu gap.
        layout.setRowGroups(new int[][]{{1, 3}});

        CellConstraints cc = new CellConstraints();
        fTopPanel = new MJPanel(layout);
        MJMultilineLabel warningLabel = new MJMultilineLabel(WARNING_MESSAGE);
        warningLabel.setFont(warningLabel.getFont().deriveFont(Font.BOLD, 15));
        warningLabel.setForeground(WARNING_MESSAGE_COLOR);
        MJLabel confirmLabel = new MJLabel(CONFIRM_MESSAGE);
        fTopPanel.add(warningLabel, cc.xy(1, 1));
        fTopPanel.add(confirmLabel, cc.xy(1, 3));

        fMoreInfoButton = new MoreInfoButton();

        JTextArea textArea = new JTextArea(message);
        // Four rows set the preferred height; the vertical scrollbar is always shown and
        // horizontal scrolling is off, so long commands wrap at word boundaries instead.
        textArea.setRows(4);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        fTextPanel = new MJPanel(new FormLayout("fill:pref:grow", "pref:grow"));
        CellConstraints cellConstraints = new CellConstraints();
        fTextPanel.add(scrollPane, cellConstraints.xy(1, 1));

        doMyLayout();
    }

    private void doMyLayout() {
        FormLayout layout = new FormLayout("fill:pref:grow", "pref, 10dlu, pref, 10dlu, pref");
        CellConstraints cc = new CellConstraints();
        setLayout(layout);
        add(fTopPanel, cc.xy(1, 1));
        add(fMoreInfoButton, cc.xy(1, 3));
        add(fTextPanel, cc.xy(1, 5));
        resetBottomVisibility();
    }

    private void resetBottomVisibility() {
        // MoreInfoButton's constructor calls setOpen, which lands here before fMoreInfoButton and
        // fTextPanel are assigned; this guard skips that early call, and doMyLayout applies the
        // initial hidden state afterwards.
        if (fTextPanel == null || fMoreInfoButton == null) {
            return;
        }
        fTextPanel.setVisible(fMoreInfoButton.isOpen());
        revalidate();
        // Only a panel on screen resizes its window: pack lets the window grow or shrink to fit
        // the text area being shown or hidden.
        if(isShowing()) {
            Container topLevelAncestor = getTopLevelAncestor();
            if (topLevelAncestor != null && topLevelAncestor instanceof Window) {
                Window window = (Window) topLevelAncestor;
                window.pack();
            }
            repaint();
        }
    }

    public class MoreInfoButton extends LightButton {

        boolean open;

        public MoreInfoButton() {
            setOpen(false);
            MJAbstractAction actionButton = new MJAbstractAction(HTMLUtils.sRes.getString("alert.security_warning_command_details")) {
                public void actionPerformed(ActionEvent e) {
                    handleClick();
                }
            };
            // open is still false from the setOpen call above, so the action starts with the
            // closed arrow.
            actionButton.setButtonOnlyIcon(open ? MiscellaneousIcon.OPEN_ARROW.getIcon() : MiscellaneousIcon.CLOSE_ARROW.getIcon());
            setAction(actionButton);
        }

        public void handleClick() {
            setOpen(!isOpen());
        }

        public boolean isOpen() {
            return open;
        }

        /**
         * Updates the arrow icon and then the text panel's visibility; for example, setOpen(true)
         * shows the open arrow and makes the command text visible.
         */
        public void setOpen(boolean open) {
            this.open = open;
            if (this.open) {
                setIcon(MiscellaneousIcon.OPEN_ARROW.getIcon());
            } else {
                setIcon(MiscellaneousIcon.CLOSE_ARROW.getIcon());
            }
            resetBottomVisibility();
        }
    }
}

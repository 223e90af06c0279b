/*
 * Shows an info box for a plot area that has nothing to display: a bold title with the info icon,
 * an HTML message under it and a help link. The link evaluates a MATLAB command that opens a
 * documentation page. The box starts with the NoPlotSelection title and ChangeSelection message,
 * and setState swaps both for the resource strings of the chosen State.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
    * Panel used for displaying various details of an empty plot.
    */
class EmptyPlotPanel extends MJPanel {
    /**
     * Each state selects one title and message pair in setState.
     */
    public static enum State {
        NOSELECTION, NOTENABLED,NOSEARCH
    }
    /**
     * Initial texts shown until setState is first called.
     */
    private String fTitle = ModelStateFactory.getResourceString("EmptyPlotPanel", "NoPlotSelection");
    private String fMsg = ModelStateFactory.getResourceString("EmptyPlotPanel", "ChangeSelection");

    private MJLabel fMsgLabel;
    private MJLabel fTitleLabel;

    EmptyPlotPanel() {
        super(new BorderLayout(5, 5));
        // Pads the box by 20 pixels above and below and 40 on each side.
        setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));

        MJPanel infoPanel = new MJPanel(new BorderLayout(10, 10));
        infoPanel.setOpaque(true);
        infoPanel.setBackground(UIManager.getColor("Table.background"));
        // A black outline around the box, with inner padding so the text does not touch it.
        infoPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black),
                                                               BorderFactory.createEmptyBorder(10, 10, 5, 10)));
        Icon icon = CommonIcon.INFO.getIcon();
        fTitleLabel = new MJLabel(fTitle, icon, SwingConstants.LEFT);
        fTitleLabel.setFont(fTitleLabel.getFont().deriveFont(Font.BOLD));
        infoPanel.add(fTitleLabel, BorderLayout.NORTH);

        fMsgLabel = new MJLabel("<html>" + fMsg + "</html>");
        // The left inset equals the icon width plus 2, so the message starts under the title text
        // rather than under the icon.
        fMsgLabel.setBorder(BorderFactory.createEmptyBorder(0, icon.getIconWidth() + 2, 0, 0));
        infoPanel.add(fMsgLabel, BorderLayout.CENTER);

        MJPanel moreHelpPanel = new MJPanel(new BorderLayout());
        moreHelpPanel.setOpaque(true);
        moreHelpPanel.setBackground(UIManager.getColor("Table.background"));
        moreHelpPanel.add(new HyperlinkTextLabel(ModelStateFactory.getResourceString("EmptyPlotPanel", "MoreHelp"),
                                                 new HyperlinkTextLabel.HyperlinkHandler() {
                                                     public void processHyperlink(String hyperlink) {
                                                         // Evaluates the expression in MATLAB with no
                                                         // listener, so any result or error is not reported
                                                         // back here.
                                                         new Matlab().eval("web([docroot '/techdoc/matlab_env/f10-51778.html#br58o32'])", (MatlabListener) null);
                                                     }
                                                 }).getComponent(), BorderLayout.EAST);

        infoPanel.add(moreHelpPanel, BorderLayout.SOUTH);

        add(infoPanel, BorderLayout.NORTH);
    }

    /**
     * Sets the state of the panel
     * @param state  the state of the panel
     */
    void setState(State state) {
        // Switching on a null state throws NullPointerException.
        switch (state) {
            case NOSELECTION:
                setContentStrings(ModelStateFactory.getResourceString("EmptyPlotPanel", "NoVars"),
                                  ModelStateFactory.getResourceString("EmptyPlotPanel", "MakeSelection"));
                break;
            case NOTENABLED:
                setContentStrings(ModelStateFactory.getResourceString("EmptyPlotPanel", "NoPlotSelection"),
                                  ModelStateFactory.getResourceString("EmptyPlotPanel", "ChangeSelectionOrClick"));
                break;
            case NOSEARCH:
                setContentStrings(ModelStateFactory.getResourceString("EmptyPlotPanel", "NoPlotsSearch"),
                                  ModelStateFactory.getResourceString("EmptyPlotPanel", "General"));
                break;
        }
    }

    /**
     * Both texts are wrapped in html tags so long strings wrap inside the labels. revalidate and
     * repaint follow because new text can change the labels' sizes.
     */
    private void setContentStrings(String title, String msg) {
        fMsg = msg;
        fMsgLabel.setText("<html>" + fMsg + "</html>");
        fMsgLabel.setName("MsgLabel");

        fTitle = title;
        fTitleLabel.setText("<html>" + fTitle + "</html>");
        fTitleLabel.setName("Titlelabel");
        revalidate();
        repaint();
    }
}

/*
 * Builds a titled preference panel with two mutually exclusive radio buttons that choose whether
 * help on a selection appears in a popup or in the Help Browser. Both buttons start from
 * HelpPopup's current setting. The owner reads the choice back through usingHelpBrowser(); the
 * panel itself stores nothing.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlwidgets.help.HelpPopup;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Preference panel choosing where help on selection is shown.
 */

class HelpOnSelectionPanel implements ComponentBuilder {
    /**
     * Only the browser button is kept as a field, because usingHelpBrowser reads it; the button
     * group makes the popup button's state its complement.
     */
    private final MJRadioButton fHelpOnSelectionUseBrowser;
    private final PanelBuilder fHelpOnSelectionPanel;

    HelpOnSelectionPanel() {
        // setup options

        // group1: use popup window
        ButtonGroup helpOnSelectionGroup = new ButtonGroup();
        // The two initial states are opposite readings of the same flag, so exactly one button
        // starts selected.
        MJRadioButton useBasicHelp = new MJRadioButton(HelpUtils.getLocalizedString("prefs.help_on_selection.option1"));
        useBasicHelp.setSelected(!HelpPopup.isShowingHelpBrowser());
        useBasicHelp.setName("HelpOnSelectionUsePopupRadioButton");
        helpOnSelectionGroup.add(useBasicHelp);

        // group2: use Help Browser
        fHelpOnSelectionUseBrowser = new MJRadioButton(HelpUtils.getLocalizedString("prefs.help_on_selection.option2"));
        fHelpOnSelectionUseBrowser.setSelected(HelpPopup.isShowingHelpBrowser());
        fHelpOnSelectionUseBrowser.setName("HelpOnSelectionUseBrowserRadioButton");
        helpOnSelectionGroup.add(fHelpOnSelectionUseBrowser);

        // put together; row 2 is the gap between the intro and the options
        fHelpOnSelectionPanel = new PanelBuilder(new FormLayout("2dlu, pref", "pref, 3dlu, pref, pref"));
        CellConstraints cc = new CellConstraints();

        // Column 1 is a 2dlu indent, so every component sits in column 2; rows 1, 3 and 4 hold the
        // intro and the two options.
        fHelpOnSelectionPanel.add(new MJMultilineLabel(HelpUtils.getLocalizedString("prefs.help_on_selection.intro")),
                cc.xy(2, 1));
        fHelpOnSelectionPanel.add(useBasicHelp, cc.xy(2, 3));
        fHelpOnSelectionPanel.add(fHelpOnSelectionUseBrowser, cc.xy(2, 4));

        // The accessible name and the visible border title use the same localized string, so
        // assistive tools announce the heading that is shown.
        fHelpOnSelectionPanel.getPanel().getAccessibleContext().setAccessibleName(
                HelpUtils.getLocalizedString("prefs.help_on_selection.title"));
        fHelpOnSelectionPanel.setBorder(BorderFactory.createTitledBorder(HelpUtils.getLocalizedString("prefs.help_on_selection.title")));
    }

    @Override
    public JComponent getComponent() {
        return fHelpOnSelectionPanel.getPanel();
    }

    /**
     * True means the browser option is chosen; false means the popup option, since the group keeps
     * one of the two selected.
     */
    boolean usingHelpBrowser() {
        return fHelpOnSelectionUseBrowser.isSelected();
    }
}

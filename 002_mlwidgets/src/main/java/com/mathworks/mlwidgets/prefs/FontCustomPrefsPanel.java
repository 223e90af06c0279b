/*
 * Lets the user choose, for each registered desktop component, whether it uses the code font, the
 * text font or a font of its own. The constructor copies every registered FontItem into
 * fFontItems. The list, radio buttons and font picker listeners edit only those copies: selecting
 * a list entry syncs the buttons, and the buttons or the picker write the font type and custom
 * font back to the selected copy. Nothing reaches FontPrefs until commitPrefsChanges(true) calls
 * saveOptions on the panel last built by createPrefsPanel. saveOptions also asks the main font
 * panel to redraw its labels when a code or text choice was made.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.FontPrefs.FontItem;
import com.mathworks.widgets.fonts.FontPicker;
import com.mathworks.widgets.fonts.FontSamplePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontCustomPrefsPanel extends MJPanel {
    /**
     * Most recent panel built by createPrefsPanel; commitPrefsChanges saves only this one, and it
     * stays null until the first creation, so committing before then does nothing.
     */
    private static FontCustomPrefsPanel sPrefsPanel = null;
    static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    private MJList fComponentList;
    private MJRadioButton fCodeButton;
    private MJRadioButton fTextButton;
    private MJRadioButton fCustomButton;
    private ButtonGroup fFontTypeButtonGroup;
    /**
     * Edited copies of the registered FontItems, in registry order; the same Vector backs the list
     * model and is passed whole to FontPrefs.saveCustomFonts.
     */
    private Vector fFontItems;
    private FontPicker fCustomFontPicker;
    private FontSamplePanel fSamplePanel;
    /**
     * Set by FontTypeItemListener when the code or text button takes effect for the selected item;
     * saveOptions uses it to decide whether FontPrefsPanel must refresh its labels.
     */
    private boolean fSomebodysFontChanged = false;

    public static void main(String[] args) {
        // Standalone entry that shows the panel in its own frame, with the explanation label
        // limited to a width of 500.
        placeComponentInFrame(new FontCustomPrefsPanel(new Dimension(500, 500)));
    }

    public FontCustomPrefsPanel(Dimension dimension) {
        MJMultilineLabel label = new MJMultilineLabel(sRes.getString("cfp.explanation"), true);
        label.setBorder(new EmptyBorder(0, 4, 0, 0));
        label.setMaxWidth(dimension.width);
        label.getAccessibleContext().setAccessibleName(sRes.getString("cfp.acc.explanation"));
        this.setName("FontCustomPrefsPanel");
        Vector registeredComponents = FontPrefs.getRegisteredComponents();
        this.fFontItems = new Vector(registeredComponents.size());

        // Work on copies so edits only take effect when the options are saved
        for(int i = 0; i < registeredComponents.size(); ++i) {
            FontItem item = (FontItem)registeredComponents.elementAt(i);
            // Each copy keeps the name, prefs tag, type and custom font, and insertElementAt at
            // index i appends, so the list order matches the registry.
            this.fFontItems.insertElementAt(new FontItem(item.getComponentName(), item.getPrefsTag(), item.getFontType(), item.getCustomFont()), i);
        }

        this.fComponentList = new MJList(this.fFontItems);
        // Single selection; every listener acts only on the one selected item.
        this.fComponentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.fComponentList.addListSelectionListener(new ComponentListSelectionListener());
        this.fComponentList.getAccessibleContext().setAccessibleName(sRes.getString("cfp.acc.componentList"));
        this.fComponentList.setName("customComponentList");
        JScrollPane scrollPane = new JScrollPane(this.fComponentList);
        MJPanel listPanel = new MJPanel(new BorderLayout());
        listPanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("cfp.desktop_tools")));
        listPanel.add(scrollPane, "Center");
        this.fCodeButton = new MJRadioButton(sRes.getString("cfp.code"));
        this.fCodeButton.setName("customDesktopCode");
        this.fTextButton = new MJRadioButton(sRes.getString("cfp.text"));
        this.fTextButton.setName("customDesktopText");
        this.fCustomButton = new MJRadioButton(sRes.getString("cfp.custom"));
        this.fCustomButton.setName("Custom");
        FontTypeItemListener fontTypeListener = new FontTypeItemListener();
        this.fCodeButton.addItemListener(fontTypeListener);
        this.fTextButton.addItemListener(fontTypeListener);
        this.fCustomButton.addItemListener(fontTypeListener);
        this.fFontTypeButtonGroup = new ButtonGroup();
        this.fFontTypeButtonGroup.add(this.fCodeButton);
        this.fFontTypeButtonGroup.add(this.fTextButton);
        this.fFontTypeButtonGroup.add(this.fCustomButton);
        // Four rows: the three radio buttons, followed by the custom font picker added below them.
        MJPanel fontTypePanel = new MJPanel(new MGridLayout(4, 1, 8, 8, 131072));
        fontTypePanel.setBorder(BorderFactory.createTitledBorder(sRes.getString("cfp.font_to_use")));
        fontTypePanel.add(this.fCodeButton);
        fontTypePanel.add(this.fTextButton);
        fontTypePanel.add(this.fCustomButton);
        // Starting font only; enableCustomFontPicker replaces it below and again whenever a list
        // entry or button changes.
        this.fCustomFontPicker = new FontPicker(new Font("SansSerif", Font.PLAIN, 10), false, 1);
        this.fCustomFontPicker.setNamesWithPrefix("custom");
        CustomFontTypeListener customFontListener = new CustomFontTypeListener();
        // Picker changes are copied into the selected item only while the Custom button is on; see
        // CustomFontTypeListener.
        this.fCustomFontPicker.addItemListener(customFontListener);
        fontTypePanel.add(this.fCustomFontPicker);
        MJPanel topPanel = new MJPanel(new BorderLayout());
        topPanel.add(listPanel, "Center");
        topPanel.add(fontTypePanel, "East");
        this.fSamplePanel = new FontSamplePanel();
        this.fSamplePanel.setLabelName("customSampleText");
        // Gives the picker and sample a defined font, with the picker disabled, before any entry
        // is selected; this is what stays shown if no components are registered.
        this.enableCustomFontPicker(false, FontPrefs.getTextFont());
        MJPanel mainPanel = new MJPanel(new BorderLayout());
        mainPanel.add(topPanel, "Center");
        mainPanel.add(this.fSamplePanel.getPanel(), "South");
        this.setLayout(new MGridLayout(2, 1, 8, 8, 131072));
        this.add(label, "North");
        this.add(mainPanel, "Center");
        // Selecting the first entry fires ComponentListSelectionListener, which turns on the
        // matching radio button and so fills the picker and sample for it. With an empty registry
        // nothing is selected, and every listener finds no FontItem and does nothing.
        if (this.fComponentList.getModel().getSize() > 0) {
            this.fComponentList.setSelectedIndex(0);
        }

    }

    /**
     * Refreshes the main font panel's component lists after a save; skipped when that panel has
     * not been created.
     */
    private void notifyFontPrefsPanel() {
        FontPrefsPanel panel = FontPrefsPanel.getPanel();
        if (panel != null) {
            panel.setFontLabels();
        }

    }

    /**
     * Matches the sample's antialiasing to the unsaved checkbox on the main font panel when that
     * panel exists, otherwise to the stored desktop setting. The main panel reports false when it
     * offers no antialias checkbox.
     */
    private void setSampleAntialiasedProperty() {
        FontPrefsPanel panel = FontPrefsPanel.getPanel();
        if (panel != null) {
            this.fSamplePanel.setAntialiased(panel.isAntialiasedCheckboxOn());
        } else {
            this.fSamplePanel.setAntialiased(AntialiasedFontPrefs.isDesktopFontAntialiased());
        }

    }

    @Override
	public void setVisible(boolean visible) {
        // Refreshes antialiasing each time the panel is shown, because the main panel's checkbox
        // may have changed while this one was hidden.
        if (visible) {
            this.setSampleAntialiasedProperty();
        }

        super.setVisible(visible);
    }

    /**
     * The picker takes the point form of the font while the sample panel takes the Java font as
     * given; enabled is true only for the Custom choice.
     */
    private void enableCustomFontPicker(boolean enabled, Font font) {
        this.fCustomFontPicker.setEnabled(enabled);
        this.fCustomFontPicker.setSelectedFont(FontPrefs.convertJavaToPointFont(font));
        this.fSamplePanel.setSampleFont(font);
    }

    public static MJPanel createPrefsPanel(Dimension dimension) {
        // Each call builds a fresh panel with new copies of the registered items, so unsaved edits
        // held by the previous panel are discarded.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }

        sPrefsPanel = new FontCustomPrefsPanel(dimension);
        return sPrefsPanel;
    }

    /**
     * With commit false, or before any panel exists, the edited copies are left unsaved.
     */
    public static void commitPrefsChanges(boolean commit) {
        if (commit && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }

    }

    private void saveOptions() {
        // Writes every copy, whether it was edited or not.
        FontPrefs.saveCustomFonts(this.fFontItems);
        if (this.fSomebodysFontChanged) {
            this.notifyFontPrefsPanel();
        }

    }

    /**
     * Starts MJStartup first when MATLAB is not running, so the panel can be shown outside the
     * desktop; the frame is 400 by 600 at 200,200 and is disposed on close.
     */
    private static void placeComponentInFrame(Component component) {
        if (!Matlab.isMatlabAvailable()) {
            new MJStartup();
        }

        MJFrame frame = new MJFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(component, "Center");
        frame.setSize(400, 600);
        frame.setLocation(200, 200);
        frame.setVisible(true);
        frame.setTitle(component.getName());
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * Two elements: the help map file for matlab_env and the topic key for this page.
     */
    public static String[] getHelpInfo() {
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_customfonts_prefs"};
    }

    private class ComponentListSelectionListener implements ListSelectionListener {
        private ComponentListSelectionListener() {
        }

        /**
         * Moves the radio buttons to the selected item's font type. A button fires an item event
         * only when its state changes, so FontTypeItemListener then rewrites the same type and
         * updates the picker and sample; when the button was already on, nothing else runs.
         */
        public void valueChanged(ListSelectionEvent event) {
            Object selectedValue = FontCustomPrefsPanel.this.fComponentList.getSelectedValue();
            if (selectedValue instanceof FontItem) {
                FontItem item = (FontItem)selectedValue;
                if (item.getFontType().equals("CodeFont")) {
                    FontCustomPrefsPanel.this.fCodeButton.setSelected(true);
                } else if (item.getFontType().equals("TextFont")) {
                    FontCustomPrefsPanel.this.fTextButton.setSelected(true);
                } else if (item.getFontType().equals("CustomFont")) {
                    // The picker is loaded directly because, if Custom was already on for the
                    // previous entry, setSelected fires no event and the picker would keep that
                    // entry's font.
                    FontCustomPrefsPanel.this.enableCustomFontPicker(true, item.getCustomFont());
                    FontCustomPrefsPanel.this.fCustomButton.setSelected(true);
                }
            }

        }
    }

    /**
     * Copies a picker change into the selected item. It is ignored unless Custom is on, so a code
     * or text font shown in the disabled picker is never stored as the item's custom font.
     */
    private class CustomFontTypeListener implements ItemListener {
        private CustomFontTypeListener() {
        }

        public void itemStateChanged(ItemEvent event) {
            Object selectedValue = FontCustomPrefsPanel.this.fComponentList.getSelectedValue();
            if (selectedValue instanceof FontItem && FontCustomPrefsPanel.this.fCustomButton.isSelected()) {
                FontItem item = (FontItem)selectedValue;
                Font selectedFont = FontCustomPrefsPanel.this.fCustomFontPicker.getSelectedFont();
                item.setFontType("CustomFont");
                // The picker works in point form; the item stores the converted Java font, which
                // is then shown again so the sample matches what will be saved.
                item.setCustomFont(FontPrefs.convertPointToJavaFont(selectedFont));
                FontCustomPrefsPanel.this.enableCustomFontPicker(true, item.getCustomFont());
            }

        }
    }

    private class FontTypeItemListener implements ItemListener {
        private FontTypeItemListener() {
        }

        /**
         * Reads which button is now selected rather than the event itself, so the deselect and
         * select events fired by one ButtonGroup switch both lead to the same result.
         */
        public void itemStateChanged(ItemEvent event) {
            Object selectedValue = FontCustomPrefsPanel.this.fComponentList.getSelectedValue();
            if (selectedValue instanceof FontItem) {
                FontItem item = (FontItem)selectedValue;
                if (FontCustomPrefsPanel.this.fCodeButton.isSelected()) {
                    item.setFontType("CodeFont");
                    FontCustomPrefsPanel.this.enableCustomFontPicker(false, FontPrefs.getCodeFont());
                    FontCustomPrefsPanel.this.fSomebodysFontChanged = true;
                } else if (FontCustomPrefsPanel.this.fTextButton.isSelected()) {
                    item.setFontType("TextFont");
                    FontCustomPrefsPanel.this.enableCustomFontPicker(false, FontPrefs.getTextFont());
                    FontCustomPrefsPanel.this.fSomebodysFontChanged = true;
                } else if (FontCustomPrefsPanel.this.fCustomButton.isSelected()) {
                    // Choosing Custom restores the item's own stored custom font in the enabled
                    // picker, and it does not set fSomebodysFontChanged.
                    item.setFontType("CustomFont");
                    FontCustomPrefsPanel.this.enableCustomFontPicker(true, item.getCustomFont());
                }
            }

        }
    }
}

package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.widgets.fonts.FontPicker;
import com.mathworks.widgets.fonts.FontSamplePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for Custom Desktop Font Preferences.
 *
 */
public class FontCustomPrefsPanel extends MJPanel {
    /**
     * Holds the panel built by the latest createPrefsPanel call. commitPrefsChanges saves only
     * through this instance.
     */
    private static FontCustomPrefsPanel sPrefsPanel   = null;
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
        "com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    private MJList          fComponentList;
    private MJRadioButton   fCodeButton, fTextButton, fCustomButton;
    /**
     * These are copies of the registered items, so edits stay local until saveOptions passes the
     * whole vector to FontPrefs.saveCustomFonts.
     */
    private Vector<FontPrefs.FontItem> fFontItems;
    private FontPicker      fCustomFontPicker;
    private FontSamplePanel fSamplePanel;

    //Was anyone's font info changed while this panel was up?
    private boolean         fSomebodysFontChanged = false;

    /**
     * Listens for changes to the radio buttons and updates the font type, font picker and sample for the
     * selected component.
     */
    private class FontTypeItemListener implements ItemListener {
        /**
         * Acts on whichever button is selected now, not on the event's source. Selecting a button
         * from ComponentListSelectionListener also runs this, which rewrites the item's font type
         * with its existing value and refreshes the picker and sample.
         */
        public void itemStateChanged(ItemEvent ie) {
            Object currentSelected = fComponentList.getSelectedValue();
            if (currentSelected instanceof FontPrefs.FontItem) {
                FontPrefs.FontItem fontItem = (FontPrefs.FontItem) currentSelected;

                if (fCodeButton.isSelected()) {
                    fontItem.setFontType(FontPrefs.FontType.CODE);
                    // Code and text items show the shared desktop font. The picker is disabled
                    // because that font is not stored in the item.
                    enableCustomFontPicker(false, FontPrefs.getCodeFont());
                    // Makes saveOptions refresh the summary labels on the main fonts panel.
                    fSomebodysFontChanged = true;
                }
                else if (fTextButton.isSelected()) {
                    fontItem.setFontType(FontPrefs.FontType.TEXT);
                    enableCustomFontPicker(false, FontPrefs.getTextFont());
                    fSomebodysFontChanged = true;
                }
                else if (fCustomButton.isSelected()) {
                    fontItem.setFontType(FontPrefs.FontType.CUSTOM);
                    // Only the custom choice shows the item's own font, and the picker is enabled
                    // for editing it.
                    enableCustomFontPicker(true, fontItem.getCustomFont());
                }
            }
        }
    }

    /**
     * Stores the picker's font in the selected item. The custom-button check keeps the shared code
     * or text font shown for other items from being saved as their custom font.
     */
    private class CustomFontTypeListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
            Object currentSelected = fComponentList.getSelectedValue();

            if ((currentSelected instanceof FontPrefs.FontItem) && fCustomButton.isSelected()) {
                FontPrefs.FontItem fontItem = (FontPrefs.FontItem) currentSelected;
                Font newFont = fCustomFontPicker.getSelectedFont();
                fontItem.setFontType(FontPrefs.FontType.CUSTOM);
                fontItem.setCustomFont(newFont);
                // Re-shows the stored font so that picker, sample and item agree.
                enableCustomFontPicker(true, fontItem.getCustomFont());
            }
        }
    }

    /**
     * Does nothing when no main font panel is registered.
     */
    private static void notifyFontPrefsPanel() {
        // Update the font name labels.
        FontPrefsPanel temp = FontPrefsPanel.getPanel();
        if (temp != null) {
            temp.setFontLabels();
        }
    }

    /**
     * Listener which changes the radio buttons and font preview to reflect the fonts
     * set for the currently selected component.
     */
    private class ComponentListSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent lse) {
            Object currentSelected = fComponentList.getSelectedValue();
            if (currentSelected instanceof FontPrefs.FontItem) {
                FontPrefs.FontItem item = (FontPrefs.FontItem)currentSelected;

                if (item.getFontType() == FontPrefs.FontType.CODE) {
                    fCodeButton.setSelected(true);
                }
                else if (item.getFontType() == FontPrefs.FontType.TEXT) {
                    fTextButton.setSelected(true);
                }
                else if (item.getFontType() == FontPrefs.FontType.CUSTOM) {
                    // Sets the picker directly because selecting an already-selected button fires
                    // no item event. Without this, moving between two custom items would keep
                    // showing the previous item's font.
                    enableCustomFontPicker(true, item.getCustomFont());
                    fCustomButton.setSelected(true);
                }
            }
        }
    }

    /**
     * Constructs the FontCustomPrefsPanel object.
     *
     * @param panelDims size of the panel
     */
    public FontCustomPrefsPanel(Dimension panelDims) {
        MJMultilineLabel explLabel = new MJMultilineLabel(BUNDLE.getString("cfp.explanation"), true);
        explLabel.setBorder(new EmptyBorder(0, 4, 0 ,0));

        explLabel.setMaxWidth(panelDims.width);
        explLabel.getAccessibleContext().setAccessibleName (BUNDLE.getString("cfp.acc.explanation"));

        setName("FontCustomPrefsPanel");

        // Get a list of components along with all the prefs registered. We don't care about the html 'component' so
        // ignore it.
        List<FontPrefs.FontItem> componentList = FontPrefs.getRegisteredComponents();
        // The html component is skipped, so neither the list nor the saved vector ever contains
        // it.
        fFontItems = new Vector();
        for (FontPrefs.FontItem item : componentList) {
            if (!item.getComponentName().equals(FontPrefs.HTML_FONT_COMPONENT_NAME)) {
                fFontItems.add(new FontPrefs.FontItem(item.getComponentName(), item.getPrefsTag(), item.getFontType(), item.getCustomFont()));
            }
        }

        // Create the list.
        fComponentList = new MJList(fFontItems);
        // The listeners read a single getSelectedValue, so only one item may be selected at a
        // time.
        fComponentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fComponentList.addListSelectionListener(new ComponentListSelectionListener());
        fComponentList.getAccessibleContext().setAccessibleName(BUNDLE.getString("cfp.acc.componentList"));
        fComponentList.setName("customComponentList");
        JScrollPane listScroll = new JScrollPane(fComponentList);

        // Panel for list.
        MJPanel listPanel = new MJPanel(new BorderLayout());
        listPanel.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("cfp.desktop_tools")));
        listPanel.add(listScroll, BorderLayout.CENTER);

        // Radio buttons
        fCodeButton = new MJRadioButton(BUNDLE.getString("cfp.code"));
        fCodeButton.setName("customDesktopCode");
        fTextButton = new MJRadioButton(BUNDLE.getString("cfp.text"));
        fTextButton.setName("customDesktopText");
        fCustomButton = new MJRadioButton(BUNDLE.getString("cfp.custom"));
        fCustomButton.setName("Custom");

        // Listen for clicks on the radio buttons.
        ItemListener customTypeListener = new FontTypeItemListener();
        fCodeButton.addItemListener(customTypeListener);
        fTextButton.addItemListener(customTypeListener);
        fCustomButton.addItemListener(customTypeListener);
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(fCodeButton);
        buttonGroup.add(fTextButton);
        buttonGroup.add(fCustomButton);

        // Add to panel with titled border.
        MJPanel typePanel = new MJPanel(new MGridLayout(4, 1, 8, 8, 131072));
        typePanel.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("cfp.font_to_use")));
        typePanel.add(fCodeButton);
        typePanel.add(fTextButton);
        typePanel.add(fCustomButton);

        // Font picker
        fCustomFontPicker = new FontPicker(new Font("SansSerif", Font.PLAIN, 10), FontPicker.Layout.COMPACT);
        fCustomFontPicker.setNamesWithPrefix("custom");
        ItemListener customFontListener = new CustomFontTypeListener();
        fCustomFontPicker.addItemListener(customFontListener);
        typePanel.add(fCustomFontPicker.getComponent());

        MJPanel secondPan = new MJPanel(new BorderLayout());
        secondPan.add(listPanel, BorderLayout.CENTER);
        secondPan.add(typePanel, BorderLayout.EAST);

        // Custom font preview label.
        fSamplePanel = new FontSamplePanel();
        fSamplePanel.setLabelName("customSampleText");
        // Must come after fSamplePanel is created, because enableCustomFontPicker writes to it.
        enableCustomFontPicker(false, FontPrefs.getTextFont());

        // Bottom row panel.
        MJPanel bottomPan = new MJPanel(new BorderLayout());
        bottomPan.add(secondPan, BorderLayout.CENTER);
        bottomPan.add(fSamplePanel.getPanel(), BorderLayout.SOUTH);

        // Lay out the panels
        setLayout(new MGridLayout(2, 1, 8 , 8, 131072));
        add(explLabel, BorderLayout.NORTH);
        add(bottomPan, BorderLayout.CENTER);

        // Select the first item in the list.
        if (fComponentList.getComponentCount() > 0) {
            // Selecting an index fires ComponentListSelectionListener, which sets the radio button
            // and picker for that item.
            fComponentList.setSelectedIndex(0);
        }
    }

    /**
     * Turns the font picker on and off and shows the given font in the picker and the sample. This occurs when
     * the user selects "custom" radiobutton or attempts to change the font...
     *
     * @param enabled true if the font picker should be enabled for use.
     * @param f the font to show
     */
    private void enableCustomFontPicker(boolean enabled, Font f) {
        fCustomFontPicker.setEnabled(enabled);
        fCustomFontPicker.setSelectedFont(f);

        // Sample lbl.
        fSamplePanel.setSampleFont(f);
    }

    /** Called by Prefs panel to create the panel. */
    public static MJPanel createPrefsPanel(Dimension panelDims) {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }

        // Each call builds a fresh panel and replaces the static one, so unsaved edits in an
        // earlier instance are no longer reachable by commitPrefsChanges.
        sPrefsPanel = new FontCustomPrefsPanel(panelDims);

        return sPrefsPanel;
    }

    /** Called by Prefs Panel to save any changes. */
    public static void commitPrefsChanges(boolean changesMade) {
        // Nothing is saved when changesMade is false or no panel has been created.
        if (changesMade && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    private void saveOptions() {
        // Every item is passed to saveCustomFonts, whether or not it was edited.
        FontPrefs.saveCustomFonts(fFontItems);

        // If any changes were made, notify the FontPrefsPanel, which is going to want to update the labels.
        if (fSomebodysFontChanged) {
            notifyFontPrefsPanel();
        }
    }

    /**
     * The unsaved checkbox state is followed so that this preview matches what the fonts panel
     * would save.
     */
    private void setSampleAntialiasedProperty() {
        // Follow the antialiasing checkbox of the font panel if it exists, otherwise the saved preference.
        FontPrefsPanel temp = FontPrefsPanel.getPanel();
        if (temp != null) {
            fSamplePanel.setAntialiased(temp.isAntialiasedCheckboxOn());
        }
        else {
            fSamplePanel.setAntialiased(AntialiasedFontPrefs.isDesktopFontAntialiased());
        }
    }

    /**
     * Updates the antialiasing of the sample each time the panel is shown.
     */
    public void setVisible(boolean bVisible) {
        // Refreshed on show only. Hiding leaves the sample as it is.
        if (bVisible) {
            setSampleAntialiasedProperty();
        }

        super.setVisible(bVisible);
    }

    public static String[] getHelpInfo() {
        // Returns the help map file name followed by the topic key.
        return new String[] {MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_customfonts_prefs"};
    }
}

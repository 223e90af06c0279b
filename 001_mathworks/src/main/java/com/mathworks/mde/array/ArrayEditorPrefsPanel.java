package com.mathworks.mde.array;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.spreadsheet.SpreadsheetPrefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

/**
 * Creates a general panel for Array Editor preferences (where "general"
 * means we're not using a layered preferences dlg).
 */
public class ArrayEditorPrefsPanel extends MJPanel {

    /**
     * Static reference to the array editor preference panel.
     */
    static private ArrayEditorPrefsPanel sPrefsPanel = null;

    /** Combo box for the default numeric format. */
    private FormatPrefComboBox fFormatComboBox;

    /** The checkbox for the enter-causes-motion preference. */
    private MJCheckBox fEnterMovesCheckBox;
    
    /** The combo which indicates which direction the cell selection box should move. */
    private MJComboBox fEnterDirectionComboBox;
    
    /** Text field holding the decimal separator character */
    private JFormattedTextField fDecimalSepTextField;
    
    /**
     * Creates a new instance of the array editor preferences.
     */
    private ArrayEditorPrefsPanel() {
        ResourceBundle res = ArrayEditorResources.getBundle();
        
        // Single column with 8-pixel gaps.
        setLayout(new MGridLayout(0, 1, 8, 8, 131072));

        fFormatComboBox = new FormatPrefComboBox();
        fFormatComboBox.setName("FormatComboBox");
        fFormatComboBox.getAccessibleContext().setAccessibleName(
                res.getString("prefs.arrayformat.access"));
        fFormatComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        MJPanel panel = new MJPanel(new FlowLayout());
        panel.setName("FormatPanel");
        panel.add(new MJLabel(res.getString("prefs.arrayformat.label")));
        panel.add(fFormatComboBox);
        
        MJPanel formatPanel = new MJPanel(new BorderLayout());
        formatPanel.setBorder(BorderFactory.createTitledBorder(
                                    res.getString("prefs.arrayformat.border")));
        formatPanel.add(panel, BorderLayout.WEST);

        // entermotion checkbox
        fEnterMovesCheckBox = new MJCheckBox(res.getString("prefs.entermotion.check.box"));
        fEnterMovesCheckBox.getAccessibleContext().setAccessibleName(
                res.getString("prefs.entermotion.check.access"));
        
        fEnterMovesCheckBox.setName("EnterMovesCheckBox");
        fEnterMovesCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        MJLabel dirLabel = new MJLabel(res.getString("prefs.entermotion.combo.box"));

        fEnterDirectionComboBox = new MJComboBox();
        fEnterDirectionComboBox.setName("EnterMovesComboBox");
        // Item order must match the DIRECTION_* values (down 0, right 1, up 2, left 3), since the
        // selected index is saved as the direction.
        fEnterDirectionComboBox.addItem(res.getString("prefs.entermotion.combo.down"));
        fEnterDirectionComboBox.addItem(res.getString("prefs.entermotion.combo.right"));
        fEnterDirectionComboBox.addItem(res.getString("prefs.entermotion.combo.up"));
        fEnterDirectionComboBox.addItem(res.getString("prefs.entermotion.combo.left"));
        
        MJPanel editPanel = new MJPanel(new MGridLayout(0, 1, 4, 6, 196608,
        									new Float(0), null));
        editPanel.setName("EditingPanel");

        MJPanel dirPanel = new MJPanel(new MGridLayout(0,2, 4, 3, 196608));
        dirPanel.setBorder(BorderFactory.createEmptyBorder(0, 32, 0, 0));
        dirPanel.add(dirLabel);
        dirPanel.add(fEnterDirectionComboBox);
        
        editPanel.add(fEnterMovesCheckBox);
        editPanel.add(dirPanel);

        MJPanel editorPanel = new MJPanel(new BorderLayout());
        editorPanel.setBorder(BorderFactory.createTitledBorder(
                                        res.getString("prefs.entermotion.border")));
        editorPanel.add(editPanel, BorderLayout.WEST);
        
        // Decimal separator control
        try {
        	// The mask "*" allows exactly one character of any kind; if the formatter cannot be
        	// built, the field falls back to free text.
        	fDecimalSepTextField = new JFormattedTextField(new MaskFormatter("*"));
        } catch (Exception ex) {
        	fDecimalSepTextField = new JFormattedTextField();
        }
        
        fDecimalSepTextField.setColumns(2);
        fDecimalSepTextField.setValue(Character.toString(SpreadsheetPrefs.getDecimalSeparator()));

        fDecimalSepTextField.setName("DecimalSepTextField");
        fDecimalSepTextField.getAccessibleContext().setAccessibleName(
                res.getString("prefs.decimalSep.access"));
        fFormatComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        MJPanel decSepDisplayPanel = new MJPanel(new FlowLayout());
        decSepDisplayPanel.setName("DecimalSepPanel");
        decSepDisplayPanel.add(new MJLabel(res.getString("prefs.decimalSep.label")));
        decSepDisplayPanel.add(fDecimalSepTextField);
        
        MJPanel decimalSepPanel = new MJPanel(new BorderLayout());
        decimalSepPanel.setBorder(BorderFactory.createTitledBorder(res.getString("prefs.decimalSep.border")));
        decimalSepPanel.add(decSepDisplayPanel, BorderLayout.WEST);
        
        // main array editor prefs panel
        Box box = Box.createVerticalBox();
        box.add(formatPanel);
        box.add(editorPanel);
        box.add(decimalSepPanel);
        box.add(Box.createVerticalGlue());
        
        add(box);
        
        // Published before the listeners are attached so that Committer and pref callbacks see
        // this instance.
        sPrefsPanel = this;
        
        // The listener is added before setSelected so the initial state also updates the combo's
        // enabled state.
        fEnterMovesCheckBox.addItemListener(new CBL());
        fEnterMovesCheckBox.setSelected(ArrayEditorPrefs.isEnterCausesMotion());
        // A stored direction outside 0 to 3 makes setSelectedIndex throw IllegalArgumentException.
        fEnterDirectionComboBox.setSelectedIndex(ArrayEditorPrefs.getEnterMotionDirection());
        
        // Listen for preference changes
        AEPrefL prefL = new AEPrefL();
        // These listeners are never removed, so each panel built stays registered with Prefs.
        Prefs.addListener(prefL, ArrayEditorPrefs.getEnterCausesMotionKey());
        Prefs.addListener(prefL, ArrayEditorPrefs.getEnterMotionDirectionKey());
        Prefs.addListener(prefL, SpreadsheetPrefs.getDecimalSeparatorKey());
     }

    /**
     * Listens for changes on edit enter meaning checkbox
     */
    class CBL implements ItemListener {
        public CBL() { }
        
        public void itemStateChanged(ItemEvent e) {
            // Fires on both select and deselect, keeping the direction combo in step with the
            // checkbox.
            updateEnabledStates();
        }
    }
    
    /**
     * Enable the enter direction combo box only if the
     * enter-causes-motion checkbox is selected.
     */
    private void updateEnabledStates() {
        fEnterDirectionComboBox.setEnabled(fEnterMovesCheckBox.isSelected());
    }
    
    /**
     * Saves the preferences displayed in this panel.
     */
    private void savePrefs() {
        fFormatComboBox.savePreference();
        
        ArrayEditorPrefs.setEnterCausesMotion(fEnterMovesCheckBox.isSelected());
        
        ArrayEditorPrefs.setEnterMotionDirection(fEnterDirectionComboBox.getSelectedIndex());
        
        // An empty value leaves the stored separator unchanged; only the first character is used.
        String val = (String) fDecimalSepTextField.getValue();
        if (val.length() > 0) {
        	char ch = val.charAt(0);
       		SpreadsheetPrefs.setDecimalSeparator(ch);
        }
    }

    // holds onto a closure that is used by commitPrefsChanges
    private static Runnable sCommitter;
    
    /**
     * Saves whichever panel is current when it runs, not the panel that existed when it was
     * queued.
     */
    static class Committer implements Runnable {
        public void run() {
            sPrefsPanel.savePrefs();
        }
    }
    
    /**
     * Saves any changes to preferences.
     *
     * @param changed whether this preference panel's data has changed.
     */
    public static void commitPrefsChanges(final boolean changed) {
        // Does nothing if no panel has been created or nothing changed.
        if (changed && sPrefsPanel != null) {
            // commit on the event dispatch thread
            if (sCommitter == null) sCommitter = new Committer();
            // Deferred to the event dispatch thread because savePrefs reads Swing components.
            SwingUtilities.invokeLater(sCommitter);
        }
    }
    
    /**
     * Creates the preference panel and return a handle to the panel.
     *
     * @return the component for preference panel.
     */
    public static MJPanel createPrefsPanel() {
        // Each call replaces the shared instance; earlier panels stay alive through their pref
        // listeners.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new ArrayEditorPrefsPanel();
        return sPrefsPanel;
    }
    
    /** Listener for changes in preferences. */
    class AEPrefL implements PrefListener {

        public void prefChanged(PrefEvent e) {
            // Keeps the controls in sync when these preferences are changed elsewhere.
            if (e.getPrefKey().equals(ArrayEditorPrefs.getEnterCausesMotionKey()))
                fEnterMovesCheckBox.setSelected(
                        ArrayEditorPrefs.isEnterCausesMotion());
            if (e.getPrefKey().equals(ArrayEditorPrefs.getEnterMotionDirectionKey()))
                fEnterDirectionComboBox.setSelectedIndex(
                        ArrayEditorPrefs.getEnterMotionDirection());
            if (e.getPrefKey().equals(SpreadsheetPrefs.getDecimalSeparatorKey()))
                fDecimalSepTextField.setValue(Character.toString(SpreadsheetPrefs.getDecimalSeparator()));
        }
        
    }

    /**
     * Gets the doc files which will be used to provide help for
     * the Array Editor preference panels.
     *<p>
     * The value returned is an array where:
     *      The first element is the name of a map file
     *      The second is the map key for this page
     *
     *@return The doc files and keys necessary to provide help for the panel
     */
    public static String[] getHelpInfo() {
            // Returns the map file name first, then the topic key.
            return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"),
                                "matlab_env_arrayeditor_prefs"};
    }
}

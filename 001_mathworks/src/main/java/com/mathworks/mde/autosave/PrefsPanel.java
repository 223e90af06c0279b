/*
 * Builds the AutoSave section of the Preferences dialog, seeding every control from the current
 * AutoSaveUtils settings, and keeps the most recently built panel in a static field so that the
 * static validate, commit and help hooks can reach it. The expected sequence is createPrefsPanel,
 * then the user edits, then validatePrefsPanel, then commitPrefsChanges(true), which writes the
 * values through AutoSaveUtils.setAutoSaveOptions only when at least one value differs. The "on"
 * checkbox gates which controls are enabled, via setCompsEnabled. Two button groups choose between
 * replacing or appending an extension, and between the source folder and a custom folder. When
 * autosave is on and a custom folder is selected, that folder is checked against the file system
 * before saving.
 */
package com.mathworks.mde.autosave;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.AdjacentButton;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;

/**
 * <B>PrefsPanel</B> is the panel of GUI components
 * in the AutoSave area of Preferences panel.
 * 
 */
// =========================================================================
public class PrefsPanel extends MJPanel {

    // save, replace, and append options checkboxes
    private MJCheckBox fAutoSaveOnCheckbox;
    private MJCheckBox fSaveUntitledCheckbox;
    private MJLabel fSaveIntLabel;
    private MJSpinner fSaveIntSpinner;
    private MJLabel fSaveIntMinsLabel;
    private MJRadioButton fReplaceExtButton;
    private MJRadioButton fAppendExtButton;
    private MJRadioButton fCurrentDirButton;
    private MJRadioButton fOtherDirButton;
    private MJTextField fReplaceTextField;
    private MJTextField fAppendTextField;
    private MJTextField fOtherDirTextField;
    private MJButton fOtherDirBrowseButton;

    // delete files options checkboxes
    private MJCheckBox fAutoDeleteFiles;

    // Component name of the delete-files checkbox
    public static final String DELETE_ON_EXIT_CHECKBOX_NAME = "AutoSaveDeleteFilesCheckBox";

    /**
     * Points at the panel from the latest createPrefsPanel call. While it is still null,
     * validatePrefsPanel returns true and commitPrefsChanges does nothing.
     */
    private static PrefsPanel sPrefsPanel = null;

    /**
     * Private, so the panel is only built through createPrefsPanel. That method also applies the
     * initial enabled states, which this constructor does not do.
     */
    private PrefsPanel() {
		super();

		// gap is the bottom spacing under each control, and inset the side spacing. Both feed the
		// insets of every panel below and the outer grid spacing.
		int gap = 5;
		int inset = 6;

		// Grid of 5 rows, one per group panel
		MJPanel autoSavePanel = new MJPanel(new MGridLayout(5, 1, inset, gap));
		autoSavePanel.setName("AutoSave");
		
		// 'on' checkbox panel
		MJPanel onPanel = new MJPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 0;
		c.gridheight = 1; c.gridwidth = 1;
		c.weightx = 1.0; c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, inset, gap, inset);
		
		// Create the autosave checkbox
		fAutoSaveOnCheckbox =
		    new MJCheckBox(AutoSaveUtils.intlString("pref.backup.AutoSaveOn"));
		fAutoSaveOnCheckbox.setName("AutoSaveOnCheckbox");
		// The selection is set before the listener is added, so this call fires no item event and
		// setCompsEnabled does not run here.
		fAutoSaveOnCheckbox.setSelected(AutoSaveUtils.isAutoSaveOn());
		fAutoSaveOnCheckbox.addItemListener(new ItemListener() {
		    public void itemStateChanged (ItemEvent e) {
		        setCompsEnabled();
	        }
		});
		
		onPanel.add(fAutoSaveOnCheckbox, c);

		// 'save options' group panel
		MJPanel optionsPanel = new MJPanel(new GridBagLayout());
		optionsPanel.setBorder(BorderFactory.createTitledBorder(AutoSaveUtils.intlString("pref.backup.AutoSaveOptions")));
		optionsPanel.setName("SaveOptionsGroupbox");
		
		// save interval controls
		fSaveIntLabel = new MJLabel(AutoSaveUtils.intlString("pref.backup.AutoSaveInt"));
		fSaveIntLabel.setName("AutoSaveIntLabel");
		// The constraints object is reused from the on panel with gridy still 0. The label,
		// spinner, minutes label and untitled checkbox therefore share one row, in columns 0
		// through 3.
		c.gridx = 0; c.weightx = 0.0;
		c.insets = new Insets(0, inset, gap, inset);
		optionsPanel.add(fSaveIntLabel, c);
		
		// Because the bounds are double literals, the double constructor is chosen even if the
		// current interval is an int. The spinner value is then always a Double, which the cast in
		// saveOptions relies on. The range is 1 to 120 minutes in steps of 1.
		fSaveIntSpinner =
		    new MJSpinner(new SpinnerNumberModel(AutoSaveUtils.getAutoSaveIntervalInMinutes(), 1d, 120d, 1d));
		fSaveIntSpinner.setName("AutoSaveInt");
        fSaveIntSpinner.setDefaultEditorAccessibleName(
            "Autosave time interval spinner, specified in minutes");
        c.gridx = 1; c.fill = GridBagConstraints.HORIZONTAL;
		optionsPanel.add(fSaveIntSpinner, c);

		fSaveIntMinsLabel = new MJLabel(AutoSaveUtils.intlString("pref.backup.AutoSaveMins"));
		fSaveIntMinsLabel.setName("AutoSaveMinsLabel");
		c.gridx = 2; c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST; 
 		c.weightx = 1.0;
 		optionsPanel.add(fSaveIntMinsLabel, c);

		// autosave untitled checkbox
		fSaveUntitledCheckbox =
		    new MJCheckBox(AutoSaveUtils.intlString("pref.backup.AutoSaveUntitled"), 
		                          AutoSaveUtils.isAutoSaveUntitledOn());
		fSaveUntitledCheckbox.setName("AutoSaveUntitled");
		// The minutes label and this checkbox both have weightx 1.0, so they split the spare
		// width. The EAST anchor pushes the checkbox to the right edge of its share.
		c.gridx = 3; c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		optionsPanel.add(fSaveUntitledCheckbox, c);

		// 'save filename' group panel
		MJPanel filenamePanel = new MJPanel(new GridBagLayout());
		filenamePanel.setBorder(BorderFactory.createTitledBorder(AutoSaveUtils.intlString("pref.backup.AutoSaveFilename")));
		filenamePanel.setName("AutoSaveFilename");
		GridBagConstraints fileNameConstraints = new GridBagConstraints();
		fileNameConstraints.gridx = 0; fileNameConstraints.gridy = 0;
		fileNameConstraints.gridheight = 1; fileNameConstraints.gridwidth = 1;
		fileNameConstraints.weightx = 0.0; fileNameConstraints.weighty = 0.0;
		fileNameConstraints.anchor = GridBagConstraints.WEST;
		fileNameConstraints.fill = GridBagConstraints.NONE;
		fileNameConstraints.insets = new Insets(0, 0, gap, inset);

		// Replace extension radiobutton and textfield
		boolean replaceExt = AutoSaveUtils.isAutoSaveExtensionReplaced();
		ButtonGroup replaceAppendGroup = new ButtonGroup();
		fReplaceExtButton = new MJRadioButton(AutoSaveUtils.intlString("pref.backup.AutoSaveReplace"), replaceExt);
		replaceAppendGroup.add(fReplaceExtButton);
		fReplaceExtButton.setName("AutoSaveReplace");
		fReplaceExtButton.addItemListener(new ItemListener() {
		    public void itemStateChanged(ItemEvent e) {
		        boolean isSelected = fReplaceExtButton.isEnabled();
                fReplaceTextField.setEnabled(isSelected);
                fAppendTextField.setEnabled(!isSelected);
	        }
		});
		filenamePanel.add(fReplaceExtButton, fileNameConstraints);
		
		fAppendExtButton = new MJRadioButton(AutoSaveUtils.intlString("pref.backup.AutoSaveAppend"), !replaceExt);
		replaceAppendGroup.add(fAppendExtButton);
		fAppendExtButton.setName("AutoSaveAppend");
		fAppendExtButton.addItemListener(new ItemListener() {
		    public void itemStateChanged (ItemEvent e) {
		        boolean isSelected = fAppendExtButton.isEnabled();
                fReplaceTextField.setEnabled(!isSelected);
                fAppendTextField.setEnabled(isSelected);
	        }	    
		});
		// The append button goes under the replace button in column 0. Its text field is placed
		// later beside it in column 1.
		fileNameConstraints.gridx = 0; fileNameConstraints.gridy = 1;
		fileNameConstraints.insets = new Insets(0, 0, gap, inset);
		filenamePanel.add(fAppendExtButton, fileNameConstraints);
		
		// Replace and append text fields
		fReplaceTextField = new MJTextField(AutoSaveUtils.getAutoSaveReplaceExt(), 5);
		fReplaceTextField.setName("AutoSaveReplaceText");
		fReplaceTextField.getAccessibleContext().setAccessibleName(AutoSaveUtils.intlString("pref.backup.acc.AutoSaveReplace"));
		// From here on the text fields take all spare width in the filename panel, while the radio
		// buttons in column 0 keep weightx 0.
		fileNameConstraints.weightx = 1.0;
		fileNameConstraints.gridx = 1; fileNameConstraints.gridy = 0;
		fileNameConstraints.insets = new Insets(0, 0, gap, 0);
		filenamePanel.add(fReplaceTextField, fileNameConstraints);

		fAppendTextField = new MJTextField(AutoSaveUtils.getAutoSaveAppendExt(), 5);
		fAppendTextField.setName("AutoSaveAppendText");
		fAppendTextField.getAccessibleContext().setAccessibleName(AutoSaveUtils.intlString("pref.backup.acc.AutoSaveAppend"));
		fileNameConstraints.gridx = 1; fileNameConstraints.gridy = 1;
		fileNameConstraints.insets = new Insets(0, 0, gap, 0);
		filenamePanel.add(fAppendTextField, fileNameConstraints);

		// 'save location' group panel
		MJPanel locationPanel = new MJPanel(new GridBagLayout());
		locationPanel.setBorder(BorderFactory.createTitledBorder(
		        AutoSaveUtils.intlString("pref.backup.AutoSaveLoc")));
		locationPanel.setName("AutoSaveLoc");
		GridBagConstraints locationConstraints = new GridBagConstraints();
		locationConstraints.gridx = 0; locationConstraints.gridy = 0;
		// gridwidth 2 lets the source-folder button span the button and text-field columns on row
		// 0. The custom-folder button below drops back to one column.
		locationConstraints.gridheight = 1; locationConstraints.gridwidth = 2;
		locationConstraints.weightx = 0.0; locationConstraints.weighty = 0.0;
		locationConstraints.anchor = GridBagConstraints.WEST;
		locationConstraints.fill = GridBagConstraints.NONE;
		locationConstraints.insets = new Insets(0, 0, gap, inset);
		
		// Current directory radiobutton
		boolean sameDir = AutoSaveUtils.isAutoSaveSameDirectory();
		ButtonGroup locationButtonGroup = new ButtonGroup();
		fCurrentDirButton = new MJRadioButton(AutoSaveUtils.intlString("pref.backup.AutoSaveSourceLoc"), sameDir);
		locationButtonGroup.add(fCurrentDirButton);
		fCurrentDirButton.setName("AutoSaveSourceLoc");
		fCurrentDirButton.addItemListener(new ItemListener() {
		    public void itemStateChanged (ItemEvent e) {
		        boolean isSelected = fCurrentDirButton.isEnabled();
				fOtherDirTextField.setEnabled(!isSelected);
				fOtherDirBrowseButton.setEnabled(!isSelected);
	        }	    
		});
		locationPanel.add(fCurrentDirButton, locationConstraints);
		
		// Custom directory radiobutton
		fOtherDirButton = new MJRadioButton(AutoSaveUtils.intlString("pref.backup.AutoSaveSingleDir"), !sameDir);
		locationButtonGroup.add(fOtherDirButton);
		fOtherDirButton.setName("AutoSaveOtherDir");
		fOtherDirButton.addItemListener(new ItemListener() {
		    public void itemStateChanged (ItemEvent e) {
		        boolean isSelected = fOtherDirButton.isEnabled();
				fOtherDirTextField.setEnabled(isSelected);
				fOtherDirBrowseButton.setEnabled(isSelected);
				if (isSelected) {
				    fOtherDirTextField.requestFocus();
				}
	        }	    
		});
		locationConstraints.gridy = 1; locationConstraints.gridwidth = 1;
		locationConstraints.insets = new Insets(0, 0, gap, inset);
		locationPanel.add(fOtherDirButton, locationConstraints);
		
		// Custom output directory
		fOtherDirTextField = new MJTextField(AutoSaveUtils.getAutoSaveDirectory(), 10);
		fOtherDirTextField.setName("AutoSaveOtherDirText");
		fOtherDirTextField.getAccessibleContext().setAccessibleName(AutoSaveUtils.intlString("pref.backup.acc.customOutputLoc"));    
		// The custom-folder text field fills the middle column, which is the only column with
		// weight, so it widens with the dialog. The browse button sits after it in column 2.
		locationConstraints.gridx = 1; locationConstraints.weightx = 1.0;
		locationConstraints.fill = GridBagConstraints.HORIZONTAL;
		locationConstraints.insets = new Insets(0, 0, gap, inset);
		locationPanel.add(fOtherDirTextField, locationConstraints);
				
		// 'Browse...' button for custom output directory
		fOtherDirBrowseButton = new AdjacentButton(AutoSaveUtils.intlString("pref.backup.AutoSaveBrowse"), fOtherDirTextField);
		fOtherDirBrowseButton.getAccessibleContext().setAccessibleName(AutoSaveUtils.intlString("pref.backup.acc.browseLocation"));
		fOtherDirBrowseButton.setName("AutoSaveBrowse");
		fOtherDirBrowseButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		        if (e.getSource() == fOtherDirBrowseButton) {
	            // A directories-only chooser opens over this panel. Only an approved choice with a
	            // non-null file copies its absolute path into the text field; cancelling leaves
	            // the typed text unchanged.
	            MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();
	            fc.setDialogTitle(AutoSaveUtils.intlString("pref.backup.AutoSaveBrowseDialog"));
	            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);            
	            fc.showOpenDialog(PrefsPanel.this);
	            if (fc.getState() == JFileChooser.APPROVE_OPTION) {
	                File dir = fc.getSelectedFile();
	                if (dir != null) {
	                    fOtherDirTextField.setText(dir.getAbsolutePath());
		            }
		        }
	        }	    
		}});
		locationConstraints.gridx = 2; locationConstraints.weightx = 0.0;
		locationConstraints.insets = new Insets(0, 0, gap, inset);
		locationPanel.add(fOtherDirBrowseButton, locationConstraints);

	    // 'delete files ' group panel
        MJPanel autoDeletePanel = new MJPanel(new GridBagLayout());
        autoDeletePanel.setBorder(BorderFactory.createTitledBorder(
                AutoSaveUtils.intlString("pref.backup.fileCleanup")));
        autoDeletePanel.setName("AutoSaveDeleteFiles");
        
        // Every field of locationConstraints is reset before reuse, so nothing from the location
        // rows carries over into the delete-files panel.
        locationConstraints.gridx = 0; locationConstraints.gridy = 0;
        locationConstraints.gridheight = 1; locationConstraints.gridwidth = 1;
        locationConstraints.weightx = 1.0; locationConstraints.weighty = 0.0;
        locationConstraints.anchor = GridBagConstraints.WEST;
        locationConstraints.fill = GridBagConstraints.HORIZONTAL;
        locationConstraints.insets = new Insets(0, 0, gap, inset);
        
        // Auto delete files option
        fAutoDeleteFiles = new MJCheckBox(AutoSaveUtils.intlString("pref.backup.autoDeleteFiles"));
        fAutoDeleteFiles.setName(DELETE_ON_EXIT_CHECKBOX_NAME);
        fAutoDeleteFiles.setSelected(AutoSaveUtils.isAutoSaveDeleteFilesOn());
        autoDeletePanel.add(fAutoDeleteFiles, locationConstraints);

        //surfacing autoSave panel components
        autoSavePanel.add(onPanel);
        autoSavePanel.add(optionsPanel);
        autoSavePanel.add(autoDeletePanel);
        autoSavePanel.add(filenamePanel);
        autoSavePanel.add(locationPanel);

        // The whole content sits in a single grid cell.
        this.setLayout(new MGridLayout(1, 1, 0, 0, 131072));
        this.add(autoSavePanel);
    }

	/**
     * Get the AutoSave panel
     * @return the panel
     */
    public static MJPanel createPrefsPanel() {
        // Each call builds a fresh panel and replaces the static reference. Any earlier panel is
        // no longer reached by the validate or commit hooks.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new PrefsPanel();
        // Needed so that controls start disabled when autosave is off. The constructor only sets
        // selections and fires no listener.
        sPrefsPanel.setCompsEnabled();
        sPrefsPanel.setName("PrefsPanel");
        return sPrefsPanel;
    }
    
    /**
     * Enables/disables components on the Prefs Panel when the state changes
     */
    private void setCompsEnabled() {
        // With autosave off, all thirteen dependent controls are disabled and only the on checkbox
        // stays usable. Their selections and text are kept, so turning autosave back on restores
        // them.
        if (!fAutoSaveOnCheckbox.isSelected()) {
		    fSaveIntLabel.setEnabled(false);
		    fSaveIntSpinner.setEnabled(false);
		    fSaveIntMinsLabel.setEnabled(false);
		    fReplaceExtButton.setEnabled(false);
		    fAppendExtButton.setEnabled(false);
		    fCurrentDirButton.setEnabled(false);
		    fOtherDirButton.setEnabled(false);
		    fReplaceTextField.setEnabled(false);
		    fAppendTextField.setEnabled(false);
		    fOtherDirTextField.setEnabled(false);
		    fOtherDirBrowseButton.setEnabled(false);
		    fSaveUntitledCheckbox.setEnabled(false);
		    fAutoDeleteFiles.setEnabled(false);
		}
        else {
		    fSaveIntLabel.setEnabled(true);
		    fSaveIntSpinner.setEnabled(true);
		    fSaveIntMinsLabel.setEnabled(true);
		    fSaveUntitledCheckbox.setEnabled(true);
		    fReplaceExtButton.setEnabled(true);
		    // Each text field is enabled only when its own radio button is selected. For example,
		    // with append chosen, the replace field stays disabled.
		    fReplaceTextField.setEnabled(fReplaceExtButton.isSelected());
		    fAppendExtButton.setEnabled(true);
		    fAppendTextField.setEnabled(fAppendExtButton.isSelected());
		    fCurrentDirButton.setEnabled(true);
		    fOtherDirButton.setEnabled(true);
		    fOtherDirTextField.setEnabled(fOtherDirButton.isSelected());
		    fOtherDirBrowseButton.setEnabled(fOtherDirButton.isSelected());
	        fAutoDeleteFiles.setEnabled(true);
		}
    }
    
    /**
     * Commit any changes that have been made, if selected
     * @param ok boolean indicating if changes made should be applied  
     */
    public static void commitPrefsChanges(boolean ok) {
	    // Nothing is validated here. Validation is left to the separate validatePrefsPanel call,
	    // and ok false discards the edits.
	    if (ok && sPrefsPanel != null) {
	        sPrefsPanel.saveOptions();
		}
    }
    
    /**
     * Validate the changes
     */
    public static boolean validatePrefsPanel() {
	    if (sPrefsPanel == null) {
            return true;
        }
	    return sPrefsPanel.validateOptions();
    }
    
    /**
     * Validate before saving options
     * @returns boolean indicating if changes are valid
     */
    private boolean validateOptions() {
	    
        String errorMessage = null;
        
        // Check that the custom directory is a non-empty absolute path that is
        // either a writable directory or can be created.
		if (fOtherDirButton.isSelected() && fAutoSaveOnCheckbox.isSelected()) {
		    if (fOtherDirTextField.getText() == null || fOtherDirTextField.getText().length() == 0) {
		        errorMessage = AutoSaveUtils.intlString("pref.backup.invalidDirectory");
		    } 
            else {
		        File pathFile = new File(fOtherDirTextField.getText());
				// A path such as "autosave" is rejected here with the relative-path message,
				// before any disk access.
				if (!pathFile.isAbsolute()) {
		            errorMessage = AutoSaveUtils.intlString("pref.backup.relativePath");
				} 
                else if (!pathFile.exists() || pathFile.isFile()) {
		            // if it's a file or if not a file and doesn't yet exist, try to create the directory
		            boolean valid = true;
		            try {
		                // This branch runs when the path is missing or is an ordinary file. mkdirs
		                // returns false if an ordinary file is in the way or the directory cannot
		                // be created, which leads to the make-dirs error below. If mkdirs
		                // succeeds, only the deepest directory is deleted again; any parent
		                // directories that mkdirs created stay behind.
		                valid = pathFile.mkdirs();
		                if (valid) {
		                    try {
		                        pathFile.delete();  // leave directory as it's found
		                    } catch (Exception ignored) { }
		                }
		            } catch (Exception x) {
		                valid = false;
		            }
		            finally {
		                // The finally block turns a false result or an exception into a message,
		                // with the typed path inserted as argument {0} of the localized pattern.
		                if (!valid) {
		                    Object[] arguments = {fOtherDirTextField.getText()};
		                    errorMessage = MessageFormat.format(AutoSaveUtils.intlString("msg.AutoSaveMakeDirs"), arguments);
		                }
		            }
				} 
                else if (pathFile.isDirectory()) {
		            // The file exists and is a directory. But is it writable? Test by creating and then deleting a temp file in this directory.
		            boolean destDirValid = false;
		            try {
		                // This tests writability of an existing directory by creating a temp file
		                // with the prefix "temp" and the suffix ".asv" inside it. If creation
		                // throws, for example on a read-only folder, destDirValid stays false and
		                // the unable-to-make message is used.
		                File temp = File.createTempFile("temp", ".asv", pathFile); 
		                destDirValid = temp.exists();
                        if (destDirValid) {
		                    try {
		                        temp.delete();
		                    } catch (Exception ignored) { }
		                }
		            }
                    catch (Exception ignored) {
		                destDirValid = false;
		            }
                    finally {
		                if (!destDirValid) {
		                    Object[] args = { fOtherDirTextField.getText() };
		                    errorMessage = MessageFormat.format(AutoSaveUtils.getUnableToMakeAutosaveDirMessage(), args);
		                }
		            }
		         }
		    }
		}
		// Now handle the error, if there is any one
		if (errorMessage != null) {
		    // At most one error is reported. The dialog is parented to this panel's frame, focus
		    // returns to the folder field, and false tells the caller not to commit.
		    MJOptionPane.showMessageDialog(MJFrame.getFrame(this), errorMessage,
					                      AutoSaveUtils.intlString("msg.errorTitle"),
							              JOptionPane.ERROR_MESSAGE);
			fOtherDirTextField.requestFocus();
			return false;
		}
        return true;
    }

    
    /**
     * Save the options to preferences
     */
    private void saveOptions() {
        
        // No errors, so save options to preferences
		boolean autoSaveOn = fAutoSaveOnCheckbox.isSelected();
		String extReplace = fReplaceTextField.getText();
		// One leading dot is stripped from the replace extension: ".asv" becomes "asv", "."
		// becomes the empty string, and "bak" stays "bak". A null value becomes the empty string.
		if (extReplace == null) {
            extReplace = "";
        }
        else if (extReplace.startsWith(".")) {
            if (extReplace.length() == 1) {
                extReplace = "";
            }
            else {
                extReplace = extReplace.substring(1);
            }
		}
		String extAppend = fAppendTextField.getText();
		// Unlike the replace extension, the append extension is stored exactly as typed, apart
		// from null becoming the empty string.
		if (extAppend == null) {
            extAppend = "";
        }
		// The cast is sound because the spinner model was built with double values, so getValue
		// returns a Double.
		double interval = ((Double)fSaveIntSpinner.getValue()).doubleValue();
        
        // Only save if something has been changed
        if (AutoSaveUtils.isAutoSaveOn() != autoSaveOn
            || AutoSaveUtils.getAutoSaveIntervalInMinutes() != interval
            || AutoSaveUtils.isAutoSaveUntitledOn() != fSaveUntitledCheckbox.isSelected()
            || AutoSaveUtils.isAutoSaveSameDirectory() != fCurrentDirButton.isSelected()
            || !AutoSaveUtils.getAutoSaveDirectory().equals(fOtherDirTextField.getText())
	        || AutoSaveUtils.isAutoSaveExtensionReplaced() != fReplaceExtButton.isSelected() 
	        || !AutoSaveUtils.getAutoSaveReplaceExt().equals(extReplace) 
            || !AutoSaveUtils.getAutoSaveAppendExt().equals(extAppend)
	        || AutoSaveUtils.isAutoSaveDeleteFilesOn() != fAutoDeleteFiles.isSelected()) 
        {
			// All nine settings are written together in one call, even when only one of them
			// changed.
			AutoSaveUtils.setAutoSaveOptions(autoSaveOn, interval, 
			                                 fSaveUntitledCheckbox.isSelected(), 
			                                 fCurrentDirButton.isSelected(), 
                                             fOtherDirTextField.getText(), 
                                             fReplaceExtButton.isSelected(), 
                                             extReplace, extAppend,
        	                                 fAutoDeleteFiles.isSelected());
		}
    }
    
	/**
	 * Returns two entries: index 0 holds the help map file name for the "matlab" / "matlab_env"
	 * pair, and index 1 holds the help topic ID for this preferences page.
	 */
	public static String[] getHelpInfo() {
		String[] info = new String[2];
		info[0] = MLHelpServices.getMapfileName("matlab" , "matlab_env"); // Get the .map file name
		info[1] = "matlab_env_editorautosave_prefs"; // Return Help ID
		return info;
	}
}

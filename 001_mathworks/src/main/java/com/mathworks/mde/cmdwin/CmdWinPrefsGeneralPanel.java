/*
 * Builds the General page of the Command Window preferences: numeric format and spacing choices, a
 * datetime group whose locale choice refills the format lists, display checkboxes, a scroll-buffer
 * spinner, links to other preference pages and a tab-size field. createPrefsPanel builds a fresh
 * panel and stores it in a static field, and the static validatePrefsPanel, commitPrefsChanges and
 * the MATLAB callbacks all act on that stored instance. validatePrefsPanel writes the datetime
 * settings and rolls them back if a write fails. commitPrefsChanges writes the remaining widget
 * values only when OK was pressed.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLCommandWindowServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.MaskFormatter;

public class CmdWinPrefsGeneralPanel extends MJPanel {
    /**
     * Instance that the static entry points and the callbacks work on; each createPrefsPanel call
     * replaces it, and both callbacks return without effect while it is null.
     */
    private static CmdWinPrefsGeneralPanel sPrefsPanel = null;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin"); //$NON-NLS-1$
    private static ResourceBundle sPrefsRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs"); //$NON-NLS-1$
    private static ResourceBundle sDatetimeRes = XMLMessageSystem.getBundle("MATLAB:datetime");
    /**
     * Localized datetime bundles cached per Locale by getDatetimeResourceBundle; the map is
     * static, so bundles loaded for one panel are reused by later panels.
     */
    private static HashMap<Locale, ResourceBundle> sDatetimeLocalizedResMap = new HashMap<Locale, ResourceBundle>();
    /**
     * Command code that DoubleCallback compares against to decide which checkbox its numeric
     * answer updates.
     */
    private static final int EIGHTY_COLS = 0;
    
    private MJCheckBox fEightyColsCheckbox;
    private MJComboBox fFormatChoice;
    private MJComboBox fDisplayChoice;
    private MJComboBox fDatetimeLocaleChoice;
    private MJComboBox fDatetimeFormatChoice;
    private MJComboBox fDatetimeDateFormatChoice;
    private SpinnerNumberModel fSpinnerModel;
    private MJCheckBox fWrapLinesCheckbox;
    private MJCheckBox fStartupMsgCheckbox;
    private MJCheckBox fHG2MessageCheckbox;
    private MJCheckBox fFunctionBrowserCheckbox;
    private MJCheckBox fTypoSuggestionsCheckbox;
    /**
     * One callback shared by both MATLAB queries, so it must recognize format names and spacing
     * names in the same completed method.
     */
    private FormatCallback fFormatAnswer;
    private Matlab fMatlab;
    private MJFormattedTextField fSpacesPerTabField;

    /**
     * Order is significant: FormatCallback selects entries by index (for example index 6 is "short
     * eng" and 11 is "rational"), so reordering or inserting here breaks that mapping, and
     * saveOptions passes the selected string itself to setNumericFormat.
     */
    private static final String [] FORMAT_CHOICES = new String[]
	{
    		"short", "long", "short e", "long e", "short g", "long g",
    		"short eng", "long eng", "hex", "bank", "+", "rational",
	};

    /**
     * FormatCallback relies on "compact" being index 0 and "loose" index 1.
     */
    private static final String [] DISPLAY_CHOICES = new String[]
	{
    		"compact", "loose"
	};

    
    /**
     * Builds the five groups and stacks them in the order they are added at the end;
     * maxPreferredSize is used only to limit the width of the keyboard-shortcut link.
     */
    public CmdWinPrefsGeneralPanel(Dimension maxPreferredSize) {
    	// Labels and controls are added in pairs, so each label is followed directly by the
    	// control it describes.
    	MJPanel displaySettingsPanel = new MJPanel(new MGridLayout(0, 2, 6, 5, 0x00030000, Float.valueOf(0.0F), null));
        displaySettingsPanel.setBorder( BorderFactory.createTitledBorder(sRes.getString("cwpp.textdisplay.groupbox")) );
        displaySettingsPanel.setName("TextDisplayPanel");
        displaySettingsPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.textdisplay.groupbox"));

        MJLabel fNFormatLabel = new MJLabel(sRes.getString("cwpp.numericformat.label"));
        fFormatChoice = new MJComboBox(FORMAT_CHOICES);
        // First entry is selected until MATLAB reports the real format; when MATLAB is not
        // available no answer arrives and saveOptions writes this first entry.
        fFormatChoice.setSelectedIndex(0);
        fFormatChoice.setName("NumericFormatCombo");
        fFormatChoice.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.numericformat"));
        fNFormatLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        displaySettingsPanel.add(fNFormatLabel);
        displaySettingsPanel.add(fFormatChoice);
        MJLabel fDisplayLabel = new MJLabel(sRes.getString("cwpp.numericdisplay.label"));
        fDisplayLabel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        fDisplayChoice = new MJComboBox(DISPLAY_CHOICES);
        fDisplayChoice.setSelectedIndex(0);
        fDisplayChoice.setName("NumericDisplayCombo");
        fDisplayChoice.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.numericdisplay"));
        displaySettingsPanel.add(fDisplayLabel);
        displaySettingsPanel.add(fDisplayChoice);
        
        // Must run during construction because it assigns the three datetime combo fields that
        // validatePrefsPanel reads through sPrefsPanel.
        MJPanel datetimePanel = createDatetimePanel(5, 6);

        
        MJPanel displayPanel = new MJPanel( new MGridLayout(0, 1, 4, 0, 0x00030000, Float.valueOf(0.0F), null) );
        displayPanel.setBorder( BorderFactory.createTitledBorder(sRes.getString("cwpp.display.groupbox")) );
        displayPanel.setName("EchoPanel");
        displayPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.display.groupbox"));

        // This checkbox controls the Java Command Window; it is disabled below
        //	when that window is not initialized.
        fWrapLinesCheckbox = new MJCheckBox(sRes.getString("cwpp.wraplines.check"));
        // Each checkbox starts from the same CmdWinPrefs getter that saveOptions later compares it
        // with, so an untouched box causes no write.
        fWrapLinesCheckbox.setSelected(CmdWinPrefs.isWrapLines());
        fWrapLinesCheckbox.setName("WrapCheckbox");
        fWrapLinesCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.wraplines.check"));
        fWrapLinesCheckbox.setBorder(BorderFactory.createEmptyBorder(5, 6, 5, 6));
        displayPanel.add(fWrapLinesCheckbox);

        fEightyColsCheckbox = new MJCheckBox(sRes.getString("cwpp.eightycols.check"));
        fEightyColsCheckbox.setSelected(CmdWinPrefs.isEightyColumnLimit());
        fEightyColsCheckbox.setName("EightyColumnsCheckbox");
        fEightyColsCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.eightycols.check"));
        fEightyColsCheckbox.setBorder(BorderFactory.createEmptyBorder(5, 6, 5, 6));
        displayPanel.add(fEightyColsCheckbox);
        
        fStartupMsgCheckbox = new MJCheckBox(sRes.getString("cwpp.showinfobar"));
        fStartupMsgCheckbox.setSelected(CmdWinPrefs.shouldShowStartingMessage());
        fStartupMsgCheckbox.setName("ShowInfoBarCheckbox");
        fStartupMsgCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.showinfobar"));
        fStartupMsgCheckbox.setBorder(BorderFactory.createEmptyBorder(5, 6, 5, 6));
        displayPanel.add(fStartupMsgCheckbox);
        
        // only new users see the HG2 message
        if(CmdWinPrefs.isUserNewToHandleGraphics2()){
        	// Created only inside this branch, so for other users the field stays null and
        	// saveOptions skips the HG2 preference.
        	fHG2MessageCheckbox = new MJCheckBox(sRes.getString("cwpp.showhg2bar"));
        	fHG2MessageCheckbox.setSelected(CmdWinPrefs.shouldShowHandleGraphics2Message());
        	fHG2MessageCheckbox.setName("ShowHG2BarCheckbox");
        	fHG2MessageCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.showhg2bar"));
        	fHG2MessageCheckbox.setBorder(BorderFactory.createEmptyBorder(5, 6, 5, 6));
        	displayPanel.add(fHG2MessageCheckbox);
        }
        
        fFunctionBrowserCheckbox = new MJCheckBox(sRes.getString("cwpp.fb.check"));
        fFunctionBrowserCheckbox.setSelected(CmdWinPrefs.isShowFunctionBrowser());
        fFunctionBrowserCheckbox.setName("FunctionBrowserCheckbox");
        fFunctionBrowserCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.fb.check"));
        fFunctionBrowserCheckbox.setBorder(BorderFactory.createEmptyBorder(5, 6, 5, 6));
        displayPanel.add(fFunctionBrowserCheckbox);
        
        fTypoSuggestionsCheckbox = new MJCheckBox(sRes.getString("cwpp.cwts.check"));
        fTypoSuggestionsCheckbox.setSelected(CmdWinPrefs.isShowTypoSuggestions());
        fTypoSuggestionsCheckbox.setName("TypoSuggestionsCheckbox");
        fTypoSuggestionsCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.cwts.check"));
        fTypoSuggestionsCheckbox.setBorder(BorderFactory.createEmptyBorder(5, 6, 5, 6));
        displayPanel.add(fTypoSuggestionsCheckbox);
        
        MJPanel panel = new MJPanel();
        MJLabel label2 = new MJLabel(sRes.getString("cwpp.scrollbuffer.label"));
        
        // Current scroll-buffer size; SpinnerNumberModel rejects a value outside 1000 to 25000
        // with IllegalArgumentException, so a stored size outside that range makes construction
        // fail.
        Integer value = CmdWinPrefs.getSessionSize();
        Integer min = 1000;
        Integer max = 25000;
        Integer step = 1000;
        fSpinnerModel = new SpinnerNumberModel(value, min, max, step);
        
        MJSpinner spinner = new MJSpinner(fSpinnerModel);
        spinner.setName("SessionSizeSpinner");
        
        // Set the spinner editor's colors explicitly.
        JSpinner.NumberEditor editor = new JSpinner.NumberEditor(spinner);
        // A separate NumberEditor is built so its text field can be recolored and named before
        // setEditor installs it in the spinner.
        final JFormattedTextField textField = editor.getTextField();
        textField.setBackground(SystemColor.window);
        textField.setForeground(SystemColor.windowText);
        textField.setBorder(null); //no border
        textField.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.scrollbuffer"));
        
        spinner.setEditor(editor);
        final JFormattedTextField ftf = ((JSpinner.NumberEditor)spinner.getEditor()).getTextField();
        // The text is read-only, so the value changes only through the arrows, in steps of 1000
        // within the model bounds; for example 24000 goes up to 25000 and no further.
        ftf.setEditable(false);
        ((JSpinner.NumberEditor)spinner.getEditor()).getAccessibleContext().setAccessibleName(sRes.getString("cwpp.scrollbuffer.label"));

        panel.add(label2);
        panel.add(spinner);
        
        displayPanel.add(panel);
        // The message pattern is filled with the second resource string; clicking the link opens
        // the Colors area of the preferences dialog.
        HyperlinkTextLabel colorLabel = new HyperlinkTextLabel(MessageFormat.format(sRes.getString("cwkp.colorlink.message"), sRes.getString("cwkp.colorlink.message0")), new HyperlinkTextLabel.HyperlinkHandler()  { 
            public void processHyperlink(String loc) { 
            	MLPrefsDialogServices.showPrefsDialog(sPrefsRes.getString("area.colors"));
            }
           }, false, "ColorLink", "Color Preferences Link."); 
         colorLabel.getComponent().setBorder(BorderFactory.createEmptyBorder(5, 6, 5, 6));
         displayPanel.add(colorLabel.getComponent());

        // Read the current display settings from MATLAB when it is available.
        if(Matlab.isMatlabAvailable()) {
	        // Matlab and the callback are only created here, so fMatlab and fFormatAnswer stay
	        // null when MATLAB is not available.
	        fMatlab = new Matlab();
	        fFormatAnswer = new FormatCallback();
	        // Registered before the two eval calls so their answers are not dropped by the null
	        // check in completed.
	        sPrefsPanel = this;
	
	        // Both queries print their result and hand it to the same callback, which tells them
	        // apart by the text it receives.
	        fMatlab.eval("disp(get(0, 'Format'))", fFormatAnswer); //$NON-NLS-1$
	        fMatlab.eval("disp(get(0, 'FormatSpacing'))", fFormatAnswer); //$NON-NLS-1$
	
	        // Read from the settings service instead of MATLAB, then applied through the
	        // event-thread helper.
	        boolean eightyColumnSetting = isUsingEightyColumnsForMatrixDisplay();
	        setCheckboxStateOnEventThread(fEightyColsCheckbox, eightyColumnSetting);
        }
        
        MJPanel accDisplayPanel = new MJPanel( new MGridLayout(0, 1, 6, 5, 0x00030000, Float.valueOf(0.0F), null) );
        Border displayBorder = BorderFactory.createTitledBorder(sRes.getString("cwpp.acc.groupbox")); //$NON-NLS-1$
        Border emptyBorder = new EmptyBorder(0, 6, 0, 0);
        Border compoundBorder = BorderFactory.createCompoundBorder(displayBorder, emptyBorder);
        accDisplayPanel.setBorder(compoundBorder);
        accDisplayPanel.setName("AccDisplayPanel");
        accDisplayPanel.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.acc.groupbox"));

        // Clicking opens the keyboard shortcuts page, whose area path joins the keyboard area and
        // its shortcuts sub-area with a dot.
        final HyperlinkTextLabel arrows = new HyperlinkTextLabel(sRes.getString("cwpp.arrows"), new HyperlinkTextLabel.HyperlinkHandler()  { 
            public void processHyperlink(String loc) { 
            	MLPrefsDialogServices.showPrefsDialog(sPrefsRes.getString("area.keyboard") + "." + sPrefsRes.getString("area.keyboard.shortcuts")); 
            }
           }, false, "KeyboardNavigation", "Keyboard Shortcut Preferences Link."); 
        // Keeps the link text 24 pixels narrower than the allowed size, for example 476 pixels
        // when the maximum width is 500.
        arrows.constrainSize(maxPreferredSize.width - 24, maxPreferredSize.height);
        accDisplayPanel.add(arrows.getComponent());

        // Tab key behavior (Java CW only)
        MJPanel tabSettingPanel = new MJPanel(new GridBagLayout());
        Border tabBorderTitle = BorderFactory.createTitledBorder(sRes.getString("cwkp.tabkey.groupbox")); //$NON-NLS-1$
        Border tabEmptyBorder = new EmptyBorder(0, 6, 5, 0);
        Border tabCompoundBorder = BorderFactory.createCompoundBorder(tabBorderTitle, tabEmptyBorder);
        tabSettingPanel.setBorder(tabCompoundBorder);
        tabSettingPanel.setName("TabSizePanel");
        
        MJLabel tabSizeLabel = new MJLabel( sRes.getString("cwkp.tabsize.label") );
        // the mask limits the field to at most three digits
        MaskFormatter spacesPerTabFormatter = null;
        try {
            // Mask of three digit positions, and only digits are accepted in them; if the mask
            // cannot be parsed the field falls back to an unmasked one.
            spacesPerTabFormatter = new MaskFormatter("###");
            spacesPerTabFormatter.setValidCharacters("0123456789");
            fSpacesPerTabField = new MJFormattedTextField(spacesPerTabFormatter);
        } catch (ParseException e) {
            fSpacesPerTabField = new MJFormattedTextField();
        }
        
        // COMMIT keeps the typed text as the field value when focus leaves it.
        fSpacesPerTabField.setFocusLostBehavior(JFormattedTextField.COMMIT);
        fSpacesPerTabField.setColumns(3);
        fSpacesPerTabField.setText(String.valueOf(CmdWinPrefs.getTabSize()));
        fSpacesPerTabField.setName("TabSizeField");
        fSpacesPerTabField.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.TabSize"));

        // The label takes no extra width and has 6 pixels of space on its right; the field in the
        // next column gets all extra width (weightx 1.0) and stays anchored west.
        GridBagConstraints c1 = new GridBagConstraints();
        c1.anchor = GridBagConstraints.WEST;
        c1.gridx = 0;
        c1.weightx = 0.0;
        c1.insets = new Insets(0, 0, 0, 6);
        tabSettingPanel.add(tabSizeLabel, c1);
        c1.gridx = 1;
        c1.weightx = 1.0;
        tabSettingPanel.add(fSpacesPerTabField, c1);
        
        int gap = 5;
        // Stacks the groups one per row with a 5-pixel gap, in the order they are added below.
        setLayout(new MGridLayout(0, 1, 6, gap, 0x00020000) );
        
        this.add(displaySettingsPanel);
        this.add(datetimePanel);
        this.add(displayPanel);
        this.add(accDisplayPanel);
        this.add(tabSettingPanel);
        
        // These controls keep their values even when disabled, and saveOptions still writes them
        // from the widget state.
        fWrapLinesCheckbox.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
    	spinner.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
    	label2.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
    	fSpacesPerTabField.setEnabled(MLCommandWindowServices.isJavaCWInitialized());
    }


    /**
     * Reads the Boolean setting UseEightyColumnDisplayWidth under matlab.commandwindow; any
     * exception from get is logged and reported as false.
     */
    private static boolean isUsingEightyColumnsForMatrixDisplay(){
        Setting setting = SettingUtils.getSetting(
                SettingUtils.getSettingPath(new String[]{"matlab", "commandwindow"}),
                Boolean.class,
                "UseEightyColumnDisplayWidth"
        );
        try {
            return (Boolean)setting.get();
        } catch (Exception e) {
            Log.logException(e);
            return false;
        }
    }

    /**
     * Always constructs a new panel and replaces the stored one, so validate and commit act on the
     * most recently created page.
     */
    public static MJPanel createPrefsPanel(Dimension maxPreferredSize) {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        
        sPrefsPanel = new CmdWinPrefsGeneralPanel(maxPreferredSize);
        
        return sPrefsPanel;
    }

    /**
     * Cancel or a missing panel leaves every stored preference as it was.
     */
    public static void commitPrefsChanges(boolean okPressed) {
    	if(okPressed && sPrefsPanel != null) {
    		sPrefsPanel.saveOptions();
    	}
    }

    /**
     * Session size, wrap, startup message, HG2 message, function browser and typo suggestions are
     * written only when they differ from the stored value; numeric format, numeric display and the
     * eighty-column limit are written every time.
     */
    private void saveOptions() {
    	int value = fSpinnerModel.getNumber().intValue();
    	if(CmdWinPrefs.getSessionSize() != value) {
    		CmdWinPrefs.setSessionSize(value);
    	}
    	
        if (CmdWinPrefs.isWrapLines() != fWrapLinesCheckbox.isSelected()) {
            CmdWinPrefs.setWrapLines(fWrapLinesCheckbox.isSelected());
        }
        
        if (CmdWinPrefs.shouldShowStartingMessage() != fStartupMsgCheckbox.isSelected()) {
        	CmdWinPrefs.setShouldShowStartingMessage(fStartupMsgCheckbox.isSelected());
        }
        
        if(fHG2MessageCheckbox != null &&
           CmdWinPrefs.shouldShowHandleGraphics2Message() != fHG2MessageCheckbox.isSelected()) {
        	CmdWinPrefs.setShouldShowHandleGraphics2Message(fHG2MessageCheckbox.isSelected());
        }
        
        if (CmdWinPrefs.isShowFunctionBrowser() != fFunctionBrowserCheckbox.isSelected()) {
        	CmdWinPrefs.setShowFunctionBrowser(fFunctionBrowserCheckbox.isSelected());
        }

        if (CmdWinPrefs.isShowTypoSuggestions() != fTypoSuggestionsCheckbox.isSelected()) {
        	CmdWinPrefs.setShowTypoSuggestions(fTypoSuggestionsCheckbox.isSelected());
        }

        CmdWinPrefs.setNumericFormat(( String)fFormatChoice.getSelectedItem());
        
        CmdWinPrefs.setNumericDisplay((String)fDisplayChoice.getSelectedItem());

        CmdWinPrefs.setEightyColumnLimit(fEightyColsCheckbox.isSelected());
        // A blank field leaves the stored tab size unchanged; the text is trimmed first, so
        // padding spaces from the mask do not reach Integer parsing, for example "8  " becomes 8
        // and is written only if the stored size is not 8.
        if (fSpacesPerTabField.getText().trim().length() > 0) {
            int tabInt = new Integer(fSpacesPerTabField.getText().trim()).intValue();
                 if (tabInt != CmdWinPrefs.getTabSize()) {
        	          CmdWinPrefs.setTabSize(tabInt);  
            }
        }
    }

    /**
     * Reads the three datetime combos (editable, so their selection may be typed text) and
     * compares each with the stored value before writing. Returns false after an error dialog if a
     * write fails, false without a dialog if a SettingException escapes elsewhere, and true
     * otherwise, including when only a warning was shown.
     */
    public static boolean validatePrefsPanel() {
        try {
			String newDatetimeDisplayLocale = (String)sPrefsPanel.fDatetimeLocaleChoice.getSelectedItem();
			String newDatetimeFormat = (String) sPrefsPanel.fDatetimeFormatChoice.getSelectedItem();
			String newDatetimeDateFormat = (String) sPrefsPanel.fDatetimeDateFormatChoice.getSelectedItem();
			
			String oldDatetimeDisplayLocale = CmdWinPrefs.getDatetimeDisplayLocale();
			String oldDatetimeFormat = CmdWinPrefs.getDatetimeDefaultFormat();
			String oldDatetimeDateFormat = CmdWinPrefs.getDatetimeDefaultDateFormat();
	        
			// set the new settings; on failure restore the old ones
	    	try {
	    		if(!oldDatetimeDisplayLocale.equals(newDatetimeDisplayLocale)) {
	    			CmdWinPrefs.setDatetimeDisplayLocale(newDatetimeDisplayLocale);
				}
	    		if(!oldDatetimeFormat.equals(newDatetimeFormat)) {
	    			CmdWinPrefs.setDatetimeDefaultFormat(newDatetimeFormat);
	    		}
	    		if(!oldDatetimeDateFormat.equals(newDatetimeDateFormat)) {
	    			CmdWinPrefs.setDatetimeDefaultDateFormat(newDatetimeDateFormat);
	    		}
			} catch(SettingException ex) {
				// Every changed setting is written back to its old value, including ones the
				// failed write never reached; for those, rewriting the old value leaves them
				// unchanged.
				if(!oldDatetimeDisplayLocale.equals(newDatetimeDisplayLocale)) {
	    			CmdWinPrefs.setDatetimeDisplayLocale(oldDatetimeDisplayLocale);
				}
	    		if(!oldDatetimeFormat.equals(newDatetimeFormat)) {
	    			CmdWinPrefs.setDatetimeDefaultFormat(oldDatetimeFormat);
	    		}
	    		if(!oldDatetimeDateFormat.equals(newDatetimeDateFormat)) {
	    			CmdWinPrefs.setDatetimeDefaultDateFormat(oldDatetimeDateFormat);
	    		}
	    		// The message has its tags removed and is wrapped in an HTML paragraph 400 pixels
	    		// wide, so long text wraps in the dialog.
	    		MJOptionPane.showOptionDialog(null,"<html><body><p style='width: 400px;'>" + removeHTMLFormat(ex.getLocalizedMessage()) +"</p></body></html>",
	    				sRes.getString("cwpp.error"),JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, 
	    				null, null, null);
	    		return false;
			}
	        
	    	try {
	    		// Runs only after all writes succeeded, and only for formats that changed; an
	    		// exception here shows a warning but still lets the method return true.
	    		if(!oldDatetimeFormat.equals(newDatetimeFormat)) {
	    			CmdWinPrefs.checkForDatetimeWarning(newDatetimeFormat);
	    		}
	    		if(!oldDatetimeDateFormat.equals(newDatetimeDateFormat)) {
	    			CmdWinPrefs.checkForDatetimeWarning(newDatetimeDateFormat);
	    		}
	    	} catch (Exception ex) {
	    		// show the warning; the new settings are kept
	    		MJOptionPane.showOptionDialog(null,"<html><body><p style='width: 400px;'>" + removeHTMLFormat(ex.getLocalizedMessage()) +"</p></body></html>",
	    				sRes.getString("cwpp.warning"),JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, 
	    				null, null, null);
	    	}
		} catch (SettingException  e1) {
			return false;
		}
        return true;
    }

    // Change the combo-box's index on the EDT.
    private static void setComboBoxIndex(final MJComboBox comboBox, final int index) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                comboBox.setSelectedIndex(index);
            }
        });
    }
    
    /**
     * Same event-thread hand-off as setComboBoxIndex, for checkbox state.
     */
    private static void setCheckboxStateOnEventThread(final MJCheckBox checkbox, final boolean s) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                checkbox.setSelected(s);
            }
        });
    }

    /**
     * Builds the datetime group from the localized bundle for the stored display locale. Each
     * option list is one '@'-separated string, for example "a@b@c" gives three items. A
     * SettingException from reading the stored values is rethrown as a RuntimeException with tags
     * stripped, which makes the constructor fail.
     */
    private MJPanel createDatetimePanel(int vgap, int hdist){
    	// create the datetime panel
    	MJPanel datetimePanel = new MJPanel(new MGridLayout(0, 2, hdist, vgap, 0x00030000, Float.valueOf(0.0F), null));
    	try {
	        datetimePanel.setBorder( BorderFactory.createTitledBorder(sRes.getString("cwpp.datetime.groupbox")) );
	        datetimePanel.setName("datetimeDisplayPanel");
	        datetimePanel.getAccessibleContext().setAccessibleName(sRes.getString("cwpp.datetime.groupbox"));
	
	        // Create the  locale label and choice.
	        MJLabel datetimeLocaleLabel = new MJLabel(sRes.getString("cwpp.datetimelocale.label"));
	        datetimeLocaleLabel.setBorder(BorderFactory.createEmptyBorder(0, hdist, 0, 0));
	        
	        ResourceBundle bundle = getDatetimeResourceBundle(getLocaleConstant(CmdWinPrefs.getDatetimeDisplayLocale()));
	        String[] options = bundle.getString("UIPrefsLocales").split("@");
	        
			fDatetimeLocaleChoice = new MJComboBox(options);
	        fDatetimeLocaleChoice.setName("DatetimeLocaleCombo");
	        fDatetimeLocaleChoice.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.datetimelocale"));
	        // Editable, so setSelectedItem below is accepted even when the stored locale is not
	        // one of the listed options.
	        fDatetimeLocaleChoice.setEditable(true);
	        fDatetimeLocaleChoice.setSelectedItem(CmdWinPrefs.getDatetimeDisplayLocale());
	        // Added after the initial selection, so setting the stored locale does not trigger a
	        // refill of the format lists.
	        fDatetimeLocaleChoice.addActionListener(new DatetimeLocaleListener());
	        datetimePanel.add(datetimeLocaleLabel);
	        datetimePanel.add(fDatetimeLocaleChoice);
	        
	        // Create the  format label and field.
	        MJLabel datetimeFormatLabel = new MJLabel(sRes.getString("cwpp.datetimeformat.label"));
	        datetimeFormatLabel.setBorder(BorderFactory.createEmptyBorder(0, hdist, 0, 0));
			// Format choices come from the same locale's bundle; being editable, the combo also
			// shows a stored format that is not in the list.
			fDatetimeFormatChoice = new MJComboBox(bundle.getString("UIPrefsDefaultFormat").split("@"));
	        fDatetimeFormatChoice.setName("DatetimeFormatField");
	        fDatetimeFormatChoice.setEditable(true);
	        fDatetimeFormatChoice.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.datetimeformat"));
			fDatetimeFormatChoice.setSelectedItem(CmdWinPrefs.getDatetimeDefaultFormat());
	
			datetimePanel.add(datetimeFormatLabel);
			datetimePanel.add(fDatetimeFormatChoice);
	        
			// Create the  date format label and field.
	        MJLabel datetimeDateFormatLabel = new MJLabel(sRes.getString("cwpp.datetimedateformat.label"));
	        datetimeDateFormatLabel.setBorder(BorderFactory.createEmptyBorder(0, hdist, 0, 0));
			fDatetimeDateFormatChoice = new MJComboBox(bundle.getString("UIPrefsDefaultDateFormat").split("@"));
	        fDatetimeDateFormatChoice.setName("DatetimeDateFormatField");
	        fDatetimeDateFormatChoice.setEditable(true);
	        fDatetimeDateFormatChoice.getAccessibleContext().setAccessibleName(sRes.getString("acc.prefs.datetimedateformat"));
			fDatetimeDateFormatChoice.setSelectedItem(CmdWinPrefs.getDatetimeDefaultDateFormat());
	
			datetimePanel.add(datetimeDateFormatLabel);
			datetimePanel.add(fDatetimeDateFormatChoice);
    	} catch (SettingException ex) {
    		throw new RuntimeException(removeHTMLFormat(ex.getLocalizedMessage()));
    	}
    	return datetimePanel;
    }
    
    /**
     * The non-greedy pattern removes each tag on its own, so "<b>Bad</b> format" becomes "Bad
     * format" instead of losing the text between tags.
     */
    private static String removeHTMLFormat(String oldString) {
    	String newString = "";
    	newString = oldString.replaceAll("\\<.*?\\>", "");
    	return newString;
    }
    
    /**
     * Refills both format combos from the bundle of the newly chosen locale. The current
     * selections are read before removeAllItems clears them, then reselected, so a typed or stored
     * format survives the change even if the new list lacks it.
     */
    public class DatetimeLocaleListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
          MJComboBox cb = (MJComboBox)ae.getSource();
           Locale localeConstant = getLocaleConstant((String)cb.getSelectedItem());
  		  ResourceBundle bundle = getDatetimeResourceBundle(localeConstant);
  		  String[] formatOptions = bundle.getString("UIPrefsDefaultFormat").split("@");
  		  String[] dateFormatOptions = bundle.getString("UIPrefsDefaultDateFormat").split("@");
  		  
  		  String datetimeFormatChoice = (String) fDatetimeFormatChoice.getSelectedItem();
  		  String datetimeDateFormatChoice = (String) fDatetimeDateFormatChoice.getSelectedItem();
  		  
  		  fDatetimeFormatChoice.removeAllItems();
  		  for (int i = 0; i < formatOptions.length; i++) {
  			  fDatetimeFormatChoice.addItem(formatOptions[i]);
  		  }
  		  fDatetimeFormatChoice.setSelectedItem(datetimeFormatChoice);
  		  fDatetimeDateFormatChoice.removeAllItems();
  		  for (int i = 0; i < dateFormatOptions.length; i++) {
  			  fDatetimeDateFormatChoice.addItem(dateFormatOptions[i]);
  		  }
  		  fDatetimeDateFormatChoice.setSelectedItem(datetimeDateFormatChoice);
        }
    }
    
    /**
     * Loads each locale's bundle once and then serves it from the static map; calls in this class
     * pass results of getLocaleConstant, so at most four locales are cached.
     */
    public ResourceBundle getDatetimeResourceBundle(Locale localeConstant) {
    	if(!sDatetimeLocalizedResMap.containsKey(localeConstant)) {
    		sDatetimeLocalizedResMap.put(localeConstant, 
    				XMLMessageSystem.getBundle("MATLAB:datetime:localizedStrings", localeConstant));
    	}
    	return sDatetimeLocalizedResMap.get(localeConstant);
    }

    /**
     * Matches only three exact strings; every other value, including typed text such as "en_GB",
     * maps to Locale.US.
     */
    public Locale getLocaleConstant(String localeString) {
    	if(localeString.equals("zh_CN")) {
    		return Locale.SIMPLIFIED_CHINESE;
    	} else if (localeString.equals("ja_JP")) {
    		return Locale.JAPAN;
    	} else if (localeString.equals("ko_KR")) {
    		return Locale.KOREA;
    	}
    	return Locale.US;
    }

    
    /**
     * Receives the printed output of both MATLAB queries and selects the matching combo entry.
     */
    private class FormatCallback extends Object  implements CompletionObserver
    {
        public FormatCallback(){
            super();
        }

        public void completed(int nargout, Object value){
            String s = (String)value;
            // Nothing happens for a null or empty answer, or once no panel is registered.
            if (s == null || (s != null && s.length() == 0) || sPrefsPanel == null){
                return;
            }
            
            // the same callback receives both the format and the spacing output, so
            // the more specific format names are tested before their prefixes.
            if (s.contains("compact")) { //$NON-NLS-1$
          	    setComboBoxIndex(fDisplayChoice, 0);
            } else if (s.contains("loose")) { //$NON-NLS-1$
          	    setComboBoxIndex(fDisplayChoice, 1);
            } else if (s.contains("shortEng")) { //$NON-NLS-1$
          	    setComboBoxIndex(fFormatChoice, 6);
            } else if (s.contains("longEng")) { //$NON-NLS-1$
          	    setComboBoxIndex(fFormatChoice, 7);
            } else if (s.contains("shortE")) { //$NON-NLS-1$
          	    setComboBoxIndex(fFormatChoice, 2);
            } else if (s.contains("shortG")) { //$NON-NLS-1$
          	    setComboBoxIndex(fFormatChoice, 4);
            } else if (s.contains("short")) { //$NON-NLS-1$
          	    setComboBoxIndex(fFormatChoice, 0);
            } else if (s.contains("longE")) { //$NON-NLS-1$
           	    setComboBoxIndex(fFormatChoice, 3);
            } else if (s.contains("longG")) { //$NON-NLS-1$
          	    setComboBoxIndex(fFormatChoice, 5);
            } else if (s.contains("long")) { //$NON-NLS-1$
       	        setComboBoxIndex(fFormatChoice, 1);
            } else if (s.contains("hex")) { //$NON-NLS-1$
       	        setComboBoxIndex(fFormatChoice, 8);
            } else if (s.contains("bank")) { //$NON-NLS-1$
       	        setComboBoxIndex(fFormatChoice, 9);
            } else if (s.contains("+")) { //$NON-NLS-1$
       	        setComboBoxIndex(fFormatChoice, 10);
            } else if (s.contains("rational")) { //$NON-NLS-1$
       	        setComboBoxIndex(fFormatChoice, 11);
            }
        }
    }

    /**
     * Turns a numeric answer into a checkbox state: a first element of exactly 0.0 clears the
     * checkbox and any other value sets it, and only for the EIGHTY_COLS command.
     */
    private class DoubleCallback extends Object  implements CompletionObserver
    {
        private final int fCmd;

        DoubleCallback( int cmd){
            super();
            fCmd = cmd;
        }

        public void completed(int nargout, Object value){
            double[] d  = (double[])value;
            if (d == null || sPrefsPanel == null){
                return;
            }
            if(d[0] == 0.0){
                if (fCmd == EIGHTY_COLS){
                    setCheckboxStateOnEventThread(fEightyColsCheckbox, false);    
                }
            } else {
                if (fCmd == EIGHTY_COLS){
                    setCheckboxStateOnEventThread(fEightyColsCheckbox,true);
                }
            }
        }
    }

    /**
     * Returns the help map file for the matlab_env documentation together with the topic id of
     * this page.
     */
    public static String[] getHelpInfo() {
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_commandwindow_prefs"}; //$NON-NLS-1$, $NON-NLS-2$  //$NON-NLS-3$
    }
    
    /**
     * Creates the callback on first use and registers this panel, so completed accepts the strings
     * fed to it even when the constructor skipped the MATLAB branch.
     */
    private FormatCallback getFormatCallbackForUnittest() {
        if ( fFormatAnswer == null ) {
            fFormatAnswer = new FormatCallback();
            sPrefsPanel = this;
        }
        return fFormatAnswer;
    }
}

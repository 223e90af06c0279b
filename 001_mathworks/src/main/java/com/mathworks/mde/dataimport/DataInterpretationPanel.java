package com.mathworks.mde.dataimport;

import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

/**
 * This panel appears in the import wizard.<br>
 * 
 * It includes one panel for column separations and buttons, and
 * another, larger, panel that shows how the data will be interpreted
 * for import.<br>
 * 
 * When the parsing options change, it asks the MCOS code
 * what variable names will be generated for the data
 * (see ImportProxy).<br>
 */

class DataInterpretationPanel extends MJPanel implements ActionListener, IVariableContentsOwner {
	private MJRadioButton fCommaButton;
	private MJRadioButton fSpaceButton;
	private MJRadioButton fSemiButton;
	private MJRadioButton fTabButton;
	private MJRadioButton fOtherButton;
	private MJFormattedTextField fOtherTextField;
	/**
	 * Starts as a single space so the first document insert is compared against a non-null value;
	 * getDelimiter overwrites it on each read of the Other field.
	 */
	private String fLastOtherText = " ";
	private MJSpinner fTextHeaderLinesSpinner;
	private DataPreviewPanel fPreviewPanel;

	private File fFileToImport = null;
	private ImportProxy fImportProxy;
	/**
	 * Keyed by ValueSpecification.getHashtableKey(); a later request with the same key replaces
	 * the earlier viewer, so only the newest requestor receives the returned data.
	 */
	private Map<String,VariableContentsViewer> fRequestorHashtable;
	/**
	 * Becomes true only once setPreviewTabList has installed at least one variable tab for the
	 * latest request; any new parsing request resets it to false.
	 */
	private boolean fNextAvailable;
	private boolean fBackAvailable = true;
	
	// GUI update during initial reading of clipboard data can be triggered
	// from three sources.  The clipboard data reader (which is listening
	// for clipboard content changes) and one set of event listeners for
	// the column separation buttons, and another for the "other column
	// separator" text box and the header lines spinner.  These can cause
	// multiple previews to be generated.  A counter is used to keep
	// track of how many preview updates have been requested so that only
	// the most recent has its contents displayed, since the other ones
	// will be out-of-date before they finish being generated.

	private int fRefreshRequestCounter = 0;

	private HeaderControlListener fChangeListener;
	private HeaderControlListener fHeaderControlListener;

	private static final String RADIO_COMMA = "COMMA";
	private static final String RADIO_SPACE = "SPACE";
	private static final String RADIO_SEMI  = "SEMI";
	private static final String RADIO_TAB   = "TAB";
	private static final String RADIO_OTHER = "OTHER";
	/**
	 * Sent in place of a lone backslash or percent so the delimiter reaches the parser as an
	 * escaped character instead of starting an escape or format sequence.
	 */
	private static final String ESCD_BACK_SLASH = "\\\\";
	private static final String ESCD_PERCENT    = "%%";

	/**
	 * Constructs a new <code>DataInterpretationPanel</code>, with
	 * <code>startingDelimiter</code> and <code>startingHeaderLines</code>
	 * pre-selected and pre-entered, and other GUI components initially
	 * disabled.
	 *
	 * @param importProxy The <code>ImportProxy</code> that serves as
	 * 			intermediary between the import wizard code and the
	 * 			code in MCOS.
	 * @param fileToImport If data originates as a file, this is the
	 * 			file containing the data; if data originates from
	 * 	    	the clipboard, this is <code>null</code>
	 * @param startingDelimiter The delimiter (constant, regular
	 * 			expression, or <code>""</code> if not specified)
	 * 			suggested by the "autodetect" algorithm
	 * @param startingHeaderLines The number of header lines (or
	 * 			<code>-1</code> if not specified) suggested
	 * 			by the "autodetect" algorithm
	 * @param initialPreviewText The textual contents to be displayed
	 * 			as the very first preview
	 * @param initialPreviewNames A list of the one or two variable names
	 * 			that will correspond to the initial preview
	 *
	 * @see ImportProxy
	 */
	DataInterpretationPanel(	ImportProxy importProxy, 
					File fileToImport, 
					String startingDelimiter,
					int startingHeaderLines,
					String initialPreviewText,
					String[] initialPreviewNames) {
		super();

		fImportProxy = importProxy;

		setLayout(new BorderLayout());

		fRequestorHashtable = new Hashtable<String,VariableContentsViewer>();

		// Create center panel that displays column separations and other options:
		MJPanel topPanel = createColumnSepSelectionPanel(startingDelimiter, 
								 startingHeaderLines);

		// Create panel that displays preview of what data will be imported:
		fPreviewPanel = new DataPreviewPanel();
		refreshPreviewBorder();

		topPanel.setOpaque(true);
		fPreviewPanel.setOpaque(true);
            
		add(topPanel, BorderLayout.NORTH);
		add(fPreviewPanel, BorderLayout.CENTER);
		
		setFileToImport(fileToImport);
		setPreviewTextContents(initialPreviewText);
		setPreviewTabList(initialPreviewNames);
		
		resetColors();
	}
	
	void resetColors() {
		// Color changes touch Swing components, so a call from any other thread is queued onto the
		// event dispatch thread.
		if (SwingUtilities.isEventDispatchThread())
		    resetColorsDispatch();
		else
		    SwingUtilities.invokeLater( new Runnable() {
		    		    public void run() {
		    			resetColorsDispatch();
			    }
		    });
	    }
	
	private void resetColorsDispatch() {
	    Color textForeground = ColorPrefs.getTextColor();
	    Color textBackground = ColorPrefs.getBackgroundColor();
	    
	    fPreviewPanel.setTextForeground(textForeground);
	    fPreviewPanel.setTextBackground(textBackground);
	    
	    fOtherTextField.setForeground(textForeground);
	    fOtherTextField.setBackground(textBackground);

	    // The cast depends on the spinner using a SpinnerNumberModel, for which JSpinner installs
	    // a NumberEditor; a different model would throw ClassCastException here.
	    JFormattedTextField tf = ((JSpinner.NumberEditor)fTextHeaderLinesSpinner.getEditor()).getTextField();
	    tf.setForeground(textForeground);
	    tf.setBackground(textBackground);   
	}
	
	/**
	 * Creates panel containing the column separation radio buttons
	 * and the header lines spinner.
	 *
	 * @param startingDelimiter The delimiter (constant, regular
	 * 			expression, or <code>""</code> if not specified)
	 * 			suggested by the "autodetect" algorithm
	 * @param startingHeaderLines The number of header lines (or
	 * 			<code>-1</code> if not specified) suggested
	 * 			by the "autodetect" algorithm
	 *
	 * @see ImportProxy
	 */
	private MJPanel createColumnSepSelectionPanel(
				String startingDelimiter, 
				int startingHeaderLines) {
		// set up the column and header delimiter type section:
		MJPanel topPanel = new MJPanel();
		fCommaButton = new MJRadioButton(ImportUtils.getResource("dip.comma"));
		fCommaButton.setMnemonic(KeyEvent.VK_C);
		fCommaButton.setActionCommand(RADIO_COMMA);
		fCommaButton.addActionListener(this);
		fCommaButton.setName("Comma");

		fSpaceButton = new MJRadioButton(ImportUtils.getResource("dip.space"));
		fSpaceButton.setMnemonic(KeyEvent.VK_S);
		fSpaceButton.setActionCommand(RADIO_SPACE);
		fSpaceButton.addActionListener(this);
		fSpaceButton.setName("Space");

		fSemiButton = new MJRadioButton(ImportUtils.getResource("dip.semicolon"));
		fSemiButton.setMnemonic(KeyEvent.VK_M);
		fSemiButton.setActionCommand(RADIO_SEMI);
		fSemiButton.addActionListener(this);
		fSemiButton.setName("Semicolon");

		fTabButton = new MJRadioButton(ImportUtils.getResource("dip.tab"));
		fTabButton.setMnemonic(KeyEvent.VK_T);
		fTabButton.setActionCommand(RADIO_TAB);
		fTabButton.addActionListener(this);
		fTabButton.setName("Tab");

		fOtherButton = new MJRadioButton(ImportUtils.getResource("dip.other"));
		fOtherButton.setMnemonic(KeyEvent.VK_O);
		fOtherButton.setActionCommand(RADIO_OTHER);
		fOtherButton.addActionListener(this);
		fOtherButton.setName("Other");

		ButtonGroup colSepButtons = new ButtonGroup();
		colSepButtons.add(fCommaButton);
		colSepButtons.add(fSpaceButton);
		colSepButtons.add(fSemiButton);
		colSepButtons.add(fTabButton);
		colSepButtons.add(fOtherButton);

		// one-character string standing for other filtering character
		MaskFormatter oneCharMask = null;
		try {
			// A "*" mask accepts exactly one character of any kind; the ParseException cannot
			// occur for this fixed mask but is checked, hence the empty catch.
			oneCharMask = new MaskFormatter("*");
		} catch (ParseException pe) {
		};
		
		if (oneCharMask != null) {
			// put DefaultFormatterFactory into JFormattedTextField
			fOtherTextField = new MJFormattedTextField(oneCharMask); 
		} else {
			fOtherTextField = new MJFormattedTextField();
			// Without a mask, seed a space so the field is never empty when getDelimiter reads its
			// first character.
			fOtherTextField.setText(" ");
		}
		fOtherTextField.setName("OtherText");
		// make the text field thinner than default:
		Dimension oldPrefSize = fOtherTextField.getPreferredSize();
		// Keeps the default height and narrows only the width to 38 pixels, enough for one
		// character.
		oldPrefSize.setSize(38, oldPrefSize.getHeight());
		fOtherTextField.setPreferredSize(oldPrefSize);		

		// set radio buttons and textfield to reflect passed-in value:
		setDelimiterControls(startingDelimiter);
	    
		// disable the "Other" text field if no "Other" is selected:
		setOtherControlsEnabled(fOtherButton.isSelected());

		// Separate HeaderControlListener instances serve the document and the spinner so each can
		// be removed from its own source in cleanup.
		fHeaderControlListener = new HeaderControlListener();

		fOtherTextField.getDocument().addDocumentListener(
		    fHeaderControlListener);

		MJPanel otherTextPanel = new MJPanel();
		otherTextPanel.setLayout(new BorderLayout());

		otherTextPanel.add(fOtherButton, BorderLayout.WEST);
		otherTextPanel.add(fOtherTextField, BorderLayout.CENTER);

		//Create panel for header rows selection.  By calling the panel
		//headerRowsPanel we make clear that it includes
		//things like the number of header rows, whereas the column choice
		//panel is for column-related delimiters:

		MJPanel headerRowsPanel = new MJPanel();

		// Put the delimiter type section into the top panel:
		MJPanel columnChoicePanel = new MJPanel();
		columnChoicePanel.setLayout(new FlowLayout());
		columnChoicePanel.add(fCommaButton);
		columnChoicePanel.add(fSpaceButton);
		columnChoicePanel.add(fSemiButton);
		columnChoicePanel.add(fTabButton);
		columnChoicePanel.add(otherTextPanel);

		Border titledBorder = 
			BorderFactory.createTitledBorder(
				ImportUtils.getResource("dip.selectColumnSeparators"));
		columnChoicePanel.setBorder(titledBorder);

		headerRowsPanel.setLayout(new FlowLayout());

		MJLabel label = new MJLabel(ImportUtils.getResource("dip.headerLines"));
		label.setName("HeaderLinesLabel");
		headerRowsPanel.add(label);
		
		//Set up the spinner to control header line selection:
		Integer initValue = new Integer(0);
		Integer minValue = new Integer(0);
		// The minimum of 0 stops negative header counts; the -1 "unspecified" value from
		// autodetect is mapped to 0 before reaching this model.
		Integer maxValue = new Integer(Integer.MAX_VALUE);
		Integer stepValue = new Integer(1);
		SpinnerNumberModel spinnerModel = 
			new SpinnerNumberModel(
				initValue, 
				minValue, 
				maxValue, 
				stepValue);
		
		fTextHeaderLinesSpinner = 
			new MJSpinner(spinnerModel);
		fTextHeaderLinesSpinner.setName("HeaderLinesSpinner");
		((JSpinner.DefaultEditor)fTextHeaderLinesSpinner.getEditor()).getTextField().getAccessibleContext().setAccessibleName(ImportUtils.getResource("dip.headerLines"));
		// make the spinner thinner than default:
		oldPrefSize = fTextHeaderLinesSpinner.getPreferredSize();
		oldPrefSize.setSize(70, oldPrefSize.getHeight());
		fTextHeaderLinesSpinner.setPreferredSize(oldPrefSize);
		// Runs before the change listener is attached, so setting the starting value does not fire
		// a preview request.
		setHeaderLinesControls(startingHeaderLines);
		
		fChangeListener = new HeaderControlListener();

		fTextHeaderLinesSpinner.addChangeListener(
							fChangeListener);
		headerRowsPanel.add(fTextHeaderLinesSpinner);

        // The titled border's insets are copied into the header panel's empty border so both boxes
        // get the same padding and line up side by side.
        Insets wrongInsets = titledBorder.getBorderInsets(columnChoicePanel);

        // pad with an EmptyBorder matching the titled border's insets so the
        // header lines controls line up with the column separators box:
        headerRowsPanel.setBorder(
		BorderFactory.createEmptyBorder(
		    wrongInsets.top,
		    wrongInsets.left,
		    wrongInsets.bottom,
		    wrongInsets.right));

		topPanel.setLayout(new BorderLayout());
		topPanel.add(columnChoicePanel, BorderLayout.WEST);
		topPanel.add(headerRowsPanel, BorderLayout.EAST);
	
		return topPanel;
	}
	
	/**
	 * Sets the radio buttons and the field for editing "other" delimiters
	 * so that they reflect the delimiter passed in.  This method is called
	 * before the GUI is first shown, and thereafter when new data is chosen
	 * for viewing.
	 *
	 * @param startDelim The constant, regular expressions, or <code>""</code>
	 * 			representing the delimiter suggested by the "autodetect"
	 * 			algorithm.
	 */
	private void setDelimiterControls(String startDelim) {
		final int kCommaIndex = 0;
		final int kSpaceIndex = 1;
		final int kSemiColonIndex = 2;
		final int kTabIndex = 3;
		final int kOtherIndex = 4;

		// Anything that is not one of the four fixed characters, including null, empty or
		// multi-character regular expressions, selects Other.
		final int noButtonIndex = kOtherIndex;
		
		int buttonToChoose = noButtonIndex;

		// compare the starting delimiter to the (typical case) constants:
		if (startDelim != null && startDelim.length() == 1) {
			char c = startDelim.charAt(0);
			switch (c) {
				case ',':
					buttonToChoose = kCommaIndex;
				break;

				case ';':
					buttonToChoose = kSemiColonIndex;
				break;

				case '\t':
					buttonToChoose = kTabIndex;
				break;

				case ' ':
					buttonToChoose = kSpaceIndex;
				break;

				// we'll sort out "other" case further below
				default:
					buttonToChoose = noButtonIndex;
				break;
			}

			// Only a one-character unknown delimiter is copied into the Other field; longer or
			// empty values leave the field's previous text as it was.
			if (buttonToChoose == noButtonIndex) {
				fOtherTextField.setText(startDelim);
			}
		}
		fCommaButton.setSelected(buttonToChoose == kCommaIndex);
		fSpaceButton.setSelected(buttonToChoose == kSpaceIndex);
		fSemiButton.setSelected(buttonToChoose == kSemiColonIndex);
		fTabButton.setSelected(buttonToChoose == kTabIndex);
		fOtherButton.setSelected(buttonToChoose == kOtherIndex);		
	}

	/**
	 * Sets the header lines spinner to the value it should contain.
	 *
	 * @param suggestedHeaderRows The suggestion received from the
	 * 			"autodetect" algorithm; if -1 is specified, a
	 * 			<code>0</code> value is put into the spinner
	 * 			as a default
	 */
	private void setHeaderLinesControls(int suggestedHeaderRows) {
		final int kDefaultHeaderRowsValue = 0;

		// Example: an autodetected -1 shows 0 and an autodetected 3 shows 3. After construction
		// this fires the spinner's change listener and therefore a preview request.
		int value = ((suggestedHeaderRows == -1)?kDefaultHeaderRowsValue:suggestedHeaderRows);
		fTextHeaderLinesSpinner.setValue(new Integer(value));
	}

	/**
	 * Re-initializes many fields in the panel -- most importantly, the
	 * delimiter and header lines suggested by the "autodetect" algorithm.
	 *
	 * @param initialFileToImport If data originates as a file, this is the
	 * 			file containing the data; if data originates from
	 * 	    		the clipboard, this is <code>null</code>
	 * @param initialDelimiter The delimiter (constant, regular
	 * 			expression, or <code>""</code> if not specified)
	 * 			suggested by the "autodetect" algorithm
	 * @param initialHeaderLines The number of header lines (or
	 * 			<code>-1</code> if not specified) suggested
	 * 			by the "autodetect" algorithm
	 * @param previewText The textual contents to be displayed
	 * 			as the very first preview
	 * @param previewVariableNames A list of the one or two variable
	 * 			names that will correspond to the initial preview
	 *
	 * @see ImportProxy
	 */
	void reinitialize(
			File initialFileToImport,
			String initialDelimiter,
			int initialHeaderLines,
			String previewText,
			String[] previewVariableNames) {
		setFileToImport(initialFileToImport);

		// Selecting radio buttons through setSelected fires no ActionEvent, so reinitializing does
		// not call requestUpdate by itself.
		setDelimiterControls(initialDelimiter);

		setHeaderLinesControls(initialHeaderLines);
		setPreviewTextContents(previewText);
		setPreviewTabList(previewVariableNames);
	}

	/**
	 * Updates the title of the file preview box based on the file
	 * currently being viewed
	 */
	private void refreshPreviewBorder() {
		String previewBorderTitle = ImportUtils.getResource("dip.previewClipboard");
		// A null file means the data came from the clipboard, so the clipboard title is kept.
		if (fFileToImport != null) {
			previewBorderTitle = 
				ImportUtils.getResource(
					"dip.previewArg", 
					fFileToImport.getAbsolutePath());
		}

		fPreviewPanel.setBorder(
			BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(), 
				previewBorderTitle));
		
	}

	/**
	 * Sets what file is being imported and updates the preview title.
	 *
	 * @param fileToImport If data originates as a file, this is the
	 * 			file containing the data; if data originates from
	 * 	    		the clipboard, this is <code>null</code>
	 */
	public void setFileToImport(File fileToImport) {
		fFileToImport = fileToImport;
		refreshPreviewBorder();
	}

	/**
	 * Gets the file currently being imported.
	 *
	 * @return File to be imported.
	 */
	public File getFileToImport() {
		return fFileToImport;
	}

	/**
	 * Handles changes in the column separation radio buttons by
	 * notifying the MCOS code via the ImportProxy.
	 *
	 * @see ImportProxy
	 */
	public void actionPerformed(ActionEvent ae) {
		requestUpdate();
	}
	
	/**
	 * Notifies the MCOS code that the delimiter or header rows
	 * have been changed, and requests it to refresh the preview
	 * names displayed in the tabbed pane below.<br>
	 */
	private void requestUpdate() {
		//A change to the parsing options invalidates any current
		//preview variable names for the current file, so we
		//signal a navigation change:
		fNextAvailable = false;
		// A fresh Object always differs from the previous value, so every call fires a property
		// change that listeners can take as "recheck Next/Back".
		putClientProperty("NAVIGATION_CHANGED",new Object());
		
		//enable the "other" delimiter textbox if its corresponding
		//radio button is selected:
		fOtherTextField.setEnabled(fOtherButton.isSelected());
		
		String delimiter = getDelimiter();
		
		// Only the first of a run of overlapping requests clears the tabs and shows the
		// "Interpreting" tab; later ones leave that tab in place.
		if (fRefreshRequestCounter == 0) {
			//delete the old tabs that replace the ones that will be created:
			fPreviewPanel.cleanupTabbedPane();
		
			//And add the "Interpreting" tab:
			fPreviewPanel.addInterpretingTab();
		}
		
		// Each request adds one to the counter and each setPreviewTabList callback subtracts one.
		// Example: three quick edits raise it to 3, and only the third reply, which brings it back
		// to 0, rebuilds the tabs.
		++fRefreshRequestCounter;

		//get MCOS code to requery the file format for variable names
		//with these delimiters (remember, the import call back into
		//this class (setPreviewTabList) will decrement fRefreshRequestCounter:
		fImportProxy.requestVariableListDelimiter(
					delimiter, 
					getHeaderLines());			
	}
	
	/**
	 * Retrieves the number of header lines selected in the
	 * header lines spinner; this method is also exposed so
	 * that the variable list panel can get this value:
	 *
	 * @return the user-selected number of header lines in
	 * 	the file being imported
	 */
	int getHeaderLines() {
		return ((Integer)fTextHeaderLinesSpinner.getValue()).intValue();
	}
	
	/**
	 * Returns the delimiter selected in the column separation
	 * buttons, or the custom delimiter if "Other" is selected.
	 *
	 * @return Delimiter currently in effect in GUI
	 */
	String getDelimiter() {
		// Defaults to a comma if no button is selected.
		String delimiter = ",";		
		
		if (fCommaButton.isSelected())
			delimiter = ",";
		
		if (fSpaceButton.isSelected())
			delimiter = " ";
		
		if (fSemiButton.isSelected())
			delimiter = ";";
		
		if (fTabButton.isSelected())
			delimiter = "\\t";
		
		if (fOtherButton.isSelected()) {
			// Remembers the text that was sent so the document listener can skip inserts that
			// leave the text unchanged.
			delimiter = fLastOtherText = fOtherTextField.getText();

			// charAt(0) throws StringIndexOutOfBoundsException if the field text is empty; the
			// one-character mask normally keeps a character there.
			if (delimiter != null && delimiter.charAt(0) == '\\') {
				delimiter = ESCD_BACK_SLASH;
			} else if (delimiter != null && delimiter.charAt(0) == '%') {
				delimiter = ESCD_PERCENT;
			}			
		}
		
		return delimiter;
	}
	
	/**
	 * Enables or disables the controls used for entering an "other" delimiter
	 *
	 * @param enabled <code>true</code> for enabling controls,
	 * 		    	  <code>false</code> for disabling
	 */
	private void setOtherControlsEnabled(boolean enabled) {
		fOtherTextField.setEnabled(enabled);
	}
	
	/**
	 * Bottom half of DataInterpretationPanel that contains the text area
	 * representing the file preview, as well as the tabbed pane holding
	 * the variable previews.
	 *
	 * @see VariableContentsViewer
	 */
	private class DataPreviewPanel extends MJPanel {
		private SpreadsheetTable fSpreadsheetTable;
		private MJScrollPane fPreviewScrollPane;
		private MJTextArea fFilePreviewText;
		private MJTabbedPane fFilePreviewTabbedPane;
		private SpreadsheetScrollPane fDummySSP;
		private MJScrollPane fInterpretingSP;
		private JComponent fInterpretingText;

		/**
		 * Cleans up the sub-composition of this panel
		 *
		 */
		void cleanup() {
			// Order matters: the tabbed pane is cleared before it is nulled, because
			// cleanupTabbedPane dereferences it.
			fSpreadsheetTable.cleanup();
			fSpreadsheetTable = null;
			fPreviewScrollPane.setViewportView(null);
			fPreviewScrollPane = null;
			cleanupTabbedPane();
			fFilePreviewTabbedPane = null;
			if (fDummySSP != null) {
				fDummySSP.cleanup();
				fDummySSP = null;
			}
			removeAll();
		}

		/**
		 * Discards the tabs currently in the bottom-half tabbed pane,
		 * since these will be replaced while the code in the MCOS is
		 * parsing the data for them using the new options.
		 */
		private void cleanupTabbedPane() {
			// Each VariableContentsViewer is cleaned up before removeAll drops it, so a viewer
			// never leaves the pane uncleaned.
			for (int i = 0; i < fFilePreviewTabbedPane.getTabCount(); ++i) {
				Component c = fFilePreviewTabbedPane.getComponentAt(i);
				if (c instanceof VariableContentsViewer)
					((VariableContentsViewer)c).cleanup();
			}
			fFilePreviewTabbedPane.removeAll();
		}

		/**
		 * Adds a new tab to the end of the current GUI tabbed pane
		 * in the lower half of the interpretation panel.
		 *
		 * @param tabName The name to use for the newly added tab
		 * @param component The component (typically a <code>VariableContentsViewer</code>)
		 * 			to add as a tab
		 */
		private void addTab(String tabName, Component component) {
			fFilePreviewTabbedPane.addTab(tabName, component);
		}

		/**
		 * Adds the "interpreting" tab to the tabbed pane.
		 *
		 */
		private void addInterpretingTab() {
			addTab(
				ImportUtils.getResource("all.interpretingTabHeader"), 
				fInterpretingSP);
		}

		/**
		 * Constructs the bottom panel of the data interpretation panel.
		 * Constructs the panel containing the text area preview,
		 * the tabbed pane that initially contains a single, empty
		 * scroll pane, and the split pane component containing them
		 * both.
		 *
		 */
		DataPreviewPanel() {    
			setLayout(new BorderLayout());
			fFilePreviewText = new MJTextArea();
			fFilePreviewText.setName("FilePreviewText");
			fFilePreviewText.setFont(FontPrefs.getCodeFont());
			fFilePreviewText.setEditable(false);
			fFilePreviewText.setText(ImportUtils.getResource("dip.selectSourceType"));

			// Fixed 16 by 16 empty table shown under the "no data" tab until variable names
			// arrive.
			fSpreadsheetTable = new SpreadsheetTable(16,16);
			fSpreadsheetTable.setName("InterpSpreadsheetTable");
			fSpreadsheetTable.setScheme(0);
			fSpreadsheetTable.setEditable(false);
			fDummySSP = new SpreadsheetScrollPane(
					fSpreadsheetTable);
			fDummySSP.setFont(FontPrefs.getTextFont());

			fDummySSP.setName("InterpSpreadsheetScrollPane");
			fSpreadsheetTable.setFont(FontPrefs.getTextFont());

			fPreviewScrollPane = new MJScrollPane(fFilePreviewText);
			fPreviewScrollPane.setName("FilePreviewScrollPane");

			fInterpretingText = new MJTextArea();
			fInterpretingText.setName("InterpretingText");
			((MJTextArea)fInterpretingText).setEditable(false);
			((MJTextArea)fInterpretingText).setText(ImportUtils.getResource("dip.interpreting"));
			((MJTextArea)fInterpretingText).setFont(FontPrefs.getTextFont());
			fInterpretingSP = new MJScrollPane(
						fInterpretingText);
			fInterpretingSP.setName("InterpretingScrollPane");

			fFilePreviewTabbedPane = new MJTabbedPane();
			fFilePreviewTabbedPane.setName("FilePreviewTabbedPane");
			fFilePreviewTabbedPane.addTab(
						ImportUtils.getResource("all.noDataTabHeader"), 
						fDummySSP);
			final MJSplitPane splitPane = 
				new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
						fPreviewScrollPane, 
						fFilePreviewTabbedPane);
			splitPane.setName("FilePreviewSplitPane");
			add(splitPane, BorderLayout.CENTER);
			// Starts the divider in the middle and splits extra space equally between text and
			// tabs when resizing.
			splitPane.setDividerLocation(.5);
			splitPane.setResizeWeight(.5);
		}
		
		/**
		 * Sets the text area field to display the text that is generated
		 * by the code in the MCOS as a preview of what the file being
		 * imported looks like.
		 *
		 * @param text The text to display in preview area
		 */
		private void setText(String text) {
			fFilePreviewText.setText(text);
		}

		/**
		 * Sets the foreground color used by the text field preview
		 * (used when changes to the desktop color scheme need to
		 * be reflected in the display)
		 *
		 * @param foreground Color to use as the foreground (for preview text)
		 */
		private void setTextForeground(Color foreground) {
			fFilePreviewText.setForeground(foreground);
			fInterpretingText.setForeground(foreground);

			for (int i = 0; i < fFilePreviewTabbedPane.getTabCount(); ++i) {
				Component c = fFilePreviewTabbedPane.getComponentAt(i);
				// Viewers read the color preferences themselves; other tabs, such as the
				// interpreting or empty pane, get the color set directly.
				if (c instanceof VariableContentsViewer)
					((VariableContentsViewer) c).resetColors();
				else
					c.setForeground(foreground);
			}
		}

		/**
		 * Sets the background color used by the text field preview
		 * (used when changes to the desktop color scheme need to
		 * be reflected in the display)
		 *
		 * @param background Color to use as the background (for preview text)
		 */
		private void setTextBackground(Color background) {
			fFilePreviewText.setBackground(background);
			fInterpretingText.setBackground(background);

			for (int i = 0; i < fFilePreviewTabbedPane.getTabCount(); ++i) {
				Component c = fFilePreviewTabbedPane.getComponentAt(i);
				if (c instanceof VariableContentsViewer)
					((VariableContentsViewer)c).resetColors();
				else
					c.setBackground(background);
			}
		}
		
		/**
		 * Adds back the empty scroll pane after <code>cleanupTabbedPane</code>
		 * has been called; this is used to replace the empty preview tab after
		 * the ones that were present for the previous file are discarded
		 *
		 * @see DataPreviewPanel#cleanupTabbedPane
		 */
		private void addEmptyScrollPane() {
			// fDummySSP is reused for every empty tab; it is cleaned up only in cleanup().
			fPreviewPanel.addTab(ImportUtils.getResource("all.noDataTabHeader"), fDummySSP);
		}
	}
	
	/**
	 * Updates the text area that shows a preview of the data
	 * being imported
	 *
	 * @param previewText Preview to display
	 */
	void setPreviewTextContents(String previewText) {
		fPreviewPanel.setText(previewText);
	}

	/**
	 * Updates the tabs in the data interpretation panel to reflect
	 * the one or two variable names that will correspond to the
	 * preview beside them (based on current parsing options).
	 *
	 * @param previewTabList The one or two variable names that
	 *		     	correspond to the current preview
	 */
	void setPreviewTabList(String[] previewTabList) {
		//code in MCOS is running in the "engine" thread, but
		//since we are using the event dispatch thread for the
		//GUI we need this one class to run in EDT even if it is
		//called from MCOS:
		if (SwingUtilities.isEventDispatchThread()) {
			
			//indicate earlier requests (if any remain) have
			//been fulfilled:
			if (fRefreshRequestCounter > 0)
				--fRefreshRequestCounter;
			
			fNextAvailable = false;

			//if this is the most recently requested preview,
			//update the tab list for it:
			if (fRefreshRequestCounter == 0) {
				//clean up the old tabs and their viewers:
				fPreviewPanel.cleanupTabbedPane();

				if (previewTabList != null && previewTabList.length != 0) {	
					fNextAvailable = true;
					for (String name : previewTabList) {
						// -1, -1 and null are passed unchanged into ValueSpecification for each
						// preview tab; the viewer later uses that spec to request its data.
						VariableContentsViewer viewer =
							new VariableContentsViewer(this, 
								new ValueSpecification( 
									name, 
									-1, 
									-1, 
									null));
						viewer.setName("VariableContentsViewer");
						fPreviewPanel.addTab(name, viewer);
					}
				} else { 
					// put back in an empty preview tab if preview tab
					// list is null or empty:
					fPreviewPanel.addEmptyScrollPane();
				}
			}

			//let any owners of this panel (the import wizard) know
			//that the navigation state may have changed:
			putClientProperty("NAVIGATION_CHANGED",new Object());
		} else {
			//always put actual contents update changes in the EDT:
			SwingUtilities.invokeLater(new PreviewTabListUpdater(previewTabList));
		}
	}

	boolean isNextAvailable() {
	    return fNextAvailable;
    }

	boolean isBackAvailable() {
		return fBackAvailable;
	}
	
	/**
	 * Used by <code>setPreviewTabList</code> when it is called outside
	 * the event dispatch thread; re-runs the update in the EDT queue.
	 */
	private class PreviewTabListUpdater implements Runnable {
		private String[] fTabs;
		PreviewTabListUpdater(String[] tabs) {
			fTabs = tabs;
		}
		
		public void run() {
			setPreviewTabList(fTabs);
		}
	}
	
	private class HeaderControlListener implements DocumentListener, ChangeListener {
				    
		public void changedUpdate(DocumentEvent dE) {
			//here for completeness.
		}
		
		// DocumentListener listens for changes in the text field
		public void insertUpdate(DocumentEvent dE) {
			// Only a real change in the Other text triggers a request; a mask rewrite that leaves
			// the same character does not. Deletions are not listened to, so clearing the field
			// alone requests nothing.
			if (!fLastOtherText.equals(fOtherTextField.getText())) {
				requestUpdate();
			}
		}
		public void removeUpdate(DocumentEvent dE) {
			//here for completeness.
		}
		    
		// Listens for events from the header rows spinner
		public void stateChanged(ChangeEvent cE) {
			// Every spinner value change, including programmatic ones from setHeaderLinesControls,
			// requests a new preview.
			requestUpdate();
		}
	}
	
	/**
	 * Handles a request to get and view the contents of a variable.<br>
	 *  
	 * Registers the requestor in the hashtable of owners and requests the
	 * MCOS to begin the import and return the variable data.
	 *
	 * @param requestor The <code>VariableContentsViewer</code> that
	 * 		    will own the variable contents for viewing
	 * @param vSpec The "key" that allows the MCOS code to query and
	 * 		    return the variable data
	 *
	 * @see ValueSpecification
	 */
	public void getVariablePreviewData(VariableContentsViewer requestor,
										ValueSpecification vSpec) {
		requestor.setContents(ImportUtils.getResource("dip.generatingPreview"));
		
		// The requestor is registered before asking the proxy, so a reply arriving at once can
		// still find it.
		fRequestorHashtable.put(vSpec.getHashtableKey(),requestor);
		fImportProxy.requestVariablePreviewData(this, vSpec);
	}
	
	/**
	 * Updates the contents viewer with the variable data returned.
	 * 
	 * Retrieves the contents viewer corresponding to the ValueSpecification
	 * from the hashtable and sets the contents.
	 *   
	 * @param vSpec The "key" that allowed the MCOS code to query and
	 * 		    return the variable data
	 * @param contents The data for this variable
	 *
	 * @see ValueSpecification
	 */
	public void addVariablePreviewData(ValueSpecification vSpec,String contents) {
		String key = vSpec.getHashtableKey();
		// Replies whose key has no registered requestor are ignored.
		if(fRequestorHashtable.containsKey(key)) {
			VariableContentsViewer requestor =
				fRequestorHashtable.get(key);
			requestor.setContents(contents);
		}
	}
	
	/**
	 * Updates the contents viewer with the variable data returned.
	 * 
	 * Retrieves the contents viewer corresponding to the ValueSpecification
	 * from the hashtable and sets the contents.
	 *   
	 * @param vSpec The "key" that allowed the MCOS code to query and
	 * 		    return the variable data
	 * @param contentsReal The data for this variable (for real part
	 * 		   if numeric)
	 * @param contentsImag The data for this variable (for imaginary
	 * 		   part if numeric; or raw one-char specs if strings)
	 *
	 * @see ValueSpecification
	 */
	public void addVariablePreviewData(ValueSpecification vSpec,
									   double[][] contentsReal, 
									   double[][] contentsImag) {
		String key = vSpec.getHashtableKey();
		if(fRequestorHashtable.containsKey(key)) {
			VariableContentsViewer requestor =
				fRequestorHashtable.get(key);
			requestor.setContents(contentsReal, contentsImag);
		}
	}
	
	/**
	 * Updates the contents viewer with the variable data returned.
	 * 
	 * Retrieves the contents viewer corresponding to the ValueSpecification
	 * from the hashtable and sets the contents.
	 *   
	 * @param vSpec The "key" that allowed the MCOS code to query and
	 * 		    return the variable data
	 * @param contentsReal The data for this variable (for real part
	 * 		   if numeric)
	 * @param contentsImag The data for this variable (for imaginary
	 * 		   part if numeric; or raw one-char specs if strings)
	 *
	 * @see ValueSpecification
	 */
	public void addVariablePreviewData(ValueSpecification vSpec,
									   int[][] contentsReal, 
									   int[][] contentsImag) {
		String key = vSpec.getHashtableKey();
		if(fRequestorHashtable.containsKey(key)) {
			VariableContentsViewer requestor =
				fRequestorHashtable.get(key);
			requestor.setContents(contentsReal, contentsImag);
		}
	}
	
	/** 
	 * Cleans up resources from this panel, including the
	 * preview sub-panel.
	 *
	 */
	public void cleanup() {
		
		// Listeners are removed before the fields are nulled; in this method the document listener
		// must be removed before fOtherTextField is cleared.
		fOtherTextField.getDocument().removeDocumentListener(fHeaderControlListener);
		fHeaderControlListener = null;
		
		fOtherTextField = null;

		fTextHeaderLinesSpinner.removeChangeListener(fChangeListener);
		fChangeListener = null;
		
		removeAll();

		// After cleanup all these fields are null, so any later call that uses them will throw
		// NullPointerException.
		fPreviewPanel.cleanup();
		fPreviewPanel = null;

		fRequestorHashtable = null;
	}			
}

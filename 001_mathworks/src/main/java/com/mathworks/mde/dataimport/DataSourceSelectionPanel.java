/*
 * Tracks whether the import source is a file or the clipboard, titles the DataPreviewPanel to
 * match, and asks ImportProxy for a preview. When the variable list arrives, setPreviewTabList
 * rebuilds the tabs on the event dispatch thread: an optional media button tab, then one
 * VariableContentsViewer per variable that passes isUsed. Viewers pull their data through
 * getVariablePreviewData. That method serves from a cache keyed by the spec's hashtable key, or
 * registers the viewer and asks the proxy. The addVariablePreviewData overloads then fill the
 * cache and update the waiting viewer. Navigation state changes are announced through a
 * NAVIGATION_CHANGED client property.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mlwidgets.workspace.ImportFileChooser;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.ColorPrefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.SwingUtilities;

class DataSourceSelectionPanel extends MJPanel implements IVariableContentsOwner {

	private static final String SOURCE_TYPE_FILE = "FILE"; //$NON-NLS-1$

	private static final String SOURCE_TYPE_CLIPBOARD = "CLIPBOARD"; //$NON-NLS-1$

	private static final String MOVIE = "MOVIE"; //$NON-NLS-1$

	private static final String IMAGE = "IMAGE"; //$NON-NLS-1$

	private static final String SOUND = "SOUND"; //$NON-NLS-1$

	private final static String ROW_HEADERS = "rowheaders"; //$NON-NLS-1$

	private final static String COL_HEADERS = "colheaders"; //$NON-NLS-1$

	/**
	 * Hashtable rejects null values, so this object is stored for missing imaginary data and
	 * compared again on read.
	 */
	private final static Object EMPTY_IMAGINARY_PLACEHOLDER = new Object();

	private String fDataSourceType;

	private File fFileToImport;

	private DataPreviewPanel fDataPreviewPanel;

	private ImportProxy fImportProxy;

	/**
	 * Real and imaginary parts are cached under the same key and always written together, so any
	 * key in the real map also has an imaginary entry.
	 */
	private Map<String, Object> fVarPreviewReal;

	private Map<String, Object> fVarPreviewImag;

	/**
	 * Viewers waiting for data, by spec key; entries are not removed once answered, and a later
	 * request for the same key replaces the viewer.
	 */
	private Map<String, VariableContentsViewer> fRequestorHashtable;

	private boolean fNextAvailable;

	/**
	 * Static, so it is shared by all instances; each constructor overwrites it, and the static
	 * methods and isUsed read whichever was set last.
	 */
	private static ImportWizardContents sIWC = null;

	DataSourceSelectionPanel(ImportWizardContents aIWC, ImportProxy aImportProxy, 
			File aFileToImport, boolean aClipboardMode) {

		fFileToImport = aFileToImport;
		fNextAvailable = false;
		fImportProxy = aImportProxy;

		sIWC = aIWC;
		fVarPreviewReal = new Hashtable<String, Object>();
		fVarPreviewImag = new Hashtable<String, Object>();
		fRequestorHashtable = new Hashtable<String, VariableContentsViewer>();

		// Loading counts as started for clipboard mode or when a file is given, so the first tab
		// shows the creating-preview message.
		fDataPreviewPanel = new DataPreviewPanel(fImportProxy, aClipboardMode || aFileToImport != null, sIWC);

		// Must be set before refreshPreviewBorder, which calls equals on fDataSourceType and would
		// throw on null.
		setDataSourceType(aClipboardMode ? SOURCE_TYPE_CLIPBOARD : SOURCE_TYPE_FILE);

		// clear data preview so that the preview is notified proactively of the clear
		refreshPreviewBorder();
		
		setLayout(new BorderLayout());
		// The preview panel must exist before this point, because the file and clipboard commands
		// below retitle it.
		add(fDataPreviewPanel, BorderLayout.CENTER);
		// Both branches call handleNextEnabled, which calls refreshPreviewBorder and so starts the
		// preview request; in file mode with no file, no preview is requested.
		if (!aClipboardMode) {
		    fileCommand();
        } else {
            clipboardCommand();
        }
		// Colors are applied last so they reach every tab created so far.
		resetColors();

	}

	void resetColors() {
        // Swing components are updated only on the event dispatch thread; calls from other threads
        // are queued there.
        if (SwingUtilities.isEventDispatchThread()) {
            resetColorsDispatch();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                /* (non-Javadoc)
                 * @see java.lang.Runnable#run()
                 */
                @Override
                public void run() {
                    resetColorsDispatch();
                }
            });
        }
    }

    private void resetColorsDispatch() {
        Color fg = ColorPrefs.getTextColor();
        Color bg = ColorPrefs.getBackgroundColor();
        
        fDataPreviewPanel.setPreviewForeground(fg);
        fDataPreviewPanel.setPreviewBackground(bg);
    }

    private void fileCommand() {
	    setDataSourceType(SOURCE_TYPE_FILE);
	    handleNextEnabled();
	}

	private void clipboardCommand() {
	    setDataSourceType(SOURCE_TYPE_CLIPBOARD);
	    handleNextEnabled();
	}

	void browse(){

		// handleNextEnabled is queued behind the events already pending, instead of running
		// directly after the dialog call returns.
		ImportFileChooser.showImportFileDialog(this);

		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				handleNextEnabled();
			}
		});

	}

	/**
	 * @return the current worksheet name
	 */
	public static String getCurrentWorksheetname() {
		// Reads the static contents, so at least one panel must have been constructed before this
		// is called.
		return sIWC.getCurrentWorksheetname();
	}

	private void setDataSourceType(String aSourceType){
		fDataSourceType = aSourceType;
	}

	private boolean isDataSourceFile(){
		return fDataSourceType.equals(SOURCE_TYPE_FILE);
	}

	private boolean isDataSourceClipboard(){
		return fDataSourceType.equals(SOURCE_TYPE_CLIPBOARD);
	}

	/**
	 * Set the contents of the preview panel
	 * @param aPreviewTextContents The text contents of the preview panel
	 * @param aGenerateCode True if generate code
	 * @param aErrLines The error lines
	 * @param aHasExceptionHappened True if an exception has happened
	 **/
	void setPreviewTextContents(String aPreviewTextContents,
			boolean aGenerateCode,
			String[] aErrLines,
			boolean aHasExceptionHappened){

		// The text always reaches the selector; the variable list is requested only for a
		// successful load with code generation on.
		fDataPreviewPanel.setPreviewTextContents(aPreviewTextContents, aErrLines);

		if(!aHasExceptionHappened && aGenerateCode){
			fImportProxy.requestVariableList(fDataPreviewPanel.getCurrentWorksheetName());
		}

	}

	/**
	 * @param aFileTypeCode
	 * @param aTabList
	 * @param aColHeaders
	 * @param aRowHeaders
	 * @param aByteses
	 * @param aWorksheetName
	 */
	void setPreviewTabList(int aFileTypeCode, String[] aTabList, String[] aColHeaders,
			String[] aRowHeaders, long[] aByteses, String aWorksheetName) {

		//Remember the new worksheetName
		sIWC.setCurrentWorksheetname(aWorksheetName);
		
		//Clear the variable names from the most recent list of variables
		sIWC.clearCurrentVariableNames();
		
		//in the appropriate thread, change the tab lists
		if (SwingUtilities.isEventDispatchThread()) {
            
			// Old viewers are cleaned before the new tabs go in. The worksheet name and the
			// variable-name clear above run on the calling thread, then again when a queued
			// updater re-enters here.
			fDataPreviewPanel.cleanupTabbedPane();
			//if noDataFound
			if (aTabList == null || aTabList.length == 0) {
				// A null or empty list yields the not-recognized tab and leaves Next unavailable.
				fDataPreviewPanel.addNoDataTab();
				fNextAvailable = false;
			} else {
				// 0 is plain data; 1 movie, 2 image, 3 sound
				if (aFileTypeCode != 0) {

					fNextAvailable = true;
					String label = null;
					String text = null;
					String command = null;

					// Code 1 maps to movie, 2 to image and 3 to sound; the command string later
					// picks which proxy request the button makes.
					switch (aFileTypeCode) {
					case 1:
						label = ImportUtils.getResource("dssp.movie.preview");
						text = ImportUtils.getResource("dssp.movie.play");
						command = MOVIE;
						break;
					case 2:
						label = ImportUtils.getResource("dssp.image.preview");
						text = ImportUtils.getResource("dssp.image.play");
						command = IMAGE;
						break;
					case 3:
						label = ImportUtils.getResource("dssp.sound.preview");
						text = ImportUtils.getResource("dssp.sound.play");
						command = SOUND;
						break;
					}
					MJButton button = new MJButton(text);
					button.setEnabled(true);
					button.setActionCommand(command);
					// Reads fFileToImport when the button is clicked, not when the tab is built.
					button.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							String action = e.getActionCommand();
							if (action.equals(MOVIE)){
								fImportProxy.requestMoviePreview(fFileToImport);
							}
							if (action.equals(IMAGE)){
								fImportProxy.requestImagePreview(fFileToImport);
							}
							if (action.equals(SOUND)){
								fImportProxy.requestSoundPreview(fFileToImport);
							}
						}
					});
					button.setName("ShowPreview");
					MJPanel buttonPanel = new MJPanel(new FlowLayout());
					buttonPanel.setLayout(new FlowLayout());
					buttonPanel.add(button);
					MJPanel panel = new MJPanel(new BorderLayout());
					panel.add(buttonPanel, BorderLayout.NORTH);
					// The media tab is added before any variable tabs, so it comes first.
					fDataPreviewPanel.addTab(label, panel);
				}
				fNextAvailable = false;
				// fNextAvailable ends true only if at least one variable passes isUsed.
				int counter = 0;
				// counter keeps aByteses aligned with aTabList, so aByteses needs an entry for
				// every tab name.
				for (String variableName : aTabList) {
					if (isUsed(aColHeaders, aRowHeaders, aByteses[counter], variableName)) {
						fNextAvailable = true;
						sIWC.addVariableName(variableName);
						VariableContentsViewer aViewer = new VariableContentsViewer(this,
								new ValueSpecification(variableName,
										-1, -1, aWorksheetName));
						aViewer.setName("VariableContentsViewer");
						fDataPreviewPanel.addTab(variableName, aViewer);
					}
					counter++;
				} // for
			}
			// Announces the navigation change only after the tab rebuild is finished.
			doNextEnabled();
 
		} else {
			// Off the dispatch thread, the update is queued with copies of the arrays.
			SwingUtilities.invokeLater(new PreviewTabListUpdater(aFileTypeCode, aTabList, aColHeaders, aRowHeaders,
					aByteses, aWorksheetName));
		}
	}

	private class PreviewTabListUpdater implements Runnable{

		private int fFileTypeCode;

		private final String[] fTabs;

		private final long[] fByteses;

		private String fWorksheetName;

		private String[] fColHeaders;

		private String[] fRowHeaders;

		PreviewTabListUpdater(int aFileTypeCode, String[] aTabs, String[] aColHeaders, String[] aRowHeaders,
				long[] aByteses, String aWorksheetName){
			fFileTypeCode = aFileTypeCode;
			fWorksheetName = aWorksheetName;
			// Clones keep later changes to the caller's arrays out of the queued update; the
			// copies are shallow, which is enough for immutable strings.
			fTabs = aTabs != null? aTabs.clone() : null;
			fByteses = aByteses != null? aByteses.clone() : null;
			fColHeaders = aColHeaders != null ? aColHeaders.clone() : null;
			fRowHeaders = aRowHeaders != null ? aRowHeaders.clone() : null;
		}
		public void run(){
			// Runs on the dispatch thread, so setPreviewTabList takes its direct branch.
			setPreviewTabList(fFileTypeCode, fTabs, fColHeaders, fRowHeaders, fByteses, fWorksheetName);
		}
	}
    
	/**
	 * Names other than the two header names always pass, and a header name passes only if its
	 * header array is non-null; spreadsheets also need a positive byte count. For example,
	 * spreadsheet tabs {"data","colheaders"} with bytes {80,16} and null aColHeaders keep only
	 * "data".
	 */
	private static boolean isUsed(String[] aColHeaders, String[] aRowHeaders, long aByteCount, String aVariableName) {
		if (sIWC.isSpreasheetFile()) {
			return (aByteCount > 0)
					&& ((!(COL_HEADERS.equals(aVariableName) || ROW_HEADERS.equals(aVariableName)))
							|| (aColHeaders != null && COL_HEADERS.equals(aVariableName))
							|| (aRowHeaders != null && ROW_HEADERS.equals(aVariableName)));
		} else {
			return (!(COL_HEADERS.equals(aVariableName) || ROW_HEADERS.equals(aVariableName)))
					|| (aColHeaders != null && COL_HEADERS.equals(aVariableName))
					|| (aRowHeaders != null && ROW_HEADERS.equals(aVariableName));
		}
	}
    
	/**
	 * doNextEnabled runs on every call, whatever the availability check returns.
	 */
	private void handleNextEnabled() {
		if (!calculateNextAvailable()) {
			fNextAvailable = false;
			refreshPreviewBorder();
		}
		
		doNextEnabled();
	}

	private void doNextEnabled(){
	    // A new Object differs from any earlier value, so every call fires a property change to
	    // listeners of NAVIGATION_CHANGED.
	    putClientProperty("NAVIGATION_CHANGED", new Object());
	}

	/**
	 * @return True if the next operation is available
	 **/
	public boolean isNextAvailable(){
		return fNextAvailable;
	}


	private void refreshPreviewBorder(){
	    // The generic data-preview title remains when the source is a file but no file has been
	    // chosen.
	    String title = ImportUtils.getResource("dssp.dataPreview");
		if (isDataSourceClipboard()) {
			title = ImportUtils.getResource("dssp.clipboardPreview"); 
			// clear the file preview
			setPreviewTextContents("", false, null, false);
			fImportProxy.requestFilePreview(null);
		}
		
		if (isDataSourceFile() && fFileToImport != null){
			title = ImportUtils.getResource("dssp.argPreview", fFileToImport.getAbsolutePath()); //$NON-NLS-1$
			// Shows the creating-preview message until the file preview arrives; passing false for
			// code generation keeps this placeholder from requesting a variable list.
			setPreviewTextContents(ImportUtils.getResource("dssp.creatingPreview"),
						    false,
						    null,
						    false);
		    fImportProxy.requestFilePreview(fFileToImport);
		}
		
		fDataPreviewPanel.setTitle(title);
		
	}
	
	private static boolean calculateNextAvailable() {
		return true;
	}
	
	/**
	 * @return False
	 */
	public static boolean isBackAvailable(){
		return false;
	}
	
	/**
	 * @return False
	 */
	public static boolean isFinishAvailable() {
		return false;
	}


	/* (non-Javadoc)
	 * @see com.mathworks.mde.dataimport.IVariableContentsOwner#getVariablePreviewData(com.mathworks.mde.dataimport.VariableContentsViewer, com.mathworks.mde.dataimport.ValueSpecification)
	 */
	public void getVariablePreviewData(VariableContentsViewer aRequestor, ValueSpecification aSpec){
		// The cache key comes from the spec, so specs with equal keys share one cache entry.
		String key = aSpec.getHashtableKey();

		if (fVarPreviewReal.containsKey(key)) {
			Object r = fVarPreviewReal.get(key);
			Object i = fVarPreviewImag.get(key);
			//Translate the placeholder for empty imaginary data back to null
			if (i.equals(EMPTY_IMAGINARY_PLACEHOLDER)) {
				i = null;
			}
			// The cached type picks the overload: String gives text, double[][] gives double data,
			// and any other value is cast to int[][].
			if (r instanceof String) {
				aRequestor.setContents((String) r);
			} else if (r instanceof double[][]) {
				aRequestor.setContents((double[][]) r, (double[][]) i);
			} else {
				aRequestor.setContents((int[][]) r, (int[][]) i);
			}

		} else {

			// The viewer shows the creating-preview message until an addVariablePreviewData call
			// fills it.
			aRequestor.setContents(ImportUtils.getResource("dssp.creatingPreview"));
			// The viewer is registered before the request is sent, so even an immediate reply
			// finds it.
			fRequestorHashtable.put(key, aRequestor);
			fImportProxy.requestVariablePreviewData(this, aSpec);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.mathworks.mde.dataimport.IVariableContentsOwner#addVariablePreviewData(com.mathworks.mde.dataimport.ValueSpecification, java.lang.String)
	 */
	public void addVariablePreviewData(ValueSpecification aSpec, String aContents){
		// Caches the text first, then pushes it to a viewer only if one registered for this key.
		VariableContentsViewer viewer = putVariablePreviewData(aSpec,
				                                               aContents,
				                                               null);
		if (viewer != null) {
			viewer.setContents(aContents);
		}
	}

	/* (non-Javadoc)
	 * @see com.mathworks.mde.dataimport.IVariableContentsOwner#addVariablePreviewData(com.mathworks.mde.dataimport.ValueSpecification, double[][], double[][])
	 */
	public void addVariablePreviewData(ValueSpecification aSpec,
		                               double[][] aRealData,
		                               double[][] aImagData) {
		VariableContentsViewer viewer = putVariablePreviewData(aSpec,
															   aRealData,
															   aImagData);
		if (viewer != null) {
			viewer.setContents(aRealData, aImagData);
		}
	}

	/* (non-Javadoc)
	 * @see com.mathworks.mde.dataimport.IVariableContentsOwner#addVariablePreviewData(com.mathworks.mde.dataimport.ValueSpecification, int[][], int[][])
	 */
	public void addVariablePreviewData(ValueSpecification aSpec, int[][] aRealData, int[][] aImagData){
		VariableContentsViewer viewer = putVariablePreviewData(aSpec,
				   aRealData,
				   aImagData);
		if (viewer != null) {
			viewer.setContents(aRealData, aImagData);
		}
	}
    
	private VariableContentsViewer putVariablePreviewData(ValueSpecification aSpec,
			                                              Object aReal,
			                                              Object aImag) {
		String key = aSpec.getHashtableKey();
		// Hashtable.put throws NullPointerException on a null value, so aReal must not be null.
		fVarPreviewReal.put(key, aReal);
		//Hashtable does not accept null values, so a placeholder Object
		//stands for missing imaginary data
		fVarPreviewImag.put(key, aImag == null ? EMPTY_IMAGINARY_PLACEHOLDER : aImag);
		// Returns the waiting viewer for this key, or null when none has asked yet.
		return fRequestorHashtable.containsKey(key) ? fRequestorHashtable.get(key) : null;
	}
	
    public void cleanup() {
        // After cleanup the maps, proxy and preview panel are null, so no other method may be
        // called on this panel.
        fVarPreviewReal = null;
        fVarPreviewImag = null;
        fRequestorHashtable = null;
        fDataPreviewPanel.cleanup();
        fDataPreviewPanel = null;
        fImportProxy = null;            
    }
}

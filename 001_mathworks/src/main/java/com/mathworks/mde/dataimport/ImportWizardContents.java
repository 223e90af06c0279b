/*
 * Runs a three-page import wizard: page 0 selects the data source, page 1 interprets text data,
 * and page 2 selects variables. Each page's panel is created on first request and reused,
 * refreshed on later visits. fCounter holds the current page and drives navigation and the Next,
 * Back and Finish states. Preview results arrive through the package-level setters, which store
 * header lines, delimiter and variable arrays that getPanel passes to the panels. Color listeners
 * registered in the constructor, the panels and the proxy are all released together by cleanup,
 * which runs after a successful finish or on cancel.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.widgets.wizard.AbstractSimpleWizardContents;
import com.mathworks.widgets.wizard.ICodeGenerator;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class ImportWizardContents extends AbstractSimpleWizardContents implements PropertyChangeListener, PrefListener, ICodeGenerator {
  /**
   * Cached panels for pages 0, 1 and 2; each stays null until getPanel first builds it and is set
   * back to null by cleanup.
   */
  private volatile DataSourceSelectionPanel fPanel0;
  private volatile DataInterpretationPanel fPanel1;
  private volatile VariableSourceSelectionPanel fPanel2;

  private ImportProxy fImportProxy;
  
  private int fHeaderLines;  // preview data tab
  /**
   * Header lines given to panel 1 when it is reinitialized; reset from fHeaderLines on entering
   * page 0, and copied from panel 1 on entering page 2 so that going back restores the user's
   * choice.
   */
  private int fRememberedHeaderLines; // last-interpreted header lines with text
  private String fDelim;     // preview data tab
  private String fRememberedDelim; // last-interpreted delim with text
  
  private String fPreviewText;   // preview data tab
  private String fVariableNames[]; // store previous variable names
  private String fVariableSizes[]; // store previous variable sizes
  private long fVariableByteses[]; // store previous variable sizes
  private String fVariableClasses[]; // store previous variable classes
  private String fColHeadersClean[]; // store previous variable colHeaders  
  private String fRowHeadersClean[]; // store previous variable rowHeaders
  
  private final File fSuppliedFile; // the file we are importing from
  private final boolean fForceClipboard; // paste from clipboard by default
  private final boolean fIsText;
  
  private boolean fGenerateCode;
  
  /**
   * Static, so all instances share it, and each constructor overwrites it.
   */
  private static boolean sStartOnFirstPanel = false;
  
  // AML Data Import Wizard
  private final boolean fIsSynchronous;
  private final boolean fIsSpreadsheetFile;

  private String fCurrentWorksheetname = "";
  private List<String> fCurrentVariableNames;
  
  public static void setStartOnFirstPanel(boolean isFirst)
    { sStartOnFirstPanel = isFirst; }
    
  public ImportWizardContents() {
    this(false, null, null, -1, null, null, null, null, null, null, null, false, false);
  }

  /**
   * Expects exactly one of forceClipboard and a named, non-empty file; the asserts check this only
   * when assertions are enabled. A headerLines value of -1 marks a source that is not text.
   * Non-null arrays are stored as copies.
   */
  public ImportWizardContents(boolean forceClipboard, File file, 
                              String delimiter, int headerLines, String previewText,
                              String variableNames[], String variableSizes[],
                              long variableByteses[], String variableClasses[], 
                              String colHeadersClean[], String rowHeadersClean[],
                              boolean isSynchronous, boolean isSpreadsheetFile) {

    File testFile = file;
    boolean hasFile = false;
    // A file whose name is null or empty counts as no file.
    if (testFile == null || testFile.getName() == null || testFile.getName().length() == 0) {
      hasFile = false;
    } else {
      hasFile = true;
    }
    
    // one and only one is possible
    assert (forceClipboard != hasFile);
    
    // there must be a file so we can't have it empty
    boolean empty = (hasFile && testFile.length() == 0);
    assert (empty == false);

    fForceClipboard = forceClipboard;
    fSuppliedFile = file;
    fDelim = delimiter;
    fHeaderLines = headerLines;
    fRememberedHeaderLines = fHeaderLines;
    fRememberedDelim = fDelim;
    fPreviewText = previewText;
    fVariableNames = variableNames != null ? variableNames.clone() : null;
    fVariableSizes = variableSizes != null ? variableSizes.clone() : null;
    fVariableByteses = variableByteses != null ? variableByteses.clone() : null;
    fVariableClasses = variableClasses != null ? variableClasses.clone() : null;
    fColHeadersClean = colHeadersClean != null ? colHeadersClean.clone() : null;
    fRowHeadersClean = rowHeadersClean != null ? rowHeadersClean.clone() : null;
    // -1 means no page yet; getStartupPanel sets the first real page.
    fCounter = -1;
    // Any value other than -1, including 0, makes the source text, which sends startup to page 1.
    fIsText = (fHeaderLines != -1);
    fImportProxy = new ImportProxy(this);
    
    // AML Data Import Wizard
    fIsSynchronous = isSynchronous;
    fIsSpreadsheetFile = isSpreadsheetFile;
    
    // True only when no variable arrays were given; for example, the default constructor passes
    // all nulls and gets true.
    sStartOnFirstPanel = (fVariableSizes == null && fVariableSizes== null && fVariableByteses == null && fVariableClasses == null && fVariableNames == null);
    
    // listen for background and text color changes in the prefs
    ColorPrefs.addColorListener("ColorsBackground", this);
    // These registrations are removed again in cleanup.
    ColorPrefs.addColorListener("ColorsText", this);
  }

  /**
   * Index of the current page, 0 to 2, or -1 before startup.
   */
  private int fCounter;
  /**
   * Property that all three panels fire; propertyChange forwards it to the wizard's navigation
   * listeners.
   */
  static final String NAVIGATION_CHANGED = "NAVIGATION_CHANGED";

  /**
   * Lazily creates panels and caches them.
   */
  private JPanel getPanel(int index) {
    switch (index) {
    
    case 0:
      // Entering page 0 resets the remembered values to the latest preview results, so the next
      // visit to page 1 starts from them.
      fRememberedHeaderLines = fHeaderLines;
      fRememberedDelim = fDelim;

      if (fPanel0 == null) {
        fPanel0 = new DataSourceSelectionPanel(this,  
                                               fImportProxy, 
                                               fSuppliedFile,
                                               fForceClipboard);
        fPanel0.addPropertyChangeListener(NAVIGATION_CHANGED, this);
      } // lazily create this reply panel, otherwise, keep existing one

      return fPanel0;
    
    case 1:
      // A clipboard import uses no file; otherwise the supplied file is used, falling back to a
      // File for MatlabPath.getCWD().
      File file = null;
      if (fForceClipboard)
        file = null;
      else {
        file = fSuppliedFile;
        if (file == null)
          file = new File(MatlabPath.getCWD());
      }
      
      if (fPanel1 == null) {
        fPanel1 = new DataInterpretationPanel(fImportProxy,
                                              file, 
                                              fDelim, 
                                              fHeaderLines,
                                              fPreviewText,
                                              fVariableNames);
        fPanel1.addPropertyChangeListener(NAVIGATION_CHANGED, this);
      } else {
        // Reinitializes with the remembered delimiter and header lines rather than fDelim and
        // fHeaderLines, keeping what the user set on this page.
        fPanel1.reinitialize(file, fRememberedDelim, fRememberedHeaderLines, fPreviewText, fVariableNames);
      } 
      return fPanel1;
      
    case 2:
      file = null;
      if (fForceClipboard)
        file = null;
      else {
        file = fSuppliedFile;
        if (file == null)
          file = new File(MatlabPath.getCWD());
      }
      
      // Saves panel 1's current settings before leaving it, so a later Back to page 1 shows them.
      if (fPanel1 != null) {
        fRememberedHeaderLines = fPanel1.getHeaderLines();
        fRememberedDelim = fPanel1.getDelimiter();
      }
      
      if (fPanel2 == null) {
        // Variable names come from getCurrentVariableNamesAsArray, which prefers names added
        // through addVariableName over fVariableNames.
        fPanel2 = new VariableSourceSelectionPanel(fImportProxy,  
                                                   getCurrentWorksheetname(),
                                                   file,
                                                   getCurrentVariableNamesAsArray(),
                                                   fVariableSizes, 
                                                   fVariableByteses, 
                                                   fVariableClasses,
                                                   fColHeadersClean, 
                                                   fRowHeadersClean,
                                                   fGenerateCode,
                                                   fIsSynchronous);
        fPanel2.addPropertyChangeListener(NAVIGATION_CHANGED, this);
      } else {
        fPanel2.reinitialize(file, getCurrentWorksheetname(),
                             getCurrentVariableNamesAsArray(),
                             fVariableSizes, 
                             fVariableByteses, 
                             fVariableClasses,
                             fColHeadersClean, 
                             fRowHeadersClean);
      }
      
      return fPanel2;
      
    default:
      return null;
    }
  }
  
  public JPanel getStartupPanel() {
    // Text wins over spreadsheet, which wins over the static flag. For example, headerLines 2
    // gives page 1, while headerLines -1 on a file that is not a spreadsheet, with variable arrays
    // supplied, gives page 2.
    if (fIsText)
      fCounter = 1;
    else if (fIsSpreadsheetFile) // spreadsheet files start on the data source panel
      fCounter = 0;
    else
      fCounter = sStartOnFirstPanel ? 0 : 2;
    return getPanel(fCounter);
  }

  public JPanel getNextPanel() {
    // AML Data Import Wizard = ok, any panel either 0 or 1 goes directly to 2
    if (fCounter == 0 || fCounter == 1)
      fCounter = 2;
    return getPanel(fCounter);
  }

  public JPanel getPreviousPanel() {
    // AML Data Import Wizard = ok, from 2, the previous is NOT 1, the previous is 0 or 1, depending
    if (fCounter == 2) {
      if (fIsText) { // come here from either dipanel or vspanel, so back from vspanel to dipane
        fCounter = 1;
      } else { // fIsText == false then come here from either spwizard or vspanel so back from vspanel to spwiz
        fCounter = 0;    
      }
    }
    return getPanel(fCounter);
  }

  public ImportProxy getImportProxy() {
    return fImportProxy;
  }
    
  public boolean isNextAvailable() {
    // Delegates on pages 0 and 1, whose panels exist once getPanel has returned them; page 2 and
    // the startup value -1 give false.
    switch (fCounter) {
    
    // data source page
    case 0:
      return fPanel0.isNextAvailable();
      
    // data interpretation page
    case 1:
      return fPanel1.isNextAvailable();
    
    // Spreadsheet Wizard page, fPanel1 is for text files only
    case 2:
    default:
      return false;
    }
  }
  
  public boolean isBackAvailable() {
    // Back is offered only on page 2, and only if panel 2 allows it.
    return fCounter == 2 && fPanel2.isBackAvailable();
  }
  
  public boolean isFinishAvailable() {
    switch (fCounter) {
    
    // data source page
    case 0:
      // Page 0 asks a static check on DataSourceSelectionPanel, page 1 never allows finishing, and
      // page 2 always does.
      return DataSourceSelectionPanel.isFinishAvailable();
      
    // data interpretation page
    case 1:
      return false;
      
    // Spreadsheet Wizard page, fPanel1 is for text files only
    case 2:
      return true;
      
    default:
      return false;
    }
  }
  
  public boolean needsBothNextAndFinish() {
    return true;
  }

  public String getName() {
    return ImportUtils.getResource("dialog.title");
  } 
  
  public boolean finish() { 
    // record the definitions
    boolean finish = fPanel2.finish();
    if (finish) {
      cleanup();
    }
    return finish;
  }

  public void cancel() {
    // The cancel request must come before cleanup, which sets the proxy to null.
    fImportProxy.requestCancel();
    cleanup();
  }

  /**
   * Releases the color listeners, each existing panel and then the proxy; afterwards, methods that
   * use a panel or the proxy would find null.
   */
  private void cleanup() {
    // stop listening for color changes in the prefs
    ColorPrefs.removeColorListener("ColorsBackground", this);
    ColorPrefs.removeColorListener("ColorsText", this);
    
    if (fPanel0 != null) {
      fPanel0.cleanup();
      fPanel0 = null;
    }

    if (fPanel1 != null) {
      fPanel1.cleanup();
      fPanel1 = null;
    }
    
    if (fPanel2 != null) {
      fPanel2.cleanup();
      fPanel2 = null;
    } 
    
    fImportProxy.cleanup();
    fImportProxy = null;
  }
  
  public Dimension getPreferredSize() {
    // A fixed size that does not depend on the panels.
    return new Dimension(300, 200); // arbitrary
  }

  // for now, simply passes through the navigation changed event
  public void propertyChange(PropertyChangeEvent evt) {
    // Registered only for NAVIGATION_CHANGED, so each event received is a panel's navigation
    // change.
    notifyNavigationListeners();
  }
  
  /*
   * Callbacks for Swing thread
   * 
   * package protected
   */
  void setPreviewTextContents(String previewText, int headerLines, String delim, String variableNames[]) { 
    // Stored values feed panel 1's creation and the reset on entering page 0; needs panel 0 to
    // exist.
    fPreviewText = previewText;
    fHeaderLines = headerLines;
    fDelim = delim;
    fPanel0.setPreviewTextContents(previewText, true, variableNames, fIsSpreadsheetFile);
  }

  void setPreviewTabList(int index,
                         String variableNames[], 
                         String variableSizes[], 
                         long variableByteses[],
                         String variableClasses[], 
                         String colHeader[], 
                         String rowHeader[],
                         String colHeaderClean[], 
                         String rowHeaderClean[],
                         String string ) { 
    // Keeps copies for building panel 2, but passes the caller's own arrays to panel 0, which
    // receives no sizes or classes.
    fVariableNames = variableNames != null ? variableNames.clone() : null;
    fVariableSizes = variableSizes != null ? variableSizes.clone() : null;
    fVariableByteses = variableByteses != null ? variableByteses.clone() : null;
    fVariableClasses = variableClasses != null ? variableClasses.clone() : null;
    fColHeadersClean = colHeaderClean != null ? colHeaderClean.clone() : null;
    fRowHeadersClean = rowHeaderClean != null ? rowHeaderClean.clone() : null;
    fPanel0.setPreviewTabList(index, variableNames, colHeader, rowHeader, variableByteses, string);
  }

  void setPreviewTabListDelimiter(String variableNames[], 
                                  String variableSizes[], 
                                  long variableByteses[],
                                  String variableClasses[], 
                                  String colHeaders[],
                                  String rowHeaders[],
                                  String colHeaderClean[], 
                                  String rowHeaderClean[]) { 
    // Same storing as setPreviewTabList, but only the names go on, to panel 1, which must exist.
    fVariableNames = variableNames != null ? variableNames.clone() : null;
    fVariableSizes = variableSizes != null ? variableSizes.clone() : null;
    fVariableByteses = variableByteses != null ? variableByteses.clone() : null;
    fVariableClasses = variableClasses != null ? variableClasses.clone() : null;
    fColHeadersClean = colHeaderClean != null ? colHeaderClean.clone() : null;
    fRowHeadersClean = rowHeaderClean != null ? rowHeaderClean.clone() : null;
    fPanel1.setPreviewTabList(variableNames);
  }

  /**
   * Show context-sensitive help to the user.
   */
  public boolean isHelpAvailable() {
    return true;
  }
  
  public void showHelp() {
    // Opens the import wizard topic from the import/export help map.
    MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "import_export"), "matlab_env_import_wizard");
  }

  static void addVariablePreviewData(IVariableContentsOwner owner, ValueSpecification spec, String value) {
    // These overloads forward text, double matrices or int matrices with real and imaginary parts
    // to the owner unchanged.
    owner.addVariablePreviewData(spec, value);
  }
  
  static void addVariablePreviewData(IVariableContentsOwner owner, ValueSpecification spec, double[][] realValue, double[][] imagValue) {
    owner.addVariablePreviewData(spec, realValue, imagValue);
  }
  
  static void addVariablePreviewData(IVariableContentsOwner owner, ValueSpecification spec, int[][] realValue, int[][] imagValue) {
    owner.addVariablePreviewData(spec, realValue, imagValue);
  }

  public void prefChanged(PrefEvent event) {
    // Only the two color keys registered in the constructor trigger a color reset, and only on
    // panels that exist.
    String key = event.getPrefKey();
    
    //watch for the colors changing
    if (key.equals("ColorsBackground") ||
        key.equals("ColorsText")) {
      if (fPanel0 != null)
        fPanel0.resetColors();
      if (fPanel1 != null)
        fPanel1.resetColors();
      if (fPanel2 != null)
        fPanel2.resetColors();
    }
  }
  
  // Configures this wizard to generate code when Finish is pressed.
  public void setGenerateCodeOnFinish(boolean generateCode) {
    // The flag is read when panel 2 is created; an existing panel 2 is told directly.
    fGenerateCode = generateCode;
    if (fPanel2 != null)
      fPanel2.setCodeGenerationRequested(generateCode);
  }
  
  // Indicates whether this wizard should generate code when Finish is pressed.
  public boolean getGenerateCodeOnFinish() {
    return fGenerateCode;
  }
  
  // AML Data Import Wizard
  public void browse() {
    // Valid only on page 0, and needs panel 0.
    assert(fCounter == 0);
    fPanel0.browse();
  }

  public String getCurrentWorksheetname() {
    return fCurrentWorksheetname;
  }

  public void setCurrentWorksheetname(String fCurrentWorksheetname) {
    // Read when entering page 2 to build or reinitialize panel 2; starts as "".
    this.fCurrentWorksheetname = fCurrentWorksheetname;
  }

  public List<String> getCurrentVariableNames() {
    return fCurrentVariableNames;
  }

  public void clearCurrentVariableNames() {
    // Keeps the list, even when empty, so getCurrentVariableNamesAsArray then returns an empty
    // array rather than fVariableNames.
    if (fCurrentVariableNames != null)
      fCurrentVariableNames.clear();
  }
  
  public void addVariableName(String name) {
    // The list is created on first add; duplicates are kept in order.
    if (fCurrentVariableNames == null)
      fCurrentVariableNames = new ArrayList<String>();
    fCurrentVariableNames.add(name);
  }

  public boolean isSpreasheetFile() {
    return fIsSpreadsheetFile;
  }

  public String[] getCurrentVariableNamesAsArray() {
    // With no names ever added, returns the fVariableNames array itself. Otherwise it builds a new
    // array: after adding "a" then "b", it returns {"a", "b"}.
    if (fCurrentVariableNames == null)
      return fVariableNames;
    Object obj[] = fCurrentVariableNames.toArray();
    String variableNames[] = new String [obj.length];
    int i = 0;
    for (Object o : obj) {
      variableNames[i++] = (String)o;
    }
    return variableNames;
  }
}

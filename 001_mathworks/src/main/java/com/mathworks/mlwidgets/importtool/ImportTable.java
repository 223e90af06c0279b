/*
 * Swing spreadsheet table that previews file data for import into MATLAB, with the selection held
 * by an ImportSelectionManager whose row and column models replace the JTable's own. The user
 * picks cells and names the target variables, either per column in the header or as one group name
 * for matrix, cell-array and string-array layouts. Names are validated on the MATLAB thread by
 * MatlabWorker subclasses and checked against a cached whos listing to set warning flags.
 * Importing passes the selected ranges and names to the AbstractFileTableModel on the MATLAB
 * thread, and the result is handled back on the event thread, where it may show an acknowledgement
 * window. Zoom, hover glow, tooltips, clipboard copy and key remapping sit on top, while
 * subclasses supply renderers, actions and the context menu.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabException;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.spreadsheet.AbstractSpreadsheetTable;
import com.mathworks.widgets.spreadsheet.CellLocation;
import com.mathworks.widgets.spreadsheet.IHeaderRenderer;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;

import java.awt.AWTEvent;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Abstract hooks such as installEditorsAndRenderersForFormat, createColumnHeaderRenderer,
 * initActions and setupContextMenu are called from this class's constructor, so subclass overrides
 * run before the subclass's own field initialisers have executed. Many methods cast getModel() to
 * AbstractFileTableModel, so the table is only fully usable with a model of that type.
 */
public abstract class ImportTable extends AbstractSpreadsheetTable
    implements WorkspaceObserver, Importer, AbstractFileTableModel.WorksheetCachedDataListener {

    //  Listeners when cached data in the TableModel changes.
    protected List<AbstractFileTableModel.WorksheetCachedDataListener> fWorksheetCachedDataListeners =
                         new ArrayList<AbstractFileTableModel.WorksheetCachedDataListener>();                     
    
    /**
     * The two selection listeners in the constructor enable this action only while the import
     * selection is non-empty, and they dereference it whenever MATLAB is available, so it must
     * exist before the first selection change.
     */
    protected CopyAction fCopyAction;
 
    protected WorksheetMouseListener fWorksheetMouseListener;
    
    /**
     * Flipped by every key event whose code is TAB. Each second such event moves focus to the next
     * component, so a key press and its matching release together move focus once.
     */
    protected boolean fTABFocusKeyHit = false;

    /**
     * -1 means no row is highlighted; the value is only stored and read back through the setter
     * and getter.
     */
    private int fVariableNamesHighlightRow = -1;
    /**
     * User-edited names keyed by column index. A column has an entry only while its name differs
     * from the clash-adjusted default (see setColumnVariableName), and filterColumnVarNames gives
     * these entries priority over defaults.
     */
    private HashMap<Integer, String> fColumnVarNames =
                                         new HashMap<Integer, String>();

    /**
     * Rebuilt by updateWarningIcon: a column maps to true when its user-edited name matches a
     * workspace variable, and only the COLUMNVECTORS layout ever adds entries.
     */
    private HashMap<Integer, Boolean> fColumnVarNameWarningStates =
                                           new HashMap<Integer, Boolean>();
    /**
     * Group variable name typed by the user; while it is null, getMatrixVariableName falls back to
     * fDefaultMatrixVarName.
     */
    private String fMatrixVarName;
    private String fDefaultMatrixVarName;
    /**
     * True while the group name matches a workspace variable; updateWarningIcon keeps it current
     * and redraws the VariableNamePanel whenever it flips.
     */
    private boolean fMatrixVarNameWarningState = false;

    /* the internal selection model used exclusively for import */
    protected ImportSelectionManager fImportSelectionModel;

    /**
     * Output layout; it decides whether column names or the single group name are used for import
     * and which warnings updateWarningIcon computes.
     */
    private ImportClient.TargetType fTargetType = ImportClient.TargetType.TABLE;

    /**
     * Needed by updateWarningIcon for group-name warnings and by processMatrixVarNameEdit; while
     * it is null, group-name warning flags are not updated.
     */
    private VariableNamePanel fVariableNamePanel;

    /**
     * Built before initActions in the constructor so subclass actions can refer to it; cleanup
     * disposes its frame and the popup menu.
     */
    protected ImportAction fImportAction;
    /**
     * Created lazily by refreshSelectionEffects and shared with the HoverTimer, which keeps the
     * instance it was given at creation.
     */
    protected ImportCellRenderer fCellRenderer; // cell renderer class for cell selection

    /**
     * When true, mouse and motion events go only to fWorksheetMouseListener and the JTable's
     * default selection handling is skipped.
     */
    protected boolean fPreventDefaultSelection = false;
    
    /**
     * Added to fScaleFactor on each zoom step, so every step changes the scale by one tenth of the
     * default size.
     */
    protected static final double ZOOM_OUT_SCALE_FACTOR = -0.1;
    protected static final double ZOOM_IN_SCALE_FACTOR = 0.1;

    /**
     * Maximum number of cells CopyAction writes to the clipboard; larger selections are cut down
     * to about this many cells.
     */
    private static double COPYCELLTHRESHOLD = 10000.0;
    	
    // Keeps track of the variables imported into MATLAB in this session
    // and not available from the who call
    protected static List<String> sImportedVariableNames = new ArrayList<String>();
    /**
     * Written by workspaceUpdate and by VarNameUpdateWorker on the MATLAB thread and read on the
     * event thread; being volatile, each thread sees the latest reference.
     */
    protected volatile WhosInformation fCachedWhosInformation;

    /**
     * Pixels probed on each side of the pointer by isResizingColumn; a column border within this
     * distance turns a header press into a resize instead of a selection.
     */
    protected static final int COLUMN_RESIZE_TOLERANCE = 3;

    protected transient MouseListener fTmel;
    protected transient MouseAdapter fThmel;

    /**
     * Table point of the last popup-trigger event, recorded by processMouseEvent before the popup
     * is processed.
     */
    protected Point fMouseReleasedLocation;                
    /**
     * Header point of the last mouse release, recorded before the base listener handles the
     * release.
     */
    protected Point fHeaderMouseReleaseLocation;

    //  the temporary selection model is used for temporary selection
    private IntervalSelectionModel fTemporarySelectionModel =
        new IntervalSelectionModel();

    /**
     * Used only as a container for the temporary column selection filled by
     * setTemporarySelectedRanges; it is not installed on the table, so the real column selection
     * is unaffected.
     */
    private TableColumnModel fTemporarySelectionColumnModel =
        new DefaultTableColumnModel();

    //  timer for hover events
    private HoverTimer fHoverTimer;

    // screen location of the popup menu when it was last hidden
    private Point fLastPopupMenuLocation;

    /**
     * Default cut-off for truncateString: longer strings keep their first 30 characters followed
     * by " ...".
     */
    protected final static int MAX_STR_LEN = 30;

    /**
     * The font, row height and column-0 width captured on the first zoom; every later zoom scales
     * from these values, so rounding does not compound across steps.
     */
    private Font fDefaultFont;
    private int fDefaultRowHeight;
    private int fDefaultColumnWidth;
    
    /**
     * Current zoom multiple; zoom refuses any step that would take it below SCALE_LOWER_LIMIT or
     * above SCALE_UPPER_LIMIT.
     */
    private double fScaleFactor = 1;

    private static final double SCALE_LOWER_LIMIT = 0.5;
    private static final double SCALE_UPPER_LIMIT = 4.0;

    /**
     * The acknowledgement window from the latest successful import; each import replaces it, and
     * cleanup calls its cleanup.
     */
    private FadingAcknowledgementWindow fFadingWindow = null;
    
    /**
     * Set to true by userClearAllSelection; this class does not set it back to false.
     */
    protected boolean fSelectionClearedByUser = false;

    /**
     * True only while userClearAllSelection is running clearAllSelection, so selection listeners
     * can tell a user clear from a programmatic one.
     */
    protected boolean fClearSelectionInProgress = false;
    
    /**
     * Copied into every VarNameUpdateWorker by validateVariableName; when a worker is in
     * initialise mode and this is set, the worker calls this MATLAB function with the file name,
     * sheet name and the tab number plus one.
     */
    private String fVarNameGeneratorFcn = null;
    private String fFilename = null;
    private String fSheetName = null;
    private int fTabNumber = 0;

    /**
     * Cache for getCurrTextType; a call with updateCurrTextType false reuses it once it is
     * non-null.
     */
    protected String fCurrTextType = null;
    
    /**
     * Results of the readtable queries made by usingReadtableImport, shared by every table in the
     * process.
     */
    protected static boolean sUsingReadtableSpreadsheet = true;

    protected static boolean sUsingReadtableText = true;
    
    /**
     * Controls whether usingReadtableImport queries MATLAB again; it stays false after an
     * exception inside the MATLAB calls, so the next call retries.
     */
    protected static boolean sUsingReadtableInitialized = false;

    /**
     * Fallbacks applied when MATLAB is unavailable or the query cannot be completed in time.
     */
    protected static boolean sDefaultUsingReadtableSpreadsheet = true;

    protected static boolean sDefaultUsingReadtableText = true;

    protected static final String DEFAULT_TEXT_TYPE = "string";
    
    /**
     * The order matters: renderers come before the header, the import action before initActions,
     * and the import selection models replace the default ones before their listeners are
     * attached.
     */
    public ImportTable(TableModel model) {
      super(model);
      installEditorsAndRenderersForFormat();
      setHorizontalAutoScrollEnabled(true);

      // A header bound to the column model with reordering turned off, so view column indices stay
      // equal to the indices used as keys in the name and warning maps.
      JTableHeader wsch = new JTableHeader(getColumnModel());
      wsch.setOpaque(false);
      wsch.setReorderingAllowed(false);
      wsch.setTable(this);
      setTableHeader(wsch);
      fHeaderRenderer = createColumnHeaderRenderer(this);
      getTableHeader().setDefaultRenderer(fHeaderRenderer);
      fEditable = false;

      // Necessary to get TAB navigation to iterate across cell spreadsheet components
      setFocusTraversalKeysEnabled(false);
        
      // Create import action instance before initializing action bindings
      fImportAction = new ImportAction(this);
      initActions();
        
      bindKeysAsPerSpreadsheet();
      setupContextMenu();
      setupTableMouseHeaderListener();

      // Workspace updates are registered only when MATLAB is present; cleanup removes the
      // registration.
      if (Matlab.isMatlabAvailable()) {
        MatlabWorkspaceListener.addWorkspaceChangeObserver(this);
      }

      // on mac we need to use the new header grid color for all table cells
      if (PlatformInfo.isMacintosh() && Matlab.isMatlabAvailable()) {
        setGridColor(fHeaderRenderer.getPreferredGridColor());
      }
      // The manager owns both selection models; installing its column model here and its row model
      // below makes every standard JTable selection call update the import selection.
      fImportSelectionModel = new ImportSelectionManager(this);
      getColumnModel().setSelectionModel(fImportSelectionModel.getColumnSelectionModel());
      fImportSelectionModel.getColumnSelectionModel().addListSelectionListener(
         new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent ex){
               // getMousePosition is null when the pointer is outside the table, so a column
               // selection change refreshes hover effects only for a pointer inside it.
               if (getMousePosition() != null) {
                  refreshSelectionEffects(getMousePosition());
               }
               if (Matlab.isMatlabAvailable()) {
                   fCopyAction.setEnabled(!fImportSelectionModel.isSelectionEmpty());
               }
               // The header is repainted as well so header cells redraw with the new column
               // selection.
               getTableHeader().repaint();
               repaint();
         }});
      setSelectionModel(fImportSelectionModel.getRowSelectionModel());
      fImportSelectionModel.getRowSelectionModel().addListSelectionListener(
         new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent ex){
               if (Matlab.isMatlabAvailable()) {
                   fCopyAction.setEnabled(!fImportSelectionModel.isSelectionEmpty());
               }
               // Unlike the column listener, this passes a null position straight through, which
               // makes refreshSelectionEffects clear the highlight, glow, hover and tooltip.
               refreshSelectionEffects(getMousePosition());
               repaint();
         }});

      fWorksheetMouseListener = new WorksheetMouseListener(this);
      // Enabling these masks makes AWT deliver mouse and motion events to the processMouseEvent
      // and processMouseMotionEvent overrides below even before any listener is added.
      enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

      addMouseWheelListener(new MouseWheelListener(){    
         public void mouseWheelMoved(MouseWheelEvent e){     
            // Only a wheel event whose modifiers are exactly Ctrl zooms: a negative rotation zooms
            // in by 0.1, and a positive one zooms out by 0.1.
            if (e.getModifiers() == KeyEvent.CTRL_MASK){
               int notches = e.getWheelRotation();
               zoom(notches < 0 ? ImportTable.ZOOM_IN_SCALE_FACTOR : ImportTable.ZOOM_OUT_SCALE_FACTOR);       
            } else {
               // Other wheel events are re-dispatched to the parent container so scrolling still
               // works, and are then fed to the worksheet listener as a move so hover effects
               // follow the cell now under the pointer.
               if (getParent() != null) {
                  getParent().dispatchEvent(e);
               }
               if (fWorksheetMouseListener != null) {
                  fWorksheetMouseListener.mouseMoved(e);
               }
            }
         }

      });    

      addKeyListener(new KeyAdapter(){
         public void keyPressed(KeyEvent e){
           super.keyPressed(e);
           if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
              userClearAllSelection();
           }
         }

      });

      // Only an AbstractFileTableModel gets this table as a cached-data listener; the casts in
      // later methods assume that model type anyway.
      if (model instanceof AbstractFileTableModel ) {
         ((AbstractFileTableModel)model).addWorksheetCachedDataListener(this);
      }
      addMouseMotionListener(fWorksheetMouseListener);
    }

    /**
     * One listener instance handles presses, releases, drags and moves on the header; subclasses
     * may override this method to install a different listener.
     */
    protected void setupTableMouseHeaderListener() {
        fThmel = new TableHeaderMouseEventListener();
        getTableHeader().addMouseListener(fThmel);
        getTableHeader().addMouseMotionListener(fThmel);
    }

    protected abstract void initActions();

    protected abstract void setupContextMenu();

    private HashMap<Integer, String> getColumnVarNames() {
       return fColumnVarNames;
    }

    /**
     * Delegates to the model, passing the row selection model so the model can decide based on the
     * selected rows.
     */
    boolean allowColumnExcludeRuleEvaluation(){
      return ((AbstractFileTableModel)getModel()).allowColumnExcludeRuleEvaluation(getSelectionModel());
    }

    /**
     * Copies the model's default names for the given row. When the target type avoids all shadows,
     * the first 100 names pass through genVarName so they do not collide with workspace variables,
     * and later columns keep their raw defaults. Returns null when the model has no defaults.
     */
    private String [] getDefaultColumnVarNames(int rowDisplay){
      String [] colvars = ((AbstractFileTableModel)getModel()).getDefaultColumnVarNames(rowDisplay);
      if (colvars == null) {
         return null;
      }
      String [] cols = Arrays.copyOf(colvars,colvars.length);

      ImportClient.TargetType tt = getTargetType();
      if (tt != null && tt.getAvoidShadowLevel() == AbstractFileTableModel.AvoidShadowLevel.AVOID_ALL_SHADOWS ) {
         // The cap bounds the work, since each genVarName call may probe the cached whos names
         // several times.
         for (int i = 0; i < (cols.length > 100 ? 100: cols.length); i++) {
            cols[i] = genVarName(colvars[i]);
         }
      }
      return cols;
    }

    /**
     * Unlike getNonConflictingColumnVariableNamesArray, the defaults here come straight from the
     * model without clash adjustment.
     */
    public String[] getColumnVariableNamesArray(){
      // only filters columns
      return filterColumnVarNames(((AbstractFileTableModel)getModel()).getDefaultColumnVarNames(getHeaderRow()));
    }

    /** 
      Returns the column names, with the default names adjusted to avoid
      conflicts with existing workspace variables.
     **/
    public String[] getNonConflictingColumnVariableNamesArray(){
      // only filters columns
      return filterColumnVarNames(getDefaultColumnVarNames(getHeaderRow()));
    }

    /**
     * Builds one name per table column: a user-edited name first, then the supplied default, then
     * VarName with the 1-based column number. For example, column index 4 with neither gives
     * VarName5.
     */
    private String [] filterColumnVarNames(String [] colvars){
      HashMap colvarnames = getColumnVarNames();
      String [] cols = new String[getColumnCount()];
      for (int i = 0; i < cols.length; i++){
         if (colvarnames != null && colvarnames.containsKey(i)) {
            cols[i] = (String)colvarnames.get(i);
         } else if (colvars != null && i < colvars.length) {
            cols[i] = colvars[i];
         } else {
            cols[i] = "VarName" + Integer.toString(i+1);
         }
      }
      return cols;
    }

    public String [] getSelectedColumnVariableNames(){
       return getSelectedColumnVariableNames(false);
    }

    /**
     * Group layouts return the single group name unless all column names are requested; otherwise
     * each selected view column is mapped to its entry in getColumnVariableNamesArray.
     */
    public String [] getSelectedColumnVariableNames(boolean getAllColumnNames){
      if (!getAllColumnNames &&
          (isMatrix() || isCellArray() || isStringArray()))
      {
         return new String[] {getMatrixVariableName()};
      } 
      int [] selcols = getSelectedColumns();
      String [] varcolnames = new String[selcols.length];
      String [] colnames = getColumnVariableNamesArray();
      for (int i = 0; i < selcols.length; i++) {
         varcolnames[i] = colnames[selcols[i]];
      }
      return varcolnames;
   }

    /**
     * Returns the selected row intervals with the header row cut out when it is both excluded and
     * selected. With header row 3: [1,5] becomes [1,2] and [4,5]; [3,6] becomes [4,6]; [0,3]
     * becomes [0,2]; and [3,3] is dropped.
     */
    public List<int []> getSelectedRowsAfterRules() {
       if (getSelectedRowCount() <= 0) {
          return new ArrayList<int []>();
       }
       List<int[]> selectedRows = ((IntervalSelectionModel)getSelectionModel()).getSelectedIntervals();
       List<int[]>  rowsAfterRules = new ArrayList();
       int headerRow = getHeaderRow();
       // With no excluded, selected header row, the list from the selection model is returned
       // unchanged.
       if (!isHeaderRowExcluded() || !isRowSelected(headerRow)) {
          rowsAfterRules = selectedRows;
       } else { // split the selected row ranges around the headers
          for(int i = 0; i < selectedRows.size(); i++) {
              int selrowstart = selectedRows.get(i)[0];
              int selrowend = selectedRows.get(i)[1];
              if (selrowstart > headerRow || selrowend < headerRow){
                 rowsAfterRules.add(selectedRows.get(i));
              } else {
                 if (selrowstart == selrowend) {
                       continue;
                    }
                    int range1rowstart = selrowstart;
                    int range1rowend;
                    int range2rowstart;
                    int range2rowend = selrowend;
                    // range1 is the part before the header, or the part after it when the interval
                    // starts at the header row.
                    if (selrowstart < headerRow) {
                       range1rowend = headerRow - 1;
                    } else {
                       range1rowstart = headerRow + 1;
                       range1rowend = selrowend;
                    }
                    if (selrowend > headerRow) {
                       range2rowstart = headerRow+1;
                    } else {
                       range2rowend = headerRow-1;
                       range2rowstart = range1rowstart;
                    }
                    // Equal starts mean the interval touches the header on only one side, so a
                    // single trimmed interval is added instead of two.
                    if (range2rowstart != range1rowstart) {
                       rowsAfterRules.add(new int[] {range1rowstart,range1rowend});
                       rowsAfterRules.add(new int[] {range2rowstart,range2rowend});
                    } else {
                       rowsAfterRules.add(new int[] {range1rowstart,range2rowend});
                    }
                 }
             }
        }       
        return rowsAfterRules;
    }

    /**
     * The result is the number of intervals after the header split, for example 2 for [1,2] and
     * [4,5], and 0 when nothing is selected.
     */
    public int getSelectedRowCountAfterRules(){
       List<int[]> rows = getSelectedRowsAfterRules();
       return (rows != null) ? rows.size() : 0;
    }

    void setCachedWhosInformation(WhosInformation whos){
       fCachedWhosInformation = whos;
    }

    public void setColumnVarNames(HashMap<Integer, String> vnames){
      fColumnVarNames = vnames;
    }

    /**
     * A name is stored only when it differs from that column's clash-adjusted default, so typing
     * the default back removes the override and filterColumnVarNames falls back to the default.
     * When there are no defaults, the name is always stored.
     */
    public void setColumnVariableName(int col,String vname) {
       if (fColumnVarNames.containsKey(col)) {
          fColumnVarNames.remove(col);
       }
       String [] defaultcols = getDefaultColumnVarNames(getHeaderRow());
       if ((defaultcols != null) && vname.equals(defaultcols[col]) ) {
          return;
       }
       fColumnVarNames.put(col,vname);
    }

    public HashMap<Integer, Boolean> getColumnVarNameWarningStates(){
      return fColumnVarNameWarningStates;
    }

    public void setColumnVarNameWarningStates(HashMap<Integer, Boolean> warnings){
      fColumnVarNameWarningStates = warnings;
    }

    public void setMatrixVariableName(String name) {
       fMatrixVarName = name;
    }

    public void setDefaultMatrixVariableName(String name) {
       fDefaultMatrixVarName = name;
    }
    
    /**
     * The user's name wins; if both are null the result is null.
     */
    public String getMatrixVariableName(){
       return (fMatrixVarName != null) ? fMatrixVarName : fDefaultMatrixVarName;
    }

    public String getDefaultMatrixVariableName() {
       return fDefaultMatrixVarName;
    }

    public boolean isMatrixVarNameWarningState(){
      return fMatrixVarNameWarningState;
    }

    public void setMatrixVarNameWarningState(boolean state){
      fMatrixVarNameWarningState = state;
    }

    public ImportClient.TargetType getTargetType(){ 
      return fTargetType;
    }

    /**
     * Recomputes the warnings for the new layout first, then, with a VariableHeaderRenderer, shows
     * the column-name row only for layouts that use column names and hides group names for
     * COLUMNVECTORS.
     */
    public void setTargetType(ImportClient.TargetType tt){
      fTargetType = tt;
      updateWarningIcon();
      if (fHeaderRenderer instanceof VariableHeaderRenderer) {
         ((VariableHeaderRenderer)fHeaderRenderer).setVariableNamesVisible(tt.usesColumnNames());
         ((VariableHeaderRenderer)fHeaderRenderer).setGroupNamesVisible(tt != ImportClient.TargetType.COLUMNVECTORS);
      }
    }

    public ImportSelectionManager getImportSelectionModel() {
       return fImportSelectionModel;
    }

    public void setImportSelectionModel(ImportSelectionManager importSelectionModel) {
       fImportSelectionModel = importSelectionModel;
    }

    public  VariableNamePanel getVariableNamePanel() {
       return fVariableNamePanel;
    }  

    public  void setVariableNamePanel(VariableNamePanel vnp) {
       fVariableNamePanel = vnp; 
    }

    /**
     * Stores the panel as well as returning it; updateWarningIcon and processMatrixVarNameEdit
     * rely on that stored reference.
     */
    protected VariableNamePanel createVariableNamePanel(SpreadsheetScrollPane scrollpane, String title) {
       fVariableNamePanel = new VariableNamePanel(scrollpane, this, title);
       return fVariableNamePanel;
    }

    protected abstract IHeaderRenderer createColumnHeaderRenderer(JTable table);


    protected abstract void installEditorsAndRenderersForFormat();

    /**
     * The cache is replaced at once on the calling thread, while the warning refresh is posted to
     * the event thread because it repaints Swing components.
     */
    public void workspaceUpdate(WorkspaceChange mdc, WhosInformation whos){
      fCachedWhosInformation = whos;
      SwingUtilities.invokeLater(
      new Runnable(){
         public void run() {
          updateWarningIcon();
         }
      });
    }

    /**
     * Names imported in this session are removed from the whos names first, so variables created
     * by the tool itself raise no warning. Until a whos listing is cached, this does nothing.
     */
    public void updateWarningIcon(){
      if (fCachedWhosInformation != null) {
         List<String> additionalDynamicNames = new ArrayList<String>();
         for (int i = 0; i < fCachedWhosInformation.size(); i++) {  
            if (!sImportedVariableNames.contains(fCachedWhosInformation.getName(i))) {
               additionalDynamicNames.add(fCachedWhosInformation.getName(i)); 
            }
         }
         updateWarningIcon(additionalDynamicNames);
      }

    }

    /**
     * The list is static and shared by every table, so each name imported anywhere is skipped by
     * all clash checks; duplicates are not added twice, and cleanup on any table clears the whole
     * list.
     */
    static void commitVariableNames(String [] varnames) {
       for (String name: varnames) {
          if (!sImportedVariableNames.contains(name)) {
             sImportedVariableNames.add(name);
          }
       }
    }

    /**
     * A clone of the old flags is compared with the rebuilt map so the header repaints only when a
     * flag actually changed. Only user-edited names in the COLUMNVECTORS layout can be flagged.
     */
    void updateWarningIcon(List<String> additionalDynamicNames){
     HashMap<Integer, Boolean> warnings = (HashMap<Integer, Boolean>)fColumnVarNameWarningStates.clone();
     if (fTargetType == ImportClient.TargetType.COLUMNVECTORS) {
        fColumnVarNameWarningStates.clear();    
        for (int colIndex : getColumnVarNames().keySet()){
            if (additionalDynamicNames.contains(getColumnVarNames().get(colIndex))) {
               fColumnVarNameWarningStates.put(colIndex,true);
            }
         }
      } else {
         fColumnVarNameWarningStates.clear();
      }
      if (!warnings.equals(fColumnVarNameWarningStates)) {
         getTableHeader().repaint();
      }
      // Without a VariableNamePanel the group-name flag is left as it was.
      if (getVariableNamePanel() == null) {
         return;
      }
      // Layouts using a group name flag it when it appears in the list; any other layout clears a
      // set flag. The panel is revalidated and repainted only when the flag changes.
      if (fTargetType.usesGroupName()) {
         boolean newwarning = additionalDynamicNames.contains(fMatrixVarName);
         if (fMatrixVarNameWarningState != newwarning) {
            fMatrixVarNameWarningState = newwarning;
            getVariableNamePanel().revalidate();
            getVariableNamePanel().repaint();
          }
      } else if (fMatrixVarNameWarningState) {
         fMatrixVarNameWarningState = false;
         getVariableNamePanel().revalidate();
         getVariableNamePanel().repaint();
      }

    }

    public boolean isMatrix(){
       return fTargetType.isMatrix();
    }

     public boolean isStringArray(){
        return fTargetType.isStringArray();
    }


    public boolean isCellArray(){
     return fTargetType.isCellArray();
    }

    public boolean isDataSet(){ 
      return fTargetType.isDataSet();
    }
    public boolean isColumnVectors(){
      return fTargetType.isColumnVectors();
    }
    public boolean isTimeseries(){
     return fTargetType.isTimeseries();
    }


    /**
     * Returns the column's left edge relative to the visible area, also offset by the table's own
     * location, with y always 0. For example, a column at x=300, a view scrolled to x=120 and a
     * table at x=0 give 180.
     */
    public Point getColumnPoint(int col){
      Rectangle r = getCellRect(0,col,true);
      Rectangle visrect = getVisibleRect();
      if (r == null) {
         return null;
      } 
      return new Point(r.x - visrect.x - getLocation().x,0);
    }

    abstract String getAllocationFcn();

    /**
     * A column without an entry counts as having no warning.
     */
    public boolean showColumnHeaderVariableWarning(int col){
      return (fColumnVarNameWarningStates != null) && 
             fColumnVarNameWarningStates.containsKey(col) &&
             fColumnVarNameWarningStates.get(col); 
    }
    
    public boolean showMatrixHeadervariableWarning(){
      return fMatrixVarNameWarningState;
    }


    public int getHeaderRow(){
      return ((AbstractFileTableModel)getModel()).getTopHeaderRow();
    }

    public boolean isHeaderRowExcluded(){
      return isRowExcluded(getHeaderRow());
    }

    /**
     * Layouts are matched by their toString text; an unknown string leaves the target type
     * unchanged.
     */
    void setImportedVariableLayout(String layout){
      // do not fire model change
      for (ImportClient.TargetType lyt : ImportClient.TargetType.values()) {
         if (lyt.toString().equals(layout)) {
            setTargetType(lyt);
            return;
         }
      }
    }


    /**
     * The model changes first so that updateColumnHeader reads the new header row before the
     * header is laid out and repainted.
     */
    void setHeaderRow(int row){
      ((AbstractFileTableModel)getModel()).setHeaderRow(row);
      updateColumnHeader();
      getTableHeader().revalidate();
      getTableHeader().repaint();
    }



    /**
     * Returns false when no listing is cached and for names imported in this session; otherwise it
     * checks the cached whos names, so the answer is only as fresh as the last update.
     */
    public boolean externalVariableExistsInMatlab(String varName) {
      if (fCachedWhosInformation == null || sImportedVariableNames.contains(varName)) {
       return false;
      }
      return fCachedWhosInformation.getNames().contains(varName);
    }

    /**
     * On a clash, trailing digits are stripped and the smallest free positive suffix is appended.
     * With x, x1 and x2 in the workspace, both "x" and "x1" become "x3".
     */
    String genVarName(String name){
      if (!externalVariableExistsInMatlab(name)) {
         return name;
      }
      name =  name.replaceAll("\\d*$","");
      int baseInc = 1;
      while (externalVariableExistsInMatlab(name + Integer.toString(baseInc))) {
         baseInc++;
      }
      return name + Integer.toString(baseInc);
    }

    public abstract void updateColumnHeader();

    abstract boolean isRowExcluded(int row);

    abstract boolean isColumnExcluded(int col);

    abstract ImportCellRenderer getRenderer();

    abstract void setupAdditionalFonts();

    abstract void updateTableBeforeRepaint();

    /**
     * Steps that would leave the [0.5, 4.0] range are ignored. Below scale 1, the font shrinks one
     * point at a time until both the line height and the width of "0.0000" fit the scaled default
     * box; at scale 1 or above, the point size is multiplied and truncated, so 12pt at 1.3 becomes
     * 15pt.
     */
    protected void zoom( double factor ) {
        // Column 0's preferred width is the default for all columns, so after any zoom every
        // column has the same width.
        if ( fDefaultFont == null ) {
            // Save default values
            fDefaultFont = this.getFont();
            fDefaultColumnWidth = this.getColumnModel().getColumn(0).getPreferredWidth();
            fDefaultRowHeight = this.getRowHeight();
        }
        if ((fScaleFactor + factor < SCALE_LOWER_LIMIT) || 
            (fScaleFactor + factor > SCALE_UPPER_LIMIT)
         ) {
            return;
        }

        fScaleFactor += factor;

        ImportCellRenderer renderer = getRenderer();
        Font newFont = fDefaultFont;
        int initialSize = fDefaultFont.getSize();
        if ( fScaleFactor < 1 ) {
            FontMetrics fm = renderer.getFontMetrics( fDefaultFont );
            int height = fm.getHeight();
            int width = fm.stringWidth( "0.0000" );
            // The size floor stops the loop; if no size down to 1 fits, the loop ends having
            // derived a size-0 font.
            while( initialSize >= 1 && !doesFontFit( newFont, (int)(width * fScaleFactor), (int)( height * fScaleFactor )) ) {
                initialSize--;
                newFont = newFont.deriveFont( Font.PLAIN, initialSize );
            }
        } else {
            newFont = newFont.deriveFont( Font.PLAIN, (int)(initialSize * fScaleFactor));
        }
        // Row height and column width are kept at least 1 pixel, even at the smallest scale.
        int rowHeight = (int)(fDefaultRowHeight * fScaleFactor);
        if (rowHeight < 1) {
            rowHeight = 1;
        }
        int columnwidth = (int)(fDefaultColumnWidth * fScaleFactor);
        if (columnwidth < 1) {
            columnwidth = 1;
        }
        setRowHeight(rowHeight);
        for (int i = 0; i < getColumnCount(); i++) {
            getColumnModel().getColumn(i).setWidth(columnwidth);
            getColumnModel().getColumn(i).setPreferredWidth(columnwidth);
        }
        setFont( newFont );
        getTableHeader().setFont( newFont );
        renderer.setFont(newFont);
        // Subclass hooks run after the shared font is set, and layout, revalidation and repaint
        // then pick up the new sizes.
        setupAdditionalFonts();
        doLayout();
        updateTableBeforeRepaint();
        revalidate();
        repaint();
    }

    /**
     * Measures with the renderer's metrics because the renderer draws the cells, testing the line
     * height and the width of the same sample string used in zoom.
     */
    private boolean doesFontFit( Font f, int width, int height ) {
        FontMetrics fm = getRenderer().getFontMetrics( f );
        return fm.getHeight() <= height && fm.stringWidth( "0.0000" ) <= width;
    }

    //stores rows and columns from vertices of selectedCellBlock
    void refreshSelectionEffects(Point point) {
      // Takes a point in table coordinates, where x receives the row and y the column. Over a
      // selected cell, it highlights the contiguous selected block under it (only that one column
      // when the column selection spans several variables), sets a glow border when the pointer is
      // within 5 pixels of the block's outer edge, and shows the cell tooltip. Anywhere else, it
      // clears the highlight, glow, hover and tooltip.
      if (fCellRenderer == null) {
          fCellRenderer = new ImportCellRenderer();
      }
      int x = -1;
      int y = -1;
      if (point != null) {
         x = rowAtPoint(point);
         y = columnAtPoint(point);
      }
      //Only set the cell block if the cell is selected
      //point can be null if the popup menu is being used
      if (point != null && isCellSelected(x, y)) {
         Rectangle cr = getCellRect(x, y, true);
         // The block is first row, last row, first column and last column, which is how the edge
         // tests below index it.
         int[] selectedCellBlock = WorksheetMouseListener.getSelectedCellBlock(this, x, y);
         if (((IntervalSelectionModel)getColumnModel().getSelectionModel())
                .getMultiVariableSelection()) {
             fCellRenderer.setHighlightLocation(selectedCellBlock[0],
                 selectedCellBlock[1], y, y);
         } else {
             fCellRenderer.setHighlightLocation(selectedCellBlock[0],
                 selectedCellBlock[1], selectedCellBlock[2], selectedCellBlock[3]);
         }
         int buffer = 5;
         // Glow applies only at the block's outer edges: for example, the left test fires only for
         // cells in the block's first column, within 5 pixels of their left side.
         if (y == selectedCellBlock[2] && point.x <= cr.x + buffer) {
            // the cursor is positioned off the left side of the cell
            fCellRenderer.setGlowBorderLocation(selectedCellBlock[0],
                selectedCellBlock[1], selectedCellBlock[2], selectedCellBlock[3]);
         } else if (y == selectedCellBlock[3] && 
            point.x >= cr.x + cr.width - buffer) {
            // the cursor is positioned off the right side of the cell
            fCellRenderer.setGlowBorderLocation(selectedCellBlock[0],
                selectedCellBlock[1], selectedCellBlock[2], selectedCellBlock[3]);
         } else if (x == selectedCellBlock[0] && point.y <= cr.y + buffer) {
            // the cursor is positioned off the top of the cell
            fCellRenderer.setGlowBorderLocation(selectedCellBlock[0],
                selectedCellBlock[1], selectedCellBlock[2], selectedCellBlock[3]);
         } else if (x == selectedCellBlock[1] && point.y >= cr.y + cr.height - buffer) {
            // the cursor is positioned off the bottom of the cell
            fCellRenderer.setGlowBorderLocation(selectedCellBlock[0],
                selectedCellBlock[1], selectedCellBlock[2], selectedCellBlock[3]);
         } else {
             // the cursor is within the top, bottom, left and right buffers of the cell
            fCellRenderer.setGlowBorderLocation(-1, -1, -1, -1);
         }
         // A tooltip shortens the initial delay to 150 ms and starts hover tracking; hideToolTip
         // restores the delay to 750 ms.
         String toolTipText = getToolTipString(x,y);
         if ( toolTipText != null) {
            setToolTipText( toolTipText );
            if ( Matlab.isMatlabAvailable() ) {
               ToolTipManager.sharedInstance().setInitialDelay( 150 );
            }
            setHoverAffects( x, y );
         } else {
            hideToolTip();
         }
      } else {
         hideToolTip();
         //deselect all of the cell renderers
         fCellRenderer.setHighlightLocation(-1, -1, -1, -1);
         fCellRenderer.setGlowBorderLocation(-1, -1, -1, -1);
         setHoverAffects( -1, -1 );
      }
      repaint();
    }

    /**
     * The renderer is updated immediately when a hover cell is already set or when hover is being
     * cleared. Only moving onto a cell from no hover waits the timer's 150 ms, after which the
     * timer checks that the pointer is still over the same cell.
     */
    private void setHoverAffects( int row, int col ) {
        // Timer used for setting the effect on hover
        if ( fHoverTimer == null ) {
           fHoverTimer = new HoverTimer( fCellRenderer, this );
        }
        int[] cells = fCellRenderer.getHoverCell();
        if ( (cells[ 0 ] >= 0 && cells[ 1 ] >= 0) || (row < 0 || col < 0 ) ) {
            // Just set the new cell and do a repaint
            fCellRenderer.setHoverCell( row, col );
        } else {
            // User is trying to hover over cell just ensure they are
            // in this cell for at least the time specified in the timer
            fHoverTimer.setCell( row, col );
            fHoverTimer.restart();
        }
    }

    /**
     * Clearing the hover comes first, then the text; the synthetic press sent to the shared
     * ToolTipManager makes it drop any tip already on screen.
     */
    void hideToolTip() {
        setHoverAffects( -1, -1 );

        setToolTipText( null );// will hide the currently visible tooltip
        if ( Matlab.isMatlabAvailable() ) {
            ToolTipManager.sharedInstance().setInitialDelay( 750 );
            // moving off (sort of) metadata, so hide the tooltip
            ToolTipManager.sharedInstance().mousePressed( new MouseEvent(this,MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1,false) );
        }
    }

    public abstract String getToolTipString(int x, int y);

    public static String truncateString(String cellString) {
        return truncateString(cellString, MAX_STR_LEN);
    }

    /**
     * A 35-character string with max 30 returns its first 30 characters followed by " ...", and
     * strings up to max characters are returned unchanged.
     */
    public static String truncateString(String cellString, int max) {
        if (cellString.length() > max) {
            return cellString.substring(0, max) + " ...";
        }
        return cellString;
    }

    /**
     * Places the tip at the horizontal centre of a selected cell, 40 resolution-scaled pixels
     * above the cell's bottom edge. Returning null leaves the position to Swing's default.
     */
    public Point getToolTipLocation( MouseEvent evt )
    {
         int x = rowAtPoint(evt.getPoint());
         int y = columnAtPoint(evt.getPoint());
         if (isCellSelected(x, y)) {
            Rectangle cellRect = getCellRect(x, y, true);
            int tipX = cellRect.x + (cellRect.width / 2);
            int tipY = cellRect.y + cellRect.height - 
                       ResolutionUtils.scaleSize(40);
            return new Point(tipX, tipY);
         } else if (Matlab.isMatlabAvailable()) {
            // moving off (sort of) metadata, so hide the tooltip
            ToolTipManager.sharedInstance().mousePressed( evt );
         }
         return null;
    }

     public AbstractFileTableModel getWorksheetTableModel() {
      return ((AbstractFileTableModel)getModel());
    }

    /**
     * Parses an Excel-style range string into 1-based arrays of start row, start column, end row
     * and end column, clears the selection, then adds each range 0-based and clamped to the table,
     * so [2,1,4,3] selects rows 1 to 3 and columns 0 to 2. Both models are marked as adjusting
     * while ranges are added, so listeners can treat the change as one batch.
     */
    void setSelectedRanges(String rangestring) {
        List<int[]> ranges = ImportToolUtils.fromExcelRange(rangestring);
        boolean oldVicvalue = getColumnModel().getSelectionModel().getValueIsAdjusting();
        boolean oldVisrvalue = getSelectionModel().getValueIsAdjusting();
        getColumnModel().getSelectionModel().setValueIsAdjusting(true);
        getSelectionModel().setValueIsAdjusting(true);
        clearAllSelection();

        if (getRowCount() == 0 || getColumnCount() == 0) {
           return;
        }
        for (int [] range  : ranges) {
         // Ranges whose end row or end column is before 1 are skipped.
         if (range[2] < 1 || range[3] < 1) {
            continue;
         }
         int rowstart = getRowSelectionStart(range);
         int rowend = getRowSelectionEnd(range);
         int colstart = getColumnSelectionStart(range);
         int colend = getColumnSelectionEnd(range);
         addRowSelectionInterval(rowstart,rowend);
         addColumnSelectionInterval(colstart,colend);
       }     
       getColumnModel().getSelectionModel().setValueIsAdjusting(oldVicvalue);
        getSelectionModel().setValueIsAdjusting(oldVisrvalue);
    }

    /**
     * Converts a 1-based start to 0-based, clamping below to row 0 and above to the last row; with
     * 100 rows, a start of 500 gives 99.
     */
    private int getRowSelectionStart(int[] range) {
       return range[0] < 1 ? 
              0 : range[0] > getRowCount() ? getRowCount() - 1 : range[0] - 1;
    }

    /**
     * Converts a 1-based end to 0-based and clamps it to the last row; ends below 1 were already
     * skipped by the caller.
     */
    private int getRowSelectionEnd(int[] range) {
       return range[2] > getRowCount() ? getRowCount() - 1 : range[2] - 1;
    }

    private int getColumnSelectionStart(int[] range) {
       return range[1] < 1 ? 
              0 :  range[1] > getColumnCount() ? getColumnCount() - 1 : range[1] - 1;
    }

    private int getColumnSelectionEnd(int[] range) {
       return range[3] > getColumnCount() ? getColumnCount() - 1 : range[3] - 1;
    }

    /**
     * The flags are set around the clear so listeners fired during it can tell that the user
     * cleared the selection.
     */
    protected void userClearAllSelection() {
       fSelectionClearedByUser = true;
       fClearSelectionInProgress = true;
       clearAllSelection();
       fClearSelectionInProgress = false;
    }

    protected void  clearAllSelection(){
      clearSelection();
    }


    /**
     * Adds Ctrl+Shift+Home, PageDown and PageUp on top of the spreadsheet bindings; the PageDown
     * and PageUp bindings name the pageDown and pageUp methods below.
     */
    protected void bindKeysAsPerSpreadsheet() {
        super.bindKeysAsPerSpreadsheet();
        // Ctrl+Shift+Home extends the selection to cell 0,0
        registerWithInputMap(new AnonNavigationAction(this, "SelectToZeroZero", KeyEvent.VK_HOME, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, false, "selectToZeroZero"));
        registerWithInputMap(new AnonNavigationAction(this, "PageDown", KeyEvent.VK_PAGE_DOWN, 0, false, "pageDown"));
        registerWithInputMap(new AnonNavigationAction(this, "PageUp", KeyEvent.VK_PAGE_UP, 0, false, "pageUp"));

    }

    /**
     * Moves the lead index of the row selection model up one row and scrolls that row into view at
     * the leftmost visible column; nothing happens when the lead is already at row 0 or unset.
     */
    public void arrowUp() {
       Rectangle r = getVisibleRect();
       int col = columnAtPoint(new Point(r.x,r.y));
       int lead = getSelectionModel().getLeadSelectionIndex() - 1;
       if ( lead >= 0) {
          getSelectionModel().setLeadSelectionIndex(lead);
          scrollCellToVisible( lead, col );
          repaint();
       }
    }

    /**
     * Targets the row two viewport heights below the top of the view; scrolling it into view moves
     * the view roughly one page down. Past the last row, rowAtPoint gives -1 and nothing scrolls.
     */
    public void pageDown() {
       Rectangle r1 = getVisibleRect();
       int row = rowAtPoint(new Point(r1.x,r1.y + (2*r1.height)));
       int col = columnAtPoint(new Point(r1.x,r1.y));
       if (row >= 0) {
          scrollCellToVisible( row, col );
       }
    }

    /**
     * Targets the row one viewport height above the top; when that point lies above row 0,
     * rowAtPoint gives -1 and the view does not move.
     */
    public void pageUp() {
       Rectangle r1 = getVisibleRect();
       int row = rowAtPoint(new Point(r1.x,r1.y - (r1.height)));
       int col = columnAtPoint(new Point(r1.x,r1.y));
       if (row >= 0) {
          scrollCellToVisible( row, col );
       }
    }

    /**
     * Extends each selected column interval over every row and then restores the anchor cell. It
     * does nothing with no selected columns, with no rows, or when the column model is not an
     * IntervalSelectionModel.
     */
    public void selectEntireColumns() {
      if (getSelectedColumnCount() == 0) {
         return;
      }
      int rows = getRowCount();
      if (rows == 0) {
         return;
      }
      CellLocation loc = getAnchorLocation();
      TableColumnModel cm = getColumnModel();
      ListSelectionModel lsm =  cm.getSelectionModel();

      if (lsm instanceof IntervalSelectionModel) {
         List<int[]> ranges = ((IntervalSelectionModel)lsm).getSelectedIntervals();
         for (int[] range : ranges) {
            if (range == null || range.length < 2 || range[0] < 0 || range[1] < 0){
               continue;
            }
            addColumnSelectionInterval(range[0],range[1]);
         }
         setRowSelectionInterval(0,rows - 1);
         setAnchorLocation(loc);
      }
   }

    /**
     * Selects every column, re-adds each selected row interval, and restores the anchor cell; the
     * anchor is not restored when the row model is not an IntervalSelectionModel.
     */
    public void selectEntireRows() {
      if (getSelectedRowCount() == 0) {
         return;
      }
      int cols = getColumnCount();
      if (cols == 0) {
         return;
      }
      CellLocation loc = getAnchorLocation();
      setColumnSelectionInterval(0,cols - 1);
      ListSelectionModel lsm =  getSelectionModel();

      if (lsm instanceof IntervalSelectionModel) {
         List<int[]> ranges = ((IntervalSelectionModel)lsm).getSelectedIntervals();
         for (int[] range : ranges) {
             addRowSelectionInterval(range[0],range[1]);
         }
         setAnchorLocation(loc);
      }
   }

  // Adds a Worksheet cached data listener to listen for worksheet events.
  public void addWorksheetCachedDataListener( AbstractFileTableModel.WorksheetCachedDataListener listener ) {
    if ( !fWorksheetCachedDataListeners.contains( listener ) ) {
      fWorksheetCachedDataListeners.add( listener );
    }
  }
 // Removes a Worksheet cached data listener
  public void removeWorksheetCachedDataListener( AbstractFileTableModel.WorksheetCachedDataListener listener ) {
    fWorksheetCachedDataListeners.remove( listener );
  }

  // Notifies all the worksheet cached data listeners
  void fireWorksheetCachedDataListeners( EventObject e ) {
    // Iterating over a copy lets a listener add or remove listeners during notification without a
    // ConcurrentModificationException.
    for ( AbstractFileTableModel.WorksheetCachedDataListener listener : new ArrayList<AbstractFileTableModel.WorksheetCachedDataListener>(fWorksheetCachedDataListeners) ) {
      listener.worksheetCachedDataChanged( e );
    }
  }

   /**
    * Stops the hover timer, disposes the import action's frame and popup, cleans up the
    * acknowledgement window, clears the session-wide imported-name list shared by every table, and
    * unregisters from workspace updates.
    */
   public void cleanup(){
         if (fImportAction != null){
            fImportAction.cleanup();
         }
         if (fHoverTimer != null) {
            fHoverTimer.stop();
            fHoverTimer = null;
         }
         if (fFadingWindow != null) {
            fFadingWindow.cleanup();
         }
         sImportedVariableNames.clear();
         MatlabWorkspaceListener.removeWorkspaceChangeObserver(this);
  }

   /**
    * Registered directly in the input map for Escape, so it calls userClearAllSelection just as
    * the constructor's key listener does.
    */
   protected class ClearAllSelectionAction  extends MJAbstractAction {
     ClearAllSelectionAction() {
        KeyStroke ks = KeyStroke.getKeyStroke("ESCAPE");
        setAccelerator(ks);
        setComponentName("ClearAllSelectionAction");
        setName(ImportToolUtils.getResourceString("ActionNames.clear"));
        registerWithInputMapNoKeyBindingManager(ks, this);
     }
     public void actionPerformed(ActionEvent ex) {
       userClearAllSelection();
     }
   }
   


  //  Basic zoom action
  private class ZoomAction extends MJAbstractAction {

        /**
         * Step added to the scale when the action fires.
         */
        private double fZoomFactor;
        ZoomAction(int keycode, double factor,
                String acceleratorTemplate, String nameTemplate){
            this(keycode,factor,acceleratorTemplate,nameTemplate,false);
        }

        /**
         * With isAlternate the input-map keystroke is Ctrl+Shift+key instead of Ctrl+key, while
         * the advertised accelerator stays Ctrl+key.
         */
        ZoomAction(int keycode, double factor,
                String acceleratorTemplate, String nameTemplate, boolean isAlternate) {
           fZoomFactor = factor;
        setAccelerator(KeyStroke.getKeyStroke(keycode, KeyEvent.CTRL_MASK));
        setComponentName(acceleratorTemplate);
        setName(ImportToolUtils.getResourceString(nameTemplate));
        if (isAlternate) {
                registerWithInputMapNoKeyBindingManager(KeyStroke.getKeyStroke(keycode, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK), this);
        } else {
                registerWithInputMapNoKeyBindingManager(KeyStroke.getKeyStroke(keycode, KeyEvent.CTRL_MASK), this);
        }
    }

        /**
         * Zooms only when the event comes from a menu item; other sources are ignored here, and
         * keyboard zoom is handled in processKeyEvent.
         */
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() instanceof MJMenuItem) {
               // this action is called from the menu item
                zoom(fZoomFactor);
            }
        }

    }

  //  Basic zoom out action
  protected class ZoomOutAction extends ZoomAction {
      public ZoomOutAction() {
         super(KeyEvent.VK_MINUS,
                         ZOOM_OUT_SCALE_FACTOR,
                         "ZoomOutAction",
                         "ActionNames.zoomout" );
      }
  }

  //  Basic zoom in action
  protected class ZoomInAction extends ZoomAction {
      public ZoomInAction() {
          super(KeyEvent.VK_EQUALS,
                  ZOOM_IN_SCALE_FACTOR,
                  "ZoomInAction",
                  "ActionNames.zoomin",
                  true);
         // Also maps Ctrl+Plus to this action through the key-binding setup helper.
         doDeprecatedKeybindingSetup( this,
                                      KeyStroke.getKeyStroke( KeyEvent.VK_PLUS , KeyEvent.CTRL_MASK ),
                                      null );
       }
  }

  public final Action getSelectAllAction() {
      return fSelectAllAction;
  }


  Action getCopyAction() {
    return fCopyAction;
   }
  
  /**
   * Sorting a copy brings equal names together, so one pass over neighbours finds any duplicate:
   * [b, a, b] sorts to [a, b, b]. The first duplicate shows a message and returns false.
   * Comparison is case-sensitive, and the caller's array is not reordered.
   */
  protected boolean validateUniqueNames(String [] names) {
    List<String> sorted = new ArrayList<String>(Arrays.asList(names));
    Collections.sort(sorted);
    for (int i = 1; i < sorted.size(); i++) {
       if (sorted.get(i).equals(sorted.get(i-1))) {
          MJOptionPane.showMessageDialog( getTopLevelAncestor(),
                                          ImportToolUtils.getResourceString("messages.dupvars"),
                                          ImportToolUtils.getResourceString("error.title"),
                                          MJOptionPane.INFORMATION_MESSAGE
                                        );
           return false;
       }
    }
    return true;
  }



  /**
   * Returns true when the selection reaches outside the model's cached data, since rules cannot be
   * checked there. Otherwise every selected cell is scanned until one has exactly the given rule
   * class, so the cost grows with the number of selected cells.
   */
  boolean isRuleClassAppliedToSelection(Class ruleClass) {
      IntervalSelectionModel isrm = (IntervalSelectionModel)getSelectionModel();
     IntervalSelectionModel iscm = (IntervalSelectionModel)getColumnModel().getSelectionModel();
      if (!getWorksheetTableModel().isSelectionInCachedArray(isrm,iscm)) {
         // return true so we know for sure that selecting the rules is disabled
         return true;
      }

      List<int[]> selrows = isrm.getSelectedIntervals();
      List<int[]> selcols = iscm.getSelectedIntervals();

      for (int []selrow : selrows) {
         for (int []selcol : selcols) {
            for( int row = selrow[0]; row <= selrow[1]; row++) {
               for (int col = selcol[0]; col <= selcol[1]; col++) {
                  if (getWorksheetTableModel().getRuleClassAt(row,col) == ruleClass) {
                     return true;
                  }
               }
            }
         }
      }
      return false;
  }

  /**
   * Assumes the header renderer is a VariableHeaderRenderer; any header edit in progress is
   * committed before names are read.
   */
  void stopHeaderEditing() {
     ((VariableHeaderRenderer)fHeaderRenderer).fireEditingStopped();
  }
  
  /**
   * On the event thread: commit header edits, collect the names of all selected columns, reject
   * duplicates when column names are used (re-enabling the source), and choose the group name or
   * the column names as output names. The worker then imports on the MATLAB thread and handles its
   * result back on the event thread.
   */
  public void importData(final ImportDataSource src) {
      stopHeaderEditing(); 
      // True requests column names even for group layouts, because the model receives both the
      // output names and the column names.
      final String [] varnames = getSelectedColumnVariableNames(true);

      if (getTargetType().usesColumnNames() && !validateUniqueNames(varnames)) {
         src.setEnabled(true);
         return;
      }
      final String [] outVarnames;
      
      if (getTargetType().usesGroupName()) {
         outVarnames = new String[] {getMatrixVariableName()};
      } else {
         outVarnames = varnames;
      }
      MatlabWorker worker = new MatlabWorker() {

        public Object runOnMatlabThread() {
            try {
                // Ranges and cell count are read on the MATLAB thread once the worker runs, so
                // they reflect the selection at that moment.
                String [][] allocationRanges = fImportSelectionModel.getSelectedRangeArray();
                int numcells = fImportSelectionModel.getSeletedCellCount();
                return getWorksheetTableModel().importData(outVarnames, varnames, 
                                                            getAllocationFcn(),
                                                            allocationRanges, 
                                                            numcells, ImportTable.this);
             } catch (Exception e) {
                // An exception is returned as the result so the event-thread half can report it.
                return e;
             }
          };

        // The source is re-enabled first, whatever the outcome. A MatlabException shows MATLAB's
        // own message; any other exception shows a generic import error.
        public void runOnAWTEventDispatchThread(Object result) {
            src.setEnabled(true);
            if (result instanceof Exception) {
                if (result instanceof MatlabException) {
                    MJOptionPane.showMessageDialog(
                        SwingUtilities.getWindowAncestor(ImportTable.this),
                        ((MatlabException)result).getMessage(),
                        ImportToolUtils.getResourceString("error.title"),
                        MJOptionPane.OK_OPTION);
                } else {
                    MJOptionPane.showMessageDialog(
                        SwingUtilities.getWindowAncestor(ImportTable.this),
                        ImportToolUtils.getResourceString("error.import"),
                        ImportToolUtils.getResourceString("error.title"),
                        MJOptionPane.OK_OPTION);
                }
                return;
            }
            if (result == null) return;
            // The result must be an array of names followed by an array of values; anything
            // shorter, null or empty ends silently without recording names.
            Object [] outputs = (Object[])result;
            if (outputs.length < 2 || outputs[0] == null || outputs[1] == null) {
                return;
            }
            Object[] values = (Object[])outputs[1];
            String[] newVarNames = (String[])outputs[0];
            if (values.length == 0 || newVarNames.length == 0) {
                return;
            }
            // Recording the names stops updateWarningIcon and genVarName from treating these new
            // variables as clashes.
            commitVariableNames(newVarNames);
            // The acknowledgement is placed just below the importing component, in screen
            // coordinates, and is shown only off Macintosh and when translucency is supported.
            if (!PlatformInfo.isMacintosh() && Fader.isTranslucencySupported()) {
                Point location = new Point(0, src.getImportingComponent().getHeight());
                SwingUtilities.convertPointToScreen(location,src.getImportingComponent());
                fFadingWindow = new FadingAcknowledgementWindow(
                    (Frame) SwingUtilities.getWindowAncestor(ImportTable.this));
                fFadingWindow.setVariableContent(newVarNames, values);
                fFadingWindow.setLocation(location);
                fFadingWindow.show();
            }
       }
    };

    worker.start();  
    }

    public void setVariableNamesHighlightRow(int row) {
        fVariableNamesHighlightRow = row;
    }

    public int getVariableNamesHighlightRow() {
        return fVariableNamesHighlightRow;
    }
    
    public abstract void generateMatlabFunction(String iOutputVarName);
    
    public abstract void generateMatlabScript();
    
    /**
     * Turns header clicks inside the renderer's selection area into column selections that cover
     * whole columns.
     */
    protected class TableHeaderMouseEventListener extends AbstractTableHeaderMouseEventListener {

    protected TableHeaderMouseEventListener() {
        super(ImportTable.this);
    }

       /**
        * Converts the point to coordinates relative to the header cell, which is what the
        * renderer's hit test expects.
        */
       private boolean inSelectionArea(int col, Point p) {
         JTableHeader th = getTableHeader();
         Rectangle headerrect = th.getHeaderRect(col);
         Point translatedpoint = new Point(p.x - headerrect.x, p.y - headerrect.y);
         return ((VariableHeaderRenderer)fHeaderRenderer).isSelectionArea(translatedpoint,col,
               getColumnModel().getColumn(col).getHeaderValue());
       }
        
        /**
         * Popup triggers end early, as do presses outside the selection area or on a column
         * border. Shift extends from the anchor: with the anchor selected, the old anchor-to-lead
         * range is removed and anchor-to-column added, so anchor 2, lead 4 and a Shift-click on 6
         * leave 2 to 6 selected. Ctrl, or Cmd on Macintosh, toggles one column. Rows are filled
         * for all columns only when the press added to the selection.
         */
        public void mousePressed(MouseEvent e) {
         super.mousePressed(e);
         boolean ispopup = processPossiblePopup(e);
         boolean entirecolumn = true;
         if (ispopup) {
            return;
         }
         JTableHeader th = getTableHeader();
            TableColumnModel cm = th.getColumnModel();
             // With column selection disallowed and header selection mode off, header presses
             // change nothing.
             if (!cm.getColumnSelectionAllowed() && !isSelectionModeByHeader()) {
             return;
         }
         Point p = e.getPoint();
         int col = th.columnAtPoint(p);
         if (col == -1) {
            return;
        }
         if (!inSelectionArea(col,p)) {
            return;
         }

         // if it's in the resize area, all the mouse handling will be done by th
         if (isResizingColumn(th, p, col)) {
            return;
         }
         ListSelectionModel sm = cm.getSelectionModel();
         if (e.isShiftDown()) {
            int oldanchor = sm.getAnchorSelectionIndex();
            int oldlead = sm.getLeadSelectionIndex();
            if (oldanchor != -1) {
               boolean adj = sm.getValueIsAdjusting();
               sm.setValueIsAdjusting(true);

               // Deselect old cell range if not already done
               boolean anchorSelected = sm.isSelectedIndex(oldanchor);
               // With an unselected anchor, a left Shift-click first adds anchor-to-lead back and
               // then removes anchor-to-column, so the columns between the anchor and the click
               // end up deselected.
               if (oldlead != -1) {
                  
                  if (anchorSelected) {
                     sm.removeSelectionInterval(oldanchor, oldlead);
                     entirecolumn = false;
                  } else if (e.getButton() == MouseEvent.BUTTON1) {
                     sm.addSelectionInterval(oldanchor, oldlead);
                  }
               }

               // Extend selection to current cell
               if (anchorSelected) {
                  sm.addSelectionInterval(oldanchor, col);
               } else {
                  sm.removeSelectionInterval(oldanchor, col);
                  entirecolumn = false;
               }

               sm.setValueIsAdjusting(adj);
            } else {
               // Without an anchor, Shift-click acts like a plain left click on the column.
               if (e.getButton() == MouseEvent.BUTTON1) {
                  sm.setSelectionInterval(col, col);
               }
            }
         } else if (e.isControlDown() || (PlatformInfo.isMacintosh() && e.isMetaDown())) {
            if (sm.isSelectedIndex(col)) {
               sm.removeSelectionInterval(col, col);
               entirecolumn = false;
            } else {
               if (e.getButton() == MouseEvent.BUTTON1) {
                  sm.addSelectionInterval(col, col);
               }
            }
         } else if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
            // A right click on an unselected column does not change the selection here, because
            // the button is not BUTTON1; only left-button popup triggers would select it.
            if (!sm.isSelectedIndex(col)) {
               if (e.getButton() == MouseEvent.BUTTON1) {
                  sm.setSelectionInterval(col, col);
               }
            }
         } else {
            if (e.getButton() == MouseEvent.BUTTON1) {
               sm.setSelectionInterval(col, col);
            }
         }
         // Skipped after a removal so deselecting does not reselect full columns.
         if (entirecolumn) {
            selectEntireColumns();
          }
         }

         public void mouseReleased(MouseEvent evt) {

            // The location is saved before the base listener runs so later popup handling can use
            // it.
            fHeaderMouseReleaseLocation = evt.getPoint();
            super.mouseReleased(evt);
            processPossiblePopup(evt);
        }

        /**
         * Here the resize check comes before the selection-area check, and every drag that passes
         * both ends with selectEntireColumns, so rows stay filled across all selected columns.
         */
        public void mouseDragged(MouseEvent e) {
           super.mouseDragged(e);
         JTableHeader th = getTableHeader();

         TableColumnModel cm = th.getColumnModel();
         Point p = e.getPoint();
         int col = th.columnAtPoint(p);
         if (col == -1) {
            return;
        }
         if (isResizingColumn(th, p, col)) {
            return;
         }
         if (!inSelectionArea(col,p)) {
            return;
         }
         ListSelectionModel sm = cm.getSelectionModel();
         // a right click on a selected column or a control drag keeps the selection
         if ((!SwingUtilities.isRightMouseButton(e) && !e.isPopupTrigger() || !sm.isSelectedIndex(col))
               && !e.isControlDown()) {
            int oldanchor = sm.getAnchorSelectionIndex();
            
            sm.addSelectionInterval(oldanchor, col);
         }

         selectEntireColumns();
        }

        /**
         * Probes 3 pixels on each side of the pointer. Just left of the border between columns 4
         * and 5, the right probe hits 5; just right of it, the left probe hits 4; both count as
         * resizing. A left probe returning -1, at the header's left end, does not.
         */
        private boolean isResizingColumn(JTableHeader th, Point p, int col) {
           // Return true if the user is trying to resize the column
           Point pleft = new Point(p.x - COLUMN_RESIZE_TOLERANCE, p.y);
           Point pright = new Point(p.x + COLUMN_RESIZE_TOLERANCE, p.y);

           int cidxleft = th.columnAtPoint(pleft);
           int cidxright = th.columnAtPoint(pright);

           if (cidxright != col) {
              return true;
           } else if (cidxleft == col || cidxleft == -1) {
              return false;
           } else {
              return true;
           }
        }

    }

    /**
     * Plain Enter (no Ctrl, Alt or Meta) either stops editing and is consumed, when motion on
     * Enter is off, or is rewritten so the superclass moves in the configured direction.
     * Directions 1 and 3 become Tab; 2 and 3 invert Shift, so with direction 3 a plain Enter
     * becomes Shift+Tab, and with direction 2 it becomes Shift+Enter.
     */
    public void processKeyEvent(KeyEvent ke) {
        KeyEvent e = ke;
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
           if (!e.isControlDown() && !e.isAltDown() && !e.isMetaDown()) {
              if (!fMotionOnEnter) {
                 ke.consume();
                 editingStopped(new ChangeEvent(this));
                 return;
              }
              // remap Enter to the key event that moves in the configured direction
              int modifiers = e.getModifiers();
              if (fMotionOnEnterDirection == 2 || 
                  fMotionOnEnterDirection == 3) {
                  modifiers = e.isShiftDown() ? 
                      0 : KeyEvent.SHIFT_MASK;
              }

              int vk = (fMotionOnEnterDirection == 3 || 
                        fMotionOnEnterDirection == 1) ? 
                  KeyEvent.VK_TAB : KeyEvent.VK_ENTER;
              e = new KeyEvent(
                  e.getComponent(), e.getID(), e.getWhen(), modifiers, 
                  vk, e.getKeyChar() );
              // The original event is consumed, while the rewritten copy, which is not consumed,
              // is what reaches the superclass.
              ke.consume();
           }
        } else if (e.getKeyCode() == KeyEvent.VK_TAB) {
           // Real TAB events return here and do not reach the superclass; an Enter rewritten as
           // Tab above does reach it.
           if (fTABFocusKeyHit) {
                getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentAfter(getFocusCycleRootAncestor(), this).requestFocus();
                fTABFocusKeyHit = false;
           } else {
                fTABFocusKeyHit = true;
          }
            return;
        } else if (!e.isConsumed() && e.getID() == KeyEvent.KEY_PRESSED && 
                    (isZoomOutKeyEvent(e) ||
                     isZoomInKeyEvent(e)) &&
                    (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK){
          // Handled only on key press with Ctrl held, and marked consumed before being passed on.
          e.consume();
          if (isZoomOutKeyEvent(e)) {
             zoom(ZOOM_OUT_SCALE_FACTOR);
          } else {
             zoom(ZOOM_IN_SCALE_FACTOR);
          }
        }
        super.processKeyEvent( e );
    }



    /**
     * Copies the selection as tab-separated rows to the system clipboard, walking row intervals
     * and then column intervals in order and stopping once the row and column caps are reached.
     */
    class CopyAction extends MJAbstractAction {

        CopyAction() {
            MatlabKeyBindings.getManager().addActionInfoOnly("SpreadsheetTable",  "copy-to-clipboard", this);
            setComponentName("Copy");
        }

        public void actionPerformed(ActionEvent e) {
            List<int []> rowSels = fImportSelectionModel.getRowSelectionModel().getSelectedIntervals();
            List<int []> colSels = fImportSelectionModel.getColumnSelectionModel().getSelectedIntervals();
            int selectedRows = fImportSelectionModel.getRowSelectionModel().getSelectionCount();
            int selectedColumns = fImportSelectionModel.getColumnSelectionModel().getSelectionCount();
            // For a 1000×100 selection (100000 cells): rows = sqrt(10000·1000/100) ≈ 316 and
            // columns = 10000/316 = 31, so about 9800 cells are copied, roughly in the original
            // shape.
            if (selectedRows * selectedColumns > COPYCELLTHRESHOLD) {//can't format so large a selection as a string
                //shrink the size of the displayed selection to a selection that can be formated as a string
                int rows = (int)Math.sqrt((COPYCELLTHRESHOLD * selectedRows)/selectedColumns);
                selectedRows = rows < 1 ? 1 : rows;//keep at least one row selected
                selectedColumns = (int)(COPYCELLTHRESHOLD/selectedRows);
            }
            StringBuilder builder = new StringBuilder();
            int rowcount = 1;
            for (int [] rowSel : rowSels) {
                for (int row = rowSel[0]; row <= rowSel[1]; row++) {
                    int ccount = 1;
                    for (int [] colSel : colSels) {
                        for (int col = colSel[0]; col <= colSel[1]; col++) {
                            builder.append(getValueAt(row, col));
                            // A tab separates values, and a newline follows the value that reaches
                            // the column cap, which ends the row.
                            if (ccount < selectedColumns) {
                                builder.append("\t");
                            } else {
                                builder.append("\n");
                            }
                            ccount++;
                            if (ccount > selectedColumns) {
                                break;
                            }
                        }
                        if (ccount > selectedColumns) {
                            break;
                        }
                    }
                    rowcount++;
                    if (rowcount > selectedRows) {
                        break;
                    }
                }
                if (rowcount > selectedRows) {
                    break;
                }
            }


            StringSelection sel = new StringSelection(builder.toString());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel,sel);
        }
    };

    /**
     * Validates or generates one variable name on the MATLAB thread and runs the queued completion
     * runnables on the event thread. The setters must be called before start, since
     * runOnMatlabThread reads the fields directly.
     */
    public class VarNameUpdateWorker extends MatlabWorker<String> {

        protected String iOriginalVarName;
        protected String iNewVarName;
        /**
         * Set true by start and by runOnMatlabThread, and false when the result arrives, so
         * callers can tell that a result is still pending.
         */
        protected boolean iProcessing = false;
        /**
         * Filled by queueEditCompletionRunnable; run in order and then cleared once a non-null
         * name arrives.
         */
        protected List<Runnable> iEditCompletionRunnable = new ArrayList<Runnable>();
        protected boolean iCheckForNameConflicts = false;
        protected int iTabNumber = -1;
        protected String iVarNameGeneratorFcn = null;
        protected String iFilename = null;
        protected String iSheetName = null;
        protected boolean iInitializeVariableName = false;
    
        /**
         * Refreshes the cached whos information first, so genVarName sees the current workspace.
         * In initialise mode with a generator function, that function's result is returned.
         * Otherwise genvalidnames turns the trimmed name into a valid identifier, and a changed
         * name or conflict checking then routes it through genVarName. Any exception gives null.
         */
        public String runOnMatlabThread() {
            try {
                iProcessing = true;
                fCachedWhosInformation = (WhosInformation)Matlab.mtFeval("eval",
                                    new String[] {"workspacefunc('getwhosinformation', builtin('whos'));"},1);
                if ((iVarNameGeneratorFcn != null) && iInitializeVariableName) {
                    String varname = (String)Matlab.mtFeval(iVarNameGeneratorFcn, 
                                new Object[] {iFilename, iSheetName, iTabNumber + 1},1);
                    return varname;
                }
                String [] validateVariable = (String[])Matlab.mtFeval("internal.matlab.codetools.genvalidnames", 
                                                                    new Object[]{new Object[]{iNewVarName.trim()},true},1);
                // Only the copy sent to MATLAB is trimmed, so an input of " x" differs from its
                // validated "x" and still goes through clash avoidance.
                if (!iNewVarName.equals(validateVariable[0]) || iCheckForNameConflicts) {
                    return genVarName(validateVariable[0]);
                } else {
                    return validateVariable[0];
                }
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * A null result leaves iNewVarName unchanged and runs no runnables; they stay queued.
         */
        public void runOnAWTEventDispatchThread(String genername) {
               if (genername == null) {
                  iProcessing = false;
                  return;
               }
                iNewVarName = genername;
                iProcessing = false;
                if (iEditCompletionRunnable != null) {
                    for (Runnable r : iEditCompletionRunnable) {
                        r.run();
                   }
                   iEditCompletionRunnable.clear();
                }
             }

        protected void setVariableName(String origName) {
            iOriginalVarName = origName;
            iNewVarName = origName;
        }

        protected void setTabInformation(String originalFileName, String sheetName, 
                                                                int tabNumber) {
          iFilename = originalFileName;
          iSheetName = sheetName;
          iTabNumber = tabNumber;
        }

        protected void setInitializeVariableName (boolean initialize) {
            iInitializeVariableName = initialize;
        }

        protected void setVarNameGeneratorFcn(String vnameGeneratorFcn) {
            iVarNameGeneratorFcn = vnameGeneratorFcn;
        }

        protected void queueEditCompletionRunnable(Runnable r) {
            iEditCompletionRunnable.add(r);
        }

        protected boolean isProcessing() {
            return iProcessing;
        }

        /**
         * Without MATLAB, completion runs right away on the calling thread with the unvalidated
         * name, so callbacks see the original text.
         */
        public void start(){
            if (Matlab.isMatlabAvailable()) {
                iProcessing = true;
                super.start();
            } else {
                runOnAWTEventDispatchThread(iNewVarName);
            }
        }

        public String getNewVarName(){
            return iNewVarName;
        }

        public String getOriginalVarName(){
           return iOriginalVarName;
        }

        /**
         * Compares against the name given to setVariableName, so the comparison is exact and
         * case-sensitive.
         */
        public boolean isNameModified(){
           return !iOriginalVarName.equals(iNewVarName);
        }

        public void setCheckForNameConflicts(boolean val){
           iCheckForNameConflicts = val;
        }

        public boolean IsCheckingForNameConflicts() {
           return iCheckForNameConflicts;
        }
    }


    /**
     * Validates without conflict checking; the callback stores the result as the group name, shows
     * it in the panel, and refreshes warnings and layout.
     */
    VarNameUpdateWorker processMatrixVarNameEdit(String val) {
       return validateVariableName(val, false,false, new VariableNameValidationCallback() {
         public void nameValidated(String name,boolean modified) {
          setMatrixVariableName(name);
          getVariableNamePanel().setVariableName(name);
          updateWarningIcon();
          revalidate();
          repaint();
         }
       });
    }
    void setPreventDefaultSelection(boolean val){
      fPreventDefaultSelection = val;
    }

    /**
     * When default selection is prevented, only move and drag events are forwarded, to the
     * worksheet listener; the JTable's own motion handling is skipped.
     */
    protected void processMouseMotionEvent(MouseEvent e){
        if (fPreventDefaultSelection) {
          if (e.getID() == MouseEvent.MOUSE_MOVED) {
             fWorksheetMouseListener.mouseMoved(e);
          } else if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
             fWorksheetMouseListener.mouseDragged(e);
          }
            return;
         } 
         super.processMouseMotionEvent(e);
        
    }

    /**
     * Non-popup left-button or button-less events go to the worksheet listener first; if it
     * consumes them or default selection is prevented, the JTable is skipped. Popup triggers
     * record their location and open the popup. Only BUTTON1 events reach super.processMouseEvent,
     * so entered, exited, right- and middle-button events are not passed to it.
     */
    protected void processMouseEvent(MouseEvent e) {
        if (fWorksheetMouseListener != null) {
            if (!e.isPopupTrigger() && (e.getButton() == MouseEvent.BUTTON1 ||
                e.getButton() == MouseEvent.NOBUTTON)) {
                if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                    fWorksheetMouseListener.mousePressed(e);
                }
                if (e.getID() == MouseEvent.MOUSE_RELEASED) {
                    fWorksheetMouseListener.mouseReleased(e);
                }
                if (e.getID() == MouseEvent.MOUSE_ENTERED) {
                    fWorksheetMouseListener.mouseEntered(e);
                }
                if (e.getID() == MouseEvent.MOUSE_CLICKED) {
                    fWorksheetMouseListener.mouseClicked(e);
                }
                if (e.getID() == MouseEvent.MOUSE_EXITED) {
                    fWorksheetMouseListener.mouseExited(e);
                }
                if (e.isConsumed() || fPreventDefaultSelection) {
                    return;
                }
            }
        }
        if (e.isPopupTrigger()) {
            fMouseReleasedLocation = e.getPoint();
            processPossiblePopup(e);
        } else {
            if (e.getButton() == MouseEvent.BUTTON1) {
                super.processMouseEvent(e);
            }
        }
    }

    /**
     * The first validation skips conflict checking. If that changed the name and the layout is
     * COLUMNVECTORS, a second worker with conflict checking runs before the header is updated, so
     * two MATLAB round-trips occur.
     */
    VarNameUpdateWorker processVarNameEdit(String Val,final int col, final VariableHeaderRenderer.ImportDataHeader header) {
       return validateVariableName(Val, false,false, new VariableNameValidationCallback() {
         public void nameValidated(String name,boolean modified) {
          if (modified &&
             getTargetType() == ImportClient.TargetType.COLUMNVECTORS) {

             validateVariableName(name, true,false, new VariableNameValidationCallback() {
              public void nameValidated(String finalname,boolean verymodified) {
             header.setName(finalname);
             getColumnModel().getColumn(col).setHeaderValue(header);
             setColumnVariableName(col,finalname);
             updateWarningIcon();
             getTableHeader().repaint();
             }});
          } else {
             header.setName(name);
             getColumnModel().getColumn(col).setHeaderValue(header);
             setColumnVariableName(col,name);
             updateWarningIcon();
             getTableHeader().repaint();
          }

         }});
    }

    /**
     * Returns the started worker so callers can check isProcessing or queue further runnables. The
     * callback runs only if the worker produces a non-null name.
     */
    public VarNameUpdateWorker validateVariableName(String val, final boolean checkConflicts, boolean initializeOnly, final VariableNameValidationCallback callback) {
       final VarNameUpdateWorker worker = new VarNameUpdateWorker();
       worker.setVariableName(val);
        worker.setInitializeVariableName(initializeOnly);
        worker.setVarNameGeneratorFcn(fVarNameGeneratorFcn);
        worker.setTabInformation(fFilename, fSheetName, fTabNumber);
       worker.setCheckForNameConflicts(checkConflicts);
       worker.queueEditCompletionRunnable(new Runnable(){
          public void run() {
             callback.nameValidated(worker.getNewVarName(),worker.isNameModified());
          }
       });
       worker.start();
       return worker;
    }

    /**
     * Static variant that asks MATLAB directly whether each candidate exists, rather than using
     * the cached whos list or the session-imported names. Without MATLAB the worker is not
     * started, so the callback does not run.
     */
    public static void checkExternalVariableName(final String vname, final VariableNameValidationCallback callback) {
     
        final MatlabWorker worker = new MatlabWorker<String>(){
           public String runOnMatlabThread() {
              try {
            String [] validateVariable = (String[])Matlab.mtFeval("internal.matlab.codetools.genvalidnames", 
                                                                new Object[]{new Object[]{vname},true},1);
              if (!externalVariableExistsInMatlab(validateVariable[0])) {
                 return validateVariable[0];
              } else {
               // Same suffix search as genVarName: trailing digits are dropped and the smallest
               // free positive number is appended.
               String name =  validateVariable[0].replaceAll("\\d*$","");
               int baseInc = 1;
               while (externalVariableExistsInMatlab(name + Integer.toString(baseInc))) {
                  baseInc++;
               }
               return name + Integer.toString(baseInc);
               }
              } catch (Exception e) {
               return null;
              }
         };
         public void runOnAWTEventDispatchThread(String name) {
           callback.nameValidated(name, name.equals(vname));
         }

        // MATLAB returns a numeric array whose first element is 1 when the variable exists; a null
        // or empty result counts as not existing.
        private  boolean externalVariableExistsInMatlab(String varName) throws Exception{
           double[] results = (double[])Matlab.mtFeval("internal.matlab.importtool.server.ImportUtils.variableExists",
                                                new Object[]{varName},1);
           if ((results != null) && (results.length > 0)){
              return (int)results[0] == 1;
           }
           return false;
      }

         };
         if (Matlab.isMatlabAvailable()) {
            worker.start();
         } 

    }


   /**
     *  callback interface for validateVariableName
     */
    public interface VariableNameValidationCallback {
        public void nameValidated(String validName,boolean modifiedFromOriginal);
    }

    /**
     * Assumes the header's default renderer is a TextTableHeaderRenderer and opens its in-place
     * editor on the given column.
     */
    public void enableVariableNameEditor(int col) {
      TextTableHeaderRenderer rnd = ((TextTableHeaderRenderer)getTableHeader().getDefaultRenderer());
      rnd.editColumnHeaderCellAt(this, col);
    }
    
     public void enableGroupVariableNameEditor() {
        getVariableNamePanel().enableEditor();
     }

    /**
     * Appends a separator and the import action, and records where the menu was as it hides so
     * ImportAction can place the acknowledgement there.
     */
    protected void addImportContextMenuItem() {
       fSelectionPopupMenu.add(new JPopupMenu.Separator());
       fSelectionPopupMenu.add(fImportAction);
       fSelectionPopupMenu.addPopupMenuListener(new PopupMenuListener() {
          public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
          }

          public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
             // remember where the menu was so the import acknowledgement can be placed there
             fLastPopupMenuLocation = null;
             // The location is read only while the menu is still visible, since
             // getLocationOnScreen requires a showing component; otherwise it stays null.
             if (fSelectionPopupMenu != null && fSelectionPopupMenu.isVisible()) {
                fLastPopupMenuLocation = fSelectionPopupMenu.getLocationOnScreen();
             }
          }

          public void popupMenuCanceled(PopupMenuEvent e) {
          }
       });
    }

    public void setImportContextMenuEnabled(boolean enabled) {
       fImportAction.setEnabled(enabled);
    }

    /**
     * Uses the same range parsing as setSelectedRanges but fills private models that only drive
     * the temporarily-selected queries, leaving the real selection untouched. Ranges lying
     * entirely outside the table are skipped, and the rest are clamped.
     */
    void setTemporarySelectedRanges(String rangestring) {
        List<int[]> ranges = ImportToolUtils.fromExcelRange(rangestring);
        fTemporarySelectionModel.clearSelection();
        fTemporarySelectionColumnModel.getSelectionModel().clearSelection();

        if (getRowCount() == 0 || getColumnCount() == 0) {
           return;
        }
        for (int [] range  : ranges) {
           if (range[0] > getRowCount() || range[2] < 1 || range[1] > getColumnCount() || range[3] < 1) {
              continue;
           }
           fTemporarySelectionModel.addSelectionInterval(range[0] < 1 ? 0 : range[0] - 1,
                 range[2] > getRowCount() ? getRowCount() - 1 : range[2] - 1);
           fTemporarySelectionColumnModel.getSelectionModel().addSelectionInterval(range[1] < 1 ? 0 : range[1] - 1,
                 range[3] > getColumnCount() ? getColumnCount() - 1 : range[3] - 1);
        }
    }

    /**
     * A cell counts as temporarily selected only when both its row and its column are.
     */
    boolean isCellTemporarilySelected(int row, int col) {
       return isRowTemporarilySelected(row) && isColumnTemporarilySelected(col);
    }

    boolean isColumnTemporarilySelected(int col) {
       return fTemporarySelectionColumnModel.getSelectionModel().isSelectedIndex(col);
    }

    boolean isRowTemporarilySelected(int row) {
       return fTemporarySelectionModel.isSelectedIndex(row);
    }

    public MJPopupMenu getPopupMenu() {
       return fSelectionPopupMenu;
    }

  /**
   Action class for Import menu item
   ***/
  protected class ImportAction extends MJAbstractAction {

    /**
     * Runs importData with a source whose setEnabled does nothing. The importing component is the
     * root pane of a zero-size frame moved to the last popup location, or to the table's window,
     * so the acknowledgement appears there.
     */
    ImportTable fTable = null;
    private MJFrame fLocationFrame;
    
    ImportAction(ImportTable table) {
        fTable = table;
        fLocationFrame= new MJFrame();
        setComponentName("ImportDataAction");
        setName(ImportToolUtils.getResourceString("ActionNames.importdata"));
    }

    public void actionPerformed(ActionEvent ex) {
       fTable.importData(new ImportDataSource() {
	    public void setEnabled(boolean state){
	    }
	    public JComponent getImportingComponent(){
           getPopupMenu();
           if (fLastPopupMenuLocation != null) {
              fLocationFrame.setLocation(fLastPopupMenuLocation);
           } else {
              fLocationFrame.setLocation(SwingUtilities.getRoot(fTable).getLocationOnScreen());
           }
           fLocationFrame.setSize(0,0);
            // The frame has zero size, so importData's point at the component's height lands on
            // the frame's location.
            return SwingUtilities.getRootPane(fLocationFrame);
	    }
        });
    }
    /**
     * Empties the popup menu and nulls the table's reference to it, then disposes the positioning
     * frame.
     */
    void cleanup() {
       if (fSelectionPopupMenu != null) {
          fSelectionPopupMenu.removeAll();
          fSelectionPopupMenu = null;
       }
       if (fLocationFrame != null){
          fLocationFrame.dispose();
       }
    }
  }


    /**
     * One-shot 150 ms timer; when it fires, the hover is applied only if the pointer is still over
     * the cell recorded by setCell.
     */
    private static class HoverTimer extends Timer implements ActionListener {

        private ImportCellRenderer iCellRenderer;
        private JTable iTable;
        private int iRow = -1;
        private int iCol = -1;

        private HoverTimer(ImportCellRenderer cellRenderer, JTable table) {
            super(150, null);
            iCellRenderer = cellRenderer;
            iTable = table;
            addActionListener(this);
            setRepeats(false);
        }

        void setCell(int row, int col) {
            iRow = row;
            iCol = col;
        }

        public void actionPerformed(ActionEvent e) {
            PointerInfo pi = MouseInfo.getPointerInfo();
            // Without pointer information the hover is left unchanged.
            if (pi != null) {
                Point p = pi.getLocation();
                SwingUtilities.convertPointFromScreen(p, iTable);
                if (iRow != iTable.rowAtPoint(p) || 
                    iCol != iTable.columnAtPoint(p)) {
                    // no longer hovering over same cell
                    return;
                }
                iCellRenderer.setHoverCell(iRow, iCol);
                iTable.repaint();
            }
        }

    }

    /**
     * Zoom-in keys are Shift with the equals key, or the numeric-keypad add key. On Macintosh the
     * keypad key counts with or without Shift; elsewhere only without Shift.
     */
    public static boolean isZoomInKeyEvent(KeyEvent e){
        boolean retVal = false;
        if (e != null){
            if (e.getKeyCode() == KeyEvent.VK_EQUALS && shiftKeyDown(e)){
                retVal = true;
            } else if (e.getKeyCode() == KeyEvent.VK_ADD){
                if (PlatformInfo.isMacintosh()) {
                    retVal = true;
                } else if (!shiftKeyDown(e)) {
                    retVal = true;
                }
            }
        }
        return retVal;
    }

    protected static boolean shiftKeyDown(KeyEvent e){
        return (((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK));
    }

    /**
     * Zoom-out keys are the minus key or the numeric-keypad subtract key, each only without Shift.
     */
    public static boolean isZoomOutKeyEvent(KeyEvent e){
        boolean retVal = false;
        if (e != null){
            if (e.getKeyCode() == KeyEvent.VK_MINUS && !shiftKeyDown(e) ){
                retVal = true;
            } else if (e.getKeyCode() == KeyEvent.VK_SUBTRACT && !shiftKeyDown(e)) {
                retVal = true;
            }
        }
        return retVal;
    }
    
     /**
      * Returns the last component of the file path with each single quote doubled, the escaping
      * MATLAB uses in single-quoted char literals: a file named it's.csv gives it''s.csv.
      */
     protected String getFilename(ImportUIState state) {
    String prefix;
    int ix = state.getFile().getPath().lastIndexOf(File.separator);
    if (ix >=0) {
      prefix = state.getFile().getPath().substring(ix+1).replaceAll("'","''");
    } else {
      prefix = state.getFile().getPath().replaceAll("'","''");
    }
    return prefix;
  }
    
    public void setVarNameGeneratorFcn(String vnameGeneratorFcn) {
      fVarNameGeneratorFcn = vnameGeneratorFcn;
  }

  public void setTabInformation(String originalFileName, String sheetName, 
                                                              int tabNumber) {
        fFilename = originalFileName;
        fSheetName = sheetName;
        fTabNumber = tabNumber;
  }

  public String getCurrTextType() {
    return getCurrTextType(true);
  }

  /**
   * Queries MATLAB through its event queue and blocks up to 5 seconds. A failure inside the call,
   * a timeout, or no MATLAB all give "string". The no-argument overload always re-queries; passing
   * false reuses the cached value once it is set.
   */
  public String getCurrTextType(boolean updateCurrTextType) {
    if (fCurrTextType == null || updateCurrTextType) {
      if (Matlab.isMatlabAvailable()) {
        Future<String> futureTextType = MatlabEventQueue.invoke(new MatlabCallable<String>(){
          public void callOnEdt(final String resultOfCall, final boolean completedOnEDT) {}
          public String call(){
            Object rhs[] = {};
            int nlhs=1;
            String result = "string";
            try {
              Object obj = Matlab.mtFeval("internal.matlab.importtool.server.ImportUtils.getSetTextType", rhs, nlhs);
              result = (String)obj;
            } catch (Exception ex) {
            }
            return result;
          }
        });
        try {
            fCurrTextType = futureTextType.get(5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            fCurrTextType = "string";
        }
      } else {
        fCurrTextType = "string";
      }
    }
    return fCurrTextType;
  }

  public void setCurrTextType(String textType) {
     fCurrTextType = textType;
  }

  private boolean isGroupedVarNameVisible(){
     return ((VariableHeaderRenderer)fHeaderRenderer).getGroupVariableNamesRowVisible();
  }


  public boolean usingReadtableSpreadsheet() {
      return usingReadtableSpreadsheet(false);
  }

  public static boolean usingReadtableText() {
      return usingReadtableText(false);
  }

  public static boolean usingReadtableSpreadsheet(boolean refresh) {
      return usingReadtableImport(refresh)[0];
  }

  public static boolean usingReadtableText(boolean refresh) {
    return usingReadtableImport(refresh)[1];
  }

  /**
   * Queries both flags with a 1-second wait. If a MATLAB call throws inside the callable, both
   * flags become false and the initialised marker stays unset, so the next call queries again. A
   * timeout or other wait failure applies the defaults and marks the flags initialised. Without
   * MATLAB, the defaults are applied on every call.
   */
  private static boolean[] usingReadtableImport(boolean refresh) {
    if (!ImportTable.sUsingReadtableInitialized || refresh) {
      if (Matlab.isMatlabAvailable()) {
        Future<Boolean[]> futureTextType = MatlabEventQueue.invoke(new MatlabCallable<Boolean[]>(){
          public void callOnEdt(final Boolean[] resultOfCall, final boolean completedOnEDT) {}
          public Boolean[] call(){
            Object rhs[] = {};
            int nlhs=1;
            boolean spreadsheet = false;
            boolean text = false;
            try {
                Object obj = Matlab.mtFeval("internal.matlab.importtool.AbstractSpreadsheet.readtableImport", rhs, nlhs);
                spreadsheet = ((boolean[])obj)[0];
                obj = Matlab.mtFeval("internal.matlab.importtool.TextFileImporter.readtableImport", rhs, nlhs);
                text = ((boolean[])obj)[0];
                sUsingReadtableInitialized = true;
            } catch (Exception ex) {
            }
            return new Boolean[] {spreadsheet,text};
          }
        });
        try {
            Boolean[] readtableImport = futureTextType.get(1000, TimeUnit.MILLISECONDS);
            sUsingReadtableSpreadsheet = readtableImport[0];
            sUsingReadtableText = readtableImport[1];
        } catch (Exception e) {
            sUsingReadtableSpreadsheet = sDefaultUsingReadtableSpreadsheet;
            sUsingReadtableText = sDefaultUsingReadtableText;
            sUsingReadtableInitialized = true;
        }
      } else {
        sUsingReadtableSpreadsheet = sDefaultUsingReadtableSpreadsheet;
        sUsingReadtableText = sDefaultUsingReadtableText;
      }
    }
    return new boolean[] {sUsingReadtableSpreadsheet, sUsingReadtableText};
  }
  /**
   * Changes only the spreadsheet fallback; the text fallback keeps its value, and the new default
   * is used the next time a query falls back.
   */
  public static void setDefaultUsingReadtable(boolean usingReadtable) {
      sDefaultUsingReadtableSpreadsheet = usingReadtable;
  }
}

/*
 * Shows a spreadsheet worksheet as a read-only table for import, keeping each column's header
 * (variable name plus column target type) in step with the worksheet model and turning the current
 * selection into generated import code. Model changes arrive through tableChanged, which rebuilds
 * columns if their count changed, restores or seeds the selection and then rewrites every header
 * through updateColumnHeader. Edits to a variable name in the header renderer's editor flow back
 * through processVarNameEdit into a new header object. Code generation runs in two phases: values
 * are gathered on the Matlab thread through MatlabWorker, then finished on the AWT event thread.
 * cleanup detaches listeners and disposes the renderer, selection model and worksheet model once,
 * guarded by fCleanedUp.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlwidgets.importtool.ImportClient.TargetType;
import com.mathworks.mlwidgets.importtool.SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType;
import com.mathworks.mlwidgets.importtool.SpreadsheetTableHeaderRenderer.SpreadsheetImportDataHeader;
import com.mathworks.mlwidgets.importtool.TextCodeFactory.CodeType;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.AbstractSpreadsheetTable;
import com.mathworks.widgets.spreadsheet.IHeaderRenderer;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class WorksheetTable extends ImportTable {
    private ZoomInAction      fZoomInAction;
    private ZoomOutAction     fZoomOutAction;
    private ClearAllSelectionAction fClearAllSelectionAction;
    /**
     * Set by the first cleanup call so that later calls return at once and nothing is torn down
     * twice.
     */
    protected boolean         fCleanedUp               = false;
    /**
     * One-shot flag raised by addInitialSelectionListener; the next tableChanged applies the
     * model's initial selection instead of restoring the previous range, then clears it.
     */
    private boolean           fSetInitialSelection     = false;
    
    public WorksheetTable(WorksheetTableModel model) {
        super(model);
        this.setName("ImportTool.WorksheetTable"); //$NON-NLS-1$        
        setMouseAdapter();
    }
    
    public void setMouseAdapter(){
    	// The same listener object is registered for both clicks and motion on the header, and it
    	// is handed the header renderer.
    	SpreadsheetHeaderMouseAdapter thmel = new SpreadsheetHeaderMouseAdapter(getTableHeader(), (SpreadsheetTableHeaderRenderer) fHeaderRenderer);
        getTableHeader().addMouseListener(thmel);
        getTableHeader().addMouseMotionListener(thmel);
    }
    
    public void setHeaderRenderer(int nameHeightbh){
    	// The renderer is created only once; later calls just reinstall the existing one as the
    	// header's default renderer.
    	if (fHeaderRenderer == null){
    		this.fHeaderRenderer = createColumnHeaderRenderer(this);
        }
        this.tableHeader.setDefaultRenderer(fHeaderRenderer);
    }
    
    @Override
    public IHeaderRenderer createColumnHeaderRenderer(JTable tbl) {
        // Replaces fHeaderRenderer with a new renderer that shows both variable names and group
        // names, and listens to its editor so that a committed name edit reaches the model and the
        // header.
        fHeaderRenderer = new SpreadsheetTableHeaderRenderer((WorksheetTable)tbl);
        ((SpreadsheetTableHeaderRenderer)fHeaderRenderer).setVariableNamesVisible(true);
        ((SpreadsheetTableHeaderRenderer)fHeaderRenderer).setGroupNamesVisible(true);
        if (PlatformInfo.isMacintosh() && Matlab.isMatlabAvailable()){
            // On macOS with MATLAB available, the table grid takes the renderer's preferred grid
            // color.
            tbl.setGridColor(fHeaderRenderer.getPreferredGridColor());
        }
        
        //Update the header value when editing of a variable name stops.
        ((CellEditor)fHeaderRenderer).addCellEditorListener(new CellEditorListener() {
            
            @Override
            public void editingStopped(ChangeEvent e) {
                
                Object  editorValue = ((CellEditor)fHeaderRenderer).getCellEditorValue();
                
                // Any other editor value carries no column to update, so the edit is ignored.
                if (!(editorValue instanceof SpreadsheetImportDataHeader)) {
                    return;
                }

                SpreadsheetImportDataHeader h = (SpreadsheetImportDataHeader )editorValue;
                
                int column = h.getColumn();
                
                // A negative column means the edited header is not tied to a real column, so
                // nothing is written back.
                if (column < 0) {
                    return;
                }
                
                Object oldHeader = WorksheetTable.this.getColumnModel().getColumn(column).getHeaderValue();
                // An unchanged header is skipped, so an edit that ends without a change does not
                // rename the variable again.
                if (oldHeader.equals(h)) {
                    return;
                }
                
                String  name = h.getName();
                
                // The model is told about the new name before the header is rebuilt, and the
                // current column target type is read back so the new header keeps that type.
                processVarNameEdit(name, column, h);

                SpreadsheetColumnTargetType t = ((WorksheetTableModel)getWorksheetTableModel()).getColumnTargetType(column);
            
                //Update the header
                WorksheetTable.this.getColumnModel().getColumn(column).
                    setHeaderValue(
                            new SpreadsheetImportDataHeader(column, name, t));
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
        return fHeaderRenderer;
    }
    
    @Override
    public void updateColumnHeader() {
        // Takes the largest preferred header width over all columns.
        int preferredColumnWidth = 0;

        if (!(getModel() instanceof WorksheetTableModel)){
            return;
        }
        
        // Headers are rebuilt from the non-conflicting names, so two columns never show the same
        // variable name.
        String[] cnames = getNonConflictingColumnVariableNamesArray();
        for (int col = 0; col < getColumnCount(); col++) {
            // A null names array means the model is not ready; the method returns before touching
            // any header, and with zero columns the loop body never runs.
            if (cnames == null) {
                // The  model is not ready yet.
                return;
            }
            
            String name = null;
            if (col < cnames.length) {
                name = cnames[col];
            } else {
                // Columns beyond the names array get a 1-based fallback: with 3 names, column
                // index 3 becomes VarName4.
                name = "VarName" + Integer.toString(col + 1);
            }
            
            SpreadsheetColumnTargetType t = ((WorksheetTableModel)getWorksheetTableModel()).getColumnTargetType(col);
            if (t == null) {
                // A column with no target type yet is shown as a numeric array.
                t = SpreadsheetColumnTargetType.NUMERIC_ARRAY;
            }
            //Update the header
            getColumnModel().getColumn(col).
            setHeaderValue(
                    new SpreadsheetImportDataHeader(col, name, t));
            
            // Get the widest string size of variable and target names
            int headerwidth = 0;
            // Width is only measured when a header renderer exists; otherwise the column counts as
            // 0.
            if (fHeaderRenderer != null){
                headerwidth = ((SpreadsheetTableHeaderRenderer)fHeaderRenderer).getPreferredHeaderWidth(col,getColumnModel().getColumn(col).getHeaderValue());
            }
            if (preferredColumnWidth < headerwidth){
                preferredColumnWidth = headerwidth;
            }
        }
        // With a single column, also take the content width of the first rows into account
        if (this.getColumnCount() == 1  ){
            int rowCount = this.getRowCount() < 10 ? this.getRowCount() : 10;
            for (int row = 0; row < rowCount; row++){
                TableCellRenderer cellRenderer = this.getCellRenderer(row, 0);
                Object value = this.getValueAt(row, 0);
                Component component = cellRenderer.getTableCellRendererComponent(this, value, false, false, row, 0);
                if (component != null && component.getPreferredSize().width > preferredColumnWidth){
                    preferredColumnWidth = component.getPreferredSize().width;
                }
            }
        }
    }
        
    @Override
    public void worksheetCachedDataChanged(EventObject e) {
        
        // Listeners hear about the new cached data first, then the table repaints.
        fireWorksheetCachedDataListeners(e);

        /* Mark the entire visible area as dirty so that the whole visible region is repainted. */
        RepaintManager rpm = RepaintManager.currentManager(this);
        
        Rectangle visibleRect = getVisibleRect();
        
        // The dirty region covers the entire visible rectangle, so every visible cell that was
        // loaded is redrawn, not only the cells whose values changed.
        rpm.addDirtyRegion(this, visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
        requestFocusInWindow();
        this.repaint();
        
    }
      
	@Override
	ImportCellRenderer getRenderer() {
		// Returns whatever renderer is installed for Object cells;
		// installEditorsAndRenderersForFormat installs a WorksheetCellRenderer there.
		return (ImportCellRenderer)super.getDefaultRenderer(Object.class);
	}

    @Override
    void setupAdditionalFonts() {}

    @Override
    void updateTableBeforeRepaint() {}

    @Override
    public boolean isRuleClassAppliedToSelection(Class c){
        // Returns true if any selected cell either lies in a part of the sheet that is not cached,
        // where its rule cannot be checked, or carries a rule of exactly class c. Cell-array
        // columns under column-wise targets are passed over. An empty selection returns false.
        IntervalSelectionModel rowSSM = (IntervalSelectionModel)getSelectionModel();
        IntervalSelectionModel colSSM = (IntervalSelectionModel)this.getColumnModel().getSelectionModel();
        // Computed once up front; if any selected cell lies outside the cached data, the first
        // cell visited that is not passed over already returns true.
        boolean hasUncachedPage = !getWorksheetTableModel().isSelectionInCachedArray(rowSSM, colSSM);
        
        List<int[]> rows = rowSSM.getSelectedIntervals();
        List<int[]> cols = colSSM.getSelectedIntervals();
        // Intervals are inclusive at both ends: a row interval {2,4} visits rows 2, 3 and 4, and
        // each row pair is crossed with every column interval.
        for (int[] rowInterval: rows) {
            for (int[] colInterval: cols) {
                for (int row = rowInterval[0]; row <= rowInterval[1]; row++) {
                    for (int col = colInterval[0]; col <= colInterval[1]; col++) {
                        // Cells in cell-array columns are skipped when the target is column
                        // vectors, a dataset, a table or a string array.
                        boolean isCellArrayColumn = (getTargetType().isColumnVectors() || getTargetType().isDataSet() || getTargetType().isTable() || getTargetType().isStringArray()) &&
                            getColumnTargetType(col) == SpreadsheetColumnTargetType.CELL_ARRAY;
                        if (!isCellArrayColumn) {
                            // The rule is matched by class equality, so a subclass of c does not
                            // count as a match.
                            if (hasUncachedPage || getWorksheetTableModel().getRuleClassAt(row, col) == c) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;    
    }
    
    @Override
    protected void installEditorsAndRenderersForFormat() {
    	// Every Object cell is drawn by the same WorksheetCellRenderer instance, kept in
    	// fCellRenderer.
    	fCellRenderer = new WorksheetCellRenderer();
    	setDefaultRenderer(Object.class, fCellRenderer);
    }
    
    @Override
    protected void initActions(){
    	// Select-all and copy actions are created only when MATLAB is available; the
    	// clear-selection and zoom actions are always created.
    	if(Matlab.isMatlabAvailable()){
    		fSelectAllAction      = new AbstractSpreadsheetTable.SelectAllAction(this);
            fCopyAction   		  = new CopyAction();
    	}
    	fClearAllSelectionAction = new ClearAllSelectionAction();
        fZoomInAction         = new ZoomInAction();
        fZoomOutAction        = new ZoomOutAction();
    }
    
    @Override
    protected void setupContextMenu(){
        // Menu order is clear selection, copy, then zoom in and out, with separators between
        // groups, followed by the import item.
        fSelectionPopupMenu = new MJPopupMenu(); 
        fSelectionPopupMenu.add(fClearAllSelectionAction);
        fSelectionPopupMenu.add(new JPopupMenu.Separator());
        fSelectionPopupMenu.add(fCopyAction);
        fSelectionPopupMenu.add(new JPopupMenu.Separator());
        fSelectionPopupMenu.add(fZoomInAction);
        fSelectionPopupMenu.add(fZoomOutAction); 
        addImportContextMenuItem();
        // The listener is kept in fTmel so that cleanup can remove it.
        fTmel = new TableMouseEventListener();
        addMouseListener(fTmel);
    }

    protected class TableMouseEventListener extends MouseAdapter{

        @Override
        public void mousePressed(MouseEvent e) {
            super.mousePressed(e);
            // The popup check runs on both press and release, the two events on which Swing
            // platforms report a popup trigger.
            processPossiblePopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            super.mouseReleased(e);
            processPossiblePopup(e);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
        }
        
    }
    
    @Override
    public boolean isCellEditable(int aRow, int aColumn){
        // Cells are never editable; only column headers can be edited, through the header
        // renderer's cell editor.
        return false;
    }

    public String getColumnTargetTypeName(int index) {
        // Relies on updateColumnHeader having stored a SpreadsheetImportDataHeader as this
        // column's header value.
        SpreadsheetImportDataHeader h = (SpreadsheetImportDataHeader)this.getColumnModel().getColumn(index).getHeaderValue();
        return h.getColumnTarget().toString();
    }
    
    public void tableChanged(TableModelEvent e) {
        
        // Columns are rebuilt only when their count no longer matches the model, so ordinary data
        // changes keep the existing TableColumn objects.
        if (this.getModel().getColumnCount() != this.getColumnModel().getColumnCount()) {
            createDefaultColumnsFromModel();
        }
        
        // The range string is read before super.tableChanged and re-applied afterwards, so a data
        // change keeps the user's selection.
        String rangeStr = this.getSelectedRange();
        super.tableChanged(e);
        
        // A pending initial selection takes precedence over restoring the old range; the flag is
        // cleared so this happens only once.
        if (this.fSetInitialSelection) {
            setInitialSelection();
            this.fSetInitialSelection = false;
        } else if (rangeStr != null && rangeStr.length() > 0){
            this.setSelectedRanges(rangeStr);
        }
        // Headers are rewritten after every model change so names and types follow the model.
        updateColumnHeader();
        revalidate();
    }   
    
    @Override
    public String getToolTipString(int row, int column) {  
        // Row exclusion is checked before column exclusion, so a cell excluded both ways shows the
        // row rule's summary.
        if (isRowExcluded(row)){
            return this.getWorksheetTableModel().getRowExclusionRule(row).getSummaryComment();
        }
        if (isColumnExcluded(column)){
            return this.getWorksheetTableModel().getColumnExclusionRule(column).getSummaryComment();
        }
        
        Object r = this.getWorksheetTableModel().getReplacedValueAt(row, column);
        Object p = this.getWorksheetTableModel().getParsedValueAt(row, column);
        
        String rValue;
        // A replaced value with no parsed value means a replacement rule applied; the tooltip
        // reports the replacement.
        if (r != null && p == null){
            if (r instanceof Double){
                Object actualValue = this.getWorksheetTableModel().getValueAt(row, column);
                // Special handling for imaginary number, such as 3i, we display it as 0+3i
                if (actualValue instanceof String && (((String)actualValue).matches("\\d*i") || ((String)actualValue).matches("\\d*j"))) {
                    String origValue = (String) actualValue;
                    if (origValue.length() == 1) {
                        rValue = "0+1i";
                    } else {
                        rValue = "0+" + origValue.substring(0, origValue.length() - 1) + "i";
                    }
                } else {
                    rValue = truncateString(Double.toString((Double)r));
                }
            } else {
                // A replacement that is not a Double is assumed to be a String; the cast fails for
                // any other type.
                rValue = (String)r;
            }
            String toolTipString = ImportToolUtils.getResourceString("RuleType.replacedby")
                    + " " + rValue;
            return toolTipString;
        }
        
        // Replaced by takes priority over converted type
        if (p == null && (!(this.getWorksheetTableModel() instanceof WorksheetTableModel) || this.getWorksheetTableModel().isUntreatedAt(row, column))){
            // Only untreated cells in a WorksheetTableModel get the unimportable message; other
            // cases fall through to return null.
            if ((this.getWorksheetTableModel() instanceof WorksheetTableModel) && this.getWorksheetTableModel().isUntreatedAt(row, column)){
                StringBuilder sb = new StringBuilder();
                sb.append(ImportToolUtils.getResourceString("datatypes.unimportable"));
                return sb.toString();
            }
        }else {
            SpreadsheetColumnTargetType columnTargetType = getColumnTargetType(column);
            if (columnTargetType == null){
                return null;
            }
            
            Object convertedData = this.getWorksheetTableModel().getConvertedValueAt(row, column);
            // The value shown as converted falls back first to the parsed value, then to the raw
            // cell value.
            if (convertedData == null){
                convertedData = p;
            }
            if(convertedData == null){
                convertedData = this.getWorksheetTableModel().getValueAt(row, column);
            }  
            
            // A cell with no raw value gets no tooltip, even when a converted value exists.
            if(this.getWorksheetTableModel().getValueAt(row, column) == null){
            	return null;
            }
            
            // Both original and converted text go through truncateString before the tooltip is
            // built from original, type and converted value.
            String original = truncateString(this.getWorksheetTableModel().getValueAt(row, column).toString());
            String converted = truncateString(convertedData.toString());
            StringBuilder sb = new StringBuilder();
            sb.append(original);  
            sb.append(" ");  //$NON-NLS-1$
            sb.append(ImportToolUtils.getResourceString("datatypes.convertedto")); //$NON-NLS-1$
            sb.append(" [");  //$NON-NLS-1$
            sb.append(ImportToolUtils.getResourceString("datatypes.type"));  //$NON-NLS-1$
            sb.append(columnTargetType.toString());
            sb.append(", ");  //$NON-NLS-1$
            sb.append(ImportToolUtils.getResourceString("datatypes.value")); //$NON-NLS-1$
            sb.append(converted);
            sb.append("]");  //$NON-NLS-1$
            return sb.toString();
        }
        return null;
    }

    @Override
    public void createDefaultColumnsFromModel(){
        // Without variable names the standard Swing column creation is used and no header rewrite
        // happens here.
        if (getColumnVariableNamesArray() == null){
            super.createDefaultColumnsFromModel();
            return;
        }  
        TableModel m = getModel();
        if (m != null) {
            // Remove any current columns
            TableColumnModel cm = getColumnModel();
            // Column 0 is removed repeatedly until the model is empty, which avoids index shifts
            // while removing.
            while (cm.getColumnCount() > 0) {
                cm.removeColumn(cm.getColumn(0));
            }
            // Create new columns from the data model info
            for (int i = 0; i < m.getColumnCount(); i++) {
                // Each new column is bound to model index i, so view order starts out equal to
                // model order.
                ImportTableColumn newColumn = new ImportTableColumn(i);
                addColumn(newColumn);
            }
        }
        // The new columns get their variable-name headers at once rather than waiting for the next
        // model event.
        updateColumnHeader();
    }
    
    void addInitialSelectionListener() {
        // Only raises the flag; the selection itself is applied on the next tableChanged.
        this.fSetInitialSelection = true;
    }

    public void setInitialSelection() {
        AbstractFileTableModel tmdl = this.getWorksheetTableModel();
        // Without a selection model there is nowhere to apply the range.
        if (fImportSelectionModel == null) {
            return;
        }
        
        if (tmdl instanceof WorksheetTableModel) {
             int[] range = ((WorksheetTableModel)tmdl).getInitialSelection();
             // Only a four-element range is applied; its elements are passed to setSelection in
             // the order 0, 2, 1, 3.
             if (range != null && range.length == 4) {
                 fImportSelectionModel.setSelection(range[0], range[2], range[1], range[3]);
             }
        }
    }
    
    void rebuild() {
        // The model is rebuilt around the row and column at the top-left corner of the visible
        // area, so the user's scroll position is the anchor.
        Rectangle visibleRect = getVisibleRect();
        
        this.getWorksheetTableModel().rebuild(this.rowAtPoint(new Point(visibleRect.x, visibleRect.y)), 
                this.columnAtPoint(new Point(visibleRect.x, visibleRect.y)));

        // After the rebuild, headers are rewritten and the header and table are laid out and
        // redrawn.
        updateColumnHeader();
        getTableHeader().validate();
        getTableHeader().repaint();
        revalidate();
    }
    
    @Override
    boolean isRowExcluded(int row){
        // Only the EXCLUDED state counts; every other state returned by the model is treated as
        // not excluded.
        return this.getWorksheetTableModel().isRowExcluded(row, this.getSelectionModel(), this.getColumnModel().getSelectionModel()) == AbstractFileTableModel.ExcludedState.EXCLUDED;
    }
    
    @Override
    boolean isColumnExcluded(int column){
        return this.getWorksheetTableModel().isColumnExcluded(column, this.getSelectionModel(), this.getColumnModel().getSelectionModel()) == AbstractFileTableModel.ExcludedState.EXCLUDED;
    }
    
    void setWorksheetRules(List<WorksheetRule> rules){
        AbstractFileTableModel tm= this.getWorksheetTableModel();
        // Rules are stored on the model first and the model is then reset, so the table data is
        // recomputed with the new rules.
        tm.setWorksheetRules(rules);
        getWorksheetTableModel().reset();
    }
    
    public void cleanup(){
        if (fCleanedUp){
            return;
        }
        // The flag is set before teardown starts, so a call made during teardown also returns at
        // once.
        fCleanedUp = true;
        this.removeMouseListener(fTmel);
        fTmel = null;
        this.getTableHeader().removeMouseListener(this.fThmel);
        this.getTableHeader().removeMouseMotionListener(this.fThmel);
        fThmel = null;
        this.removeFocusListener(fAFD);
        fAFD = null;
        // Clearing the action map removes the table's keyboard actions before the popup menu and
        // its actions are released.
        this.getActionMap().clear();
        fSelectionPopupMenu.dispose();
        fSelectionPopupMenu = null;
        fSelectAllAction = null;
        fHeaderRenderer.cleanup();
        fHeaderRenderer = null;
        getImportSelectionModel().cleanup();

        // Only a WorksheetTableModel is cleaned here; the superclass cleanup runs last.
        if (getModel() instanceof WorksheetTableModel) {
            ((WorksheetTableModel)getModel()).cleanup();
        }
        super.cleanup();
    }
  
    String getSelectedRange(){
        // Returns null when there is no selection model; tableChanged treats null and empty as
        // nothing to restore.
        if (fImportSelectionModel != null){
            return fImportSelectionModel.getSelectedRange();
        }
        return null;
    }

    int[] getSelectionSizeAfterExclusion(){
        // Needs a selection model; with fImportSelectionModel null this call throws.
        return fImportSelectionModel.getSelectionSizeAfterExclusion();
    }

    private List<Integer>[] getSpreadsheetColumnTargetLists(){
        WorksheetTableModel model = (WorksheetTableModel)this.getWorksheetTableModel();
        SpreadsheetColumnTargetType[] allColHeaders = model.getSelectedColumnVectorTargetTypes(getSelectedColumns()); // with respect to selection only
        List<Integer> intColumns = new ArrayList<Integer>();
        List<Integer> otherColumns = new ArrayList<Integer>();
        Integer[] intIndexArray = new Integer[getSelectedColumnCount()];
        Integer[] charIndexArray = new Integer[getSelectedColumnCount()];
        Arrays.fill(intIndexArray, -1);
        Arrays.fill(charIndexArray, -1);
        List<Integer> intIndexList = Arrays.asList(intIndexArray);
        List<Integer> charIndexList = Arrays.asList(charIndexArray);

        // Create two lists - one of numeric columns, another of all other columns
        for (int i=0; i<allColHeaders.length; i++) {
            if (allColHeaders[i] == SpreadsheetColumnTargetType.NUMERIC_ARRAY)
                intColumns.add(i);
            else{
                otherColumns.add(i);
            }
        }
       
        // Compute an index mapping for each column
        for (int i=0; i<intColumns.size(); i++){
            intIndexList.set(intColumns.get(i), i);
        }
        for (int i=0; i<otherColumns.size(); i++){
            charIndexList.set(otherColumns.get(i), i);
        }
       
        return new List[]{intIndexList, charIndexList};
    }
    
    @Override
    synchronized String getAllocationFcn() { 
        return getTargetType().getAllocationFcn();
    }
    
    @Override
    public void generateMatlabScript() {
        // Two code paths: with readtable spreadsheet support the code is generated in MATLAB,
        // otherwise it is assembled in Java by utGenerateCode.
        if (usingReadtableSpreadsheet()) {
            generateMatlabCodeInMatlab(false, false);
        } else {
            utGenerateCode(CodeType.SCRIPT, null);
        }
    }
    
    @Override
    public void generateMatlabLiveScript() {
        // A live script is produced only through the readtable path; otherwise the call does
        // nothing.
        if (usingReadtableSpreadsheet()) {
            generateMatlabCodeInMatlab(true, false);
        }
    }

    @Override
    public void generateMatlabFunction(String fcnName) {
        if (usingReadtableSpreadsheet()) {
            generateMatlabCodeInMatlab(false, true);
        } else {
            utGenerateCode(CodeType.FUNCTION, fcnName);
        }
    }

    public void generateMatlabCodeInMatlab(final boolean liveScript, final boolean function) {
        // Header editing is stopped before the column names are read.
        stopHeaderEditing();
        
        final String[] outColumnVarNames = getSelectedColumnVariableNames(true);

        final String[] outVarNames;
        // A single output name is passed: the group (matrix) name for targets that use one,
        // otherwise an empty string.
        if (getTargetType().usesGroupName()) {
            outVarNames = new String[]{ getMatrixVariableName() };
        } else {
            outVarNames = new String[]{ "" }; //$NON-NLS-1$
        }

        new MatlabWorker<String>() {
            @Override
            public String runOnMatlabThread() {
                try {
                    // The selection range and cell count are read on the MATLAB thread, right
                    // before the model generates code.
                    String[][] selectedRangeArray = fImportSelectionModel.getSelectedRangeArray();
                    int selectionCellCount = fImportSelectionModel.getSeletedCellCount();
                    
                    if (liveScript) {
                        return ((WorksheetTableModel)getWorksheetTableModel()).generateLiveScriptInMatlab(outVarNames, outColumnVarNames,
                            getAllocationFcn(), selectedRangeArray, selectionCellCount, WorksheetTable.this);
                    } else if (function) {
                        return ((WorksheetTableModel)getWorksheetTableModel()).generateFunctionInMatlab(outVarNames, outColumnVarNames,
                            getAllocationFcn(), selectedRangeArray, selectionCellCount, WorksheetTable.this);                            
                    } else {
                        return ((WorksheetTableModel)getWorksheetTableModel()).generateScriptInMatlab(outVarNames, outColumnVarNames,
                             getAllocationFcn(), selectedRangeArray, selectionCellCount, WorksheetTable.this);
                    }
                } catch (Exception e) {
                    // Exceptions become their message text, which the AWT phase treats as an
                    // error.
                    return e.toString();
                }
            }

            @Override
            public void runOnAWTEventDispatchThread(String errorMessage) {
                // Any non-empty returned string, whether an exception text or a string returned by
                // the model, brings up the same generic import error dialog; the string itself is
                // not shown.
                if (errorMessage != null && !errorMessage.isEmpty()) {
                    MJOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(WorksheetTable.this), 
                        ImportToolUtils.getResourceString("error.import"),  //$NON-NLS-1$
                        ImportToolUtils.getResourceString("error.title"),   //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        }.start();
    }
    
    boolean isUntreatedDataInSelection(){
        IntervalSelectionModel rowSSM = (IntervalSelectionModel)getSelectionModel();
        IntervalSelectionModel colSSM = (IntervalSelectionModel)this.getColumnModel().getSelectionModel();
        if (!isCellArray() && !isStringArray()){
            return getWorksheetTableModel().containsUntreatedCells(rowSSM, colSSM); 
        }else{
            if (!(rowSSM.getSelectionCount() > 0 && colSSM.getSelectionCount() > 0)){
                return true;
            }
        }
        return false;
    }

    private void utGenerateCode(final CodeType codeType, final String fcnName){
        // Generation stops at once if validateUniqueNames rejects the selected column names.
        final String[] varNames = getSelectedColumnVariableNames();        
        if (!validateUniqueNames(varNames)){
            return;
        }

        // The generated code uses the Excel date format.
        final GeneratedCode generatedCode = new GeneratedCode(com.mathworks.mlwidgets.importtool.GeneratedCode.DATE_FORMAT.EXCEL_DATE);
        new MatlabWorker<SpreadsheetImportUIState>(){

            public SpreadsheetImportUIState runOnMatlabThread(){
                SpreadsheetImportUIState retObj = new SpreadsheetImportUIState();

                // Per-column names, with their validated forms, are gathered only for column
                // vectors, datasets and tables.
                if (getTargetType() == TargetType.COLUMNVECTORS || 
                        getTargetType() == TargetType.DATASET ||
                        getTargetType() == TargetType.TABLE) {
                    retObj.setSelectedColumnNames(getSelectedColumnVariableNames());
                    retObj.setValidatedSelectedColumnNames(ImportCodeFactory.validateVariableNames(getSelectedColumnVariableNames()));
                }
                // A single global variable name, with its validated form, is gathered for matrix,
                // dataset, cell array, table and string array targets.
                if (getTargetType() == TargetType.MATRIX
                        || getTargetType() == TargetType.DATASET
                        || getTargetType() == TargetType.CELLARRAY
                        || getTargetType() == TargetType.TABLE
                        || getTargetType() == TargetType.STRINGARRAY){
                    retObj.setGlobalVariableName(getMatrixVariableName());
                    retObj.setValidatedGlobalVariableName(ImportCodeFactory.validateVariableName(getMatrixVariableName()));
                }
                retObj.setTextType(getCurrTextType(true));

                return retObj;
            }   

            public void runOnAWTEventDispatchThread(SpreadsheetImportUIState retObj){
                // Selection intervals, column count and target are filled in on the event thread,
                // where the Swing selection models are read.
                retObj.setSelectedRowIntervals(((IntervalSelectionModel)getSelectionModel()).getSelectedIntervals());
                retObj.setSelectedColumnIntervals(((IntervalSelectionModel)getColumnModel().getSelectionModel()).getSelectedIntervals());
                retObj.setSelectedColumnCount(getSelectedColumnCount());
                retObj.setTarget(getTargetType());

                ((WorksheetTableModel)getWorksheetTableModel()).populateSpreadsheetImportUIState(retObj, getSelectedRange(), getSelectedColumns());
                retObj.setRangeArray(fImportSelectionModel.getSelectedRangeArray());

                // Only rules that actually touch the selection are passed on, and the
                // column-exclusion rules among them are counted separately.
                List<WorksheetRule> rulesToApply = new ArrayList<WorksheetRule>();
                int numColRules = 0;

                List<WorksheetRule> allWSRules = getWorksheetTableModel().getWorksheetRules();
                if (allWSRules != null) {
                    for (WorksheetRule rule:allWSRules){
                        if (isRuleClassAppliedToSelection(rule.getClass())){
                            rulesToApply.add(rule);
                            if (rule.isColumnExcludeType()){
                                ++numColRules;
                            }
                        }
                    }
                } 
                retObj.setActiveRules(rulesToApply);
                retObj.setActiveColumnExclusionRuleCount(numColRules);
                
                // CodeType.SCRIPT gives a script; any other code type gives a function named
                // fcnName.
                if (codeType == CodeType.SCRIPT) {
                    SpreadsheetCodeFactory.generateScript(generatedCode, retObj);
                } else {
                    SpreadsheetCodeFactory.generateFunction(generatedCode, retObj, fcnName);
                }
                // The finished code is opened in an editor under a file name taken from the
                // collected state.
                ImportToolstripTab.editGeneratedCode(generatedCode.getCode(), getFilename(retObj));
            }
        }.start();
    }
    
    public void setTargetType(TargetType targetType) {
        // The type is set on the table, then on the model when it is an AbstractFileTableModel,
        // and finally on the header renderer with the model's default column types.
        super.setTargetType(targetType);
        if (getModel() instanceof AbstractFileTableModel) {
            ((AbstractFileTableModel)getModel()).setTargetType(targetType);
        }
        List<SpreadsheetColumnTargetType> defaultColumnTargetTypes = ((WorksheetTableModel)getModel()).getDefaultColumnTargetTypes();
        // The current default header renderer is assumed to be a SpreadsheetTableHeaderRenderer.
        SpreadsheetTableHeaderRenderer renderer = (SpreadsheetTableHeaderRenderer)getTableHeader().getDefaultRenderer();
        renderer.setShowTargetTypes(targetType, defaultColumnTargetTypes);
    }
    
    public void showTargetTypeDropDown(int col) {
        ((SpreadsheetTableHeaderRenderer)getTableHeader().getDefaultRenderer()).showListItemPopup(col);
    }

    public void hideTargetTypeDropDown() {
        ((SpreadsheetTableHeaderRenderer)getTableHeader().getDefaultRenderer()).hideListItemPopup();
    }

    public SpreadsheetColumnTargetType getColumnTargetType(int index) {
        // The model is the source of truth for column types; headers only mirror it.
        return ((WorksheetTableModel)getWorksheetTableModel()).getColumnTargetType(index);
    }

    public void setColumnTargetType(int index, SpreadsheetColumnTargetType t) {
        ((WorksheetTableModel)getWorksheetTableModel()).setColumnTargetType(index, t);
        SpreadsheetImportDataHeader h = (SpreadsheetImportDataHeader)getColumnModel().getColumn(index).getHeaderValue();
        h.setColumnTarget(t);
        getColumnModel().getColumn(index).setHeaderValue(h);
    }
    
    void addColumnAdjustmentListener(TableColumnModelListener l) {
        // Removing before adding keeps a listener registered at most once, so repeated calls do
        // not lead to duplicate notifications.
        this.getColumnModel().removeColumnModelListener(l);
        this.getColumnModel().addColumnModelListener(l);
    }

    void removeColumnAdjustmentListener(TableColumnModelListener l) {
        this.getColumnModel().removeColumnModelListener(l);
    }
}

package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Model for holding all elements which can add selection/information to the
 * worksheet.
 * 
 */
class WorksheetSelectionModel implements WorkspaceObserver, VariableInfoTabOwner, ListSelectionListener {

    /**
     * Rows and columns are selected independently, so the selection is always the cross product of
     * the row intervals and the column intervals.
     */
    private volatile IntervalSelectionModel fRowSelectionModel;
    private volatile IntervalSelectionModel fColumnSelectionModel;
    private WorksheetTable fTable;
    private VariableInfoTab fVariableInfoTab;

    private List<VariableInfoTab> fVectorInfoTabs = new ArrayList<VariableInfoTab>();
    private volatile WhosInformation fCachedWhosInformation;
    private HashMap<Integer, String> fColumnVarNames = new HashMap<Integer, String>();
    private String fMatrixVarName;
    /**
     * This list is static, so it is shared by every instance. It keeps the names this tool has
     * already imported. Those names are never reported as clashing with workspace variables, so
     * importing again under the same name is not flagged as an overwrite.
     */
    private static List<String> sImportedVariableNames = new ArrayList<String>();
    /**
     * This caps the pool of column-vector tabs. Only this many selected visible columns can get a
     * tab at once.
     */
    private static int MAXTABCOUNT = 30; // Max number of tabs to draw
    /**
     * This starts as MATRIX. It is only replaced through setImportedVariableLayout, which drops
     * the tabs of the old layout.
     */
    private volatile SpreadsheetImportClient.TargetType fImportedVariableLayout;

    WorksheetSelectionModel(final WorksheetTable table) {
        fImportedVariableLayout = SpreadsheetImportClient.TargetType.MATRIX;
        fTable = table;
        fRowSelectionModel = new IntervalSelectionModel();
        fColumnSelectionModel = new IntervalSelectionModel();
        // Redraw the selection effects whenever the cached worksheet data
        // changes.
        table.addWorksheetCachedDataListener(new AbstractFileTableModel.WorksheetCachedDataListener() {
            public void worksheetCachedDataChanged(EventObject e) {
                drawSelectionEffects(false);
            }
        });
        fRowSelectionModel.addListSelectionListener(this);
        fColumnSelectionModel.addListSelectionListener(this);
        // The workspace observer is only registered when MATLAB is running. Without it
        // fCachedWhosInformation stays null, and no name is ever treated as existing.
        if (Matlab.isMatlabAvailable()) {
            MatlabWorkspaceListener.addWorkspaceChangeObserver(this);
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // While the user is still dragging, the tabs are repositioned but the size labels are not
        // recomputed. Those updates wait for the final event.
        drawSelectionEffects(e.getValueIsAdjusting());
    }

    private void drawSelectionEffects(boolean adjustmentIsChanging) {
        drawVariableInfoTabs();
        if (fImportedVariableLayout.isMatrix() || fImportedVariableLayout.isCellArray()) {
            // Computing sizes queries exclusion rules over the whole selection, so it is skipped
            // for intermediate drag events.
            if (!adjustmentIsChanging) {
                updateVariableSizes();
            }
        } else if (fImportedVariableLayout.isColumnVectors()) {
            if (!adjustmentIsChanging) {
                updateVectorSizes();
            }
        }
    }

    /**
     * Pending edits in the name editors are committed before the names are read. Otherwise a name
     * still being typed would be lost. The returned names are also recorded in the shared list of
     * imported names.
     */
    String[] commitVariableNames() {
        String[] selectedNames = null;
        if (fImportedVariableLayout.isMatrix() || fImportedVariableLayout.isCellArray()) {
            // Check to make sure that the tab has not been removed
            if (fVariableInfoTab != null) {
                fVariableInfoTab.commit();
            }
            selectedNames = getVariableNames();
            sImportedVariableNames.add(fMatrixVarName);
        } else if (fImportedVariableLayout.isColumnVectors()) {
            for (VariableInfoTab infoTab : fVectorInfoTabs) {
                // Only a tab whose editor has focus can hold an uncommitted edit, so only that tab
                // is committed.
                if (infoTab.variableNameEditorHasFocus()) {
                    infoTab.commit();
                }
            }
            selectedNames = getVariableNames();
            for (String selectedName : selectedNames) {
                // For column vectors the same name may come back on every import, so duplicates
                // are filtered out here.
                if (!sImportedVariableNames.contains(selectedName)) {
                    sImportedVariableNames.add(selectedName);
                }
            }
        }
        return selectedNames;
    }

    private void setFloatingComponentLayoutInsets() {
        // Return straight away.
        if (fTable.getVisibleRect() == null) {
            return;
        }

        FloatingComponentLayout layout = getFloatingComponentPanelLayout();
        if (layout == null) {
            return;
        }

        SpreadsheetScrollPane scrollPane = (SpreadsheetScrollPane) SwingUtilities.getAncestorOfClass(
                SpreadsheetScrollPane.class, fTable);
        if (scrollPane != null) {
            // The left inset equals the row header width and the right inset equals the scroll bar
            // width. This keeps floating tabs from drawing over either one.
            int rowHeaderWidth = scrollPane.getRowHeader().getWidth();
            JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
            int verticalScrollBarWidth = 0;
            if (verticalScrollBar != null) {
                verticalScrollBarWidth = verticalScrollBar.getPreferredSize().width;
            }

            layout.setInsets(new Insets(0, rowHeaderWidth, 0, verticalScrollBarWidth));
        } else {
            layout.setInsets(new Insets(0, 0, 0, 0));
        }
    }

    /**
     * Matrix and cell layouts always yield exactly one name. Column vectors yield one name per
     * selected column, in ascending column order, skipping unselected gaps between the minimum and
     * maximum index.
     */
    synchronized String[] getVariableNames() {
        String[] selectedNames = null;
        if (fImportedVariableLayout.isMatrix() || fImportedVariableLayout.isCellArray()) {
            selectedNames = new String[1];
            selectedNames[0] = getMatrixVarName();
        } else if (fImportedVariableLayout.isColumnVectors()) {
            List<String> names = new ArrayList<String>();
            for (int columnIndex = fColumnSelectionModel.getMinSelectionIndex(); columnIndex <= fColumnSelectionModel
                    .getMaxSelectionIndex(); columnIndex++) {
                if (fColumnSelectionModel.isSelectedIndex(columnIndex)) {
                    names.add(getColumnVarName(columnIndex));
                }
            }
            selectedNames = names.toArray(new String[1]);
        }
        return selectedNames;
    }

    void generateFunctionHeader(GeneratedCode code, String functionName) {
        // Generates the code
        code.addCode("function data = ");
        code.addCode(functionName);
        code.addCode("(workbookFile, sheetName, range)\n");
        code.addCode("%");
        code.addCode(functionName.toUpperCase());
        code.addCode(" ");
        code.addCode(ImportToolUtils.getResourceString("codeGen.h1line"));
    }

    /**
     * The emitted script assigns from the intermediate data matrix. A copy is written only when
     * the target name differs from that intermediate name.
     */
    void generateMatlabScript(GeneratedCode code) {
        if (fImportedVariableLayout.isMatrix()) {
            String variableName = getMatrixVarName();
            code.addOutputVariableName(variableName);
            // The user wishes a different variable name from the one that came
            // in
            if (!variableName.equals(code.getIntermediateImportDataMatrix())) {
                code.addCode(variableName);
                code.addCode(" = ");
                code.addCode(code.getIntermediateImportDataMatrix());
                code.addCode(";\n\n");
            }
        } else if (fImportedVariableLayout.isCellArray()) {
            String variableName = getMatrixVarName();
            code.addOutputVariableName(variableName);
            // The user wishes a different variable name from the one that came
            // in.
            // The if statement prevents the need for copying any data if the
            // destination workspace mapping is the same as the intermediate
            // variable.
            if (!variableName.equals(code.getIntermediateImportDataMatrix())) {
                code.addCode(variableName);
                code.addCode(" = ");
                code.addCode(code.getIntermediateImportDataMatrix());
                code.addCode(";\n\n");
            }
        } else if (fImportedVariableLayout.isColumnVectors()) {
            String[] variableNames = getVariableNames();
            // Any column-exclude rule changes how output columns map onto intermediate columns, so
            // the indexing code below depends on this flag.
            boolean columnExclusion = false;

            // XXX There is too much code talking to the model externally that
            // should be brought in.
            for (WorksheetRule rule : fTable.getWorksheetTableModel().getWorksheetRules()) {
                if (rule.isColumnExcludeType()) {
                    columnExclusion = true;
                    break;
                }
            }
            // A single column whose name is already the intermediate matrix name needs no
            // extraction statement.
            if (variableNames.length == 1 && variableNames[0].equals(code.getIntermediateImportDataMatrix())) {
                // No modifications have happened. No need for allocation of a
                // new variable
                code.addOutputVariableName(variableNames[0]);
                return;
            }

            // If we are here then modifications have happened and allocations
            // are necessary to extract the information from the intermediate
            // data matrix.
            code.addCode("%% ");
            code.addCode(ImportToolUtils.getResourceString("codeGen.allocheading"));
            code.addCode("\n");

            // If we have an exclusion rule. Generate an array which we will
            // index by to get the new column index.
            String columnExclusionIndices = code.generateIntermediateVariableName("columnIndices");
            if (columnExclusion) {
                code.addCode(columnExclusionIndices);
                // The cumulative sum of the kept columns maps each original column to its column
                // in the reduced matrix. For example, an exclusion mask of [0 1 0] gives
                // cumsum(~mask) = [1 1 2], so original column 3 reads reduced column 2.
                code.addCode(" = cumsum(~");
                code.addCode(code.getColumnExclusionIndex());
                code.addCode(");\n");
            }

            for (int i = 0; i < variableNames.length; i++) {
                String variableName = variableNames[i];
                if (columnExclusion) {
                    // Each assignment is wrapped in a guard, so an excluded column produces no
                    // variable at runtime.
                    code.addCode("if ~");
                    code.addCode(code.getColumnExclusionIndex());
                    code.addCode("(");
                    // Adjust for 1 based array in MATLAB
                    code.addCode(Integer.toString(i + 1));
                    code.addCode(")\n");
                }
                code.addOutputVariableName(variableName);
                code.addCode(variableName);
                code.addCode(" = ");
                code.addCode(code.getIntermediateImportDataMatrix());
                code.addCode("(:,");
                if (columnExclusion) {
                    // When columns are excluded, the reduced column is looked up through the
                    // cumsum index array instead of using i + 1 directly.
                    code.addCode(columnExclusionIndices);
                    code.addCode("(");
                    code.addCode(Integer.toString(i + 1));
                    code.addCode(")");
                } else {
                    // Adjust for 1 based array in MATLAB
                    code.addCode(Integer.toString(i + 1));
                }
                code.addCode(");\n");
                if (columnExclusion) {
                    code.addCode("end\n");
                }
            }
            code.addCode("\n");
        }
    }

    /**
     * Each layout packs the imported cells differently. A matrix becomes one concatenated array in
     * a cell, column vectors become one cell per column, and a cell array is passed through
     * unchanged. An unknown layout returns null.
     */
    synchronized String getAllocationFcn() {
        if (fImportedVariableLayout.isMatrix()) {
            return "@(x) {cell2mat(x)}";
        } else if (fImportedVariableLayout.isColumnVectors()) {
            return "@(x) num2cell(cell2mat(x),1)";
        } else if (fImportedVariableLayout.isCellArray()) {
            return "@(x) {x}";
        }
        return null;
    }

    boolean isCellArray() {
        return fImportedVariableLayout.isCellArray();
    }

    boolean isMatrix() {
        return fImportedVariableLayout.isMatrix();
    }

    boolean isColumnVectors() {
        return fImportedVariableLayout.isColumnVectors();
    }

    SpreadsheetImportClient.TargetType getTargetType() {
        return fImportedVariableLayout;
    }

    /**
     * The anchor and lead are passed in Swing's anchor/lead order, so the lead may be smaller than
     * the anchor.
     */
    void setSelection(int anchorRow, int leadRow, int anchorCol, int leadCol) {
        fRowSelectionModel.setSelectionInterval(anchorRow, leadRow);
        fColumnSelectionModel.setSelectionInterval(anchorCol, leadCol);
    }

    void setImportedVariableLayout(SpreadsheetImportClient.TargetType importedVariableLayout) {
        // Returning early when the layout is unchanged avoids tearing down and rebuilding the tabs
        // that are already showing.
        if (fImportedVariableLayout == importedVariableLayout) {
            return;
        }

        // Removes components if the layout type is changing.
        MJPanel panel = getFloatingComponentPanel();
        if (panel != null) {
            // Only the tabs belonging to the old layout exist, so only those are removed. The new
            // layout's tabs are created lazily on the next draw.
            if (fImportedVariableLayout.isColumnVectors()) {
                for (VariableInfoTab tab : fVectorInfoTabs) {
                    panel.remove(tab);
                }
                fVectorInfoTabs.clear();
            } else {
                if (fVariableInfoTab != null) {
                    panel.remove(fVariableInfoTab);
                }
                fVariableInfoTab = null;
            }
        }
        // The layout must be switched before the event below is fired. The redraw it triggers
        // reads this field.
        fImportedVariableLayout = importedVariableLayout;

        // Force a redraw of the table cells.
        TableCellRenderer cellRenderer = fTable.getDefaultRenderer(Object.class);
        if (cellRenderer instanceof WorksheetCellRenderer) {
            // Cell array import is the only case that has highlighting of
            // unimportable values disabled
            ((WorksheetCellRenderer) cellRenderer).setHighlightUntreatedNonNumeric(!isCellArray());
        }
        // Firing the cached-data event reruns drawSelectionEffects through the listener registered
        // in the constructor. That redraw builds the tabs for the new layout.
        fTable.fireWorksheetCachedDataListeners(new EventObject(fTable.getModel()));
    }

    /**
     * Set the import layout based on a VariableLayout String
     */
    void setImportedVariableLayout(String variableLayoutString) {
        for (SpreadsheetImportClient.TargetType layout : SpreadsheetImportClient.TargetType.values()) {
            // The string must match a TargetType's toString exactly. If nothing matches, the
            // layout is left unchanged.
            if (layout.toString().equals(variableLayoutString)) {
                setImportedVariableLayout(layout);
                return;
            }
        }
    }

    int getSeletedCellCount() {
        // This counts cells in the cross product. For example, 3 selected rows and 4 selected
        // columns give 12. If either side is empty, the count is 0.
        return fRowSelectionModel.getSelectionCount() * fColumnSelectionModel.getSelectionCount();
    }

    void setColumnVariableName(int column, String variableName) {
        fColumnVarNames.put(column, variableName);
    }

    String getMatrixVarName() {
        // An explicit name set through setVariableName takes precedence. Otherwise a fresh default
        // that avoids workspace clashes is generated on each call.
        if (fMatrixVarName != null) {
            return fMatrixVarName;
        } else {
            return getDefaultMatrixVarName();
        }
    }

    String getDefaultMatrixVarName() {
        return genVarName("untitled");
    }

    String getColumnVarName(int column) {
        if (fColumnVarNames.containsKey(column)) {
            return fColumnVarNames.get(column);
        } else {
            return getDefaultColumnVariableName(column);
        }
    }

    private String getDefaultColumnVariableName(int column) {
        // The column index is zero-based, so 1 is added before converting it to a column label.
        String columnVariableName = "column" + ImportToolUtils.intToColumnString(column + 1);
        // Prefer the header text, or else the first text cell, when it starts
        // with a letter
        int topHeaderRow = fTable.getWorksheetTableModel().getTopHeaderRow();
        // If a header row is designated, only that row's text is considered.
        if (topHeaderRow >= 0) {
            Object headerValue = fTable.getValueAt(topHeaderRow, column);
            if (headerValue instanceof String) {
                String headerString = ((String) headerValue).trim();
                // Text is accepted only if it begins with a letter. All characters other than
                // letters and digits are then removed to form the name.
                if (headerString.matches("^[a-zA-Z].*")) {
                    columnVariableName = headerString.replaceAll("[^a-zA-Z0-9]", "");
                }
            }
        } else {
            // Without a header row, at most the first 100 rows are scanned, and the first text
            // cell starting with a letter wins. If none is found, the column-label default stays.
            for (int row = 0; row < ((fTable.getRowCount() < 100) ? fTable.getRowCount() : 100); row++) {
                Object cellValue = fTable.getValueAt(row, column);
                if (cellValue instanceof String) {
                    String stringValue = ((String) cellValue).trim();
                    if (stringValue.matches("^[a-zA-Z].*")) {
                        columnVariableName = stringValue.replaceAll("[^a-zA-Z0-9]", "");
                        break;
                    }
                }
            }
        }
        // The result still passes through genVarName so it does not clash with an existing
        // workspace variable.
        return genVarName(columnVariableName);
    }

    String genVarName(String varName) {
        if (!externalVariableExistsInMatlab(varName)) {
            return varName;
        } else {
            // Trailing digits are stripped and a counter is then appended from 1 upward. For
            // example, if "data12" exists, candidates are "data1", "data2", and so on until one is
            // free.
            String varNameSubStr = varName.replaceAll("\\d*$", "");
            int suffixInt = 1;
            while (externalVariableExistsInMatlab(varNameSubStr + Integer.toString(suffixInt))) {
                suffixInt++;
            }
            return varNameSubStr + Integer.toString(suffixInt);
        }
    }

    void setCachedWhosInformation(WhosInformation cachedWhosInformation) {
        fCachedWhosInformation = cachedWhosInformation;
    }

    private void updateWarningIcon() {
        if (fImportedVariableLayout.isColumnVectors()) {
            for (VariableInfoTab tab : fVectorInfoTabs) {
                tab.getWarningLabel().setVisible(false);
                // The warning shows only when a workspace variable has the tab's name and that
                // name was not imported by this tool.
                if (fCachedWhosInformation != null) {
                    for (int i = 0; i < fCachedWhosInformation.size(); i++) {
                        if (!sImportedVariableNames.contains(fCachedWhosInformation.getName(i))
                                && fCachedWhosInformation.getName(i).equals(tab.getText())) {
                            tab.getWarningLabel().setVisible(true);
                            break;
                        }
                    }
                }
                tab.revalidate();
                tab.repaint();
            }
        } else if (fImportedVariableLayout.isMatrix() || fImportedVariableLayout.isCellArray()) {
            // Nothing to warn about if null
            if (fVariableInfoTab == null) {
                return;
            }
            fVariableInfoTab.getWarningLabel().setVisible(false);
            if (fCachedWhosInformation != null) {
                for (int i = 0; i < fCachedWhosInformation.size(); i++) {
                    if (!sImportedVariableNames.contains(fCachedWhosInformation.getName(i))
                            && fCachedWhosInformation.getName(i).equals(fVariableInfoTab.getText())) {
                        fVariableInfoTab.getWarningLabel().setVisible(true);
                        break;
                    }
                }
            }
            fVariableInfoTab.revalidate();
            fVariableInfoTab.repaint();
        }
    }

    // Check to see if the tab needs an update.
    public void workspaceUpdate(WorkspaceChange change, final WhosInformation whos) {
        // The whos information is stored right away so that name generation sees the latest
        // workspace, even when no tab needs repainting.
        fCachedWhosInformation = whos;
        // Nothing to warn about if no tabs exist
        if ((fImportedVariableLayout.isColumnVectors() && fVectorInfoTabs.size() == 0)
                || ((fImportedVariableLayout.isMatrix() || fImportedVariableLayout.isCellArray()) && (fVariableInfoTab == null))) {
            // With no tabs present there is no warning to refresh, so no EDT task is queued.
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The same snapshot is stored again on the EDT just before the Swing components
                // are updated.
                fCachedWhosInformation = whos;
                updateWarningIcon();
            }
        });
    }

    void drawVariableInfoTabs() {
        // The insets are refreshed first, because the tab positions computed next depend on the
        // row header and scroll bar widths.
        setFloatingComponentLayoutInsets();
        if (fImportedVariableLayout.isMatrix() || fImportedVariableLayout.isCellArray()) {
            drawMatrixInfoTabs();
        } else if (fImportedVariableLayout.isColumnVectors()) {
            drawVectorInfoTabs();
        }
        updateWarningIcon();
    }

    void cleanup() {
        // This undoes the registrations made in the constructor. Without it the workspace listener
        // would keep this model reachable.
        MatlabWorkspaceListener.removeWorkspaceChangeObserver(this);
        fRowSelectionModel.removeListSelectionListener(this);
        fColumnSelectionModel.removeListSelectionListener(this);
    }

    private MJPanel getFloatingComponentPanel() {

        MJPanel panel = null;
        Component component = fTable.getParent();
        // Walk up the parents until you find it.
        while (component != null) {
            if (component instanceof MJPanel) {
                MJPanel candidate = (MJPanel) component;
                if ((candidate.getLayout() instanceof FloatingComponentLayout)) {
                    panel = candidate;
                    break;
                }
            }
            component = component.getParent();
        }
        return panel;
    }

    /**
     * Returns the floating component panel layout for the panel containing the
     * table. This is a convenience wrapper method for accessing getLayout() on
     * the panel and casting the result.
     * 
     * @return <code>FloatingComponentLayout</code> for the floating component
     *         panel or <code>null</code> if not using floating
     *         layout/non-existent.
     */
    private FloatingComponentLayout getFloatingComponentPanelLayout() {
        MJPanel panel = getFloatingComponentPanel();
        if (panel == null) {
            return null;
        }
        LayoutManager layoutManager = panel.getLayout();
        if (layoutManager instanceof FloatingComponentLayout) {
            return (FloatingComponentLayout) layoutManager;
        }
        return null;
    }

    private void drawVectorInfoTabs() {
        // An empty row or column selection hides every pooled tab without destroying it.
        if (fRowSelectionModel.isSelectionEmpty() || fColumnSelectionModel.isSelectionEmpty()) {
            for (VariableInfoTab tab : fVectorInfoTabs) {
                tab.setVisible(false);
            }
            return;
        }
        MJPanel panel = getFloatingComponentPanel();
        if (panel == null) {
            return;
        }

        // Create the pool of tabs only when the user first makes a selection
        if (fVectorInfoTabs.size() < MAXTABCOUNT) {
            for (int i = fVectorInfoTabs.size(); i < MAXTABCOUNT; i++) {
                VariableInfoTab tab = new VariableInfoTab(this);
                tab.setName("WorksheetSelectionModel:VariableInfoTab:" + Integer.toString(i));
                panel.add(tab, FloatingComponentLayout.FLOATING);
                fVectorInfoTabs.add(tab);
                tab.setVisible(false);
            }
        }

        int minSelectionRow = fRowSelectionModel.getMinSelectionIndex();
        // The tabs sit on the top edge of the first selected row.
        int rowPosition = fTable.getCellRect(minSelectionRow, 0, true).y;

        Rectangle visibleRect = fTable.getVisibleRect();

        // In case we have not yet drawn
        if (visibleRect.width <= 0) {
            Rectangle topLeftCell = fTable.getCellRect(0, 0, false);
            int rows = (fTable.getRowCount() < 200) ? fTable.getRowCount() : 200;
            int columns = (fTable.getColumnCount() < MAXTABCOUNT) ? fTable.getColumnCount() : MAXTABCOUNT;
            Rectangle bottomRightCell = fTable.getCellRect(rows - 1, columns - 1, false);
            visibleRect = new Rectangle(topLeftCell.x, topLeftCell.y, bottomRightCell.x + bottomRightCell.width
                    - topLeftCell.x, bottomRightCell.y + bottomRightCell.height - topLeftCell.y);
        }

        int rowTopLocation = -1;
        // First if the selection events are still in the bounds then consider
        // the layout fine. User is probably panning do not change the location
        // of the panel. If the panel is far above or below then put at the
        // visible region. Make some attempt to track the selection events.
        if (visibleRect.y <= rowPosition && visibleRect.y + visibleRect.height >= rowPosition) {
            rowTopLocation = rowPosition;
        } else if (visibleRect.y > rowPosition) {
            rowTopLocation = visibleRect.y;
        } else if (rowPosition > visibleRect.y + visibleRect.height) {
            rowTopLocation = visibleRect.y + visibleRect.height;
        }

        int minVisibleColumn = fTable.columnAtPoint(new Point(visibleRect.x, visibleRect.y));
        int maxVisibleColumn = fTable.columnAtPoint(new Point(visibleRect.x + visibleRect.width, visibleRect.y));
        // columnAtPoint returns -1 for a point past the last column, so the last column is used
        // instead.
        if (maxVisibleColumn < 0) {
            maxVisibleColumn = fTable.getColumnCount() - 1;
        }

        // Delete all text currently present to avoid stale data. Disable any
        // tabs which might still be visible
        for (VariableInfoTab tab : fVectorInfoTabs) {
            tab.setVisible(false);
            tab.setName("");
        }
        int selectedColumnsProcessed = 0;
        for (int column = minVisibleColumn; column <= maxVisibleColumn
                && selectedColumnsProcessed < fVectorInfoTabs.size(); column++) {
            // Only add to the correct floatable componentlocation if and only
            // if the particular column is selected
            if (fColumnSelectionModel.isSelectedIndex(column)) {
                Rectangle cellRectangle = fTable.getCellRect(minSelectionRow, column, true);
                // Tabs are handed out in order of selected visible columns, so tab k serves the
                // k-th selected column on screen.
                VariableInfoTab tab = fVectorInfoTabs.get(selectedColumnsProcessed);

                // The tab's bottom edge sits on the row's top edge. For example, a top of 100 and
                // a tab height of 20 give y = 81.
                int rowBottomLocation = rowTopLocation - tab.getPreferredSize().height + 1;

                Point translatedPoint = new Point(cellRectangle.x, rowBottomLocation);
                // The width is limited to the column width so that neighbouring tabs do not
                // overlap.
                tab.setMaximumSize(new Dimension(cellRectangle.width, Integer.MAX_VALUE));
                ((FloatingComponentLayout) panel.getLayout()).setFloatingComponentAt(tab, SwingUtilities.convertPoint(
                        fTable, translatedPoint, panel));
                tab.setColumnPosition(column);
                tab.setVisible(true);
                tab.setName("WorksheetSelectionModel:VariableInfoTab" + Integer.toString(column));
                // Consult WorksheetSelectionModels lookup table for the
                // default specified column names.
                tab.setText(getColumnVarName(column));
                selectedColumnsProcessed++;
            }// if
        }// for
        // Guarantee that the tab effects of selection being drawn properly are
        // always visible
        ((FloatingComponentLayout) panel.getLayout()).clearChildrenOpacity(panel);
        panel.revalidate();
        panel.repaint();
    }

    /**
     * checks whether selection is empty or not
     * 
     * @return true: selection is empty, false:selection is not empty
     * 
     */
    boolean isSelectionEmpty() {
        return (getSeletedCellCount() == 0);
    }

    private void drawMatrixInfoTabs() {
        if (fRowSelectionModel.isSelectionEmpty() || fColumnSelectionModel.isSelectionEmpty()) {
            if (fVariableInfoTab != null) {
                fVariableInfoTab.setVisible(false);
            }
            return;
        }

        MJPanel panel = getFloatingComponentPanel();
        if (panel == null) {
            return;
        }
        // Initialize fVariableInfoTab only when the user first makes a
        // selection
        if (fVariableInfoTab == null) {
            fVariableInfoTab = new VariableInfoTab(this);
            fVariableInfoTab.setName("WorksheetSelectionModel:VariableInfoTab");
            panel.add(fVariableInfoTab, FloatingComponentLayout.FLOATING);
        }
        fVariableInfoTab.setVisible(true);
        fVariableInfoTab.setText(getMatrixVarName());

        int minRow = fRowSelectionModel.getMinSelectionIndex();
        int minColumn = fColumnSelectionModel.getMinSelectionIndex();

        Rectangle cellRectangle = fTable.getCellRect(minRow, minColumn, true);

        Point translatedPoint = new Point(cellRectangle.x, cellRectangle.y);
        Point panelPoint = null;

        Rectangle visibleRect = fTable.getVisibleRect();

        // In case we have not yet drawn
        if (visibleRect.width <= 0) {
            Rectangle topLeftCell = fTable.getCellRect(0, 0, true);
            int rows = (fTable.getRowCount() < 200) ? fTable.getRowCount() : 200;
            int columns = (fTable.getColumnCount() < MAXTABCOUNT) ? fTable.getColumnCount() : MAXTABCOUNT;
            Rectangle bottomRightCell = fTable.getCellRect(rows - 1, columns - 1, true);
            visibleRect = new Rectangle(topLeftCell.x, topLeftCell.y, bottomRightCell.x + bottomRightCell.width
                    - topLeftCell.x, bottomRightCell.y + bottomRightCell.height - topLeftCell.y);
        }

        int panelHeight = fVariableInfoTab.getPreferredSize().height;

        int panelTopLocation = -1;
        // First if the selection events are still in the bounds then consider
        // the layout fine. User is probably panning do not change the location
        // of the panel. If the panel is far above or below then put at the
        // visible region. Make some attempt to track the selection events.
        if (visibleRect.y <= translatedPoint.y && visibleRect.y + visibleRect.height >= translatedPoint.y) {
            panelTopLocation = translatedPoint.y;
        } else if (visibleRect.y > translatedPoint.y) {
            panelTopLocation = visibleRect.y;
        } else if (translatedPoint.y > visibleRect.y + visibleRect.height) {
            panelTopLocation = visibleRect.y + visibleRect.height;
        }

        int leftIterativeColumn = fTable.columnAtPoint(new Point(visibleRect.x, visibleRect.y));
        int rightIterativeColumn = fTable.columnAtPoint(new Point(visibleRect.x + visibleRect.width, visibleRect.y));
        if (rightIterativeColumn < 0) {
            rightIterativeColumn = fTable.getColumnCount() - 1;
        }

        // The tab anchors at the first selected column that is visible, not necessarily the first
        // selected column overall.
        for (int column = leftIterativeColumn; column <= rightIterativeColumn; column++) {
            // Only add to the correct floatable component location if and only
            // if the particular column is selected
            if (fColumnSelectionModel.isSelectedIndex(column)) {
                cellRectangle = fTable.getCellRect(minRow, column, true);
                // Align the panel with the left edge of the first visible
                // selected cell. If this falls outside the visible area then
                // set it to the left border.
                int cellLeftPosition = cellRectangle.x < visibleRect.x ? visibleRect.x : cellRectangle.x;

                panelPoint = new Point(cellLeftPosition, panelTopLocation - panelHeight + 1);
                break;
            }
        }
        // Exit our painting routine
        if (panelPoint == null) {
            fVariableInfoTab.setVisible(false);
            return;
        }

        Point panelLocation = SwingUtilities.convertPoint(fTable, panelPoint, panel);
        // Explicitly set its location in the floating component area if we have
        // not exited already.
        ((FloatingComponentLayout) panel.getLayout()).setFloatingComponentAt(fVariableInfoTab, panelLocation);

        // Guarantee that the tab effects of selection being drawn properly are
        // always visible
        ((FloatingComponentLayout) panel.getLayout()).clearChildrenOpacity(panel);
        panel.revalidate();
        panel.repaint();
    }

    /**
     * This returns {rows, columns} after exclusion rules. A negative excluded count from the model
     * means the count is not exact, so the full selection count is used as an upper bound.
     */
    int[] getSelectionSizeAfterExclusion() {
        int excludedRows = getExcludedRowCount();
        int numberOfUsableRows = 0;
        if (excludedRows >= 0) {
            numberOfUsableRows = fRowSelectionModel.getSelectionCount() - excludedRows;
        } else {
            // At least a bounded number of rows are being used.
            numberOfUsableRows = fRowSelectionModel.getSelectionCount();
        }

        int excludedColumns = getExcludedColumnCount();
        int numberOfUsableColumns = 0;
        if (excludedColumns >= 0) {
            numberOfUsableColumns = fColumnSelectionModel.getSelectionCount() - excludedColumns;
        } else {
            // At least a bounded number of columns are being used.
            numberOfUsableColumns = fColumnSelectionModel.getSelectionCount();
        }
        return new int[] { numberOfUsableRows, numberOfUsableColumns };
    }

    private void updateVectorSizes() {
        // If we have untreated, set all of them to invalid and set their
        // message to make it visually prompt.
        boolean noSelectionMade = (fRowSelectionModel.getSelectionCount() == 0 && fColumnSelectionModel
                .getSelectionCount() == 0);
        // Untreated data marks every vector tab invalid, but an empty selection shows a blank
        // label instead of the prompt.
        if (fTable.isUntreatedDataInSelection()) {
            for (VariableInfoTab tab : fVectorInfoTabs) {
                tab.setValidSizeForeground(false);
                if (noSelectionMade) {
                    tab.setSelectionSizeString("", null);
                } else {
                    tab.setSelectionSizeString(ImportToolUtils.getResourceString("VarInfoTab.noimportprompt"),
                            ImportToolUtils.getResourceString("VarInfoTab.noimporttooltip"));
                }
            }
        } else {
            int[] usableRowsAndColumns = getSelectionSizeAfterExclusion();
            for (VariableInfoTab tab : fVectorInfoTabs) {
                if (noSelectionMade) {
                    tab.setSelectionSizeString("", null);
                } else {
                    StringBuffer labelString = new StringBuffer();
                    labelString.append("(");
                    // A negative excluded row count means the row figure is only an upper bound,
                    // so the label is prefixed with "<=".
                    if (getExcludedRowCount() < 0) {
                        labelString.append("<=");
                    }
                    // Use one column to get row size and assume independence of
                    // exclusion rules per column
                    labelString.append(Integer.toString(usableRowsAndColumns[0]));
                    // Check that the tab is not excluded
                    if (isColumnExcluded(tab.getColumnPosition())) {
                        labelString.append("x0)");
                        tab.setValidSizeForeground(false);
                    } else {
                        labelString.append("x1)");
                        // A size is valid only when both the usable rows and the usable columns
                        // are positive.
                        tab.setValidSizeForeground(usableRowsAndColumns[0] > 0 && usableRowsAndColumns[1] > 0);
                    }
                    tab.setSelectionSizeString(labelString.toString(), null);
                }
            }
        }
        for (VariableInfoTab tab : fVectorInfoTabs) {
            if (tab.isVisible()) {
                tab.revalidate();
                tab.repaint();
            }
        }
    }

    private void updateVariableSizes() {
        if (fVariableInfoTab == null) {
            return;
        }

        // The untreated-data prompt is skipped for cell arrays, because those import non-numeric
        // cells as they are.
        if (!fImportedVariableLayout.isCellArray() && fTable.isUntreatedDataInSelection()) {
            // Cannot import does not apply to cell arrays
            // If we have untreated, set to invalid and set the message to make
            // it visually prompt.
            fVariableInfoTab.setValidSizeForeground(false);
            fVariableInfoTab.setSelectionSizeString(ImportToolUtils.getResourceString("VarInfoTab.noimportprompt"),
                    ImportToolUtils.getResourceString("VarInfoTab.noimporttooltip"));
        } else {
            int[] usableRowsAndColumns = getSelectionSizeAfterExclusion();
            StringBuffer labelString = new StringBuffer();
            labelString.append("(");
            // The "<=" prefix is applied separately to each dimension whose excluded count is
            // inexact. For example, "(<=8x3)".
            if (getExcludedRowCount() < 0) {
                labelString.append("<=");
            }
            labelString.append(Integer.toString(usableRowsAndColumns[0]));
            labelString.append("x");

            if (getExcludedColumnCount() < 0) {
                labelString.append("<=");
            }
            labelString.append(Integer.toString(usableRowsAndColumns[1]));
            labelString.append(")");
            fVariableInfoTab.setValidSizeForeground(usableRowsAndColumns[0] > 0 && usableRowsAndColumns[1] > 0);

            // Make it clear to the user that nothing has been selected.
            boolean noSelectionMade = (fRowSelectionModel.getSelectionCount() == 0 && fColumnSelectionModel
                    .getSelectionCount() == 0);
            if (noSelectionMade) {
                fVariableInfoTab.setSelectionSizeString("", null);
            } else {
                fVariableInfoTab.setSelectionSizeString(labelString.toString(), null);
            }
        }

        fVariableInfoTab.revalidate();
        fVariableInfoTab.repaint();
    }

    IntervalSelectionModel getRowSelectionModel() {
        return fRowSelectionModel;
    }

    IntervalSelectionModel getColumnSelectionModel() {
        return fColumnSelectionModel;
    }

    private boolean isColumnExcluded(int columnPosition) {
        // XXX There is too much code talking to the model externally that
        // should be brought in
        boolean columnExclusion = false;
        for (WorksheetRule rule : fTable.getWorksheetTableModel().getWorksheetRules()) {
            if (rule.getType() == WorksheetRule.RuleType.COLUMNEXCLUDE) {
                columnExclusion = true;
                break;
            }
        }
        // The model is consulted only when at least one column-exclude rule exists.
        if (!columnExclusion) {
            return false;
        }
        if (fTable.getWorksheetTableModel().isColumnExcluded(columnPosition, fRowSelectionModel,
                fColumnSelectionModel) == WorksheetTableModel.ExcludedState.EXCLUDED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This returns 0 when there is no column-exclude rule. Otherwise it returns the model's count,
     * which may be negative to mean the count is not exact.
     */
    private int getExcludedColumnCount() {
        boolean columnExclusion = false;
        // XXX There is too much code talking to the model externally that
        // should be brought in
        for (WorksheetRule rule : fTable.getWorksheetTableModel().getWorksheetRules()) {
            if (rule.getType() == WorksheetRule.RuleType.COLUMNEXCLUDE) {
                columnExclusion = true;
                break;
            }
        }
        if (!columnExclusion) {
            return 0;
        }
        return fTable.getWorksheetTableModel().getExcludedColumnCount(fRowSelectionModel, fColumnSelectionModel);
    }

    public void setFocus() {
        fTable.requestFocus();
    }

    public void setVariableName(String matrixVarName, int column) {
        // A negative column index means the matrix or cell variable name. A non-negative index
        // means that column's vector name.
        if (column >= 0) {
            setColumnVariableName(column, matrixVarName);
        } else {
            fMatrixVarName = matrixVarName;
        }
    }

    public boolean externalVariableExistsInMatlab(String name) {
        // Names already imported by this tool, or a missing workspace snapshot, always count as
        // not existing.
        if (fCachedWhosInformation != null && !sImportedVariableNames.contains(name)) {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < fCachedWhosInformation.size(); i++) {
                names.add(fCachedWhosInformation.getName(i));
            }
            return names.contains(name);
        }
        return false;
    }

    /**
     * This returns 0 when there is no row-exclude rule. Otherwise it returns the model's count,
     * where a negative value means the count is not exact.
     */
    private int getExcludedRowCount() {
        boolean rowExclusion = false;
        // XXX There is too much code talking to the model externally that
        // should be brought in
        for (WorksheetRule rule : fTable.getWorksheetTableModel().getWorksheetRules()) {
            if (rule.getType() == WorksheetRule.RuleType.ROWEXCLUDE) {
                rowExclusion = true;
                break;
            }
        }
        if (!rowExclusion) {
            return 0;
        }
        return fTable.getWorksheetTableModel().getExcludedRowCount(fRowSelectionModel, fColumnSelectionModel);
    }

    /**
     * Returns a string of the range of current selection or empty string if no
     * selection.
     */
    String getSelectedRange() {
        final StringBuilder builder = new StringBuilder();
        List<String> ranges = this.getSelectedRanges();
        for (String range : ranges) {
            builder.append(range);
            builder.append(",");
        }
        if (builder.length() >= 1) {
            // This drops the trailing comma left by the loop.
            return builder.substring(0, builder.length() - 1);
        } else {
            return "";
        }
    }

    /**
     * Creates a List of Excel style range strings based on the selection model.
     * This method will generate all the strings that comprise the list, so it
     * can get expensive for many range selections
     * 
     * @return a list of Excel style range strings
     */
    List<String> getSelectedRanges() {
        final List<String> ranges = new ArrayList<String>();
        // One range is produced for each pair of a row interval and a column interval. For
        // example, 2 row intervals and 3 column intervals give 6 ranges.
        for (int[] rowInterval : fRowSelectionModel.getSelectedIntervals()) {
            for (int[] columnInterval : fColumnSelectionModel.getSelectedIntervals()) {
                // Add one because of zero based indexing
                ranges.add(ImportToolUtils.toExcelRange(rowInterval[0] + 1,// row start
                        rowInterval[1] + 1, // row end
                        columnInterval[0] + 1, // column start
                        columnInterval[1] + 1)); // column end
            }
        }
        return ranges;
    }

    /**
     * Returns a 2D array which contains the Excel strings associated to the
     * selection model
     * 
     * @return an array of Excel style range Strings
     */
    String[][] getSelectedRangeArray() {
        final List<int[]> selectedRowIntervals = fRowSelectionModel.getSelectedIntervals();
        final List<int[]> selectedColumnIntervals = fColumnSelectionModel.getSelectedIntervals();
        // Cell [r][c] holds the range for row interval r crossed with column interval c, with
        // indices converted to one-based.
        final String[][] selectedRanges = new String[selectedRowIntervals.size()][selectedColumnIntervals.size()];
        for (int row = 0; row < selectedRowIntervals.size(); row++) {
            for (int col = 0; col < selectedColumnIntervals.size(); col++) {
                selectedRanges[row][col] = ImportToolUtils.toExcelRange(
                        selectedRowIntervals.get(row)[0] + 1, // row start
                        selectedRowIntervals.get(row)[1] + 1, // row end
                        selectedColumnIntervals.get(col)[0] + 1, // column start
                        selectedColumnIntervals.get(col)[1] + 1); // column end
            }
        }
        return selectedRanges;
    }
}

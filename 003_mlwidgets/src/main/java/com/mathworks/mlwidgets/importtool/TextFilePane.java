/*
 * Shows a text file for import as a table, and keeps the table, its selection and the cursor in
 * step with option changes. The content pane holds a layered pane: a scroll pane around a
 * TextTable, with a variable-name panel floating above it. The glass pane is normally a
 * fixed-width overlay. Changes that reparse the file (delimiters, decimal separator, coalescing)
 * swap in a snapshot pane and a wait cursor. The overlay and the default cursor return once the
 * table model reports changed cached data. Table selection changes go out to registered
 * WorksheetSelectionListeners, and ranges set from outside go into the table. Import and
 * code-generation requests go straight to the table.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.widgets.desk.DTClientBase;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.LayoutManager;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class TextFilePane extends JRootPane
    implements WorksheetRuleListener, ListSelectionListener, WorksheetSelectionListener, AbstractFileTableModel.WorksheetCachedDataListener, Importer, HeaderRowListenerInterface {
  /**
   * Registered listeners; addWorksheetSelectionListener keeps each one in the list at most once.
   */
  private java.util.List<WorksheetSelectionListener> fRangeSelectionListeners = new ArrayList();
  private java.util.List<WorksheetRule> fRules;
  private File fFile;
  private TextTable fWorksheetTable;
  private ImportScrollPane fImportScrollPane;
  private SnapshotPane fSnapshotPane;
  private FixedWidthPane fFixedWidthPane;
  private MJLayeredPane fLayeredPane;
  private VariableNamePanel fVariableNamePanel;

  /**
   * Removing before adding stops duplicates; re-adding a listener moves it to the end, so it is
   * notified last.
   */
  void addWorksheetSelectionListener(WorksheetSelectionListener listener) {
    this.fRangeSelectionListeners.remove(listener);
    this.fRangeSelectionListeners.add(listener);
  }

  TextFileTableModel getWorksheetTableModel() {
    // The cast holds because the constructor always builds the table around a TextFileTableModel.
    return (TextFileTableModel)this.fWorksheetTable.getModel();
  }

  void removeWorksheetSelectionListener(WorksheetSelectionListener listener) {
    this.fRangeSelectionListeners.remove(listener);
  }

  public void importData(ImportDataSource source) {
    this.fWorksheetTable.importData(source);
  }

  public void generateMatlabFunction(String functionName) {
    this.fWorksheetTable.generateMatlabFunction(functionName);
  }

  public void generateMatlabScript() {
    this.fWorksheetTable.generateMatlabScript();
  }

  public void generateMatlabLiveScript() {
    this.fWorksheetTable.generateMatlabLiveScript();
  }

  TextTable getTextTable() {
    return this.fWorksheetTable;
  }

  /**
   * Fixed-width view is switched off before the overlay is hidden and the table releases its
   * resources.
   */
  void cleanup() {
    this.setFixedWidthView(false);
    this.fFixedWidthPane.setVisible(false);
    this.fWorksheetTable.cleanup();
  }

  /**
   * Builds the view in a set order: the snapshot pane first, then the wait cursor, the table and
   * its listeners, the derived variable name, the layered layout, and last the fixed-width glass
   * pane and target type.
   */
  TextFilePane(File file, java.util.List<WorksheetRule> rules, ImportClient.TargetType type, Object options, String varNameGeneratorFcn) {
    this.fSnapshotPane = new SnapshotPane(this);
    // The pane has no DTClientBase ancestor yet, so only this pane shows the wait cursor; the
    // one-shot listener below clears it.
    this.setWaitCursor();
    this.getContentPane().setLayout(new BorderLayout());
    this.fFile = file;
    this.fWorksheetTable = new TextTable(new TextFileTableModel(this.fFile, rules, options));
    this.fWorksheetTable.getSelectionModel().addListSelectionListener(this);
    this.fWorksheetTable.getColumnModel().getSelectionModel().addListSelectionListener(this);
    this.fWorksheetTable.addWorksheetCachedDataListener(this);
    this.fWorksheetTable.setHorizontalAutoScrollEnabled(false);
    this.fWorksheetTable.setVarNameGeneratorFcn(varNameGeneratorFcn);
    this.fWorksheetTable.setTabInformation(file.getName(), "", 0);
    // One-shot listener: it removes itself on the first cached-data event, so only the initial
    // load resets the cursor here.
    this.fWorksheetTable.getWorksheetTableModel().addWorksheetCachedDataListener(new AbstractFileTableModel.WorksheetCachedDataListener() {
      public void worksheetCachedDataChanged(EventObject event) {
        TextFilePane.this.fWorksheetTable.getWorksheetTableModel().removeWorksheetCachedDataListener(this);
        TextFilePane.this.setDefaultCursor();
      }
    });
    this.fImportScrollPane = new ImportScrollPane(this.fWorksheetTable);
    // Name derivation example: "9 x-data.csv" is cut at the first dot to "9 x-data". The regex
    // drops leading non-letters and every other non-alphanumeric, giving "xdata". "123.txt" would
    // give "", so it becomes "Untitled".
    String variableName = this.fFile.getName();
    int dotIndex = variableName.indexOf(".");
    if (dotIndex >= 0) {
      variableName = variableName.substring(0, dotIndex);
    }
    variableName = variableName.replaceAll("^[^a-zA-Z]*|[^a-zA-Z0-9]", "");
    if (variableName.isEmpty()) {
      variableName = "Untitled";
    }
    // The validated name goes to both the name panel and the table's default matrix variable name.
    this.fWorksheetTable.validateVariableName(variableName, true, true, new ImportTable.VariableNameValidationCallback() {
      public void nameValidated(String name, boolean valid) {
        TextFilePane.this.fVariableNamePanel.setVariableName(name);
        TextFilePane.this.fWorksheetTable.setDefaultMatrixVariableName(name);
      }
    });
    this.fVariableNamePanel = this.fWorksheetTable.createVariableNamePanel(this.fImportScrollPane, variableName);
    this.fLayeredPane = new MJLayeredPane();
    LayoutManager layout = new VariableNamePanel.VariableNamePanelLayout(this.fVariableNamePanel, this.fWorksheetTable);
    this.fLayeredPane.setLayout(layout);
    // The scroll pane sits on the default layer and the name panel on the palette layer above it,
    // so the panel floats over the table where VariableNamePanelLayout places it.
    this.fLayeredPane.add(this.fImportScrollPane, MJLayeredPane.DEFAULT_LAYER);
    this.fLayeredPane.add(this.fVariableNamePanel, MJLayeredPane.PALETTE_LAYER);
    this.getContentPane().add(this.fLayeredPane, "Center");

    this.fFixedWidthPane = new FixedWidthPane(this, this.fWorksheetTable);
    // The fixed-width overlay is the resting glass pane; bufferPaneUntilUpdate replaces it for a
    // while and clearScreenBuffer puts it back.
    this.setGlassPane(this.fFixedWidthPane);
    this.fWorksheetTable.setParentGlassPane(this.fFixedWidthPane);
    this.fWorksheetTable.setTargetType(type);
    this.fRules = rules;
  }

  java.util.List<WorksheetRule> getRules() {
    return this.fRules;
  }

  void setRules(java.util.List<WorksheetRule> rules) {
    this.fRules = rules;
  }

  void rebuild() {
    this.fWorksheetTable.rebuild();
  }

  /**
   * The wait cursor set here is cleared by worksheetCachedDataChanged once the table reports
   * reloaded data.
   */
  public void ruleChanged(java.util.List<WorksheetRule> rules) {
    this.setWaitCursor();
    if(this.fWorksheetTable != null) {
      this.setRules(rules);
      this.fWorksheetTable.setWorksheetRules(rules);
    }

  }

  /**
   * Data is importable only when the selection left after exclusions has at least one row and one
   * column and holds no untreated cells. For example, a size of {3, 0} gives false.
   */
  boolean isImportableData() {
    int[] selectionSize = this.fWorksheetTable.getSelectionSizeAfterExclusion();
    return selectionSize != null && selectionSize.length >= 2 && selectionSize[0] > 0 && selectionSize[1] > 0 && !this.fWorksheetTable.isUntreatedDataInSelection();
  }

  /**
   * Both the row and column selection models report here, since the constructor registered this
   * pane with each. The range goes out with the adjusting flag.
   */
  public void valueChanged(ListSelectionEvent event) {
    String selectedRange = this.fWorksheetTable.getSelectedRange();
    Iterator iterator = this.fRangeSelectionListeners.iterator();

    while(iterator.hasNext()) {
      WorksheetSelectionListener listener = (WorksheetSelectionListener)iterator.next();
      listener.selectedDataChanged(selectedRange, event.getValueIsAdjusting());
    }

  }

  /**
   * Every cached-data event restores the default cursor. The range is forwarded, through the
   * one-argument callback, only when the event comes from this table's own model.
   */
  public void worksheetCachedDataChanged(EventObject event) {
    DTClientBase client = (DTClientBase) SwingUtilities.getAncestorOfClass(DTClientBase.class, this);
    this.setDefaultCursor();

    if(this.fWorksheetTable != null && this.fWorksheetTable.getModel() == event.getSource()) {
      String selectedRange = this.fWorksheetTable.getSelectedRange();
      Iterator iterator = this.fRangeSelectionListeners.iterator();

      while(iterator.hasNext()) {
        WorksheetSelectionListener listener = (WorksheetSelectionListener)iterator.next();
        listener.selectedDataChanged(selectedRange);
      }
    }

  }

  public void selectedDataChanged(String range) {
    if(this.fWorksheetTable != null) {
      this.fWorksheetTable.setSelectedRanges(range);
    }

  }

  /**
   * The temporary range is only drawn by the repaint; the committed selection stays as it was.
   */
  public void temporarySelectionDataChanged(String range) {
    if(this.fWorksheetTable != null) {
      this.fWorksheetTable.setTemporarySelectedRanges(range);
      this.fWorksheetTable.repaint();
    }

  }

  /**
   * The adjusting flag is ignored; this behaves like the one-argument form.
   */
  public void selectedDataChanged(String range, boolean isAdjusting) {
    if(this.fWorksheetTable != null) {
      this.fWorksheetTable.setSelectedRanges(range);
    }

  }

  public void setHeaderRow(int row) {
    if(this.fWorksheetTable != null) {
      this.fWorksheetTable.setHeaderRow(row);
    }

  }

  /**
   * Buffering starts before the separator changes, so the snapshot covers the reparse.
   */
  void setDecimalSeparator(String separator) {
    if(this.fWorksheetTable != null && this.fWorksheetTable.getWorksheetTableModel() instanceof TextFileTableModel) {
      this.bufferPaneUntilUpdate();
      ((TextFileTableModel)this.fWorksheetTable.getWorksheetTableModel()).setDecimalSeparator(separator);
    }

  }

  /**
   * Compares and applies the delimiters on the MATLAB thread, then updates the UI on the event
   * dispatch thread. A null result means nothing changed, so the screen buffer is dropped at once.
   * Otherwise the table rebuilds, and wait cursors stay until the next table-model change.
   */
  void setDelimiters(final java.util.List<String> delimiters, final TextImportClient textImportClient) {
    final TextFileTableModel tableModel = (TextFileTableModel)this.fWorksheetTable.getModel();
    this.bufferPaneUntilUpdate();
    (new MatlabWorker<java.util.List<String>>() {
      public java.util.List<String> runOnMatlabThread() {
        java.util.List currentDelimiters = tableModel.getDelimiters();
        // List.equals is order-sensitive, so the same delimiters in a different order count as a
        // change.
        if(delimiters.equals(currentDelimiters)) {
          return null;
        } else {
          tableModel.setDelimiters(delimiters);
          return delimiters;
        }
      }

      public void runOnAWTEventDispatchThread(java.util.List<String> newDelimiters) {
        if(newDelimiters == null) {
          TextFilePane.this.clearScreenBuffer();
        } else {
          ((TextToolstripTab) textImportClient.getImportToolstripTab()).getDelimiterComboBox().setWaitCursorEnabled(true);
          TextFilePane.this.fWorksheetTable.rebuild();
          TextFilePane.this.setWaitCursor();

          // Keep the wait cursor until the table model reports the change
          TextFilePane.this.fWorksheetTable.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent event) {
              if(textImportClient == null || textImportClient.getImportToolstripTab() == null) {
                return;
              }

              ((TextToolstripTab) textImportClient.getImportToolstripTab()).getDelimiterComboBox().setWaitCursorEnabled(false);
              TextFilePane.this.setDefaultCursor();
              TextFilePane.this.fWorksheetTable.getModel().removeTableModelListener(this);
            }
          });
        }
      }
    }).start();
  }

  /**
   * The snapshot pane is told an update happened. Only once it has stopped buffering is it hidden,
   * the default cursor restored, and the fixed-width overlay reinstated. The overlay is visible
   * only if the table is in fixed-width mode.
   */
  private void clearScreenBuffer() {
    this.fSnapshotPane.bufferUpdateEventOccurred();
    if(!this.fSnapshotPane.isBufferingImage()) {
      this.fSnapshotPane.setVisible(false);
      this.setDefaultCursor();
      this.setGlassPane(this.fFixedWidthPane);
      this.fFixedWidthPane.setVisible(this.fWorksheetTable.isFixedWidth());
    }

  }

  /**
   * Creates the snapshot pane if needed and registers a one-shot listener before swapping the
   * glass pane. The listener is in place, so the caller's next model change ends the buffering
   * through clearScreenBuffer.
   */
  private void bufferPaneUntilUpdate() {
    if(this.fSnapshotPane == null) {
      this.fSnapshotPane = new SnapshotPane(this);
    }

    this.setWaitCursor();
    this.fWorksheetTable.getWorksheetTableModel().addWorksheetCachedDataListener(new AbstractFileTableModel.WorksheetCachedDataListener() {
      public void worksheetCachedDataChanged(EventObject event) {
        TextFilePane.this.fWorksheetTable.getWorksheetTableModel().removeWorksheetCachedDataListener(this);
        TextFilePane.this.clearScreenBuffer();
      }
    });
    this.setGlassPane(this.fSnapshotPane);
    this.fSnapshotPane.setVisible(true);
    this.fSnapshotPane.bufferScreenUntilTableUpdate();
  }

  /**
   * The wait cursor is applied to the enclosing desktop client as well,
   * when one exists, so the whole client shows it.
   */
  private void setWaitCursor() {
    DTClientBase client = (DTClientBase) SwingUtilities.getAncestorOfClass(DTClientBase.class, this);
    if(client != null) {
      client.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  /**
   * A null cursor makes each component inherit its parent's cursor, undoing setWaitCursor.
   */
  private void setDefaultCursor() {
    DTClientBase client = (DTClientBase)SwingUtilities.getAncestorOfClass(DTClientBase.class, this);
    if(client != null) {
      client.setCursor((Cursor)null);
    }

    this.setCursor((Cursor)null);
  }

  void setTargetType(ImportClient.TargetType type) {
    this.fWorksheetTable.setTargetType(type);
    // The name panel is hidden for the COLUMNVECTORS target; revalidate lets the layered layout
    // adjust.
    this.fVariableNamePanel.setVisible(type != ImportClient.TargetType.COLUMNVECTORS);
    this.revalidate();
    this.repaint();
  }

  /**
   * The model is updated first, then the view and overlay, and the table rebuilds last so it
   * reflects both.
   */
  public void setFixedWidth(boolean fixedWidth) {
    this.getWorksheetTableModel().setFixedWidth(fixedWidth);
    this.setFixedWidthView(fixedWidth);
    this.fWorksheetTable.rebuild();
  }

  public void setVariableNamesHighlightRow(int row) {
    this.fWorksheetTable.setVariableNamesHighlightRow(row);
    this.fWorksheetTable.repaint();
    this.fWorksheetTable.getTableHeader().repaint();
  }

  /**
   * Both focus requests are made so the overlay takes keyboard focus when shown.
   */
  public void setFixedWidthView(boolean fixedWidth) {
    this.fWorksheetTable.setFixedWidthView(fixedWidth);
    if(fixedWidth) {
      this.fFixedWidthPane.setVisible(true);
      this.fFixedWidthPane.requestFocus();
      this.fFixedWidthPane.requestFocusInWindow();
    } else {
      this.fFixedWidthPane.setVisible(false);
    }

  }

  public void setRowDelimiters(String[] rowDelimiters) {
  }

  public void setCoalesceDelimiters(boolean coalesce) {
    this.bufferPaneUntilUpdate();
    this.getWorksheetTableModel().setMultipleDelimsAsOne(coalesce);
  }

  public void setTextType(String textType) {
    try {
      this.getWorksheetTableModel().setTextType(textType);
    } catch (Exception e) {
      ;
    }

  }
}

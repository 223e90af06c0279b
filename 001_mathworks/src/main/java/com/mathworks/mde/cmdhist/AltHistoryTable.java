/*
 * Shows the command history as a three-column Swing table (repeat count or error marker, command
 * text, execution time) backed by a glazedlists FilterList over the collection's record list.
 * setModelFromList builds that FilterList, its EventTableModel and one renderer per column, and
 * runs again whenever the collection reports its list cleared or repopulated. Filter text and the
 * case and match-anywhere options flow through setFilterText and the setters into MatcherSupplier,
 * which builds a UniqueCommandMatcher and tells the FilterList whether the filter was constrained,
 * relaxed, changed or removed. The renderers read shared state at paint time: the highlight text,
 * the batch range under the mouse and the cached error icon. Selection, clipboard, delete and
 * drag-out operations turn selected table rows into command strings or pass the row indexes to the
 * collection.
 */
package com.mathworks.mde.cmdhist;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.impl.matchers.TrueMatcher;
import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.matchers.TextMatcherEditor;
import ca.odell.glazedlists.swing.EventTableModel;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.mwswing.datatransfer.TextSelection;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.Pair;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A JTable that displays the command history.  The columns show the repeat count
 * or error marker, the command, and the execution time.
 */
public class AltHistoryTable 
    extends MJTable
{
    private AltHistoryCollection fCollection;  // Source of history data
    /**
     * Stays false until the constructor's last line, so setFont calls made during superclass
     * construction skip column sizing while the columns and fTimeColumn do not yet exist.
     */
    private boolean fInitialized;
    private DragSource fDragSource;
    private Color fSecondaryForeground = Color.gray;
    private EventList<AltHistoryCollection.CommandRecord> fFilteredRecordList;  // the TableModel's source EventList
    /**
     * Replaced by a fresh instance each time setModelFromList swaps in a new FilterList, so each
     * FilterList gets its own editor.
     */
    private MatcherSupplier fMatcherSupplier = new MatcherSupplier();
    /**
     * Null means nothing is highlighted; getHighlightedRows and CommandRenderer both test for null
     * before matching.
     */
    private String fTextToHighlight;
    /**
     * Null or empty means unfiltered (see isFiltered); the renderers also test this to suppress
     * badges and times.
     */
    private String fFilterText;
    /**
     * Seeded from the stored preferences; the setters below push later changes into the matcher.
     */
    private boolean fCaseSensitiveMatching = CmdHistoryPrefs.getMatchCase();
    private boolean fMatchAnywhere = CmdHistoryPrefs.getMatchAnywhere();
    /**
     * Held here so setTimeColumnVisible can put the same column back after removing it from the
     * column model.
     */
    private TableColumn fTimeColumn;
    /**
     * First and last row of the batch under the mouse in the repeat column, or null;
     * RepeatRenderer recolors the rows in this range.
     */
    private Pair<Integer, Integer> fOverBatch;

    // Cached error icon and the color it was drawn with
    private ImageIcon fErrorIcon;
    /**
     * Compared with the current CW_ERROR preference so a color-preference change drops the cached
     * icon only when that color really changed.
     */
    private Color fErrorIconColor;
    
    private DragListener fDragListener;
    private DragGestureRecognizer fDragGestureRecognizer;

    // The column indexes
    private static final int REPEAT_COLUMN = 0;
    private static final int COMMAND_COLUMN = 1;
    private static final int TIME_COLUMN = 2;
    /**
     * Counts above this render as ">9" with the exact count in a tooltip.
     */
    private static final int MAX_REPEAT_DISPLAYED = 9;
    private static final String[] COLUMN_NAMES = { "Repeat/Error", "Command", "Time" };
    private static final int REPEAT_COLUMN_PADDING = ResolutionUtils.scaleSize(4);

    /**
     * Tells updateMatcher which AbstractMatcherEditor fire call to make, letting the FilterList
     * re-test only the rows the change can affect.
     */
    enum FilterChange {
        CONSTRAIN,
        RELAX,
        ARBITRARY,
        ALL,
        NONE
    }

    /**
     * Builds the model from the collection's current list, then listens for clear and repopulate
     * events, which replace the model outright; per-row changes are left to MatcherSupplier.
     */
    public AltHistoryTable(AltHistoryCollection collection)
    {
        setName("CommandHistoryTable");

        fCollection = collection;
        EventList<AltHistoryCollection.CommandRecord> recordList = fCollection.getCommandRecordList();

        setModelFromList(recordList);
        recordList.addListEventListener(new AltHistoryCollection.CommandRecordListListener() {
            @Override
            public void listCleared(AltHistoryCollection.CommandRecordList recordList) {
                setModelFromList(fCollection.getCommandRecordList());
            }

            @Override
            public void listRepopulated(AltHistoryCollection.CommandRecordList recordList) {
                setModelFromList(fCollection.getCommandRecordList());
            }

            @Override
            public void listChanged(ListEvent<AltHistoryCollection.CommandRecord> listChanges) {}
        });
        // With no header the column names from HistoryTableFormat are never shown.
        setTableHeader(null);


        // Set rendering preferences
        setShowGrid(false);
        setRowMargin(0);

        // Set run preferences
        setAutoscrolls(true);
        setRightSelectionEnabled(true);
        setCellViewerEnabled(true);

        addMouseMotionListener(new LocalMouseMotionListener());

        // The listener can run off the event thread, so the icon reset and repaint are queued onto
        // it.
        ColorPrefs.addColorListener("Colors_M_", new PrefListener() {
            @Override
            public void prefChanged(PrefEvent pe) {
                if (pe.getPrefKey().equals("Colors_M_")) {
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // The icon is rebuilt lazily by getErrorIcon on the next paint;
                            // keeping it when the error color is unchanged avoids needless
                            // redraws.
                            if (!ColorPrefs.MatlabColor.CW_ERROR.getPreferredColor().equals(fErrorIconColor)) {
                                fErrorIcon = null;
                            }
                            repaint();
                        }
                    });
                }
            }
        });

        fInitialized = true;
    }

    /**
     * The first call creates the DragSource, the shared DragListener, a DropTarget on this table
     * and the gesture recognizer; later calls only reattach the listener removed by disableDND.
     */
    void enableDND()
    {
        if (fDragSource == null) {
        	enableDragHandling(true);
        	fDragSource = new DragSource();
        	fDragListener = new DragListener();
            //Listen for drops onto the table itself
            new DropTarget(this, fDragListener);
            //Create the drag recognizer that starts drag-n-drop
            fDragGestureRecognizer = fDragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, fDragListener);
       	} else {
        	enableDragHandling(true);
    		try {
    			// A DragGestureRecognizer holds one listener and throws TooManyListenersException
    			// if one is already attached, so repeated enable calls are harmless.
    			fDragGestureRecognizer.addDragGestureListener(fDragListener);
    		} catch (TooManyListenersException e) {
    			//Ignored
    		}
        }
    }
    
    /**
     * Detaches the gesture listener but keeps the recognizer and DropTarget, so enableDND can
     * reattach it; removing a listener that is not registered throws IllegalArgumentException,
     * which is ignored.
     */
    void disableDND()
    {
    	enableDragHandling(false);
        try {
        	if (fDragGestureRecognizer != null) {
        		fDragGestureRecognizer.removeDragGestureListener(fDragListener);
        	}
        } catch (IllegalArgumentException e) {
        	//Ignored
        }
    }

    /**
     * Called from the constructor and on every list clear or repopulate; afterwards the table
     * model, the renderers and the column widths all refer to the new FilterList.
     */
    void setModelFromList(EventList<AltHistoryCollection.CommandRecord> recordList) {
        if (fFilteredRecordList != null) {
            // The cast holds because this method is the only place fFilteredRecordList is
            // assigned, and it always assigns a FilterList.
            FilterList<AltHistoryCollection.CommandRecord> old = (FilterList<AltHistoryCollection.CommandRecord>) fFilteredRecordList;
            // Detach and dispose the old filter list before replacing it.
            old.setMatcherEditor(new TextMatcherEditor<AltHistoryCollection.CommandRecord>());
            old.dispose();
            // Break link between matcher supplier and record list.
            recordList.removeListEventListener(fMatcherSupplier);
            // A new supplier starts with TrueMatcher, so the new FilterList initially shows every
            // record.
            fMatcherSupplier = new MatcherSupplier();
        }
        // The FilterList listens to the supplier for matcher changes, while the supplier itself
        // listens to the record list below to rebuild its matcher when records change.
        fFilteredRecordList = new FilterList<AltHistoryCollection.CommandRecord>(recordList,
                fMatcherSupplier);

        // setModel recreates the column model from HistoryTableFormat, so the renderers and widths
        // below must be installed again every time.
        setModel(new EventTableModel<AltHistoryCollection.CommandRecord>(fFilteredRecordList, new HistoryTableFormat()));
        recordList.addListEventListener(fMatcherSupplier);

        TableColumn repeatColumn = getColumnModel().getColumn(REPEAT_COLUMN);
        repeatColumn.setResizable(false);
        repeatColumn.setCellRenderer(new RepeatRenderer());

        TableColumn commandColumn = getColumnModel().getColumn(COMMAND_COLUMN);
        commandColumn.setCellRenderer(new CommandRenderer());

        fTimeColumn = getColumnModel().getColumn(TIME_COLUMN);
        fTimeColumn.setResizable(false);
        fTimeColumn.setCellRenderer(new TimeRenderer());
        // Widths depend on the renderers just installed, so sizing must come after them.
        updateColumnWidths();
    }

    /**
     * Scrolls only after super.addNotify has attached the table to its parents; scrollToBottom
     * also queues its work so the scroll pane layout is settled first.
     */
    @Override
    public void addNotify() 
    {
        super.addNotify();
        // When we add to the view hierarchy, we scroll to the end of the table.
        scrollToBottom();
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);
        if (fInitialized) {
            updateColumnWidths();
        }
    }

    @Override
    public void setBackground(Color c) {
        super.setBackground(c);
        updateSecondaryForeground();
        // The error icon is outlined in the background color, so a new background makes the cached
        // icon stale.
        fErrorIcon = null;      //Destroy cached error icon.
    }

    @Override
    public void setForeground(Color c) {
        super.setForeground(c);
        updateSecondaryForeground();
    }
    
    /**
     * Removing a column from the column model leaves the model's data intact; re-adding puts the
     * saved column back at the end, its original place.
     */
    public void setTimeColumnVisible(boolean show) {
        if (show != isTimeColumnVisible()) {
            if (show) {
                getColumnModel().addColumn(fTimeColumn);
            } else {
                getColumnModel().removeColumn(fTimeColumn);
            }
        }
    }

    public boolean isTimeColumnVisible() {
        // Relies on the column model holding exactly three columns when the time column is shown
        // and two otherwise.
        return (getColumnModel().getColumnCount() > 2);
    }

    Color getSecondaryForeground()
    {
        return fSecondaryForeground;
    }

    private void updateSecondaryForeground() {
        Color bg = getBackground();
        Color fg = getForeground();
        if ((bg != null) && (fg != null)) {
            // Secondary text (repeat badges, times, batch lines) uses the halfway mix of
            // foreground and background colors.
            fSecondaryForeground = ColorUtils.mixColors(fg, bg, 0.5f);
        }
    }
    
    /**
     * Package-level hooks that CommandRenderer calls for selected rows, so selection colors come
     * from one overridable place.
     */
    Color getOverridableSelectionBackground() {
        return getSelectionBackground();
    }

    Color getOverridableSelectionForeground() {
        return getSelectionForeground();
    }

    /**
     * Sizes the fixed columns by rendering sample values: the repeat renderer gets
     * MAX_REPEAT_DISPLAYED+1, i.e. 10, which renders as ">9", the widest badge.
     */
    private void updateColumnWidths()
    {
        TableColumn repeatColumn = getColumnModel().getColumn(REPEAT_COLUMN);
        Component comp = repeatColumn.getCellRenderer().getTableCellRendererComponent(this, new Integer(MAX_REPEAT_DISPLAYED+1), false, false, 0, 0);
        Dimension dim = comp.getPreferredSize();
        repeatColumn.setMaxWidth(dim.width + REPEAT_COLUMN_PADDING);
        repeatColumn.setPreferredWidth(dim.width + REPEAT_COLUMN_PADDING);
        
        // 610000 ms goes through TimeRenderer's minutes branch as "10 min 10 sec", and that
        // label's width becomes the time column's fixed width.
        comp = fTimeColumn.getCellRenderer().getTableCellRendererComponent(this, new Long(610000), false, false, 0, 0);
        dim = comp.getPreferredSize();
        fTimeColumn.setMaxWidth(dim.width);
        fTimeColumn.setPreferredWidth(dim.width);
    }
    
    /**
     * Caps the viewport height at the table's own preferred height so a short history does not
     * reserve empty rows.
     */
    @Override
    public Dimension getPreferredScrollableViewportSize() 
    {
        Dimension prefSize = super.getPreferredScrollableViewportSize();
        Dimension preferredSize = getPreferredSize();
        if (preferredSize.height < prefSize.height) {
            prefSize.height = preferredSize.height;
        }
        return prefSize;
    }

    /**
     * A method that computes the maximum width for the table in order to fit
     * the entries in the given maxHeight.
     * @param maxHeight The maximum height of the view.
     * @return The preferred width of the table to fit within the maxHeight.
     */
    public int getPreferredWidth(int maxHeight) 
    {
        // Example: maxHeight 200 and row height 20 give 10 rows; with 50 rows and no selection,
        // rows 49 down to 39 are measured (the range is inclusive).
        int rowsInViewport = maxHeight / getRowHeight();
        // Starts at 100 pixels, so the command column never counts as narrower than that even for
        // short or absent rows.
        int maxLength = 100;
        TableModel model = getModel();
        TableCellRenderer cellRenderer = getColumnModel().getColumn(COMMAND_COLUMN).getCellRenderer();
        int maxRow;
        if (getSelectionModel().isSelectionEmpty()) {
            // If the selection is empty, use the last visible rows to determine the width
            maxRow = getRowCount() - 1;
        } else {
            // Otherwise, use the selected rows to determine the width.
            maxRow = Math.min(getSelectionModel().getMinSelectionIndex() + rowsInViewport - 1, getRowCount() - 1);
        }
        // An empty table gives maxRow -1 and minRow 0, so the loop does not run and the 100-pixel
        // minimum is used.
        int minRow = Math.max(0, maxRow - rowsInViewport);
        for (int row = maxRow; row >= minRow; row--) {
            Component component = cellRenderer.getTableCellRendererComponent(this, model.getValueAt(row, COMMAND_COLUMN), false, false, 0, 0);
            Dimension dim = component.getPreferredSize();
            if (dim.width > maxLength) {
                maxLength = dim.width;
            }
        }
        // The repeat and (when shown) time columns contribute their preferred widths; only the
        // command column is measured per row.
        int width = (isTimeColumnVisible() ? fTimeColumn.getPreferredWidth() : 0) +
            getColumnModel().getColumn(REPEAT_COLUMN).getPreferredWidth() + maxLength;
        return width;
    }

    int getCommandInset()
    {
        // The command text starts after the repeat column, so its preferred width is the inset.
        return getColumnModel().getColumn(REPEAT_COLUMN).getPreferredWidth();
    }

    /**
     * Scrolls the view to the end.
     */
    void scrollToBottom() 
    {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JScrollPane pane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, AltHistoryTable.this);
                if (pane != null) {
                    JScrollBar scrollBar = pane.getVerticalScrollBar();
                    if (scrollBar != null) {
                        // Maximum minus extent is the largest value the scroll bar accepts, which
                        // shows the last rows.
                        scrollBar.setValue(scrollBar.getMaximum() - scrollBar.getModel().getExtent());
                    }
                }
            }
        });
    }

    /**
     * Scrolls the table to make the given row visible.
     * @param row The row to scroll to.
     */
    void ensureRowVisible(int row)
    {
        Rectangle rect = getCellRect(row, 0, false);
        Rectangle visRect = getVisibleRect();
        // Keeps the current horizontal position and width so only vertical scrolling happens.
        rect.x = visRect.x;
        rect.width = visRect.width;
        scrollRectToVisible(rect);
    }

    /**
     * Sets the text to be highlighted in the table.
     */
    public void setTextToHighlight(String newText)
    {
        // Identity first covers two nulls; equals covers equal strings, so an unchanged text
        // causes no repaint.
        if (newText == fTextToHighlight || (newText != null && newText.equals(fTextToHighlight)))
            return;

        fTextToHighlight = newText;
        repaint();
    }

    public void setCaseSensitiveMatching(boolean newValue) 
    {
        if (newValue != fCaseSensitiveMatching) {
            fCaseSensitiveMatching = newValue;
            // updateMatcher acts only when a filter is active or a UniqueCommandMatcher must be
            // dropped; the repaint refreshes highlights that use the same flag.
            fMatcherSupplier.updateMatcher();
            if (fTextToHighlight != null) {
                repaint();
            }
        }
    }
    
    public void setMatchAnywhere(boolean newValue) 
    {
        if (newValue != fMatchAnywhere) {
            fMatchAnywhere = newValue;
            fMatcherSupplier.updateMatcher();
            if (fTextToHighlight != null) {
                repaint();
            }
        }
    }

    public void setFilterText(String filterText) {
        // Selection is cleared before filtering because row indexes change once the FilterList is
        // updated.
        clearSelection();
        fFilterText = filterText;
        fMatcherSupplier.updateMatcher();
    }

    public int rowOfPreviousMatch(int startRow, String textToMatch,
        boolean matchCase, boolean matchEndOnly) 
    {
        int matchRow = startRow;
        // A start of -1 or past the end searches from the last row backwards.
        if ((matchRow == -1) || (matchRow > getRowCount())) {
            matchRow = getRowCount();
        }

        // Special case if we want to do a navigation of a filtered expanded
        // time stamp
        if ((textToMatch == null) || (textToMatch.length() == 0) || textToMatch.equals(fFilterText)) {
            // With no usable text, or text equal to the filter, this returns the nearest earlier
            // row that is not a timestamp, or -1.
            for (int i = matchRow - 1; i >= 0; i--) {
                if (!getCommandRecord(i).isTimeStamp()) {
                    return i;
                }
            }
            return -1;
        }

        // Case-insensitive matching upper-cases both sides; the command is upper-cased per row
        // below.
        if (!matchCase) {
            textToMatch = textToMatch.toUpperCase();
        }
        // When matchEndOnly is true the text may occur anywhere in the command (indexOf);
        // otherwise it must be a prefix (startsWith).
        if (matchEndOnly) {
            for (int i = matchRow - 1; i >= 0; i--) {
                String currentCommand = getCommand(i);
                if (!matchCase) {
                    currentCommand = currentCommand.toUpperCase();
                }
                int index = currentCommand.indexOf(textToMatch);
                if (index >= 0) {
                    return i;
                }
            }
        } else {
            for (int i = matchRow - 1; i >= 0; i--) {
                String currentCommand = getCommand(i);
                if (!matchCase) {
                    currentCommand = currentCommand.toUpperCase();
                }
                if (currentCommand.startsWith(textToMatch)) {
                    return i;
                }
            }
        }

        return -1;
    }

    public int rowOfNextMatch(int startRow, String textToMatch, 
        boolean matchCase, boolean matchEndOnly) {
        int matchRow = startRow;
        // Unlike rowOfPreviousMatch, a start of -1 means no match rather than starting from one
        // end.
        if (matchRow == -1) return -1;

        // Special case if we want to do a navigation of a filtered expanded
        // time stamp
        if ((textToMatch == null) || (textToMatch.length() == 0) || textToMatch.equals(fFilterText)) {
            for (int i = matchRow + 1; i < getRowCount(); i++) {
                if (!getCommandRecord(i).isTimeStamp()) {
                    return i;
                }
            }
            return -1;
        }

        if (!matchCase) {
            textToMatch = textToMatch.toUpperCase();
        }
        
        if (matchEndOnly) {
            for (int i = matchRow + 1; i < getRowCount(); i++) {
                String currentCommand = getCommand(i);
                if (!matchCase) {
                    currentCommand = currentCommand.toUpperCase();
                }
                int index = currentCommand.indexOf(textToMatch);
                if (index >= 0) {
                    return i;
                }
            }
        } else {
            for (int i = matchRow + 1; i < getRowCount(); i++) {
                String currentCommand = getCommand(i);
                if (!matchCase) {
                    currentCommand = currentCommand.toUpperCase();
                }
                if (currentCommand.startsWith(textToMatch)) {
                    return i;
                }
            }
        }

        return -1;
    }

    public int[] getHighlightedRows() {
        if (fTextToHighlight == null) {
            return new int[0];
        }
        List<Integer> rowList = new ArrayList<Integer>();
        // Uses the same case and match-anywhere settings as the filter, so highlighted rows line
        // up with what CommandRenderer marks.
        String text = fCaseSensitiveMatching ? fTextToHighlight : fTextToHighlight.toUpperCase();
        
        for (int row=0; row < getRowCount(); row++) {
            String command = getCommand(row);
            if (!fCaseSensitiveMatching) {
                command = command.toUpperCase();
            }
            if (commandMatches(command, text, fMatchAnywhere)) {
                rowList.add(row);
            }
        }
        
        int[] rows = new int[rowList.size()];
        for (int i=0; i < rows.length; i++) {
            rows[i] = rowList.get(i);
        }
        return rows;
    }

    private boolean commandMatches(String command, String text, boolean matchAnywhere) {
        // Example: text "PLOT" matches "SUBPLOT(2)" only when matchAnywhere is true; "PLOT(X)"
        // matches either way.
        return matchAnywhere ? (command.indexOf(text) >= 0) : command.startsWith(text);
    }
    
    String getCommand(int row)
    {
        return getCommandRecord(row).getCommandText();
    }

    AltHistoryCollection.CommandRecord getCommandRecord(int row)
    {
        // Rows are indexes into the filtered list, which equal collection indexes only while no
        // filter hides records.
        return fFilteredRecordList.get(row);
    }
    
    public String[] getSelectedCommands() 
    {
        int[] rows = getSelectedRows();
        String[] result = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            result[i] = getCommand(rows[i]);
        }
        return result;
    }

    public String getSelectedString() 
    {
        // Example: selected commands "a" and "b" produce "a\nb", with the trailing newline removed
        // below.
        if (getSelectedRowCount() == 0) {
            return "";
        }
        
        int[] rows = getSelectedRows();

        StringBuilder sb = new StringBuilder();
        for (int selectedRow : rows) {
            sb.append(getCommand(selectedRow));
            sb.append('\n');
        }

        // Delete last line separator
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    public void cutSelectedCommands()
    {
        // Copying must come first because deleteSelectedCommands clears the selection.
        copySelectedCommands();
        deleteSelectedCommands();
    }

    public void copySelectedCommands() 
    {
        if (getSelectedRowCount() == 0) {
            return;
        }
        
        String command = getSelectedString();

        // getSelectedString returns an empty string when every selected command is empty, and then
        // the clipboard is left unchanged.
        if (command.length() > 0) {
            // Copy the selection to the clipboard
            MJClipboard.getMJClipboard().setContents(command, null);
            // For X Windows, also copy to the X Selection area for Unix apps
            if (PlatformInfo.isXWindows()) {
                MJClipboard.getMJClipboard().setXSelectionContents(command);
            }
        }
    }

    public void undoLastDeletion()
    {
        // Selection is cleared first because the restored rows shift the indexes it refers to.
        clearSelection();
        fCollection.undoLastDeletion();
    }
    
    public boolean anythingToUndo()
    {
       return fCollection.anythingToUndo();
    }
    
    public void deleteSelectedCommands()
    {
        if (getSelectedRowCount() == 0) {
            return;
        }
        
        int rows[] = getSelectedRows();

        // Row indexes are read before clearing the selection, then handed to the collection as
        // they were.
        clearSelection();

        fCollection.delete(rows);
    }

    public boolean selectionCausedError() {
        if (getSelectedRowCount() == 0) {
            return false;
        }
        
        int rows[] = getSelectedRows();
        
        for (int row : rows) {
            if (getCommandRecord(row).causedError()) {
                return true;
            }
        }
        
        return false;
    }

    public void setCausedErrorForSelection(boolean value) {
        if (getSelectedRowCount() == 0) {
            return;
        }
        
        int rows[] = getSelectedRows();
        fCollection.setCausedError(rows, value);
    }

    @Override
    protected void processMouseEvent(MouseEvent e) 
    {
        // A press on a batch marker in the repeat column selects the whole batch,
        // or toggles its rows when control is down.
        if (e.getID() == MouseEvent.MOUSE_PRESSED && !e.isShiftDown() &&
                (SwingUtilities.isLeftMouseButton(e) ||
                 MJUtilities.isRightMouseButton(e) && isRightSelectionEnabled())) {
            // Batch ranges exist only when unfiltered and over the repeat column; elsewhere the
            // press falls through to normal JTable handling.
            Pair<Integer, Integer> cistern = getBatchRangeAtPoint(e.getPoint());
            if (cistern != null) {
                if (e.isControlDown()) {
                    // With control held each row of the batch is toggled on its own, so already
                    // selected rows become unselected.
                    for (int row = cistern.getFirst(); row <= cistern.getSecond(); row++) {
                        changeSelection(row, 0, true /*toggle*/, false /*extend*/);
                    }
                } else {
                    getSelectionModel().setSelectionInterval(cistern.getFirst(), cistern.getSecond());
                }
                // Returning before super keeps JTable from replacing the batch selection with a
                // single-row one.
                return; //Skip event passing
            }
        }
        super.processMouseEvent(e);
    }

    private Pair<Integer, Integer> getBatchRangeAtPoint(Point point) {
        // Returns null whenever a filter is active, so batch selection and hover effects apply
        // only to the unfiltered view.
        if (!isFiltered() && columnAtPoint(point) == REPEAT_COLUMN) {
            int row = rowAtPoint(point);
            if ((row >= 0) && fCollection.isInBatch(row)) {
                return new Pair<Integer, Integer>(fCollection.getBatchStart(row), fCollection.getBatchEnd(row));
            }
        }
        return null;
    }

    private boolean isFiltered() {
        return ((fFilterText != null) && (fFilterText.length() > 0));
    }

    /**
     * One instance serves as gesture, drag-source and drop-target listener: it starts drags of the
     * selected text and refuses any drop onto this table.
     */
    private class DragListener implements DragGestureListener, DragSourceListener, DropTargetListener
    {
        /*
         * Starts dragging the selected commands as text.
         */
        public void dragGestureRecognized(DragGestureEvent dge)
        {
            // if no rows selected--return
            if (getSelectedRowCount() == 0) {
                return;
            }

            String selectedString = getSelectedString();

            // getSelectedString returns an empty string when the selected commands are all empty,
            // so no drag starts.
            if (selectedString == null || selectedString.length() == 0) {
                return;
            }

            // Text
            Transferable transferable = TextSelection.getTransferable(selectedString);
            
            // The drag always starts with the copy cursor and a plain-text Transferable of the
            // newline-joined commands.
            fDragSource.startDrag(dge, MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY), 
                    MJDragCursorUtilities.getMacImageToDrag(), 
                    new Point(0,0), 
                    transferable, this);
        }

        /*
         * Define default DragSourceListener implementation.
         */

        public void dragEnter(DragSourceDragEvent dsde)
        {
    		Cursor cursor = dsde.getDragSourceContext().getCursor();
    		// Resets the cursor to the copy cursor unless the action is already copy and that
    		// cursor is showing; dragOver calls this each time so other cursors are overridden.
    		if (dsde.getUserAction() != DnDConstants.ACTION_COPY || !cursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY))) {
    			Cursor newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
    			dsde.getDragSourceContext().setCursor(newCursor);
    		}
        }

        public void dragExit(DragSourceEvent dsde)
        {
        	dsde.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563));
        }

        public void dragOver(DragSourceDragEvent dsde)
        {
        	//As long as the drag is over, set the cursor to be the same
        	dragEnter(dsde);
        }

        public void dragDropEnd(DragSourceDropEvent dsde)
        {
        }

        public void dropActionChanged(DragSourceDragEvent dsde)
        {
        }

        /*
         * Define default DropTargetListener implementation.
         */

        public void drop(DropTargetDropEvent dtde)
        {
            // Drops onto the table are rejected
            dtde.rejectDrop();
        }

        public void dragEnter(DropTargetDragEvent dtde)
        {
        }

        public void dragExit(DropTargetEvent dte)
        {
        }

        public void dragOver(DropTargetDragEvent dtde)
        {
            // Rejecting during dragOver as well as on drop keeps the table from presenting itself
            // as a drop site, even for its own rows.
            dtde.rejectDrag();
        }

        public void dropActionChanged(DropTargetDragEvent dtde)
        {
        }
    }

    /**
     * A table format that defines the columns for the JTable and how they are
     * retrieved.
     */
    private static class HistoryTableFormat 
        implements TableFormat<AltHistoryCollection.CommandRecord>
    {
        /*
         * (non-Javadoc)
         * 
         * @see ca.odell.glazedlists.gui.TableFormat#getColumnCount()
         */
        public int getColumnCount() 
        {
            // Must match the three column constants and COLUMN_NAMES.
            return 3;
        }

        /*
         * (non-Javadoc)
         * 
         * @see ca.odell.glazedlists.gui.TableFormat#getColumnName(int)
         */
        public String getColumnName(int column)
        {
            return COLUMN_NAMES[column];
        }

        /*
         * (non-Javadoc)
         * 
         * @see ca.odell.glazedlists.gui.TableFormat#getColumnValue(java.lang.Object,
         * int)
         */
        @Override
        public Object getColumnValue(AltHistoryCollection.CommandRecord commandRecord, int column)
        {
            switch (column) {
            case REPEAT_COLUMN: {
                // -1 marks an error row; RepeatRenderer treats any negative value as the error
                // icon instead of a count.
                return commandRecord.causedError() ? -1 : commandRecord.getRepeatCount();
            }
            case COMMAND_COLUMN:
                // The whole record is returned because CommandRenderer needs its style
                // information, not just the text.
                return commandRecord;
            case TIME_COLUMN:
                // Yields the milliseconds that TimeRenderer casts to Long.
                return commandRecord.getExecutionTime();
            default:
                return null;
            }
        }
    }

    /**
     * Acts as the FilterList's matcher editor and as a listener on the record list, so record
     * changes and filter-setting changes both end in updateMatcher.
     */
    private class MatcherSupplier 
        extends AbstractMatcherEditor<AltHistoryCollection.CommandRecord> 
        implements AltHistoryCollection.CommandRecordListListener
    {
        // The editor's own matcher is private in the glazedlists release in use; this one is passed to it by each fire call.
        private Matcher<AltHistoryCollection.CommandRecord> currentMatcher;

        private MatcherSupplier()
        {
            // Starts unfiltered; updateMatcher treats any matcher that is not a
            // UniqueCommandMatcher as this match-all state.
            currentMatcher = TrueMatcher.getInstance();
        }

        public void listChanged(ListEvent<AltHistoryCollection.CommandRecord> listChanges)
        {
            // UniqueCommandMatcher stores its results on the records, so any list change needs the
            // marks rebuilt.
            refreshMatcher();
        }

        /**
         * Nothing to do here; the table's own listener answers a clear by building a new
         * FilterList and supplier.
         */
        public void listCleared(AltHistoryCollection.CommandRecordList recordList) {}

        public void listRepopulated(AltHistoryCollection.CommandRecordList recordList)
        {
            refreshMatcher();
        }

        private void updateMatcher()
        {
            // Stays null when nothing has to change, in which case no event is fired and the
            // current matcher is kept.
            FilterChange categorization = null;
            boolean filtered = isFiltered();
            // True while the current matcher is the match-all one rather than a
            // UniqueCommandMatcher.
            boolean alternate = !(currentMatcher instanceof UniqueCommandMatcher);
            // Unfiltered with a UniqueCommandMatcher in place switches back to match-all;
            // unfiltered with match-all already set does nothing.
            if (!filtered) {
                if (!alternate) {
                    currentMatcher = TrueMatcher.getInstance();
                    categorization = FilterChange.ALL;
                }
            } else {
                // Selection is cleared because the filtered rows, and so the selected indexes, are
                // about to change.
                clearSelection();
                if (alternate) {
                    categorization = FilterChange.CONSTRAIN;
                } else {
                    UniqueCommandMatcher matcher = (UniqueCommandMatcher) currentMatcher;
                    // Checks run in order and later ones overwrite earlier ones, so a text change
                    // decides the category even if a flag changed too.
                    if (fCaseSensitiveMatching != matcher.iCaseSensitive) {
                        categorization = FilterChange.ARBITRARY;
                    } 
                    
                    if (fMatchAnywhere != matcher.iAnywhere) {
                        categorization = fMatchAnywhere ? FilterChange.RELAX : FilterChange.CONSTRAIN;
                    }
                    
                    int fLength, mLength;
                    fLength = fFilterText.length();
                    mLength = matcher.iText.length();
                    // Example: old text "plo", new "plot" gives CONSTRAIN; new "pl" gives RELAX;
                    // new "pie" gives ARBITRARY; identical text leaves any flag-based category.
                    if (mLength < fLength && fFilterText.startsWith(matcher.iText)) {
                        // The user is making the filter more specific
                        categorization = FilterChange.CONSTRAIN;
                    } else if (mLength > fLength && matcher.iText.startsWith(fFilterText)) {
                        // The user is making the filter less specific by deleting
                        // part of the filter text without editing it.
                        categorization = FilterChange.RELAX;
                    } else if (!fFilterText.equals(matcher.iText)) {
                        // The text is basically edited even if some may be the same.
                        categorization = FilterChange.ARBITRARY;
                    }
                }
                // A new matcher is built for every category, which also re-marks every record in
                // its constructor.
                if (null != categorization) {
                    currentMatcher = new UniqueCommandMatcher(fFilterText, fCaseSensitiveMatching, fMatchAnywhere);
                }
            }

            // CONSTRAIN and RELAX let the FilterList re-test only visible or only hidden rows;
            // ARBITRARY and ALL re-test or show everything.
            if (null != categorization) {
                switch (categorization) {
                case CONSTRAIN:
                    fireConstrained(currentMatcher);
                    break;
                case RELAX:
                    fireRelaxed(currentMatcher);
                    break;
                case ARBITRARY:
                    fireChanged(currentMatcher);
                    break;
                case ALL:
                    fireMatchAll();
                    break;
                default:
                    // no-op
                }
            }
        }

        private void refreshMatcher() 
        {
            // Resetting to match-all and firing it first makes the following updateMatcher see the
            // match-all state and, when a filter is active, build a fresh matcher as a CONSTRAIN
            // change.
            if (fFilterText != null) {
                // Force refresh.
                currentMatcher = TrueMatcher.getInstance();
                fireMatchAll();
                updateMatcher();
            }
        }
    }

    /**
     * Keeps the text and flags it was built with so updateMatcher can compare them, and leaves the
     * match result in each record's iMatches field.
     */
    private class UniqueCommandMatcher 
        implements Matcher<AltHistoryCollection.CommandRecord>
    {
        private final String iText;
        private final boolean iCaseSensitive;
        private final boolean iAnywhere;

        private UniqueCommandMatcher(String text, boolean caseSensitive, boolean anywhere)
        {
            iText = text;
            iCaseSensitive = caseSensitive;
            iAnywhere = anywhere;
            // Keys are commands after case folding, so with case-insensitive matching "A=1" and
            // "a=1" count as the same command.
            Map<String, String> uniqueMatchedCommands = new HashMap<String, String>();
            String searchedText = iCaseSensitive ? iText : iText.toUpperCase();
            EventList<AltHistoryCollection.CommandRecord> recordList = fCollection.getCommandRecordList();
            // Walking from the last record backwards means the newest occurrence of each distinct
            // command is the one marked.
            for (int i = recordList.size() - 1; i >= 0; i--) {
                AltHistoryCollection.CommandRecord record = recordList.get(i);
                String searchedCommand = iCaseSensitive ? record.getCommandText() : record.getCommandText().toUpperCase();
                boolean commandMatches = commandMatches(searchedCommand, searchedText, iAnywhere);
                record.iMatches = false;
                // Example: records "a=1", "b=2", "a=1" with text "a" mark only the last record;
                // the first is a duplicate and "b=2" does not match.
                if (commandMatches && !uniqueMatchedCommands.containsKey(searchedCommand)) {
                    uniqueMatchedCommands.put(searchedCommand, searchedCommand);
                    record.iMatches = true;
                }
            }
        }

        @Override
        public boolean matches(AltHistoryCollection.CommandRecord object)
        {
            // The result was computed in the constructor for every record, so this only reads the
            // stored flag.
            return object == null ? false : object.iMatches;
        }
    }

    @Override
    public JToolTip createToolTip() 
    {
        // Every tooltip of this table is an ErrorTip.
        return new ErrorTip();
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {
        Point point = event.getPoint();
        if (columnAtPoint(point) == REPEAT_COLUMN) {
            int row = rowAtPoint(point);
            if ((row >= 0) && getCommandRecord(row).causedError()) {
                // Moving the tip off the item so the icon can be seen as well
                point.x -= 2;
                point.y -= 2;
                return point;
            }
        }
        // Null leaves tooltip placement to Swing for every cell other than an error marker.
        return null;
    }

    /**
     * Which piece of the bracket drawn in the repeat column a batch row gets: top corner, vertical
     * line, or bottom corner.
     */
    private enum BatchPart {START, INTERIOR, END}
    private static final int ERROR_ICON_WIDTH = ResolutionUtils.scaleSize(12);
    private static final int ERROR_ICON_HEIGHT = ERROR_ICON_WIDTH;
    private static final int ERROR_MARK_HEIGHT = ResolutionUtils.scaleSize(3);
    private static final int ERROR_STROKE_THICKNESS = ResolutionUtils.scaleSize(2);

    /**
     * A renderer for the repeat column that display repeat counts up to 9 (if > 9,
     * displays a tooltip).
     */
    private class RepeatRenderer 
        extends DefaultTableCellRenderer
    {

        /**
         * Set by getTableCellRendererComponent and read by paint; null means no bracket, so the
         * label paints normally.
         */
        private BatchPart iBatchPart;

        RepeatRenderer()
        {
            setOpaque(false);
            setIconTextGap(0); //Prevent gap b/t error icon and badge        	
            setHorizontalAlignment(SwingConstants.CENTER);
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) 
        {
            //Suppress badge graphics for filtered expanded timestamps
            boolean display = !isFiltered();
            // When a filter is active every badge, icon and tooltip is cleared and paint draws
            // nothing.
            if (display && value != null) {
                
                //Configure the base rendering colors for the rendering component
                setForeground(fSecondaryForeground);
                
                //Compute the badge
                int repeatCount = ((Integer)value).intValue();
                // Negative values come from HistoryTableFormat for rows that caused an error; the
                // error message, or a resource text when none is stored, becomes the tooltip.
                if (repeatCount < 0) {
                    setText(null);
                    setIcon(getErrorIcon());
                    AltHistoryCollection.CommandRecord commandRecord = getCommandRecord(row);
                    String errorMessage = commandRecord.getErrorMessage();
                    if (errorMessage == null) {
                        errorMessage = AltHistory.sRes.getString("tip.error_info_unavailable");
                    }
                    setToolTipText(errorMessage);
                } else {
                    setIcon(null);
                    setToolTipText(null);
                    // Examples: count 1 shows nothing, 5 shows "5x", 12 shows ">9" with a "12x"
                    // tooltip.
                    if (repeatCount <= 1) {
                        setText(null);
                    } else if (repeatCount <= MAX_REPEAT_DISPLAYED) {
                        setText(repeatCount + "x");
                    } else {
                        setText(">" + MAX_REPEAT_DISPLAYED);
                        setToolTipText(repeatCount + "x");
                    }
                }
                
                //Pick batch graphics:
                boolean inCistern = false;
                if (!fCollection.isEmpty()) {
                    inCistern = fCollection.isInBatch(row);
                }
                if (inCistern) {
                    // Rows in the batch under the mouse get the selection background as their line
                    // color, marking the whole hovered batch.
                    if ((fOverBatch != null) && (row >= fOverBatch.getFirst()) && (row <= fOverBatch.getSecond())) {
                        setForeground(getSelectionBackground());
                    }
                    // The first-in-batch test runs first, so a row reporting both first and last
                    // is drawn as START.
                    if (fCollection.isFirstInBatch(row)) {
                        iBatchPart = BatchPart.START;
                    } else if (fCollection.isLastInBatch(row)) {
                        iBatchPart = BatchPart.END;
                    } else {
                        iBatchPart = BatchPart.INTERIOR;
                    }
                } else {
                    iBatchPart = null;
                }
            } else {
                setText(null);
                setIcon(null);
                setToolTipText(null);
                iBatchPart = null;
            }
            return this;
        }

        @Override
        public void paint(Graphics g) 
        {
            // Returns before drawing anything while filtered, matching the cleared state set
            // above.
            if (isFiltered()) {
                return;         //Expanded timestamp.
            }
            // Bracket rows are drawn here; only START also calls super.paint, so INTERIOR and END
            // rows show no count or error icon.
            if (iBatchPart == null) {
                super.paint(g);
            } else {
                g.setColor(getForeground());
                int width = getWidth();
                int height = getHeight();
                int hWidth = width / 2;
                int hHeight = height / 2;
                switch (iBatchPart) {
                case START: {
                    // When the row has text, the clip excludes the text area so the corner lines
                    // stay clear of it; e.g. a 20 by 16 cell removes (0,0,18,12), leaving only the
                    // right 2 and bottom 4 pixels.
                    Shape preClip = null;
                    String text = getText();
                    if ((text != null) && (text.length() > 0)) {
                        preClip = g.getClip();
                        //Subtract out space for the text from the clip
                        Rectangle newClip = new Rectangle(0, 0, width - 2, height - 4);
                        Area area = new Area(preClip);
                        area.subtract(new Area(newClip));
                        g.setClip(area);
                    }
                    // Draws from the center to the right edge and down to the bottom, the top
                    // corner of the bracket.
                    g.drawLine(hWidth, hHeight, width, hHeight);
                    g.drawLine(hWidth, hHeight, hWidth, height);
                    if (preClip != null) {
                        g.setClip(preClip);
                    }
                    super.paint(g);
                    break; }

                case INTERIOR:
                    // A full-height vertical line at the center links the START and END rows.
                    g.drawLine(hWidth, 0, hWidth, height);
                    break;

                case END:
                    // Draws from the top to the center and then right, closing the bracket.
                    g.drawLine(hWidth, 0, hWidth, hHeight);
                    g.drawLine(hWidth, hHeight, width, hHeight);
                    break;
                }
            }
        }
    }

    /**
     * A styled label that renders a command with its syntax coloring and highlights.
     */
    class CommandRenderer 
        extends StyledLabel 
        implements TableCellRenderer 
    {
        CommandRenderer() 
        {
            // Opaque because it fills its own background with the table or selection color set for
            // each row.
            setOpaque(true);
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 0));
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            StyleRange[] styleRanges = null;
            if (value == null) {
                setText("");
            } else {
                AltHistoryCollection.CommandRecord record = (AltHistoryCollection.CommandRecord) value;
                // Tabs become two spaces before both display and highlight computation, so the
                // highlight ranges refer to the displayed text.
                String text = record.getCommandText().replace("\t", "  ");
                setText(text);
                StyleRange[] highlightStyleRanges =
                        (fTextToHighlight == null) ? null :
                        CommandStyleInfo.getHighlightRanges(text, fTextToHighlight, fCaseSensitiveMatching, 
                            !fMatchAnywhere);
                // Selected rows carry only the highlight ranges; unselected rows merge highlights
                // into the record's syntax ranges.
                if (isSelected) {
                    setForeground(((AltHistoryTable) table).getOverridableSelectionForeground());
                    setBackground(((AltHistoryTable) table).getOverridableSelectionBackground());
                    styleRanges = highlightStyleRanges;
                } else {
                    setForeground(table.getForeground());
                    setBackground(table.getBackground());
                    styleRanges = record.getStyleInfo().getStyleRanges();
                    if (highlightStyleRanges != null) {
                        styleRanges = CommandStyleInfo.addHighlightRanges(styleRanges, highlightStyleRanges);
                    }
                }
            }

            // Ranges are cleared explicitly because the same label renders every row and would
            // keep the previous row's styling.
            if (styleRanges == null) {
                clearStyleRanges();
            } else {
                setStyleRanges(styleRanges);
            }
            // The font is set on each call so the label follows the table's current font.
            setFont(table.getFont());
            return this;
        }
    }

    /**
     * A renderer for the times column.
     */
    private class TimeRenderer 
        extends DefaultTableCellRenderer 
    {
        TimeRenderer() 
        {
            setOpaque(false);
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            String text = null;
            String toolTip = null;
            if (value != null) {
                long ms = ((Long) value).longValue();
                // Negative times show no text; under 100 ms shows no text but a tooltip.
                if (ms < 0) {
                    text = null;
                } else if (ms < 100) { // 0.1 sec.
                    text = null;
                    toolTip = MessageFormat.format(AltHistory.sRes.getString("tip.RanInLessThan"),"0.1 sec.");
                } else if (ms < 60000) { // 60 sec.
                    // Example: 1234 ms formats with "%5.2f" as " 1.23 sec".
                    text = String.format("%5.2f sec", (ms / 1000.0f));
                } else if (ms < 3600000) { // 60 min.
                    // Example: 125000 ms gives 2 min and 5 sec.
                    int min = (int) (ms / 60000);
                    int sec = (int) ((ms - (min * 60000)) / 1000);
                    text = min + " min " + sec + " sec";
                } else {
                    // Example: 3900000 ms gives 1 hrs and 5 min; seconds are dropped.
                    int hrs = (int) (ms / 3600000);
                    int min = (int) ((ms - (hrs * 3600000)) / 60000);
                    text = hrs + " hrs " + min + " min";
                }
            }
            setText(text);
            setToolTipText(toolTip);
            setForeground(fSecondaryForeground);
            return this;
        }
        
        @Override
        public void paint(Graphics g) 
        {
            // Times are not drawn while filtered, matching the repeat column.
            if (isFiltered()) {
                return;         //Expanded timestamp.
            }
            super.paint(g);
        }
    }
    
    private class LocalMouseMotionListener extends MouseMotionAdapter
    {
        @Override
        public void mouseMoved(MouseEvent event) 
        {
            // Repaints the repeat cells of the batch being left and of the batch being entered, so
            // their line colors change; moving inside the same batch repaints nothing.
            Pair<Integer, Integer> cistern = getBatchRangeAtPoint(event.getPoint());
            if ((fOverBatch != null) && !(fOverBatch.equals(cistern))) {
                //Leaving batch(es)
                Rectangle toDamage = new Rectangle();
                for (int i = fOverBatch.getFirst(); i <= fOverBatch.getSecond(); i++) {
                    toDamage = toDamage.union(getCellRect(i, REPEAT_COLUMN, false));
                }
                AltHistoryTable.this.repaint(toDamage);
            }
            if ((cistern != null) && !(cistern.equals(fOverBatch))) {
                //Entering new batch(es)
                Rectangle toDamage = new Rectangle();
                for (int i = cistern.getFirst(); i <= cistern.getSecond(); i++) {
                    toDamage = toDamage.union(getCellRect(i, REPEAT_COLUMN, false));
                }
                AltHistoryTable.this.repaint(toDamage);
            }
            // Stored after the repaints are requested; RepeatRenderer reads it when those cells
            // paint.
            fOverBatch = cistern;
        }
    }
    
    private ImageIcon getErrorIcon()
    {
        // Created on first use and again after setBackground or a change in the error color clears
        // the cache.
        if (fErrorIcon == null) {
            fErrorIcon = createErrorIcon();
        }
        return fErrorIcon;
    }
    
    private ImageIcon createErrorIcon()
    {
        // Records the color used, so the preference listener can tell whether the cached icon is
        // out of date.
        Color errorColor = (fErrorIconColor = ColorPrefs.MatlabColor.CW_ERROR.getPreferredColor());
        
        BufferedImage image = new BufferedImage(ERROR_ICON_WIDTH, ERROR_ICON_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // A bar the icon's width minus 2, centered vertically; with a 12-pixel icon and 3-pixel
        // mark that is (1, 5, 10, 3).
        Rectangle mark = new Rectangle(1, (ERROR_ICON_HEIGHT - ERROR_MARK_HEIGHT + 1) / 2, ERROR_ICON_WIDTH - 2, ERROR_MARK_HEIGHT);
        
        g.setColor(errorColor);
        g.fillRect(mark.x, mark.y, mark.width, mark.height);
        // The outline is drawn in the table background color around the bar, so the icon must be
        // rebuilt when the background changes.
        g.setColor(getBackground());
        g.setStroke(new BasicStroke(ERROR_STROKE_THICKNESS));
        g.drawRect(mark.x - ERROR_STROKE_THICKNESS, mark.y - ERROR_STROKE_THICKNESS, 
                mark.width + ERROR_STROKE_THICKNESS + 1, mark.height + ERROR_STROKE_THICKNESS + 1);
        g.dispose();
        
        return new ImageIcon(image);
    }
}

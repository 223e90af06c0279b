/*
 * Shows a window that lists the product's full name and the file path for each product whose info
 * has a file name. From it the user can open the selected files in the editor, sort by a column,
 * and ask for the product info to be reparsed. invoke() creates or reuses a single static instance
 * and registers it for info changes, and infoChanged() rebuilds the rows on the event thread. Rows
 * live in an UneditableTableModel seen through SortDecorator, which reorders only a view-to-model
 * index array, so selection is saved and restored by product name around each sort or rebuild.
 * closeWindow() unregisters the window, disposes it and clears the instance, so the next invoke()
 * builds a fresh one.
 */
package com.mathworks.mde.desk;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.util.productinfo.InfoListener;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.table.AccessibleTextProvider;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.mwswing.table.UneditableTableModel;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Rows are changed only inside the Runnable that infoChanged posts to the event thread; the data
 * array for them is built beforehand on whatever thread delivers the info.
 */
public class InfoXmlSourceViewer extends MJFrame implements InfoListener {
    // resources for labels
    private static ResourceBundle sRes;
    // singleton instance of window
    private static InfoXmlSourceViewer sSv;
    private MJTable fTable;
    /**
     * The model actually installed on fTable, so fTable.getModel() returns this decorator and
     * every row index handed to it is a view row.
     */
    private InfoXmlSourceViewer.SortDecorator fSorter;
    private MJPopupMenu fPop;
    private MJButton fRefreshButton;
    private MJButton fHelpButton;
    /**
     * Shared by the Edit button and the popup menu, so enabling it in updateEditButton affects
     * both.
     */
    private InfoXmlSourceViewer.EditAction fEditAction;
    private InfoXmlSourceViewer.RefreshAction fRefreshAction;
    /**
     * Kept so parentResized can measure its width and the color setters can recolor its viewport.
     */
    private MJScrollPane fScrollpane;
    // product names of the rows selected before the table contents were replaced
    private Object fReselect[];

    private InfoXmlSourceViewer() {
        super();
        // Loaded into the static field here, before any inner action's constructor or the invoke()
        // Runnable reads it.
        sRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_InfoEditor");

        getContentPane().setLayout(new BorderLayout());
        setName("XmlSrcViewer");
        this.getAccessibleContext().setAccessibleName(sRes.getString("WindowTitle"));

        String[] columnNames = {sRes.getString("header.product"), sRes.getString("header.filename") };

        // Initial rows come from a direct query of all product info; later rows arrive only
        // through infoChanged.
        String[][] data = getData();

        UneditableTableModel unsortedModel = new UneditableTableModel(data, columnNames);
        fTable = new MJTable(unsortedModel);
        fSorter = new SortDecorator(unsortedModel);
        // The table is built on the plain model and then switched to the decorator, so every cell
        // is read through the sort index array.
        fTable.setModel(fSorter);
        fTable.setName("XmlSourceTable");
        fTable.getAccessibleContext().setAccessibleName(sRes.getString("acc.Table"));
        // Clicks on the column headers sort the rows through HeaderMouseAdapter.
        fTable.getTableHeader().addMouseListener(new HeaderMouseAdapter());
        // 500 pixels of preferred width in total; parentResized compares this sum with the scroll
        // pane width.
        fTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        fTable.getColumnModel().getColumn(1).setPreferredWidth(300);
        // used only for refreshing item enabling when table selection changes
        fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent listSelectionEvent) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEditButton();
                    }
                });
            }
        });
        // Handles the popup trigger and double-click editing.
        fTable.addMouseListener(new InfoXmlSourceViewer.ClickMouseListener());
        // Handles Enter (open files) and Tab/Shift-Tab (move focus to the buttons).
        fTable.addKeyListener(new InfoXmlSourceViewer.MyKeyListener());
        ListColorUtils.setupForList(fTable);
        ListColorUtils.installListRenderer(fTable);
        // Gives assistive technology one text per row, built from the product name and path.
        fTable.setAccessibleTextProvider(createAccessibleTextProvider());
        // popup is enabled/disabled in updateEditButton() if there are files to edit
        fPop = new MJPopupMenu();
        fPop.setName("popup menu");
        fPop.getAccessibleContext().setAccessibleName(sRes.getString("acc.Pop"));
        fEditAction = new InfoXmlSourceViewer.EditAction();
        fRefreshAction = new InfoXmlSourceViewer.RefreshAction();
        fPop.add(fEditAction);

        fScrollpane = new MJScrollPane(fTable);
        fScrollpane.getViewport().setBackground(Color.white);
        fScrollpane.setName("scrollpane");
        fScrollpane.getAccessibleContext().setAccessibleName(sRes.getString("acc.ScrollPane"));
        fScrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        getContentPane().add(fScrollpane, java.awt.BorderLayout.CENTER);
        // Starts with fixed column widths; the resize listener below switches modes once the
        // window has a real size.
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setBackgroundColor();
        setTextColor();

        MJPanel buttons = new MJPanel();
        buttons.setName("button panel");
        MJButton close = new MJButton(new InfoXmlSourceViewer.CloseAction());
        close.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));
        close.setName("close button");
        MJButton edit = new MJButton(fEditAction);

        edit.setName("edit button");
        edit.getAccessibleContext().setAccessibleName(
          MJUtilities.exciseAmpersand(sRes.getString("button.Edit") ) );
        fRefreshButton = new MJButton(fRefreshAction);
        fRefreshButton.setName("refresh button");
        fRefreshButton.getAccessibleContext().setAccessibleName(
          MJUtilities.exciseAmpersand(sRes.getString("button.Refresh")));
        fHelpButton = new MJButton(new InfoXmlSourceViewer.HelpAction());
        fHelpButton.setName("help button");
        fHelpButton.getAccessibleContext().setAccessibleName(
          MJUtilities.exciseAmpersand(sRes.getString("button.Help")));
        buttons.add(fRefreshButton);
        buttons.add(edit);
        buttons.add(close);
        buttons.add(fHelpButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Disabled until the selection listener sees at least one selected row.
        fEditAction.setEnabled(false);

        // One listener serves both color keys; prefChanged picks the setter by key.
        MyColorListener listener = new MyColorListener();

        ColorPrefs.addColorListener("ColorsText", listener);
        ColorPrefs.addColorListener("ColorsBackground", listener);
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                parentResized();
            }
        });
    }

    private AccessibleTextProvider createAccessibleTextProvider() {
        return new AccessibleTextProvider() {
            public String getAccessibleText(int row, int col) {
                // Reads through fTable, so in view order; the column argument is ignored, so every
                // cell of a row announces the same product-and-path text.
                String prod = (String) fTable.getValueAt(row, 0);
                String path = (String) fTable.getValueAt(row, 1);

                return prod + " " + path;
            }
        };
    }

    /**
     * Create the window if needed, center it on the screen and show it.
     */
    public static void invoke() {
        // The instance is reused until closeWindow sets it back to null.
        if (sSv== null) {
            sSv = new InfoXmlSourceViewer();
        }
        // Runs on every call to invoke, also when the window already exists.
        ProductInfoUtils.registerInfoListener(sSv);


        // Sizing, centering and showing run on the event thread; the window is centered from its
        // 500x300 bounds, e.g. on a 1920x1080 screen its corner lands at (710, 390).
        MJUtilities.runOnEventDispatchThread(new Runnable() {
           public void run() {
                sSv.setTitle(sRes.getString("WindowTitle"));
                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                sSv.setSize(500, 300);

                // Selecting the first row, when there is one, fires the selection listener and so
                // enables Edit.
                if (sSv.fTable.getRowCount() >= 1)
                    sSv.fTable.setRowSelectionInterval(0, 0);

                Rectangle bds = sSv.getBounds();
                sSv.setLocation( (d.width - bds.width) / 2,
                  (d.height - bds.height) / 2);
                sSv.setVisible(true);
            }
        });
    }

    /**
     * Stretches the columns to fill the scroll pane only when their preferred widths sum to less
     * than its width; otherwise it keeps fixed widths so a horizontal scroll bar can appear. With
     * the initial 200+300=500 pixels, a 600-pixel pane stretches them and a 450-pixel one scrolls;
     * a width of 0, before layout, keeps them fixed.
     */
    private void parentResized() {
        TableColumnModel cols = fTable.getColumnModel();
        int width = 0;

        for (int i=0; i< cols.getColumnCount(); i++)
            width += cols.getColumn(i).getPreferredWidth();

        if ((fScrollpane.getWidth() > 0) && (width < (fScrollpane.getWidth()))) {
            fTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        } else {
            fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
    }

    /**
     * Unregistering first stops infoChanged from reaching a disposed window; clearing sSv makes
     * the next invoke() build a new one.
     */
    private void closeWindow() {
        ProductInfoUtils.unregisterInfoListener(this);
        dispose();
        sSv = null;
    }

    /**
     * Called when new info is available, this exposes the window to the new
     * information.
     * @param infos the new product information
     */

    public void infoChanged(Product[] infos) {
        // Built on the calling thread; only the finished array is handed to the event thread.
        final String[][] data = formatData(infos);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // preserve selection and focus
                saveSelection();
                // Any event the model fires on these changes reaches the decorator's tableChanged,
                // which resets the index array to model order, so the rebuilt rows appear
                // unsorted.
                fSorter.removeAllRows();

                for (int i=0; i< data.length; i++) {
                    String[] rowData = {data[i][0], data[i][1]};
                    fSorter.addRow(rowData);
                }

                fTable.requestFocus();
                restoreSelection();
            }
        });
    }

    private String[][] getData() {
        return formatData(ProductInfoUtils.getAllProductsInfo());
    }

    /**
     * Collapse array to an NX2 array of product names and paths.
     * Products without a file name are skipped.
     */
    private String[][] formatData(Product[] infos) {
        // java.awt.List serves only as a growable list of strings here, with names and paths kept
        // at matching positions.
        List xmlNames = new List();
        List fileNames = new List();
        for (int i=0; i< infos.length; i++) {
            // E.g. three products of which one has a null file name give a 2x2 array.
            if (infos[i].getFilename() != null) {
                xmlNames.add(infos[i].getFullName());
                fileNames.add(infos[i].getFilename());
            }
        }

        String[][] data = new String[xmlNames.getItemCount()][2];

        for (int i=0; i< xmlNames.getItemCount(); i++) {
            data[i][0] = xmlNames.getItem(i);
            data[i][1] = fileNames.getItem(i);
        }

        return data;
    }

    /**
     * Open each file in the table selection in the editor.
     */
    private void editSelectedFiles() {
        sSv.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        int[] selection = fTable.getSelectedRows();

        for (int i=0; i< selection.length; i++) {
            // Selected rows are view indexes and getModel() is the decorator, so column 1 yields
            // the path shown on that row even after sorting.
            MLEditorServices.getEditorApplication().openEditor(new File((String)fTable.getModel().getValueAt(selection[i], 1)));
        }

        sSv.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Clear and reparse the product information.
     */
    private void refreshMenu() {
        // The table is not touched here; its rows change only when infoChanged is called.
        ProductInfoUtils.clearAndReparseProducts();
    }

    /**
     * Save the product names of the rows currently selected in the table.
     */
    private void saveSelection() {
        int[] selection = fTable.getSelectedRows();
        // Replaced on each call, so only the most recent saved selection can be restored.
        fReselect = new Object[selection.length];

        for (int i=0; i< selection.length; i++)
            fReselect[i] = fTable.getModel().getValueAt(selection[i], 0);
    }

    /**
     * Restore selection, if possible: select each row whose product name
     * matches a saved one.
     */
    private void restoreSelection() {
        // Cleared first so rows that moved or vanished are not left selected.
        fTable.clearSelection();
        int row;

        for ( int i=0; i< fReselect.length; i++) {
            // A linear search that returns the first row with an equal name, so duplicate names
            // restore only that row; a name no longer present gives -1 and is skipped.
            row = ((SortDecorator)fTable.getModel()).getRowForValue(fReselect[i]);

            if (row >= 0) {
                fTable.addRowSelectionInterval(row, row);

            }
        }
    }

        private void setTextColor() {
            if (fTable != null)
              fTable.setForeground(ColorPrefs.getTextColor());

        }

        /**
         * Colors both the table and the viewport, so the empty area below the last row matches the
         * rows.
         */
        private void setBackgroundColor() {
            Color c = ColorPrefs.getBackgroundColor();

            if (fTable != null)
                fTable.setBackground(c);

            if (fScrollpane != null)
                fScrollpane.getViewport().setBackground(c);
        }

    /**
     * Shift focus to the next (or previous) focus component if Tab (or shift-TAB)
     * is pressed from the results list.
     * @param fwd true is Tab is pressed; false is shift-Tab is pressed
     */
    private void tabFromResults(boolean fwd) {
        // Refresh is the first button in the panel and Help the last, so Tab enters the button row
        // at its start and Shift-Tab at its end.
        if (fwd)
            fRefreshButton.requestFocus();
        else
            fHelpButton.requestFocus();
    }

    /**
     * Decorates the desktop information model to allow sorting the view
     * without visually updating the model.
     * Example of use:
     * <pre>
     * UneditableTableModel unsorted = new UneditableTableModel(data, columnNames);
     * SortDecorator sorted = new SortDecorator(unsorted);
     * fTable = new MJTable(sorted);
     * </pre>
     */
    class SortDecorator implements TableModel, TableModelListener {
        // underlying model
        private UneditableTableModel realModel;
        // mapping view row index to actual (model) index
        private int[] indexes;
        /**
         * Starts true so the first sort ascends; sort() flips it after every call.
         */
        private boolean fSortedInReverse = true;

        /**
         * Wraps given model.
         * @param model model to wrap
         */
        public SortDecorator(UneditableTableModel model) {
            if (model == null)
                throw new IllegalArgumentException("null models are not allowed");
            realModel = model;
            realModel.addTableModelListener(this);
            allocate();
        }

        /**
         * Returns the value from the specified index.
         * @param row view row to query
         * @param column column to query
         */
        public Object getValueAt(int row, int column) {
            // Only growth of the model is checked here; a shrinking model is handled by
            // tableChanged.
            if (realModel.getRowCount() > indexes.length) {
                allocate();
            }
            return realModel.getValueAt(indexes[row], column);
        }

        /**
         * Scans column 0 in view order and returns the first view row whose value equals the
         * argument, or -1 if none does.
         */
        public int getRowForValue(Object value) {
            int rows = fSorter.getRowCount();
            int i;
            for (i=0; i< rows; i++)
                if (getValueAt(i , 0).equals(value))
                    return i;
            return -1;
        }

        /**
         * Sets the specified value without updating the view.
         * @param object the new object value to set
         * @param row index of row in view to modify
         * @param column index of column to modify
         */
        public void setValueAt(Object object, int row, int column) {
            realModel.setValueAt(object, indexes[row], column);
            if (realModel.getRowCount() > indexes.length) {
                allocate();
            }
        }

        /**
         * The row count is read once and row 0 is removed that many times, since each removal
         * shifts the remaining rows up.
         */
        public void removeAllRows() {
            int rows = fSorter.getRowCount();
            for (int i=0; i< rows; i++)
                realModel.removeRow(0);
        }

        /**
         * Reallocates the array if the model changes.
         * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
         */
        public void tableChanged(TableModelEvent event) {
            // Any model change resets the view to model order, discarding the current sort.
            allocate();
        }

        /**
         * Sort the array, alternating the direction on each call.
         * @param column column with which to sort the array
         */
        public void sort(int column) {
            // With no prior sort this takes the second branch and sorts ascending; the next call
            // takes the first branch and sorts descending. compare(x, y) is negative when the
            // value at y is less than at x, so each swap moves the smaller value forward. E.g.
            // view [b, a] becomes [a, b]; another call on [a, b, c] swaps positions (1,2), (0,2),
            // (0,1) and yields [c, b, a].
            int rows = getRowCount();

            // simple exchange sort built on the swap and compare methods
            if (!fSortedInReverse) {
                // Walks pairs (j-1, i-1) with j-1 < i-1 from the end; j stops at 1 so that j-1
                // still reaches 0.
                for (int i=rows; i > 0; i--) {
                    for (int j=i - 1; j > 0; j--) {

                        if (compare(indexes[i - 1], indexes[j - 1], column) < 0)
                            swap(j - 1, i - 1);
                    }
                }

                fSortedInReverse = true;

            } else {
                for (int i=0; i < rows; i++) {
                    for (int j=i + 1; j < rows; j++) {
                        if (compare(indexes[i], indexes[j], column) < 0)
                            swap(i, j);
                    }
                }

                fSortedInReverse = false;
            }
        }

        /** Swap start and end indexes (used when sorting). */
        public void swap(int start, int end) {
            // Reorders only the index array and fires no event; the model's rows never move.
            int tmp = indexes[start];
            indexes[start] = indexes[end];
            indexes[end] = tmp;
        }

        /** Compare strings at given indexes. */
        public int compare(int start, int end, int column) {
            //assume strings

            String a1 = realModel.getValueAt(end, column).toString();
            // Arguments are model rows, and the result is the sign of
            // value(end).compareTo(value(start)), the reverse of argument order; every cell is
            // compared as its toString() text.
            String b1 = realModel.getValueAt(start, column).toString();
            int res = a1.compareTo(b1);

            if (res < 0)
                return -1;
            else if (res > 0)
                return 1;
            else
                return 0;
        }

        /** Allocate and initialize index array. */
        private void allocate() {
            // Identity mapping: view row i shows model row i.
            indexes = new int[getRowCount()];

            for (int i=0; i < indexes.length; i++) {
                indexes[i] = i;
            }
        }

        /** Fulfill methods in TableModel interface. */
        public int getRowCount() {
            return realModel.getRowCount();
        }

        public int getColumnCount() {
            return realModel.getColumnCount();
        }

        public String getColumnName(int i) {
            return realModel.getColumnName(i);
        }

        public Class getColumnClass(int i) {
            return realModel.getColumnClass(i);
        }

        public boolean isCellEditable(int i, int j) {
            return realModel.isCellEditable(i, j);
        }

        /**
         * Listeners are attached to the underlying model, so the JTable receives the model's own
         * events rather than events from this decorator.
         */
        public void addTableModelListener(TableModelListener model) {
            realModel.addTableModelListener(model);
        }

        public void removeTableModelListener(TableModelListener model) {
            realModel.removeTableModelListener(model);
        }

        public void addRow(Object[] value) {
            realModel.addRow(value);
        }

    }

    class HeaderMouseAdapter extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            // The x position gives a view column, which is converted to a model column in case the
            // columns were reordered.
            int column = fTable.getColumnModel().getColumnIndexAtX(e.getX());
            column = fTable.convertColumnIndexToModel(column);
            saveSelection();
            fSorter.sort(column);
            restoreSelection();
            // Needed because sort() changes only the index array and fires no model event.
            fTable.repaint();
        }

    }

    /**
     * Given state of the selection and other state information, decide if item should be enabled
     *
     */
    private void updateEditButton() {
        boolean ok = true;
        int[] selection = fTable.getSelectedRows();

        // if nothing selected, bail
        if (selection.length <= 0)
            ok = false;

        fEditAction.setEnabled(ok);
    }

    /**
     * Manages popups and editing from the table.
     *
     */
    class ClickMouseListener extends MouseAdapter {
        /**
         * Popups are checked on both press and release because platforms differ in which event
         * reports the trigger; updating Edit first gives the popup the right enabled state.
         */
        public void mousePressed(MouseEvent e) {
            updateEditButton();

            if (e.isPopupTrigger()) {
                Object src = e.getSource();

                if (src instanceof Component) {
                    fPop.show((Component) src, e.getX(), e.getY());
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                Object src = e.getSource();

                if (src instanceof Component) {
                    fPop.show((Component) src, e.getX(), e.getY());
                }

            } else if (e.getClickCount() == 2) {
                // The first click of the pair has already selected the row, so the double-click
                // opens that row's file.
                editSelectedFiles();
            }
        }
    }

    /**
     * Closes the window.
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    class CloseAction extends AbstractAction {
        public CloseAction() {
            super(sRes.getString("button.Close"));
        }

        public void actionPerformed(ActionEvent e) {
            closeWindow();
        }
    }

    class EditAction extends AbstractAction {
        public EditAction() {
            super(sRes.getString("button.Edit"));
        }

        public void actionPerformed(ActionEvent e) {
            editSelectedFiles();
        }
    }

    class RefreshAction extends AbstractAction {
        public RefreshAction() {
            super(sRes.getString("button.Refresh"));
        }

        public void actionPerformed(ActionEvent e) {
            refreshMenu();
        }
    }

    /**
     * Open the help topic for this window.
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    class HelpAction extends MJAbstractAction {
        public HelpAction() {
            super(sRes.getString("button.Help"));
        }

        public void actionPerformed(ActionEvent e) {
           MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "start_button_config");
        }
    }

    private class MyKeyListener implements KeyListener {
        public void keyTyped(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER)
                e.consume();

        }

        public void keyPressed(KeyEvent e) {
            int code = e.getKeyCode();


            // Enter is consumed on press so the table does not move the selection to the next row;
            // the files open on release instead.
            if (code == KeyEvent.VK_ENTER) {
                e.consume();

            } else if (code == KeyEvent.VK_TAB) {
                // Any modifier set other than exactly Shift counts as forward, e.g. Ctrl+Tab moves
                // focus to Refresh.
                tabFromResults(e.getModifiers() != KeyEvent.SHIFT_MASK);
                e.consume();
            }
        }

        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER)
                editSelectedFiles();
            // Every released key is consumed, not only Enter.
            e.consume();
        }
    }

    private class MyColorListener implements PrefListener {

        public void prefChanged(PrefEvent evt) {
            if (evt.getPrefKey().equals("ColorsText")) {
                setTextColor();
            } else if (evt.getPrefKey().equals("ColorsBackground")) {
                setBackgroundColor();
            }
        }

    }

}

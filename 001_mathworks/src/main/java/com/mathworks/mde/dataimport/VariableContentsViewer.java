package com.mathworks.mde.dataimport;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Panel that previews one cell's contents, shown either as read-only text or as a numeric
 * spreadsheet; the content is fetched from the owner only once the panel joins a visible
 * hierarchy.
 */
class VariableContentsViewer extends MJPanel {

    /**
     * Row and column count at which a preview counts as truncated; a matrix with exactly this many
     * rows or columns gets one extra row or column for a truncation message.
     */
    static final int NUMERIC_PREVIEW_LIMIT = 256;

    /**
     * Value specification of the cell whose contents are shown
     */
    private ValueSpecification fSpec;

    /**
     * Owner of cell contents viewer.
     */
    private IVariableContentsOwner fVCO;

    /**
     * Content view for string data
     */
    private MJTextArea fTextPane;

    /**
     * Content view for numeric data
     */
    private SpreadsheetTable fSpreadsheetTable;

    /** The SpreadsheetScrollPane this class uses */
    private SpreadsheetScrollPane fSSP;

    /**
     * The JScrollPane for the StringContent viewer
     */
    private JScrollPane fStringScrollPane;

    /**
     * Constructor for ContentsViewer.  This constructor is for clients who already have an
     * IVariableContentOwner.
     * @param vco Content viewer owner
     * @param spec Specification of cell contents to view
     */
    VariableContentsViewer(IVariableContentsOwner vco, ValueSpecification spec) {
        fVCO = vco;
        fSpec = spec;
        setLayout(new BorderLayout());

    }

    /**
     * Constructor for ContentsViewer.  This constructor is for clients who do not have an
     * IVariableContentOwner.
     * @param ip Proxy used to request the preview data
     * @param spec Specification of cell contents to view
     */
    VariableContentsViewer(ImportProxy ip, ValueSpecification spec) {
        //Create the IVariableContentsOwner
        fVCO = new LocalVCO(ip);
        fSpec = spec;
        setLayout(new BorderLayout());
    }

    /**
     * Called when this component is added to the component hierarchy
     */
    public void addNotify() {
        // The peer must exist first; the owner may answer synchronously or from another thread,
        // and setContents handles both.
        super.addNotify();
	// Ask the owner for the data
        fVCO.getVariablePreviewData(this, fSpec);
    }


    /**
     * Set contents for string data
     * @param contents Data for string
     */
    void setContents(String contents) {
        // Swing components may only be built and attached on the event dispatch thread; other
        // threads re-post the same call there.
        if (SwingUtilities.isEventDispatchThread()) {
            fTextPane = new MJTextArea(contents);
            fTextPane.setFont(FontPrefs.getCodeFont());
            fTextPane.setEditable(false);
            fTextPane.setName("VariableContentsTextPane");
            // Removes whatever view was shown before, text or spreadsheet, so only one view is
            // ever present.
            removeAll();

            fStringScrollPane = new MJScrollPane(fTextPane);
            fStringScrollPane.setName("VariableContentsScrollPane");
            add(fStringScrollPane, BorderLayout.CENTER);

            resetColors();
            revalidate();
            repaint();
        } else {
	    // invoke on EDT
            SwingUtilities.invokeLater(new ContentSetter(contents));
        }
    }

    /**
     * Reapplies the color preferences to whichever views exist; either view may be null because
     * only the last setContents call creates one.
     */
    void resetColors() {
        // Set the text colors based on the font and color prefs
        if (fTextPane != null) {
            fTextPane.setForeground(ColorPrefs.getTextColor());
            fTextPane.setBackground(ColorPrefs.getBackgroundColor());
        }
        if (fSpreadsheetTable != null) {
          fSpreadsheetTable.setForeground(ColorPrefs.getTextColor());
          fSpreadsheetTable.setBackground(ColorPrefs.getBackgroundColor());
          // The headers and viewport are colored separately so no default-colored strip shows
          // around the cells.
          Component c = fSSP.getColumnHeader();
          if (c != null) {
              c.setBackground(ColorPrefs.getBackgroundColor());
          }
          c = fSSP.getRowHeader();
          if (c != null) {
              c.setBackground(ColorPrefs.getBackgroundColor());
          }
          fSSP.getViewport().setBackground(ColorPrefs.getBackgroundColor());
        }
    }

    /**
     * Set the data for matrices of doubles.
     * @param realData Data for the real part of the matrix
     * @param imagData Data for the imaginary part of the matrix, or null
     */
    void setContents(double[][] realData, double[][] imagData) {
        setContents(new VCVTableModel(realData, imagData));
    }

    /**
     * Set the data for matrices of ints
     * @param realData Data for the real part of the matrix
     * @param imagData Data for the imaginary part of the matrix, or null
     */
    void setContents(int[][] realData, int[][] imagData) {
        setContents(new VCVTableModel(realData, imagData));
    }

    /**
     * Data for numeric Importable types
     * @param data Table model holding the contents of the cell
     */
    private synchronized void setContents(VCVTableModel data) {
        if (SwingUtilities.isEventDispatchThread()) {
            // The old table must be released before its field is overwritten, or its cleanup would
            // never run.
            cleanupSpreadsheetTable();
            fSpreadsheetTable = new SpreadsheetTable(data);
            fSpreadsheetTable.setFont(FontPrefs.getTextFont());
            fSpreadsheetTable.setName("VariableContentsSpreadsheet");
            fSpreadsheetTable.setScheme(0);
            TableCellRenderer renderer =
                    fSpreadsheetTable.getDefaultRenderer(Object.class);
            // Right alignment is applied only when the default renderer allows it; any other
            // renderer is left as is.
            if (renderer instanceof DefaultTableCellRenderer) {
                DefaultTableCellRenderer dtcr =
                    (DefaultTableCellRenderer)renderer;
                dtcr.setHorizontalAlignment(SwingConstants.RIGHT);
                fSpreadsheetTable.setDefaultRenderer(Object.class, dtcr);
            }
            fSpreadsheetTable.setEditable(false);

	    // The old scroll pane is released only after the new table exists; its viewport is
	    // detached so it holds no reference to the old table.
	    cleanupSpreadsheetSP();
            fSSP = new SpreadsheetScrollPane(fSpreadsheetTable);
            fSSP.setName("VariableContentsSpreadsheetScrollPane");
	    removeAll();
	    add(fSSP, BorderLayout.CENTER);

            resetColors();
            revalidate();
        } else {
	    // invoke on EDT
            SwingUtilities.invokeLater(new ContentSetter(data));
        }
    }

    /**
     * Runnable to set the contents on the EDT.
     */
    private class ContentSetter implements Runnable {
        private String fStringContents;
        private VCVTableModel fTM;
        ContentSetter(String contents) {
            fStringContents = contents;
        }

        ContentSetter(VCVTableModel tm) {
            fTM = tm;
        }
        public void run() {
            if (fTM != null) {
                setContents(fTM);
            } else {
                setContents(fStringContents);
            }
        }
    }

    /**
     * Table Model which stores the data as double[][] or int[][]. It returns
     * display strings of elements
     */
    private static class VCVTableModel extends AbstractTableModel {

        private double[][] fDoubleReal;
        private double[][] fDoubleImag;

        private int[][]    fIntReal;
        private int[][]    fIntImag;

        VCVTableModel(double[][] doubleReal, double[][] doubleImag) {
	    fDoubleReal = doubleReal;
            fDoubleImag = doubleImag;
            fIntReal = null;
            fIntImag = null;
        }

        VCVTableModel(int[][] intReal, int[][] intImag) {
            fDoubleReal = null;
            fDoubleImag = null;
            fIntReal = intReal;
            fIntImag = intImag;
        }

        /**
         * getValueAt(row, col)
         * @param row Row in which cell is located
         * @param col Column in which cell is located
         */
        public Object getValueAt(int row, int col) {
            // A row or column index equal to the limit is the extra row or column added by
            // getRowCount or getColumnCount, not data.
            boolean isBottomTruncated = (row == NUMERIC_PREVIEW_LIMIT);
            boolean isRightTruncated = (col == NUMERIC_PREVIEW_LIMIT);
            int maxColumn = getColumnCount();
            int maxRow = getRowCount();

            if (isBottomTruncated || isRightTruncated) {
                // This is the display of a string saying that the display
                // has been truncated
                if (isBottomTruncated && (col %10 ==0) && (col <= maxColumn))
                    return ImportUtils.getResource("vcv.truncationRows",
                            Integer.toString(NUMERIC_PREVIEW_LIMIT));
                else if (isRightTruncated && (row %20 ==0) && (row <= maxRow))
                    return ImportUtils.getResource("vcv.truncationCols",
                            Integer.toString(NUMERIC_PREVIEW_LIMIT));
                else
                    return "";
            }
            if (fDoubleReal != null) {
                if (fDoubleImag == null)
                    return Double.valueOf(fDoubleReal[row][col]);
                else // complex
                    return Double.toString(fDoubleReal[row][col])
                            + " + " + Double.toString(fDoubleImag[row][col])
                            + " i ";
            } else  {
                if (fIntImag == null)
                    return Integer.valueOf(fIntReal[row][col]);
                else // complex
                    return Integer.toString(fIntReal[row][col])
                            + " + " + Integer.toString(fIntImag[row][col])
                            + " i ";
            }
        }

        /**
         * getRowCount()
         */
        public int getRowCount() {
            // Reads the double array when present, else the int array; at least one must be
            // non-null.
            int numRows;
            if (fDoubleReal != null)
                numRows = fDoubleReal.length;
            else
                numRows = fIntReal.length;
            // If truncated add one to make room for the truncation message
            if (numRows == NUMERIC_PREVIEW_LIMIT)
                numRows++;
            return numRows;
        }

        /**
         * getColumnCount()
         */
        public int getColumnCount() {
            int numColumns;
            if (fDoubleReal != null)
                numColumns = fDoubleReal[0].length;
            else
                numColumns = fIntReal[0].length;
            // If truncated add one to make room for the truncation message
            if (numColumns == NUMERIC_PREVIEW_LIMIT)
                numColumns++;
            return numColumns;
        }
    }

    /**
     * Owner used when none is supplied; it forwards requests to the proxy and routes each answer
     * back into this viewer's setContents.
     */
    private class LocalVCO implements IVariableContentsOwner {
    
        private ImportProxy iImportProxy;
    
        LocalVCO(ImportProxy ip) {
            iImportProxy = ip;
        }
    
        public void getVariablePreviewData(VariableContentsViewer vcv,
                ValueSpecification spec) {
            // Passes itself rather than the viewer, so answers come back through the
            // addVariablePreviewData methods below.
            iImportProxy.requestVariablePreviewData(this, spec);
        }
    
        public void addVariablePreviewData(ValueSpecification spec,
                double[][] realData, double[][] imagData) {
            setContents(realData, imagData);
        }
    
        public void addVariablePreviewData(ValueSpecification spec,
                int[][] realData, int[][] imagData) {
            setContents(realData, imagData);
        }
    
        public void addVariablePreviewData(ValueSpecification spec, String data) {
            setContents(data);
        }
    
    }

    /**
     * Clean up. We need to null out references to objects.
     */
    synchronized void cleanup() {
        fVCO = null;
        fTextPane = null;
        cleanupSpreadsheetTable();
        cleanupSpreadsheetSP();
        cleanupStringSP();
    }
    
    private synchronized void cleanupSpreadsheetSP() {    
        if (fSSP != null) {
            fSSP.cleanup();
            fSSP.setViewportView(null);
            fSSP = null;
        }
    }
     
    private synchronized void cleanupSpreadsheetTable() {    
        if (fSpreadsheetTable != null) {
            fSpreadsheetTable.cleanup();
            fSpreadsheetTable = null;
        }
    }
     
    private synchronized void cleanupStringSP() {    
        if (fStringScrollPane != null) {
            fStringScrollPane.setViewportView(null);
            fStringScrollPane = null;
        }
    }
}

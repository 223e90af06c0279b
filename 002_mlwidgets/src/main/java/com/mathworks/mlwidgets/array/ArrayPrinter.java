package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.util.MLJ2PrinterFactory;
import com.mathworks.widgets.spreadsheet.IDataBoundsSupplier;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.J2TablePrinter;
import com.wildcrest.j2printerworks.J2TextPrinter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableModel;

/**
 * The singleton supporting J2Printer based array printing
 *
 */
public class ArrayPrinter {

    private static J2Printer sPrinter = null;
    private static ArrayPrinter sThis = null;
    private static final Border BORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);

    private ArrayPrinter()
    {
        // hidden constructor
    }
    
    
    /**
     * @return The only instance of this class
     * @deprecated Use the static methods of this class
     */
    @Deprecated
    public static ArrayPrinter getInstance()
    {
        initializePrinter();
        return sThis;
    }


    private static void initializePrinter() {
        if ( sPrinter == null )
        {
            // The printer is set up once and shared; these settings persist across every later
            // print job.
            J2Printer printer = (J2Printer) MLJ2PrinterFactory.getPrinter();
            printer.setTopMargin( 0.5 );
            printer.setBottomMargin( 0.5 );
            printer.setLeftMargin( 0.5 );
            printer.setRightMargin( 0.5 );
            // Printing runs on the calling thread, so print() blocks the caller, which lets the
            // selection be restored right after it.
            printer.setSeparatePrintThread(false);
            printer.setCenterHeader( "" );
            printer.clearFooters();
            printer.setPrintJobName( "MATLAB Array" );
            sPrinter = printer;
            sThis = new ArrayPrinter();
        }
    }


    /**
     * Present the page setup dialog
     */
    public static void pageSetup()
    {
        initializePrinter();

        // The dialog runs on its own thread, so the caller returns at once; it reads the shared
        // printer.
        Thread pageSetupThread = new Thread()
        {
            @Override
            public void run()
            {
                sPrinter.showPageSetupDialog();
            }
        };

        pageSetupThread.start();
    }


    /**
     * Print a whole JTable with only the single header line, used in the "Array Editor" to
     * print a whole array or the "Workspace Browser" to print a workspace, etc
     *
     * @param jTableA : the JTable to be printed
     */
    static void print(JTable jTableA, String titleA)
    {
        print(jTableA, titleA, false);
    }

    /**
     * Print a whole JTable with only the single header line, used in the "Array Editor" to
     * print a whole array or the "Workspace Browser" to print a workspace, etc
     *
     * @param jTableA the JTable to be printed
     * @param singlePage if true, attempt to force the printable output to fit on a single page.
     *
     */
    public static void print(JTable jTableA, String titleA, boolean singlePage)
    {
        TableModel dataModel = jTableA.getModel();
        int startRow = 0,
            startCol = 0,
            endRow,
            endCol;
        if ( dataModel instanceof IDataBoundsSupplier )
        {   // Only print what is data
            IDataBoundsSupplier bounds = (IDataBoundsSupplier) dataModel;
            startRow   = bounds.getFirstDataRow();
            endRow     = bounds.getLastDataRow();
            startCol   = bounds.getFirstDataColumn();
            endCol     = bounds.getLastDataColumn();
        }
        else
        {
            // An empty model gives -1 here, which becomes width or height 0 and prints a blank
            // page.
            endRow = dataModel.getRowCount() - 1;
            endCol = dataModel.getColumnCount() - 1;
        }
        Rectangle area;
        // The width and height are endCol+1 and endRow+1, not the span from the start; for start 2
        // and end 5 the area is 6 wide. Both spans match only when the start is 0.
        area = new Rectangle( startCol, // x
                              startRow, // y
                              endCol + 1,
                              endRow + 1 );
        print(jTableA, area, titleA, singlePage);
    }


    /**
     * Print a JTable selection with only the single header line, used in the "Array Editor" to
     * print a whole array or the "Workspace Browser" to print a workspace, etc
     *
     * @param jTableA : the JTable to be printed
     */
    static void printSelection(JTable jTableA, String titleA)
    {
        printSelection(jTableA, titleA, false);
    }

    /**
     * Print a JTable selection with only the single header line, used in the "Array Editor" to
     * print a whole array or the "Workspace Browser" to print a workspace, etc
     *
     * @param jTableA : the JTable to be printed
     * @param singlePage if true, attempt to force the printable output to fit on a single page.
     *
     */
    public static void printSelection(JTable jTableA, String titleA, boolean singlePage)
    {
        int[] selectedRows = jTableA.getSelectedRows();
        int[] selectedCols = jTableA.getSelectedColumns();

        if ( selectedRows.length > 0 && selectedCols.length > 0 )
        {
            // The assumption is that the selection will always be contiguous
            int startRow = selectedRows[0],
                endRow   = selectedRows[selectedRows.length-1],
                startCol = selectedCols[0],
                endCol   = selectedCols[selectedCols.length-1];
            // Check whether we're only printing the data, if so, only print the
            // intersection of that with the selection (we don't want to print
            // blank rows at the end)
            TableModel dataModel = jTableA.getModel();
            if ( dataModel instanceof IDataBoundsSupplier )
            {
                IDataBoundsSupplier bounds = (IDataBoundsSupplier) dataModel;
                // The ends are clipped to the data, so trailing blank rows and columns are
                // dropped; a selection wholly past the data gives a zero or negative size.
                endRow     = Math.min(endRow, bounds.getLastDataRow());
                endCol     = Math.min(endCol, bounds.getLastDataColumn());
            }
            Rectangle area;
            area = new Rectangle( startCol, // x
                                  startRow, // y
                                  endCol - startCol + 1,
                                  endRow - startRow + 1 );

            print(jTableA, area, titleA, singlePage);

        }
    }

    /**
     * @param titleA The title to put on this print job
     * @return The JComponent representation of the left header component
     */
    public static JComponent getLeftHeaderComponent( String titleA )
    {
        // The "|||MMM d, yyyy|||" marker is left in the label text for the printer library to
        // fill.
        JLabel header = new JLabel("<html>"
                                        + ArrayUtils.getResource("printing.pageTitle", titleA)
                                        + "<br>|||MMM d, yyyy|||"
                                        + "</html>");
        header.setBorder(BORDER);
        return header;
    }
    /**
     * @return The JComponent representation of the right header component
     */
    public static JComponent getRightHeaderComponent()
    {
        // The time is taken when the header is built, just before the job is sent.
        SimpleDateFormat formatter = new SimpleDateFormat("h:mm:ss a");
        JLabel header = new JLabel("<html>"
                                        + ArrayUtils.getResource("printing.header.page")
                                        + "<br>"
                                        + formatter.format(new Date())
                                        + "</html>", SwingConstants.RIGHT);
        header.setBorder(BORDER);
        return header;
    }
    
    
    /**
     * Similar to the printSelection() method, but takes a rectangle instead
     * used to print the background and selection
     *
     * @param aJTable : the JTable to be printed
     * @param aRect : the area to print, using the columns as the "x" and rows as the
     *        "y"
     * @param aTitle The title to put in the print job header
     * @param singlePage if true, attempt to force the printable output to fit on a single page.
     *
     */
    private static void print(JTable aJTable, Rectangle aRect, String aTitle, boolean singlePage)
    {
        initializePrinter();
        sPrinter.setLeftHeader( getLeftHeaderComponent( aTitle ) );
        sPrinter.setRightHeader( getRightHeaderComponent() );
        sPrinter.setHeaderFont( aJTable.getFont() );
        // An empty table or zero-size area prints one blank text page instead, so the job still
        // has a pageable.
        if ( aJTable.getRowCount() != 0 && aRect.width != 0 && aRect.height != 0 )
        {
            J2TablePrinter tablePrinter = new J2TablePrinter(aJTable);
            // Left-align the table on the page
            tablePrinter.setHorizontalAlignment(-1);
            tablePrinter.setPrintArea( aRect );
            if (singlePage) {
                //Ask the printer to force the content to fit on 1 page if possible.
                tablePrinter.setMaximumPages(1, 0);
            }
            sPrinter.setPageable( tablePrinter );
        }
        else
        {
            JTextPane emptyPizza = new JTextPane();
            emptyPizza.setText( " " );
            J2TextPrinter emptyPrint = new J2TextPrinter( emptyPizza );
            sPrinter.setPageable( emptyPrint );
        }
        // Set the cursor to the wait cursor and remember the old one
        Cursor normalCursor = aJTable.getCursor();
        aJTable.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        // Setup a property change listener to restore the cursor after the call to print().
        sPrinter.addPropertyChangeListener(new PrinterPCL(aJTable, normalCursor));


        // Remember the row and column selection and anchors so they can be restored
        // after printing.
        ListSelectionModel csm = aJTable.getColumnModel().getSelectionModel();
        ListSelectionModel rsm = aJTable.getSelectionModel();
        int cam = csm.getAnchorSelectionIndex();
        int ram = rsm.getAnchorSelectionIndex();
        int[] selc = aJTable.getSelectedColumns();
        // Selection is read before clearing so highlighted cells do not appear in the print.
        int[] selr = aJTable.getSelectedRows();
        
        // clear the selection
        aJTable.clearSelection();
        
        // print the table
        sPrinter.print();

        // restore the selection
        if (selr.length > 0 && selc.length > 0)
        {
            // Only the span from first to last index is restored, so a gapped selection comes back
            // filled in; the anchors are set after, since setting an interval moves them.
            rsm.setSelectionInterval(selr[0], selr[selr.length - 1]);
            csm.setSelectionInterval(selc[0], selc[selc.length - 1]);
            csm.setAnchorSelectionIndex(cam);
            rsm.setAnchorSelectionIndex(ram);
        }        
    }

    private static void print( String aString, String aTitle, Font aFont, Component aComponent )
    {
        initializePrinter();

        sPrinter.setLeftHeader( getLeftHeaderComponent( aTitle) );
        sPrinter.setRightHeader( getRightHeaderComponent() );
        sPrinter.setHeaderFont( aFont );

        JTextPane textA = new JTextPane();
        String style = "";
        // Bold and italic both give "BoldItalic"; a plain font gives an empty style.
        if ( aFont.isBold() )
        {
            style += "Bold";
        }
        if ( aFont.isItalic() )
        {
            style += "Italic";
        }
        J2TextPrinter.appendStyledText( textA, aString,
            J2TextPrinter.makeSimpleAttributeSet( aFont.getName(), style, aFont.getSize(), 0, Color.BLACK ) );

        J2TextPrinter textPrinter = new J2TextPrinter( textA );

        sPrinter.setPageable( textPrinter );

        // Set the cursor to the wait cursor and remember the old one
        Cursor normalCursor = aComponent.getCursor();
        aComponent.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        // Setup a property change listener to restore the cursor after the call to print().
        sPrinter.addPropertyChangeListener(new PrinterPCL(aComponent, normalCursor));

        sPrinter.print();
    }

    static void print( JTextArea jAreaA, String aTitle )
    {
        print( jAreaA.getText(), aTitle, jAreaA.getFont(), jAreaA );
    }

    static void printSelection( JTextArea jAreaA, String aTitle )
    {
        // With nothing selected getSelectedText returns null, which is passed on unchanged to the
        // printing call.
        print( jAreaA.getSelectedText(), aTitle, jAreaA.getFont(), jAreaA );
    }

    /**
     * Private property change listener to set the cursor back to normal
     */
    private static class PrinterPCL implements PropertyChangeListener
    {
        private Component fComponent;
        private Cursor fCursor;

        PrinterPCL(Component aJTable, Cursor aCursor)
        {
            super();
            fComponent = aJTable;
            fCursor  = aCursor;
        }

        public void propertyChange(PropertyChangeEvent aEvent)
        {
            if ( aEvent.getPropertyName().equals("printDialogResponse"))
            {
                // The listener removes itself before restoring, so each job restores its own
                // cursor once.
                sPrinter.removePropertyChangeListener(this);
                fComponent.setCursor(fCursor);
            }
        }
    }
}

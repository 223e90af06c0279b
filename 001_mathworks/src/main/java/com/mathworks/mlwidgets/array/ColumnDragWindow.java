package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJWindow;
import com.mathworks.util.PlatformInfo;
import com.sun.awt.AWTUtilities;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class ColumnDragWindow extends MJWindow {
    BufferedImage columnImage = null;
    static Cursor openHandCursor, closedHandCursor, macOpenHandCursor, macClosedHandCursor;
    static {
        openHandCursor = new Cursor(Cursor.MOVE_CURSOR);
        closedHandCursor = new Cursor(Cursor.MOVE_CURSOR);

        // On the Mac the hand cursor is used instead of the move cursor.
        macOpenHandCursor = new Cursor(Cursor.HAND_CURSOR);
        macClosedHandCursor = new Cursor(Cursor.HAND_CURSOR);
    }

    /**
     * Window to show dragged column over top of.  The window will be a copy of
     * the table and the last visible column selected
     * @param table
     * @param firstColumn
     * @param lastColumn
     */
    public ColumnDragWindow(final JTable table, final int firstColumn, final int lastColumn){
        setName("ColumnDragWindow");
        setAlwaysOnTop(true);

        // make the window semi-transparent, using AWTUtilities below Java 9
        try
        {
            // On Java 9 or above, opacity is set on the window directly; otherwise AWTUtilities is used.
            // Any failure leaves the window opaque.
            if ( PlatformInfo.isVersion9AndAbove() )
            {
                setOpacity(0.5f);
            }
            else
            {
                AWTUtilities.setWindowOpacity(this, 0.5f);
            }
        }
        catch ( Exception e )
        {
            // can't setOpacity on JVM environment
        }

        // use the Mac cursors on Macintosh
        if (PlatformInfo.isMacintosh() && ColumnDragWindow.openHandCursor.getType() == Cursor.MOVE_CURSOR) {
            ColumnDragWindow.openHandCursor = ColumnDragWindow.macOpenHandCursor;
            ColumnDragWindow.closedHandCursor = ColumnDragWindow.macClosedHandCursor;
        }
        this.setCursor(ColumnDragWindow.closedHandCursor);

        //clicking within the drag window will get rid of it
        MouseAdapter clickListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                setVisible(false);
                dispose();
            }
        };
        addMouseListener(clickListener);
        
        try{
            Rectangle colRect = table.getVisibleRect();
            int sum = 0;
            // Both column bounds are inclusive; for example, columns 2 to 4 with widths 50, 60 and
            // 70 give a width of 180.
            for (int i = firstColumn; i <= lastColumn; i++){
                sum += table.getColumnModel().getColumn(i).getWidth();
            }
            
            //find out the table's position relative to the screen
            Point tpos = table.getTableHeader().getLocationOnScreen();
            Rectangle headerRect = table.getTableHeader().getHeaderRect(firstColumn);
            colRect.x = tpos.x + headerRect.x;
            colRect.y = tpos.y + headerRect.y;
            colRect.width = sum;
            // Height grows by the header height so the image covers the header plus the visible
            // rows.
            colRect.height+= table.getTableHeader().getHeight();
            columnImage = new BufferedImage(colRect.width, colRect.height, BufferedImage.TYPE_INT_RGB);
            
            //create an image graphics of ALL of the table
            Graphics2D graphics = (Graphics2D) columnImage.getGraphics();
            
            //translate it so that it will paint our columns of interest in the upper left hand corner of this image
            JRootPane hdr = SwingUtilities.getRootPane(table.getTableHeader()); 
            Point locationOnScreen = hdr.getLocationOnScreen();
            // The offset puts the selected columns at the image origin. For example, a column at
            // screen x 500 with the root pane at x 300 gives a shift of -200.
            graphics.translate(-(colRect.x - locationOnScreen.x), -(colRect.y - locationOnScreen.y));
            hdr.print(graphics); //paint it using painting to the columnImage
            
            //size of this window is identical to the unrestricted image
            setSize(colRect.width, colRect.height);
        }catch(Exception e){}
    }
    
    @Override
    public void paint(Graphics g2) {
        //overwritten to paint the columnImage
        ((Graphics2D)g2).drawImage(columnImage, 0, 0, null);
    }
}

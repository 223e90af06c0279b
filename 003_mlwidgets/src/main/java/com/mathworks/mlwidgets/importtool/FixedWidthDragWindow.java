package com.mathworks.mlwidgets.importtool;

import com.mathworks.mwswing.MJWindow;
import com.mathworks.util.PlatformInfo;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * This class creates a drag window used for creating fixed width columns during
 * Text import. The window shows a line and the character position it is
 * located at in the table.
 */
public class FixedWidthDragWindow extends MJWindow {

    TextTable fTable;

    FixedWidthPane fPane;

    Cursor fFixedWidthCursor = new Cursor(Cursor.W_RESIZE_CURSOR);

    boolean fAddCursor = false;

    int fMaxCharacters = 10;

    int fRectPadding = 4;

    /**
     * Constructor
     * 
     * @param newDropComponentForDragWindow The parent component to the drag window
     * @param textTable the TextTable for which the drag window will belong to
     * @param addCursor true to draw the window in black instead of the grid color
     */
    public FixedWidthDragWindow(final FixedWidthPane newDropComponentForDragWindow, final TextTable textTable,
            boolean addCursor) {
        // The window is created on the first translucency-capable screen configuration, or on the
        // default one when createGrahicsConfig finds none.
        super(SwingUtilities.getWindowAncestor(newDropComponentForDragWindow), createGrahicsConfig());

        try {
            // A translucent configuration allows a fully non-opaque window; otherwise the whole
            // window is drawn at half opacity. Failures of either call are ignored and leave the
            // window opaque.
            if (getGraphicsConfiguration() != null) {
                AWTUtilities.setWindowOpaque(this, false);
            } else {
                AWTUtilities.setWindowOpacity(this, 0.5f);
            }
        } catch (Exception e) {
            // Ignore.
        }

        this.setName("FixedWidthDragWindow");
        fAddCursor = addCursor;

        fTable = textTable;
        fPane = newDropComponentForDragWindow;

        setAlwaysOnTop(true);
        setFocusable(true);
        setFocusableWindowState(true);
        setCursor(fFixedWidthCursor);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                closeWindow();
            }
        });
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    closeWindow();
                }
            }
        });
        // Set the required bound of the drag window
        try {
            Rectangle visibleRect = fTable.getVisibleRect();
            Point tableHeaderLocationOnScreen = fTable.getTableHeader().getLocationOnScreen();
            // Location and size
            visibleRect.x = tableHeaderLocationOnScreen.x;
            visibleRect.y = tableHeaderLocationOnScreen.y;
            TextCellRenderer cellRenderer = (TextCellRenderer) fTable.getCellRenderer(0, 0);
            Font font = cellRenderer.getRenderedFont();
            // The width of "_" in the cell font is used as one character width; ten of them
            // (fMaxCharacters) set the window width, e.g. 7 px gives 70 px.
            int halfCharWidth = (int) (font.getStringBounds("_",
                (cellRenderer.getFontMetrics(font)).getFontRenderContext())).getWidth();
            int height = (int) (font.getStringBounds("_",
                (cellRenderer.getFontMetrics(font)).getFontRenderContext())).getHeight();
            visibleRect.width = halfCharWidth * fMaxCharacters;
            // The height covers the visible table plus one label line and its padding, so the
            // position box fits above the line.
            visibleRect.height = visibleRect.height + height + fRectPadding;
            if (fTable.getTableHeader().getDefaultRenderer() instanceof TextTableHeaderRenderer) {
                visibleRect.height = visibleRect.height
                        + ((TextTableHeaderRenderer) fTable.getTableHeader().getDefaultRenderer()).getRulerLabelHeight()
                        / 2 - (height + fRectPadding) / 2;
            }
            // On Linux the window is one pixel wide, so only the vertical line shows and paint
            // skips the position box.
            if (!PlatformInfo.isLinux()) { // on Linux the window is made a thin rectangle
                this.setSize(visibleRect.width, visibleRect.height);
            } else {
                this.setSize(1, visibleRect.height);
            }

        } catch (Exception e) {
        }

    }

    /**
     * Closes the drag window.
     */
    private void closeWindow() {
        try {
            // Failures from the pane are ignored so the window is always hidden and disposed.
            fPane.closeDragWindow();
        } catch (Exception e) {
        }
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Returns the first translucency-capable configuration over all screens, or null when none
     * exists; the loops stop as soon as one is found.
     */
    private static final GraphicsConfiguration createGrahicsConfig() {
        GraphicsConfiguration gc = null;
        GraphicsDevice[] gs = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

        for (int j = 0; j < gs.length && gc == null; j++) {
            GraphicsConfiguration[] configs = gs[j].getConfigurations();

            for (int i = 0; i < configs.length && gc == null; i++) {
                if (AWTUtilities.isTranslucencyCapable(configs[i])) {
                    gc = configs[i];
                }
            }
        }

        return gc;
    }

    /**
     * Alters the default behavior of setLocation to consider the fixed
     * width window width
     */
    @Override
    public void setLocation(Point location) {

        // While hidden, the point is used as given; once visible, it is treated as the intended
        // centre of the line and shifted by getModifiedLocation.
        if (!this.isVisible()) {
            super.setLocation(location);
            return;
        }

        super.setLocation(getModifiedLocation(location));

        repaint();

    }

    /**
     * Returns the modified location considering the drag window width
     * 
     * @param location The point the drag window is going to be after dragging
     * @return the modified location considering the drag window width
     */
    public Point getModifiedLocation(Point location) {
        TextCellRenderer cellRenderer = (TextCellRenderer) fTable.getCellRenderer(0, 0);
        Font font = cellRenderer.getRenderedFont();
        int halfCharWidth = (int) (font.getStringBounds("_",
            (cellRenderer.getFontMetrics(font)).getFontRenderContext())).getWidth();
        int halfCharHeight = (int) (font.getStringBounds("_",
            (cellRenderer.getFontMetrics(font)).getFontRenderContext())).getHeight();
        // The top is placed at the bottom of the header, raised by half the ruler label height
        // when the header uses TextTableHeaderRenderer.
        int y = fTable.getTableHeader().getLocationOnScreen().y + fTable.getTableHeader().getHeight();
        if (fTable.getTableHeader().getDefaultRenderer() instanceof TextTableHeaderRenderer) {
            y = y
                    - ((TextTableHeaderRenderer) fTable.getTableHeader().getDefaultRenderer()).getRulerLabelHeight() / 2;
        }
        // Subtracting half the window width centres the line on the mouse x; with a 70 px window
        // and x = 300, the window left edge is 266.
        return new Point((int) location.getX() - this.getWidth() / 2 + 1, y - halfCharHeight / 2 - fRectPadding);

    }

    public Point getCenterTopLocation() {
        Rectangle rect = this.getBounds();
        return new Point(rect.x + (rect.width / 2), rect.y);
    }

    /**
     * Paints the drag window
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // The line uses the grid color unless the window was created with addCursor, in which case
        // it is black.
        Color color = fTable.getGridColor();
        if (fAddCursor) {
            color = Color.BLACK;
        }
        int stringWidth = getCharacterPosition();
        String string = stringWidth + "";
        TextCellRenderer cellRenderer = (TextCellRenderer) fTable.getCellRenderer(0, 0);
        Font font = cellRenderer.getRenderedFont();
        int halfCharWidth = (int) (font.getStringBounds(string,
            (cellRenderer.getFontMetrics(font)).getFontRenderContext())).getWidth();
        int height = (int) (font.getStringBounds(string,
            (cellRenderer.getFontMetrics(font)).getFontRenderContext())).getHeight();
        height = height + fRectPadding;
        halfCharWidth = halfCharWidth + fRectPadding;
        g2.setColor(color);
        // The line starts just below the label box and runs to the bottom of the window.
        g2.drawLine(this.getWidth() / 2, height - 1, this.getWidth() / 2, this.getHeight());

        if (!PlatformInfo.isLinux()) {
            g2.setColor(Color.WHITE);
            g2.fillRect(this.getWidth() / 2 - halfCharWidth / 2, 0, halfCharWidth - 1, height);
            g2.setColor(color);
            g2.drawRect(this.getWidth() / 2 - halfCharWidth / 2, 0, halfCharWidth - 1, height);
            g2.setColor(color);
            g2.setFont(fTable.getFont());
            FontMetrics fm = fTable.getFontMetrics(fTable.getFont());
            // The y value reduces to the font height, so the text baseline sits one font height
            // from the top.
            g2.drawString(string, (this.getWidth() - fm.stringWidth(string)) / 2, height - (height - fm.getHeight()));
        }
    }

    /**
     * Returns the index of the character position on the table header the midlle of the window is at.
     * 
     * @return the index of the character position, or -1 if the window is not visible
     */
    public int getCharacterPosition() {
        if (!this.isVisible()) {
            return -1;
        }
        int charPos = -1;
        // Both offsets use half the width; the y offset only needs to fall inside the table, and
        // getCharacterPosition returns -1 while the window is hidden.
        Point tableLocation = this.getLocationOnScreen();
        tableLocation.x = tableLocation.x + this.getWidth() / 2;
        tableLocation.y = tableLocation.y + this.getWidth() / 2;
        charPos = fTable.getCharacterPositionForLocationOnScreen(tableLocation);
        return charPos;
    }
}

/*
 * Overlays a text table and its header to let the user add, move and delete fixed-width character
 * splits with the mouse, and forwards any event it does not handle to the component beneath it in
 * the root pane's content pane. Showing the pane registers one adapter for mouse, motion, wheel
 * and key input, and hiding it removes that adapter. A left press on a split or on the header
 * ruler opens a FixedWidthDragWindow. Drags reposition that window, and the release compares the
 * start and end character positions to move, add or delete a split, or to do nothing. Before the
 * table changes, a snapshot of the root pane is painted in its place until the table model reports
 * new cached data. The adapter's handlers and closeDragWindow coordinate through shared flags for
 * moving, cancellation and ignored actions.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.mwswing.MJComponent;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.EventObject;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;

/**
 * A JComponent that handles the fixed width column splitters of the Import
 * Tool. This pane is special in that it can have clicks passed through to
 * components beneath it that it doesn't "consume" even though it is a peer.
 */
public class FixedWidthPane extends MJComponent {
	/**
	 * Size in pixels of the hot zone around a split or a table edge. Checks use <= on the
	 * distance, so a point up to 2 pixels away on either side counts.
	 */
	private static int RESIZE_REGION_SIZE = 2;
	private static final Cursor fResizeCursor = new Cursor(Cursor.W_RESIZE_CURSOR);
	private static final Cursor fVerticalResizeCursor = new Cursor(Cursor.N_RESIZE_CURSOR);
	private static ImageIcon fFixedWidthMoveIcon = new ImageIcon(
			ImportToolUtils.class.getResource("/com/mathworks/mlwidgets/importtool/resources/moveFixedWidthCursor.png")); //$NON-NLS-1$
	private static ImageIcon fFixedWidthAddIcon = new ImageIcon(
	        ImportToolUtils.class.getResource("/com/mathworks/mlwidgets/importtool/resources/addFixedWidth.png")); //$NON-NLS-1$
	/**
	 * The hot spot is set at (16, 16) in the icon image. mousePressed compares the pane's cursor
	 * to this instance by identity, so mouseMoved must set this exact object for a drag to start.
	 */
	private static final Cursor fMoveCursor = Toolkit.getDefaultToolkit().createCustomCursor(
			fFixedWidthMoveIcon.getImage(), new Point(16, 16), "FixedWidthMoveCursor"); //$NON-NLS-1$
	private static final Cursor fDefaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	private static final Cursor fTextCursor = new Cursor(Cursor.TEXT_CURSOR);
	/**
	 * True from a left press that opens the drag window until closeDragWindow runs. While it is
	 * true, forwarded mouse and key events are consumed instead of delivered, and key presses are
	 * ignored.
	 */
	private boolean fFixedCharacterMoving = false;

	private FixedWidthDragWindow fFixedWidthMoveWindow;
	/**
	 * Character position under the press that opened the drag window. It is -1 when no drag is
	 * active.
	 */
	private int fFixedWidthMoveStartCharacterPosition = -1;
	private FixedWidthMouseAdapter fMouseAdapter = null;

	private FixedWidthComponentListener fComponentListener;
	/**
	 * Used as the source component for point conversions made inside the inner classes.
	 */
	private FixedWidthPane fSelf = this;

	/**
	 * Column chosen by setMoveColumn for the current drag. A value of -1 makes mouseReleased treat
	 * the drag as an add rather than a move.
	 */
	private int fMovingColumn = -1;

	/**
	 * Set by closeDragWindow and cleared by the next press or release, or once a snapshot is
	 * released. While it is set, mouseMoved shows no split highlight, and mouseDragged does not
	 * forward drags over ordinary points.
	 */
	private boolean fDragCanceled = false;
	/**
	 * Set by mousePressed when a drag window already exists. Release, drag and click handling then
	 * returns early until closeDragWindow clears it.
	 */
	private boolean fVoidActions = false; // when a drag is in progress, don't
											// do any actions
	private boolean fOverLeftAddRegion = false;
	/**
	 * This flag and fOverLeftAddRegion are reset on every mouse move, then set when the hovered
	 * character position is the table's maximum or 0. While either is set, mousePressed will not
	 * open the delete menu.
	 */
	private boolean fOverRightAddRegion = false;

	private JRootPane fRootPane;
	private TextTable fWorksheetTable;
	private TextTableHeaderRenderer fHeaderRenderer;
	private Color fOriginalGridColor;
	// Cell spacing of the table before the pane was shown, restored when it
	// is hidden
	private Dimension fOriginalCellSpacing;

	/**
	 * Last component that received a forwarded event. redispatchMouseEvent uses it to synthesize
	 * exit and enter events when the target changes.
	 */
	private Component fPreviousComponent;

	/**
	 * Popup shown by the most recent press. setCurrentPopup sets it back to null once the popup is
	 * hidden.
	 */
	private MJPopupMenu fCurrentPopup;
	/**
	 * Where setupToolTip wants the tooltip shown. Null means default placement.
	 */
	private Point fTooltipLocation = null;
	private BufferedImage fBufferedImage = null;
	private boolean fShowBufferedImage = false;
	/**
	 * Number of bufferScreenUntilTableUpdate requests still waiting for a table model update. The
	 * snapshot is dropped only when this count returns to 0.
	 */
	private int fBufferedImageCounter = 0;
	/**
	 * Last text given to setToolTipText, kept so that repeated identical text does not reach the
	 * superclass.
	 */
	private String fLastTooltipText;

	/**
	 * One-pixel dashed stroke that draws 2 pixels and skips 3, starting at dash phase 0.
	 */
	public static final Stroke FIXED_WIDTH_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
			BasicStroke.JOIN_MITER, 10.0f, new float[] { 2.0f, 3.0f }, 0.0f);

	/**
	 * Casts the header's default renderer to TextTableHeaderRenderer. Any other renderer type
	 * makes this constructor throw a ClassCastException.
	 */
	public FixedWidthPane(JRootPane aRootPane, TextTable aTable) {
		this(aRootPane, aTable, (TextTableHeaderRenderer) aTable.getTableHeader().getDefaultRenderer(), aTable
				.getTableHeader());
	}

	/**
	 * The same listener repaints this pane when the table, or a non-null root pane, moves,
	 * resizes, shows or hides. With a null root pane, forwarded events are consumed instead of
	 * delivered. The cell spacing must be captured here, before setVisible changes it, so that
	 * hiding the pane can restore it.
	 */
	public FixedWidthPane(JRootPane aRootPane, TextTable aTable, TextTableHeaderRenderer aHeaderRenderer,
			JTableHeader aTableHeader) {
		fRootPane = aRootPane;
		fWorksheetTable = aTable;
		fHeaderRenderer = aHeaderRenderer;
		fMouseAdapter = new FixedWidthMouseAdapter();
		fComponentListener = new FixedWidthComponentListener();
		fWorksheetTable.addComponentListener(fComponentListener);
		if (fRootPane != null)
			fRootPane.addComponentListener(fComponentListener);
		fOriginalCellSpacing = fWorksheetTable.getIntercellSpacing();
		fOriginalGridColor = fWorksheetTable.getGridColor();
		setFocusable(true);
	}

	public void setVisible(boolean aVisible) {
		// All four listeners are removed before any are added again, so repeated setVisible(true)
		// calls never register the adapter twice. This also re-adds the key listener that
		// closeDragWindow removes.
		super.setVisible(aVisible);
		this.removeMouseListener(fMouseAdapter);
		this.removeMouseMotionListener(fMouseAdapter);
		this.removeKeyListener(fMouseAdapter);
		this.removeMouseWheelListener(fMouseAdapter);
		if (aVisible) {
			// Zeroes the horizontal intercell spacing and keeps the original vertical spacing
			// while the pane is shown.
			fWorksheetTable.setIntercellSpacing(new Dimension(0, fOriginalCellSpacing.height));
			this.addMouseListener(fMouseAdapter);
			this.addMouseMotionListener(fMouseAdapter);
			this.addMouseWheelListener(fMouseAdapter);
			this.addKeyListener(fMouseAdapter);
		} else {
			fWorksheetTable.setIntercellSpacing(fOriginalCellSpacing);
		}
	}

	protected void paintComponent(Graphics aGraphics) {
		Graphics2D g = (Graphics2D) aGraphics;
		// While a snapshot is active, the frozen root pane image is drawn at the origin, covering
		// the table until the model reports its update.
		if (fBufferedImage != null && fShowBufferedImage) {
			g.drawImage(fBufferedImage, 0, 0, this);
		} else {
			Rectangle tableExtents = fWorksheetTable.getVisibleRect();
			fWorksheetTable.getTableHeader().getVisibleRect();
			fFixedWidthAddIcon.getImage();
			fFixedWidthAddIcon.getIconWidth();
			fFixedWidthAddIcon.getIconHeight();
			Point tablePoint = new Point(tableExtents.x, tableExtents.y);
			SwingUtilities.convertPoint(fWorksheetTable, tablePoint, this);
			Point headerPoint = new Point(tableExtents.x + tableExtents.width, tableExtents.y);
			SwingUtilities.convertPoint(fWorksheetTable, headerPoint, this);
		}

	}

	public void bufferRootPaneImage() {
		// Paints the entire root pane into an RGB image of the same size. fRootPane must be
		// non-null here; mousePressed checks this before calling, but bufferScreenUntilTableUpdate
		// does not.
		fBufferedImage = new BufferedImage(fRootPane.getWidth(), fRootPane.getHeight(), BufferedImage.TYPE_INT_RGB);
		fRootPane.paintAll(fBufferedImage.getGraphics());
	}

	public void bufferScreenUntilTableUpdate() {
		// An existing snapshot is reused, so the frozen view matches the first pending request.
		if (fBufferedImage == null)
			bufferRootPaneImage();
		fShowBufferedImage = true;
		fBufferedImageCounter++;
		// Each call registers its own one-shot listener, which removes itself on its first
		// cached-data change and decrements the counter. For example, two calls leave the count at
		// 2, and the snapshot stays until both listeners have run and brought it back to 0. At 0,
		// the image is dropped, the drag window is closed and the cancel flag is cleared.
		fWorksheetTable.getWorksheetTableModel().addWorksheetCachedDataListener(
				new AbstractFileTableModel.WorksheetCachedDataListener() {
					public void worksheetCachedDataChanged(EventObject aEvent) {
						fWorksheetTable.getWorksheetTableModel().removeWorksheetCachedDataListener(this);
						fBufferedImageCounter--;
						if (fBufferedImageCounter <= 0) {
							fBufferedImage = null;
							fBufferedImageCounter = 0;
							fShowBufferedImage = false;
							closeDragWindow();
							fDragCanceled = false;
						}
					}
				});
	}

	private void setMoveColumn(MouseEvent anEvent) {
		// Probes 2 * RESIZE_REGION_SIZE (4 pixels) to the right of the converted point, so a press
		// on a split's left edge picks the column to its right. A negative result, meaning off the
		// table, becomes column 0. The point is table-relative only when getConvertedPoint
		// recognised a table resize point.
		Point point = this.getConvertedPoint(anEvent.getPoint());
		int column = fWorksheetTable.columnAtPoint(new Point(point.x + (2 * RESIZE_REGION_SIZE), point.y));
		if (column < 0) {
			column = 0;
		}
		fMovingColumn = column;
	}

	/**
	 * When the user clicks here, you add another character position split
	 * (column) instead of the normal row selection action that is executed.
	 */
	private boolean isAddRegion(Point aPoint) {
		// True when the converted point is within 2 pixels of the left or right edge of the
		// table's visible rectangle. Example: with visible x = 100 and width = 400, x values 98 to
		// 102 and 498 to 502 qualify.
		Point point = this.getConvertedPoint(aPoint);
		Rectangle visibleRect = fWorksheetTable.getVisibleRect();
		if (Math.abs(point.x - visibleRect.x) <= RESIZE_REGION_SIZE
				|| Math.abs(point.x - (visibleRect.x + visibleRect.width)) <= RESIZE_REGION_SIZE) {
			return true;
		}
		return false;
	}

	public boolean isTableHorizontalResizePoint(Point aPoint) {
		// Uses the selection-respecting variant, so edges and splits beside selected cells do not
		// count.
		return isTableHorizontalResizePoint(aPoint, true);
	}

	public boolean isTableHorizontalResizePoint(Point aPoint, boolean respectSelection) {

		// Checks two cases in order. The first is the edge zone of the visible rectangle. The
		// second is an existing split under the pointer inside the visible rectangle. Any other
		// point returns false.
		Point point = this.getTablePoint(aPoint);
		Rectangle visibleRect = fWorksheetTable.getVisibleRect();
		int row = fWorksheetTable.rowAtPoint(point);
		int column = fWorksheetTable.columnAtPoint(point);

		// when the user is in the left/right most add region
		if (Math.abs(point.x - visibleRect.x) <= RESIZE_REGION_SIZE
				|| Math.abs(point.x - (visibleRect.x + visibleRect.width)) <= RESIZE_REGION_SIZE) {
			// Probes 5 pixels (2 * 2 + 1) past the hot zone on each side. A point in the left edge
			// zone therefore looks at the cells just outside and just inside the table's left
			// boundary.
			Point lookLeftPoint = new Point(point.x - (2 * RESIZE_REGION_SIZE) - 1, point.y);
			Point lookRightPoint = new Point(point.x + (2 * RESIZE_REGION_SIZE) + 1, point.y);
			int lookLeftColumn = fWorksheetTable.columnAtPoint(lookLeftPoint);
			int lookLeftRow = fWorksheetTable.rowAtPoint(lookLeftPoint);
			int lookRightColumn = fWorksheetTable.columnAtPoint(lookRightPoint);
			int lookRightRow = fWorksheetTable.rowAtPoint(lookRightPoint);

			// Allowed when neither of the looked at cells is selected, or
			// when the selection is ignored
			if (!fWorksheetTable.isCellSelected(lookLeftRow, lookLeftColumn)
					&& !fWorksheetTable.isCellSelected(lookRightRow, lookRightColumn)) {
				return true;
			}
			if (!respectSelection) {
				return true;
			}
		}

		// if we're in the visible rect of the table
		if (visibleRect.contains(point)) {
			// At the first or last column, the neighbour index stays on the column itself, so a
			// single-column table compares the column with itself.
			int lookLeftColumn = column;
			if (column - 1 >= 0) {
				lookLeftColumn = column - 1;
			}
			int lookRightColumn = column;
			if (column + 1 < fWorksheetTable.getColumnCount()) {
				lookRightColumn = column + 1;
			}

			// The original pane point is converted to screen coordinates, because the character
			// lookup works from a location on screen.
			Point lookedPoint = new Point(aPoint.x, aPoint.y);
			SwingUtilities.convertPointToScreen(lookedPoint, this);
			int lookedCharPosition = fWorksheetTable.getCharacterPositionForLocationOnScreen(lookedPoint);

			// A split between the column and its unselected neighbours is a
			// valid place
			if (fWorksheetTable.characterPositionSplitExists(lookedCharPosition)
					&& !fWorksheetTable.isCellSelected(row, lookRightColumn)
					&& !fWorksheetTable.isCellSelected(row, column)
					&& fWorksheetTable.characterPositionSplitExists(lookedCharPosition)
					&& !fWorksheetTable.isCellSelected(row, lookLeftColumn)
					&& !fWorksheetTable.isCellSelected(row, column)) {
				return true;
			}

			// When the selection is ignored, a split beside a selected column
			// is valid as well
			if (!respectSelection && (fWorksheetTable.characterPositionSplitExists(lookedCharPosition)
					&& !fWorksheetTable.isCellSelected(row, lookRightColumn)
					&& fWorksheetTable.isCellSelected(row, column)
					|| fWorksheetTable.characterPositionSplitExists(lookedCharPosition)
					&& fWorksheetTable.isCellSelected(row, lookRightColumn)
					&& !fWorksheetTable.isCellSelected(row, column)
					|| fWorksheetTable.characterPositionSplitExists(lookedCharPosition)
					&& !fWorksheetTable.isCellSelected(row, lookLeftColumn)
					&& fWorksheetTable.isCellSelected(row, column)
					|| fWorksheetTable.characterPositionSplitExists(lookedCharPosition)
					&& fWorksheetTable.isCellSelected(row, lookLeftColumn)
					&& !fWorksheetTable.isCellSelected(row, column))) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public boolean isHeaderResizePoint(Point aPoint) {
		// The header point decides whether the press is in the ruler band. The table point is used
		// for the distance to the table's right edge.
		Point headerPoint = this.getHeaderPoint(aPoint);
		Point point = this.getTablePoint(aPoint);
		Rectangle headerExtents = fWorksheetTable.getTableHeader().getVisibleRect();
		if (headerExtents.contains(headerPoint)) {
			if (fWorksheetTable.getTableHeader().getDefaultRenderer() instanceof TextTableHeaderRenderer) {
				TextTableHeaderRenderer renderer = (TextTableHeaderRenderer) fWorksheetTable.getTableHeader()
						.getDefaultRenderer();
				if (renderer.isFixedWidth()) {
					int rulerHeight = renderer.getRulerLabelHeight();
					// if the adjusted point is in the ruler region
					if (headerPoint.y > fWorksheetTable.getTableHeader().getHeight() - rulerHeight) {
						Point lookedPoint = new Point(aPoint.x, aPoint.y);
						SwingUtilities.convertPointToScreen(lookedPoint, this);
						int lookedCharPosition = fWorksheetTable.getCharacterPositionForLocationOnScreen(lookedPoint);
						if (fWorksheetTable.characterPositionSplitExists(lookedCharPosition)) {
							return true;
						}

						// If the converted point x is within a small range of
						// the right side of the visibleRect (which is as wide
						// as the data table and header)
						Rectangle visibleRect = fWorksheetTable.getVisibleRect();
						// True when x is within 2 pixels left of the visible rectangle's right
						// edge, or anywhere past that edge, since the difference then becomes
						// negative.
						if (visibleRect.x + visibleRect.width - point.x <= RESIZE_REGION_SIZE) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public boolean isHeaderAddPoint(Point aPoint) {
		// Ruler points that are already resize points return false here, so a point is never both
		// a header add point and a header resize point.
		if (isHeaderResizePoint(aPoint)) {
			return false;
		}

		Point headerPoint = this.getHeaderPoint(aPoint);
		Point point = this.getTablePoint(aPoint);

		Rectangle headerExtents = fWorksheetTable.getTableHeader().getVisibleRect();
		if (headerExtents.contains(headerPoint)) {
			if (fWorksheetTable.getTableHeader().getDefaultRenderer() instanceof TextTableHeaderRenderer) {
				TextTableHeaderRenderer renderer = (TextTableHeaderRenderer) fWorksheetTable.getTableHeader()
						.getDefaultRenderer();
				if (renderer.isFixedWidth()) {
					int rulerHeight = renderer.getRulerLabelHeight();
					// if the adjusted point is in the ruler region
					if (headerPoint.y > fWorksheetTable.getTableHeader().getHeight() - rulerHeight) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public Point getTablePoint(Point aPoint) {
		// Converts from this pane's coordinates into the table's coordinates.
		return SwingUtilities.convertPoint(fSelf, aPoint, fWorksheetTable);
	}

	public Point getHeaderPoint(Point aPoint) {
		return SwingUtilities.convertPoint(fSelf, aPoint, fWorksheetTable.getTableHeader());
	}

	public Point getConvertedPoint(Point aPoint) {
		// Table conversion takes precedence over header conversion. Points that are neither a
		// table nor a header resize point are returned unchanged, in this pane's coordinates.
		if (isTableHorizontalResizePoint(aPoint)) {
			return this.getTablePoint(aPoint);
		} else if (isHeaderResizePoint(aPoint)) {
			return this.getHeaderPoint(aPoint);
		}
		return aPoint;
	}

	/**
	 * Tells the fixed width listener to stop what it is doing with the mouse,
	 * and get the table back to what it was prior to deciding to move the fixed
	 * width char splits
	 */
	public void closeDragWindow() {
		// The cancel flag is set even when no drag window exists, and ignored actions are always
		// re-enabled. Move state and the key listener are reset only when a window exists. Drag
		// selection and focus always return to the table. This runs on an unchanged or rejected
		// release, and when a snapshot is released after a table update.
		fDragCanceled = true;
		fVoidActions = false;
		if (fFixedWidthMoveWindow != null) {
			fFixedCharacterMoving = false;
			this.removeKeyListener(fMouseAdapter);
			fFixedWidthMoveWindow.setVisible(false);
			fFixedWidthMoveWindow = null;
			fFixedWidthMoveStartCharacterPosition = -1;
			fMovingColumn = -1;
		}
		fWorksheetTable.setDragSelectionEnabled(true);
		fWorksheetTable.requestFocus();
		fWorksheetTable.requestFocusInWindow();
	}

	private void setupAndShowFixedWidthWindow(MouseEvent anEvent) {
		fDragCanceled = false;
		// The start character position comes from the press's screen location and is recorded as
		// the drag's origin. setMoveColumn runs last, after the window has been placed.
		int characterPosition = fWorksheetTable.getCharacterPositionForLocationOnScreen(anEvent.getLocationOnScreen());
		boolean isAddRegion = isAddRegion(anEvent.getPoint());

		fFixedWidthMoveWindow = new FixedWidthDragWindow(this, fWorksheetTable, isAddRegion);
		setFixedDragWindowLocation(anEvent);
		fFixedWidthMoveWindow.setVisible(true);
		fFixedWidthMoveStartCharacterPosition = characterPosition;
		setFixedDragWindowLocation(anEvent);
		fFixedWidthMoveWindow.requestFocus();
		fFixedWidthMoveWindow.requestFocusInWindow();

		setMoveColumn(anEvent);
	}

	private void setFixedDragWindowLocation(MouseEvent anEvent) {
		Rectangle visibleRect = fWorksheetTable.getVisibleRect();
		Point point = getTablePoint(anEvent.getPoint());

		// See if this is a request to scroll right/left
		if (!visibleRect.contains(point)) {
			int column = fWorksheetTable.columnAtPoint(point);
			int row = fWorksheetTable.rowAtPoint(visibleRect.getLocation());
			if (column >= 0) {
				Rectangle scrollRect = fWorksheetTable.getCellRect(row, column, true);
				scrollRect.y = visibleRect.y;
				fWorksheetTable.scrollRectToVisible(scrollRect);
			}
		}

		int characterPosition = fWorksheetTable.getCharacterPositionForLocationOnScreen(anEvent.getLocationOnScreen());
		// The window snaps to the screen x of the character position under the pointer and sits
		// just below the header.
		Point windPoint = fWorksheetTable.getLocationOnScreenForCharacterPosition(characterPosition);
		windPoint = new Point(windPoint.x, fWorksheetTable.getTableHeader().getLocationOnScreen().y
				+ fWorksheetTable.getTableHeader().getHeight());
		// This should get a screen bounds rect set for the table
		Rectangle firstVisibleRect = fWorksheetTable.getVisibleRect();
		Point corner1 = new Point(firstVisibleRect.x, firstVisibleRect.y);
		Point corner2 = new Point(firstVisibleRect.x + firstVisibleRect.width, firstVisibleRect.y
				+ firstVisibleRect.height);
		SwingUtilities.convertPointToScreen(corner1, fWorksheetTable);
		SwingUtilities.convertPointToScreen(corner2, fWorksheetTable);

		// Clamps x to the table's visible screen span. Example: with a span from 300 to 700, a
		// character at x = 720 places the window at 700.
		if (windPoint.x < corner1.x) {
			windPoint.x = corner1.x;
		} else if (windPoint.x > corner2.x) {
			windPoint.x = corner2.x;
		}
		fFixedWidthMoveWindow.setLocation(windPoint);
	}

	private MJPopupMenu setupAndShowDeleteContextMenu(MouseEvent anEvent) {
		// The character position is captured when the menu opens, so the delete acts on the split
		// that was pressed, not on where the pointer is later.
		final int characterPosition = fWorksheetTable.getCharacterPositionForLocationOnScreen(anEvent
				.getLocationOnScreen());
		boolean isAddRegion = isAddRegion(anEvent.getPoint());

		MJPopupMenu popupMenu = new MJPopupMenu();
		MJMenuItem deleteSplitterMenuItem = new MJMenuItem(ImportToolUtils.getResourceString("ActionNames.deletecolumnsplitter"));
		popupMenu.add(deleteSplitterMenuItem);
		deleteSplitterMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent aEvent) {
				// The snapshot is taken before the table changes, so the view stays frozen until
				// the model reports new data.
				bufferScreenUntilTableUpdate();
				fWorksheetTable.deleteColumnSplitter(characterPosition);
			}
		});

		popupMenu.setVisible(true);
		// Shown at the press location in this pane's coordinates and recorded as the current
		// popup.
		popupMenu.show(FixedWidthPane.this, anEvent.getX(), anEvent.getY());
		setCurrentPopup(popupMenu);

		return popupMenu;
	}

	private MJPopupMenu setupAndShowColumnContextMenu(MouseEvent anEvent) {
		// Both the character position and the header point are fixed at press time. The add item's
		// label ends with the character position number.
		final int characterPosition = fWorksheetTable.getCharacterPositionForLocationOnScreen(anEvent
				.getLocationOnScreen());
		final Point headerPoint = this.getHeaderPoint(anEvent.getPoint());
		boolean isAddRegion = isAddRegion(anEvent.getPoint());

		MJPopupMenu popupMenu = new MJPopupMenu();
		final MJMenuItem addSplitterMenuItem = new MJMenuItem(ImportToolUtils.getResourceString("ActionNames.addcolumnsplitter")
				+ characterPosition);
		addSplitterMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent aEvent) {
				bufferScreenUntilTableUpdate();
				// Create a splitter where the context menu was clicked
				fWorksheetTable.addColumnSplitter(characterPosition);
			}
		});

		final MJMenuItem splitterMenuItem = new MJMenuItem(ImportToolUtils.getResourceString("ActionNames.splitcolumn"));
		splitterMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent aEvent) {
				bufferScreenUntilTableUpdate();
				fWorksheetTable.splitColumnAtPoint(headerPoint);
			}
		});

		popupMenu.add(addSplitterMenuItem);
		popupMenu.add(splitterMenuItem);

		popupMenu.setVisible(true);
		popupMenu.show(FixedWidthPane.this, anEvent.getX(), anEvent.getY());
		setCurrentPopup(popupMenu);

		// Enables both items only when the column under the popup's origin holds more than one
		// character. Example: a one-character column disables both. When no column is found there,
		// the enabled state is left as it was.
		popupMenu.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				Point point = popupMenu.getLocation();
				point = SwingUtilities.convertPoint(popupMenu, point, fWorksheetTable);
				int column = fWorksheetTable.columnAtPoint(point);
				if (column >= 0) {
					int numChars = fWorksheetTable.getNumCharactersForColumn(column);
					if (numChars > 1) {
						addSplitterMenuItem.setEnabled(true);
						splitterMenuItem.setEnabled(true);
					} else {
						addSplitterMenuItem.setEnabled(false);
						splitterMenuItem.setEnabled(false);
					}
				}

			}
		});

		return popupMenu;
	}

	public MJPopupMenu getCurrentPopup() {
		return fCurrentPopup;
	}

	private void setCurrentPopup(MJPopupMenu popupMenu) {
		fCurrentPopup = popupMenu;
		// Clears the field when the popup component is hidden, so getCurrentPopup returns null
		// once no menu is showing.
		fCurrentPopup.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent anEvent) {
				fCurrentPopup = null;
			}
		});
	}

	private void setupToolTip(MouseEvent anEvent) {
		fTooltipLocation = null;
		// if the mouse is over an active drag/resize
		// point, display a tool tip

		if (this.isTableHorizontalResizePoint(anEvent.getPoint()) || isHeaderResizePoint(anEvent.getPoint())
				|| isHeaderAddPoint(anEvent.getPoint())) {
			int characterPosition = fWorksheetTable.getCharacterPositionForLocationOnScreen(anEvent
					.getLocationOnScreen());

			// Starts from the last tip, so a hot point that matches none of the branches below
			// keeps the current text.
			String tip = fLastTooltipText;
			// Priority order: edge add region first, then a split in the table body (move), then a
			// ruler split (ruler move), then any other ruler point (ruler add).
			if (isAddRegion(anEvent.getPoint())) {
				tip = ImportToolUtils.getResourceString("fixedwidthtooltips.add");
			} else {
				if (!isHeaderAddPoint(anEvent.getPoint()) && !isHeaderResizePoint(anEvent.getPoint())) {
					tip = ImportToolUtils.getResourceString("fixedwidthtooltips.move");
				} else {
					if (!isHeaderAddPoint(anEvent.getPoint()) && isHeaderResizePoint(anEvent.getPoint())) {
						tip = ImportToolUtils.getResourceString("fixedwidthtooltips.rulermove");
					} else {
						if (isHeaderAddPoint(anEvent.getPoint())) {
							tip = ImportToolUtils.getResourceString("fixedwidthtooltips.ruleradd");
						}
					}
				}
			}
			setToolTipText(tip);
		} else {
			if (fRootPane == null) {
				setToolTipText(null);
			} else {
				// Away from splits, this pane mirrors the tooltip of the component underneath. The
				// event's x and y are passed unchanged as content-pane coordinates.
				Component component = SwingUtilities.getDeepestComponentAt(fRootPane.getContentPane(), anEvent.getX(),
						anEvent.getY());
				if ((component != null) && (component instanceof JComponent)) {
					JComponent jComponent = (JComponent) component;
					if (jComponent.equals(fWorksheetTable)) {
						Point point = this.getTablePoint(anEvent.getPoint());
						int row = fWorksheetTable.rowAtPoint(point);
						int column = fWorksheetTable.columnAtPoint(point);
						if (fWorksheetTable.isCellSelected(row, column)) {
							setToolTipText(jComponent.getToolTipText());
							Rectangle cellRect = fWorksheetTable.getCellRect(row, column, true);
							Point cellPoint = SwingUtilities.convertPoint(fWorksheetTable, cellRect.getLocation(), this);
							// Centres the tip over a selected cell, one cell height plus 5 pixels
							// above the cell's top. Example: a 20-pixel cell at y = 200 gives y =
							// 175.
							fTooltipLocation = new Point(cellPoint.x + (cellRect.width / 2), cellPoint.y
									- cellRect.height - 5);
						}
					} else {
						setToolTipText(jComponent.getToolTipText());
					}
				}
			}
		}
	}

	public void setToolTipText(String text) {
		// Passes text to the superclass only when it changes, and passes null only when a tip was
		// set before. Example: setting "a" twice reaches the superclass once. The last text is
		// always recorded.
		if (text == null || !text.equals(fLastTooltipText)) {
			if (text != null) {
				super.setToolTipText(text);
			} else if (fLastTooltipText != null) {
				super.setToolTipText(null);
			}
		}
		fLastTooltipText = text;
	}

	/**
	 * Implemented to return the tip location set in setupToolTip( anEvent ),
	 * if any
	 */
	public Point getToolTipLocation(MouseEvent anEvent) {
		if (fTooltipLocation == null) {
			return super.getToolTipLocation(anEvent);
		}
		return fTooltipLocation;
	}

	/**
	 * One instance handles mouse, motion, wheel and key events for the pane.
	 */
	private class FixedWidthMouseAdapter extends MouseAdapter implements KeyListener {
		/**
		 * Deepest content-pane component under the last press. Forwarded events go to it until
		 * release, so a gesture that started on a component stays with it.
		 */
		private Component fPressedComponent = null;

		public void mouseReleased(MouseEvent anEvent) {
			if (fVoidActions) {
				return;
			}

			fDragCanceled = false;
			// A release away from every hot point is forwarded, unless a drag is in progress, in
			// which case it is always handled here.
			if (!isTableHorizontalResizePoint(anEvent.getPoint()) && !isHeaderResizePoint(anEvent.getPoint())
					&& !isHeaderAddPoint(anEvent.getPoint()) && !fFixedCharacterMoving) {
				this.redispatchMouseEvent(anEvent);
				fPressedComponent = null;
				return;
			}

			// Don't allow editing on the following actions
			if (fHeaderRenderer.isHeaderEditing()) {
				fHeaderRenderer.fireEditingStopped();
			}
			if (fWorksheetTable.isEditing() && fWorksheetTable.getCellEditor() != null) {
				fWorksheetTable.getCellEditor().cancelCellEditing();
			}

			// ---------------------------------------------------------
			// This handles the movement code
			// ---------------------------------------------------------
			if (fFixedCharacterMoving) {
				int endCharacterPosition = fFixedWidthMoveWindow.getCharacterPosition();
				int startChPosition = fFixedWidthMoveStartCharacterPosition;
				// A drag with no column picked, or that ends where it started, is treated as an
				// add.
				boolean isAddPoint = (fMovingColumn == -1 || startChPosition == endCharacterPosition) ? true : false;
				fDragCanceled = false;
				// Nothing changes when start equals end, unless the release is on the ruler where
				// no split exists yet. Example: a ruler press and release at position 12 with no
				// split there falls through and adds a split at 12.
				if (startChPosition == endCharacterPosition && !isHeaderAddPoint(anEvent.getPoint())
						|| startChPosition == endCharacterPosition && isHeaderAddPoint(anEvent.getPoint())
						&& fWorksheetTable.characterPositionSplitExists(startChPosition)) {
					// Nothing changed
					closeDragWindow();
					FixedWidthPane.this.repaint();
					return;
				} else {
					// Successful changes do not close the drag window here. The snapshot's
					// listener closes it once the table model reports the update.
					bufferScreenUntilTableUpdate();
					// If the ending point is 0 or max, we can't move or add
					// a split there
					if (!isAddPoint) {
						// Positions 0 and the maximum are not valid split locations. Example:
						// dragging the split at 10 to 0 deletes it, and dragging to 0 from a
						// position with no split simply closes the window.
						if (endCharacterPosition != 0
								&& endCharacterPosition != fWorksheetTable.getMaxFixedCharacters()) {
							fWorksheetTable.moveColumnSplitter(startChPosition, endCharacterPosition);
						} else {
							// If moving to 0 or max, delete the splitter
							if (fWorksheetTable.characterPositionSplitExists(startChPosition)) {
								fWorksheetTable.deleteColumnSplitter(startChPosition);
							} else {
								closeDragWindow();
							}
						}
					} else {
						if (endCharacterPosition != 0
								&& endCharacterPosition != fWorksheetTable.getMaxFixedCharacters()) {
							fWorksheetTable.addColumnSplitter(endCharacterPosition);
						} else {
							closeDragWindow();
						}
					}
				}
			}
			FixedWidthPane.this.setCursor(fDefaultCursor);
			fPressedComponent = null;
		}

		public void mousePressed(MouseEvent anEvent) {
			// A press while a drag window is still open only blocks later actions until
			// closeDragWindow.
			if (fFixedWidthMoveWindow != null) {
				// already setup a window
				fVoidActions = true;
				return;
			}

			fDragCanceled = false;
			fPressedComponent = null;
			if (fRootPane != null) {
				// Captures a fresh snapshot without showing it, so it is ready if this press leads
				// to a table change.
				fShowBufferedImage = false;
				bufferRootPaneImage();
				fPressedComponent = SwingUtilities.getDeepestComponentAt(fRootPane.getContentPane(), anEvent.getX(),
						anEvent.getY());
			}
			// Ordinary points are forwarded to the component beneath. Edge add regions are kept
			// here even though the other handlers do not treat them as hot.
			if (!isTableHorizontalResizePoint(anEvent.getPoint()) && !isHeaderResizePoint(anEvent.getPoint())
					&& !isHeaderAddPoint(anEvent.getPoint()) && !isAddRegion(anEvent.getPoint())) {
				this.redispatchMouseEvent(anEvent);
				return;
			}

			// If we're in a custom editor, stop editing
			fHeaderRenderer.fireEditingStopped();
			if (fWorksheetTable.isEditing() && fWorksheetTable.getCellEditor() != null) {
				fWorksheetTable.getCellEditor().stopCellEditing();
			}

			// Left button with the move cursor, or on the ruler, starts a drag. Any other button
			// on a body split opens the delete menu, outside the edge add regions. Any other
			// button on a ruler add point opens the column menu. The cursor test relies on
			// mouseMoved having set fMoveCursor.
			if (fHeaderRenderer.isFixedWidth()
					&& (getCursor() == fMoveCursor || isHeaderAddPoint(anEvent.getPoint())) && anEvent.getButton() == 1) {

				fWorksheetTable.setDragSelectionEnabled(false);
				fFixedCharacterMoving = true;
				setupAndShowFixedWidthWindow(anEvent);
				FixedWidthPane.this.repaint();
			} else if (fHeaderRenderer.isFixedWidth() && getCursor() == fMoveCursor
					&& !isHeaderAddPoint(anEvent.getPoint()) && !fOverRightAddRegion && !fOverLeftAddRegion) {
				setupAndShowDeleteContextMenu(anEvent);
			} else if (fHeaderRenderer.isFixedWidth() && isHeaderAddPoint(anEvent.getPoint())) {
				setupAndShowColumnContextMenu(anEvent);
			}
		}

		public void mouseDragged(MouseEvent anEvent) {
			if (fVoidActions) {
				return;
			}

			// Drags are forwarded only when no split drag is active and none was just cancelled.
			// During a move, each drag repositions the window.
			if (!isTableHorizontalResizePoint(anEvent.getPoint()) && !isHeaderResizePoint(anEvent.getPoint())
					&& !isHeaderAddPoint(anEvent.getPoint()) && !fFixedCharacterMoving && !fDragCanceled) {
				this.redispatchMouseEvent(anEvent);
				return;
			}

			if (fFixedCharacterMoving) {
				setFixedDragWindowLocation(anEvent);
			}
		}

		public void mouseMoved(MouseEvent anEvent) {
			// Both edge flags are recomputed on every move.
			fOverLeftAddRegion = false;
			fOverRightAddRegion = false;

			setupToolTip(anEvent);

			// Away from splits, the split highlight is cleared in both renderers, the pane mirrors
			// the table's cursor inside the table, everything is repainted, and the event is
			// forwarded.
			if (!isTableHorizontalResizePoint(anEvent.getPoint()) && !isHeaderResizePoint(anEvent.getPoint())) {
				// Not over a splitter: clear the hover highlight and pass the
				// event on
				((TextCellRenderer) fWorksheetTable.getDefaultRenderer(Object.class)).setHoverSplitterColumn(-1);
				((TextTableHeaderRenderer) fWorksheetTable.getTableHeader().getDefaultRenderer())
						.setHoverSplitterColumn(-1);
				Point point = getTablePoint(anEvent.getPoint());
				if (fWorksheetTable.contains(point)) {
					setCursor(fWorksheetTable.getCursor());
				} else {
					setCursor(fDefaultCursor);
				}
				fWorksheetTable.repaint();
				fWorksheetTable.getTableHeader().repaint();
				if (fRootPane != null) {
					fRootPane.repaint();
				}
				this.redispatchMouseEvent(anEvent);
				return;
			}

			Point point = new Point(anEvent.getPoint().x, anEvent.getPoint().y);
			SwingUtilities.convertPointToScreen(point, fSelf);
			int characterPosition = fWorksheetTable.getCharacterPositionForLocationOnScreen(point);
			// The hover index is the column for the character position plus one, so the highlight
			// marks the column that begins at the split.
			int hoverSplitterColumn = fWorksheetTable.getColumnForCharacterPosition(characterPosition) + 1;

			if (!fDragCanceled && fWorksheetTable.characterPositionSplitExists(characterPosition)) {
				((TextCellRenderer) fWorksheetTable.getDefaultRenderer(Object.class))
						.setHoverSplitterColumn(hoverSplitterColumn);
				((TextTableHeaderRenderer) fWorksheetTable.getTableHeader().getDefaultRenderer())
						.setHoverSplitterColumn(hoverSplitterColumn);
			} else {
				((TextCellRenderer) fWorksheetTable.getDefaultRenderer(Object.class)).setHoverSplitterColumn(-1);
				((TextTableHeaderRenderer) fWorksheetTable.getTableHeader().getDefaultRenderer())
						.setHoverSplitterColumn(-1);
			}

			// Position 0 marks the left add region and the maximum marks the right one. Either
			// flag stops mousePressed from opening the delete menu.
			if (characterPosition == 0) {
				fOverLeftAddRegion = true;
			} else if (characterPosition == fWorksheetTable.getMaxFixedCharacters()) {
				fOverRightAddRegion = true;
			}

			fWorksheetTable.repaint();
			fWorksheetTable.getTableHeader().repaint();
			if (fRootPane != null) {
				fRootPane.repaint();
			}
			setCursor(fMoveCursor);
		}

		public void mouseClicked(MouseEvent anEvent) {
			if (fVoidActions) {
				return;
			}

			// Clicks are consumed by the pane only on hot points; all others go to the component
			// beneath.
			if (!isTableHorizontalResizePoint(anEvent.getPoint()) && !isHeaderResizePoint(anEvent.getPoint())
					&& !isHeaderAddPoint(anEvent.getPoint())) {
				this.redispatchMouseEvent(anEvent);
				return;
			}
		}

		public void mouseEntered(MouseEvent anEvent) {
			// Enter events on ordinary points are forwarded so the component beneath sees them.
			if (!isTableHorizontalResizePoint(anEvent.getPoint()) && !isHeaderResizePoint(anEvent.getPoint())
					&& !isHeaderAddPoint(anEvent.getPoint())) {
				this.redispatchMouseEvent(anEvent);
				return;
			}
		}

		public void mouseExited(MouseEvent anEvent) {
			// Exit events on ordinary points are forwarded as well.
			if (!isTableHorizontalResizePoint(anEvent.getPoint()) && !isHeaderResizePoint(anEvent.getPoint())
					&& !isHeaderAddPoint(anEvent.getPoint())) {
				this.redispatchMouseEvent(anEvent);
				return;
			}
		}

		public void mouseWheelMoved(MouseWheelEvent anEvent) {
			// Wheel events on ordinary points are forwarded, which keeps scrolling working through
			// the pane.
			if (!isTableHorizontalResizePoint(anEvent.getPoint()) && !isHeaderResizePoint(anEvent.getPoint())
					&& !isHeaderAddPoint(anEvent.getPoint())) {
				this.redispatchMouseEvent(anEvent);
				return;
			}
		}

		private void redispatchMouseEvent(MouseEvent anEvent) {
			// While a drag is in progress, or without a root pane, events are consumed instead of
			// forwarded. Otherwise the target is the pinned press component, if any, or else the
			// deepest component at the event's coordinates.
			if (!fFixedCharacterMoving && fRootPane != null) {
				Component component = SwingUtilities.getDeepestComponentAt(fRootPane.getContentPane(), anEvent.getX(),
						anEvent.getY());
				if (fPressedComponent != null) {
					component = fPressedComponent;
				}
				// On a move onto a different target, an exit is synthesized for the previous
				// target at (0, 0) and an enter for the new one at the converted point. This
				// mimics normal hover transitions.
				if (fPreviousComponent != null && !fPreviousComponent.equals(component)) {
					if (anEvent.getID() == MouseEvent.MOUSE_MOVED) {
						fPreviousComponent.dispatchEvent(new MouseEvent(fPreviousComponent, MouseEvent.MOUSE_EXITED,
								anEvent.getWhen(), anEvent.getModifiers(), 0, 0, anEvent.getClickCount(), anEvent
										.isPopupTrigger(), anEvent.getButton()));
					}
				}
				if (component != null && !component.equals(fPreviousComponent)) {
					if (anEvent.getID() == MouseEvent.MOUSE_MOVED) {
						Point convPoint = SwingUtilities.convertPoint(fSelf, anEvent.getPoint(), component);
						component
								.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_ENTERED,
										anEvent.getWhen(), anEvent.getModifiers(), convPoint.x, convPoint.y,
										anEvent.getClickCount(), anEvent.isPopupTrigger(), anEvent.getButton()));
					}
				}
				fPreviousComponent = component;
				if (component != null) {
					Point convPoint = SwingUtilities.convertPoint(fSelf, anEvent.getPoint(), component);
					// Wheel events are rebuilt as MouseWheelEvent so the scroll type, amount and
					// rotation survive. Coordinates are converted from this pane to the target.
					if (anEvent instanceof MouseWheelEvent) {
						component.dispatchEvent(new MouseWheelEvent(component, anEvent.getID(), anEvent.getWhen(),
								anEvent.getModifiers(), convPoint.x, convPoint.y, anEvent.getClickCount(), anEvent
										.isPopupTrigger(), ((MouseWheelEvent) anEvent).getScrollType(),
								((MouseWheelEvent) anEvent).getScrollAmount(),
								((MouseWheelEvent) anEvent).getWheelRotation()));
					} else {
						component.dispatchEvent(new MouseEvent(component, anEvent.getID(), anEvent.getWhen(), anEvent
								.getModifiers(), convPoint.x, convPoint.y, anEvent.getClickCount(), anEvent
								.isPopupTrigger(), anEvent.getButton()));
					}

				}
			} else {
				anEvent.consume();
			}
		}

		private void redispatchKeyEvent(KeyEvent anEvent) {
			if (!fFixedCharacterMoving && fRootPane != null) {
				// The same key event object is sent to the root pane unchanged.
				fRootPane.dispatchEvent(anEvent);
			} else {
				anEvent.consume();
			}
		}

		public void keyTyped(KeyEvent anEvent) {
			this.redispatchKeyEvent(anEvent);
		}

		public void keyPressed(KeyEvent anEvent) {
			if (fFixedCharacterMoving) {
				// ignore key presses while in move mode
			} else {
				this.redispatchKeyEvent(anEvent);
			}
		}

		public void keyReleased(KeyEvent anEvent) {
			this.redispatchKeyEvent(anEvent);
		}
	}

	/**
	 * Implements the java.awt.event.ComponentListener interface, repaints
	 * this pane when the root pane or table changes
	 */
	private class FixedWidthComponentListener implements ComponentListener {
		/** Invoked when the component has been made visible. */
		public void componentShown(ComponentEvent anEvent) {
			// Repaints only while the pane is visible, so changes to the table or root pane cost
			// nothing while it is hidden.
			if (FixedWidthPane.this.isVisible()) {
				FixedWidthPane.this.repaint();
			}
		}

		/** Invoked when the component's size changes. */
		public void componentResized(ComponentEvent anEvent) {
			if (FixedWidthPane.this.isVisible()) {
				FixedWidthPane.this.repaint();
			}
		}

		/** Invoked when the component's position changes. */
		public void componentMoved(ComponentEvent anEvent) {
			if (FixedWidthPane.this.isVisible()) {
				FixedWidthPane.this.repaint();
			}
		}

		/** Invoked when the component has been made invisible. */
		public void componentHidden(ComponentEvent anEvent) {
			if (FixedWidthPane.this.isVisible()) {
				FixedWidthPane.this.repaint();
			}
		}
	}
}

package com.mathworks.mlwidgets.importtool;

import com.mathworks.mwswing.MJTable;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * Replaces the pane's own wheel handling: plain wheel events go to the listeners captured at
 * construction, Ctrl+wheel events are re-sent to the table's listeners.
 */
@SuppressWarnings("serial")
public class ImportScrollPane extends SpreadsheetScrollPane {
	private ImportScrollPaneMouseListener fImportMouseListener;
	
	private JTable fTable;
	
	private List<MouseWheelListener> fMouseWheelListeners = new ArrayList<MouseWheelListener>();

	/**
	 * Import tool constructor
	 * 
	 * @param table a reference to the gui table component
	 */
	public ImportScrollPane(JTable table) {
		super(table);
		fTable = table;
		((MJTable) table).setHorizontalAutoScrollEnabled(true);
		fImportMouseListener = new ImportScrollPaneMouseListener();
		table.addMouseListener(fImportMouseListener);
	    table.addMouseMotionListener(fImportMouseListener);
	    // Registered on both the table and the pane so mouse events reach this listener wherever
	    // the pointer is.
	    this.addMouseListener(fImportMouseListener);
	    this.addMouseMotionListener(fImportMouseListener);
	    //removing the mouse wheel listeners from the scroll pane, 
	    //keeping a reference to them to dispatch later if the mouse scrolled without the control button pressed. 
	    MouseWheelListener[] wheellListeners = this.getMouseWheelListeners();
	    // Listeners are moved from the pane into fMouseWheelListeners, so afterwards the pane
	    // holds only fImportMouseListener.
	    if (wheellListeners != null) {
		    for (MouseWheelListener l : wheellListeners) {
		    	this.removeMouseWheelListener(l);
		    	fMouseWheelListeners.add(l);
		    }
	    }
	    //adding the import tool mouse listeners to be used with the control key pressed
	    this.addMouseWheelListener(fImportMouseListener);
	    
	}
	

	/**
	 * Keeps fImportMouseListener attached no matter who asks to remove it; other listeners are
	 * dropped both from the pane and from the forwarding list.
	 */
	@Override
	public void removeMouseWheelListener(MouseWheelListener listener) {
		//this is done in order to prevent the removal of the import tool mouse wheel listener
		if (listener == null || listener.equals(fImportMouseListener)) {
			return;
		}
		super.removeMouseWheelListener(listener);
		// Without this a removed listener would still get plain wheel events through the
		// forwarding list.
		fMouseWheelListeners.remove(listener);
	}
	
	private class ImportScrollPaneMouseListener extends MouseAdapter {
		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			//if the mouse wheel moves on the pane with the control key pressed then redispatch it to the table
			if (e.getSource().equals(ImportScrollPane.this) && e.getModifiers() == InputEvent.CTRL_MASK ) {
				MouseWheelListener[] listeners = fTable.getMouseWheelListeners();
				if (listeners != null) {
					// A copy with the table as source, since the table's listeners expect their
					// own component; coordinates are passed through unchanged from the pane.
					MouseWheelEvent newEvent = new MouseWheelEvent(fTable, e.getID(), e.getWhen(), 
							e.getModifiers(), 
							e.getX(), 
							e.getY(), 
							e.getClickCount(), 
							e.isPopupTrigger(), 
							e.getScrollType(), 
							e.getScrollAmount(), 
							e.getWheelRotation());
					for (MouseWheelListener l : listeners) {
						l.mouseWheelMoved(newEvent);
					}
				}
			} else {
				//scrolling was triggered with no control key pressed, therefore dispatching the mouse wheel event to the listeners 
				//that does not have the ctrl key option 
				if (fMouseWheelListeners != null) {
					for (MouseWheelListener l : fMouseWheelListeners) {
						// The original event is passed as is, keeping the pane as its source.
						l.mouseWheelMoved(e);
					}
				}
			}
		}
	}
}

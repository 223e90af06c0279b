package com.mathworks.mde.functionbrowser;

import com.jidesoft.grid.Row;
import com.jidesoft.grid.TableColumnWidthKeeper;
import com.mathworks.help.helpui.ddux.DduxHelpPageViewContext;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.actionbrowser.AbstractActionTable;
import com.mathworks.mlwidgets.actionbrowser.ActionBrowserUtils;
import com.mathworks.mlwidgets.help.ddux.DduxLoggingProvider;
import com.mathworks.mlwidgets.help.ddux.HelpDduxLoggingProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MMouseEvent;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

final class FunctionTable extends AbstractActionTable {

    private MJAbstractAction fFunctionCopyAction;
    private InsertMenu fInsertMenu;
    private MJAbstractAction fHOSAction;
    private TransferHandler fTransferHandler;
    private boolean fIsDraggingColumn = false;
    private boolean fDragBlocked = false;

    private FunctionCellRenderer fRenderer;
    private FunctionTableModel fFunctionTableModel;
    
	static Object sColumnWidthCache = null; // Widths of categories column, so we can set it preemptively on creation
	
    protected static final String resStr = "com.mathworks.mde.functionbrowser.resources.RES_FunctionBrowser",
        key = "FunctionTable.";
    protected static final ResourceBundle resources =
            ResourceBundle.getBundle(resStr);  
    
    public FunctionTable(FunctionTableModel aModel) {
        super(aModel);
        fFunctionTableModel = aModel;
        
        // An empty filter highlights nothing; setHighlightText replaces it later.
        fRenderer = new FunctionCellRenderer(""); // Just initialize it with an empty filter for now
        applyRenderer();
        
        getAccessibleContext().setAccessibleName(resources.getString("FunctionTable.AccessName"));

        // Row heights depend on the renderer, so they are computed after it is applied and again
        // whenever a tree node expands or collapses.
        calculateRowHeights();

        addTreeExpansionListener(new TreeExpansionListener() {
    		public void treeCollapsed(TreeExpansionEvent e) {
    			calculateRowHeights();
    		}
    		public void treeExpanded(TreeExpansionEvent e) {
    			calculateRowHeights();
    		}
        });

        // Enter inserts function
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "invoked");
        getActionMap().put("invoked", new MJAbstractAction() {
            public void actionPerformed(ActionEvent aActionEvent) {
                String function = getSelectedFunction();
                if(function != null)
                    insert(function);
            }
        });
        
        // Ctrl+C copies function
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "copied");
        getActionMap().put("copied", getFunctionCopyAction());
        
        // F1 invokes Helpbrowser
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "HOS");
        getActionMap().put("HOS", getHOSAction());
        
        // Drag-and-drop support
        fTransferHandler = new TransferHandler() {
            protected Transferable createTransferable(JComponent c) {
                String function = getSelectedFunction();
                if (function == null) {
                    return null;
                }

                // Hide actionToolTip as soon as the drag starts
                hideActionToolTip();
                
                return new StringSelection(function);
            }

            public int getSourceActions(JComponent c) {
                return COPY;
            }
        };
        setTransferHandler(fTransferHandler);
        
        // Setup the column widths to match the value last entered
        restoreColumnWidths();
        // Add drag listener
        addMouseMotionListener(new FunctionBrowserMouseMotionListener());
        
        // Children are shown flush with no expand icons, so the table reads as a flat list.
        setIndent(0); // No indenting for children
        setExpandIconVisible(false); // No expand icons for children
        
	}
	
	public void showHelpOnSelection(URL helpUrl, Rectangle hotspot) {
		ActionBrowserUtils.showHelpOnSelection(helpUrl, hotspot, this, FunctionBrowser.getInstance());
	}
	
	public void showHelpOnSelection(String title, Rectangle hotspot) {
		ActionBrowserUtils.showHelpOnSelection(title, hotspot, this, FunctionBrowser.getInstance());
	}
	// Provide access to our model object
	FunctionTableModel getFunctionTableModel() { return fFunctionTableModel; }
	   
	/**
	 * Disable default mouse event handler, as we implement drag-and-drop functionality that MUST happen on mouseover.
	 * 
	 */
	protected void handleMouseEvent(MouseEvent aMouseEvent) {
		
	}
    
	void updateTableModel() {
		// The selected index is captured before the model is reset, because resetting clears the
		// selection; the same index is reselected if still in range, and may now point at a different row.
		int selectedRow = getSelectedRow();
		
		// Row heights and column widths are reapplied after resetting the model, since resetting
		// the model rebuilds the columns.
		super.setModel(fFunctionTableModel);
		calculateRowHeights();
		
		if (selectedRow >= 0 && selectedRow < getRowCount()) {
		    // the previously selected row should still be selected and visible
		    super.setRowSelectionInterval(selectedRow, selectedRow);
		}
		
		restoreColumnWidths();
	}

	protected void updatePopup(Row aRow) {
        if(fPopup == null) {
            fPopup = new FunctionTablePopup();
        }
    }

	void setHighlightText(String aFilterSubstring) {
        fRenderer.setFilterString(aFilterSubstring);
        applyRenderer();
	}
    
	protected String getSearchText() {
	    if(fRenderer != null) {
	        return fRenderer.getFilterString();
	    }
	    return "";
	}
	
	private void restoreColumnWidths() {
		// Nothing is restored until the divider has been dragged at least once, so new tables keep
		// their default widths until then.
		if (sColumnWidthCache == null) return;
		
		if (getTableColumnWidthKeeper() == null) setTableColumnWidthKeeper(new ColumnWidthCache());
		getTableColumnWidthKeeper().restoreTableColumnWidth(this, sColumnWidthCache);
	}
	
	/*
	 * Refresh the insert menu item if applicable.
	 */
	protected void maybeOpenPopup(MouseEvent aMouseEvent) {

        super.maybeOpenPopup(aMouseEvent);
		// The base class handles opening; the insert item is refreshed only for a popup trigger
		// over a function row.
		if(!aMouseEvent.isPopupTrigger()) {
			return ;
		}		
		// This code refreshes the insert menu item.
		int row = -1;
		if(aMouseEvent instanceof MMouseEvent){
			MMouseEvent me = (MMouseEvent) aMouseEvent;
			// A keyboard-triggered popup uses the selected row, as the event point need not lie
			// over any row; with no selection nothing is refreshed.
			if(me.isKeyTriggered()) {
		        row = getSelectedRow();
	            if (row < 0) return;
			}
		}
        if(row < 0) {
            row = rowAtPoint(aMouseEvent.getPoint());
        }

		// see if the selected row represents a function
        boolean enabled = isItemRow(row);
		if (enabled){
	        // The insert item text depends on whether the browser is floating and whether the
	        // target is ambiguous, both of which can change between popups.
	        getInsertMenuItem().refresh();
		}
	}

    /**
     * Provide access to the help action used within the Function Table popup. 
     */
    private MJAbstractAction getHOSAction() {
        if (fHOSAction == null) {
            fHOSAction = new MJAbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    URL functionURL = getSelectedURL();
                    // F1 does nothing without a selected row that has a valid help URL.
                    if (functionURL == null) return;
                    
                    ActionBrowserUtils.showHelpOnSelection(functionURL, FunctionBrowser.getInstance().getBounds(), FunctionTable.this, FunctionBrowser.getInstance());

                }
            };
            
            fHOSAction.setName(resources.getString("FunctionTable.HOSContextMenu"));
            fHOSAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0, false));
        }
        
        return fHOSAction;
    }
    
    /**
     * Get the name of the currently selected function.
     */
    private String getSelectedFunction() {
        int row = getSelectedRow();
        if (row < 0) return null;
        
        return getActionNameForRow(row);
    }
    
    /**
     * Get the documentation page url
     */
    private URL getSelectedURL() {
    	int row = getSelectedRow();
        if (row < 0) return null;

        Url fullUrl = getURLForRow(row, false);
        if (fullUrl != null) {
        	// set path to the doc window
        	try {
        		// correct an invalid file protocol URL
        		String correctedUrl = ActionBrowserUtils.correctUrlForFileProtocol(fullUrl.toString());
        		// A URL that is still malformed after correction yields null, which makes the help
        		// action do nothing.
        		return new URL(correctedUrl);
        	} catch (MalformedURLException mfe) {
        		return null;
        	}
        } else {
        	return null;
        }
        
    }
    
    /**
     * Get the contextual menu item for inserting functions
     */
	 private InsertMenu getInsertMenuItem() {
        if (fInsertMenu == null) {
            fInsertMenu = new InsertMenu();
        }
        return fInsertMenu;
    }

    /**
     * Get the contextual menu action for copying functions
     */
    private MJAbstractAction getFunctionCopyAction() {
        if (fFunctionCopyAction == null) {
            fFunctionCopyAction = new FunctionCopyAction();
        }
        return fFunctionCopyAction;
    }

    /**
     * Handler for double clicks and the insert contextual menu item
     */
    protected void execute(int aRowIndex, boolean aDoubleClick) {
        String functionName = getActionNameForRow(aRowIndex);
        // Empty or null names, as from header, category or non-function titles, are ignored.
        if (functionName != null && functionName.length() > 0)
            insert(functionName);
    }

    /**
     * Returns the URL for the specified row.
     */
    protected Url getURLForRow(int aRowIndex, boolean anIgnoreShortURL) {
    	// Only function rows carry a URL; the value in column 0 of such a row is expected to be a
    	// FunctionSearchResult, otherwise the cast fails.
    	if (!(getRowAt(aRowIndex) instanceof FunctionTableModel.FunctionRow)) {
			return null;
		} else {
            // for functions, we use full URLs here...
            return ((FunctionTableModel.FunctionSearchResult) getValueAt(aRowIndex, 0)).getFullUrl(anIgnoreShortURL);
        }
    }
    
    /**
     * Insert function into the command window.
     */
    protected void insert(String functionName) {
    	FunctionBrowser.getInstance().insertFunction(functionName);
    }

    /**
     * Assign the function cell renderer to the columns in the model
     * 
     * Also recalculate the row heights, as they may need to increase/decrease due to the text style.
     */
    private void applyRenderer() {
        // Both columns share one renderer so the filter highlight and divider appear across the
        // whole row.
        getColumnModel().getColumn(0).setCellRenderer(fRenderer);
        getColumnModel().getColumn(1).setCellRenderer(fRenderer);
        
        calculateRowHeights();
        repaint();
    }

    /**
     * Get the topmost row that is selectable.
     * 
     * In other words, skip the header row if present.
     */
    protected int getMinimumSelectableRow() {
    	
    	// The header row is skipped only when at least one other row exists; a table holding just
    	// a header keeps row 0 as its minimum.
    	if (getRowCount() > 1 && getRowAt(0) instanceof FunctionTableModel.HeaderRow) {
    		return 1;
    	} else {
    		return 0;
    	}
    }

    /**
     * Gets the tooltip text for the specified row.
     */
    protected String getH1LineForRow(int aRowIndex) {
    	if (getRowAt(aRowIndex) instanceof FunctionTableModel.FunctionRow) {
            FunctionTableModel.FunctionRow row = (FunctionTableModel.FunctionRow) getRowAt(aRowIndex);
            FunctionTableModel.FunctionSearchResult result = row.getSearchResult();
            return result.getH1Line();
        }

        return "";
    }

    /**
     * Get the name (not the label) of the action at the specified row.
     */
    protected String getActionNameForRow(int aRowIndex) {
        if (aRowIndex >= 0 && getRowAt(aRowIndex) instanceof FunctionTableModel.FunctionRow) {
            FunctionTableModel.FunctionRow row = (FunctionTableModel.FunctionRow) getRowAt(aRowIndex);
            FunctionTableModel.FunctionSearchResult result = row.getSearchResult();

            String function = result.getRefPageFunction();
            if (function == null) {
                function = result.getTitle();
                // A title is only accepted as a function name when it starts with a letter
                // followed by letters or digits; "plot" passes, "Plot Types" or "x_1" give null. A
                // null title here would throw.
                if (!function.matches("^[a-zA-Z][a-zA-Z0-9]*")) {
                    // The title is not a valid function name
                    function = null;
                } 
            }
            return function;
        }

        return null;
    }
    
    protected boolean isCategoryRow(int row) {
		return getRowAt(row) instanceof FunctionTableModel.CategoryRow;
	}
	
    protected boolean isItemRow(int row) {
		return getRowAt(row) instanceof FunctionTableModel.FunctionRow;
	}
	
    private class FunctionTablePopup extends MJPopupMenu {

        public FunctionTablePopup() {        	
            add(getInsertMenuItem());
            add(getFunctionCopyAction());
            addSeparator();
            add(getHOSAction());
	        // Heavyweight and non-focusable, so the popup does not take focus from the table and
	        // can extend outside the window.
	        setLightWeightPopupEnabled(false);
	        setFocusable(false);
        }
    }

    /**
     * Contextual menu item for inserting functions in the command window
     * 
     */
    private class InsertMenu extends MJMenuItem{
        public InsertMenu(){
        	super(resources.getString("FunctionTable.InsertFcn"));
	     	setAction(new MJAbstractAction(){
                public void actionPerformed(ActionEvent aActionEvent){

                    String function = getSelectedFunction();
                    if(function != null) {
                        insert(function);
                    }
                }
            });
	    	refresh();
        }
        
        public void refresh(){
        	if(FunctionBrowser.getInstance().isFloating()){
				if (!TargetDialog.isTargetAmbiguous()) {
    			    setText(resources.getString("FunctionTable.InsertFcnToCmdLine"));
				} else {
    			    setText(resources.getString("FunctionTable.InsertFcnToTarget"));
				}
        		// Plain font when floating, bold when docked.
        		setFont(getFont().deriveFont(Font.PLAIN));
        	}else {
			    setText(resources.getString("FunctionTable.InsertFcn"));
            	setFont(getFont().deriveFont(Font.BOLD));
			}
        }
    }

    private class FunctionCopyAction extends MJAbstractAction{
        public FunctionCopyAction(){
        	super(resources.getString("FunctionTable.Copy"));
	        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, false));
	    }

        public void actionPerformed(ActionEvent aActionEvent){
			String function = getSelectedFunction();
			if (function == null)
				return;

			StringSelection text = new StringSelection(function);
			// The selection is its own clipboard owner.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
        }
    }
	
	/**
	 * Start listening for the mouse to move over the table, so we know when to start the drag.
	 */
	private class FunctionBrowserMouseMotionListener extends MouseMotionAdapter {
		
		private boolean isMouseOnDivider(MouseEvent e) {
	        // The divider hot zone is 10 pixels wide, centred on the right edge of column 0; for a
	        // 120-pixel column it spans x = 115 to 125 inclusive.
	        if(e.getPoint().x <= getColumnModel().getColumn(0).getWidth() + 5 &&
	           e.getPoint().x >= getColumnModel().getColumn(0).getWidth() - 5) {
	            return true;
	        }
	        return false;
	    }
		
		public void mouseMoved(MouseEvent e) {
			// Every plain move clears the block, so a drag-and-drop export is only suppressed
			// until the mouse next moves without a button held.
			fDragBlocked = false;
            if (isMouseOnDivider(e)) {
                startDraggingDivider();
                // Tooltip and click timers are stopped while over the divider so a tooltip or
                // delayed click does not fire during a resize.
                fToolTipTimer.stop();
                fShortDelayClickTimer.stop();
            } else {
                stopDraggingDivider();
                
                int row = rowAtPoint(e.getPoint());
                if (row >= 0) {
                	Row aRow = getRowAt(row);
                	if (aRow instanceof FunctionTableModel.FunctionRow || aRow instanceof FunctionTableModel.CategoryRow) {
                		setCursor(new Cursor(Cursor.HAND_CURSOR));
                	} else {
                		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                	}
                } else {
                	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
		}
		
        public void mouseDragged(MouseEvent e) {
        	fToolTipTimer.stop();
            fShortDelayClickTimer.stop();

        	if (isMouseOnDivider(e)) {
            	startDraggingDivider();	
            }
        	
        	if (fIsDraggingColumn) {
        		// The divider can be dragged no narrower than 96 pixels; pinning min and max to
        		// the same value fixes the width, so other columns absorb the rest of the table
        		// width.
        		int newWidth = (e.getPoint().x < 96) ? 96 : e.getPoint().x;
        		getColumnModel().getColumn(0).setMaxWidth(newWidth);
        		getColumnModel().getColumn(0).setMinWidth(newWidth);
                if (getTableColumnWidthKeeper() == null)
                    setTableColumnWidthKeeper(new ColumnWidthCache());
                // Each drag step stores the new width in the static cache, so every table built
                // later in this run (and any model refresh via updateTableModel) restores the same
                // category column width.
                sColumnWidthCache = getTableColumnWidthKeeper().saveTableColumnWidth(FunctionTable.this);
        		
        		revalidate();
        		repaint();
        		
        	} else if (!fDragBlocked)
			    fTransferHandler.exportAsDrag(FunctionTable.this, e, TransferHandler.COPY);
        }
		
	}
	
	private void startDraggingDivider() {
		fIsDraggingColumn = true;
		// Cursor and repaint are only changed on the transition, avoiding a repaint on every mouse
		// move over the divider.
		if (!fRenderer.isDividerShowing()) {
			fRenderer.showDivider(true);
			setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
			repaint();
		}
	}
	
	private void stopDraggingDivider() {
		fIsDraggingColumn = false;
        // Repaint only when the divider was showing, so ordinary mouse moves cost nothing.
        if (fRenderer.isDividerShowing()) {
            fRenderer.showDivider(false);
        	repaint();
        }
	}
	

	 // Saves and restores the width of the first column
	private static class ColumnWidthCache implements TableColumnWidthKeeper {
		public void restoreTableColumnWidth(JTable table, Object columnCache) {
			// The cache is expected to be the Integer returned by saveTableColumnWidth; any other
			// value is ignored.
			if (!(columnCache instanceof Integer)) return;
			// Min and max are set to the same width so the restored column cannot be resized by
			// the table's layout.
			int width = (Integer)columnCache;
			table.getColumnModel().getColumn(0).setMinWidth(width);
			table.getColumnModel().getColumn(0).setMaxWidth(width);
			table.revalidate();
			table.repaint();
		}
	    public Object saveTableColumnWidth(JTable table) {
	    	return table.getColumnModel().getColumn(0).getWidth();
	    }
	}
	protected DduxLoggingProvider getDduxLoggingProvider() {
		  return new HelpDduxLoggingProvider(DduxHelpPageViewContext.FUNCTION_BROWSER);
	}
}

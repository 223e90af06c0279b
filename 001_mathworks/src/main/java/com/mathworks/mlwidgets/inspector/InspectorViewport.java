package com.mathworks.mlwidgets.inspector;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * A viewport that ignores scroll requests while the table data is changing, so a table update does
 * not move the view.
 */
public class InspectorViewport extends JViewport
{
    private boolean fTableDataChangeInProgress = false;
    
    // -------------------------------------------------------------------------
    // Construction/Destruction
    // -------------------------------------------------------------------------
    
    /**
     * Creates the viewport and inserts the view of the scroll pane to it.
     * 
     * @param scroll the scroll pane whose viewport is replaced by this one
     */
    public InspectorViewport(JScrollPane scroll)
    {
        //  A JViewport that suppresses scrolling while the table data is changing.
        //
        super();
        
        //  Lift the (only) child of the old viewport and plug it into us.
        //
        final Component[] child = scroll.getViewport().getComponents();
        // The old viewport's view is read before the viewport is replaced. The scroll pane must
        // already have a view, or child[0] throws an exception.
        scroll.setViewport( this);
        this.add( child[0] );
    }   
    
    /**
     * Sets whether a table data change is in progress
     */
    public void setTableDataChangeInProgress( boolean tableDataChangeInProgress )
    {
        // Callers must reset this to false after the change, or all later scrollRectToVisible
        // calls are dropped.
        fTableDataChangeInProgress = tableDataChangeInProgress;
    }
    
    // -------------------------------------------------------------------------
    // JViewport overrides
    // -------------------------------------------------------------------------
    
    /**
     * Scrolls the view of the table, unless a table data change is in progress.
     * 
     * @param rectangle
     *            rectangle to make visible
     */
    public void scrollRectToVisible( final Rectangle rectangle )
    {
        // Only scrollRectToVisible is blocked; other position changes still take effect.
        if ( !fTableDataChangeInProgress)
            super.scrollRectToVisible( rectangle);
    }
}

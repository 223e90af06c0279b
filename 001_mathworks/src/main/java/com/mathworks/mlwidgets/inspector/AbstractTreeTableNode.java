package com.mathworks.mlwidgets.inspector;

import com.mathworks.jmi.NativeMatlab;

import javax.swing.SwingUtilities;

/**
 * Base class for the nodes used to populate a PropertyTreeTable.
 */
/* package */ abstract class AbstractTreeTableNode 
    implements IPropertyTreeTableNode 
{
    /** The PropertyTarget object of this node. */
    protected PropertyTarget              fTarget;
    
    /**
     * Null until setChildren is called; getChildren returns it as is, so callers must handle null.
     */
    private   IPropertyTreeTableNode[]    fChildren;
    /**
     * Only changed through setQueriedChildren; nothing in this class sets it by itself.
     */
    private   boolean                     fHasQueriedChildren = false;
    
    /**
     *  Don't want node children settable by external clients.
     */
    final void setChildren(IPropertyTreeTableNode[] theChildren) {
        fChildren = theChildren;
    }
	
	// --------------------------------------------------------------------
	// Node interface
	// --------------------------------------------------------------------
	public IPropertyTreeTableNode[] getChildren() {
	    return fChildren;
	}
		
	/** Package access to restrict who may set the target.
	 *  
	 * @param theTarget  the target of this node.
	 */
	final void setTarget(PropertyTarget theTarget) {
	    fTarget = theTarget;
	}
	
	/**
	 * Gets the PropertyTarget object for this cell
	 * @return the target, may be null if none was set.
	 */
	public PropertyTarget getTarget() {
	    return fTarget;
	}
	
	/**
	 * Sets the flag indicating if the children were queried.
	 * 
	 * @param isQueried true if children are to be marked as queried.
	 */
	protected void setQueriedChildren(final boolean isQueried) {
	    fHasQueriedChildren = isQueried;
	}
	
	/*
	 * 	Indicates if we have queried for children yet or not.
	 */
    public boolean hasQueriedChildren() { return fHasQueriedChildren; }
    
    /**
     * Does nothing here; subclasses that load children on the MATLAB thread override it.
     */
    public void loadChildrenMatlabThread() {}

    //
    //  The following routines support updating the values shown in this property table
    //      when the properties Matlab 'knows' are no longer in synch with what the UI 'knows'.
    //
    
    static AbstractTreeTableNode[] castToAbstractTreeTableNode(final Object[] theArray) {
        
        // Same length as the input; any element that is not an AbstractTreeTableNode leaves a null
        // at its index, so callers must skip nulls.
        final AbstractTreeTableNode[] ret = new AbstractTreeTableNode[theArray.length];
        
        for (int idx = 0; idx < theArray.length; idx++)
            if (theArray[idx] instanceof AbstractTreeTableNode)
                ret[idx] = (AbstractTreeTableNode)theArray[idx];
        
        return ret;
    }

    /**
     *  Update a tree of properties - pulling in properties from Matlab as necessary.
     *  <p/>
     *  Call from Matlab side. We go down the pre-existing tree in the table and
     *      just update the values we see.
     */
    public final void refreshChildren_MatlabThread() {
        // Must run on the MATLAB thread, because it pulls values from MATLAB and then recurses
        // into the child nodes.
        assert(com.mathworks.jmi.NativeMatlab.nativeIsMatlabThread());

        final PropertyTarget target = getTarget();
        
        //  Retrieve children that we expose property editors for.
        //
        AbstractTreeTableNode[] fchildren = null;
        
        // Children held in an array of another runtime type are not refreshed at all, and neither
        // is this node's own target.
        if (this.getChildren() instanceof AbstractTreeTableNode[] )
            fchildren = (AbstractTreeTableNode[])this.getChildren();
    
        //  While drilling down the tree ... 
        //      update the values of our own target first.
        //
        if ((fchildren != null) && (target != null)) 
            target.pullInPropertyValuesFromMatlab_MatlabThread();
        
        // The target's values are pulled in before the EDT update is queued, so the queued cell
        // updates see the refreshed values.
        if (fchildren != null) {
            // Effectively final copy, so the anonymous Runnable can capture it.
            final AbstractTreeTableNode[] fchildren1 = fchildren;
            
            // Cell components are only touched on the event thread; this update runs later, while
            // the loop below keeps recursing on the MATLAB thread.
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    for ( int idx = 0; idx < fchildren1.length; idx++)
                    {
                        //  Having properties is 'equivalent' to having a PropertyCell
                        PropertyCell               propertyCell = fchildren1[idx].getPropertyCell();
                        
                        if (propertyCell != null)
                        {
                            // Update the cell's component with the refreshed value
                            propertyCell.updateComponent_EventThread();
                        }
                    }
                }
            });

            // Depth-first: each child's property cell is refreshed first, then the child's own
            // subtree.
            for ( int idx = 0; idx < fchildren.length; idx++)
            {
                //  Having properties is 'equivalent' to having a PropertyCell
                PropertyCell               propertyCell = fchildren[idx].getPropertyCell();
                if (propertyCell != null)
                {
                    propertyCell.refreshChildren_MatlabThread();
                }
                fchildren[idx].refreshChildren_MatlabThread();
            }
                    
        }
    }
}

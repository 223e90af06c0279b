/*
 * Tree node whose user object may be a PlotInfo, with enabled flags for the unswapped and swapped
 * variable cases, a custom label for each case, and optional product data. containsPlotInfo
 * searches a subtree for a PlotInfo, and deepCopy duplicates a subtree through clone. Both cast
 * every child to StateNode, so the tree must be made only of this class.
 */
package com.mathworks.mlwidgets.graphics;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node holding plot information together with its enabled state,
 * custom label texts and product data.
 */
final class StateNode
    extends DefaultMutableTreeNode
    implements Cloneable
{
    /**
     * Both flags start false, and isEnabled is true when either flag is set.
     */
    private boolean fEnabledByUnswappedVariables = false;
    private boolean fEnabledBySwappedVariables = false;
    private String fCustomLabelText = null;
    private String fSwappedCustomLabelText = null;
    /**
     * A non-null product ID alone makes isProductNode true, and the version is only stored.
     */
    private String fProductID;
    private String fProductVersion;
    
    StateNode()
    {
    }
    
    StateNode(Object userObject)
    {
        super(userObject);
    }
    
    StateNode( Object userObject, boolean allowsChildren )
    {
        super(userObject, allowsChildren);
    }


    /**
     * Sets both flags to one value, so passing true makes isEnabled true in either case.
     */
    StateNode( Object userObject, boolean allowsChildren, boolean enabled )
    {
        super(userObject, allowsChildren);
        setEnabledByUnswappedVariables( enabled );
        setEnabledBySwappedVariables( enabled );
    }

    void setEnabledByUnswappedVariables( boolean enable )
    {
        fEnabledByUnswappedVariables = enable;
    }
    
    void setEnabledBySwappedVariables( boolean enable )
    {
        fEnabledBySwappedVariables = enable;
    }
    
    String getCustomLabelText()
    {
        return fCustomLabelText;
    }
    
    String getSwappedCustomLabelText()
    {
        return fSwappedCustomLabelText;
    }
    
    void setProductID( String productID )
    {
        fProductID  = productID;
    }
    
    String getProductID()
    {
       return fProductID;
    }
    
    void setProductVersion( String productVersion )
    {
         fProductVersion = productVersion;
    }
   
    String getProductVersion()
    {
        return fProductVersion;
    }
    
    boolean isProductNode()
    {
        return fProductID != null; 
    }
    
    void setCustomLabelText( String labelText )
    {
        fCustomLabelText = labelText;
    }
    
    void setSwappedCustomLabelText( String labelText )
    {
        fSwappedCustomLabelText = labelText;
    }
    
    boolean isEnabled()
    {
        return fEnabledBySwappedVariables || fEnabledByUnswappedVariables;
    }

    boolean isEnabledBySwappedVariables()
    {
        return fEnabledBySwappedVariables;
    }

    boolean isEnabledByUnswappedVariables()
    {
        return fEnabledByUnswappedVariables;
    }
    
    /**
     * Returns null both for a missing user object and for one of another type.
     */
    PlotInfo getPlotInfo()
    {
        Object o = getUserObject();
        PlotInfo info = null;
        if( o != null )
        {
            if( o instanceof PlotInfo )
            {
                info = (PlotInfo)o;
            }
        }
        return info;
    }
    
    /**
     * A node whose own user object is a PlotInfo answers by equality alone, without searching its
     * children. Otherwise the children are tried in order. A child that allows children is
     * searched recursively whatever its flags. A leaf with both flags false is skipped. An enabled
     * leaf matches when info equals its PlotInfo. For example, a group whose only leaf holds info
     * but is disabled returns false.
     */
    boolean containsPlotInfo( PlotInfo info )
    {
        if( info == null )
            return false;
        
        Object o = getUserObject();
        
        if( o != null )
        {
            if( o instanceof PlotInfo )
            {
                return info.equals( o );
            }
        }
        
        for( int i = 0; i < getChildCount(); i++ )
        {
            StateNode n2 = (StateNode)getChildAt(i);
            if( n2.getAllowsChildren() )
            {
                if( n2.containsPlotInfo( info ) )
                    return true;
            }
            else if( !n2.isEnabled() )
            {
                continue;
            }
            o = n2.getUserObject();
            if( o != null )
            {
                if( o instanceof PlotInfo )
                {
                    if( info.equals( o ) )
                        return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * clone gives a node with the same fields and the same user object but no parent or children.
     * A deep copy of each child is then appended in order to rebuild the subtree, while user
     * objects stay shared.
     */
    StateNode deepCopy()
    {
        StateNode copy = (StateNode)clone();
        
        for( int i = 0; i < getChildCount(); i++ )
        {
            StateNode n2 = (StateNode)getChildAt( i );
            copy.add( n2.deepCopy() );
        }
        
        return copy;
    }
    
    /**
     * Copies the flags and custom labels onto the result of DefaultMutableTreeNode.clone, which
     * has no parent or children.
     */
    public Object clone()
    {
        final StateNode copy = (StateNode)super.clone();
        copy.fEnabledByUnswappedVariables = this.fEnabledByUnswappedVariables;
        copy.fEnabledBySwappedVariables = this.fEnabledBySwappedVariables;
        copy.fCustomLabelText = fCustomLabelText;
        copy.fSwappedCustomLabelText = fSwappedCustomLabelText;
        return copy;        
    }
}

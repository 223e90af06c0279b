package com.mathworks.mlwidgets.inspector;

import java.util.EventListener;

/**
 * Fired by the property table so the owning view can refresh its toolbar state.
 */
public interface TreeTableModelUpdateListener extends EventListener
{
   /**
     * Called when the tree table has been updated.
     */
   public void treeTableUpdated();
}

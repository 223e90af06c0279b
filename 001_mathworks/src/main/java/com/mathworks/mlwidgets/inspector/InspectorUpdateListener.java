package com.mathworks.mlwidgets.inspector;

import java.util.EventListener;

/**
 * Fired by the property view when the inspected objects change, so the owner can refresh its
 * menus.
 */
public interface InspectorUpdateListener extends EventListener
{
   /**
     * Called with the objects that the view now inspects.
     */
   public void inspectorUpdated(Object[] objectArray);
}

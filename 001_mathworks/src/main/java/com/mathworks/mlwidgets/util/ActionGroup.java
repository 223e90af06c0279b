/*
 * Tracks a single selected action among a set of actions, in the manner of a radio group. add
 * registers one shared property listener on each action, and that listener reacts when an action's
 * "checked" property turns true: it records that action as the selection and deselects the one
 * chosen before. fSelectedAction is the only shared state, and remove and clearSelection reset it
 * to null.
 */
package com.mathworks.mlwidgets.util;

import com.mathworks.mwswing.MJAbstractAction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class ActionGroup
{
    protected List<MJAbstractAction> actions = new ArrayList<MJAbstractAction>();
    private final PropertyChangeListener fSelectionChangedListener;
    MJAbstractAction fSelectedAction = null;

    public ActionGroup() {
        fSelectionChangedListener = new SelectionChangedListener();
    }

    public void add(MJAbstractAction action)
    {
        if (action == null)
            return;

        actions.add(action);
        if (action.isSelected())
        {
            // The first already-selected action added becomes the selection. For example, adding A
            // (selected) and then B (selected) leaves A as the selection and switches B off.
            if (fSelectedAction == null)
                fSelectedAction = action;
            else
                // this action had selected property but someone else was already selected
                action.setSelected(false);
        }
        
        action.addPropertyChangeListener(fSelectionChangedListener);
    }

    public void remove(MJAbstractAction action)
    {
        if (action == null)
            return;

        actions.remove(action);

        // Removing the selected action leaves the group with no selection; no other action is
        // picked in its place.
        if (action == fSelectedAction)
            fSelectedAction = null;

        action.removePropertyChangeListener(fSelectionChangedListener);
    }

    private class SelectionChangedListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent propertyChangeEvent)
        {
            MJAbstractAction selectedAction = (MJAbstractAction)propertyChangeEvent.getSource();
            if (propertyChangeEvent.getPropertyName().equals("checked"))
            {
                // Only a change to true acts here, so a deselect event leaves fSelectedAction as
                // it is.
                if ((Boolean) propertyChangeEvent.getNewValue())
                {
                    if (selectedAction != fSelectedAction)
                    {
                        MJAbstractAction prevSelected = fSelectedAction;
                        // The field is updated before the previous action is deselected, so any
                        // change event that setSelected fires back into this listener already sees
                        // the new selection.
                        fSelectedAction = selectedAction;
                        if (prevSelected != null)
                            prevSelected.setSelected(false);
                        }
                    }
                }
        }
    }
    
    public void clearSelection() {
        if (fSelectedAction != null)
        {
            MJAbstractAction prevSelected = fSelectedAction;
            // Cleared before deselecting, for the same reason as in the listener: a resulting
            // change event finds no stale selection.
            fSelectedAction = null;
            prevSelected.setSelected(false);
        }
    }
    
    public MJAbstractAction getSelection() {
        return fSelectedAction;
    }

    public int getActionCount() {
        return actions.size();
    }
}

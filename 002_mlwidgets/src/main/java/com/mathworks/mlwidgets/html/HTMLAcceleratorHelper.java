package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MComponentInputMap;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A helper class which maintains a separate set of accelerators to be used by the HTMLRenderer.  It does this by listening
 * for the client component ancestor of the renderer and installing its accelerators in that ancestor's
 * InputMap and ActionMap.
 *
 */
class HTMLAcceleratorHelper
{
    private JComponent fComponent;
    private InputMap fCurrentInputMap;
    private ActionMap fCurrentActionMap;
    /**
     * Every action ever added is kept here, so all of them can be moved when the accelerator
     * component changes.
     */
    private Set<Action> fAcceleratorActions;

    HTMLAcceleratorHelper(JComponent comp)
    {
        fComponent = comp;
        fComponent.addAncestorListener(new MyAncestorListener());
    }

    /**
     * Adds an accelerator action.  If no maps are set yet, the maps of our own component are used.
     */
    public void addAction(Action action)
    {
        // Until an ancestor is found, bindings go on our own component's WHEN_IN_FOCUSED_WINDOW
        // maps.
        if (fCurrentInputMap == null || fCurrentActionMap == null) {
            setAcceleratorComponent(fComponent,
                                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        }

        if (fAcceleratorActions == null) {
            fAcceleratorActions = new HashSet<Action>();
        }
        fAcceleratorActions.add(action);
        addAction(fCurrentInputMap, fCurrentActionMap, action);
    }

    /**
     * Sets the component to look on to get the input map and action map, changes our current ones to theirs, and adds
     * all of our current actions to the new maps.
     */
    void setAcceleratorComponent(JComponent accelComponent,
                                 int conditionForMap)
    {
        assert accelComponent != null : "Component should not be null";
        InputMap im = accelComponent.getInputMap(conditionForMap);
        ActionMap am = accelComponent.getActionMap();
        // Same maps as now: nothing to move, and re-adding would duplicate the work.
        if (fCurrentActionMap == am && fCurrentInputMap == im) {
            return;
        }

        // If the component doesn't have an ExtendedInputMap yet, install one
        // with the component's original map as its parent.
        if (!(im instanceof ExtendedInputMap)) {
            // A ComponentInputMap must stay one, since JComponent rejects other map types for
            // WHEN_IN_FOCUSED_WINDOW.
            if (im instanceof ComponentInputMap) {
                im = new MComponentInputMap(accelComponent);
            } else {
                im = new MInputMap();
            }
            // The original map becomes the parent, so the component's existing bindings still
            // resolve through the new map.
            im.setParent(accelComponent.getInputMap(conditionForMap));
            accelComponent.setInputMap(conditionForMap, im);
        }
        if (fAcceleratorActions != null) {
            for (Action accelAction : fAcceleratorActions) {
                // Bindings are removed from the old maps before being added to the new ones, so
                // each action stays bound in only one place.
                if (fCurrentInputMap != null && fCurrentActionMap != null) {
                    removeAction(fCurrentInputMap, fCurrentActionMap,
                                 accelAction);
                }
                addAction(im, am, accelAction);
            }
        }
        // Recorded last, so that the loop above still sees the previous maps when removing.
        fCurrentInputMap = im;
        fCurrentActionMap = am;
    }

    /**
     * Actions known to the key-binding manager take their keys from it and are keyed by action ID;
     * other actions use their ACCELERATOR_KEY, keyed by class name. Such an action without an
     * accelerator is not bound.
     */
    private static void addAction(InputMap inputMap, ActionMap actionMap,
                                  Action action)
    {
        if (MatlabKeyBindings.getManager().containsActionAndContext(action)) {
            assert inputMap instanceof ExtendedInputMap : "custom input map should be an ExtendedInputMap";
            ExtendedInputMap inmap = (ExtendedInputMap)inputMap;
            String actionName =
                ((ExtendedAction)action).getActionID();
            MatlabKeyBindings.getManager().addKeyBindings(((ExtendedAction)action).getContextID(), actionName, inmap);
            actionMap.put(actionName, action);
        } else {
            KeyStroke key =
                (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
            if (key != null) {
                // Keying by class name means two actions of the same class share one entry, and
                // the later one replaces the earlier.
                inputMap.put(key, action.getClass().getName());
                actionMap.put(action.getClass().getName(), action);
            }
        }
    }

    /**
     * Mirrors addAction, so the same key and name are found and cleared.
     */
    private static void removeAction(InputMap inputMap, ActionMap actionMap,
                                     Action action)
    {
        if (MatlabKeyBindings.getManager().containsActionAndContext(action)) {
            assert inputMap instanceof ExtendedInputMap : "custom input map should be an ExtendedInputMap";
            ExtendedInputMap inmap = (ExtendedInputMap)inputMap;
            String actionName =
                    ((ExtendedAction)action).getActionID();
            MatlabKeyBindings.getManager().clearKeyBindings(((ExtendedAction)action).getContextID(), actionName, inmap);

            actionMap.remove(actionName);
        } else {
            KeyStroke key =
                (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
            if (key != null) {
                inputMap.remove(key);

                actionMap.remove(action.getClass().getName());
            }
        }
    }

    private class MyAncestorListener implements AncestorListener
    {

        public void ancestorAdded(AncestorEvent event)
        {
            // Bindings move to the client component ancestor so they work whenever focus is
            // anywhere inside it.
            Component accelAncestor =
                Desktop.getClientComponentAncestor(fComponent);
            if (accelAncestor != null &&
                accelAncestor instanceof JComponent) {
                setAcceleratorComponent((JComponent)accelAncestor,
                                        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            }
        }

        public void ancestorRemoved(AncestorEvent event)
        {
            //Do nothing.  we could, perhaps, reset the accelerator component to null here.
        }

        public void ancestorMoved(AncestorEvent event)
        {
            //Do nothing
        }
    }
}

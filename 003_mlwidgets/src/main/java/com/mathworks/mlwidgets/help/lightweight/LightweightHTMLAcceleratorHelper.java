/*
 * Binds keyboard accelerators for a component's actions into Swing input and action maps. At first
 * the maps belong to the component itself. Once the component gets a desktop client ancestor that
 * is a JComponent, the maps move to that ancestor, where they apply when focus is anywhere inside
 * it. Every action passed to addAction is remembered, so setAcceleratorComponent can take it out
 * of the old maps and put it into the new ones. Actions known to MatlabKeyBindings are bound by
 * context and action id; others are bound by their AcceleratorKey keystroke.
 */
package com.mathworks.mlwidgets.help.lightweight;

import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MComponentInputMap;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.widgets.desk.Desktop;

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

class LightweightHTMLAcceleratorHelper {

    private JComponent fComponent;
    private InputMap fCurrentInputMap;
    private ActionMap fCurrentActionMap;
    /**
     * Every action added so far. It is kept so the bindings can be moved when the target maps
     * change. A HashSet stores each action instance once.
     */
    private Set<Action> fAcceleratorActions;

    LightweightHTMLAcceleratorHelper(JComponent component) {
        fComponent = component;
        component.addAncestorListener(new MyAncestorListener());
    }

    public void addAction(Action action) {
        // The first call picks maps on the component itself. If it already has a desktop client
        // ancestor it uses the ancestor-of-focused scope, otherwise the focused-window scope.
        if (fCurrentInputMap == null || fCurrentActionMap == null) {
            int componentScope = getComponentScope(fComponent);
            setAcceleratorComponent(fComponent, componentScope);
        }

        if (fAcceleratorActions == null) {
            fAcceleratorActions = new HashSet<>();
        }
        fAcceleratorActions.add(action);
        // Binds the action into the current maps whether or not it was already in the set; putting
        // the same binding again only overwrites it.
        addAction(fCurrentInputMap, fCurrentActionMap, action);
    }

    private static int getComponentScope(JComponent component) {
        Component toplevelAncestor = Desktop.getClientComponentAncestor(component);
        return isValidComponent(toplevelAncestor) ? JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT : JComponent.WHEN_IN_FOCUSED_WINDOW;
    }

    private static Component getDesktopClientComponentAncestor(JComponent component) {
        return Desktop.getClientComponentAncestor(component);
    }

    private static boolean isValidComponent(Component component) {
        return component != null && component instanceof JComponent;
    }

    private void setAcceleratorComponent(JComponent component, int scope) {
        assert component != null : "Component should not be null";

        InputMap inputMap = component.getInputMap(scope);
        ActionMap actionMap = component.getActionMap();
        // Does nothing when the target maps are unchanged. This stops repeated ancestor events
        // from removing and re-adding every binding.
        if (fCurrentActionMap != actionMap || fCurrentInputMap != inputMap) {
            // A map that is not an ExtendedInputMap is replaced by a new map that has the original
            // as its parent, so the original bindings still resolve through the parent chain.
            if (!(inputMap instanceof ExtendedInputMap)) {
                InputMap newInputMap;
                // Chosen when the existing map is a ComponentInputMap, the kind Swing requires for
                // the WHEN_IN_FOCUSED_WINDOW scope.
                if (inputMap instanceof ComponentInputMap) {
                    newInputMap = new MComponentInputMap(component);
                } else {
                    newInputMap = new MInputMap();
                }
                newInputMap.setParent(inputMap);
                component.setInputMap(scope, newInputMap);
                inputMap = newInputMap;
            }

            if (fAcceleratorActions != null) {
                for (Action action : fAcceleratorActions) {
                    // Each action is unbound from the old maps, if there were any, before it is
                    // bound to the new ones, so it does not stay active in both places.
                    if (fCurrentInputMap != null && fCurrentActionMap != null) {
                        removeAction(fCurrentInputMap, fCurrentActionMap, action);
                    }
                    addAction(inputMap, actionMap, action);
                }
            }
            // The fields are updated only after the old maps have been used for removal above.
            fCurrentInputMap = inputMap;
            fCurrentActionMap = actionMap;
        }
    }

    private static void addAction(InputMap inputMap, ActionMap actionMap, Action action) {
        // Actions the key-binding manager knows about get their keystrokes from the manager, using
        // their context id and action id.
        if (MatlabKeyBindings.getManager().containsActionAndContext(action)) {
            assert inputMap instanceof ExtendedInputMap : "custom input map should be an ExtendedInputMap";
            ExtendedInputMap extendedInputMap = (ExtendedInputMap) inputMap;
            String actionId = ((ExtendedAction) action).getActionID();
            MatlabKeyBindings.getManager().addKeyBindings(((ExtendedAction) action).getContextID(), actionId, extendedInputMap);
            MatlabKeyBindings.getManager().addToActionMap((ExtendedAction)action, actionMap );
        } else {
            // Other actions are bound only if their AcceleratorKey value is set; an action without
            // one stays in the set but has no binding. The action's class name is the map key, so
            // each action class has one entry.
            KeyStroke accelerator = (KeyStroke) action.getValue("AcceleratorKey");
            if (accelerator != null) {
                inputMap.put(accelerator, action.getClass().getName());
                actionMap.put(action.getClass().getName(), action);
            }
        }
    }

    private static void removeAction(InputMap inputMap, ActionMap actionMap, Action action) {
        if (MatlabKeyBindings.getManager().containsActionAndContext(action)) {
            assert inputMap instanceof ExtendedInputMap : "custom input map should be an ExtendedInputMap";
            ExtendedInputMap extendedInputMap = (ExtendedInputMap) inputMap;
            String actionId = ((ExtendedAction) action).getActionID();
            MatlabKeyBindings.getManager().clearKeyBindings(((ExtendedAction) action).getContextID(), actionId, extendedInputMap);
            MatlabKeyBindings.getManager().removeFromActionMap((ExtendedAction)action, actionMap );
        } else {
            // Mirrors the keystroke branch of addAction, removing the same keystroke and
            // class-name key.
            KeyStroke accelerator =  (KeyStroke) action.getValue("AcceleratorKey");
            if (accelerator != null) {
                inputMap.remove(accelerator);
                actionMap.remove(action.getClass().getName());
            }
        }
    }

    private class MyAncestorListener implements AncestorListener {

        /**
         * Each time the component is added under a new ancestor, the bindings move to the desktop
         * client ancestor's maps if that ancestor is a JComponent. Otherwise they stay where they
         * are.
         */
        public void ancestorAdded(AncestorEvent event) {
            Component toplevelAncestor = getDesktopClientComponentAncestor(fComponent);
            if (isValidComponent(toplevelAncestor)) {
                setAcceleratorComponent((JComponent) toplevelAncestor, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            }
        }

        public void ancestorMoved(AncestorEvent event) {
        }

        /**
         * Removal leaves the bindings on whichever maps currently hold them.
         */
        public void ancestorRemoved(AncestorEvent event) {
        }
    }

}

package com.mathworks.mlwidgets.html;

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

/**
 * Keeps menu-accelerator bindings for a component and moves them to the desktop client ancestor
 * once the component is placed inside one.
 */
public class LightweightHTMLAcceleratorHelper {
    /**
     * Used to keep track of the current Component that supports menu accelerators.
     */
    private JComponent fComponent;

    /**
     * The current InputMap associated with the fComponent.
     */
    private InputMap fCurrentInputMap;

    /**
     * The current ActionMap associated with the fComponent.
     */
    private ActionMap fCurrentActionMap;

    /**
     * The Actions that contain cross platform AcceleratorKey events.
     */
    private Set<Action> fAcceleratorActions;

    public LightweightHTMLAcceleratorHelper(final JComponent component) {
        fComponent = component;

        // move the accelerators to the desktop client ancestor once the component is added to it
        fComponent.addAncestorListener(new MyAncestorListener());

    }

    /**
     * Method that handles adding the action to the current Component...
     */
    public void addAction(final Action action) {
        // set the component when this is first called or it hasn't been
        // set yet...
        if (fCurrentInputMap == null || fCurrentActionMap == null) {
            // The first call binds to the component itself, scoped to focused descendants if a
            // desktop client ancestor already exists, otherwise to the whole focused window.
            int scope = getComponentScope(fComponent);
            setAcceleratorComponent(fComponent, scope);
        }

        if (fAcceleratorActions == null) {
            fAcceleratorActions = new HashSet<Action>();
        }
        // Every action is remembered so it can be re-registered when the maps change.
        fAcceleratorActions.add(action);

        addAction(fCurrentInputMap, fCurrentActionMap, action);
    }

    private static int getComponentScope(final JComponent jc) {
        Component c = getDesktopClientComponentAncestor(jc);
        if (c instanceof JComponent) {
            return JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        }

        return JComponent.WHEN_IN_FOCUSED_WINDOW;
    }

    private static Component getDesktopClientComponentAncestor(final JComponent jc) {
        return Desktop.getClientComponentAncestor(jc);
    }

    private static boolean isValidComponent(final Component c) {
        return (c != null && (c instanceof JComponent));
    }

    /**
     * @param comp
     *            the desktop client currently representing this component.
     * @param windowType
     *            the input map condition to register the accelerators under.
     */
    private void setAcceleratorComponent(final JComponent comp, final int windowType) {
        assert (comp != null) : "Component should not be null";

        InputMap inputMap = comp.getInputMap(windowType);
        ActionMap actionMap = comp.getActionMap();

        // Re-targeting to the same maps is a no-op, which prevents duplicate registrations.
        if ((fCurrentActionMap == actionMap) && (fCurrentInputMap == inputMap)) {
            // There is no need to proceed, both the InputMap and the ActionMap
            // maps are already set
            return;
        }

        // Insert our own controlled map between what's installed in the
        // component and the defaults.
        if (!(inputMap instanceof ExtendedInputMap)) {
            // Wrapping the installed map as parent keeps existing bindings while giving us a map
            // that addAction can cast to ExtendedInputMap.
            InputMap newInputMap;

            if (inputMap instanceof ComponentInputMap) {
                newInputMap = new MComponentInputMap(comp);
            } else {
                newInputMap = new MInputMap();
            }

            newInputMap.setParent(inputMap);
            comp.setInputMap(windowType, newInputMap);
            inputMap = newInputMap;
        }

        if (fAcceleratorActions != null) {
            for (Action action : fAcceleratorActions) {
                // Bindings are removed from the previous maps before being added to the new ones,
                // so an accelerator is never active in two places.
                if (fCurrentInputMap != null && fCurrentActionMap != null) {
                    removeAction(fCurrentInputMap, fCurrentActionMap, action);
                }
                addAction(inputMap, actionMap, action);
            }
        }

        // Updated only after the loop, since the loop needs the old maps for removal.
        fCurrentInputMap = inputMap;
        fCurrentActionMap = actionMap;
    }

    private static void addAction(final InputMap inputMap, final ActionMap actionMap, final Action action) {
        // Actions known to the key-binding manager use its context and ID; all others are keyed by
        // their class name, so two actions of the same class share one entry.
        if (MatlabKeyBindings.getManager().containsActionAndContext(action)) {
            assert inputMap instanceof ExtendedInputMap : "custom input map should be an ExtendedInputMap";
            ExtendedInputMap extendedInputMap = (ExtendedInputMap)inputMap;

            String id = ((ExtendedAction)action).getActionID();
            MatlabKeyBindings.getManager().addKeyBindings(((ExtendedAction)action).getContextID(), id, extendedInputMap);
            MatlabKeyBindings.getManager().addToActionMap((ExtendedAction)action, actionMap);
        } else {
            KeyStroke ks = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
            // Actions without an accelerator key are skipped.
            if (ks != null) {
                inputMap.put(ks, action.getClass().getName());
                actionMap.put(action.getClass().getName(), action);
            }
        }

    }

    private static void removeAction(final InputMap inputMap, final ActionMap actionMap, final Action action) {
        if (MatlabKeyBindings.getManager().containsActionAndContext(action)) {
            assert inputMap instanceof ExtendedInputMap : "custom input map should be an ExtendedInputMap";
            ExtendedInputMap extendedInputMap = (ExtendedInputMap)inputMap;

            String id = ((ExtendedAction)action).getActionID();
            MatlabKeyBindings.getManager().clearKeyBindings(((ExtendedAction)action).getContextID(), id, extendedInputMap);
            MatlabKeyBindings.getManager().removeFromActionMap((ExtendedAction)action, actionMap);
        } else {
            KeyStroke ks = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
            if (ks != null) {
                inputMap.remove(ks);
                actionMap.remove(action.getClass().getName());
            }
        }

    }

    /**
     * Moves the accelerators to the desktop client ancestor when the component is added to one.
     */
    private class MyAncestorListener implements AncestorListener {
        public void ancestorAdded(final AncestorEvent event) {
            Component c = getDesktopClientComponentAncestor(fComponent);
            if (isValidComponent(c)) {
                // Accelerators move to the desktop client and fire whenever focus is anywhere
                // inside it.
                setAcceleratorComponent((JComponent)c, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            }
        }

        public void ancestorMoved(final AncestorEvent event) {
        }

        public void ancestorRemoved(final AncestorEvent event) {
        }
    }
}

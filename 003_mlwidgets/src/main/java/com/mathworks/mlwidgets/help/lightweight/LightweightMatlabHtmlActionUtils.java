package com.mathworks.mlwidgets.help.lightweight;

import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Utility class for extending the list of standard and custom lightweight browser actions with
 * matlab specific functionality.
 */
class LightweightMatlabHtmlActionUtils {
    static final String HTML_RENDERER_CONTEXT = "HTMLRenderer"; //$NON-NLS-1$

    private static final String ZOOM_IN_ACTION_ID = "ZoomIn"; //$NON-NLS-1$
    private static final String ZOOM_OUT_ACTION_ID = "ZoomOut"; //$NON-NLS-1$

    private LightweightMatlabHtmlActionUtils() { }

    /**
     * A standard action with a key binding id gets a registered decorator. Any other standard
     * action is wrapped, even one that is already an MJAbstractAction. The wrapper only forwards
     * name, icon and actionPerformed.
     */
    static MJAbstractAction decorateStandardAction(StandardHtmlActionId id, Action action) {
        final String keyBindingActionId = getKeyBindingActionId(id);

        if (keyBindingActionId != null) {
            return new LightweightMatlabHtmlAction(action, keyBindingActionId);
        } else {
            return wrapAction(action);
        }
    }

    /**
     * Maps a given standard action to a keybinding action id.
     */
    private static String getKeyBindingActionId(StandardHtmlActionId id) {
        final String keyBindingActionId;

        switch (id) {
            case GO_BACK:
                // These ids are registered in the HTMLRenderer context, so they must match the
                // binding names MatlabKeyBindings knows for that context.
                keyBindingActionId = "jump-list-prev";
                break;
            case GO_FORWARD:
                keyBindingActionId = "jump-list-next";
                break;
            case FIND:
                keyBindingActionId = "find-and-replace";
                break;
            default:
                // Any other standard action doesn't have a key binding action.
                keyBindingActionId = null;
        }

        return keyBindingActionId;
    }
    
    // Never changed.
    private static final Map<String, String> CUSTOM_ACTIONS_KEY_BINDING_MAP = new HashMap<String, String>();
    static {
        // The keys must equal the action ids ZoomActionGroup puts in its map ("ZoomIn",
        // "ZoomOut"). If they differ, zoom actions get no key bindings and are only wrapped.
        CUSTOM_ACTIONS_KEY_BINDING_MAP.put(ZOOM_IN_ACTION_ID, "zoom-in");
        CUSTOM_ACTIONS_KEY_BINDING_MAP.put(ZOOM_OUT_ACTION_ID, "zoom-out");
    }

    /**
     * Decorates the given {@code action} with matlab specific functionality.
     * <p/>
     * Only zoom actions get decorated in the current implementation. All existing decoration
     * functionality will be preserved.
     */
    static MJAbstractAction decorateCustomAction(String customActionId, Action action) {
        final String keyBindingCustomActionId = getKeyBindingCustomActionId(customActionId);
        if (keyBindingCustomActionId != null) {
            return new LightweightMatlabHtmlAction(action, keyBindingCustomActionId);
        } else if (action instanceof MJAbstractAction) {
            // MJAbstractAction is returned as is.
            return (MJAbstractAction) action;
        } else {
            // Any other action gets wrapped into a minimal MJAbstractAction
            return wrapAction(action);
        }
    }

    private static String getKeyBindingCustomActionId(String customActionId) {
        // A null id yields null, so the action falls through to the instanceof check in
        // decorateCustomAction.
        return customActionId == null ? null : CUSTOM_ACTIONS_KEY_BINDING_MAP.get(customActionId);
    }

    private static MJAbstractAction wrapAction(Action action) {
        return new MJAbstractActionWrapper(action);
    }

    /**
     * Minimal {@link MJAbstractAction} wrapper which just handles invoking
     * {@link Action#actionPerformed(java.awt.event.ActionEvent)} on the wrapped {@link Action} as
     * well as copying icon and name properties. All other properties currently unused.
     */
    private static class MJAbstractActionWrapper extends MJAbstractAction {
        private final Action iUnderlying;

        private MJAbstractActionWrapper(Action underlying) {
            iUnderlying = underlying;
            // Name and icon are copied once here. Later changes on the underlying action are not
            // reflected, and the enabled state is not mirrored at all.
            putValue(Action.NAME, underlying.getValue(Action.NAME));
            putValue(Action.SMALL_ICON, underlying.getValue(Action.SMALL_ICON));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            iUnderlying.actionPerformed(e);
        }
    }

    /**
     * Decorator for lightweight browser actions that provides hooks for custom matlab key bindings.
     * <p/>
     * All functionality of the underlying action is preserved.
     */
    private static class LightweightMatlabHtmlAction extends MJAbstractAction {
        private final Action fUnderlyingAction;

        LightweightMatlabHtmlAction(Action underlyingAction, String keyBindingActionId) {
            // This field must be set before setEnabled is called below, because the override
            // dereferences it.
            fUnderlyingAction = underlyingAction;

            // Registering this decorator, not the underlying action, means key presses go through
            // the overridden setEnabled and actionPerformed.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo(HTML_RENDERER_CONTEXT,
                                                                      keyBindingActionId,
                                                                      this);
            
            // Mirror the enabled state of the underlying action.
            setEnabled(underlyingAction.isEnabled());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            fUnderlyingAction.actionPerformed(e);
        }

        @Override
        public void setEnabled(boolean newValue) {
            // Forward enabled state to underlying action.
            fUnderlyingAction.setEnabled(newValue);

            // The underlying action is updated first, so listeners notified by super already see a
            // consistent state on both.
            super.setEnabled(newValue);
        }
    }
}

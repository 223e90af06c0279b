/*
 * Turns standard and custom HTML actions into MJAbstractAction instances. Actions that have a
 * known key binding ID become MatlabHtmlAction objects, which register that binding; the rest are
 * wrapped or passed through unchanged.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

class MatlabHtmlActionUtils
{
    static final String HTML_RENDERER_CONTEXT = "HTMLRenderer";

    private MatlabHtmlActionUtils() {}

    /**
     * Maps custom action IDs to key binding IDs. An ID missing from this map gets no binding.
     */
    static final Map<String, String> CUSTOM_ACTIONS_KEY_BINDING_MAP = new HashMap<String, String>();
    static
    {
        CUSTOM_ACTIONS_KEY_BINDING_MAP.put("ZoomIn", "zoom-in");
        CUSTOM_ACTIONS_KEY_BINDING_MAP.put("ZoomOut", "zoom-out");
        CUSTOM_ACTIONS_KEY_BINDING_MAP.put("NewTab", "new-tab");
        CUSTOM_ACTIONS_KEY_BINDING_MAP.put("NewWindow", "new-window");
    }

    static MJAbstractAction decorateStandardAction(StandardHtmlActionId actionId, Action action)
    {
        String bindingActionId = getKeyBindingActionId(actionId);

        // For example, COPY maps to "copy-to-clipboard" and gets a bound MatlabHtmlAction, while
        // an ID that hits the default case returns null and is only wrapped.
        if (bindingActionId != null) {
            return new MatlabHtmlAction(action, bindingActionId);
        } else {
            return wrapAction(action);
        }
    }

    static String getKeyBindingActionId(StandardHtmlActionId actionId) {
        switch (actionId) {
        case GO_BACK:       return "jump-list-prev";
        case GO_FORWARD:    return "jump-list-next";
        case COPY:          return "copy-to-clipboard";
        case FIND:          return "find-and-replace";
        case HOME:          return "go-home";
        case PRINT:         return "print";
        case RELOAD:        return "refresh";
        case SAVE_AS:       return "save-as";
        case VIEW_SOURCE:   return "view-page-source";
        default:            return null;
        }
    }

    static MJAbstractAction decorateCustomAction(String actionId, Action action)
    {
        String bindingActionId = getKeyBindingCustomActionId(actionId);
        if (bindingActionId != null) {
            return new MatlabHtmlAction(action, bindingActionId);
        } else if (action instanceof MJAbstractAction) {
            return (MJAbstractAction)action;
        } else {
            return wrapAction(action);
        }
    }

    private static String getKeyBindingCustomActionId(String actionId)
    {
        // A null ID is handled here because HashMap.get with null would look for a null key.
        return actionId == null ? null : CUSTOM_ACTIONS_KEY_BINDING_MAP.get(actionId);
    }

    private static MJAbstractAction wrapAction(Action action) {
        return new MJAbstractActionWrapper(action);
    }

    /**
     * Adapts any Action to MJAbstractAction. Invocation is forwarded, but only the name and small
     * icon are copied, and only in the constructor.
     */
    private static class MJAbstractActionWrapper extends MJAbstractAction
    {
        private final Action iUnderlying;

        private MJAbstractActionWrapper(Action underlying) {
            iUnderlying = underlying;
            putValue(Action.NAME, iUnderlying.getValue(Action.NAME));
            putValue(Action.SMALL_ICON, iUnderlying.getValue(Action.SMALL_ICON));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            iUnderlying.actionPerformed(e);
        }
    }
}

// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.Action;

/** Routes a tool's name to the components that registered for it (the one in focus handles it). */
public class ContextTargetingManager {
    private final Map<String, List<Object>> fTargets = new HashMap<String, List<Object>>();

    public synchronized void register(String name, Object target) {
        fTargets.computeIfAbsent(name, k -> new ArrayList<Object>()).add(target);
    }

    public synchronized void unregister(String name, Object target) {
        List<Object> l = fTargets.get(name);
        if (l != null) l.remove(target);
    }

    public synchronized List<Object> getTargets(String name) {
        List<Object> l = fTargets.get(name);
        return l == null ? new ArrayList<Object>() : new ArrayList<Object>(l);
    }

    /** Names the properties that a targeted action takes from the action of the component in focus. */
    public static void setPropertiesToInject(Action action, String[] properties) {
        action.putValue("PropertiesToInject", properties);
    }

    /** The tool name under which the action takes the common toolstrip command (cut, copy, ...) for its component. */
    public static void setToolName(javax.swing.Action action, String toolName) {
        action.putValue("ToolName", toolName);
    }

    /**
     * The action that a common tool of that name (save, cut, copy, ...) runs now: the focused tool's own action of that name,
     * one of its context actions given that tool name, else the entry of that name in the action map of the focused component
     * or of a component holding it (where the Editor puts its tool sets' actions, and a text its cut, copy, paste, undo, redo),
     * else the item of the focused client's menus tagged with that name (as the Editor's Edit menu tags its undo, redo, find).
     */
    public static Action getFocusedAction(String toolName) {
        java.awt.Component focus = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        for (java.awt.Component c = focus; c != null; c = c.getParent()) {
            Object context = c instanceof javax.swing.JComponent ? ((javax.swing.JComponent) c).getClientProperty("ContextActions") : null;
            if (context instanceof Action[]) for (Action a : (Action[]) context) if (a != null && toolName.equals(a.getValue("ToolName"))) return a;
        }
        for (java.awt.Component c = focus; c != null; c = c.getParent())
            if (c instanceof javax.swing.JComponent && ((javax.swing.JComponent) c).getActionMap().get(toolName) != null) return ((javax.swing.JComponent) c).getActionMap().get(toolName);
        for (java.awt.Component c = focus; c != null; c = c.getParent()) {
            Object bar = c instanceof javax.swing.JComponent ? ((javax.swing.JComponent) c).getClientProperty(com.mathworks.widgets.desk.DTProperty.MENU_BAR) : null;
            Action a = bar instanceof javax.swing.JMenuBar ? tagged(((javax.swing.JMenuBar) bar).getComponents(), toolName) : null;
            if (a != null) return a;
        }
        return null;
    }

    private static Action tagged(java.awt.Component[] items, String toolName) {
        for (java.awt.Component c : items) {
            Action a = c instanceof javax.swing.JMenu ? tagged(((javax.swing.JMenu) c).getMenuComponents(), toolName) : c instanceof javax.swing.JMenuItem ? ((javax.swing.JMenuItem) c).getAction() : null;
            if (a != null && (c instanceof javax.swing.JMenu || toolName.equals(String.valueOf(com.mathworks.widgets.desk.DTMenuMergeTag.getTag(a))))) return a;
        }
        return null;
    }
}

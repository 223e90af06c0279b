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
}

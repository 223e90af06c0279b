// Stand-in for the comparison framework's report actions (com.mathworks.comparisons.report), written from its callers.
package com.mathworks.comparisons.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.Action;

/** The actions of a report, by id. */
public class ComparisonActionManager {
    private final Map<String, Action> actions = new LinkedHashMap<String, Action>();

    public void addAction(String id, Action action) {
        actions.put(id, action);
    }

    public Action getAction(String id) {
        return actions.get(id);
    }

    public Collection<? extends Action> getActions() {
        return new ArrayList<Action>(actions.values());
    }
}

// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.Action;

/** A named, ordered group of actions keyed by id. */
public class HtmlActionGroup {

    private final String fName;
    private final Map<String, Action> fActions;

    public HtmlActionGroup(String name, Map<String, ? extends Action> actions) {
        fName = name;
        fActions = new LinkedHashMap<String, Action>(actions);
    }

    public String getName() {
        return fName;
    }

    public Map<String, Action> getAllActions() {
        return Collections.unmodifiableMap(fActions);
    }

    public Action getCustomAction(String id) {
        return fActions.get(id);
    }
}

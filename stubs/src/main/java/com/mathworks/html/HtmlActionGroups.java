// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.Action;

/** Groups of custom actions, by name, in the order added; null groups are skipped. */
public class HtmlActionGroups {

    private final Map<String, HtmlActionGroup> fGroups = new LinkedHashMap<String, HtmlActionGroup>();

    public void addCustomActionGroup(HtmlActionGroup group) {
        if (group != null) {
            fGroups.put(group.getName(), group);
        }
    }

    public void addAllCustomActionGroups(HtmlActionGroups groups) {
        if (groups != null) {
            for (HtmlActionGroup g : groups.getAllGroups()) {
                addCustomActionGroup(g);
            }
        }
    }

    public HtmlActionGroup getCustomActionGroup(String name) {
        return fGroups.get(name);
    }

    public Collection<HtmlActionGroup> getAllGroups() {
        return new ArrayList<HtmlActionGroup>(fGroups.values());
    }

    public List<Action> getAllActions() {
        List<Action> all = new ArrayList<Action>();
        for (HtmlActionGroup g : fGroups.values()) {
            all.addAll(g.getAllActions().values());
        }
        return all;
    }
}

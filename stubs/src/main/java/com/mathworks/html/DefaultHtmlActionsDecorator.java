// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.Action;

/** Chooses the action groups of a context menu: navigation, find, file and page actions, or copy when text is selected. */
public class DefaultHtmlActionsDecorator {

    public HtmlActionGroups getActionGroups(HtmlActions standardHtmlActions, ContextMenuTargetData htmlTargetData) {
        HtmlActionGroups groups = new HtmlActionGroups();
        String selected = htmlTargetData == null ? null : htmlTargetData.getSelectedText();
        if (selected != null && !selected.isEmpty()) {
            groups.addCustomActionGroup(group("CopyActions", standardHtmlActions, StandardHtmlActionId.COPY));
        } else {
            groups.addCustomActionGroup(createNavActionGroup(standardHtmlActions));
            groups.addCustomActionGroup(createFindActionGroup(standardHtmlActions));
            groups.addCustomActionGroup(group("FileActions", standardHtmlActions, StandardHtmlActionId.PRINT, StandardHtmlActionId.SAVE_AS));
            groups.addCustomActionGroup(createPageActionGroup(standardHtmlActions));
        }
        return groups;
    }

    protected HtmlActionGroup createNavActionGroup(HtmlActions standardHtmlActions) {
        return group("NavActions", standardHtmlActions, StandardHtmlActionId.GO_BACK, StandardHtmlActionId.GO_FORWARD);
    }

    protected HtmlActionGroup createFindActionGroup(HtmlActions standardHtmlActions) {
        return group("FindActions", standardHtmlActions, StandardHtmlActionId.FIND);
    }

    protected HtmlActionGroup createPageActionGroup(HtmlActions standardHtmlActions) {
        return group("PageActions", standardHtmlActions, StandardHtmlActionId.VIEW_SOURCE);
    }

    private static HtmlActionGroup group(String name, HtmlActions actions, StandardHtmlActionId... ids) {
        Map<String, Action> map = createActionGroup(actions, ids);
        return map == null ? null : new HtmlActionGroup(name, map);
    }

    /** The given standard actions that exist, by id name; null when none does. */
    protected static Map<String, Action> createActionGroup(HtmlActions actions, StandardHtmlActionId... ids) {
        Map<String, Action> map = new LinkedHashMap<String, Action>();
        Map<StandardHtmlActionId, ? extends Action> basic = actions.getBasicActions();
        for (StandardHtmlActionId id : ids) {
            Action a = basic.get(id);
            if (a != null) {
                map.put(id.name(), a);
            }
        }
        return map.isEmpty() ? null : map;
    }
}

/*
 * Wraps four editor navigation actions in an ActionMap so that they react to an open function-hint
 * popup. While the popup is showing, caret up and caret down close it and then still move the
 * caret. Page up and page down scroll the popup instead of the editor. While it is closed, each
 * wrapper simply runs the action it replaced.
 */
package com.mathworks.mde.functionhints;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;

public class FunctionHintUtils {
    private FunctionHintUtils() {}

    public static void addFunctionHintActions(ActionMap map) {
        wrapAction(map, "caret-down");
        wrapAction(map, "caret-up");
        wrapAction(map, "page-up");
        wrapAction(map, "page-down");
    }

    private static void wrapAction(final ActionMap map,
                                   final String actionKey) {
        // Looking the key up on the map itself also resolves it through parent maps, so the action
        // found here may live in an ancestor.
        Action action = map.get(actionKey);

        assert(action != null) : "Missing action '" + actionKey + "' in action map.";

        // Walks from this map up through its parents and replaces the entry in the first map that
        // holds the key itself, so the wrapper sits where the original binding was defined. Only
        // that one map is changed.
        for (ActionMap eachMap = map; eachMap != null; eachMap = eachMap.getParent()) {
            Object[] keys = eachMap.keys();
            for (Object eachKey : keys) {
                if (actionKey.equals(eachKey.toString())) {
                    eachMap.put(actionKey, new FunctionHintAction(action, actionKey));
                    return;
                }
            }
        }
    }

    /**
     * Delegating action that holds the replaced action and the key it was bound under; the key
     * decides what happens while the popup is open.
     */
    private static class FunctionHintAction extends MJAbstractAction {
        private String fKey;
        private Action fParentAction;
        FunctionHintAction(Action parent, String key) {
            this.fParentAction = parent;
            this.fKey = key;
        }
        private String getActionKey() {
            return fKey;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            if (FunctionHints.isOpen()) {
                if (getActionKey().equals("caret-down")) {
                    FunctionHints.hidePopup();
                    fParentAction.actionPerformed(e);
                } else if (getActionKey().equals("caret-up")) {
                    FunctionHints.hidePopup();
                    fParentAction.actionPerformed(e);
                }
                // A page key here does not call the replaced action, so the editor does not scroll
                // while the hints are showing.
                if (getActionKey().equals("page-down")) {
                    FunctionHints.dispatchKeyEventToScrollPane(e, KeyEvent.VK_PAGE_DOWN);
                } else if (getActionKey().equals("page-up")) {
                    FunctionHints.dispatchKeyEventToScrollPane(e, KeyEvent.VK_PAGE_UP);
                }
            } else {
                fParentAction.actionPerformed(e);
            }
        }
    }
}

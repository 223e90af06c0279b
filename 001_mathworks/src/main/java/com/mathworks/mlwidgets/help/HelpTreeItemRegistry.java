package com.mathworks.mlwidgets.help;

import com.mathworks.mlwidgets.html.LanguageLocale;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.TreeNode;

/**
 * Static registry of the items in the help tree.
 *
 */
public class HelpTreeItemRegistry {
    /**
     * Keys are English-locale paths, so the same page under any locale maps to one entry.
     */
    private static Map<String, TreeNode> sItemMap = new HashMap<String, TreeNode>(1009);

    private HelpTreeItemRegistry() { }

    static synchronized void addNode(final String location, final TreeNode node) {

        // Always register paths in the English locale, in order to allow
        // our Java code to find a node, regardless of the default or
        // current locale.
        final String nonLocalizedPath =
            HelpUtils.convertToNonLocalizedPath(LanguageLocale.ENGLISH, location);


        // The first node registered for a path wins; later registrations are ignored until clear.
        if (!sItemMap.containsKey(nonLocalizedPath)) {
            sItemMap.put(nonLocalizedPath, node);
        }
    }

    static synchronized TreeNode getNode(final String location) {
        // Always lookup paths using the English locale (since that's
        // how they were registered in the first place).
        final String nonLocalizedPath =
            HelpUtils.convertToNonLocalizedPath(LanguageLocale.ENGLISH, location);

        return sItemMap.get(nonLocalizedPath);
    }

    static synchronized void clear() {
        sItemMap.clear();
    }
}

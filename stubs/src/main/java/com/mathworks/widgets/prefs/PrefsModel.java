// Stand-in for the platform's preferences dialog framework (com.mathworks.widgets.prefs), written from its callers.
package com.mathworks.widgets.prefs;

import java.util.ArrayList;
import java.util.List;

/** The tree of preferences nodes under an unnamed root. */
public class PrefsModel {
    private final PrefsNode fRoot = new PrefsNode(null, "", null, null);

    public PrefsModel(List<PrefsNode> topNodes) {
        if (topNodes != null) for (PrefsNode n : topNodes) fRoot.addChild(n);
    }

    public PrefsNode getRoot() { return fRoot; }

    /** Every node that has a page (made or not yet made). */
    public List<PrefsNode> getAllNodesWithComponents() {
        List<PrefsNode> out = new ArrayList<PrefsNode>();
        collect(fRoot, out);
        return out;
    }

    private static void collect(PrefsNode n, List<PrefsNode> out) {
        if (n.hasComponent()) out.add(n);
        for (PrefsNode c : n.getChildren()) collect(c, out);
    }
}

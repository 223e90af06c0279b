// Stand-in for the platform's older widget set (com.mathworks.mwt), written from its callers.
package com.mathworks.mwt;

/** A menu of items found by their index. */
public class MWMenu {
    private final java.util.List<MWMenuComponent> fItems = new java.util.ArrayList<MWMenuComponent>();

    public void add(MWMenuComponent item) { fItems.add(item); }

    /** The item at the index, or null. */
    public MWMenuComponent getMenuComponent(int index) {
        return index >= 0 && index < fItems.size() ? fItems.get(index) : null;
    }

    /** Lets go of the items. */
    public void disconnect() { fItems.clear(); }
}

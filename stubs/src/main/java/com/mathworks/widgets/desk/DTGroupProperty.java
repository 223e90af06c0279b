// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** The keys of group properties. */
public class DTGroupProperty extends DTProperty {
    public DTGroupProperty(String name) { super(name); }

    public static final DTGroupProperty IGNORE_ALL_DROPS = new DTGroupProperty("IgnoreAllDrops");
    public static final DTGroupProperty DOCUMENT_BAR_POSITION = new DTGroupProperty("DocumentBarPosition");
    public static final DTGroupProperty SHRINK_TABS_TO_FIT = new DTGroupProperty("ShrinkTabsToFit");
    public static final DTGroupProperty QUICK_ACCESS_TOOL_BAR_FILTER = new DTGroupProperty("QuickAccessToolBarFilter");
}

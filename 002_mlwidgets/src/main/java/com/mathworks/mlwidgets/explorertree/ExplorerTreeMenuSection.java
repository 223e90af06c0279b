/*
 * Immutable description of a menu section: a name, an optional parent section forming a hierarchy,
 * and two submenu flags that callers read through getters.
 */
package com.mathworks.mlwidgets.explorertree;

public class ExplorerTreeMenuSection
{
    private final String fName;
    private final ExplorerTreeMenuSection fParent;
    private final boolean fAllowSubMenu;
    private final boolean fForceSubMenu;
    
    public ExplorerTreeMenuSection(String name)
    {
        this(name, null, false, false);
    }
    
    public ExplorerTreeMenuSection(String name, ExplorerTreeMenuSection parent)
    {
        this(name, parent, false, false);
    }
    
    public ExplorerTreeMenuSection(String name, boolean allowSubMenu)
    {
        this(name, null, allowSubMenu, false);
    }
    
    /**
     * The shorter constructors all delegate here, defaulting the parent to null and both flags to
     * false; nothing links forceSubMenu to allowSubMenu, so each flag is stored independently.
     */
    public ExplorerTreeMenuSection(String name, ExplorerTreeMenuSection parent, boolean allowSubMenu, boolean forceSubMenu)
    {
        fName = name;
        fParent = parent;
        fAllowSubMenu = allowSubMenu;
        fForceSubMenu = forceSubMenu;
    }
    
    public boolean isSubMenuAllowed()
    {
        return fAllowSubMenu;
    }
    
    public boolean isSubMenuForced()
    {
        return fForceSubMenu;
    }
    
    public String getName()
    {
        return fName;
    }
    
    public ExplorerTreeMenuSection getParent()
    {
        return fParent;
    }
}

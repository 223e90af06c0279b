// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** The keys of client and group properties. */
public class DTProperty {
    private final String fName;

    public DTProperty(String name) { fName = name; }
    public String toString() { return fName; }

    public static final DTProperty NAME = new DTProperty("Name");
    public static final DTProperty TITLE = new DTProperty("Title");
    public static final DTProperty SHORT_TITLE = new DTProperty("ShortTitle");
    public static final DTProperty ICON = new DTProperty("Icon");
    public static final DTProperty MENU_BAR = new DTProperty("MenuBar");
    public static final DTProperty TOOLSTRIP_TABS = new DTProperty("ToolstripTabs");
    public static final DTProperty PERMIT_USER_UNDOCK = new DTProperty("PermitUserUndock");
    public static final DTProperty PERMIT_USER_CLOSE = new DTProperty("PermitUserClose");
    public static final DTProperty USAGE_DATA_PRODUCT = new DTProperty("UsageDataProduct");
    public static final DTProperty USAGE_DATA_SCOPE = new DTProperty("UsageDataScope");
    public static final DTProperty USER_CONTENT_ID_PREFIXES = new DTProperty("UserContentIdPrefixes");
    public static final DTProperty STATUS_BAR = new DTProperty("StatusBar");
    public static final DTProperty CONTEXT_MENU = new DTProperty("ContextMenu");

    /** A client that stays on top when undocked, on the Mac too. */
    public static final DTProperty ON_TOP_EVEN_IF_MAC = new DTProperty("OnTopEvenIfMac");
}

// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** The keys of client properties. */
public class DTClientProperty extends DTProperty {
    private static final java.util.Map<String, DTClientProperty> sByName = new java.util.concurrent.ConcurrentHashMap<String, DTClientProperty>();

    public DTClientProperty(String name) { super(name); sByName.put(name, this); }

    /** The client property of that name, or null. */
    static DTClientProperty named(String name) { return name == null ? null : sByName.get(name); }

    public static final DTClientProperty CONTEXT_MENU = new DTClientProperty("ClientContextMenu");
    public static final DTClientProperty DEBUGGER_TO_FRONT = new DTClientProperty("DebuggerToFront");
    public static final DTClientProperty VETO_CLOSE = new DTClientProperty("VetoClose");
    public static final DTClientProperty PERMIT_USER_UNDOCK = new DTClientProperty("ClientPermitUserUndock");

    /** Where an anchored tear-off client is anchored, and its bounds there. */
    public static final DTClientProperty TEAR_OFF_ANCHOR_LOCATION = new DTClientProperty("TearOffAnchorLocation");

    public static final DTClientProperty TEAR_OFF_ANCHORED_BOUNDS = new DTClientProperty("TearOffAnchoredBounds");
}

// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** Where a tool bar sits in a frame. */
public class DTToolBarLocation {
    public enum Region { RIGHT_OF_TABS, BELOW_TOOLSTRIP, TOP, BOTTOM }

    private final Region fRegion;

    public DTToolBarLocation(Region region) { fRegion = region; }
    public Region getRegion() { return fRegion; }
}

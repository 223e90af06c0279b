// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** A window outside the desktop's frames that the window list can bring to the front. */
public interface DTWindowActivator {
    void activate();
    String getShortTitle();
    String getGroupName();
}

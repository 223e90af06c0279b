// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import javax.swing.Icon;

/** A frame that holds several clients: the main frame or an undocked group. */
public class DTMultipleClientFrame extends DTFrame {
    public DTMultipleClientFrame(Desktop desktop, String title, Icon icon, DTGroup group, boolean isMainFrame) {
        super(desktop, title, icon, group, isMainFrame);
    }
}

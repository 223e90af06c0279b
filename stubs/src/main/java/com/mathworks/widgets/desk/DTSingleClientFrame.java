// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** A frame of its own for one undocked client. */
public class DTSingleClientFrame extends DTFrame {
    public DTSingleClientFrame(Desktop desktop, String title) {
        super(desktop, title, null, null, false);
    }
}

// Stand-in for the platform's STPMessagePanel (com.mathworks.widgets.text), written from its callers.
package com.mathworks.widgets.text;

public class STPMessagePanel {
    private STPBaseInterface fPane;
    private boolean fShowsMessages;

    public STPMessagePanel() { }

    /** The message bar of a pane; the flag says whether it lists the pane's messages. */
    public STPMessagePanel(STPBaseInterface pane, boolean showsMessages) {
        fPane = pane;
        fShowsMessages = showsMessages;
    }

}

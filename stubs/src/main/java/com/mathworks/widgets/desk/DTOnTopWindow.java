// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.awt.BorderLayout;
import javax.swing.JWindow;

/** A small window that stays above its owner frame, holding one client. */
public class DTOnTopWindow extends JWindow {
    private final DTClient fClient;

    public DTOnTopWindow(Desktop desktop, DTFrame owner, DTClient client, DTLocation location) {
        super(owner);
        fClient = client;
        getContentPane().setLayout(new BorderLayout());
        if (client.getComponent() != null) getContentPane().add(client.getComponent(), BorderLayout.CENTER);
        if (location != null && location.getFrameBounds() != null) setBounds(location.getFrameBounds());
    }

    public DTClient getClient() { return fClient; }

    private static boolean sSuppressCollapseAnimation;

    /** While set, on-top windows collapse at once instead of animating. */
    public static void setSuppressCollapseAnimation(boolean suppress) {
        sSuppressCollapseAnimation = suppress;
    }

    public static boolean isCollapseAnimationSuppressed() {
        return sSuppressCollapseAnimation;
    }
}

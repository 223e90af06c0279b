/*
 * Mirrors the hovered hyperlink in the desktop status bar, and a null link clears the status text.
 */
package com.mathworks.mlwidgets;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.desk.Desktop;

public class MatlabHyperlinkStatusBarHandler implements HyperlinkTextLabel.HyperlinkStatusBarHandler {
    public void hoveredOverLink(final String hyperlink) {
        final Desktop desktop = MatlabDesktopServices.getDesktop();
        final String status = hyperlink == null ? null : getStatusText(hyperlink);
        desktop.setStatusText(status);
    }

    /**
     * Subclasses can override this to reformat the link, which is otherwise shown unchanged.
     */
    protected String getStatusText(final String hyperlink) {return hyperlink;}
}

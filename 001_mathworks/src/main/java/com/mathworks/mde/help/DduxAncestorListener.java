/*
 * Logs the help browser's configuration the first time the component gains an ancestor, then
 * detaches itself.
 */
package com.mathworks.mde.help;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class DduxAncestorListener implements AncestorListener {
    private JComponent fHelpBrowser;

    DduxAncestorListener(final JComponent helpBrowser) {
        fHelpBrowser = helpBrowser;
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        MLHelpBrowserGroup.logHelpBrowserConfig(fHelpBrowser);
        // Removing itself here means a later re-add does not log again.
        fHelpBrowser.removeAncestorListener(DduxAncestorListener.this);
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {}

    @Override
    public void ancestorMoved(AncestorEvent event) {}
}

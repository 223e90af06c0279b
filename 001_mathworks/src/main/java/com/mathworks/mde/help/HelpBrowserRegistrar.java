/*
 * Supplies the help browser for the registrar service: the system-browser preference is read on
 * every call, so a change takes effect on the next request.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpBrowser;
import com.mathworks.mlservices.MLHelpRegistrar;
import com.mathworks.mlwidgets.help.HelpPrefs;

/**
 * Implementation of MLHelpRegistrar subclass.
 */
public final class HelpBrowserRegistrar implements MLHelpRegistrar {

    /*
     * Create new registrar.
     */
    public HelpBrowserRegistrar() {
    }

    public MLHelpBrowser getHelpBrowser() {
        return HelpPrefs.isUsingSystemBrowser() ? new SystemBrowserHelpBrowser() :
               MLDocPageLauncher.getInstance();
    }
}

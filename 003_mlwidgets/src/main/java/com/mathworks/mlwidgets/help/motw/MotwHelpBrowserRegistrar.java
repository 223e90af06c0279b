/*
 * Returns the shared MotwHelpBrowser singleton whenever the registrar asks for a help browser.
 */
package com.mathworks.mlwidgets.help.motw;

import com.mathworks.mlservices.MLHelpBrowser;
import com.mathworks.mlservices.motw.MotwHelpRegistrar;

public class MotwHelpBrowserRegistrar implements MotwHelpRegistrar {

    public MLHelpBrowser getHelpBrowser() {
        return MotwHelpBrowser.getInstance();
    }

}

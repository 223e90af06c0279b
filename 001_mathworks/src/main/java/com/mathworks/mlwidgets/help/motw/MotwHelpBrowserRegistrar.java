/*
 * Supplies the help browser for the registrar hook by returning MotwHelpBrowser.getInstance() on
 * each call.
 */
package com.mathworks.mlwidgets.help.motw;

import com.mathworks.mlservices.MLHelpBrowser;
import com.mathworks.mlservices.motw.MotwHelpRegistrar;

public class MotwHelpBrowserRegistrar implements MotwHelpRegistrar {
    
    public MLHelpBrowser getHelpBrowser() {
        return MotwHelpBrowser.getInstance();
    }

}

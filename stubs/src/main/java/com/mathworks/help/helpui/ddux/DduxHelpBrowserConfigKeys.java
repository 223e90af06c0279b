// Stand-in for the platform's com.mathworks.help.helpui.ddux class DduxHelpBrowserConfigKeys, written from its callers.
package com.mathworks.help.helpui.ddux;

public class DduxHelpBrowserConfigKeys {
    public static final java.lang.String DOCKED = "docked";
    public static final java.lang.String WIDTH = "width";
    public static final java.lang.String HEIGHT = "height";
}

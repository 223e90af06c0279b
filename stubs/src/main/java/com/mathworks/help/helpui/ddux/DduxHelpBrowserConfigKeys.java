// Stand-in for the platform's com.mathworks.help.helpui.ddux class DduxHelpBrowserConfigKeys, written from its callers.
package com.mathworks.help.helpui.ddux;

/** The keys of the help browser's logged configuration (the wrapper logs each as its lower-case name). */
public enum DduxHelpBrowserConfigKeys {
    DOCKED, WIDTH, HEIGHT
}

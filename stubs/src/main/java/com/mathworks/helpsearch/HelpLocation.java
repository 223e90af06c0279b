// Stand-in for the platform's com.mathworks.helpsearch class HelpLocation, written from its callers.
package com.mathworks.helpsearch;

public class HelpLocation extends com.mathworks.helpsearch.AbsoluteHelpLocation {
    public <T> T buildHelpPath(java.lang.Object a0, com.mathworks.helpsearch.HelpPathBuilder a1, java.lang.String... a2) { return null; }
}

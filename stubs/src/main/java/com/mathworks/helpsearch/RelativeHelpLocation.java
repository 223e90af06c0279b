// Stand-in for the platform's com.mathworks.helpsearch class RelativeHelpLocation, written from its callers.
package com.mathworks.helpsearch;

public class RelativeHelpLocation {
    public RelativeHelpLocation() {}
    public RelativeHelpLocation(java.lang.String pathFromDocRoot) {}
}

// Stand-in for the platform's com.mathworks.helpsearch class HybridHelpLocation, written from its callers.
package com.mathworks.helpsearch;

public class HybridHelpLocation extends com.mathworks.helpsearch.HelpLocation {
    public HybridHelpLocation() {}
    public HybridHelpLocation(java.io.File docRoot, com.mathworks.helpsearch.RelativeHelpLocation relativeHelpLocation) {}
}

// Stand-in for the host engine's request channel factory (com.mathworks.jmi), written from its callers.
package com.mathworks.jmi;

public final class MatlabMCRFactory {
    private static final MatlabMCR sCurrent = new MatlabMCR("current");

    private MatlabMCRFactory() {
    }

    public static MatlabMCR getForCurrentMCR() {
        return sCurrent;
    }
}

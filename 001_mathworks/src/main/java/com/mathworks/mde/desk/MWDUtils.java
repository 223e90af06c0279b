package com.mathworks.mde.desk;

import com.mathworks.matlabserver.connector.api.ConnectorLifecycle;
import com.mathworks.mlwidgets.graphics.PlotActionHandler;

/**
 * <code>MWDUtils</code> is used to bridge the gap between 
 * MWD Java objects and MATLAB.
 */
public class MWDUtils {
    /**
     * Initializes a map of toolstrip sections and their contents.
     */
    @ConnectorLifecycle(ConnectorLifecycle.Phase.WORKER_STARTING)
    public static void initializePlotInfoMap() {
        // Captured before the asynchronous load, so the callback uses the desktop instance that
        // existed when this method ran.
        final MLDesktop mlDesktop = MLDesktop.getInstance();
        ContributedToolsLoader.load(new ContributedToolsLoader.DoneListener() {
            public void loadingDone(ContributedTools contributedTools) {
                try {
                    // Failures are printed rather than thrown, so a bad contributed tool list
                    // leaves the plot gallery without contributed tools instead of breaking worker
                    // startup.
                    PlotActionHandler.setContributedToolSetContents(contributedTools.getContentList(),
                                                                    mlDesktop.getToolstripRegistry());
                } catch(Exception e) { e.printStackTrace(); }
            } 
        });
    }

}

/*
 * Picks the report strategy for the platform the code is running on. It is a static utility and
 * cannot be instantiated.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;

public final class ReportStrategyFactory {

    private ReportStrategyFactory() {
    }

    public static ReportStrategy createStrategyForCurrentPlatform() {
        ReportStrategy currentMatlabPlatformStrategy;
        // MATLAB Online gets the strategy that publishes HTML; every other platform gets the
        // desktop strategy.
        if (MatlabPlatformUtil.isMatlabOnline()) {
            currentMatlabPlatformStrategy = new MatlabOnlineReportStrategy();
        } else {
            currentMatlabPlatformStrategy = new MatlabDesktopReportStrategy();
        }
        return currentMatlabPlatformStrategy;
    }

}

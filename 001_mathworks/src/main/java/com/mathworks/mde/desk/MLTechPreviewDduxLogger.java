/*
 * Sends one usage-data record with fixed request fields and a single action key; any Exception it
 * throws is swallowed so logging cannot disrupt the caller.
 */
package com.mathworks.mde.desk;

import com.mathworks.ddux.DduxData;
import com.mathworks.ddux.DduxRequest;
import com.mathworks.ddux.ddux;

public class MLTechPreviewDduxLogger {
    
    public void logDDUX(String action)
    {
        try
        {
            DduxRequest ddr = new DduxRequest("JSD_TECH_PREVIEW", "ML", "JAVA_DESKTOP");
            DduxData ddd = new DduxData();
            ddd.setKeyValue("action", action);
            ddux.logDduxData(ddr, ddd, null);
        }
        catch(Exception e)
        {
            // do nothing
        }
    }
    
}

/*
 * Offers the toolstrip hover feature unless the client is classed as MATLAB Online or MATLAB
 * Academy.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

/**
 * Produces a ToolstripHoverFeature on desktop clients.
 */
public class ToolstripHoverFeatureProvider implements EditorDataServiceFeatureProvider
{
    public boolean isApplicable(Document document)
    {
        return isDesktopClient();
    }

    public EditorFeature createFeature(EditorDataServiceBroadcast broadcast, Document document) {
        // The broadcast argument is unused, because the feature publishes through the message
        // service directly.
        return new ToolstripHoverFeature(document);
    }

    /***
     * @return Priority of the feature
     */
    @Override
    public int priority() { return 0; }

    private static boolean isDesktopClient() {
        // The client type is read again on each call. MOBILE, WORKER and OTHER all count as
        // desktop here, while a "jsd" client counts as MATLAB_ONLINE and is excluded. A failed
        // lookup yields OTHER, which makes the feature applicable.
        MatlabClientUtilities.ClientType clientType = MatlabClientUtilities.getClientType();
        return clientType != MatlabClientUtilities.ClientType.MATLAB_ONLINE &&
                clientType != MatlabClientUtilities.ClientType.MATLAB_ACADEMY;
    }
}

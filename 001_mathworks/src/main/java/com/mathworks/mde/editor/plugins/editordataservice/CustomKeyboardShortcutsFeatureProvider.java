/*
 * Offers the custom keyboard shortcuts feature at priority 0, but only to desktop clients.
 * isApplicable decides this from the client type reported by MatlabClientUtilities.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class CustomKeyboardShortcutsFeatureProvider implements EditorDataServiceFeatureProvider
{
    @Override
    public boolean isApplicable(final Document document) {
        return isDesktopClient();
    }

    @Override
    public EditorFeature createFeature(final EditorDataServiceBroadcast broadcast,
                                       final Document document) {
        return new CustomKeyboardShortcutsFeature(broadcast);
    }

    @Override
    public int priority() {
        return 0;
    }

    private static boolean isDesktopClient() {
        final MatlabClientUtilities.ClientType type = MatlabClientUtilities.getClientType();
        // Every client type except MATLAB_ONLINE and MATLAB_ACADEMY counts as desktop, so any
        // other type gets the feature.
        return type != MatlabClientUtilities.ClientType.MATLAB_ONLINE &&
            type != MatlabClientUtilities.ClientType.MATLAB_ACADEMY;
    }

}

/*
 * Supplies a ControlCFeature at priority 0 for every document. The feature needs only the
 * broadcast to register its handler, so the document is not passed on.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class ControlCFeatureProvider implements EditorDataServiceFeatureProvider {

    @Override
    public boolean isApplicable(final Document document) {
        return true;
    }

    @Override
    public EditorFeature createFeature(final EditorDataServiceBroadcast broadcast,
                                       final Document document) {
        // Each call creates a new feature, and each one registers its own handler under the same
        // feature id.
        return new ControlCFeature(broadcast);
    }

    @Override
    public int priority() {
        return 0;
    }
}

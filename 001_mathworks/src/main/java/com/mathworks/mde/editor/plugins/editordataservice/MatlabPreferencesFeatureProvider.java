/*
 * Supplies a MatlabPreferencesFeature for every document; the document itself is not used.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class MatlabPreferencesFeatureProvider implements EditorDataServiceFeatureProvider {
    @Override
    public boolean isApplicable(Document document) {
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast EDNotifier, Document document) {
        // Each feature created here registers its own preference listeners and its own startup
        // timer. Each document therefore has an independent publisher until its feature is
        // disposed.
        return new MatlabPreferencesFeature(EDNotifier);
    }

    /***
     * @return Priority of the feature
     */
    @Override
    public int priority() { return 0; }
}

/*
 * Offers a RefactorFunctionFeature for every document, with priority 0; the broadcast argument is
 * ignored.
 */
package com.mathworks.mde.editor.plugins.editordataservice.refactoring;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class RefactorFunctionFeatureProvider implements EditorDataServiceFeatureProvider {

    public boolean isApplicable(final Document document) {
        return true;
    }

    /**
     * Each call makes a feature that subscribes at once and needs its own dispose.
     */
    public EditorFeature createFeature(final EditorDataServiceBroadcast broadcast, final Document document) {
        return new RefactorFunctionFeature(document);
    }

    public int priority() {
        return 0;
    }
}

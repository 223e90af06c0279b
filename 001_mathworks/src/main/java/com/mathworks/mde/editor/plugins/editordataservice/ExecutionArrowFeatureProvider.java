package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.mde.editor.plugins.matlab.ExecutionArrowFeature;
import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

/**
 * Produces instances of ExecutionArrowFeature, being a feature that allows
 * setting of the execution arrow.
 */
public class ExecutionArrowFeatureProvider implements EditorDataServiceFeatureProvider {
    @Override
    public boolean isApplicable(Document document) {
        return true;
    }

    /**
     * Applies to every document. Each document gets its own ExecutionArrowFeature bound to the
     * broadcast passed in here.
     */
    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast EDNotifier, Document document) {
        return new ExecutionArrowFeature(EDNotifier, document);
    }

    /***
     * @return Priority of the feature
     */
    @Override
    public int priority() { return 0; }
}

/*
 * Supplies the status bar feature for every document: isApplicable always returns true, and
 * priority is 0. createFeature builds a new LiveEditorStatusBarService from the broadcast alone,
 * without passing on the Document.
 */
package com.mathworks.mde.liveeditor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class LiveEditorStatusBarServiceProvider implements EditorDataServiceFeatureProvider{
        @Override
    public boolean isApplicable(Document document) {
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
       return new LiveEditorStatusBarService(editorDataServiceBroadcast);
    }

    @Override
    public int priority() {
        return 0;
    }
}

package com.mathworks.mde.liveeditor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class LiveEditorSectionsServiceProvider implements EditorDataServiceFeatureProvider {
    
    // Returns true if the provider returns a functional EditorFeature
    @Override
    public boolean isApplicable(Document document) {
        // Applies to every document; each one gets its own sections service.
        return true;
    }

    // Returns the EditorFeature for the document
    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast editorDataServiceBroadcast, Document document) {
        // The document is passed on but the service does not keep it.
        return new LiveEditorSectionsService(editorDataServiceBroadcast, document);
    }

    // Returns the priority of this provider
    @Override
    public int priority() {
        // Fixed priority 0, the same as the other Live Editor providers.
        return 0;
    }
}

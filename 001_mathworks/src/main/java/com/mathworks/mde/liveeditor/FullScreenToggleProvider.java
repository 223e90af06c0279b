/*
 * Supplies a FullScreenToggle feature for every document, because isApplicable accepts any
 * document; the provider's priority is 0.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

public class FullScreenToggleProvider implements EditorDataServiceFeatureProvider{
	
	public boolean isApplicable(Document document) {
		return true;
    }

    /**
     * Each call builds a new FullScreenToggle, which registers its response handler on the given
     * parent.
     */
    public EditorFeature createFeature(EditorDataServiceBroadcast parent, Document document) {
        return new FullScreenToggle(parent, document);
    }

    public int priority() {
        return 0;
    }
}

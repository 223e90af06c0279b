/*
 * Supplies the variable-highlight status bar feature to the editor data service. It accepts every
 * document, and createFeature ignores the document and builds a new feature on the given
 * broadcast. The priority is always 0.
 */
package com.mathworks.mde.editor.plugins.editordataservice;

import com.mathworks.services.editordataservice.Document;
import com.mathworks.services.editordataservice.EditorDataServiceBroadcast;
import com.mathworks.services.editordataservice.EditorDataServiceFeatureProvider;
import com.mathworks.services.editordataservice.EditorFeature;

/**
 * Adds features Variable Highlighting to EditorDataService
 *
 */
public class VariableHighlightStatusBarFeatureProvider implements EditorDataServiceFeatureProvider {

    @Override
    public boolean isApplicable(Document document) 
    {
        return true;
    }

    @Override
    public EditorFeature createFeature(EditorDataServiceBroadcast broadcast, Document document) 
    {
        return new VariableHighlightStatusBarFeature(broadcast);  
    }

    @Override
    public int priority() {
        return 0; 
    }
}

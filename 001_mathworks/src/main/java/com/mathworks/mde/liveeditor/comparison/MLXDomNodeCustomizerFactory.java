/*
 * Creates a fresh MLXDomNodeCustomizer for each request but hands every one the same
 * DocumentInfoManager. Each customizer's live app state therefore starts empty, while the line-id
 * counters are shared across all customizers made by this factory.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizerFactory;

/**
 * Factory for creating a custom MLX DOM Node Customizer.
 */
public class MLXDomNodeCustomizerFactory implements DOMNodeCustomizerFactory {
    private final DocumentInfoManager localDocumentInfoManager;

    public MLXDomNodeCustomizerFactory(DocumentInfoManager localDocumentInfoManager) {
        this.localDocumentInfoManager = localDocumentInfoManager;
    }
    
    @Override
    public DOMNodeCustomizer createCustomizer(
            ComparisonConfiguration comparisonConfiguration,
            ComparisonArguments comparisonArguments) {
        return new MLXDomNodeCustomizer(this.localDocumentInfoManager);
    }
}

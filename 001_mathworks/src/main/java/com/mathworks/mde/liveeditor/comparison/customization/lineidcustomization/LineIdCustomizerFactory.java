/*
 * Supplies line ID customizers that all share the one DocumentInfoManager given at construction.
 * Line counters kept per owner document therefore carry on across every customizer this factory
 * creates.
 */
package com.mathworks.mde.liveeditor.comparison.customization.lineidcustomization;

import com.mathworks.mde.liveeditor.comparison.DocumentInfoManager;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizerFactory;

/**
 * Creates a customizer that will attach line ID attributes to DOM nodes representing
 * lines in a live script document.
 */
public class LineIdCustomizerFactory implements DOMNodeCustomizerFactory
{
    /**
     * Shared with every customizer created, it holds each document's current line ID.
     */
    private final DocumentInfoManager localDocumentInfoManager;

    public LineIdCustomizerFactory(final DocumentInfoManager localDocumentInfoManager)
    {
        this.localDocumentInfoManager = localDocumentInfoManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DOMNodeCustomizer createCustomizer( final ComparisonConfiguration configuration,
                                               final ComparisonArguments arguments )
    {
        // The configuration and arguments are ignored, and a new customizer is made on each call.
        return new LineIdCustomizer(localDocumentInfoManager);
    }
}

/*
 * Supplies the customizer that merges consecutive list paragraphs sharing a numId into one
 * paragraph of list lines.
 */
package com.mathworks.mde.liveeditor.comparison.customization.listcustomization;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizerFactory;

/**
 * Creates a customizer that will combine list paragraphs in a live script document.
 */
public class ListCustomizerFactory implements DOMNodeCustomizerFactory
{
    /**
     * {@inheritDoc}
     */
    @Override
    public DOMNodeCustomizer createCustomizer( final ComparisonConfiguration configuration,
                                               final ComparisonArguments arguments )
    {
        // The customizer holds no state, so a fresh instance per call needs nothing from the
        // configuration or arguments.
        return new ListCustomizer();
    }
}

/*
 * Supplies the comparison framework with table of contents customizers: each createCustomizer call
 * returns a new TableOfContentsCustomizer, which has no fields and decides purely from the node it
 * is given.
 */
package com.mathworks.mde.liveeditor.comparison.customization.tableofcontentscustomization;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizerFactory;

/**
 * The <b>TableOfContentsCustomizerFactory</b> creates TableOfContentsCustomizer instances.
 */

public class TableOfContentsCustomizerFactory implements DOMNodeCustomizerFactory {

    /**
     * (inherited from DOMNodeCustomizerFactory) Create a table of contents customizer instance.
     */
    @Override
    public DOMNodeCustomizer createCustomizer(ComparisonConfiguration config, ComparisonArguments compArgs) {
        // Neither config nor compArgs is read here, and no constructor arguments are passed on to
        // the customizer.
        return new TableOfContentsCustomizer();
    }
}

// Stand-in for the XML comparison host's customizer argument (com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments;

import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizerFactory;

/** A customizer that the XML comparison applies to the documents it reads. */
public class DomNodeCustomizerFactoryArgument extends ComparisonArgument<DOMNodeCustomizerFactory> {
    public DomNodeCustomizerFactoryArgument(DOMNodeCustomizerFactory factory) {
        super(factory);
    }
}

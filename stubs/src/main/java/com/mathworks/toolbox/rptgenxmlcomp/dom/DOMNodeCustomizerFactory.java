// Stand-in for the XML comparison host's node customizer factory (com.mathworks.toolbox.rptgenxmlcomp.dom), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.dom;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;

public interface DOMNodeCustomizerFactory {
    DOMNodeCustomizer createCustomizer(ComparisonConfiguration configuration, ComparisonArguments arguments);
}

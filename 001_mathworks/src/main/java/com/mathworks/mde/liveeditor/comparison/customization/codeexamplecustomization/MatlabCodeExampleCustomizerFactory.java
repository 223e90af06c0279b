package com.mathworks.mde.liveeditor.comparison.customization.codeexamplecustomization;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizerFactory;

/**
 * Creates the customizer for MATLAB code example workflows in comparison documents
 */
public class MatlabCodeExampleCustomizerFactory
        implements DOMNodeCustomizerFactory
{
    /**
     * Creates a new {@link MatlabCodeExampleCustomizer}.
     *
     * @param configuration the configuration to use when creating the customizer
     * @param arguments     the comparison context to which this customizer will be
     *                      applied
     * @return the current implementation {@link MatlabCodeExampleCustomizer}
     */
    @Override
    public DOMNodeCustomizer createCustomizer( final ComparisonConfiguration configuration,
                                               final ComparisonArguments arguments )
    {
        // The configuration and arguments are ignored; every call returns a new stateless
        // customizer, so one comparison never shares state with another.
        return new MatlabCodeExampleCustomizer();
    }
}

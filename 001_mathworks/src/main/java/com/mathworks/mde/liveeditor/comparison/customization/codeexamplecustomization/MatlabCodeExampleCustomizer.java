/*
 * Selects w:sdt blocks whose w:alias value is codeexample_matlab and tags them for MATLAB code
 * example highlighting. Both the check and the tagging are done by the base class.
 */
package com.mathworks.mde.liveeditor.comparison.customization.codeexamplecustomization;

import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

public class MatlabCodeExampleCustomizer extends CodeExampleCustomizer
{
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canCustomizeNode( final ComparisonNode node )
    {
        return needsCodeExampleCustomization( node,
                                              "codeexample_matlab" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void customizeNode( final ComparisonNode node,
                               final Side side )
    {
        // The same attribute is set whichever side the node comes from.
        tagCodeExampleNode( node,
                            "mlx_comp_matlab_code_example_content" );
    }
}

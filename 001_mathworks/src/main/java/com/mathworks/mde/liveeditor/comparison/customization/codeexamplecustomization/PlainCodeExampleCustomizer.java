/*
 * Selects w:sdt blocks whose w:alias value is codeexample_plain and tags them for plain code
 * example highlighting. It uses the same base class check and tagging as the MATLAB variant.
 */
package com.mathworks.mde.liveeditor.comparison.customization.codeexamplecustomization;

import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

public class PlainCodeExampleCustomizer extends CodeExampleCustomizer
{
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canCustomizeNode( final ComparisonNode node )
    {
        return needsCodeExampleCustomization( node,
                                              "codeexample_plain" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void customizeNode( final ComparisonNode node,
                               final Side side )
    {
        // The tag is the same for either side.
        tagCodeExampleNode( node,
                            "mlx_comp_plain_code_example_content" );
    }
}

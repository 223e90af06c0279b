package com.mathworks.mde.liveeditor.comparison.customization.codeexamplecustomization;

import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.util.NodeUtils;

/**
 * Customizes DOM nodes to be displayed in comparison documents.
 *
 * Subclasses pass a string literal identifying the style (alias) whose contents should
 * be tagged and override {@link #canCustomizeNode(ComparisonNode)} to check if the node
 * being visited contains content which should be considered for highlighting.
 */
public class CodeExampleCustomizer implements DOMNodeCustomizer
{
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canCustomizeNode( final ComparisonNode node )
    {
        // The base accepts every node but customizeNode does nothing, so the base alone never
        // changes a node; subclasses narrow this check and supply the tagging.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void customizeNode( final ComparisonNode node,
                               final Side side )
    {
    }

    /**
     * Checks if the given node matches the tag and style (alias) for code example color
     * customization.
     *
     * @param node  the node to check for customization
     * @param alias the alias to identify the code example
     * @return {@code true} if the styles match and customization is needed,
     * {@code false} otherwise
     */
    protected boolean needsCodeExampleCustomization( final ComparisonNode node,
                                                     final String alias )
    {
        // Stays false for any tag other than "w:sdt", so only content controls can be tagged.
        boolean needsCodeExampleColorCustomization = false;
        try
        {
            /*
             * If the node is a document section or block, check its style to determine
             * how it should be customized - a ClassCastException will be thrown if it
             * receives any other node type because they lack the proper children.
             */
            if( node.getTagName().equals( "w:sdt" ) )
            {
                // The alias is looked for only under the first child, not anywhere else in the
                // node.
                final ComparisonNode aliasNode =
                        (ComparisonNode)NodeUtils.getFirstChildNodeByTagName( node.getFirstChild(),
                                                                              "w:alias" );
                // A missing "w:alias" child means the node is not a code example, not an error.
                if( aliasNode != null
                        && isCodeExample( aliasNode, alias ) )
                {
                    needsCodeExampleColorCustomization = true;
                }
            }
        }
        catch( final ClassCastException e )
        {
            // Such nodes need no customization.
            return false;
        }
        return needsCodeExampleColorCustomization;
    }

    /**
     * Checks if the given node represents code example content for the given alias.
     *
     * @param aliasNode the node to check for the specified alias
     * @param alias     the alias to identify the code example
     * @return {@code true} if the node matches that for the code example
     */
    private boolean isCodeExample( final ComparisonNode aliasNode,
                                   final String alias )
    {
        // Exact, case-sensitive match, so "codeexample_matlab" and "codeexample_plain" never match
        // each other.
        return aliasNode.getAttribute( "w:val" )
                        .equals( alias );
    }

    /**
     * Applies the attribute tag for code example workflow comparison highlighting to the
     * contents of the given node without affecting the display order of the node.
     *
     * @param node                    the node for which the contents will be tagged
     * @param codeExampleContentStyle the attribute to which the content will be tagged
     */
    protected void tagCodeExampleNode( final ComparisonNode node,
                                       final String codeExampleContentStyle )
    {
        // Only adds an attribute with value "true"; children and sibling order are untouched, so
        // the node keeps its place in the display.
        node.setAttribute( codeExampleContentStyle, "true" );
    }
}

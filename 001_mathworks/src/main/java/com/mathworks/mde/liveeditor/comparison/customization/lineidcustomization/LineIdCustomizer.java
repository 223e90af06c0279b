package com.mathworks.mde.liveeditor.comparison.customization.lineidcustomization;

import com.mathworks.comparisons.util.Side;
import com.mathworks.mde.liveeditor.comparison.DocumentInfoManager;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonNodeUtilities;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;

import org.w3c.dom.Document;

/**
 * Customizes DOM nodes to be displayed in comparison documents by attaching line IDs.
 */
public class LineIdCustomizer implements DOMNodeCustomizer
{
    /**
     * Shared with the factory and every customizer it creates, so line counters carry across nodes
     * of the same document.
     */
    private final DocumentInfoManager localDocumentInfoManager;

    public LineIdCustomizer(final DocumentInfoManager localDocumentInfoManager)
    {
        this.localDocumentInfoManager = localDocumentInfoManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canCustomizeNode( final ComparisonNode node )
    {
        return needsLineIdCustomization( node );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void customizeNode( final ComparisonNode node,
                               final Side side )
    {
        doLineIdCustomization( node );
    }

    /**
     * Checks whether the given node requires line Id customization
     *
     * @param node the node to check
     * @return {@code true} if the node requires line Id customization, and
     * {@code false} if not
     */
    private boolean needsLineIdCustomization( final ComparisonNode node )
    {
        // If this node is a section break, then we need to increment the line ID because
        // it counts as a line in the document.
        if( isSectionBreakNode( node ) )
        {
            // Checked before the tag name, so a section-break paragraph counts as a line even
            // though it would fail the paragraph rules below.
            return true;
        }
        final String tagName = node.getTagName();
        if( tagName.equals( "w:sdt" ) )
        {
            // Every content control counts as one line, whatever its content.
            return true;
        }
        if( tagName.equals( "w:p" ) )
        {
            // A paragraph counts only if it passes the new-line rules; other tags never get a line
            // ID.
            return isParagraphNewLine( node );
        }
        return false;
    }

    /**
     * In Word MLX, section breaks look like { w:p -> w:pPr -> w:sectPr }, so we need to
     * increment the line ID for a node that looks like this
     */
    private boolean isSectionBreakNode( final ComparisonNode node )
    {
        // Checks that the node looks like <node> -> <child> -> <grandChild>
        if( node.getFirstChild() != null
                && node.getFirstChild()
                       .getFirstChild() != null )
        {
            // The grandchild may be a non-element node such as text; the cast then fails and the
            // node is treated as no section break.
            try
            {
                final ComparisonNode grandChildNode =
                        (ComparisonNode)node.getFirstChild()
                                            .getFirstChild();
                return grandChildNode.getTagName()
                                     .equals( "w:sectPr" );
            }
            catch( final ClassCastException e )
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Checks whether the specified node represents a new line in Word MLX
     */
    private boolean isParagraphNewLine( final ComparisonNode node )
    {
        // A combined list paragraph always counts as a new line
        if( node.getAttribute( "mlx_comp_list_paragraph" )
                .equals( "true" ) )
        {
            // Checked first because a combined list paragraph holds a numId copy and list lines
            // instead of a style node, so the style checks below would reject it.
            return true;
        }
        // A detached node is never a line.
        final ComparisonNode parentNode = (ComparisonNode)node.getParentNode();
        if( parentNode == null )
        {
            return false;
        }
        final ComparisonNode firstChild = (ComparisonNode)node.getFirstChild();
        if( firstChild == null )
        {
            return false;
        }

        // A paragraph without a style node is not counted, even under "w:body".
        final ComparisonNode styleNode =
                MLXComparisonNodeUtilities.getStyleNodeWithinNode( node );
        if( styleNode == null )
        {
            return false;
        }

        // In Word MLX, a new line is represented by a 'w:p' node that is a child node of
        // a 'w:body' or a 'mc:Choice', and whose style is not equal to code
        return ( parentNode.getTagName()
                           .equals( "w:body" )
                || parentNode.getTagName()
                             .equals( "mc:Choice" ) )
                && !styleNode.getAttribute( "w:val" )
                             .equals( "code" );
    }

    /**
     * Do the line Id customization on the specified node
     */
    private void doLineIdCustomization( final ComparisonNode node )
    {
        // Associate a line id with the current line in the document
        final Document ownerDocument = node.getOwnerDocument();
        // The ID is read before the increment, so the first counted line of a document gets the
        // manager's starting value and each later line gets the next one, e.g. 0, 1, 2 if counting
        // starts at 0.
        node.setAttribute( "mlx_comp_line_id",
                           String.valueOf( localDocumentInfoManager.getCurrentDocLineId(ownerDocument) ) );

        // When a new line is encountered in the document, increase the current line id
        // for this document.
        localDocumentInfoManager.incrementDocLineId( ownerDocument );
    }
}

package com.mathworks.mde.liveeditor.comparison.customization.listcustomization;

import com.mathworks.comparisons.util.Side;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonNodeUtilities;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.util.NodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.dom.xercesimpl.ElementImpl;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Customizes DOM nodes to be displayed in comparison documents by combining list
 * paragraphs.
 */
public class ListCustomizer implements DOMNodeCustomizer
{
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canCustomizeNode( final ComparisonNode node )
    {
        // Only list-styled paragraphs are taken; the merge then changes the tree around the node.
        return needsListCustomization( node );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void customizeNode( final ComparisonNode node,
                               final Side side )
    {
        doListCustomization( node );
    }

    /**
     * Checks whether the given node requires list customization
     *
     * @param node - the node to check if it requires list customization
     * @return {@code true} if the node requires list customization, and {@code false} if
     * not
     */
    private boolean needsListCustomization( final ComparisonNode node )
    {
        return isListParagraphNode( node );
    }

    /**
     * In Word MLX, a node is a list paragraph node if for example it looks like {w:p ->
     * w:pPr -> w:pStyle -> w:val = ListParagraph }.
     *
     * @param node - the node to check if it is a list paragraph
     * @return {@code true} if the node is a list paragraph node, and {@code false} if not
     */
    private boolean isListParagraphNode( final ComparisonNode node )
    {
        return MLXComparisonNodeUtilities.isParagraphWithCorrectStyle( node,
                                                                       "ListParagraph" );
    }

    /**
     * In Word MLX, consecutive list paragraph nodes that have the same 'numId' are
     * combined into this node, each as a separate list line.
     */
    private void doListCustomization( final ComparisonNode node )
    {
        // A list paragraph looks like { w:p -> w:pPr -> w:numPr -> w:numId -> w:val }.
        // The following siblings that are list paragraphs with the same 'numId' as this
        // node are merged into it.
        final ComparisonNode numIdNode = getNumIdNode( node );
        // A list paragraph without a numId is left untouched, unmerged and unmarked.
        if( numIdNode == null )
        {
            return;
        }
        final String numId = numIdNode.getAttribute( "w:val" );
        // Copied before the children are removed, because removing them takes the original numId
        // node away with its "w:pPr".
        final ElementImpl numIdCopy = (ElementImpl)numIdNode.cloneNode( true );
        // Built before the children are removed, so this node's own content becomes the first list
        // line.
        final ElementImpl listLine = createListLineForListParagraph( node );

        // Remove this node's children node and make this node the base node where we are
        // combining the paragraph content which would otherwise have been split into
        // lines. We have to move the numId info to the base node as the base has no
        // content at this point
        final NodeList childNodes = node.getChildNodes();
        // Always removes index 0 because the list is live and shrinks with every removal.
        while( childNodes.getLength() > 0 )
        {
            node.removeChild( childNodes.item( 0 ) );
        }
        // This flag makes the line ID customizer count the merged node as one new line.
        node.setAttribute( "mlx_comp_list_paragraph",
                           "true" );
        // The numId copy is the first child so the node keeps its numId after the merge, ahead of
        // the list lines.
        node.appendChild( numIdCopy );
        node.appendChild( listLine );

        // Traverse this list paragraph node's siblings
        final ElementImpl parentNode = (ElementImpl)node.getParentNode();
        // Siblings are walked only forward; an earlier list paragraph of the same list is not
        // merged back.
        ElementImpl nextSibling = (ElementImpl)node.getNextSibling();
        while( nextSibling != null
                && isListParagraphNode( nextSibling ) )
        {
            // Get the numId node of this sibling
            final ComparisonNode nextNumIdNode = getNumIdNode( nextSibling );
            if( nextNumIdNode == null )
            {
                // A sibling without a numId ends the run, so later same-list paragraphs stay
                // separate.
                break;
            }
            final String nextNumId = nextNumIdNode.getAttribute( "w:val" );

            // Check if the numId of this sibling is the same as that of this list
            // paragraph node. If it is not, then the siblings have ended.
            if( nextNumId.isEmpty()
                    || !numId.equals( nextNumId ) )
            {
                break;
            }

            // If we get to this code, then this node has the same numID as that of the
            // original list paragraph node. Now we are combining the paragraph contents
            // of this sibling to the list paragraph node
            node.appendChild( createListLineForListParagraph( nextSibling ) );

            // Remove the node we just copied content from so it doesn't appear twice in
            // the final output
            final ElementImpl listParagraphNodeToRemove = nextSibling;
            // The next sibling is taken before removal, since a removed node no longer has one.
            nextSibling = (ElementImpl)nextSibling.getNextSibling();
            parentNode.removeChild( listParagraphNodeToRemove );
        }
    }

    /**
     * In our model representation for word documents, {w:p -> w:pPr -> w:numPr ->
     * w:numId -> w:val} is a sub-tree that represents the paragraph node and its
     * attribute which is the 'numId'.
     *
     * @param node - we traverse this node to get the node holding the 'numId'.
     * @return - the 'w:numId' node, or {@code null} if there is none.
     */
    private ComparisonNode getNumIdNode( final ComparisonNode node )
    {
        // Assumes the first child is the "w:pPr" element; any other first child yields no numId.
        final ComparisonNode numPrNode =
                getFirstChildWithTag( (ComparisonNode)node.getFirstChild(),
                                      "w:numPr" );
        if( numPrNode == null )
        {
            return null;
        }
        return getFirstChildWithTag( numPrNode,
                                     "w:numId" );
    }

    /**
     * Creates a list line holding copies of all the children nodes of the given list
     * paragraph node. A list line looks like {mlx_comp_list_line *all the children nodes
     * from the list paragraph node including w:pPr etc}.
     */
    private ElementImpl createListLineForListParagraph( final ComparisonNode node )
    {
        // The list line is made in the node's own document so it can be appended there without
        // import.
        final Document ownerDocument = node.getOwnerDocument();
        final ElementImpl listLine =
                new ElementImpl( (CoreDocumentImpl)ownerDocument,
                                 "mlx_comp_list_line" );
        final NodeList childNodes = node.getChildNodes();

        // Every child must be an element; a text child fails the cast.
        for( int i = 0; i < childNodes.getLength(); i++ )
        {
            final ElementImpl clonedChild =
                    (ElementImpl)( (ElementImpl)childNodes.item( i ) ).cloneNode( true );
            listLine.appendChild( clonedChild );
        }

        return listLine;
    }

    /**
     * Get the first child node by the provided tag name.
     */
    private ComparisonNode getFirstChildWithTag( final ComparisonNode node,
                                                 final String tagName )
    {
        // Only direct children are looked at, one level down.
        return (ComparisonNode)NodeUtils.getFirstChildNodeByTagName( node,
                                                                    tagName );
    }
}

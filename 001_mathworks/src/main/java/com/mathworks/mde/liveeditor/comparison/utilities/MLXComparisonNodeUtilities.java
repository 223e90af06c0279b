package com.mathworks.mde.liveeditor.comparison.utilities;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

/**
 * The <b>MLXComparisonNodeUtilities</b> class is responsible for common node utilities/operations
 * on ComparisonNodes.<br>
 */

public class MLXComparisonNodeUtilities {

    private MLXComparisonNodeUtilities() {}

    /**
     * Follow the chain of first children from the given node and return the first style node
     * found, or null if there is none.
     */
    public static ComparisonNode getStyleNodeWithinNode(ComparisonNode runNode) {
        ComparisonNode styleNode = null;
        ComparisonNode currNode = runNode;
        // The walk only descends through first children and never visits siblings. A style node
        // that is not at the head of its parent is therefore missed, and null is returned.
        while(currNode!=null) {
            ComparisonNode firstChild = (ComparisonNode)currNode.getFirstChild();
            if(firstChild!=null && firstChild.getTagName().equals(MLXComparisonUtils.STYLE_TAG)) {
                styleNode = firstChild;
                break;
            }
            // When the chain reaches a leaf, firstChild is null and the loop ends.
            currNode = firstChild;
        }

        return styleNode;
    }

    /**
     * Return true if the given node is a paragraph with the correct style value.
     *  <pre>
     *      {@code
     *        <w:p>
     *          <w:pPr>
     *            <w:pStyle w:val="<style>"/>
     *          </w:pPr>
     *          ...
     *        </w:p>
     *      }
     *    </pre>
     */
    public static boolean isParagraphWithCorrectStyle(ComparisonNode node, String correctStyle) {
        try {

            // The null checks come before any tag or cast work, so empty or shallow nodes return
            // false instead of throwing NullPointerException.
            if(node == null || node.getFirstChild()==null || (node.getFirstChild()).getFirstChild()==null) {
                return false;
            }

            // Check that node is a paragraph
            if(!node.getTagName().equals(MLXComparisonUtils.PARAGRAPH_TAG)) {
                return false;
            }

            // Only the first grandchild (first child of w:pPr) is checked. A paragraph whose pPr
            // lists another property before w:pStyle is reported as not matching.
            ComparisonNode paragraphProperties = (ComparisonNode)(node.getFirstChild()).getFirstChild();

            // Check that paragraph has a style node with correct value
            return paragraphProperties.getTagName().equals(MLXComparisonUtils.STYLE_TAG)
                    && paragraphProperties.getAttribute(MLXComparisonUtils.VALUE_ATTR).equals(correctStyle);

        } catch(ClassCastException e) { return false; }
    }

}

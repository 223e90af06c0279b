package com.mathworks.mde.liveeditor.comparison.customization.tableofcontentscustomization;

import com.mathworks.comparisons.util.Side;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonUtils;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.util.NodeUtils;

/**
 * The <b>TableOfContentsCustomizer</b> differentiates nodes that contain table of contents
 * content.
 */

public class TableOfContentsCustomizer implements DOMNodeCustomizer{

    /**
     * The customizer holds no state, so one instance can serve any number of nodes.
     */
    public TableOfContentsCustomizer() {

    }

    /**
     * (inherited from DOMNodeCustomizer) Return true if this customizer should differentiate
     * the node.
     */
    @Override
    public boolean canCustomizeNode(ComparisonNode node) {
        return needsTocCustomization(node);
    }

    /**
     * (inherited from DOMNodeCustomizer) Differentiate table of contents nodes.
     */
    @Override
    public void customizeNode(ComparisonNode node, Side side) {
        tagTocNode(node);
    }

    /**
     * Return true if this node should be tagged as table of contents content.
     * <pre>
     *     {@code
     *      <w:sdt>
     *       <w:sdtPr>
     *         <w:docPartObj>
     *           <w:docPartGallery w:val="Table of Contents"/>
     *           <w:docPartUnique/>
     *         </w:docPartObj>
     *       </w:sdtPr>
     *       <w:sdtContent>
     *         <w:p>
     *           <w:pPr>
     *             <w:pStyle w:val="TOCHeading"/>
     *           </w:pPr>
     *           ...
     *         </w:p>
     *         <w:p w:rsidR="00BF0D69" w:rsidRDefault="00BF0D69">
     *           <w:r>
     *             <w:fldChar w:fldCharType="begin"/>
     *           </w:r>
     *           ...
     *         </w:p>
     *         <w:p w:rsidR="00BF0D69" w:rsidRDefault="00BF0D69">
     *           <w:r>
     *             <w:fldChar w:fldCharType="end"/>
     *           </w:r>
     *         </w:p>
     *       </w:sdtContent>
     *     </w:sdt>
     *   }
     * </pre>
     */
    private boolean needsTocCustomization(ComparisonNode node) {
        // A child that is not a ComparisonNode raises ClassCastException. That is treated as "not
        // a table of contents" rather than failing the whole customization pass.
        try {

            boolean needsCustomization = false;

            // Ensure node is a sdt node
            if(node.getTagName().equals(MLXComparisonUtils.SDT_TAG)) {

                // Should have sdt property with doc object node
                ComparisonNode sdtProperties = (ComparisonNode)NodeUtils.getFirstChildNodeByTagName(node.getFirstChild(), MLXComparisonUtils.DOC_PART_OBJ_TAG);

                // Only the first w:docPartObj found under the first child is used; any later ones
                // are never examined.
                if(sdtProperties!=null) {
                    ComparisonNode docPart = (ComparisonNode)NodeUtils.getFirstChildNodeByTagName(sdtProperties, MLXComparisonUtils.DOC_PART_GALLERY_TAG);

                    // Doc part object should have doc part gallery node with value "Table of Contents"
                    if(docPart!=null && docPart.getAttribute(MLXComparisonUtils.VALUE_ATTR).equals(MLXComparisonUtils.ELEMENT_TYPE_TOC))
                        needsCustomization = true;
                }
            }

            return needsCustomization;

        } catch(ClassCastException e) { return false; }
    }

    /**
     * Tag the given node as table of contents content.
     */
    private void tagTocNode(ComparisonNode node) {
        // The marker attribute is stored as the string "true" on the sdt node itself, not on its
        // paragraphs. Calling this twice just sets the same value again.
        node.setAttribute(MLXComparisonUtils.TOC_CONTENT_ATTR, "true");
    }

}

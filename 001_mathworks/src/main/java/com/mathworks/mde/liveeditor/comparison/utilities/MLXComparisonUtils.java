/*
 * Holds the tag, attribute and value names that the Live Editor comparison code uses to recognise
 * Word markup and its own mlx_comp_ sub-nodes, together with static helpers built on them.
 * createMLXComparisonSource wraps a raw source, logging and returning null when its file is
 * missing; createMLXComparison then pairs the OPC parts of two such sources, reads each side's
 * document relationships and bundles it all into an MLXComparison. The isMatchOn helpers test both
 * snippets of a two-source difference against one tag or attribute value, with getAttributeValue
 * doing the attribute lookup. The remaining helpers build an id query fragment and map custom text
 * to and from prefixed node tags.
 */
package com.mathworks.mde.liveeditor.comparison.utilities;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.log.SingletonComparisonLogger;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.opc.CollectionPartSourceRetriever;
import com.mathworks.comparisons.opc.IgnoreCasePartMatcher;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.FileUtils;
import com.mathworks.comparisons.util.Side;
import com.mathworks.mde.liveeditor.comparison.MLXComparison;
import com.mathworks.mde.liveeditor.comparison.MLXComparisonSource;
import com.mathworks.mde.liveeditor.comparison.MLXFileReader;
import com.mathworks.mde.liveeditor.comparison.MLXRootPartDiffSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.TwoSourceCustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.opc.DefaultPartComparisonFactory;
import com.mathworks.toolbox.rptgenxmlcomp.opc.OPCPartNodeFactory;
import com.mathworks.toolbox.rptgenxmlcomp.opc.PartComparisonDispatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;

/**
 * The <b>MLXComparisonUtils</b> class is responsible for utility functions used by the various
 * components of the Live Editor ComparisonUtils framework.
 */

public class MLXComparisonUtils {

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private MLXComparisonUtils() {}


    // ==============================================================================
    // Public Constants

    /** Live Editor-related tags used in comparison components **/
    public static final String MLX_PREFIX = "mlx_comp_";
    /**
     * convertTextToNodeTag adds this prefix and convertNodeTagToText strips it, so "abc" becomes
     * "mlx_comp_custom_text_abc".
     */
    public static final String CUSTOM_TEXT_TAG_PREFIX = MLX_PREFIX + "custom_text_";

    /** Word-related tags used in comparison components **/
    public static final String DOCUMENT_TAG = "w:document";
    /**
     * Word XML element names, compared against node tag names with exact, case-sensitive equals
     * calls.
     */
    public static final String BODY_TAG = "w:body";
    /**
     * A table of contents block is an sdt whose sdtPr holds a docPartObj with a docPartGallery
     * whose value equals ELEMENT_TYPE_TOC.
     */
    public static final String SDT_TAG = "w:sdt";
    public static final String ALTERNATE_CONTENT = "mc:AlternateContent";
    public static final String CHOICE = "mc:Choice";
    public static final String SDT_CONTENT_TAG = "w:sdtContent";
    public static final String SDT_PROPERTIES_TAG = "w:sdtPr";
    public static final String ALIAS_TAG = "w:alias";
    public static final String DOC_PART_OBJ_TAG = "w:docPartObj";
    public static final String DOC_PART_GALLERY_TAG = "w:docPartGallery";
    public static final String PARAGRAPH_TAG = "w:p";
    public static final String TEXT_RUN_TAG = "w:r";
    public static final String TEXT_TAG = "w:t";
    public static final String CUSTOM_XML_TAG = "w:customXml";
    public static final String CUSTOM_XML_PROPERTIES_TAG = "w:customXmlPr";
    public static final String LIVE_APP_LINE_TAG = "LiveAppLine";
    public static final String HYPERLINK_TAG = "w:hyperlink";
    public static final String PARAGRAPH_PROPERTIES_TAG = "w:pPr";
    /**
     * getStyleNodeWithinNode and isParagraphWithCorrectStyle look for this tag and read its
     * VALUE_ATTR as the style name.
     */
    public static final String STYLE_TAG = "w:pStyle";
    public static final String TEXT_RUN_PROPERTIES_TAG = "w:rPr";
    public static final String NUM_PROPERTIES_TAG = "w:numPr";
    public static final String NUM_ID_TAG = "w:numId";
    public static final String SECTION_TAG = "w:sectPr";
    public static final String ATTR_TAG ="w:attr";
    public static final String ALIGNMENT_TAG ="w:jc";
    public static final String BOOKMARK_START_TAG ="w:bookmarkStart";
    public static final String BOOKMARK_END_TAG ="w:bookmarkEnd";

    /** Tags specific to sub nodes of the comparison framework **/
    public static final String LIST_PARAGRAPH_LINE_TAG = MLX_PREFIX + "list_line";
    public static final String COMBINED_CODE_TAG = MLX_PREFIX + "combined_code";
    public static final String CODE_LINE_MAP_TAG = MLX_PREFIX + "code_line_map";
    public static final String CODE_CONTENTS_TAG = MLX_PREFIX + "code_contents";
    public static final String APP_CODE_TAG = MLX_PREFIX + "app_code";
    public static final String APP_COMBINED_CODE_TAG = MLX_PREFIX + "app_combined_code";
    public static final String APP_CONTENTS_TAG = MLX_PREFIX + "app_code_contents";

    /** Attributes specific to sub nodes of the comparison framework **/
    public static final String LINE_ID_ATTR = MLX_PREFIX + "line_id";
    public static final String CODE_LINE_ATTR = MLX_PREFIX + "code_line";
    public static final String LIVE_APP_LINE = MLX_PREFIX + "live_app_line";
    public static final String LIVE_APP_IDENTIFIER_ATTR = MLX_PREFIX+"live_app_identifier";
    public static final String LIVE_APP_CONTENT_ATTR = MLX_PREFIX+"liveapp_content";
    public static final String DOC_LINE_ATTR = MLX_PREFIX + "doc_line";
    public static final String LIST_PARAGRAPH_ATTR = MLX_PREFIX + "list_paragraph";
    /**
     * TableOfContentsCustomizer sets this attribute to "true" on an sdt node once it has
     * recognised it as a table of contents.
     */
    public static final String TOC_CONTENT_ATTR = MLX_PREFIX+"toc_content";
    public static final String PLAIN_CODE_EXAMPLE_CONTENT_ATTR = MLX_PREFIX+"plain_code_example_content";
    public static final String MATLAB_CODE_EXAMPLE_CONTENT_ATTR = MLX_PREFIX+"matlab_code_example_content";
    /** Attributes shared across the comparison framework **/
    public static final String NAME_ATTR = "w:name";
    /**
     * Read from docPartGallery and pStyle nodes and compared with the style and element type
     * values below.
     */
    public static final String VALUE_ATTR = "w:val";
    public static final String APP_IDENTIFIER_ATTR = "appIdentifier";
    public static final String NUM_CODE_LINES_ATTR = "numOfCodeLines";
    public static final String DOC_LOCATION_ATTR = "w:docLocation";
    public static final String ELEMENT_ATTR = "w:element";
    public static final String ANCHOR_ATTR = "w:anchor";
    public static final String RELATIONSHIP_ID_VALUE = "relationshipId";

    /** Values specific to sub nodes of the comparison framework **/
    public static final String PARAGRAPH_STYLE_CODE = "code";
    public static final String PARAGRAPH_STYLE_TEXT = "text";
    public static final String PARAGRAPH_STYLE_TITLE = "title";
    public static final String PARAGRAPH_STYLE_HEADING = "heading";
    public static final String PARAGRAPH_STYLE_HEADING2 = "heading2";
    public static final String PARAGRAPH_STYLE_HEADING3 = "heading3";
    public static final String PARAGRAPH_STYLE_LISTPARAGRAPH = "ListParagraph";
    public static final String PARAGRAPH_STYLE_TOC_HEADING = "TOCHeading";
    public static final String PARAGRAPH_STYLE_TOC_ENTRY = "TOC1";

    public static final String ELEMENT_TYPE_EQUATION = "equation";
    public static final String ELEMENT_TYPE_IMAGE = "image";
    public static final String ELEMENT_TYPE_LIVE_CONTROL = "livecontrol";
    public static final String ELEMENT_TYPE_CODE_EXAMPLE_MATLAB = "codeexample_matlab";
    public static final String ELEMENT_TYPE_CODE_EXAMPLE_PLAIN = "codeexample_plain";
    /**
     * Compared exactly, case included, with the docPartGallery value, so "table of contents" would
     * not match.
     */
    public static final String ELEMENT_TYPE_TOC = "Table of Contents";

    public static final String TYPE_SAME = "same";
    public static final String TYPE_EDIT = "edit";
    public static final String TYPE_INSERT = "insertion";
    public static final String TYPE_DELETE = "deletion";

  /**
     * Create the MLXComparisonSource for the given source.
     */
    public static MLXComparisonSource createMLXComparisonSource(ComparisonSource source) {

        // Stays null when the constructor throws, and that null is what the caller receives.
        MLXComparisonSource mlxSource = null;
        try {
            // The constructor can throw FileNotFoundException, which is caught below.
            mlxSource = new MLXComparisonSource(source);
        } catch (FileNotFoundException e) {
            // The failure is only logged at SEVERE level, so callers get null rather than an
            // exception and have to check for it.
            SingletonComparisonLogger.getInstance().log(Level.SEVERE, e);
        }

        return mlxSource;
    }

    /**
     * Create the MLXComparison for the parsed node trees of the two sources.
     */
    public static MLXComparison createMLXComparison(MLXComparisonSource leftSource,
                                                    MLXComparisonSource rightSource,
                                                    File htmlDirectory,
                                                    ComparisonDataType dataType,
                                                    ComparisonParameterSet paramSet,
                                                    XMLComparisonFilterState filters,
                                                    ComparisonServiceSet services) throws IOException {

        // Set services for ComparisonParams
        paramSet.setValue(CParameterServiceSet.getInstance(), services);

        // Match parts using the MLX part comparison factory
        MLXFileReader.Factory fileReaderFactory = new MLXFileReader.Factory();
        // One retriever built on the MLX file reader factory lists the parts of both sources, so
        // both sides are read the same way.
        CollectionPartSourceRetriever multiSourceRetriever = new CollectionPartSourceRetriever(fileReaderFactory);
        // One root part diff set per side, handed to DefaultPartComparisonFactory in left, right
        // order.
        MLXRootPartDiffSet leftPart = new MLXRootPartDiffSet();
        MLXRootPartDiffSet rightPart = new MLXRootPartDiffSet();
        // IgnoreCasePartMatcher pairs left and right parts and DefaultPartComparisonFactory builds
        // a comparison for each pair; matchParts returns the resulting collection as a raw
        // Collection.
        Collection diffSets = new PartComparisonDispatcher(
                                                     new IgnoreCasePartMatcher(),
                                                     new DefaultPartComparisonFactory(leftPart, rightPart, new OPCPartNodeFactory())
                                                 ).matchParts(multiSourceRetriever.getParts(leftSource), multiSourceRetriever.getParts(rightSource));

        // Get relationships
        Collection leftRels = MLXFileReader.getDocumentRelationships(FileUtils.convertComparisonSourceToFile(leftSource));
        // Relationships are read from each source converted to a File, independently of the part
        // matching above.
        Collection rightRels = MLXFileReader.getDocumentRelationships(FileUtils.convertComparisonSourceToFile(rightSource));

        // paramSet already carries the services set at the start; the handler built from dataType
        // is cast to the CustomizationHandler type this constructor takes.
        return new MLXComparison(leftSource, rightSource, diffSets, htmlDirectory, paramSet, filters, (CustomizationHandler) new TwoSourceCustomizationHandler(dataType), leftRels, rightRels);
    }

    /**

     * Returns true if the two side nodes in the given difference represent nodes with the same tag.
     */
    public static boolean isMatchOnTag(TwoSourceDifference<LightweightNode> difference, String tag) {
        // Starts false, so every early return below reports no match.
        boolean matchesTags = false;

        if(difference == null) return matchesTags;

        // The LEFT snippet is treated as the latest node and the RIGHT snippet as the parent.
        LightweightNode latestNode = difference.getSnippet(Side.LEFT);
        LightweightNode parentNode = difference.getSnippet(Side.RIGHT);

        if(latestNode == null && parentNode == null) return matchesTags;

        String latestTag = latestNode == null ? null : latestNode.getTagName();
        String parentTag = parentNode == null ? null : parentNode.getTagName();

        // When both tags are null the result is false, so at least one side must carry a tag.
        if(latestTag == null && parentTag == null) return matchesTags;

        // A missing node or tag on one side does not block a match: left "w:p" with a null right
        // node gives true, while left "w:p" and right "w:r" gives false.
        if((latestTag == null || latestTag.equals(tag)) &&
           (parentTag == null || parentTag.equals(tag)))
            matchesTags = true;

        return matchesTags;
    }

    /**
     * Return true if the two side nodes in the given difference represents nodes with the same attribute.
     */
    public static boolean isMatchOnAttribute(TwoSourceDifference<LightweightNode> difference, String attributeName, String attributeValue) {
        // Starts false, so each early return below reports no match.
        boolean matchesAttributes = false;

        if(difference == null) return matchesAttributes;

        LightweightNode latestNode = difference.getSnippet(Side.LEFT);
        LightweightNode parentNode = difference.getSnippet(Side.RIGHT);

        if(latestNode == null && parentNode == null) return matchesAttributes;

        // getAttributeValue gives null both for a null node and for a missing attribute, so the
        // two cases are treated alike below.
        String latestValue = getAttributeValue(latestNode, attributeName);
        String parentValue = getAttributeValue(parentNode, attributeName);

        // When neither side has the attribute, the result is false.
        if(latestValue == null && parentValue == null) return matchesAttributes;

        // Same rule as isMatchOnTag: looking for "code", a left value of "code" with the attribute
        // absent on the right matches, but "code" against "text" does not.
        if((latestValue == null || latestValue.equals(attributeValue)) &&
           (parentValue == null || parentValue.equals(attributeValue)))
                matchesAttributes = true;

        return matchesAttributes;
    }

    /**
     * Return the value of the given attribute on the node.
     */
    public static String getAttributeValue(LightweightNode node, String attributeName) {

        // A null node gives null, which the isMatchOn helpers treat as a missing side.
        if(node == null) return null;

        Collection<? extends LightweightParameter> allParams = node.getAllParameters();
        // Linear scan with an exact name match; the first matching parameter wins, so a later
        // duplicate name is never returned.
        for(LightweightParameter param : allParams) {
            if(param.getName().equals(attributeName))
                return param.getValue();
        }

        // No parameter has that name.
        return null;
    }

    /**
     * Build and return the query string for the given unique id for the given key.
     */
    public static String getIdQueryString(MLXComparisonSource source, String key) {
        // The unique key is inserted as it is, with no escaping; for key "id" and unique key "42"
        // the result is "&id=42", ready to append to an existing query string.
        String idValue = source.getUniqueKey();
        return("&" + key + "=" + idValue );
    }

    /**
     * Return the node tag representative of the given custom text.
     */
    public static String convertTextToNodeTag(String text) {
        // The text is not checked or escaped: "abc" maps to "mlx_comp_custom_text_abc", and by
        // Java string concatenation a null text gives "mlx_comp_custom_text_null".
        return CUSTOM_TEXT_TAG_PREFIX + text;
    }

    /**
     * Return the custom text representative of the given node tag.
     */
    public static String convertNodeTagToText(String tag) {
        // String.replace removes every occurrence of the prefix, not only a leading one;
        // "mlx_comp_custom_text_abc" gives "abc", and a tag without the prefix comes back
        // unchanged.
        return tag.replace(CUSTOM_TEXT_TAG_PREFIX, "");
    }

}

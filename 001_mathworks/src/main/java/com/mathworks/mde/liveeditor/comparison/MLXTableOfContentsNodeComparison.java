/*
 * Compares table-of-contents nodes as multiline text, ignoring formatting. Each node becomes its
 * heading line, followed by one line per entry. The heading joins the run texts of the first
 * TOCHeading-styled paragraph under w:sdtContent. The entries are the link texts of the first
 * TOC1-styled paragraph there.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.List;

public class MLXTableOfContentsNodeComparison extends MLXTextBasedMultilineNodeComparison {
    public MLXTableOfContentsNodeComparison(final TwoSourceDifference<LightweightNode> difference) {
        super(difference);
    }

    @Override
    protected String convertToStringRepresentation(final LightweightNode toc) {
        final String headingString = getHeadingString(toc);
        final List<String> entryStrings = getEntryStrings(toc);

        final StringBuilder sb = new StringBuilder();
            
        // The heading line is always written, so a table with no heading paragraph starts with a
        // bare newline.
        sb.append(headingString).append("\n");

        // Each entry is put on its own line. For example, "Intro" and "Setup" become
        // "Intro\nSetup\n".
        for (String entry : entryStrings) {
            sb.append(entry).append("\n");
        }

        return sb.toString();
    }

    @Override
    protected void initializeResources() {}

    @Override
    protected boolean formattingDifferent(final TwoSourceDifference<TextSnippet> chunkDataPair,
                               final int subIndex,
                               final int leftNodeCount,
                               final int rightNodeCount) {
        // Always false, so only text changes count as differences for this node type.
        return false;
    }

    private String getHeadingString(final LightweightNode toc) {
        // The node must have a w:sdtContent child, since findContentParagraph reads its children
        // without a null check.
        final LightweightNode sdtContent = toc.getChild("w:sdtContent");
        final LightweightNode heading = findContentParagraph(sdtContent, "TOCHeading");
        if (heading == null) {
            return "";
        }

        final List<LightweightNode> headingChildren = heading.getChildren();

        final StringBuilder sb = new StringBuilder();
        for (LightweightNode headingChild : headingChildren) {
            // Only w:r runs add text, and each needs a w:t child; other children such as paragraph
            // properties are skipped.
            if (headingChild.getTagName().equals("w:r")) {
                sb.append(headingChild.getChild("w:t").getValue());
            }
        }

        return sb.toString();
    }

    private List<String> getEntryStrings(final LightweightNode toc) {
        final LightweightNode sdtContent = toc.getChild("w:sdtContent");
        final LightweightNode entryParagraph = findContentParagraph(sdtContent, "TOC1");

        List<String> entries = new ArrayList<String>();

        // With no TOC1 paragraph the list is empty, and the text is just the heading line.
        if (entryParagraph == null) {
            return entries;
        }

        final List<LightweightNode> children = entryParagraph.getChildren();

        for (LightweightNode child : children) {
            // Each w:hyperlink gives one entry, read from its w:r child's w:t; entries come only
            // from the single paragraph findContentParagraph returned.
            if (child.getTagName().equals("w:hyperlink")) {
                String entry = child.getChild("w:r").getChild("w:t").getValue();
                entries.add(entry);
            }
        }

        return entries;
    }

    /**
     * The first matching child wins; null when none matches.
     */
    private LightweightNode findContentParagraph(final LightweightNode sdtContent, final String styleName) {
        List<LightweightNode> children = sdtContent.getChildren();
        for (LightweightNode child : children) {
            if (isParagraphWithCorrectStyle(child, styleName)) {
                return child;
            }
        }

        return null;
    }

    /**
     * Each missing level (not a w:p, no w:pPr, no w:pStyle, no w:val) yields false; the style name
     * must match exactly, including case.
     */
    private boolean isParagraphWithCorrectStyle(final LightweightNode node, final String styleName) {
        if (node == null) {
            return false;
        }

        if (!node.getTagName().equals("w:p")) {
            return false;
        }

        final LightweightNode pPr = node.getChild("w:pPr");
        if (pPr == null) {
            return false;
        }

        final LightweightNode pStyle = pPr.getChild("w:pStyle");
        if (pStyle == null) {
            return false;
        }

        String styleAttr = MLXComparisonUtils.getAttributeValue(pStyle, "w:val");
        if (styleAttr == null) {
            return false;
        } else {
            return styleAttr.equals(styleName);
        }
    }

}

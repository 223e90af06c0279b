/*
 * Compares code example nodes as multiline text. Each node's "w:sdtContent" child is flattened to
 * one line per "w:p" paragraph, using the text under that paragraph's "w:r" and "w:t" children.
 * Formatting is never reported as different, and there are no resources to set up.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.List;

public class MLXCodeExampleNodeComparison extends MLXTextBasedMultilineNodeComparison {

    public MLXCodeExampleNodeComparison(TwoSourceDifference<LightweightNode> difference) {
        super(difference);
    }

    @Override
    protected void initializeResources() {}

    @Override
    protected String convertToStringRepresentation(LightweightNode lightweightNode) {
        final LightweightNode outerNode = lightweightNode
            .getChild("w:sdtContent");
        final StringBuilder stringBuilder = new StringBuilder();
        List<LightweightNode> children = outerNode.getChildren();
        for (LightweightNode child : children) {
            // Children other than paragraphs are skipped and add no line.
            if (child.getTagName().equals("w:p")) {
                stringBuilder.append(getText(child)).append("\n");
            }
        }
        // Drops the trailing newline; paragraphs "a" and "b" build "a\nb\n", which becomes "a\nb".
        // At least one paragraph is needed, since an empty builder gives substring(0, -1), which
        // throws StringIndexOutOfBoundsException.
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }

    @Override
    protected boolean formattingDifferent(TwoSourceDifference<TextSnippet> textSnippetDifference, int index, int beforeSequenceStart, int afterRunStart) {
        // Returning false means only text changes are reported for these nodes.
        return false;
    }

    private String getText(LightweightNode node) {
        return node.getChild("w:r").getChild("w:t").getValue();
    }

}

/*
 * Compares two list nodes as multiline text and then checks formatting inside matched text. The
 * string form joins each list line's run text with newlines. For each modified or unchanged line
 * difference, the run nodes of both sides are cached. formattingDifferent then walks a character
 * range, finds the run that covers each character on each side and compares the tag names of their
 * run properties. initializeResources reads lineDifferences and both container nodes, so those
 * must be set before it runs.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MLXListNodeComparison extends MLXTextBasedMultilineNodeComparison {

    /**
     * Keyed by line difference; filled by initializeResources and read by formattingDifferent.
     */
    Map<TwoSourceDifference<TextSnippet>, ArrayList<LightweightNode>> leftTextRunNodes;
    Map<TwoSourceDifference<TextSnippet>, ArrayList<LightweightNode>> rightTextRunNodes;

    public MLXListNodeComparison(TwoSourceDifference<LightweightNode> nodeTwoSourceDifference) {
        super(nodeTwoSourceDifference);
    }

    @Override
    protected String convertToStringRepresentation(LightweightNode node) {
        StringBuilder concatenator = new StringBuilder();
        List<LightweightNode> listLineNodes = node.getChildren();
        for (LightweightNode lineNode : listLineNodes) {
            // Children with any other tag add no line.
            if (lineNode.getTagName().equals("mlx_comp_list_line")) {
                String lineText = getTextForListLine(lineNode);
                concatenator.append(lineText).append("\n");
            }
        }

        // Drops the trailing newline, e.g. lines "a" and "bc" build "a\nbc\n" of length 5, and
        // substring(0, 4) gives "a\nbc".
        int exclusiveEndOfLastNewLine = concatenator.length() - 1;

        return concatenator.substring(0, exclusiveEndOfLastNewLine);
    }

    @Override
    protected void initializeResources() {
        leftTextRunNodes = new ConcurrentHashMap<TwoSourceDifference<TextSnippet>, ArrayList<LightweightNode>>();
        rightTextRunNodes = new ConcurrentHashMap<TwoSourceDifference<TextSnippet>, ArrayList<LightweightNode>>();
        for(TwoSourceDifference<TextSnippet> difference: lineDifferences) {
            TwoSourceDifferenceState diffState = TwoSourceDifferenceState.fromTwoDifference(difference);
            // Added or deleted lines get no cached runs; only lines present on both sides are
            // compared for formatting.
            if((diffState == TwoSourceDifferenceState.MODIFIED) || (diffState == TwoSourceDifferenceState.SAME)) {
                ArrayList<LightweightNode> leftProperties = getTextRunNodes(leftContainerNode,
                        difference.getSnippet(Side.LEFT).getPosition());
                ArrayList<LightweightNode> rightProperties = getTextRunNodes(rightContainerNode,
                        difference.getSnippet(Side.RIGHT).getPosition());

                leftTextRunNodes.put(difference, leftProperties);
                rightTextRunNodes.put(difference, rightProperties);
            }
        }
    }

    @Override
    protected boolean formattingDifferent(TwoSourceDifference<TextSnippet> lineDifference, int subSectionStart,
                                          int offset, int lineToProcessLength) {
        ArrayList<LightweightNode> leftPropertiesList = leftTextRunNodes.get(lineDifference);
        ArrayList<LightweightNode> rightPropertiesList = rightTextRunNodes.get(lineDifference);
        // Left character subSectionStart+ii is paired with right character offset+ii; the first
        // differing pair returns true, and a zero length returns false.
        for(int ii = 0; ii < lineToProcessLength; ii++) {
            LightweightNode leftProperties = getProperties(leftPropertiesList,  subSectionStart + ii);

            LightweightNode rightProperties = getProperties(rightPropertiesList, offset + ii);

            boolean propertiesEqual = propertiesEqual(leftProperties, rightProperties);

            if(!propertiesEqual) {
                return true;
            }
        }
        return false;
    }

    private String getTextForListLine(LightweightNode lineNode) {
        String listLineText = "";
        List<LightweightNode> wRNodes = lineNode.getChildren();
        for(LightweightNode wRNode : wRNodes) {
            // Each w:r child adds its w:t value, so a line with no runs yields an empty string.
            if(wRNode.getTagName().equals("w:r")) {
                LightweightNode textNode = wRNode.getChild("w:t");
                listLineText += textNode.getValue();
            }
        }
        return listLineText;
    }

    private ArrayList<LightweightNode> getTextRunNodes(LightweightNode parentNode, int textNodeNumber) {
        ArrayList<LightweightNode> textRuns = new ArrayList<LightweightNode>();
        List<LightweightNode> textRunContainers = parentNode.getChildren();
        // The child at position+1 is used, e.g. with 3 children, positions 0 and 1 map to children
        // 1 and 2, and position 2 gets an empty list.
        if(textNodeNumber + 1 >= textRunContainers.size()) {
            // Return empty list
            return textRuns;
        } else {
            LightweightNode textRunContainer = textRunContainers.get(textNodeNumber+1);
            List<LightweightNode> textRunNodes = textRunContainer.getChildren();
            for(LightweightNode textRun: textRunNodes) {
                if (textRun.getTagName().equals("w:r")) {
                    textRuns.add(textRun);
                }
            }
        }

        return textRuns;
    }

    private LightweightNode getProperties(ArrayList<LightweightNode> textRuns, int text_position) {
        LightweightNode properties = null;

        int currentPosition = 0;
        for(LightweightNode textRun: textRuns) {
            LightweightNode textNode = textRun.getChild("w:t");
            String textContent = textNode.getValue();
            int textLength = textContent.length();
            // Runs are walked with a running offset, e.g. runs "ab" and "cde": position 3 skips
            // the first (offset becomes 2) and falls in 2..4, so the second run's w:rPr is
            // returned; a position past the end returns null.
            if((text_position >= currentPosition) && (currentPosition+textLength > text_position)) {
                properties = textRun.getChild("w:rPr");
                break;
            }
            currentPosition += textLength;
        }

        return properties;
    }

    private boolean propertiesEqual(LightweightNode leftProperties, LightweightNode rightProperties) {
        // Collapse nodes to ArrayList
        ArrayList<LightweightNode> leftNodes = getFormattingNodes(leftProperties);
        ArrayList<LightweightNode> rightNodes = getFormattingNodes(rightProperties);

        // Only tag names are compared, not values; after sizes match, each left tag must appear
        // somewhere on the right.
        if(leftNodes.size() != rightNodes.size()) {
            return false;
        }

        for(LightweightNode leftNode: leftNodes) {
            boolean foundRightNode = false;
            for(LightweightNode rightNode: rightNodes) {
                if(leftNode.getTagName().equals(rightNode.getTagName())) {
                    foundRightNode = true;
                    break;
                }
            }

            if(!foundRightNode) {
                return false;
            }
        }

        return true;

    }

    private ArrayList<LightweightNode> getFormattingNodes(LightweightNode propertiesNode) {
        ArrayList<LightweightNode> formattingNodes = new ArrayList<LightweightNode>();
        // A run without w:rPr counts as having no formatting, so two such runs compare equal.
        if(propertiesNode == null) {
            // No properties exist
            return formattingNodes;
        }
        List<LightweightNode> propertyNodes = propertiesNode.getChildren();

        for(LightweightNode propertyNode: propertyNodes) {
            formattingNodes.add(propertyNode);
        }
        return formattingNodes;
    }
}

package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.algorithms.GreedyMyersMatcher;
import com.mathworks.comparisons.algorithms.MatchingAlgorithm;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.text.LineTextSnippet;
import com.mathworks.comparisons.difference.text.TextDifferenceGenerator;
import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;
import com.mathworks.comparisons.util.Side;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class computes the different offsets for a
 * given NodeDifference when the difference is for
 * the XML node mlx_comp_live_app_task. This includes both
 * a comparison of application identifers and application
 * code for that node.
 */
public class MLXLiveTaskComparison {

    /**
     * Line number to character-start arrays; the key is the node's mlx_comp_line_id plus the
     * snippet's position in the app code, so keys for different tasks only stay apart if their
     * line ids do.
     */
    private volatile Map<Integer, Integer[]> leftOffsetStartInformation;
    private volatile Map<Integer, Integer[]> rightOffsetStartInformation;
    /**
     * Each length array is parallel to the start array stored under the same key: index i of both
     * describes one highlighted span.
     */
    private volatile Map<Integer, Integer[]> leftOffsetLengthInformation;
    private volatile Map<Integer, Integer[]> rightOffsetLengthInformation;

    /**
     * Stays null if the constructor's comparison throws; every later reader iterates it without a
     * null check.
     */
    private volatile DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> appDifferences;
    /**
     * Left null when either side has no mlx_comp_live_app_identifier, so callers of
     * getAppIdentifierDifferences must expect null then.
     */
    private volatile DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> appIdentifierDifferences;
    private final MatchingAlgorithm<String> textMatcher;

    /**
     * Creates a MLXLiveTaskComparison which takes
     * a TwoSourceDifference<LightweightNode> and
     * computes the line differences and offset information
     * for both the application code sections of the XML
     * and the application identifier field.
     *
     * @param difference
     *		A TwoSourceDifference<LightweightNode> which represents
     *		the difference at hand for the live app task XML node.
     */
    public MLXLiveTaskComparison(TwoSourceDifference<LightweightNode> difference) {
        // Maps are filled once during construction and handed out directly by the getters, so
        // callers share and can alter this state.
        leftOffsetStartInformation = new HashMap<Integer, Integer[]>();
        rightOffsetStartInformation = new HashMap<Integer, Integer[]>();
        leftOffsetLengthInformation = new HashMap<Integer, Integer[]>();
        rightOffsetLengthInformation = new HashMap<Integer, Integer[]>();

        textMatcher = new GreedyMyersMatcher();

        // All comparison work runs here, in the constructor; every getter only reads the results.
        generateAppDifferences(difference);
    }

    /**
     * Returns true if there are any differences in the application code
     * between the two versions of the XML node.
     *
     * @return
     *      True if the two versions of the application code differ
     */
    public boolean isAppCodeDifferent() {
        // Any entry not SAME counts, so INSERTED, DELETED and MODIFIED lines all make this true;
        // an empty set gives false.
        for(TwoSourceDifference<TextSnippet> difference: appDifferences) {
            TwoSourceDifferenceState state = TwoSourceDifferenceState.fromTwoDifference(difference);

            if (state != TwoSourceDifferenceState.SAME) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if there are any differences in the application identifiers
     * between the two versions of the XML node.
     *
     * @return
     *		True if the two versions of the application identifiers differ.
     */
    public boolean isAppIdentifierDifferent() {
        // Reports no difference when the identifier comparison was skipped because one side
        // lacked the attribute.
        if (appIdentifierDifferences == null) {
            return false;
        }
        for(TwoSourceDifference<TextSnippet> difference: appIdentifierDifferences) {
            TwoSourceDifferenceState state = TwoSourceDifferenceState.fromTwoDifference(difference);

            if (state != TwoSourceDifferenceState.SAME) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns an Integer[] of all the line numbers in the left source
     * which have at least one line difference on this line.
     *
     * @return
     *		A Integer[] of all line numbers in the left source
     *		which contain at least some difference between the left
     *		and right sources for the mlx_comp_app_code field of
     *		the mlx_comp_live_app_task XML node.
     */
    public Integer[] getLeftOffsetLines() {
        // Order is that of the HashMap, not line order; sort before relying on it.
        return leftOffsetStartInformation.keySet().toArray(new Integer[0]);
    }

    /**
     * Returns an Integer[] of all the line numbers in the right source
     * which have at least one line difference on this line.
     *
     * @return
     *		A Integer[] of all line numbers in the right source
     *		which contain at least some difference between the left
     *		and right sources for the mlx_comp_app_code field of
     *		the mlx_comp_live_app_task XML node.
     */
    public Integer[] getRightOffsetLines() {
        return rightOffsetStartInformation.keySet().toArray(new Integer[0]);
    }

    /**
     * Returns an Integer[] of all of the offset start by character indices
     * for the given line in the left XML node representation.
     *
     * @param line
     *		An Integer representing the line number for which to return offset
     *		information.
     *
     * @return
     *		An Integer[] of the start indices of offsets for the given line
     *		in the left XML node representation.
     */
    public Integer[] getLeftOffsetStarts(Integer line) {
        // Returns null for a line with no recorded difference, not an empty array.
        return leftOffsetStartInformation.get(line);
    }

    /**
     * Returns an Integer[] of all of the offset lengths
     * for the given offset start indices in getLeftOffsetStart.
     *
     * @param line
     *		An Integer representing the line number for which to return offset
     *		information.
     *
     * @return
     *		An Integer[] of the lengths of offsets for the given line
     *		in the left XML node representation.
     */
    public Integer[] getLeftOffsetLengths(Integer line) {
        return leftOffsetLengthInformation.get(line);
    }

    /**
     * Returns an Integer[] of all of the offset start by character indices
     * for the given line in the right XML node representation.
     *
     * @param line
     *		An Integer representing the line number for which to return offset
     *		information.
     *
     * @return
     *		An Integer[] of the start indices of offsets for the given line
     *		in the right XML node representation.
     */
    public Integer[] getRightOffsetStarts(Integer line) {
        return rightOffsetStartInformation.get(line);
    }

    /**
     * Returns an Integer[] of all of the offset lengths
     * for the given offset start indices in getRightOffsetStart.
     *
     * @param line
     *		An Integer representing the line number for which to return offset
     *		information.
     *
     * @return
     *		An Integer[] of the lengths of offsets for the given line
     *		in the right XML node representation.
     */
    public Integer[] getRightOffsetLengths(Integer line) {
        return rightOffsetLengthInformation.get(line);
    }

    /**
     * Returns a Map of the offset start information for the left source.
     *
     * @return
     *		A Map which key is a line number in the left source of the object,
     *		and the value is an Integer[] of offset starts.
     */
    public Map<Integer, Integer[]> getLeftOffsetStartInformation() {
        // Returns the live map, not a copy.
        return leftOffsetStartInformation;
    }

    /**
     * Returns a Map of the offset start information for the right source.
     *
     * @return
     *		A Map which key is a line number in the right source of the object,
     *		and the value is an Integer[] of offset starts.
     */
    public Map<Integer, Integer[]> getRightOffsetStartInformation() {
        return rightOffsetStartInformation;
    }

    /**
     * Returns a Map of the offset length information for the left source.
     *
     * @return
     *		A Map which key is a line number in the left source of the object,
     *		and the value is an Integer[] of offset lengths.
     */
    public Map<Integer, Integer[]> getLeftOffsetLengthInformation() {
        return leftOffsetLengthInformation;
    }

    /**
     * Returns a Map of the offset length information for the right source.
     *
     * @return
     *		A Map which key is a line number in the right source of the object,
     *		and the value is an Integer[] of offset lengths.
     */
    public Map<Integer, Integer[]> getRightOffsetLengthInformation() {
        return rightOffsetLengthInformation;
    }

    /**
     * Returns a DifferenceSet containing the differences for the application
     * identifiers of the original XML node.
     *
     * @return
     * 		A DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> containing the
     *		differences between the two versions for the application identifiers.
     */
    public DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> getAppIdentifierDifferences() {
        return appIdentifierDifferences;
    }

    /**
     * Order matters: compareAppCode must set appDifferences before offsets are computed from it.
     */
    private void generateAppDifferences(TwoSourceDifference<LightweightNode> difference) {
        LightweightNode leftNode = difference.getSnippet(Side.LEFT);
        LightweightNode rightNode = difference.getSnippet(Side.RIGHT);

        compareAppIdentifiers(leftNode, rightNode);
        compareAppCode(leftNode, rightNode);

        generateOffsetsForSublineHighlights(leftNode, rightNode);
    }

    private void compareAppIdentifiers(LightweightNode leftNode, LightweightNode rightNode) {
        String leftIdentifierString = getAppIdentifierString(leftNode);
        String rightIdentifierString = getAppIdentifierString(rightNode);

        // Comparison is skipped, not run against an empty string, when either identifier is
        // missing.
        if (leftIdentifierString != null && rightIdentifierString != null) {
            appIdentifierDifferences = getLineDifferences(leftIdentifierString,
                    rightIdentifierString);
        }
    }

    private void compareAppCode(LightweightNode leftNode, LightweightNode rightNode) {
        // A missing node or child yields "" so both sides always compare; an added or removed task
        // shows as all lines inserted or deleted.
        String leftCodeString = getAppCodeString(leftNode);
        String rightCodeString = getAppCodeString(rightNode);

        appDifferences = getLineDifferences(leftCodeString, rightCodeString);
    }

    private void generateOffsetsForSublineHighlights(LightweightNode leftNode, LightweightNode rightNode) {
        String leftCodeString = MLXComparisonUtils.getAttributeValue(leftNode, "mlx_comp_line_id");
        String rightCodeString = MLXComparisonUtils.getAttributeValue(rightNode, "mlx_comp_line_id");

        Integer leftLineNum = null;
        Integer rightLineNum = null;

        if (leftCodeString != null) {
            // Throws NumberFormatException if the attribute is not a plain integer.
            leftLineNum = Integer.valueOf(leftCodeString);
        }

        if (rightCodeString != null) {
            rightLineNum = Integer.valueOf(rightCodeString);
        }

        // A missing line id stays null and only fails when a difference on that side is recorded,
        // when unboxing in the addition throws NullPointerException.
        computeOffsets(leftLineNum, rightLineNum);
    }

    /**
     * Returns the mlx_comp_live_app_identifier attribute of the App Task as a String.
     *
     * @return
     * 		The String for the value of mlx_comp_live_app_identifier
     */
    private String getAppIdentifierString(LightweightNode node) {
        return MLXComparisonUtils.getAttributeValue(node, "mlx_comp_live_app_identifier");
    }

    /**
     * Returns the text representing the body of the App Task as a String.
     *
     * @param node
     *		The LightweightNode to retreive the value for.
     *
     * @return
     *		The String for the value of mlx_comp_app_code_contents
     */
    private String getAppCodeString(LightweightNode node) {
        if (node == null) {
            return "";
        }
        LightweightNode combinedCodeNode = node.getChild("mlx_comp_app_combined_code");
        if (combinedCodeNode == null) {
            return "";
        }

        LightweightNode appCodeContentsNode = combinedCodeNode.getChild("mlx_comp_app_code_contents");
        if (appCodeContentsNode == null) {
            return "";
        }

        // Only the first child of each name is followed along mlx_comp_app_combined_code then
        // mlx_comp_app_code_contents.
        return appCodeContentsNode.getValue();
    }

    /**
     * Generates a DifferenceSet<TwoSourceDifference> which represents the
     * different between the left source and the right source.
     */
    private DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> getLineDifferences(String leftValue, String rightValue) {
        // Splits into lines; blanks are kept significant so whitespace-only edits still show.
        return TextDifferenceGenerator.DocumentDifferenceBuilder.forMLX(leftValue, rightValue)
                .matchingAlgorithm(textMatcher)
                .ignoreBlanks(false)
                .build()
                .generateDifferences();
    }

    /**
     * Return a difference set between parts of a line that is being used for subline highlights
     */
    private DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> getSubLineDifferences(String leftValue, String rightValue) {
        // Same matcher as whole-line comparison but over the characters of one line pair, giving
        // spans within the line.
        return new TextDifferenceGenerator.LineDifferenceBuilder(leftValue, rightValue)
                .matchingAlgorithm(textMatcher)
                .ignoreBlanks(false)
                .build()
                .generateDifferences();
    }

    /**
     * Computes the left and right offsets into the respective sources of the XML node.
     */
    private void computeOffsets(Integer leftID, Integer rightID) {
        // SAME entries are skipped, so unchanged lines get no map entry at all.
        for(TwoSourceDifference<TextSnippet> difference: appDifferences) {
            TwoSourceDifferenceState state = TwoSourceDifferenceState.fromTwoDifference(difference);

            // Cast holds only while line-level differences come from getLineDifferences; the
            // inserted or deleted side's snippet is not read.
            LineTextSnippet leftLineObject = (LineTextSnippet) difference.getSnippet(Side.LEFT);
            LineTextSnippet rightLineObject = (LineTextSnippet) difference.getSnippet(Side.RIGHT);

            if (state == TwoSourceDifferenceState.INSERTED) {
                populateOffsetsFromInsertion(rightLineObject, rightID);
            } else if (state == TwoSourceDifferenceState.DELETED) {
                populateOffsetsFromDeletion(leftLineObject, leftID);
            } else if (state == TwoSourceDifferenceState.MODIFIED) {
                populateOffsetsFromModification(leftLineObject, rightLineObject, leftID, rightID);
            }
        }
    }

    /**
     * Performs the necessary work to populate the different offset information objects for
     * an inserted LineTextSnippet.
     */
    private void populateOffsetsFromInsertion(LineTextSnippet rightLineObject, Integer rightID) {
        String rightLineText = rightLineObject.getText();

        Integer rightPosition = rightLineObject.getPosition();

        // We are going to highlight ALL text on the right side in case of
        // an insertion.
        Integer rightOffsetStart = 0;
        // Whole line is one span: for "x = 1;" at position 3 with line id 10, key 13 gets start 0,
        // length 6.
        Integer rightOffsetLength = rightLineText.length();

        // A later put with the same key replaces, not merges, an earlier entry.
        rightOffsetStartInformation.put((rightID + rightPosition), new Integer[]{rightOffsetStart});
        rightOffsetLengthInformation.put(rightID + rightPosition, new Integer[]{rightOffsetLength});
    }

    /**
     * Performs the necessary work to populate the different offset information objects for
     * a deleted LineTextSnippet.
     */
    private void populateOffsetsFromDeletion(LineTextSnippet leftLineObject, Integer leftID) {
        String leftLineText = leftLineObject.getText();

        Integer leftPosition = leftLineObject.getPosition();

        // We are going to highlight ALL text on the left side in case of
        // a deletion.
        Integer leftOffsetStart = 0;
        Integer leftOffsetLength = leftLineText.length();

        leftOffsetStartInformation.put((leftID + leftPosition), new Integer[]{leftOffsetStart});
        leftOffsetLengthInformation.put(leftID + leftPosition, new Integer[]{leftOffsetLength});
    }

    /**
     * Performs the necessary work to populate the different offset information objects for
     * a modified LineTextSnippet.
     *
     * This method must determine the correct offsets into both the left
     * and right representations, and add these offsets into the appropriate maps.
     */
    private void populateOffsetsFromModification(LineTextSnippet leftLineObject, LineTextSnippet rightLineObject,
                                                 Integer leftID, Integer rightID) {

        String leftLineText = leftLineObject.getText();
        String rightLineText = rightLineObject.getText();

        Integer leftPosition = leftLineObject.getPosition();
        Integer rightPosition = rightLineObject.getPosition();

        // Spans are character positions within this one line, unlike the line-keyed maps they go
        // into.
        DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> linePairDifferencesResult =
                getSubLineDifferences(leftLineText, rightLineText);

        List<Integer> leftOffsetStartInformationVar	= new ArrayList<Integer>();
        List<Integer> leftOffsetLengthInformationVar = new ArrayList<Integer>();
        List<Integer> rightOffsetStartInformationVar	= new ArrayList<Integer>();
        List<Integer> rightOffsetLengthInformationVar = new ArrayList<Integer>();

        for(TwoSourceDifference<TextSnippet> difference: linePairDifferencesResult) {
            TextSnippet leftSnippetObject = difference.getSnippet(Side.LEFT);
            TextSnippet rightSnippetObject = difference.getSnippet(Side.RIGHT);

            TwoSourceDifferenceState state = TwoSourceDifferenceState.fromTwoDifference(difference);

            if (state == TwoSourceDifferenceState.INSERTED) {
                String rightSnippetObjectText = rightSnippetObject.getText();
                Integer rightSnippetObjectPosition = rightSnippetObject.getPosition();

                // Insertions only mark the right side; the left gets no span for them.
                rightOffsetStartInformationVar.add(rightSnippetObjectPosition);
                rightOffsetLengthInformationVar.add(rightSnippetObjectText.length());

            } else if (state == TwoSourceDifferenceState.DELETED) {
                String leftSnippetObjectText = leftSnippetObject.getText();
                Integer leftSnippetObjectPosition = leftSnippetObject.getPosition();

                leftOffsetStartInformationVar.add(leftSnippetObjectPosition);
                leftOffsetLengthInformationVar.add(leftSnippetObjectText.length());

            } else if (state == TwoSourceDifferenceState.MODIFIED) {
                // A modified span marks both sides, each with its own length, e.g. "abc" to
                // "abXYc" may give left (2,0 or 1) and right spans of different lengths.
                String leftSnippetObjectText = leftSnippetObject.getText();
                String rightSnippetObjectText = rightSnippetObject.getText();

                leftOffsetStartInformationVar.add(leftSnippetObject.getPosition());
                rightOffsetStartInformationVar.add(rightSnippetObject.getPosition());

                leftOffsetLengthInformationVar.add(leftSnippetObjectText.length());
                rightOffsetLengthInformationVar.add(rightSnippetObjectText.length());
            }
        }

        // A side's array can be empty when all its sub-line changes were on the other side; the
        // key is still stored.
        leftOffsetStartInformation.put(leftID + leftPosition, leftOffsetStartInformationVar.toArray(new Integer[0]));
        rightOffsetStartInformation.put(rightID + rightPosition, rightOffsetStartInformationVar.toArray(new Integer[0]));
        leftOffsetLengthInformation.put(leftID + leftPosition, leftOffsetLengthInformationVar.toArray(new Integer[0]));
        rightOffsetLengthInformation.put(rightID + rightPosition, rightOffsetLengthInformationVar.toArray(new Integer[0]));
    }
}

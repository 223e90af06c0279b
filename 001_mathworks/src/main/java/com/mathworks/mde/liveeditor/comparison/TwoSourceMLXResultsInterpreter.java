/*
 * Turns a finished two-sided comparison of two structured documents into a sorted list of
 * MLXComparisonMessage objects that describe insertions, deletions and edits by line id. The
 * constructor blocks on the comparison result and keeps its difference sets, difference graph and
 * sub-comparison maps. createMessages then runs processComparisonResults, which fills shared
 * lookup maps (code line to document line, line id to difference, document line to live controls),
 * generates messages per content kind, marks crossed lines, drops "same" messages, merges runs of
 * insertions or deletions and sorts the result. getTextForLineNumber reads the same line-id maps
 * and returns text only after that processing has set resultsReady, so it depends on
 * createMessages having run first.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;
import com.mathworks.comparisons.log.SingletonComparisonLogger;
import com.mathworks.comparisons.util.Side;
import com.mathworks.mde.liveeditor.comparison.utilities.MLXComparisonUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

public class TwoSourceMLXResultsInterpreter {

    /**
     * Every node-level difference of the document tree. Scans for app, table-of-contents and
     * code-example content read it, and createRichTextEditMessage uses it to find the difference
     * that owns a given child node.
     */
    private DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> matches;
    /**
     * Line-level differences of the combined code text. It can be null, and every use checks for
     * that before iterating.
     */
    private DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> codeDifferences;
    /**
     * Sub-comparisons of single code lines, keyed by the line difference. createCodeEditMessage
     * casts the value to MLXTextComparison and reads its differences to find the changed character
     * ranges.
     */
    private Map<TwoSourceDifference<TextSnippet>, ? extends Comparison<?>> codeSubComparisons;
    /**
     * Per-app comparisons, keyed by the app identifier difference. They are read only for
     * SAME-state identifier matches, to tell an identifier change from a code change.
     */
    private Map<TwoSourceDifference<LightweightNode>, MLXLiveTaskComparison> appComparisons;
    /**
     * Sub-comparisons for w:customXml children of rich-text paragraphs. A child counts as changed
     * when its comparison reports not identical.
     */
    private Map<TwoSourceDifference<LightweightNode>, MLXOpaqueNodeComparison> opaqueNodeSubComparisons;
    private Map<TwoSourceDifference<LightweightNode>, MLXTextBasedMultilineNodeComparison> textBasedMultilineNodeSubComparisons;
    /**
     * Parent and child structure of the node differences. The first root is taken as the document
     * root, and all tag lookups walk down from there.
     */
    private HierarchicalSideGraphModel<TwoSourceDifference<LightweightNode>> graphModel;
    /**
     * Maps a left-side integer line id to the difference that holds that line. Values are node or
     * text differences. A later put for the same id replaces an earlier one, so code differences,
     * which are registered last, win over paragraph matches that share their id.
     */
    private Map<Integer, TwoSourceDifference<?>> leftLineIdToMatch;
    /**
     * Right-side counterpart of leftLineIdToMatch. Anchor searches for insertions walk it downward
     * from a given right line id.
     */
    private Map<Integer, TwoSourceDifference<?>> rightLineIdToMatch;
    /**
     * Maps a left code line position, as given by TextSnippet.getPosition, to the document line id
     * of that code line. It turns code text differences into document line ids.
     */
    private Map<Integer, Integer> leftCodeLineToDocLine;
    private Map<Integer, Integer> rightCodeLineToDocLine;
    /**
     * Keyed by document line and valued by app line, which is the reverse of the key order used by
     * the code line maps.
     */
    private Map<Integer, Integer> leftAppLineToDocLine;
    private Map<Integer, Integer> rightAppLineToDocLine;
    /**
     * A line id counts as crossed when it is present as a key. Lookups test for null and never
     * read the stored value, which is always true.
     */
    private Map<Integer, Boolean> leftLineCrossed;
    private Map<Integer, Boolean> rightLineCrossed;
    /**
     * Document line id mapped to the live-control nodes found on that line, in the order their
     * paragraph children were visited. A single line can hold several controls.
     */
    private Map<Integer, ArrayList<LightweightNode>> leftLineToLiveControls;
    private Map<Integer, ArrayList<LightweightNode>> rightLineToLiveControls;
    /**
     * Null until processComparisonResults runs. After that it holds the final sorted list that
     * createMessages returns.
     */
    private ArrayList<MLXComparisonMessage> messagesToSend;
    /**
     * Set only as the last step of processComparisonResults. getTextForLineNumber returns an empty
     * string until then.
     */
    private Boolean resultsReady = false;

    /**
     * Blocks on the comparison's result future, so it throws whatever get() throws, and casts the
     * result to MLXDiffResult. It only stores references and creates empty maps; no messages are
     * computed here.
     */
    public TwoSourceMLXResultsInterpreter(MLXComparison mlxComparison) throws ExecutionException, InterruptedException {
        MLXDiffResult diffResult = (MLXDiffResult) mlxComparison.getResult().get();
        this.matches = diffResult.getDifferences();
        this.graphModel = diffResult.getDifferenceGraphModel();
        this.codeDifferences = diffResult.getCodeDifferences();
        this.codeSubComparisons = diffResult.getCodeSubComparisons();
        this.appComparisons = diffResult.getAppComparisons();
        this.opaqueNodeSubComparisons = diffResult.getOpaqueNodeSubComparisons();
        this.textBasedMultilineNodeSubComparisons = diffResult.getTextBasedMultilineNodeSubComparisons();
        this.leftCodeLineToDocLine = new HashMap<>();
        this.rightCodeLineToDocLine = new HashMap<>();
        this.leftAppLineToDocLine = new HashMap<>();
        this.rightAppLineToDocLine = new HashMap<>();
        this.leftLineIdToMatch = new HashMap<>();
        this.rightLineIdToMatch = new HashMap<>();
        this.leftLineCrossed = new HashMap<>();
        this.rightLineCrossed = new HashMap<>();
        this.leftLineToLiveControls = new HashMap<>();
        this.rightLineToLiveControls = new HashMap<>();

    }

    /**
     * Each call runs the whole processing again and returns the list that processing built and
     * sorted.
     */
    public Collection<MLXComparisonMessage> createMessages() throws ExecutionException, InterruptedException {
        processComparisonResults();
        return this.messagesToSend;
    }


    /**
     * Builds display text for one line id on one side. For a paragraph it joins custom-text nodes,
     * hyperlink text and "<type>" placeholders for w:customXml children; children with other tags,
     * including plain w:r runs, add nothing. Hyperlink nodes return their own text, code lines
     * return their snippet text, and any other node returns an empty string.
     */
    public String getTextForLineNumber(Integer lineNum, Side side) {
        // Guards calls made before createMessages, when the line-id maps are still empty.
        if (!resultsReady)
            return "";

        Object snippet;
        // The lookup goes to the map for the requested side, so a line id is read against that
        // side's numbering. Any side other than LEFT or RIGHT yields an empty string.
        if (side == Side.LEFT)
            snippet = this.leftLineIdToMatch.get(lineNum).getSnippet(Side.LEFT);
        else if (side == Side.RIGHT)
            snippet = this.rightLineIdToMatch.get(lineNum).getSnippet(Side.RIGHT);
        else
            return "";

        // Node snippets come from document matches and TextSnippet values come from code
        // differences. Both kinds share the line-id maps through updateLineIdToMatchMaps.
        if (LightweightNode.class.isInstance(snippet)) {

            LightweightNode extractedNode = (LightweightNode) snippet;
            String nodeTag = extractedNode.getTagName();

            if (nodeTag.equals("w:p")) {
                // paragraph
                String actualText = "";
                Iterable<LightweightNode> children = extractedNode.getChildren();
                for (LightweightNode child : children) {
                    // The text of a custom-text child comes from its tag name through
                    // MLXComparisonUtils.convertNodeTagToText, not from the node's value.
                    if (this.isCustomTextNode(child)) {
                        // special node, populated with text
                        actualText += MLXComparisonUtils.convertNodeTagToText(child.getTagName());
                    } else if (child.getTagName().equals("w:hyperlink"))
                        actualText += getHyperlinkText(child);
                    else if (child.getTagName().equals("w:customXml")) {
                        // For example, a w:customXml child whose w:element parameter is
                        // "livecontrol" adds "<livecontrol>". When that parameter is missing the
                        // placeholder is "<>".
                        actualText = actualText + '<' + getCustomXmlType(child) + '>';
                    }
                }
                return actualText;
            } else if (nodeTag.equals("w:hyperlink")) {
                return getHyperlinkText(extractedNode);
            } else {
                return "";
            }

        } else if (TextSnippet.class.isInstance(snippet)) {
            // for code
            TextSnippet extractedNode = (TextSnippet) snippet;
            // Code line text is returned unchanged, with no live-control placeholders added.
            return extractedNode.getText();
        } else {
            return "";
        }

    }

    /**
     * Returns the value of the first parameter named w:element, or an empty string when none
     * exists.
     */
    private String getCustomXmlType(LightweightNode nodeToExpand) {
        List<LightweightParameter> paras = nodeToExpand.getParameters();
        for (LightweightParameter p : paras) {
            if (p.getName().equals("w:element"))
                return p.getValue();
        }
        return "";
    }

    /**
     * Fills every lookup map before any message is built, because the message builders resolve
     * line ids and anchors through these maps. It then runs the post-processing steps in a fixed
     * order and finally sets resultsReady.
     */
    private void processComparisonResults() throws ExecutionException, InterruptedException {

        // first, get the mapping for code line numbers to dom nodes
        TwoSourceDifference<LightweightNode> document = this.graphModel.getRoots().iterator().next();
        // getFirstChildWithTag returns null for a null parent, so this chain stays null-tolerant
        // when the w:document level is missing.
        TwoSourceDifference<LightweightNode> body = this.getFirstChildWithTag(document, "w:document");
        TwoSourceDifference<LightweightNode> combinedCodeMatch = this.getFirstChildWithTag(body, "mlx_comp_combined_code");
        if (combinedCodeMatch != null) {

            // A side's snippet is null when the combined-code node exists on only one side, so
            // each side's map is filled independently.
            LightweightNode leftCodeMapNodes = combinedCodeMatch.getSnippet(Side.LEFT);
            LightweightNode rightCodeMapNodes = combinedCodeMatch.getSnippet(Side.RIGHT);

            if (leftCodeMapNodes != null) {
                // After this call the left code map holds one entry per mlx_comp_code_line_map
                // child, keyed by code line.
                this.populateLineMaps(leftCodeMapNodes, this.leftCodeLineToDocLine);
            }
            if (rightCodeMapNodes != null) {
                this.populateLineMaps(rightCodeMapNodes, this.rightCodeLineToDocLine);
            }
        }

        //get App code line maps
        ArrayList<TwoSourceDifference<LightweightNode>> appComparisons = this.getAppMatches();
        for (TwoSourceDifference<LightweightNode> appComparison : appComparisons) {
            LightweightNode leftAppMapNodes = appComparison.getSnippet(Side.LEFT);
            LightweightNode rightAppMapNodes = appComparison.getSnippet(Side.RIGHT);
            if (leftAppMapNodes != null) {
                this.populateAppLineMaps(leftAppMapNodes, this.leftAppLineToDocLine);
            }
            if (rightAppMapNodes != null) {
                this.populateAppLineMaps(rightAppMapNodes, this.rightAppLineToDocLine);
            }
        }


        // first loop: run through and find mappings between line id and the two-source
        // difference object - will need this for the creation of the messages
        for (TwoSourceDifference<LightweightNode> twoSourceDifference : this.matches) {
            this.updateLineIdToMatchMaps(twoSourceDifference);

            // we also need to find where the live controls are in the document
            // the unique identifier for the L/R live lines will be the doc line number
            // similar to above, will be a mapping to a list of nodes (e.g. a doc line can have multiple live fields)

            if (isCodeParagraphMatch(twoSourceDifference)) {

                LightweightNode leftParaProperties = twoSourceDifference.getSnippet(Side.LEFT);
                if (leftParaProperties != null) {

                    for (LightweightNode node : leftParaProperties.getChildren()) {
                        if (node.getTagName().equals("w:customXml")) {
                            this.updateLiveControls(node, this.leftLineToLiveControls);
                        } else if (node.getTagName().equals("mc:AlternateContent")) {
                            LightweightNode choice = node.getChild("mc:Choice");
                            LightweightNode xmlNode = choice.getChild("w:customXml");
                            if (xmlNode != null)
                                this.updateLiveControls(xmlNode, this.leftLineToLiveControls);
                        }
                    }
                }


                LightweightNode rightParaProperties = twoSourceDifference.getSnippet(Side.RIGHT);
                if (rightParaProperties != null) {
                    for (LightweightNode node : rightParaProperties.getChildren()) {
                        if (node.getTagName().equals("w:customXml")) {
                            this.updateLiveControls(node, this.rightLineToLiveControls);
                        } else if (node.getTagName().equals("mc:AlternateContent")) {
                            LightweightNode choice = node.getChild("mc:Choice");
                            LightweightNode xmlNode = choice.getChild("w:customXml");
                            if (xmlNode != null)
                                this.updateLiveControls(xmlNode, this.rightLineToLiveControls);
                        }
                    }
                }
            }

        }


        // Code text differences are registered after the node differences, so a code line that
        // maps to the same document line id as a paragraph replaces that paragraph's entry.
        if (this.codeDifferences != null) {
            for (TwoSourceDifference<TextSnippet> twoSourceDifference : this.codeDifferences) {
                this.updateLineIdToMatchMaps(twoSourceDifference);
            }
        }

        // The generated list still contains "same" messages at this point. handleCrossedMessages
        // needs them both as crossing partners and as candidates to split.
        this.messagesToSend = generateMessages();

        // Crossing must be resolved before removeSameMessages and groupMessages. Grouping keys on
        // anchor ids, and those anchors are recomputed here from the final crossed-line marks.
        this.handleCrossedMessages(this.messagesToSend);
        this.removeSameMessages(this.messagesToSend);
        this.groupMessages(this.messagesToSend);
        // Sorting comes last, so the list returned by createMessages is ordered by left line.
        this.sortMessages(this.messagesToSend);

        resultsReady = true;
    }

    /**
     * Reads mlx_comp_app_code children. It stores document line as key and app line as value, the
     * reverse of populateLineMaps. Integer.valueOf throws NumberFormatException on a non-numeric
     * attribute value.
     */
    private void populateAppLineMaps(LightweightNode appMapNodes, Map<Integer, Integer> lineToDocLineMap) {
        List<LightweightNode> children = appMapNodes.getChildren();
        for (LightweightNode child : children) {
            if (child.getTagName().equals("mlx_comp_app_code")) {
                String docLineNum = MLXComparisonUtils.getAttributeValue(child, "mlx_comp_doc_line");
                String appLineNum = MLXComparisonUtils.getAttributeValue(child, "mlx_comp_live_app_line");
                lineToDocLineMap.put(Integer.valueOf(docLineNum), Integer.valueOf(appLineNum));
            }
        }
    }

    /**
     * Reads each mlx_comp_code_line_map child into code line to document line. For example, a
     * child with mlx_comp_doc_line "12" and mlx_comp_code_line "3" adds the entry 3 -> 12.
     * Children with other tags are ignored.
     */
    private void populateLineMaps(LightweightNode codeMapNodes, Map<Integer, Integer> theMap) {

        List<LightweightNode> children = codeMapNodes.getChildren();
        for (LightweightNode child : children) {
            if (child.getTagName().equals("mlx_comp_code_line_map")) {
                String docLineNum = MLXComparisonUtils.getAttributeValue(child, "mlx_comp_doc_line");
                String codeLineNum = MLXComparisonUtils.getAttributeValue(child, "mlx_comp_code_line");
                theMap.put(Integer.valueOf(codeLineNum), Integer.valueOf(docLineNum));
            }
        }
    }

    /**
     * Records a node only when its w:element attribute equals "livecontrol". The node is appended
     * to the list for its mlx_comp_doc_line, and a list is created on first use, so the controls
     * of a line keep their visiting order.
     */
    private void updateLiveControls(LightweightNode nodeToCheck, Map<Integer, ArrayList<LightweightNode>> theMap) {

        String elementType = MLXComparisonUtils.getAttributeValue(nodeToCheck, "w:element");
        if (nodeToCheck != null && elementType != null && elementType.equals("livecontrol")) {
            // found a live control to the control -> doc line map
            String lineNumberString = MLXComparisonUtils.getAttributeValue(nodeToCheck, "mlx_comp_doc_line");
            Integer lineNumber = Integer.valueOf(lineNumberString);
            ArrayList<LightweightNode> nodes = theMap.get(lineNumber);
            if (nodes == null) {
                ArrayList<LightweightNode> alist = new ArrayList<>();
                alist.add(nodeToCheck);
                theMap.put(lineNumber, alist);
            } else {
                nodes.add(nodeToCheck);
            }
        }

    }

    /**
     * Generic so that both node and text differences can be registered. A side is registered only
     * when its snippet exists and yields a non-empty id, so insertions appear only in the right
     * map and deletions only in the left map.
     */
    private <T> void updateLineIdToMatchMaps(TwoSourceDifference<T> twoSourceDifference) {

        Object leftSnippet = twoSourceDifference.getSnippet(Side.LEFT);
        Object rightSnippet = twoSourceDifference.getSnippet(Side.RIGHT);


        String leftLineIdString = "";
        String rightLineIdString = "";

        if (leftSnippet != null) {
            leftLineIdString = this.getLineIdAttributeValue(leftSnippet, Side.LEFT);
            if (leftLineIdString != null && !leftLineIdString.isEmpty())
                this.leftLineIdToMatch.put(Integer.valueOf(leftLineIdString), twoSourceDifference);
        }

        if (rightSnippet != null) {
            rightLineIdString = this.getLineIdAttributeValue(rightSnippet, Side.RIGHT);
            if (rightLineIdString != null && !rightLineIdString.isEmpty())
                this.rightLineIdToMatch.put(Integer.valueOf(rightLineIdString), twoSourceDifference);
        }
    }

    /**
     * Builds raw messages in this order: code lines, app identifiers, multiline content (tables of
     * contents, lists, code examples), then ordinary paragraphs. The order matters because
     * handleCrossedMessages stops at the first crossing partner it meets while walking this list.
     */
    private ArrayList<MLXComparisonMessage> generateMessages() throws ExecutionException, InterruptedException {
        ArrayList<MLXComparisonMessage> messages = new ArrayList<>();

        if (this.codeDifferences != null) {
            for (TwoSourceDifference<TextSnippet> d : this.codeDifferences) {
                messages.addAll(this.createMessagesForCodeMatch(d));
            }
        }


        // app identifier comparisons next
        ArrayList<TwoSourceDifference<LightweightNode>> liveAppComparisons = new ArrayList<>();
        // Unlike lists and paragraphs, app identifiers, tables of contents and code examples are
        // gathered from every match, not only from the direct children of the body.
        List<TwoSourceDifference<LightweightNode>> liveAppIdDiffs = this.getAppIdentifierMatches();
        liveAppComparisons.addAll(liveAppIdDiffs);

        for (TwoSourceDifference<LightweightNode> d : liveAppComparisons) {
            messages.addAll(this.createMessagesForAppIdentifierMatches(d));
        }

        ArrayList<TwoSourceDifference<LightweightNode>> multilineMatches = new ArrayList<>();

        List<TwoSourceDifference<LightweightNode>> tocDiffs = this.getTocMatches();
        multilineMatches.addAll(tocDiffs);
        List<TwoSourceDifference<LightweightNode>> listDiffs = this.getListMatches();
        multilineMatches.addAll(listDiffs);
        List<TwoSourceDifference<LightweightNode>> codeExampleDiffs = this.getCodeExampleMatches();
        multilineMatches.addAll(codeExampleDiffs);

        // multiline content: tables of contents, lists and code examples
        for (TwoSourceDifference<LightweightNode> d : multilineMatches) {
            messages.addAll(this.createMessagesForMultilineContentMatches(d));
        }

        // regular rich text paragraphs next
        for (TwoSourceDifference<LightweightNode> d : this.getParagraphMatches()) {
            // Code paragraphs are skipped here because their content is already reported line by
            // line through the code differences.
            if (!this.isCodeParagraphMatch(d)) {
                messages.addAll(this.createMessagesForRichTextMatch(d));
            }
        }

        return messages;
    }

    /**
     * Runs in two passes. The first pass marks the lines of every non-code message that crosses
     * another message. The second pass splits crossed same or edit pairs into an insertion and a
     * deletion, and recomputes the anchors of every insertion and deletion against the final
     * marks. Code messages are never marked, so code keeps its place and other content is reported
     * as moved around it.
     */
    public void handleCrossedMessages(ArrayList<MLXComparisonMessage> messages) {

        // determine which messages are crossed
        for (MLXComparisonMessage targetMessage : messages) {

            // Code messages never become targets, though they can still serve as the crossing
            // partner of another message.
            if (isCodeMessage(targetMessage)) {
                continue;
            }

            for (MLXComparisonMessage otherMessage : messages) {

                if (messagesCrossed(targetMessage, otherMessage)) {

                    // Against a code message, or when the target is itself an insertion or
                    // deletion, every line the target spans is marked on the side or sides it
                    // actually occupies.
                    if (isCodeMessage(otherMessage) || isInsertOrDeleteMessage(targetMessage)) {

                        // An insertion's left_line_id is only an anchor, not content, so its left
                        // side is not marked. A deletion's right side is skipped for the same
                        // reason.
                        if (!targetMessage.getType().equals("insertion")) {
                            ArrayList<Integer> leftLines = getLeftLines(targetMessage);
                            for (Integer i : leftLines) {
                                leftLineCrossed.put(i, true);
                            }
                        }

                        if (!targetMessage.getType().equals("deletion")) {
                            ArrayList<Integer> rightLines = getRightLines(targetMessage);
                            for (Integer i : rightLines) {
                                rightLineCrossed.put(i, true);
                            }
                        }

                        // One crossing partner is enough, so the search stops for this target.
                        break;
                    } else if (isSameOrEditMessage(otherMessage) && !isCrossedMessage(otherMessage)) {

                        // In this branch the target is a same or edit message, which carries
                        // single line ids rather than ranges.
                        Integer leftLine = Integer.valueOf(targetMessage.getLeftLineId());
                        Integer rightLine = Integer.valueOf(targetMessage.getRightLineId());

                        leftLineCrossed.put(leftLine, true);
                        rightLineCrossed.put(rightLine, true);

                        break;
                    }
                }
            }
        }

        // rewrite crossed messages
        ArrayList<MLXComparisonMessage> messagesToRemove = new ArrayList<>();
        // Additions and removals are collected separately and applied after the loop, because
        // changing an ArrayList while iterating it with for-each throws
        // ConcurrentModificationException.
        ArrayList<MLXComparisonMessage> messagesToAdd = new ArrayList<>();

        for (MLXComparisonMessage message : messages) {
            switch (message.getType()) {
                case "same":
                case "edit":
                    if (isCrossedMessage(message)) {
                        // messages have crossed, split this out into insertion and deletion
                        String leftLine = message.getLeftLineId();
                        String rightLine = message.getRightLineId();
                        // Anchors are computed now rather than copied, because the uncrossed line
                        // nearest above can only be known once all marks are in place.
                        String locBfrIns = getLineIdLocationBeforeInsert(Integer.valueOf(rightLine));
                        String locBfrDel = getLineIdLocationBeforeDelete(Integer.valueOf(leftLine));
                        // The new insertion and deletion keep the tag of the split message. A
                        // crossed "same" code pair therefore turns into a code insertion plus a
                        // code deletion.
                        MLXComparisonMessage insert = new MLXComparisonMessage.Builder("insertion", message.getTag())
                                .left_line_id(locBfrIns)
                                .right_start_line_id(rightLine)
                                .right_end_line_id(rightLine)
                                .createMLXComparisonMessage();
                        MLXComparisonMessage delete = new MLXComparisonMessage.Builder("deletion", message.getTag())
                                .right_line_id(locBfrDel)
                                .left_start_line_id(leftLine)
                                .left_end_line_id(leftLine)
                                .createMLXComparisonMessage();
                        messagesToAdd.add(insert);
                        messagesToAdd.add(delete);
                        messagesToRemove.add(message);
                    }
                    break;
                // A plain insertion's anchor was set when the message was created, before any
                // lines were marked. It is recomputed here so that it skips lines that have since
                // been marked crossed.
                case "insertion":
                    // recompute the anchor location now that crossed lines are known
                    message.setLeftLineId(getLineIdLocationBeforeInsert(Integer.valueOf(message.getRightStartLineId())));
                    break;
                case "deletion":
                    message.setRightLineId(getLineIdLocationBeforeDelete(Integer.valueOf(message.getLeftStartLineId())));
                    break;
            }
        }

        // removeAll matches by equals. The replacement pairs are then appended, so their final
        // position comes from sortMessages.
        messages.removeAll(messagesToRemove);
        messages.addAll(messagesToAdd);

    }

    public void groupMessages(ArrayList<MLXComparisonMessage> messages) {
        // create maps for insert and delete messages
        HashMap<String, ArrayList<MLXComparisonMessage>> insertMessageMap = new HashMap<>();
        HashMap<String, ArrayList<MLXComparisonMessage>> deleteMessageMap = new HashMap<>();

        // map each message to the location with which it should be grouped
        for (MLXComparisonMessage message : messages) {
            if (message.getType().equals("insertion")) {
                String leftLineId = message.getLeftLineId();
                updateMap(insertMessageMap, leftLineId, message);
            } else if (message.getType().equals("deletion")) {
                String rightLineId = message.getRightLineId();
                updateMap(deleteMessageMap, rightLineId, message);
            }
        }

        // create and add grouped insertion messages
        for (Map.Entry<String, ArrayList<MLXComparisonMessage>> pair : insertMessageMap.entrySet()) {
            String leftLoc = pair.getKey();
            ArrayList<MLXComparisonMessage> groupedMessages = pair.getValue();
            // Only groups of two or more are replaced. The merged message has a null tag, so
            // isCodeMessage treats it as non-code.
            if (groupedMessages.size() > 1) {
                ArrayList<Integer> rightLines = getSortedRightLineIds(groupedMessages);
                // The span takes only the minimum and maximum, so any gap between grouped lines
                // ends up inside the merged range.
                Integer rightStartLine = rightLines.get(0);
                Integer rightEndLine = rightLines.get(rightLines.size() - 1);
                MLXComparisonMessage insert = new MLXComparisonMessage.Builder("insertion", null)
                        .right_start_line_id(String.valueOf(rightStartLine))
                        .right_end_line_id(String.valueOf(rightEndLine))
                        .left_line_id(leftLoc)
                        .createMLXComparisonMessage();
                messages.add(insert);

                // remove individual insert messages
                messages.removeAll(groupedMessages);
            }
        }

        // create and add grouped deletion messages
        for (Map.Entry<String, ArrayList<MLXComparisonMessage>> pair : deleteMessageMap.entrySet()) {
            String rightLoc = pair.getKey();
            ArrayList<MLXComparisonMessage> groupedMessages = pair.getValue();
            if (groupedMessages.size() > 1) {
                ArrayList<Integer> leftLines = getSortedLeftLineIds(groupedMessages);
                Integer leftStartLine = leftLines.get(0);
                Integer leftEndLine = leftLines.get(leftLines.size() - 1);
                MLXComparisonMessage delete = new MLXComparisonMessage.Builder("deletion", null)
                        .left_start_line_id(String.valueOf(leftStartLine))
                        .left_end_line_id(String.valueOf(leftEndLine))
                        .right_line_id(rightLoc)
                        .createMLXComparisonMessage();
                messages.add(delete);

                // remove individual delete messages
                messages.removeAll(groupedMessages);
            }
        }
    }

    /**
     * Runs after handleCrossedMessages, where "same" messages have served as crossing partners and
     * split candidates. After this step only edit, insertion and deletion messages remain.
     */
    private void removeSameMessages(ArrayList<MLXComparisonMessage> messages) {

        // remove same messages now that we know which ones are crossed
        ArrayList<MLXComparisonMessage> sameMessages = new ArrayList<>();
        for (MLXComparisonMessage message : messages) {
            if (message.getType().equals("same")) {
                sameMessages.add(message);
            }
        }
        messages.removeAll(sameMessages);
    }

    /**
     * Orders the list in place. The comparator below defines the order.
     */
    public void sortMessages(ArrayList<MLXComparisonMessage> messages) {

        // sort by left line position
        Collections.sort(messages, new MLXComparisonMessageComparator());
    }


    /**
     * Two messages cross when one lies strictly before the other on the left and strictly after it
     * on the right. For example, m1 with left 2 and right 9 and m2 with left 5 and right 4 cross,
     * because 2 < 5 and 9 > 4. Ranges that overlap or touch on either side never count. For
     * insertions and deletions, the anchor line stands in for the side that has no content.
     */
    private boolean messagesCrossed(MLXComparisonMessage m1, MLXComparisonMessage m2) {

        Integer m1LeftStartLine = getLeftStartLineId(m1);
        Integer m1LeftEndLine = getLeftEndLineId(m1);
        Integer m1RightStartLine = getRightStartLineId(m1);
        Integer m1RightEndLine = getRightEndLineId(m1);
        Integer m2LeftStartLine = getLeftStartLineId(m2);
        Integer m2LeftEndLine = getLeftEndLineId(m2);
        Integer m2RightStartLine = getRightStartLineId(m2);
        Integer m2RightEndLine = getRightEndLineId(m2);

        // m1 is before m2 on left, m1 is after m2 on right
        if (m1LeftEndLine < m2LeftStartLine && m1RightStartLine > m2RightEndLine) {
            return true;
        }

        // m1 is after m2 on left, m1 is before m2 on right
        return m1LeftStartLine > m2LeftEndLine && m1RightEndLine < m2RightStartLine;
    }

    /**
     * Tests the tag for null first, because grouped messages carry a null tag.
     */
    private boolean isCodeMessage(MLXComparisonMessage message) {
        return message.getTag() != null && message.getTag().equals("code");
    }

    private boolean isSameOrEditMessage(MLXComparisonMessage message) {
        String type = message.getType();
        return type.equals("edit") || type.equals("same");
    }

    private boolean isInsertOrDeleteMessage(MLXComparisonMessage message) {
        String type = message.getType();
        return type.equals("insertion") || type.equals("deletion");
    }

    /**
     * An insertion checks only its first right line and a deletion only its first left line; other
     * types check their single left and right ids. A message counts as crossed if either side's
     * line is marked.
     */
    private boolean isCrossedMessage(MLXComparisonMessage message) {
        String type = message.getType();
        if (type.equals("insertion")) {
            Integer rightLine = Integer.valueOf(message.getRightStartLineId());
            return (rightLineCrossed.get(rightLine) != null);
        } else if (type.equals("deletion")) {
            Integer leftLine = Integer.valueOf(message.getLeftStartLineId());
            return (leftLineCrossed.get(leftLine) != null);
        } else {
            Integer leftLine = Integer.valueOf(message.getLeftLineId());
            Integer rightLine = Integer.valueOf(message.getRightLineId());
            return (leftLineCrossed.get(leftLine) != null || rightLineCrossed.get(rightLine) != null);

        }
    }

    /**
     * Falls back to the single line id when no range start is set. For an insertion this gives its
     * left anchor, which is how messagesCrossed and the comparator place insertions on the left
     * axis.
     */
    private Integer getLeftStartLineId(MLXComparisonMessage message) {
        String line = message.getLeftStartLineId();
        if (line != null)
            return Integer.valueOf(line);
        else
            return Integer.valueOf(message.getLeftLineId());
    }

    private Integer getLeftEndLineId(MLXComparisonMessage message) {
        String line = message.getLeftEndLineId();
        if (line != null)
            return Integer.valueOf(line);
        else
            return Integer.valueOf(message.getLeftLineId());
    }

    private Integer getRightStartLineId(MLXComparisonMessage message) {
        String line = message.getRightStartLineId();
        if (line != null)
            return Integer.valueOf(line);
        else
            return Integer.valueOf(message.getRightLineId());
    }

    private Integer getRightEndLineId(MLXComparisonMessage message) {
        String line = message.getRightEndLineId();
        if (line != null)
            return Integer.valueOf(line);
        else
            return Integer.valueOf(message.getRightLineId());
    }

    /**
     * Collects the single left id, when present, plus every id in the left start-to-end range. For
     * example, a range of 3 to 5 gives [3, 4, 5]. A message that carries both forms gets both
     * added.
     */
    private ArrayList<Integer> getLeftLines(MLXComparisonMessage message) {

        ArrayList<Integer> leftLines = new ArrayList<>();

        if (message.getLeftLineId() != null)
            leftLines.add(Integer.valueOf(message.getLeftLineId()));

        if (message.getLeftStartLineId() != null && message.getLeftEndLineId() != null) {

            Integer startLine = Integer.valueOf(message.getLeftStartLineId());
            Integer endLine = Integer.valueOf(message.getLeftEndLineId());
            for (int i = startLine; i <= endLine; i++)
                leftLines.add(Integer.valueOf(i));
        }

        return leftLines;
    }

    /**
     * Mirror of getLeftLines for the right side. For a deletion this returns only its right
     * anchor, which is why handleCrossedMessages skips right marking for deletions.
     */
    private ArrayList<Integer> getRightLines(MLXComparisonMessage message) {

        ArrayList<Integer> rightLines = new ArrayList<>();

        if (message.getRightLineId() != null)
            rightLines.add(Integer.valueOf(message.getRightLineId()));

        if (message.getRightStartLineId() != null && message.getRightEndLineId() != null) {

            Integer startLine = Integer.valueOf(message.getRightStartLineId());
            Integer endLine = Integer.valueOf(message.getRightEndLineId());
            for (int i = startLine; i <= endLine; i++)
                rightLines.add(Integer.valueOf(i));
        }

        return rightLines;
    }

    private void updateMap(HashMap<String, ArrayList<MLXComparisonMessage>> map, String key, MLXComparisonMessage message) {
        if (map.containsKey(key)) {
            ArrayList<MLXComparisonMessage> messages = map.get(key);
            messages.add(message);
            map.put(key, messages);
        } else {
            map.put(key, new ArrayList<>(Arrays.asList(message)));
        }
    }

    /**
     * Expands every message's right range into individual ids and sorts them, keeping duplicates.
     * groupMessages reads only the first and last entries.
     */
    private ArrayList<Integer> getSortedRightLineIds(ArrayList<MLXComparisonMessage> messages) {
        ArrayList<Integer> rightLineIds = new ArrayList<>();
        for (MLXComparisonMessage message : messages) {
            Integer rightStartLine = Integer.valueOf(message.getRightStartLineId());
            Integer rightEndLine = Integer.valueOf(message.getRightEndLineId());
            for (int i = rightStartLine; i <= rightEndLine; i++)
                rightLineIds.add(i);
        }
        Collections.sort(rightLineIds);
        return rightLineIds;
    }

    /**
     * Left-side counterpart, used for grouped deletions. Every message passed in must carry both
     * left range bounds.
     */
    private ArrayList<Integer> getSortedLeftLineIds(ArrayList<MLXComparisonMessage> messages) {
        ArrayList<Integer> leftLineIds = new ArrayList<>();
        for (MLXComparisonMessage message : messages) {
            Integer leftStartLine = Integer.valueOf(message.getLeftStartLineId());
            Integer leftEndLine = Integer.valueOf(message.getLeftEndLineId());
            for (int i = leftStartLine; i <= leftEndLine; i++)
                leftLineIds.add(i);
        }
        Collections.sort(leftLineIds);
        return leftLineIds;
    }

    /**
     * Looks only at the direct children of parent and returns the first one whose tag matches. A
     * null parent returns null, so calls can be chained; getFirstChildMatchWithTag is the deep
     * version.
     */
    private TwoSourceDifference<LightweightNode> getFirstChildWithTag(TwoSourceDifference<LightweightNode> parent, String tag) {

        if (parent == null) {
            return null;
        }

        Iterable<TwoSourceDifference<LightweightNode>> children = this.graphModel.getChildren(parent);
        for (TwoSourceDifference<LightweightNode> child : children) {
            if (MLXComparisonUtils.isMatchOnTag(child, tag)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Collects combined app-code matches from every difference, wherever they sit in the tree.
     */
    private ArrayList<TwoSourceDifference<LightweightNode>> getAppMatches() {
        ArrayList<TwoSourceDifference<LightweightNode>> appComps = new ArrayList<>();
        for (TwoSourceDifference<LightweightNode> diff : this.matches) {
            if (this.isAppMatch(diff)) {
                appComps.add(diff);
            }
        }

        return appComps;
    }

    private boolean isAppMatch(TwoSourceDifference<LightweightNode> difference) {
        return MLXComparisonUtils.isMatchOnTag(difference, "mlx_comp_app_combined_code");
    }

    private List<TwoSourceDifference<LightweightNode>> getAppIdentifierMatches() {
        List<TwoSourceDifference<LightweightNode>> liveAppInfoMatches = new ArrayList<>();
        for (TwoSourceDifference<LightweightNode> d : matches) {
            if (isLiveAppIdentifierMatch(d)) {
                liveAppInfoMatches.add(d);
            }
        }
        return liveAppInfoMatches;
    }

    private List<TwoSourceDifference<LightweightNode>> getTocMatches() {
        List<TwoSourceDifference<LightweightNode>> tocInfoMatches = new ArrayList<>();
        for (TwoSourceDifference<LightweightNode> m : this.matches) {
            if (isTocContentMatch(m)) {
                tocInfoMatches.add(m);
            }
        }
        return tocInfoMatches;
    }

    private List<TwoSourceDifference<LightweightNode>> getListMatches() {
        List<TwoSourceDifference<LightweightNode>> listInfoMatches = new ArrayList<>();
        // Only the direct children of w:body are considered, so list paragraphs nested deeper are
        // not reported as multiline content.
        for (TwoSourceDifference<LightweightNode> d : getChildrenOfBody()) {
            if (isListParagraphMatch(d)) {
                listInfoMatches.add(d);
            }
        }
        return listInfoMatches;
    }

    private List<TwoSourceDifference<LightweightNode>> getCodeExampleMatches() {
        List<TwoSourceDifference<LightweightNode>> codeExampleInfoMatches = new ArrayList<>();
        for (TwoSourceDifference<LightweightNode> d : this.matches) {
            if (isCodeExampleContentMatch(d)) {
                codeExampleInfoMatches.add(d);
            }
        }
        return codeExampleInfoMatches;
    }

    /**
     * Direct body children tagged w:p, leaving out list paragraphs because getListMatches already
     * reports those as multiline content. Tables or other non-paragraph children are not included.
     */
    private Iterable<TwoSourceDifference<LightweightNode>> getParagraphMatches() {

        List<TwoSourceDifference<LightweightNode>> paragraphMatches = new ArrayList<>();
        for (TwoSourceDifference<LightweightNode> d : getChildrenOfBody()) {
            if (MLXComparisonUtils.isMatchOnTag(d, "w:p") && !isListParagraphMatch(d)) {
                paragraphMatches.add(d);
            }
        }
        return paragraphMatches;

    }

    /**
     * A paragraph is code when its w:pPr has a w:pStyle child whose w:val equals "code". Any
     * NullPointerException raised during the lookup is treated as not code.
     */
    private boolean isCodeParagraphMatch(TwoSourceDifference<LightweightNode> diff) {

        try {
            TwoSourceDifference<LightweightNode> properties = getFirstChildWithTag(diff, "w:pPr");
            TwoSourceDifference<LightweightNode> properties_style = getFirstChildWithTag(properties, "w:pStyle");
            // code paragraphs are identified by their paragraph style
            return MLXComparisonUtils.isMatchOnTag(properties_style, "w:pStyle")
                    && MLXComparisonUtils.isMatchOnAttribute(properties_style, "w:val", "code");
        } catch (NullPointerException npe) {
            return false;
        }

    }

    /**
     * A paragraph counts as a section paragraph when its w:pPr holds a w:sectPr child. Any
     * NullPointerException is treated as no.
     */
    private boolean isSectionParagraphMatch(TwoSourceDifference<LightweightNode> diff) {
        try {
            TwoSourceDifference<LightweightNode> properties = getFirstChildWithTag(diff, "w:pPr");
            TwoSourceDifference<LightweightNode> secProperties = getFirstChildWithTag(properties, "w:sectPr");
            return MLXComparisonUtils.isMatchOnTag(secProperties, "w:sectPr");
        } catch (NullPointerException npe) {
            return false;
        }

    }

    /**
     * These marker attributes are tested by exact match on the string "true".
     */
    private boolean isLiveAppIdentifierMatch(TwoSourceDifference<LightweightNode> diff) {
        return MLXComparisonUtils.isMatchOnAttribute(diff, "mlx_comp_liveapp_content", "true");
    }

    private boolean isListParagraphMatch(TwoSourceDifference<LightweightNode> diff) {
        return MLXComparisonUtils.isMatchOnAttribute(diff, "mlx_comp_list_paragraph", "true");
    }

    private boolean isTocContentMatch(TwoSourceDifference<LightweightNode> diff) {
        return MLXComparisonUtils.isMatchOnAttribute(diff, "mlx_comp_toc_content", "true");
    }

    /**
     * Either the code-example marker or the plain-code-example marker qualifies a match.
     */
    private boolean isCodeExampleContentMatch(TwoSourceDifference<LightweightNode> diff) {
        return MLXComparisonUtils.isMatchOnAttribute(diff, "mlx_comp_matlab_code_example_content", "true") ||
                MLXComparisonUtils.isMatchOnAttribute(diff, "mlx_comp_plain_code_example_content", "true");
    }

    /**
     * Walks root -> w:document -> w:body again on every call. If a level is missing, the null is
     * passed on to graphModel.getChildren.
     */
    private Iterable<TwoSourceDifference<LightweightNode>> getChildrenOfBody() {
        TwoSourceDifference<LightweightNode> document = this.graphModel.getRoots().iterator().next();
        TwoSourceDifference<LightweightNode> body = this.getFirstChildWithTag(document, "w:document");
        TwoSourceDifference<LightweightNode> docBody = this.getFirstChildWithTag(body, "w:body");
        return this.graphModel.getChildren(docBody);
    }

    /**
     * For a node it reads the mlx_comp_line_id attribute. For a code TextSnippet it looks the
     * snippet position up in that side's code-to-document map; an unmapped position yields the
     * string "null" through String.valueOf. A null snippet, or any other type, yields null.
     */
    private String getLineIdAttributeValue(Object snippet, Side whichSide) {

        if (LightweightNode.class.isInstance(snippet)) {
            LightweightNode theNode = (LightweightNode) snippet;
            return MLXComparisonUtils.getAttributeValue(theNode, "mlx_comp_line_id");
        } else if (TextSnippet.class.isInstance(snippet)) {

            TextSnippet theSnippet = (TextSnippet) snippet;
            Integer codePos = theSnippet.getPosition();
            if (whichSide == Side.LEFT) {
                return String.valueOf(this.leftCodeLineToDocLine.get(codePos));
            } else if (whichSide == Side.RIGHT) {
                return String.valueOf(this.rightCodeLineToDocLine.get(codePos));
            } else {
                return null;
            }
        }

        return null;
    }

    private String getLineIdLocationBeforeInsert(Integer lineId) {
        String locBfrInsrt = "0";
        Integer currentLineId = lineId - 1;
        while (currentLineId > 0) {

            TwoSourceDifference<?> diff = rightLineIdToMatch.get(currentLineId);

            if (diff != null && diff.getSnippet(Side.LEFT) != null && diff.getSnippet(Side.RIGHT) != null) {

                Object leftSnippet = diff.getSnippet(Side.LEFT);
                Object rightSnippet = diff.getSnippet(Side.RIGHT);

                String leftLineIdString = getLineIdAttributeValue(leftSnippet, Side.LEFT);
                String rightLineIdString = getLineIdAttributeValue(rightSnippet, Side.RIGHT);

                if (leftLineCrossed.get(Integer.valueOf(leftLineIdString)) == null &&
                        rightLineCrossed.get(Integer.valueOf(rightLineIdString)) == null) {
                    return leftLineIdString;
                }
            }

            currentLineId--;
        }

        return locBfrInsrt;
    }

    /**
     * Convenience form that starts the search from the snippet's own right line id.
     */
    private String getLineIdLocationBeforeInsert(Object snippet) {
        String rightLineIdString = getLineIdAttributeValue(snippet, Side.RIGHT);
        return getLineIdLocationBeforeInsert(Integer.valueOf(rightLineIdString));
    }

    /**
     * Mirror of the insertion search. It walks left ids downward and returns the right id of the
     * nearest uncrossed two-sided match, or "0".
     */
    private String getLineIdLocationBeforeDelete(Integer lineId) {
        String locBfrDlt = "0";
        Integer currentLineId = lineId - 1;
        while (currentLineId > 0) {

            TwoSourceDifference<?> diff = leftLineIdToMatch.get(currentLineId);

            if (diff != null && diff.getSnippet(Side.RIGHT) != null && diff.getSnippet(Side.LEFT) != null) {

                Object leftSnippet = diff.getSnippet(Side.LEFT);
                Object rightSnippet = diff.getSnippet(Side.RIGHT);

                String leftLineIdString = getLineIdAttributeValue(leftSnippet, Side.LEFT);
                String rightLineIdString = getLineIdAttributeValue(rightSnippet, Side.RIGHT);

                if (leftLineCrossed.get(Integer.valueOf(leftLineIdString)) == null &&
                        rightLineCrossed.get(Integer.valueOf(rightLineIdString)) == null) {
                    return rightLineIdString;
                }
            }

            currentLineId--;
        }

        return locBfrDlt;
    }

    private String getLineIdLocationBeforeDelete(Object snippet) {
        String leftLineIdString = getLineIdAttributeValue(snippet, Side.LEFT);
        return getLineIdLocationBeforeDelete(Integer.valueOf(leftLineIdString));
    }

    /**
     * Same check with no tags ignored, used when the w:pPr subtree itself must be inspected.
     */
    private boolean nodeOrDescendantsHaveChanges(TwoSourceDifference<LightweightNode> match) {
        return nodeOrDescendantsHaveChanges(match, new ArrayList<String>());
    }

    /**
     * Depth-first search over the match and its descendants; the Stack makes this LIFO despite its
     * name. It returns true at the first node whose state is not SAME or whose content differs.
     * w:rPr and w:jc skip the state test and are judged by content alone, after an empty w:rPr or
     * a "left" alignment has been treated as absent. Their children are still searched.
     */
    private boolean nodeOrDescendantsHaveChanges(TwoSourceDifference<LightweightNode> match, ArrayList<String> ignoreTags) {

        Stack<TwoSourceDifference<LightweightNode>> queue = new Stack<>();
        queue.push(match);

        // top level snippet will lead the search
        while (!queue.isEmpty()) {

            TwoSourceDifference<LightweightNode> currentMatch = queue.pop();

            // matches with ignored tags are skipped together with their descendants
            boolean ignore = false;
            // An ignored tag stops the whole subtree, because its children are never pushed.
            for (String str : ignoreTags) {
                if (MLXComparisonUtils.isMatchOnTag(currentMatch, str)) {
                    ignore = true;
                    break;
                }
            }
            if (ignore) {
                continue;
            }

            TwoSourceDifferenceState state = TwoSourceDifferenceState.fromTwoDifference(currentMatch);
            LightweightNode left = currentMatch.getSnippet(Side.LEFT);
            LightweightNode right = currentMatch.getSnippet(Side.RIGHT);

            // rPr tags should be ignored if they're empty, <w:rPr/> tag shouldn't count
            if (MLXComparisonUtils.isMatchOnTag(currentMatch, "w:rPr")) {
                // For example, a left <w:rPr/> with no children against a missing right w:rPr
                // becomes null against null, which counts as identical.
                if (left != null && Integer.valueOf(left.getChildren().size()) == 0) {
                    left = null;
                }
                if (right != null && Integer.valueOf(right.getChildren().size()) == 0) {
                    right = null;
                }
            } else if (MLXComparisonUtils.isMatchOnTag(currentMatch, "w:jc")) {
                // left alignment is treated like a missing alignment node
                if (left != null && getValAttributeValue(left).equals("left")) {
                    left = null;
                }
                if (right != null && getValAttributeValue(right).equals("left")) {
                    right = null;
                }
            } else if (state != TwoSourceDifferenceState.SAME) {
                // state is any kind of difference, we're done here
                return true;
            }

            // differing content counts as a change
            if (!nodesHaveIdenticalContent(left, right)) {
                return true;
            }

            // push all children to queue, we'll go back up the stack later
            for (TwoSourceDifference<LightweightNode> child : this.graphModel.getChildren(currentMatch)) {
                queue.push(child);
            }

        }

        // if we've made it to the end of the stack without popping off a state that isn't SAME, no changes have been found
        return false;
    }

    /**
     * Value of the first w:val parameter, or an empty string when none exists.
     */
    private String getValAttributeValue(LightweightNode node) {
        List<LightweightParameter> params = node.getParameters();
        for (LightweightParameter p : params) {
            if (p.getName().equals("w:val"))
                return p.getValue();
        }
        return "";
    }

    /**
     * Joins the w:t value of each child in order. Each child is expected to have a w:t child,
     * because the result of getChild is dereferenced at once.
     */
    private String getHyperlinkText(LightweightNode nodeToExpand) {

        String textString = "";
        List<LightweightNode> nodes = nodeToExpand.getChildren();
        for (LightweightNode n : nodes) {
            LightweightNode t = n.getChild("w:t");
            String textValue = t.getValue();
            textString += textValue;
        }
        return textString;
    }

    /**
     * Compares one pair of nodes, not their children. Tag and value must be equal. Two
     * relationship-id attribute nodes are equal whatever their other parameters. For all other
     * nodes, parameters whose names start with mlx_comp_ and w:anchor parameters are left out, and
     * the rest must match by count and by name-to-value.
     */
    private boolean nodesHaveIdenticalContent(LightweightNode left, LightweightNode right) {

        // both are null -> neither node is selected, so no change
        if (left == null && right == null) {
            return true;
        }

        // we know these aren't both null, so xor works just fine here and is more consise
        if (left == null ^ right == null) {
            return false;
        }

        // Reached only when both nodes are non-null, because the two checks above return for every
        // other case.
        if (!left.getTagName().equals(right.getTagName()))
            return false;
        if (!left.getValue().equals(right.getValue()))
            return false;

        if (isRelationshipIdNode(left) && isRelationshipIdNode(right))
            return true;

        // both are non-null, get parameters and do a sanity check

        // modify parameter lists to exclude MLX attributes and anchor attributes (anchors should be ignored)
        List<LightweightParameter> params1 = left.getParameters();
        List<LightweightParameter> params2 = right.getParameters();
        List<LightweightParameter> paramsToRemove = new LinkedList<>();
        for (LightweightParameter p : params1) {
            if (isSkipAttr(p))
                paramsToRemove.add(p);
        }
        params1.removeAll(paramsToRemove);
        paramsToRemove.clear();
        for (LightweightParameter p : params2) {
            if (isSkipAttr(p))
                paramsToRemove.add(p);
        }
        params2.removeAll(paramsToRemove);

        // Equal counts together with every left name having an equal-valued right counterpart
        // means same size with no unmatched left names. The first right parameter with a given
        // name is the one compared.
        if (params1.size() != params2.size())
            return false;

        for (LightweightParameter p1 : params1) {
            LightweightParameter matchingP2 = null;

            for (LightweightParameter p2 : params2) {
                if (p1.getName().equals(p2.getName())) {
                    matchingP2 = p2;
                    break;
                }

            }
            if (matchingP2 == null) {
                // can't find a corresponding parameter with same name. these two nodes must have different contents
                return false;
            } else if (!p1.getValue().equals(matchingP2.getValue())) {
                // found a parameter, but with different values.
                return false;
            }
        }

        return true;

    }

    /**
     * indexOf == 0 works as a prefix test. For example, "mlx_comp_line_id" is skipped while
     * "w:mlx_comp_x" is not.
     */
    private boolean isSkipAttr(LightweightParameter p) {
        return p.getName().indexOf("mlx_comp_") == 0 || p.getName().equals("w:anchor");
    }

    /**
     * True only for a w:attr node that has a parameter w:name with the value "relationshipId".
     */
    private boolean isRelationshipIdNode(LightweightNode node) {

        if (!node.getTagName().equals("w:attr"))
            return false;

        boolean rId = false;
        List<LightweightParameter> params = node.getParameters();
        for (LightweightParameter p : params) {
            if (p.getName().equals("w:name") && p.getValue().equals("relationshipId")) {
                rId = true;
                break;
            }
        }

        return rId;
    }

    /**
     * Handles code lines whose text is unchanged but whose live controls may differ. It walks the
     * two control lists in order like a merge and compares the properties at positions 0, 1, 3 and
     * 5. For each differing pair it records the control that starts at the lower column, or both
     * when they start at the same column. Controls left over on either side are recorded too. It
     * returns null when nothing was recorded, and the caller then emits a "same" message.
     */
    private MLXComparisonMessage createMessageForSameCode(String leftLineId, String rightLineId) {

        ArrayList<Integer> leftOffsets = new ArrayList<>();
        ArrayList<Integer> leftLengths = new ArrayList<>();
        ArrayList<Integer> rightOffsets = new ArrayList<>();
        ArrayList<Integer> rightLengths = new ArrayList<>();

        // Controls are looked up by document line id, the same key updateLiveControls used. A line
        // with no controls gets an empty list, so both loops are simply skipped.
        ArrayList<LightweightNode> leftControls = this.leftLineToLiveControls.get(Integer.valueOf(leftLineId));
        ArrayList<LightweightNode> rightControls = this.rightLineToLiveControls.get(Integer.valueOf(rightLineId));
        if (leftControls == null)
            leftControls = new ArrayList<>();
        if (rightControls == null)
            rightControls = new ArrayList<>();

        // indices of the control properties that are compared
        Set<Integer> controlContentIndices = new HashSet<>();
        controlContentIndices.add(0);
        controlContentIndices.add(1);
        controlContentIndices.add(3);
        controlContentIndices.add(5);

        int i = 0;
        int j = 0;
        while (i < leftControls.size() && j < rightControls.size()) {
            LightweightNode leftCtrl = leftControls.get(i);
            LightweightNode rightCtrl = rightControls.get(j);
            // For example, left control columns 4 to 9 against right columns 4 to 11 with
            // differing properties start at the same column, giving left offset 4 length 5 and
            // right offset 4 length 7.
            if (liveControlsDifferent(leftCtrl, rightCtrl, controlContentIndices)) {
                Integer leftOffset = getStartOffset(leftCtrl);
                Integer rightOffset = getStartOffset(rightCtrl);
                Integer leftEnd = getEndOffset(leftCtrl);
                Integer rightEnd = getEndOffset(rightCtrl);

                // When only one side lacks column information, only that side advances. The other
                // control is compared again with the next candidate in the following round.
                if (leftOffset == null || leftEnd == null) {
                    // case: live control has no column information, don't know where to place this edit decoration
                    i++;
                }
                if (rightOffset == null || rightEnd == null) {
                    // case: live control has no column information, don't know where to place this edit decoration
                    j++;
                }
                if (leftOffset != null && rightOffset != null && leftEnd != null && rightEnd != null) {
                    if (leftOffset < rightOffset) {
                        // case: left control comes first
                        leftOffsets.add(leftOffset);
                        leftLengths.add(Integer.valueOf(leftEnd - leftOffset));
                        i++;
                    } else if (leftOffset > rightOffset) {
                        // case: right control comes first
                        rightOffsets.add(rightOffset);
                        rightLengths.add(Integer.valueOf(rightEnd - rightOffset));
                        j++;
                    } else {
                        // case: same position, paint this as edit and move forward
                        leftOffsets.add(leftOffset);
                        leftLengths.add(Integer.valueOf(leftEnd - leftOffset));
                        i++;
                        rightOffsets.add(rightOffset);
                        rightLengths.add(Integer.valueOf(rightEnd - rightOffset));
                        j++;
                    }
                }
            } else {
                // on match, march forward
                i++;
                j++;
            }
        }

        // A control with no counterpart counts as an edit at its own columns, unless it has no
        // column information.
        while (i < leftControls.size()) {
            LightweightNode leftCtrl = leftControls.get(i);
            Integer leftOffset = getStartOffset(leftCtrl);
            Integer leftEnd = getEndOffset(leftCtrl);
            i++;
            if (leftOffset == null || leftEnd == null) {
                // case: live control has no column information, don't know where to place this edit decoration
                continue;
            }
            leftOffsets.add(leftOffset);
            leftLengths.add(Integer.valueOf(leftEnd - leftOffset));
        }

        while (j < rightControls.size()) {
            LightweightNode rightCtrl = rightControls.get(j);
            Integer rightOffset = getStartOffset(rightCtrl);
            Integer rightEnd = getEndOffset(rightCtrl);
            j++;
            if (rightOffset == null || rightEnd == null) {
                // case: live control has no column information, don't know where to place this edit decoration
                continue;
            }
            rightOffsets.add(rightOffset);
            rightLengths.add(Integer.valueOf(rightEnd - rightOffset));
        }

        // Each side is merged on its own. Ranges go in by ascending column in the usual case,
        // which lets touching ranges join.
        groupEditLocations(leftOffsets, leftLengths);
        groupEditLocations(rightOffsets, rightLengths);

        if (leftOffsets.isEmpty() && rightOffsets.isEmpty()) {
            return null;
        } else {
            return new MLXComparisonMessage.Builder("edit", "code")
                    .left_line_id(leftLineId)
                    .right_line_id(rightLineId)
                    .left_offsets(leftOffsets)
                    .left_lengths(leftLengths)
                    .right_offsets(rightOffsets)
                    .right_lengths(rightLengths)
                    .createMLXComparisonMessage();
        }

    }

    /**
     * Builds the character ranges for a modified code line from its text sub-comparison. It
     * returns null when there is no sub-comparison, when fetching the result fails (the failure is
     * logged), or when the sub-comparison holds no differences. In every null case
     * createMessagesForCodeMatch reports the line as deleted and inserted instead.
     */
    private MLXComparisonMessage createCodeEditMessage(TwoSourceDifference<TextSnippet> codeMatch, String leftLineId, String rightLineId) {

        MLXTextComparison cmp = (MLXTextComparison) this.codeSubComparisons.get(codeMatch);
        if (cmp == null)
            return null;
        DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> subDiffs;
        try {
            subDiffs = (DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>>) ((DiffResult) cmp.getResult().get()).getDifferences();
        } catch (InterruptedException | ExecutionException e) {
            SingletonComparisonLogger.getInstance().log(Level.SEVERE, e);
            return null;
        }

        if (subDiffs == null || subDiffs.isEmpty())
            return null;


        ArrayList<Integer> leftOffsets = new ArrayList<>();
        ArrayList<Integer> leftLengths = new ArrayList<>();
        ArrayList<Integer> rightOffsets = new ArrayList<>();
        ArrayList<Integer> rightLengths = new ArrayList<>();

        ArrayList<LightweightNode> leftControls = this.leftLineToLiveControls.get(Integer.valueOf(leftLineId));
        ArrayList<LightweightNode> rightControls = this.rightLineToLiveControls.get(Integer.valueOf(rightLineId));
        if (leftControls == null)
            leftControls = new ArrayList<>();
        if (rightControls == null)
            rightControls = new ArrayList<>();

        // indices of the control properties that are compared
        Set<Integer> controlContentIndices = new HashSet<>();
        controlContentIndices.add(0);
        controlContentIndices.add(1);

        for (TwoSourceDifference<TextSnippet> subDiff : subDiffs) {
            TextSnippet leftSnippet = subDiff.getSnippet(Side.LEFT);
            TextSnippet rightSnippet = subDiff.getSnippet(Side.RIGHT);
            // Fragments present on only one side count as inserted or deleted text at their
            // position and length. Empty fragments are dropped.
            if (leftSnippet == null && rightSnippet != null && !rightSnippet.getText().isEmpty()) {

                // inserted code
                rightOffsets.add(rightSnippet.getPosition());
                rightLengths.add(rightSnippet.getText().length());
            } else if (rightSnippet == null && leftSnippet != null && !leftSnippet.getText().isEmpty()) {

                // deleted code
                leftOffsets.add(leftSnippet.getPosition());
                leftLengths.add(leftSnippet.getText().length());
            } else if (leftSnippet != null && rightSnippet != null) {
                // both sides present: only report when the live controls at these positions differ
                boolean foundDiff = false;
                for (int i = 0; i < leftSnippet.getText().length() && i < rightSnippet.getText().length(); i++) {


                    LightweightNode leftCtrl = getLiveControl(leftSnippet.getPosition(), leftControls);
                    LightweightNode rightCtrl = getLiveControl(rightSnippet.getPosition(), rightControls);
                    if (leftCtrl != null && rightCtrl != null) {
                        foundDiff = liveControlsDifferent(leftCtrl, rightCtrl, controlContentIndices);
                    } else if (leftCtrl == null ^ rightCtrl == null) {
                        foundDiff = true;
                    }
                    if (foundDiff)
                        break;
                }

                if (foundDiff) {
                    // add to dec location list
                    leftOffsets.add(leftSnippet.getPosition());
                    leftLengths.add(leftSnippet.getText().length());
                    rightOffsets.add(rightSnippet.getPosition());
                    rightLengths.add(rightSnippet.getText().length());
                }
            }
        }

        groupEditLocations(leftOffsets, leftLengths);
        groupEditLocations(rightOffsets, rightLengths);

        if (leftOffsets.isEmpty() && rightOffsets.isEmpty()) {
            return null;
        } else {
            return new MLXComparisonMessage.Builder("edit", "code")
                    .left_line_id(leftLineId)
                    .right_line_id(rightLineId)
                    .left_offsets(leftOffsets)
                    .left_lengths(leftLengths)
                    .right_offsets(rightOffsets)
                    .right_lengths(rightLengths)
                    .createMLXComparisonMessage();
        }

    }

    /**
     * Returns the first control whose half-open column range [start, end) contains the position.
     * For example, start 4 and end 9 contain 8 but not 9. Returns null when no control covers the
     * position.
     */
    private LightweightNode getLiveControl(int position, ArrayList<LightweightNode> liveControls) {
        for (LightweightNode ctrl : liveControls) {
            Integer start = getStartOffset(ctrl);
            Integer end = getEndOffset(ctrl);
            if (start == null || end == null) {
                // controls without column information are skipped
                continue;
            } else if (position >= start && position < end) {
                return ctrl;
            }
        }
        return null;
    }

    /**
     * Reads the w:val of the w:customXmlPr child whose w:name is "startColumn". Returns null when
     * no such child exists, and callers treat that as having no column information.
     */
    private Integer getStartOffset(LightweightNode live) {
        LightweightNode ctrlProps = live.getChild("w:customXmlPr");
        List<LightweightNode> params = ctrlProps.getChildren();
        for (LightweightNode p : params) {
            String attrName = MLXComparisonUtils.getAttributeValue(p, "w:name");
            if (attrName.equals("startColumn")) {
                return Integer.valueOf(MLXComparisonUtils.getAttributeValue(p, "w:val"));
            }
        }
        return null;
    }

    /**
     * Same lookup as getStartOffset, for "endColumn". Ranges built from the two are end minus
     * start, which treats end as exclusive.
     */
    private Integer getEndOffset(LightweightNode live) {
        LightweightNode ctrlProps = live.getChild("w:customXmlPr");
        List<LightweightNode> params = ctrlProps.getChildren();
        for (LightweightNode p : params) {
            String attrName = MLXComparisonUtils.getAttributeValue(p, "w:name");
            if (attrName.equals("endColumn")) {
                return Integer.valueOf(MLXComparisonUtils.getAttributeValue(p, "w:val"));
            }
        }
        return null;
    }

    /**
     * Compares the w:customXmlPr children pair by pair at the chosen positions, up to the shorter
     * list's length. Extra trailing children on one side are never compared and do not count as a
     * difference.
     */
    private boolean liveControlsDifferent(LightweightNode leftControl, LightweightNode rightControl, Set<Integer> checkIndices) {

        LightweightNode leftProps = leftControl.getChild("w:customXmlPr");
        LightweightNode rightProps = rightControl.getChild("w:customXmlPr");

        List<LightweightNode> leftChildren = leftProps.getChildren();
        List<LightweightNode> rightChildren = rightProps.getChildren();

        int i = 0;
        while (i < leftChildren.size() && i < rightChildren.size()) {

            if (checkIndices.contains(i)) {
                if (!nodesHaveIdenticalContent(leftChildren.get(i), rightChildren.get(i)))
                    return true;
            }

            i++;
        }

        return false;
    }

    // utility, merges adjacent edit ranges into one
    // the two lists must have the same size. otherwise this will throw index out of range
    private void groupEditLocations(ArrayList<Integer> starts, ArrayList<Integer> lengths) {
        // For example, starts [2, 5, 9] with lengths [3, 4, 1]: 5 equals 2 + 3, giving [2, 9] and
        // [7, 1]; then 9 equals 2 + 7, giving [2] and [8]. Only ranges that touch exactly are
        // joined. Overlapping or out-of-order ranges stay separate.
        int i = 1;
        while (i < starts.size()) {
            if (starts.get(i) == starts.get(i - 1) + lengths.get(i - 1)) {
                // merge lengths
                lengths.set(i - 1, lengths.get(i - 1) + lengths.get(i));
                starts.remove(i);
                lengths.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Blocks on the text-based sub-comparison for a table of contents, list or code example and
     * copies its four lists before merging them, so the sub-result's own lists are left as they
     * were. The edit can come back empty; createMessagesForMultilineContentMatches checks
     * isEmptyEditMessage and sends "same" in that case.
     */
    private MLXComparisonMessage createMultilineContentEditMessage(TwoSourceDifference<LightweightNode> multilineContentMatch, String leftLineId, String rightLineId) throws ExecutionException, InterruptedException {
        MLXTextBasedMultilineNodeComparison cmp = this.textBasedMultilineNodeSubComparisons.get(multilineContentMatch);
        MLXTextBasedMultilineNodeDiffResult subDiffs;
        subDiffs = cmp.getResult().get();

        ArrayList<Integer> leftOffsets = new ArrayList<>(subDiffs.getLeftOffsets());
        ArrayList<Integer> leftLengths = new ArrayList<>(subDiffs.getLeftLengths());
        ArrayList<Integer> rightOffsets = new ArrayList<>(subDiffs.getRightOffsets());
        ArrayList<Integer> rightLengths = new ArrayList<>(subDiffs.getRightLengths());

        groupEditLocations(leftOffsets, leftLengths);
        groupEditLocations(rightOffsets, rightLengths);

        return new MLXComparisonMessage.Builder("edit", "multiline")
                .left_line_id(leftLineId)
                .right_line_id(rightLineId)
                .left_offsets(leftOffsets)
                .left_lengths(leftLengths)
                .right_offsets(rightOffsets)
                .right_lengths(rightLengths)
                .createMLXComparisonMessage();
    }

    /**
     * Computes character ranges for one side of a paragraph by walking its children. Runs and
     * custom-text nodes add their value length, hyperlinks add their text length, w:customXml adds
     * 1, and other children add 0. A child is marked when it changed or when
     * createNoChangesMessage is true. Consecutive marked children extend the current range, and a
     * gap closes it. For example, a changed "ab", an unchanged "cde" and a changed hyperlink "fg"
     * give offsets [0, 5] and lengths [2, 2].
     */
    private MLXComparisonMessage createRichTextEditMessage(TwoSourceDifference<LightweightNode> richTextParaMatch, ComparisonSide side, Boolean createNoChangesMessage) throws ExecutionException, InterruptedException {

        ArrayList<Integer> offsets = new ArrayList<>();
        ArrayList<Integer> lengths = new ArrayList<>();
        Integer charCount = 0;
        Integer lastMatchLocation = 0;
        Integer editStart = 0;
        Integer editLength = 0;
        // Child positions count from 1 while lastMatchLocation starts at 0. A marked first child
        // therefore extends the initial range, which starts at offset 0.
        Integer currentLocation = 1;

        LightweightNode paragraph = richTextParaMatch.getSnippet(side);
        List<LightweightNode> children = paragraph.getChildren();
        for (LightweightNode child : children) {

            Integer nodeLength = 0;
            Boolean nodeHasDifferences = false;

            // The child's own difference is found through the full match set, so its subtree can
            // be examined by nodeOrDescendantsHaveChanges.
            TwoSourceDifference<LightweightNode> childDifference = matches.getDifferenceForSnippet(child);
            if (this.isCustomTextNode(child) || child.getTagName().equals("w:r")) {

                nodeHasDifferences = nodeOrDescendantsHaveChanges(childDifference);
                nodeLength += child.getValue().length();

            } else if (child.getTagName().equals("w:hyperlink")) {

                nodeHasDifferences = nodeOrDescendantsHaveChanges(childDifference);
                nodeLength += getHyperlinkText(child).length();

            } else if (child.getTagName().equals("w:customXml")) {

                // An opaque child is also changed when its sub-comparison's isIdentical future
                // yields false, and this call blocks on that future.
                nodeHasDifferences = nodeOrDescendantsHaveChanges(childDifference) || !opaqueNodeSubComparisons.get(childDifference).isIdentical().get();
                nodeLength += 1; // opaque nodes have length one
            }

            // With createNoChangesMessage true, every child is marked, so the whole paragraph
            // becomes one range from 0 over its total length. For example, children of lengths 2,
            // 3 and 1 give offset 0 and length 6.
            if (createNoChangesMessage || nodeHasDifferences) {

                if (currentLocation == lastMatchLocation + 1) {
                    // consecutive node with changes, or root node
                    editLength += nodeLength;
                } else {
                    // add edit offsets / lengths if necessary
                    if (editLength > 0) {
                        // A range is stored only if it has a length. Marked children of length 0
                        // extend a range without creating one of their own.
                        offsets.add(editStart);
                        lengths.add(editLength);
                    }
                    // set start to current char count, start length for next offset then add in this change
                    editStart = charCount;
                    editLength = nodeLength;
                }

                lastMatchLocation = currentLocation;
            }

            charCount += nodeLength;
            currentLocation++;

        }

        // add edit offsets / lengths if necessary
        if (editLength > 0) {
            offsets.add(editStart);
            lengths.add(editLength);
        }

        // Only the requested side's fields are filled, so callers take the left lists from the
        // LEFT call and the right lists from the RIGHT call.
        if (side == Side.LEFT) {
            return new MLXComparisonMessage.Builder("edit", "rich")
                    .left_offsets(offsets)
                    .left_lengths(lengths)
                    .createMLXComparisonMessage();
        } else {
            return new MLXComparisonMessage.Builder("edit", "rich")
                    .right_offsets(offsets)
                    .right_lengths(lengths)
                    .createMLXComparisonMessage();
        }
    }

    /**
     * Prefix test on the tag name; such nodes count as text here and in getTextForLineNumber.
     */
    private boolean isCustomTextNode(LightweightNode nd) {
        return nd.getTagName().indexOf("mlx_comp_custom_text_") == 0;
    }

    /**
     * Maps one code line difference to messages. INSERTED and DELETED give anchored single-line
     * messages. MODIFIED gives an edit with character ranges, or a deletion plus insertion pair
     * when no ranges were found. SAME gives an edit when live controls differ, and otherwise a
     * "same" message that takes part in crossing checks before removeSameMessages drops it.
     */
    private ArrayList<MLXComparisonMessage> createMessagesForCodeMatch(TwoSourceDifference<TextSnippet> codeMatch) {

        TwoSourceDifferenceState state = TwoSourceDifferenceState.fromTwoDifference(codeMatch);
        TextSnippet leftSnippet = codeMatch.getSnippet(Side.LEFT);
        TextSnippet rightSnippet = codeMatch.getSnippet(Side.RIGHT);

        // For a one-sided difference the missing snippet is null, so its id string is null and is
        // only used on the side that exists.
        String leftLineIdString = getLineIdAttributeValue(leftSnippet, Side.LEFT);

        String rightLineIdString = getLineIdAttributeValue(rightSnippet, Side.RIGHT);

        ArrayList<MLXComparisonMessage> messages = new ArrayList<>();

        if (state == TwoSourceDifferenceState.INSERTED) {
            // The anchor is found from the snippet's right line id, among uncrossed two-sided
            // matches above it.
            String locBfrInsrt = getLineIdLocationBeforeInsert(rightSnippet);
            MLXComparisonMessage message = new MLXComparisonMessage.Builder("insertion", "code")
                    .left_line_id(locBfrInsrt)
                    .right_start_line_id(rightLineIdString)
                    .right_end_line_id(rightLineIdString)
                    .createMLXComparisonMessage();
            messages.add(message);

        } else if (state == TwoSourceDifferenceState.DELETED) {
            String locBfrDel = getLineIdLocationBeforeDelete(leftSnippet);
            MLXComparisonMessage message = new MLXComparisonMessage.Builder("deletion", "code")
                    .right_line_id(locBfrDel)
                    .left_start_line_id(leftLineIdString)
                    .left_end_line_id(leftLineIdString)
                    .createMLXComparisonMessage();
            messages.add(message);

        } else if (state == TwoSourceDifferenceState.MODIFIED) {

            MLXComparisonMessage message = this.createCodeEditMessage(codeMatch, leftLineIdString, rightLineIdString);
            if (message != null) {
                messages.add(message);
            } else {
                // moved match. delete and insert
                message = new MLXComparisonMessage.Builder("deletion", "code")
                        .left_start_line_id(leftLineIdString)
                        .left_end_line_id(leftLineIdString)
                        .right_line_id(getLineIdLocationBeforeDelete(leftSnippet))
                        .createMLXComparisonMessage();
                messages.add(message);

                message = new MLXComparisonMessage.Builder("insertion", "code")
                        .right_start_line_id(rightLineIdString)
                        .right_end_line_id(rightLineIdString)
                        .left_line_id(getLineIdLocationBeforeInsert(rightSnippet))
                        .createMLXComparisonMessage();
                messages.add(message);
            }


        } else if (state == TwoSourceDifferenceState.SAME) {
            MLXComparisonMessage message = this.createMessageForSameCode(leftLineIdString, rightLineIdString);
            if (message != null) {
                messages.add(message);
            } else {
                message = new MLXComparisonMessage.Builder("same", "code")
                        .left_line_id(leftLineIdString)
                        .right_line_id(rightLineIdString)
                        .createMLXComparisonMessage();
                messages.add(message);
            }
        }

        return messages;

    }

    /**
     * Maps an app identifier difference to messages. Only DELETED, INSERTED and SAME produce any.
     * In SAME state the app comparison decides: a changed identifier becomes a deletion plus
     * insertion, changed app code becomes an edit carrying the comparison's offset information
     * with empty offset arrays, and otherwise nothing is emitted.
     */
    private ArrayList<MLXComparisonMessage> createMessagesForAppIdentifierMatches(TwoSourceDifference<LightweightNode> appIdentifierMatch) {

        TwoSourceDifferenceState state = TwoSourceDifferenceState.fromTwoDifference(appIdentifierMatch);
        LightweightNode leftSnippet = appIdentifierMatch.getSnippet(Side.LEFT);
        LightweightNode rightSnippet = appIdentifierMatch.getSnippet(Side.RIGHT);

        String leftLineIdString = getLineIdAttributeValue(leftSnippet, Side.LEFT);

        String rightLineIdString = getLineIdAttributeValue(rightSnippet, Side.RIGHT);

        ArrayList<MLXComparisonMessage> messages = new ArrayList<>();
        if (state == TwoSourceDifferenceState.DELETED) {

            String locBfrDel = getLineIdLocationBeforeDelete(leftSnippet);
            MLXComparisonMessage message = new MLXComparisonMessage.Builder("deletion", "appIdentifier")
                    .right_line_id(locBfrDel)
                    .left_start_line_id(leftLineIdString)
                    .left_end_line_id(leftLineIdString)
                    .createMLXComparisonMessage();
            messages.add(message);

        } else if (state == TwoSourceDifferenceState.INSERTED) {

            String locBfrInsrt = getLineIdLocationBeforeInsert(rightSnippet);
            MLXComparisonMessage message = new MLXComparisonMessage.Builder("insertion", "appIdentifier")
                    .left_line_id(locBfrInsrt)
                    .right_start_line_id(rightLineIdString)
                    .right_end_line_id(rightLineIdString)
                    .createMLXComparisonMessage();
            messages.add(message);

        } else if (state == TwoSourceDifferenceState.SAME) {

            // Expects an app comparison for every SAME identifier match, because the result is
            // dereferenced without a null check.
            MLXLiveTaskComparison cmp = this.appComparisons.get(appIdentifierMatch);

            // The identifier check is made first, so a change to both identifier and code is
            // reported as a deletion plus insertion.
            if (cmp.isAppIdentifierDifferent()) {

                // treat like delete / insert pair when identifiers are different
                MLXComparisonMessage message = new MLXComparisonMessage.Builder("deletion", "appIdentifier")
                        .right_line_id(getLineIdLocationBeforeDelete(leftSnippet))
                        .left_start_line_id(leftLineIdString)
                        .left_end_line_id(leftLineIdString)
                        .createMLXComparisonMessage();
                messages.add(message);

                message = new MLXComparisonMessage.Builder("insertion", "appIdentifier")
                        .right_start_line_id(rightLineIdString)
                        .right_end_line_id(rightLineIdString)
                        .left_line_id(getLineIdLocationBeforeInsert(rightSnippet))
                        .createMLXComparisonMessage();
                messages.add(message);

            } else if (cmp.isAppCodeDifferent()) {

                MLXComparisonMessage message = new MLXComparisonMessage.Builder("edit", "appIdentifier")
                        .left_line_id(leftLineIdString)
                        .right_line_id(rightLineIdString)
                        .left_offsets(new Integer[0])
                        .right_offsets(new Integer[0])
                        .left_lengths(new Integer[0])
                        .right_lengths(new Integer[0])
                        .left_offset_start_info(cmp.getLeftOffsetStartInformation())
                        .right_offset_start_info(cmp.getRightOffsetStartInformation())
                        .left_offset_length_info(cmp.getLeftOffsetLengthInformation())
                        .right_offset_length_info(cmp.getRightOffsetLengthInformation())
                        .createMLXComparisonMessage();
                messages.add(message);

            }

        }

        return messages;

    }

    /**
     * INSERTED and DELETED give anchored single-line messages. Every other state goes through the
     * text-based sub-comparison and ends as an edit, or as "same" when that edit has no ranges.
     */
    private ArrayList<MLXComparisonMessage> createMessagesForMultilineContentMatches(TwoSourceDifference<LightweightNode> multilineContentMatch) throws ExecutionException, InterruptedException {

        TwoSourceDifferenceState state = TwoSourceDifferenceState.fromTwoDifference(multilineContentMatch);
        LightweightNode leftSnippet = multilineContentMatch.getSnippet(Side.LEFT);
        LightweightNode rightSnippet = multilineContentMatch.getSnippet(Side.RIGHT);

        String leftLineIdString = getLineIdAttributeValue(leftSnippet, Side.LEFT);
        String rightLineIdString = getLineIdAttributeValue(rightSnippet, Side.RIGHT);

        ArrayList<MLXComparisonMessage> messages = new ArrayList<>();

        if (state == TwoSourceDifferenceState.INSERTED) {

            String locBfrInsrt = getLineIdLocationBeforeInsert(rightSnippet);
            MLXComparisonMessage message = new MLXComparisonMessage.Builder("insertion", "multiline")
                    .left_line_id(locBfrInsrt)
                    .right_start_line_id(rightLineIdString)
                    .right_end_line_id(rightLineIdString)
                    .createMLXComparisonMessage();
            messages.add(message);

        } else if (state == TwoSourceDifferenceState.DELETED) {
            String locBfrDel = getLineIdLocationBeforeDelete(leftSnippet);
            MLXComparisonMessage message = new MLXComparisonMessage.Builder("deletion", "multiline")
                    .right_line_id(locBfrDel)
                    .left_start_line_id(leftLineIdString)
                    .left_end_line_id(leftLineIdString)
                    .createMLXComparisonMessage();
            messages.add(message);

        } else {
            MLXComparisonMessage message = this.createMultilineContentEditMessage(multilineContentMatch, leftLineIdString, rightLineIdString);
            // An edit with no ranges turns into "same", so it still counts as a crossing partner
            // in handleCrossedMessages before being removed.
            if (!message.isEmptyEditMessage()) {
                messages.add(message);
            } else {
                message = new MLXComparisonMessage.Builder("same", "multiline")
                        .left_line_id(leftLineIdString)
                        .right_line_id(rightLineIdString)
                        .createMLXComparisonMessage();
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Decides a paragraph's messages in order: inserted, deleted, unchanged content, section
     * paragraph, then content edit. Content checks leave out w:pPr and bookmark subtrees. A SAME
     * paragraph whose only change is its properties is painted whole on both sides. A
     * non-MODIFIED, non-SAME paragraph whose content is unchanged produces no message.
     */
    private ArrayList<MLXComparisonMessage> createMessagesForRichTextMatch(TwoSourceDifference<LightweightNode> richTextMatch) throws ExecutionException, InterruptedException {

        TwoSourceDifferenceState state = TwoSourceDifferenceState.fromTwoDifference(richTextMatch);
        LightweightNode leftSnippet = richTextMatch.getSnippet(Side.LEFT);
        LightweightNode rightSnippet = richTextMatch.getSnippet(Side.RIGHT);

        String leftLineIdString = getLineIdAttributeValue(leftSnippet, Side.LEFT);
        String rightLineIdString = getLineIdAttributeValue(rightSnippet, Side.RIGHT);

        ArrayList<MLXComparisonMessage> messages = new ArrayList<>();

        // properties tag, ignore anchors
        ArrayList<String> ignoreTags = new ArrayList<>();
        ignoreTags.add("w:pPr");
        ignoreTags.add("w:bookmarkStart");
        ignoreTags.add("w:bookmarkEnd");

        if (state == TwoSourceDifferenceState.INSERTED) {

            String locBfrInsrt = getLineIdLocationBeforeInsert(rightSnippet);
            MLXComparisonMessage message = new MLXComparisonMessage.Builder("insertion", "rich")
                    .left_line_id(locBfrInsrt)
                    .right_start_line_id(rightLineIdString)
                    .right_end_line_id(rightLineIdString)
                    .createMLXComparisonMessage();
            messages.add(message);
        } else if (state == TwoSourceDifferenceState.DELETED) {
            String locBfrDel = getLineIdLocationBeforeDelete(leftSnippet);
            MLXComparisonMessage message = new MLXComparisonMessage.Builder("deletion", "rich")
                    .right_line_id(locBfrDel)
                    .left_start_line_id(leftLineIdString)
                    .left_end_line_id(leftLineIdString)
                    .createMLXComparisonMessage();
            messages.add(message);
        } else if (state != TwoSourceDifferenceState.MODIFIED && !this.nodeOrDescendantsHaveChanges(richTextMatch, ignoreTags)) {
            if (state == TwoSourceDifferenceState.SAME) {
                // content outside the properties is unchanged. if the properties changed, mark the whole
                // paragraph on both sides as an edit
                boolean  propertiesChanged = nodeOrDescendantsHaveChanges(getPropertiesMatchFromParagraphMatch(richTextMatch));
                if (propertiesChanged) {

                    MLXComparisonMessage left_edit = createRichTextEditMessage(richTextMatch, Side.LEFT, true);
                    MLXComparisonMessage right_edit = createRichTextEditMessage(richTextMatch, Side.RIGHT, true);

                    MLXComparisonMessage message = new MLXComparisonMessage.Builder("edit", "rich")
                            .left_line_id(leftLineIdString)
                            .right_line_id(rightLineIdString)
                            .left_offsets(left_edit.getLeftOffsets())
                            .left_lengths(left_edit.getLeftLengths())
                            .right_offsets(right_edit.getRightOffsets())
                            .right_lengths(right_edit.getRightLengths())
                            .createMLXComparisonMessage();
                    messages.add(message);
                } else {
                    // no changes, send same message
                    MLXComparisonMessage message = new MLXComparisonMessage.Builder("same", "rich")
                            .left_line_id(leftLineIdString)
                            .right_line_id(rightLineIdString)
                            .createMLXComparisonMessage();
                    messages.add(message);
                }
            }
        } else if (isSectionParagraphMatch(richTextMatch)) {
            // section paragraph match: any difference is reported as a single edit without offsets
            MLXComparisonMessage message = new MLXComparisonMessage.Builder("edit", "rich")
                    .left_line_id(leftLineIdString)
                    .right_line_id(rightLineIdString)
                    .createMLXComparisonMessage();
            messages.add(message);
        } else {

            MLXComparisonMessage left_edit = createRichTextEditMessage(richTextMatch, Side.LEFT, false);
            MLXComparisonMessage right_edit = createRichTextEditMessage(richTextMatch, Side.RIGHT, false);

            // When neither side has a marked child, the paragraph is reported as a deletion plus
            // insertion instead of an empty edit.
            if (left_edit.isEmptyEditMessage() && right_edit.isEmptyEditMessage()) {
                // no changed children on either side, report as insertion and deletion
                String locBfrInsrt = getLineIdLocationBeforeInsert(rightSnippet);
                MLXComparisonMessage message = new MLXComparisonMessage.Builder("insertion", "rich")
                        .left_line_id(locBfrInsrt)
                        .right_start_line_id(rightLineIdString)
                        .right_end_line_id(rightLineIdString)
                        .createMLXComparisonMessage();
                messages.add(message);

                String locBfrDel = getLineIdLocationBeforeDelete(leftSnippet);
                message = new MLXComparisonMessage.Builder("deletion", "rich")
                        .right_line_id(locBfrDel)
                        .left_start_line_id(leftLineIdString)
                        .left_end_line_id(leftLineIdString)
                        .createMLXComparisonMessage();
                messages.add(message);
            } else {


                // if properties have changed, paint the entire paragraph as changed on each side
                boolean propertiesChanged = nodeOrDescendantsHaveChanges(getPropertiesMatchFromParagraphMatch(richTextMatch));
                if (propertiesChanged) {
                    left_edit = createRichTextEditMessage(richTextMatch, Side.LEFT, true);
                    right_edit = createRichTextEditMessage(richTextMatch, Side.RIGHT, true);
                }

                MLXComparisonMessage message = new MLXComparisonMessage.Builder("edit", "rich")
                        .left_line_id(leftLineIdString)
                        .right_line_id(rightLineIdString)
                        .left_offsets(left_edit.getLeftOffsets())
                        .left_lengths(left_edit.getLeftLengths())
                        .right_offsets(right_edit.getRightOffsets())
                        .right_lengths(right_edit.getRightLengths())
                        .createMLXComparisonMessage();
                messages.add(message);


            }
        }


        return messages;

    }

    /**
     * Uses the deep search, so a w:pPr nested below the paragraph's direct children can be
     * returned as well.
     */
    private TwoSourceDifference<LightweightNode> getPropertiesMatchFromParagraphMatch(TwoSourceDifference<LightweightNode> parahraphMatch) {
        TwoSourceDifference<LightweightNode> props = null;
        props = this.getFirstChildMatchWithTag(parahraphMatch, "w:pPr");

        return props;
    }

    /**
     * Pre-order depth-first search: each child is tested, then its subtree, before its next
     * sibling. The first match in that order wins, and null is returned when nothing matches or
     * parent is null.
     */
    private TwoSourceDifference<LightweightNode> getFirstChildMatchWithTag(TwoSourceDifference<LightweightNode> parent, String tag) {

        if (parent == null) {
            return null;
        }

        TwoSourceDifference<LightweightNode> ret = null;

        // depth-first search. if child has the tag name, return otherwise recursively call
        Iterable<TwoSourceDifference<LightweightNode>> children = this.graphModel.getChildren(parent);
        for (TwoSourceDifference<LightweightNode> child : children) {
            if (MLXComparisonUtils.isMatchOnTag(child, tag)) {
                ret = child;
            } else {
                ret = getFirstChildMatchWithTag(child, tag);
            }
            if (ret != null) {
                return ret;
            }
        }

        return ret;
    }

    /**
     * Orders messages by left start line, which is the left anchor for insertions. When the lines
     * are equal, the order is edit, deletion, insertion, then everything else. When an insertion
     * is compared with a deletion, the insertion's line is raised by one. For example, an
     * insertion anchored after left 4 counts as 5 against a deletion of left 5, ties with it, and
     * is placed after that deletion.
     */
    private class MLXComparisonMessageComparator implements Comparator<MLXComparisonMessage> {

        public MLXComparisonMessageComparator() {

        }

        public int compare(MLXComparisonMessage m1, MLXComparisonMessage m2) {

            // lower left start line first, then
            // edits
            // deletes
            // inserts
            // everything else

            Integer m1StartLine = getLeftStartLineId(m1);
            Integer m2StartLine = getLeftStartLineId(m2);

            // The raise applies only to an insertion-deletion pair. Against edits and other
            // insertions, an insertion keeps its anchor line.
            if (m1.getType().equals("insertion") && m2.getType().equals("deletion")) {
                m1StartLine++;
            }
            if (m1.getType().equals("deletion") && m2.getType().equals("insertion")) {
                m2StartLine++;
            }

            if (m1StartLine < m2StartLine) {
                return -1;
            } else if (m1StartLine > m2StartLine) {
                return 1;
            } else {

                int message1Order = getMessageTypeOrder(m1);
                int message2Order = getMessageTypeOrder(m2);

                if (message1Order < message2Order) {
                    return -1;
                } else if (message1Order > message2Order) {
                    return 1;
                } else {
                    return 0;
                }

            }
        }

        /**
         * Rank used only to break ties on the left line. Lower ranks sort first.
         */
        private int getMessageTypeOrder(MLXComparisonMessage m) {
            switch (m.getType()) {
                case "edit":
                    return 1;
                case "deletion":
                    return 2;
                case "insertion":
                    return 3;
                default:
                    return 4;
            }

        }
    }
}

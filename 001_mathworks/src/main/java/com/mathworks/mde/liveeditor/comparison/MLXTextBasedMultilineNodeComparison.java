/*
 * Computes a two-level diff of two container nodes and reports it as lists of character spans.
 * Each side is rendered to text by the subclass and diffed line by line. Every line present on a
 * side is then split into words, and for modified or unchanged lines those words are matched
 * again. The subclass prepares its resources and is asked, for each matched word pair, whether
 * formatting differs. All of this runs on the constructing thread before the constructor returns,
 * and the line set and word matches are handed to the result by reference.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mathworks.comparisons.algorithms.GreedyMyersMatcher;
import com.mathworks.comparisons.algorithms.MatchingAlgorithm;
import com.mathworks.comparisons.algorithms.MatchingResult;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.Score;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.text.StrictStringCompare;
import com.mathworks.comparisons.difference.text.TextDifferenceGenerator;
import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.difference.text.TextToWordTokenizer;
import com.mathworks.comparisons.difference.text.TextTokenizer;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.difference.two.TwoSourceDifferenceState;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.Validate;

/**
 * This is a parent class for comparisons which first find differences between lines and then find differences in the text within a line.
 */
public abstract class MLXTextBasedMultilineNodeComparison implements Comparison<MLXTextBasedMultilineNodeDiffResult> {

    /**
     * LightweightNodes for the container which is being compared.
     */
    protected LightweightNode leftContainerNode;
    protected LightweightNode rightContainerNode;
    
    /**
     * Line-level differences in document order; assigned inside the task, so it is only non-null
     * once the task has completed normally.
     */
    protected DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> lineDifferences;
//    This map is supposed to be thread-safe so that every thread has a view of its most recent state:
    protected Map<TwoSourceDifference<TextSnippet>, MatchingResult<String>> lineSubMatches;
//    These maps are supposed to be thread-safe so that every thread has a view of its most recent state:
    //difference -> left string list
    Map<TwoSourceDifference<TextSnippet>, List<String>> leftStringLists;
//  difference -> right string list
    Map<TwoSourceDifference<TextSnippet>, List<String>> rightStringLists;
    
    /**
     * Already completed when the constructor returns; an exception thrown inside the task is held
     * here and rethrown, wrapped, from its get call rather than from the constructor.
     */
    private final ListenableFuture<MLXTextBasedMultilineNodeDiffResult> comparisonResults;
    
    public MLXTextBasedMultilineNodeComparison(final TwoSourceDifference<LightweightNode> difference) {
        this.leftContainerNode = difference.getSnippet(Side.LEFT);
        this.rightContainerNode = difference.getSnippet(Side.RIGHT);
        
        // Both sides must be present; a null snippet makes Validate throw IllegalArgumentException
        // before any maps or tasks are created.
        Validate.notNull(leftContainerNode);
        Validate.notNull(rightContainerNode);
        
        lineSubMatches = new ConcurrentHashMap<TwoSourceDifference<TextSnippet>, MatchingResult<String>>();
        leftStringLists = new ConcurrentHashMap<TwoSourceDifference<TextSnippet>, List<String>>();
        rightStringLists = new ConcurrentHashMap<TwoSourceDifference<TextSnippet>, List<String>>();
        
        // The abstract hooks are called from this task while the base constructor is still
        // running, so subclass field initializers and constructor bodies have not yet run when
        // they are invoked.
        final ListenableFutureTask<MLXTextBasedMultilineNodeDiffResult> task = ListenableFutureTask.create(new Callable<MLXTextBasedMultilineNodeDiffResult>() {
            
            @Override
            public MLXTextBasedMultilineNodeDiffResult call() throws Exception {
                final String leftString = convertToStringRepresentation(leftContainerNode);
                final String rightString = convertToStringRepresentation(rightContainerNode);

                final MatchingAlgorithm<TextSnippet> matchingAlgorithm = new GreedyMyersMatcher();

                // Blank text is not ignored, so whitespace-only changes still produce line
                // differences.
                final TextDifferenceGenerator generator = TextDifferenceGenerator.DocumentDifferenceBuilder.forMLX(leftString, rightString)
                        .matchingAlgorithm(matchingAlgorithm)
                        .ignoreBlanks(false)
                        .build();


                lineDifferences = generator.generateDifferences();

                for(final TwoSourceDifference<TextSnippet> difference : lineDifferences) {
                    final TwoSourceDifferenceState differenceState = TwoSourceDifferenceState.fromTwoDifference(difference);

                    final TextTokenizer tokenizer = new TextToWordTokenizer();
                    final TextSnippet leftSnippet = difference.getSnippet(Side.LEFT);
                    final TextSnippet rightSnippet = difference.getSnippet(Side.RIGHT);

                    // A side is missing for inserted or deleted lines. Only present sides get a
                    // token list, and map lookups for the missing side later return null.
                    List<String> leftSnippetItems = null;
                    if (leftSnippet != null) {
                        leftSnippetItems = tokenizer.tokenize(leftSnippet.getText());
                        leftStringLists.put(difference, leftSnippetItems);
                    }

                    List<String> rightSnippetItems = null;
                    if (rightSnippet != null) {
                        rightSnippetItems = tokenizer.tokenize(rightSnippet.getText());
                        rightStringLists.put(difference, rightSnippetItems);
                    }

                    // Only modified or unchanged lines get word matching. Inserted and deleted
                    // lines are later highlighted as whole spans and never read lineSubMatches.
                    if (differenceState == TwoSourceDifferenceState.MODIFIED || differenceState == TwoSourceDifferenceState.SAME) {
                        final MatchingResult<String> result = new GreedyMyersMatcher().match(leftSnippetItems, rightSnippetItems, new StrictStringCompare());
                        lineSubMatches.put(difference, result);
                    }
                }
                
                // Runs after all three maps are filled and before createComparisonResults starts
                // calling formattingDifferent, so subclasses can build that check from the
                // finished maps.
                initializeResources();

                return createComparisonResults();
            }
        });
        task.run();
        this.comparisonResults = task;
    }
    
    @Override
    public ListenableFuture<MLXTextBasedMultilineNodeDiffResult> getResult() {
        return comparisonResults;
    }

    @Override
    public ComparisonType getType() {
        // No comparison type is reported; callers receive null.
        return null;
    }

    @Override
    public void dispose() {
    }

    /**
    * Convert the LightweightNode for this comparison into a string representation.
    * The string is used to calculate matching/modifying/inserting/deleting lines.
    * @param containerNode the LightweightNode for this comparison list node
    * @return string for the LightweightNode
    */
    protected abstract String convertToStringRepresentation(final LightweightNode containerNode);
    
   /**
    * Initialize any resources for subclasses.
    */
    protected abstract void initializeResources();
    
    /**
     * Are the formattings for the node at the same position in the left and right document different?
     * The last three parameters are needed as we do not have the positions of the nodes directly.
     * @param difference two source difference
     * @param leftSnippetOffset node's offset in the left document
     * @param rightSnippetOffset node's offset in the right document
     * @param lengthOfSnippet length of the node
     */
    protected abstract boolean formattingDifferent(final TwoSourceDifference<TextSnippet> difference, int leftSnippetOffset, int rightSnippetOffset, int lengthOfSnippet);
    
    /**
     * Collects each snippet's text in order; an empty list gives an empty list.
     */
    private List<String> createStringList(final List<TextSnippet> snippets) {
           final List<String> listToReturn = new ArrayList<String>();
           
           for (int i = 0; i < snippets.size(); i++) {
                  listToReturn.add(snippets.get(i).getText());
           }
           return listToReturn;
    }
    
    /**
     * Walks the line differences in order, keeping one running character offset per side, and
     * records each highlighted span as an offset plus a length on that side. Offsets count token
     * lengths plus one character per line end, so both sides must be tokenized into pieces whose
     * lengths add up as the subclass expects.
     */
    private MLXTextBasedMultilineNodeDiffResult createComparisonResults() {
        final List<Integer> leftOffsets = new ArrayList<Integer>();
        final List<Integer> leftLengths = new ArrayList<Integer>();
        final List<Integer> rightOffsets = new ArrayList<Integer>();
        final List<Integer> rightLengths = new ArrayList<Integer>();

        int leftSnippetOffset = 0;
        int rightSnippetOffset = 0;
        
        for (final TwoSourceDifference<TextSnippet> difference : lineDifferences) {
            final TwoSourceDifferenceState differenceState = TwoSourceDifferenceState.fromTwoDifference(difference);

            if (differenceState == TwoSourceDifferenceState.INSERTED) {
                final int lengthOfSnippet = calculateLengthOfStringList(rightStringLists.get(difference));
                rightOffsets.add(rightSnippetOffset);
                rightLengths.add(lengthOfSnippet);
                // The extra 1 steps over the line end. For example, an inserted line with tokens
                // of lengths 3 and 4 at offset 20 records (20, 7), and the next right line starts
                // at 28.
                rightSnippetOffset = rightSnippetOffset + lengthOfSnippet + 1;
            } else if (differenceState == TwoSourceDifferenceState.DELETED) {
                final int lengthOfSnippet = calculateLengthOfStringList(leftStringLists.get(difference));
                leftOffsets.add(leftSnippetOffset);
                leftLengths.add(lengthOfSnippet);
                leftSnippetOffset = leftSnippetOffset + lengthOfSnippet + 1;
            } else {
                final MatchingResult<String> result = lineSubMatches.get(difference);
                
                final List<String> leftSnippetItems = leftStringLists.get(difference);
                final List<String> rightSnippetItems = rightStringLists.get(difference);

                int leftIndex = 0;
                int rightIndex = 0;

                boolean stillLeftNodes = (leftIndex < leftSnippetItems.size());
                boolean stillRightNodes = (rightIndex < rightSnippetItems.size());

                // Example: left tokens x, yy and right tokens x, zz, with only index 0 matched on
                // each side, starting at offset 10. Pass 1 pairs x with x and records nothing
                // unless formatting differs; both offsets reach 11. Pass 2 records left (11, 2)
                // and right (11, 2); both reach 13, and 14 after the line end.
                while (stillLeftNodes || stillRightNodes) {
                    final String leftNode = stillLeftNodes ? leftSnippetItems.get(leftIndex) : null;
                    final String rightNode = stillRightNodes ? rightSnippetItems.get(rightIndex) : null;
                    // Each side's next matched token is treated as the partner of the other side's
                    // next matched token. This holds because the Myers matching keeps order, and
                    // unmatched tokens are consumed before the pair is reached.
                    final boolean nodeFoundInLeftDoc = stillLeftNodes && result.isObjectMatched(Side.LEFT, leftIndex);
                    final boolean nodeFoundInRightDoc = stillRightNodes && result.isObjectMatched(Side.RIGHT, rightIndex);

                    if (nodeFoundInLeftDoc && nodeFoundInRightDoc) {
                        // Strict string matching makes partners equal text, so their lengths must
                        // agree; a mismatch throws IllegalArgumentException.
                        Validate.isTrue(leftNode.length() == rightNode.length());
                        if (formattingDifferent(difference, leftSnippetOffset, rightSnippetOffset, leftNode.length())) {
                            leftOffsets.add(leftSnippetOffset);
                            leftLengths.add(leftNode.length());
                            rightOffsets.add(rightSnippetOffset);
                            rightLengths.add(rightNode.length());
                        }
                        rightIndex++;
                        rightSnippetOffset += rightNode.length();
                        leftIndex++;
                        leftSnippetOffset += leftNode.length();
                    }

                    // Uses the flags computed before the pair step, so a pair that was just
                    // consumed never also falls into these branches.
                    if (!nodeFoundInLeftDoc && stillLeftNodes) {
                        leftOffsets.add(leftSnippetOffset);
                        leftLengths.add(leftNode.length());
                        leftIndex++;
                        leftSnippetOffset += leftNode.length();
                    }

                    if (!nodeFoundInRightDoc && stillRightNodes) {
                        rightOffsets.add(rightSnippetOffset);
                        rightLengths.add(rightNode.length());
                        rightIndex++;
                        rightSnippetOffset += rightNode.length();
                    }

                    stillLeftNodes = (leftIndex < leftSnippetItems.size());
                    stillRightNodes = (rightIndex < rightSnippetItems.size());
                }

                // Accounts for the line end on both sides, whether or not any span was recorded
                // for this line.
                leftSnippetOffset++;
                rightSnippetOffset++;
            }
        }

        
        // The getters return the lists built above and the shared fields themselves; the score is
        // always null.
        final MLXTextBasedMultilineNodeDiffResult comparisonResults = new MLXTextBasedMultilineNodeDiffResult() {
            
            @Override
            public Score getScore() {
                return null;
            }
            
            @Override
            public DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> getLineDifferences() {
                return lineDifferences;
            }

            @Override
            public Map<TwoSourceDifference<TextSnippet>, MatchingResult<String>> getLineSubMatches() {
                return lineSubMatches;
            }

            @Override
            public List<Integer> getLeftOffsets() {
                return leftOffsets;
            }
            
            @Override
            public List<Integer> getLeftLengths() {
                return leftLengths;
            }
            
            @Override
            public List<Integer> getRightOffsets() {
                return rightOffsets;
            }
            
            @Override
            public List<Integer> getRightLengths() {
                return rightLengths;
            }

        };
        
        return comparisonResults;
    }

    /**
     * Sums the token lengths, giving 0 for an empty list; a null list throws NullPointerException
     * in the for-each.
     */
    private int calculateLengthOfStringList(final List<String> contentsOfNodes) {
        int lengthOfSnippet = 0;
        
        for (final String content : contentsOfNodes) {
            lengthOfSnippet += content.length();
        }
        return lengthOfSnippet;
    }
}

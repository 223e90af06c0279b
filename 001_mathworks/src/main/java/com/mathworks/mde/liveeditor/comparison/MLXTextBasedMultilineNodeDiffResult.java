package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.algorithms.MatchingResult;
import com.mathworks.comparisons.compare.ScoredResult;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;

import java.util.List;
import java.util.Map;

/**
 * This is a parent interface for comparisons which first find differences between lines and then find differences in the text within a line.
 */
public interface MLXTextBasedMultilineNodeDiffResult extends ScoredResult {
    
    /**
     * Line-level differences between the two string representations.
     */
    DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> getLineDifferences();
    
    /**
     * Word-level matches keyed by line difference, present only for modified and unchanged lines.
     */
    Map<TwoSourceDifference<TextSnippet>, MatchingResult<String>> getLineSubMatches();
    
    /**
     * Character offsets of highlighted ranges, aligned with the matching length list.
     */
    List<Integer> getLeftOffsets();
    List<Integer> getLeftLengths();
    List<Integer> getRightOffsets();
    List<Integer> getRightLengths();

}

/*
 * Defines a scored comparison result for list content: the line-level text differences between two
 * sides and, keyed by each line difference, its character sub-matches, the text run nodes of each
 * side and the string lists of each side, so per-line detail is looked up by the same difference
 * object.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.algorithms.MatchingResult;
import com.mathworks.comparisons.compare.ScoredResult;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface MLXListDiffResult extends ScoredResult {
    DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> getLineDifferences();
    Map<TwoSourceDifference<TextSnippet>, MatchingResult<String>> getLineSubMatches();
    Map<TwoSourceDifference<TextSnippet>, ArrayList<LightweightNode>> getLeftTextRunNodes();
    Map<TwoSourceDifference<TextSnippet>, ArrayList<LightweightNode>> getRightTextRunNodes();
    Map<TwoSourceDifference<TextSnippet>, List<String>> getLeftStringLists();
    Map<TwoSourceDifference<TextSnippet>, List<String>> getRightStringLists();
}

/*
 * Extends the generic diff result with MLX-specific views of a finished comparison. It gives the
 * set of differences found in code text and several maps, each keyed by the node or snippet
 * difference that led to it, to the nested comparisons run for opaque nodes, code, apps and
 * multiline text nodes. A caller can use these to drill from a top-level difference into its
 * sub-comparison.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.Map;

/**
 * Class used to extract differences which have been detected in a MLX
 * Comparison.
 */
public interface MLXDiffResult< S, T extends Difference< S > > extends DiffResult< S, T > {
    public Map<TwoSourceDifference<LightweightNode>, MLXOpaqueNodeComparison> getOpaqueNodeSubComparisons();

    public DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> getCodeDifferences();
    
    public Map<TwoSourceDifference<TextSnippet>, ? extends Comparison<?>> getCodeSubComparisons();

    public Map<TwoSourceDifference<LightweightNode>, MLXLiveTaskComparison> getAppComparisons();
    
    public Map<TwoSourceDifference<LightweightNode>, MLXTextBasedMultilineNodeComparison> getTextBasedMultilineNodeSubComparisons();
}

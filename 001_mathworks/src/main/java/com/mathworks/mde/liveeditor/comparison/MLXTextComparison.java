/*
 * Diffs two plain strings line by line with a greedy Myers matcher, keeping blank text
 * significant, and wraps the resulting difference set in a result. The work runs on the
 * constructing thread before the constructor returns, so getResult hands back an already completed
 * future. Any failure inside the task is held by that future and rethrown from its get call.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.mathworks.comparisons.algorithms.GreedyMyersMatcher;
import com.mathworks.comparisons.algorithms.MatchingAlgorithm;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.compare.Score;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.text.TextDifferenceGenerator;
import com.mathworks.comparisons.difference.text.TextSnippet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.register.ComparisonType;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Compare text in MLX by finding text differences line-by-line.
 */
public class MLXTextComparison implements Comparison<DiffResult<TextSnippet, TwoSourceDifference<TextSnippet>>> {

	/**
	 * Completed during construction; never recomputed.
	 */
	private final ListenableFuture<DiffResult<TextSnippet, TwoSourceDifference<TextSnippet>>> result;
	
    public MLXTextComparison(final String leftDocument, final String rightDocument) {
    	final ListenableFutureTask<DiffResult<TextSnippet, TwoSourceDifference<TextSnippet>>> task = 
    			ListenableFutureTask.create(new Callable<DiffResult<TextSnippet, TwoSourceDifference<TextSnippet>>>() {

            @Override
            public DiffResult<TextSnippet, TwoSourceDifference<TextSnippet>> call() throws Exception {
                final MatchingAlgorithm<TextSnippet> matchingAlgorithm = new GreedyMyersMatcher();
                // Each difference is built at line granularity by this builder; blanks are not
                // ignored, so whitespace-only lines still produce differences.
                final TextDifferenceGenerator generator = new TextDifferenceGenerator.LineDifferenceBuilder(leftDocument, rightDocument)
                        .matchingAlgorithm(matchingAlgorithm)
                        .ignoreBlanks(false)
                        .build();
                final DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> differenceSet =  generator.generateDifferences();
                
                // The result only carries the difference set; graph model, sub-comparisons and
                // score are all null, so callers must check those before use.
                return new DiffResult<TextSnippet, TwoSourceDifference<TextSnippet>>() {

//                    return the set of differences
                    @Override
                    public DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> getDifferences() {
                        return differenceSet;
                    }
    
//                    @return null, no graph model is provided
                    @Override
                    public HierarchicalSideGraphModel<TwoSourceDifference<TextSnippet>> getDifferenceGraphModel() {
                        return null;
                    }
                    
//                    @return null, no sub comparisons are provided
                    @Override
                    public Map<TwoSourceDifference<TextSnippet>, ? extends Comparison<?>> getSubComparisons() {
                        return null;
                    }
    
                    @Override
                    public Score getScore() {
                        return null;
                    }
                };
            }
    	});
    	task.run();
        result = task;
    }

    @Override
    public ListenableFuture<DiffResult<TextSnippet, TwoSourceDifference<TextSnippet>>> getResult() {
        return result;
    }

    @Override
    public ComparisonType getType() {
        // No comparison type is reported; callers receive null.
        return null;
    }

    @Override
    public void dispose() {
    }
}

// Stand-in for the comparison framework's text difference generator (com.mathworks.comparisons.difference.text), written from its callers.
package com.mathworks.comparisons.difference.text;

import com.mathworks.comparisons.algorithms.MatchingAlgorithm;
import com.mathworks.comparisons.algorithms.MatchingResult;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.util.Side;

import java.util.ArrayList;
import java.util.List;

/**
 * The line differences of two texts: lines matched exactly are SAME; between two matched pairs,
 * unmatched left and right lines are paired in order as MODIFIED, the rest DELETED or INSERTED.
 */
public class TextDifferenceGenerator {
    private final String left;
    private final String right;
    private final MatchingAlgorithm<TextSnippet> algorithm;
    private final boolean ignoreBlanks;

    private TextDifferenceGenerator(Builder builder) {
        this.left = builder.left;
        this.right = builder.right;
        this.algorithm = builder.algorithm;
        this.ignoreBlanks = builder.ignoreBlanks;
    }

    public DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> generateDifferences() {
        List<TextSnippet> leftLines = lines(left);
        List<TextSnippet> rightLines = lines(right);
        MatchingResult<TextSnippet> match = algorithm.match(leftLines, rightLines, new StrictStringCompare());
        List<TwoSourceDifference<TextSnippet>> result = new ArrayList<TwoSourceDifference<TextSnippet>>();
        int i = 0;
        int j = 0;
        while (i < leftLines.size() || j < rightLines.size()) {
            boolean leftFree = i < leftLines.size() && !match.isObjectMatched(Side.LEFT, i);
            boolean rightFree = j < rightLines.size() && !match.isObjectMatched(Side.RIGHT, j);
            if (leftFree && rightFree) {
                result.add(new TwoSourceDifference<TextSnippet>(leftLines.get(i++), rightLines.get(j++), false));
            } else if (leftFree) {
                result.add(new TwoSourceDifference<TextSnippet>(leftLines.get(i++), null, false));
            } else if (rightFree) {
                result.add(new TwoSourceDifference<TextSnippet>(null, rightLines.get(j++), false));
            } else {
                result.add(new TwoSourceDifference<TextSnippet>(leftLines.get(i++), rightLines.get(j++), true));
            }
        }
        return new DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>>(result);
    }

    private List<TextSnippet> lines(String text) {
        List<TextSnippet> lines = new ArrayList<TextSnippet>();
        if (text.isEmpty()) {
            return lines;
        }
        // A newline ends a line: a text that ends with one has no empty line after it.
        String[] split = text.split("\\r?\\n", -1);
        int count = text.endsWith("\n") ? split.length - 1 : split.length;
        for (int k = 0; k < count; k++) {
            if (!(ignoreBlanks && split[k].trim().isEmpty())) {
                lines.add(new LineTextSnippet(split[k], k));
            }
        }
        return lines;
    }

    public abstract static class Builder {
        private final String left;
        private final String right;
        private MatchingAlgorithm<TextSnippet> algorithm;
        private boolean ignoreBlanks;

        protected Builder(String left, String right) {
            this.left = left;
            this.right = right;
        }

        @SuppressWarnings("unchecked")
        public Builder matchingAlgorithm(MatchingAlgorithm<?> algorithm) {
            this.algorithm = (MatchingAlgorithm<TextSnippet>) algorithm;
            return this;
        }

        public Builder ignoreBlanks(boolean ignoreBlanks) {
            this.ignoreBlanks = ignoreBlanks;
            return this;
        }

        public TextDifferenceGenerator build() {
            return new TextDifferenceGenerator(this);
        }
    }

    /** Differences of two texts by line. */
    public static class LineDifferenceBuilder extends Builder {
        public LineDifferenceBuilder(String left, String right) {
            super(left, right);
        }
    }

    /** Differences of two documents by line. */
    public static class DocumentDifferenceBuilder extends Builder {
        private DocumentDifferenceBuilder(String left, String right) {
            super(left, right);
        }

        /** The lines of two live script texts. */
        public static DocumentDifferenceBuilder forMLX(String left, String right) {
            return new DocumentDifferenceBuilder(left, right);
        }
    }
}

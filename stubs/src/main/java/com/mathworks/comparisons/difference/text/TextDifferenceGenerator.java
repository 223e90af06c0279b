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
 * The line differences of two texts (a document builder): lines matched exactly are SAME; between
 * two matched pairs, unmatched left and right lines are paired in order as MODIFIED, the rest
 * DELETED or INSERTED. A line builder gives the differences within one line, by character.
 */
public class TextDifferenceGenerator {
    private final String left;
    private final String right;
    private final MatchingAlgorithm<TextSnippet> algorithm;
    private final boolean ignoreBlanks;
    private final boolean characters;

    private TextDifferenceGenerator(Builder builder) {
        this.left = builder.left;
        this.right = builder.right;
        this.algorithm = builder.algorithm;
        this.ignoreBlanks = builder.ignoreBlanks;
        this.characters = builder instanceof LineDifferenceBuilder;
    }

    public DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> generateDifferences() {
        if (characters) {
            return characterDifferences();
        }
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

    /**
     * The differences within a line: runs of matched characters are SAME; between two matched runs
     * the unmatched characters of the left side form one DELETED snippet and those of the right side
     * one INSERTED snippet. Positions are character offsets in the line.
     */
    private DifferenceSet<TextSnippet, TwoSourceDifference<TextSnippet>> characterDifferences() {
        List<TextSnippet> l = new ArrayList<TextSnippet>();
        List<TextSnippet> r = new ArrayList<TextSnippet>();
        for (int k = 0; k < left.length(); k++) l.add(new LineTextSnippet(left.substring(k, k + 1), k));
        for (int k = 0; k < right.length(); k++) r.add(new LineTextSnippet(right.substring(k, k + 1), k));
        MatchingResult<TextSnippet> match = algorithm.match(l, r, new StrictStringCompare());
        List<TwoSourceDifference<TextSnippet>> result = new ArrayList<TwoSourceDifference<TextSnippet>>();
        int i = 0;
        int j = 0;
        while (i < l.size() || j < r.size()) {
            int i0 = i;
            int j0 = j;
            while (i < l.size() && !match.isObjectMatched(Side.LEFT, i)) i++;
            while (j < r.size() && !match.isObjectMatched(Side.RIGHT, j)) j++;
            if (i > i0) {
                result.add(new TwoSourceDifference<TextSnippet>(new LineTextSnippet(left.substring(i0, i), i0), null, false));
            }
            if (j > j0) {
                result.add(new TwoSourceDifference<TextSnippet>(null, new LineTextSnippet(right.substring(j0, j), j0), false));
            }
            if (i > i0 || j > j0) {
                continue;
            }
            while (i < l.size() && j < r.size() && match.isObjectMatched(Side.LEFT, i) && match.getMatchIndex(Side.LEFT, i) == j) {
                i++;
                j++;
            }
            result.add(new TwoSourceDifference<TextSnippet>(new LineTextSnippet(left.substring(i0, i), i0), new LineTextSnippet(right.substring(j0, j), j0), true));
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

    /** Differences within a line (a pair of lines), by character. */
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

// Stand-in for the XML comparison host's three-way comparison (com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.difference.three.ThreeWayMergeCollection;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.node.NodeDifferenceTagNameComparator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.BaseNodeComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare.ThreeParameterMergeSetFactory;

import java.util.Arrays;
import java.util.List;

/**
 * A three-way comparison made of the three two-way comparisons (base-mine, base-theirs,
 * mine-theirs): starting it runs the three; its result lists them (the merge itself is not
 * computed by this stand-in).
 */
public class ThreeSourceTreeComparison implements Comparison<List<XMLComparison>> {
    private final Builder builder;

    private ThreeSourceTreeComparison(Builder builder) {
        this.builder = builder;
    }

    public void startComparison() throws ComparisonException {
        for (XMLComparison comparison : comparisons()) {
            comparison.startComparison();
        }
    }

    public CustomizationHandler<?> getCustomizationHandler() {
        return builder.baseToMine.getCustomizationHandler();
    }

    private List<XMLComparison> comparisons() {
        return Arrays.asList(builder.baseToMine, builder.baseToTheirs, builder.mineToTheirs);
    }

    @Override
    public ListenableFuture<List<XMLComparison>> getResult() {
        return Futures.immediateFuture(comparisons());
    }

    @Override
    public ComparisonType getType() {
        return builder.comparisonType;
    }

    @Override
    public void dispose() {
        for (XMLComparison comparison : comparisons()) {
            comparison.dispose();
        }
    }

    public static class Builder {
        private ThreeWayMergeCollection<? extends ComparisonSource> sources;
        private ComparisonDataType dataType;
        private ComparisonServiceSet serviceSet;
        private XMLComparison baseToMine;
        private XMLComparison baseToTheirs;
        private XMLComparison mineToTheirs;
        private NodeDifferenceTagNameComparator comparator;
        private ComparisonType comparisonType;
        private ThreeParameterMergeSetFactory parameterMergeSetFactory;
        private BaseNodeComparisonType nodeComparisonType;

        public Builder setComparisonSources(ThreeWayMergeCollection<? extends ComparisonSource> sources) { this.sources = sources; return this; }
        public Builder setDataType(ComparisonDataType dataType) { this.dataType = dataType; return this; }
        public Builder setComparisonServiceSet(ComparisonServiceSet serviceSet) { this.serviceSet = serviceSet; return this; }
        public Builder setBaseToMineComparison(XMLComparison c) { this.baseToMine = c; return this; }
        public Builder setBaseToTheirsComparison(XMLComparison c) { this.baseToTheirs = c; return this; }
        public Builder setMineToTheirsComparison(XMLComparison c) { this.mineToTheirs = c; return this; }
        public Builder setDifferenceComparator(NodeDifferenceTagNameComparator comparator) { this.comparator = comparator; return this; }
        public Builder setComparisonType(ComparisonType comparisonType) { this.comparisonType = comparisonType; return this; }
        public Builder setParameterMergeSetFactory(ThreeParameterMergeSetFactory factory) { this.parameterMergeSetFactory = factory; return this; }
        public Builder setNodeComparisonType(BaseNodeComparisonType type) { this.nodeComparisonType = type; return this; }

        public ThreeSourceTreeComparison build() { return new ThreeSourceTreeComparison(this); }
    }
}

/*
 * Gives MLXComparison an OPC comparison assembly it can build directly; MLXComparison calls
 * performSubComparisons, then buildResults, to produce trees and differences, reset to rerun, and
 * disposes it with its other disposables.
 */
package com.mathworks.mde.liveeditor.comparison;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.opc.OPCComparisonAssembly;
import com.mathworks.toolbox.rptgenxmlcomp.opc.PartComparison;

import java.util.Collection;

/**
 * Simple extension on OPCComparisonAssembly class with a public constructor.
 */
public class MLXComparisonBuilder extends OPCComparisonAssembly {
    /**
     * Does no checks of its own; MLXComparison passes the same handler that later receives this
     * builder's data types.
     */
    public MLXComparisonBuilder(CustomizationHandler<TwoSourceDifference<LightweightNode>> handler, Collection<PartComparison> partComparisons, ComparisonParameterSet parameterSet, ComparisonSource leftSource, ComparisonSource rightSource, ComparisonServiceSet comparisonServiceSet) {
        // Forwards each argument unchanged and in order to the superclass, which holds all state.
        super(handler, partComparisons, parameterSet, leftSource, rightSource, comparisonServiceSet);
    }
}

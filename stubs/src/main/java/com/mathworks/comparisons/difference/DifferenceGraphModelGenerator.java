// Stand-in for the comparison framework's graph builder (com.mathworks.comparisons.difference), written from its callers.
package com.mathworks.comparisons.difference;

import com.mathworks.comparisons.filter.util.IncludeFilter;
import com.mathworks.comparisons.util.Side;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

/** Arranges differences as the trees of their snippets: a difference's parent holds a parent snippet. */
public class DifferenceGraphModelGenerator<S, D extends Difference<S>> {
    private final DifferenceSet<S, D> differences;
    private final UnaryOperator<S> parentOf;
    private final IncludeFilter<S> filter;
    private final Set<Side> sides;

    public DifferenceGraphModelGenerator(DifferenceSet<S, D> differences, UnaryOperator<S> parentOf, IncludeFilter<S> filter, Set<Side> sides) {
        this.differences = differences;
        this.parentOf = parentOf;
        this.filter = filter;
        this.sides = sides;
    }

    public HierarchicalSideGraphModel<D> generateModel() {
        final Map<S, D> bySnippet = new IdentityHashMap<S, D>();
        for (D difference : differences) {
            for (Side side : sides) {
                S snippet = difference.getSnippet(side);
                if (snippet != null) {
                    bySnippet.put(snippet, difference);
                }
            }
        }
        final List<D> roots = new ArrayList<D>();
        final Map<D, List<D>> children = new IdentityHashMap<D, List<D>>();
        for (D difference : differences) {
            D parent = null;
            boolean included = false;
            for (Side side : sides) {
                S snippet = difference.getSnippet(side);
                if (snippet != null) {
                    included |= filter.include(snippet);
                    S parentSnippet = parentOf.apply(snippet);
                    if (parent == null && parentSnippet != null) {
                        parent = bySnippet.get(parentSnippet);
                    }
                }
            }
            if (!included) {
                continue;
            }
            if (parent == null) {
                roots.add(difference);
            } else {
                children.computeIfAbsent(parent, k -> new ArrayList<D>()).add(difference);
            }
        }
        return new HierarchicalSideGraphModel<D>() {
            @Override
            public Collection<D> getRoots() {
                return roots;
            }

            @Override
            public List<D> getChildren(D parent) {
                List<D> list = children.get(parent);
                return list == null ? new ArrayList<D>() : list;
            }
        };
    }
}

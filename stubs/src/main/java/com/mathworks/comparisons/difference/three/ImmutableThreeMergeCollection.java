// Stand-in for the comparison framework's three-way collection (com.mathworks.comparisons.difference.three), written from its callers.
package com.mathworks.comparisons.difference.three;

/**
 * Holds the four items given at construction and returns each unchanged from its getter.
 */
public class ImmutableThreeMergeCollection<T> implements ThreeWayMergeCollection<T> {
    private final T base;
    private final T mine;
    private final T theirs;
    private final T target;

    public ImmutableThreeMergeCollection(T base, T mine, T theirs, T target) {
        this.base = base;
        this.mine = mine;
        this.theirs = theirs;
        this.target = target;
    }

    @Override
    public T getBase() { return base; }

    @Override
    public T getMine() { return mine; }

    @Override
    public T getTheirs() { return theirs; }

    @Override
    public T getTarget() { return target; }
}

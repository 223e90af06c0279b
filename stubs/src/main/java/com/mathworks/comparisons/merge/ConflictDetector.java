// Stand-in for the comparison framework's conflict detector (com.mathworks.comparisons.merge), written from its callers.
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.compare.three.ThreeWayConflictPredicate;

public class ConflictDetector {
    private final ThreeWayConflictPredicate predicate;

    public ConflictDetector(ThreeWayConflictPredicate predicate) {
        this.predicate = predicate;
    }
}

// Stand-in for the comparison framework's comparison (com.mathworks.comparisons.compare), written from its callers.
package com.mathworks.comparisons.compare;

import com.google.common.util.concurrent.ListenableFuture;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.util.Disposable;

/** A running comparison: its result arrives through the future. */
public interface Comparison<R> extends Disposable {
    ListenableFuture<R> getResult();
    ComparisonType getType();
}

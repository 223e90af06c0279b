// Stand-in for the platform's search library (com.mathworks.search), written from its callers.
package com.mathworks.search;

/** How a search expression or field takes part in its enclosing query. */
public enum BooleanSearchOperator {
    MUST_OCCUR, SHOULD_OCCUR, MUST_NOT_OCCUR
}

// Stand-in for the comparison framework's scored result (com.mathworks.comparisons.compare), written from its callers.
package com.mathworks.comparisons.compare;

public interface ScoredResult {
    Score getScore();
}

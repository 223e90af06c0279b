// Stand-in for the platform's main classes (com.mathworks.comparisons.main), written from their callers.
package com.mathworks.comparisons.main;

public class NoSuitableComparisonTypeException extends java.lang.Throwable {
    public NoSuitableComparisonTypeException() {
    }

    public NoSuitableComparisonTypeException(String message) {
        super(message);
    }
}

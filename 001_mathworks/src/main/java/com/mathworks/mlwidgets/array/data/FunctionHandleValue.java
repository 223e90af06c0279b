package com.mathworks.mlwidgets.array.data;

/**
 * The value of a function handle, held as its text (for example "@(x) x.^2").
 */
public final class FunctionHandleValue {
    private final String fText;

    /**
     * The constructor is private, so valueOf is the only way to make one.
     */
    private FunctionHandleValue(final String text) {
        fText = text;
    }

    public static FunctionHandleValue valueOf(final String text) {
        return new FunctionHandleValue(text);
    }

    public String toString() {
        // The text is returned exactly as given.
        return fText;
    }
}

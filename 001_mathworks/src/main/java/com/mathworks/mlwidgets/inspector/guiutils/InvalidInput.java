package com.mathworks.mlwidgets.inspector.guiutils;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * <p>Data structure to hold the source of the error, the user input that caused the error,
 * and the error message that should be displayed.</p>
 */
public final class InvalidInput {

    private final Object source;

    private final Object input;

    private final String errorMessage;

    public InvalidInput(final Object source, final Object input, final String errorMessage) {
        this.source = source;
        this.input = input;
        this.errorMessage = errorMessage;
    }

    public Object getSource() {
        return source;
    }

    public Object getInput() {
        return input;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // The text lists every field of this object by reflection, including source and input, so
        // its length depends on their own toString output.
        return ToStringBuilder.reflectionToString(this);
    }
}

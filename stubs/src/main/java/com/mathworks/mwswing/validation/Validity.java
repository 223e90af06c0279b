// Stand-in for the platform's validation classes (com.mathworks.mwswing.validation), written from their callers.
package com.mathworks.mwswing.validation;

public class Validity {
    public static final com.mathworks.mwswing.validation.Validity WARNING = new Validity("WARNING");
    public static final com.mathworks.mwswing.validation.Validity VALID = new Validity("VALID");
    public static final com.mathworks.mwswing.validation.Validity INVALID = new Validity("INVALID");

    private final String fName;

    private Validity(String name) {
        fName = name;
    }

    @Override
    public String toString() {
        return fName;
    }

}

// Stand-in for the platform's validation classes (com.mathworks.mwswing.validation), written from their callers.
package com.mathworks.mwswing.validation;

public class DefaultValidatable {
    public DefaultValidatable() { }
    public DefaultValidatable(com.mathworks.mwswing.validation.Validity validity) { }
}

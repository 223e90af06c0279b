// Stand-in for the platform's com.mathworks.helpsearch class ReferenceSearchField, written from its callers.
package com.mathworks.helpsearch;

public class ReferenceSearchField {
    public static final ReferenceSearchField PRODUCT = new ReferenceSearchField();
}

// Stand-in for the platform's com.mathworks.helpsearch class DocumentationSearchField, written from its callers.
package com.mathworks.helpsearch;

public class DocumentationSearchField {
    public static final DocumentationSearchField BODY = new DocumentationSearchField();
    public static final DocumentationSearchField PRODUCT = new DocumentationSearchField();
}

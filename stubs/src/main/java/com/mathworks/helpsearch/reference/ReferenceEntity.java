// Stand-in for the platform's com.mathworks.helpsearch.reference class ReferenceEntity, written from its callers.
package com.mathworks.helpsearch.reference;

public class ReferenceEntity {
    public java.lang.String getName() { return null; }
    public com.mathworks.search.SearchStringParseException.Type getType() { return null; }
}

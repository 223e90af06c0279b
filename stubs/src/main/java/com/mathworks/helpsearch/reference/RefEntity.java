// Stand-in for the platform's com.mathworks.helpsearch.reference class RefEntity, written from its callers.
package com.mathworks.helpsearch.reference;

public class RefEntity {
    public java.lang.String getName() { return null; }
    public com.mathworks.helpsearch.reference.RefEntityType getType() { return null; }
}

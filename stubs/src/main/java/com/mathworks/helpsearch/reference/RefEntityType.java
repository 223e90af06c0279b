// Stand-in for the platform's com.mathworks.helpsearch.reference class RefEntityType, written from its callers.
package com.mathworks.helpsearch.reference;

public enum RefEntityType {
    PROPERTIES, CONSTRUCTOR, OBJECT, PROPERTY, CLASS, SYSTEM_OBJECT, METHOD, BLOCK, FUNCTION;
    public java.lang.String getIndexValue() { return null; }
}

// Stand-in for the platform's com.mathworks.help.helpui class ProductSearchSourceType, written from its callers.
package com.mathworks.help.helpui;

public enum ProductSearchSourceType {
    MATH_WORKS, CUSTOM_DOC;
    public java.lang.String getIdentifier() { return null; }
    public static com.mathworks.help.helpui.ProductSearchSourceType fromIdentifier(java.lang.String a0) { return null; }
}

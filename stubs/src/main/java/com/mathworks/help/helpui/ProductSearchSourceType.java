// Stand-in for the platform's com.mathworks.help.helpui class ProductSearchSourceType, written from its callers.
package com.mathworks.help.helpui;

public enum ProductSearchSourceType {
    CUSTOM_DOC, MATH_WORKS;
    public java.lang.String getIdentifier() { return name().toLowerCase(java.util.Locale.ENGLISH); }
    public static com.mathworks.help.helpui.ProductSearchSourceType fromIdentifier(java.lang.String identifier) { for (ProductSearchSourceType t : values()) if (t.getIdentifier().equals(identifier)) return t; return null; }
}

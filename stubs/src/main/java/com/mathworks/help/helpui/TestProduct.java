// Stand-in for the platform's com.mathworks.help.helpui class TestProduct, written from its callers.
package com.mathworks.help.helpui;

public class TestProduct {
    public static java.util.List<com.mathworks.help.helpui.TestProduct> values() { return new java.util.ArrayList<>(); }
    public java.lang.String getBaseCode() { return null; }
}

// Stand-in for the platform's com.mathworks.help.helpui class TestSupportPackage, written from its callers.
package com.mathworks.help.helpui;

public class TestSupportPackage {
    public static java.util.List<com.mathworks.help.helpui.TestSupportPackage> values() { return new java.util.ArrayList<>(); }
    public java.lang.String getPathFromDocRoot() { return null; }
    public java.lang.String getLegalName() { return null; }
}

// Stand-in for the platform's com.mathworks.help.helpui class DocPathComparator, written from its callers.
package com.mathworks.help.helpui;

public class DocPathComparator implements java.util.Comparator<java.nio.file.Path> {
    public int compare(java.nio.file.Path a0, java.nio.file.Path a1) { return a0.toString().compareTo(a1.toString()); }
}

// Stand-in for the platform's com.mathworks.help.helpui class DocPathComparator, written from its callers.
package com.mathworks.help.helpui;

public class DocPathComparator implements java.util.Comparator<java.nio.file.Path> {
    public int compare(java.nio.file.Path first, java.nio.file.Path second) { return first.toString().compareTo(second.toString()); }
}

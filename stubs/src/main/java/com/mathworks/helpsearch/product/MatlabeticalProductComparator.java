// Stand-in for the platform's com.mathworks.helpsearch.product class MatlabeticalProductComparator, written from its callers.
package com.mathworks.helpsearch.product;

public class MatlabeticalProductComparator implements java.util.Comparator {
    public int compare(java.lang.Object first, java.lang.Object second) { return 0; }
}

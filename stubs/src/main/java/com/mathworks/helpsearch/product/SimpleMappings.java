// Stand-in for the platform's com.mathworks.helpsearch.product class SimpleMappings, written from its callers.
package com.mathworks.helpsearch.product;

public class SimpleMappings {
    public void get(java.lang.String a0) {}
}

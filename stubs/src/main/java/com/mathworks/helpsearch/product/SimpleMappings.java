// Stand-in for the platform's com.mathworks.helpsearch.product class SimpleMappings, written from its callers.
package com.mathworks.helpsearch.product;

public class SimpleMappings extends java.util.HashMap<java.lang.String, java.util.List<com.mathworks.helpsearch.product.DocProduct>> {
}

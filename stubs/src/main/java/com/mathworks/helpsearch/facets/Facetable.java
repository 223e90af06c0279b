// Stand-in for the platform's com.mathworks.helpsearch.facets class Facetable, written from its callers.
package com.mathworks.helpsearch.facets;

public interface Facetable {
}

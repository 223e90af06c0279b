// Stand-in for the platform's com.mathworks.helpsearch class InformationType, written from its callers.
package com.mathworks.helpsearch;

public enum InformationType implements com.mathworks.helpsearch.facets.Facetable {
    OTHER_VALID_TYPE, BLOCKS, FUNCTIONS;
}

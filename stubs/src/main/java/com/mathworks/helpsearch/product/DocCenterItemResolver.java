// Stand-in for the platform's com.mathworks.helpsearch.product class DocCenterItemResolver, written from its callers.
package com.mathworks.helpsearch.product;

public class DocCenterItemResolver {
    public DocCenterItemResolver() {}
    public DocCenterItemResolver(com.mathworks.helpsearch.product.DocumentationSet docSet) {}
}

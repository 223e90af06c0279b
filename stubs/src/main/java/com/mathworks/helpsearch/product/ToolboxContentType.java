// Stand-in for the platform's com.mathworks.helpsearch.product class ToolboxContentType, written from its callers.
package com.mathworks.helpsearch.product;

public enum ToolboxContentType {
    DOC, EXAMPLE;
}

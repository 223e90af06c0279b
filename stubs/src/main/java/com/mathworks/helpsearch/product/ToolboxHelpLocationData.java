// Stand-in for the platform's com.mathworks.helpsearch.product class ToolboxHelpLocationData, written from its callers.
package com.mathworks.helpsearch.product;

public class ToolboxHelpLocationData {
}

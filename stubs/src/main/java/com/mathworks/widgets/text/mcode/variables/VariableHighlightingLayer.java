// Stand-in for the platform's VariableHighlightingLayer (com.mathworks.widgets.text.mcode.variables), written from its callers.
package com.mathworks.widgets.text.mcode.variables;

public class VariableHighlightingLayer {
}

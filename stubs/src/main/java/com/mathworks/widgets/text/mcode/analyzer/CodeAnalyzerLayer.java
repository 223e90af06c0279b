// Stand-in for the platform's CodeAnalyzerLayer (com.mathworks.widgets.text.mcode.analyzer), written from its callers.
package com.mathworks.widgets.text.mcode.analyzer;

public class CodeAnalyzerLayer {
}

// Stand-in for the platform's text printing (com.mathworks.widgets.text.print), written from its callers.
package com.mathworks.widgets.text.print;

public interface PrintableTextDocument {
}

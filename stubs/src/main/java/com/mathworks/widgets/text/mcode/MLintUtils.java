// Stand-in for the platform's MLintUtils (com.mathworks.widgets.text.mcode), written from its callers.
package com.mathworks.widgets.text.mcode;

public class MLintUtils {
}

// Stand-in for the platform's CustomKeyBindingSetUtils (com.mathworks.mwswing.binding), written from its callers.
package com.mathworks.mwswing.binding;

public class CustomKeyBindingSetUtils {
}

// Stand-in for the platform's MatlabKeyBindingPreferenceUtils (com.mathworks.services.binding), written from its callers.
package com.mathworks.services.binding;

public class MatlabKeyBindingPreferenceUtils {
}

// Stand-in for the platform's com.mathworks.helpsearch class AbsoluteHelpLocation, written from its callers.
package com.mathworks.helpsearch;

public class AbsoluteHelpLocation {
}

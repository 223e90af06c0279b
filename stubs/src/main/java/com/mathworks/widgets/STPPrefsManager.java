// Stand-in for the platform's STPPrefsManager (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class STPPrefsManager {
}

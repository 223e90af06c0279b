// Stand-in for the platform's WebuiStatus (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class WebuiStatus {
}

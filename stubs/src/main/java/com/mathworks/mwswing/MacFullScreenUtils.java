// Stand-in for the platform's MacFullScreenUtils (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MacFullScreenUtils {
}

// Stand-in for the platform's MJStartup (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJStartup {
    public static void init() {}
}

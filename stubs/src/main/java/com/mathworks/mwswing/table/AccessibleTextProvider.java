// Stand-in for the platform's AccessibleTextProvider (com.mathworks.mwswing.table), written from its callers.
package com.mathworks.mwswing.table;

public class AccessibleTextProvider {
}

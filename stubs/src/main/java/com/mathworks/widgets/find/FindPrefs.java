// Stand-in for the platform's find classes (com.mathworks.widgets.find), written from their callers.
package com.mathworks.widgets.find;

public class FindPrefs {
    /** The find dialog's last options: bit 1 match case, 2 wrap round, 4 whole words. */
    static int sOptions;
    public static int getOptions() { return sOptions; }
}

// Stand-in for the platform's find classes (com.mathworks.widgets.find), written from their callers.
package com.mathworks.widgets.find;

public class FindPrefs {
    public static int getOptions() { return 0; }
}

// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class STPStateManagerImpl {
    public static com.mathworks.widgets.StateManager getInstance() { return null; }
}

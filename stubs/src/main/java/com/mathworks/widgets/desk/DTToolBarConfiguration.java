// Stand-in for the platform's desk classes (com.mathworks.widgets.desk), written from their callers.
package com.mathworks.widgets.desk;

public class DTToolBarConfiguration {
    public DTToolBarConfiguration() { }
    public DTToolBarConfiguration(java.util.List separatedItems) { }
}

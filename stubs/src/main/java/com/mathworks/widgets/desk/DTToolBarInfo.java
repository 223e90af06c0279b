// Stand-in for the platform's desk classes (com.mathworks.widgets.desk), written from their callers.
package com.mathworks.widgets.desk;

public class DTToolBarInfo {
    /** The tool bar's name, by which the desktop's tool-bar registry knows it. */
    final String fName;
    public DTToolBarInfo() { this(null, null, null, null); }
    public DTToolBarInfo(java.lang.String name, java.lang.String displayName, com.mathworks.widgets.desk.DTToolSet toolSet, com.mathworks.widgets.desk.DTToolBarConfiguration configuration) { this(name, displayName, toolSet, configuration, false); }
    public DTToolBarInfo(java.lang.String name, java.lang.String displayName, com.mathworks.widgets.desk.DTToolSet toolSet, com.mathworks.widgets.desk.DTToolBarConfiguration configuration, boolean appendToPreviousRow) { fName = name; }
    public DTToolBarInfo(java.lang.Object name, java.lang.String displayName, com.mathworks.widgets.desk.DTToolSet toolSet, com.mathworks.widgets.desk.DTToolBarConfiguration configuration, boolean appendToPreviousRow) { this(String.valueOf(name), displayName, toolSet, configuration, appendToPreviousRow); }
}

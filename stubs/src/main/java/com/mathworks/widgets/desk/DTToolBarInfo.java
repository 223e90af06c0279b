// Stand-in for the platform's desk classes (com.mathworks.widgets.desk), written from their callers.
package com.mathworks.widgets.desk;

public class DTToolBarInfo {
    /** The tool bar's name, by which the desktop's tool-bar registry knows it. */
    final String fName;
    public DTToolBarInfo() { this(null, null, null, null); }
    public DTToolBarInfo(java.lang.String a0, java.lang.String a1, com.mathworks.widgets.desk.DTToolSet a2, com.mathworks.widgets.desk.DTToolBarConfiguration a3) { this(a0, a1, a2, a3, false); }
    public DTToolBarInfo(java.lang.String a0, java.lang.String a1, com.mathworks.widgets.desk.DTToolSet a2, com.mathworks.widgets.desk.DTToolBarConfiguration a3, boolean a4) { fName = a0; }
    public DTToolBarInfo(java.lang.Object a0, java.lang.String a1, com.mathworks.widgets.desk.DTToolSet a2, com.mathworks.widgets.desk.DTToolBarConfiguration a3, boolean a4) { this(String.valueOf(a0), a1, a2, a3, a4); }
}

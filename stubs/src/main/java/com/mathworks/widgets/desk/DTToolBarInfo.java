// Stand-in for the platform's desk classes (com.mathworks.widgets.desk), written from their callers.
package com.mathworks.widgets.desk;

public class DTToolBarInfo {
    public DTToolBarInfo() { }
    public DTToolBarInfo(java.lang.String a0, java.lang.String a1, com.mathworks.widgets.desk.DTToolSet a2, com.mathworks.widgets.desk.DTToolBarConfiguration a3) { }
    public DTToolBarInfo(java.lang.String a0, java.lang.String a1, com.mathworks.widgets.desk.DTToolSet a2, com.mathworks.widgets.desk.DTToolBarConfiguration a3, boolean a4) { }
    public DTToolBarInfo(java.lang.Object a0, java.lang.String a1, com.mathworks.widgets.desk.DTToolSet a2, com.mathworks.widgets.desk.DTToolBarConfiguration a3, boolean a4) { this(String.valueOf(a0), a1, a2, a3, a4); }
}

// Stand-in for the platform's desk classes (com.mathworks.widgets.desk), written from their callers.
package com.mathworks.widgets.desk;

public class DTToolSet {
    public java.lang.Object add(java.lang.String a0, java.lang.Object a1) { return null; }
    public void add(java.lang.String a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3, java.lang.Object a4) {  }
}

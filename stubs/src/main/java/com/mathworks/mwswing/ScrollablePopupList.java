// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

public class ScrollablePopupList {
    public ScrollablePopupList() { }
    public ScrollablePopupList(java.lang.Object a0) { }
    public void showPopup(java.awt.Component a0, int a1, int a2) {  }
}

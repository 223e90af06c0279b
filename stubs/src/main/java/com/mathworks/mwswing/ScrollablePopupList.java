// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

public class ScrollablePopupList {
    public ScrollablePopupList() { }
    public ScrollablePopupList(java.lang.Object actions) { }
    public void showPopup(java.awt.Component invoker, int x, int y) {  }
}

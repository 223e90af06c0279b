// Stand-in for the platform's AdjacentButton (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class AdjacentButton extends com.mathworks.mwswing.MJButton {
    public AdjacentButton() { }
    public AdjacentButton(java.lang.String text, javax.swing.JComponent adjacent) { super(text); }
}

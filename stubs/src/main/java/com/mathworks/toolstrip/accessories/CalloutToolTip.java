// Stand-in for the platform's CalloutToolTip (com.mathworks.toolstrip.accessories), written from its callers.
package com.mathworks.toolstrip.accessories;

public class CalloutToolTip {
    public boolean isShowing() { return false; }
    public void hide() {  }
    public static com.mathworks.toolstrip.accessories.CalloutToolTip EAST_WEST_PLACEMENT;
    public void show() {  }
    public CalloutToolTip() { }
    public CalloutToolTip(com.mathworks.toolstrip.components.TSSplitButton a0, java.awt.Rectangle a1, com.mathworks.mwswing.MJLabel a2, java.awt.Dimension a3, com.mathworks.toolstrip.accessories.CalloutToolTip a4) { }
}

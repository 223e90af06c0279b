// Stand-in for the platform's tooltip classes (com.mathworks.widgets.tooltip), written from their callers.
package com.mathworks.widgets.tooltip;

public class ToolTipManager {
    public void hideTip() {  }
    public void showTipFromScroll(com.mathworks.widgets.tooltip.BalloonToolTip tip) {  }
    public void showTipFromClick(com.mathworks.widgets.tooltip.BalloonToolTip tip) {  }
    public java.lang.Object dispose() { return null; }
}

// Stand-in for the platform's accessories classes (com.mathworks.toolstrip.accessories), written from its callers.
package com.mathworks.toolstrip.accessories;

public class TSRobot {
    public static com.mathworks.toolstrip.Toolstrip getToolstripFor(com.mathworks.toolstrip.components.TSSplitButton a0) { return null; }
    public TSRobot() { }
    public TSRobot(com.mathworks.toolstrip.Toolstrip a0) { }
    public java.lang.Object ensureVisible(java.lang.String[] a0) { return null; }
}

// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class MFoldType {
    /** Folds of for loops. */
    public static final MFoldType FOR = new MFoldType("for");
    private final String fName;
    public MFoldType() { fName = null; }
    private MFoldType(String name) { fName = name; }
    /** The fold type's name. */
    public String getName() { return fName; }
    public static com.mathworks.widgets.text.mcode.MFoldType[] values() { return null; }
    public java.lang.String getPrefTableEntry() { return null; }
    public boolean isFoldEnabled() { return false; }
    public boolean isFoldedUponOpen() { return false; }
    public void setFoldEnabled(boolean a0) {  }
    public void setFoldedUponOpen(boolean a0) {  }
    public static java.util.Set<com.mathworks.widgets.text.mcode.MTree.NodeType> getAllFoldableNodeTypes() { return null; }
}

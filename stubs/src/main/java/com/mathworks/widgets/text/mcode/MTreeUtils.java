// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class MTreeUtils {
    public static void visit(com.mathworks.widgets.text.mcode.MTree a0, java.lang.Object a1) {}
    public static MTree.Node getClassConstructorNode(com.mathworks.widgets.text.mcode.MTree.Node a0) { return null; }
    public static java.util.List<com.mathworks.widgets.text.mcode.MTree.Node> getPathToPosition(com.mathworks.widgets.text.mcode.MTree a0, int a1, org.netbeans.editor.BaseDocument a2) { return new java.util.ArrayList<>(); }
    public static com.mathworks.widgets.text.mcode.MTree.Node getClassNameNode(com.mathworks.widgets.text.mcode.MTree.Node a0) { return null; }
}

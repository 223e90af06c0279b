// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class MTreeUtils {
    /**
     * Hands each node the tree keeps to the visitor a1 (a com.mathworks.util.tree.Visitor), in file
     * order: each declaration, the methods of a classdef after it.
     */
    @SuppressWarnings("unchecked")
    public static void visit(com.mathworks.widgets.text.mcode.MTree a0, java.lang.Object a1) {
        com.mathworks.util.tree.Visitor<MTree.Node> visitor = (com.mathworks.util.tree.Visitor<MTree.Node>) a1;
        for (MTree.Node n : a0.getRoot().getListOfNextNodes()) {
            visitor.visit(n);
            for (MTree.Node m : n.fMethods) visitor.visit(m);
        }
    }
    /** Of a classdef node: its method named as the class; null when there is none. */
    public static MTree.Node getClassConstructorNode(com.mathworks.widgets.text.mcode.MTree.Node a0) {
        for (MTree.Node m : a0.fMethods)
            if (m.getFunctionName().getText().equals(a0.getFunctionName().getText())) return m;
        return null;
    }
    public static java.util.List<com.mathworks.widgets.text.mcode.MTree.Node> getPathToPosition(com.mathworks.widgets.text.mcode.MTree a0, int a1, org.netbeans.editor.BaseDocument a2) { return new java.util.ArrayList<>(); }
    /** Of a classdef node: the ID node of the class name. */
    public static com.mathworks.widgets.text.mcode.MTree.Node getClassNameNode(com.mathworks.widgets.text.mcode.MTree.Node a0) { return a0.getFunctionName(); }
}

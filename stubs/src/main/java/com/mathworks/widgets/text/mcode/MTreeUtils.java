// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class MTreeUtils {
    /**
     * Hands each node the tree keeps to nodeVisitor (a com.mathworks.util.tree.Visitor), in file
     * order: each declaration, the methods of a classdef after it.
     */
    @SuppressWarnings("unchecked")
    public static void visit(com.mathworks.widgets.text.mcode.MTree tree, java.lang.Object nodeVisitor) {
        com.mathworks.util.tree.Visitor<MTree.Node> visitor = (com.mathworks.util.tree.Visitor<MTree.Node>) nodeVisitor;
        for (MTree.Node n : tree.getRoot().getListOfNextNodes()) {
            visitor.visit(n);
            for (MTree.Node m : n.fMethods) visitor.visit(m);
        }
    }
    /** Of a classdef node: its method named as the class; null when there is none. */
    public static MTree.Node getClassConstructorNode(com.mathworks.widgets.text.mcode.MTree.Node classNode) {
        for (MTree.Node m : classNode.fMethods)
            if (m.getFunctionName().getText().equals(classNode.getFunctionName().getText())) return m;
        return null;
    }
    public static java.util.List<com.mathworks.widgets.text.mcode.MTree.Node> getPathToPosition(com.mathworks.widgets.text.mcode.MTree tree, int position, org.netbeans.editor.BaseDocument document) { return new java.util.ArrayList<>(); }
    /** Of a classdef node: the ID node of the class name. */
    public static com.mathworks.widgets.text.mcode.MTree.Node getClassNameNode(com.mathworks.widgets.text.mcode.MTree.Node classNode) { return classNode.getFunctionName(); }
}

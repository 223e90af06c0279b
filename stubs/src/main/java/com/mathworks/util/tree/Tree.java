// Stand-in for the platform's tree classes (com.mathworks.util.tree), written from their callers.
package com.mathworks.util.tree;

public interface Tree<T> {
    default com.mathworks.widgets.text.mcode.MTree.Node getRoot() { return null; }
    default int getChildCount(com.mathworks.widgets.text.mcode.MTree.Node a0) { return 0; }
    default com.mathworks.widgets.text.mcode.MTree.Node getChild(com.mathworks.widgets.text.mcode.MTree.Node a0, int a1) { return null; }
}

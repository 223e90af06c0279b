/*
 * Editor node for CALL and DCALL that records the callee as its own identifier and keeps it out of
 * children.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

import java.util.List;
import java.util.Objects;

public class FunctionCallNode extends Node {
    public final FunctionIdentifierNode functionName;

    public FunctionCallNode(MTree.Node MTreeNode) {
        super(MTreeNode);
        functionName = convertFunctionName(MTreeNode);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        if (!super.equals(other)) return false;
        FunctionCallNode callNode = (FunctionCallNode) other;

        return Objects.equals(functionName, callNode.functionName);
    }

    @Override
    public int hashCode(){
        return Objects.hash(super.hashCode(), functionName);
    }

    @Override
    public void setChildren(List<Node> childList) {
        // Drops only the first child equal to the callee, which needs the same class, span, text
        // and symbol index; a null callee removes nothing.
        childList.remove(functionName);
        super.setChildren(childList);
    }

    private static FunctionIdentifierNode convertFunctionName(MTree.Node MTreeNode) {
        MTree.Node leftNode = MTreeNode.getLeft();
        // Any left operand other than an ID leaves functionName null; equals and hashCode accept
        // that null.
        if ((leftNode.getType() != MTree.NodeType.ID)) return null;

        return new FunctionIdentifierNode(leftNode);
    }
}

/*
 * Editor node for FUNCTION nodes, and through ProtoNode for PROTO nodes, that lifts the name and
 * the input and output arguments into their own fields. setChildren then strips the children that
 * equal those fields, so such nodes are not repeated in children.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FunctionDeclarationNode extends Node {
    public final FunctionIdentifierNode functionName;
    public final List<VariableNode> functionInputArguments;
    public final List<VariableNode> functionOutputArguments;

    public FunctionDeclarationNode(MTree.Node MTreeNode) {
        super(MTreeNode);
        // The name always becomes a FunctionIdentifierNode, whatever attribute its ID carries, so
        // it matches only a child the dispatcher also built from a FUNCTION-attribute ID.
        functionName = new FunctionIdentifierNode(MTreeNode.getFunctionName());
        functionInputArguments = convertFunctionArguments(MTreeNode.getInputArguments());
        functionOutputArguments = convertFunctionArguments(MTreeNode.getOutputArguments());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        if (!super.equals(other)) return false;
        FunctionDeclarationNode functionDeclarationNode = (FunctionDeclarationNode) other;

        return Objects.equals(functionName, functionDeclarationNode.functionName) &&
                Objects.equals(functionInputArguments, functionDeclarationNode.functionInputArguments) &&
                Objects.equals(functionOutputArguments, functionDeclarationNode.functionOutputArguments);
    }

    @Override
    public int hashCode(){
        return Objects.hash(super.hashCode(), functionName, functionInputArguments, functionOutputArguments);
    }

    @Override
    public void setChildren(List<Node> childList) {
        // remove drops the first child equal to the name; removeAll drops every child equal to any
        // argument, and any null slots make it drop null children too.
        childList.remove(functionName);
        childList.removeAll(functionInputArguments);
        childList.removeAll(functionOutputArguments);
        super.setChildren(childList);
    }

    private static List<VariableNode> convertFunctionArguments(List<MTree.Node> MTreeNodeList) {
        List<VariableNode> EditorMTreeNodeList = new ArrayList<>();

        for (MTree.Node MTreeNode : MTreeNodeList){
            // Nil arguments are translated as empty slots
            if(MTreeNode.getType() == MTree.NodeType.NOT){
                // The slot keeps its position: two outputs whose second is NOT give [VariableNode,
                // null], so list indexes match argument positions.
                EditorMTreeNodeList.add(null);
            }else{
                //Arguments are expected to be variables or to carry no attribute
                assert(MTreeNode.getAttribute() == MTree.Attribute.VARIABLE || MTreeNode.getAttribute() == MTree.Attribute.NONE);
                EditorMTreeNodeList.add(new VariableNode(MTreeNode));
            }
        }
        return EditorMTreeNodeList;
    }
}

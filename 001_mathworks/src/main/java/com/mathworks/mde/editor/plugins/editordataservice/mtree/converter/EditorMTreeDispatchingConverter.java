/*
 * Picks the editor node class for one MTree node from its node type, and for identifiers from its
 * attribute as well. The tree converter calls convert once for each kept node, the parent before
 * its children, and then hands the new node its converted children, so constructors here see only
 * the single MTree node. Node types without a case are rejected with an exception rather than
 * skipped.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.converter;

import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.BlockCommentNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.CellTitleNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.ClassdefIdentifierNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.ClassdefNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.EnumerationNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.EqualsNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.EventsNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.ForNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.FunctionCallNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.FunctionDeclarationNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.FunctionIdentifierNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.IdentifierNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.IfNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.MethodsNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.Node;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.ParForNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.PropertiesNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.ProtoNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.SPMDNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.SwitchNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.TryNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.VariableNode;
import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.WhileNode;
import com.mathworks.util.Converter;
import com.mathworks.widgets.text.mcode.MTree;

/**
 * Converter responsible for converting native MTree Nodes to EditorMTree Nodes.
 */
public class EditorMTreeDispatchingConverter implements Converter<MTree.Node, Node> {
    /**
     * Returns a new node on each call and caches nothing, so converting the same MTree node twice
     * gives two distinct objects that compare equal.
     */
    @Override
    public Node convert(MTree.Node fullNode) {
        MTree.NodeType type = fullNode.getType();
        switch (type) {
            case ID:
                return convertIDNode(fullNode);

            // Both call forms map to one class; FunctionCallNode keeps the callee name only when
            // the call's left operand is an ID.
            case CALL:
            case DCALL:
                return new FunctionCallNode(fullNode);

            case FUNCTION:
                return new FunctionDeclarationNode(fullNode);

            case EQUALS:
                return new EqualsNode(fullNode);

            case IF:
                return new IfNode(fullNode);

            case SWITCH:
                return new SwitchNode(fullNode);

            case SPMD:
                return new SPMDNode(fullNode);

            case WHILE:
                return new WhileNode(fullNode);

            case FOR:
                return new ForNode(fullNode);

            case PARFOR:
                return new ParForNode(fullNode);

            case TRY:
                return new TryNode(fullNode);

            case BLOCK_COMMENT:
                return new BlockCommentNode(fullNode);

            case CELL_TITLE:
                return new CellTitleNode(fullNode);

            case CLASSDEF:
                return new ClassdefNode(fullNode);

            case PROPERTIES:
                return new PropertiesNode(fullNode);

            case METHODS:
                return new MethodsNode(fullNode);

            case ENUMERATION:
                return new EnumerationNode(fullNode);

            case EVENTS:
                return new EventsNode(fullNode);

            // ProtoNode extends FunctionDeclarationNode, so it pulls the function name and
            // argument lists from the node just as FUNCTION does, but serializes under its own
            // type name.
            case PROTO:
                return new ProtoNode(fullNode);
        }

        // Reached for any type without a case; nothing in the tree conversion catches it, so one
        // such node makes the whole EditorMTree.make call fail.
        throw new IllegalArgumentException("Can't convert node type: " + type + "; Unimplemented");
    }

    /**
     * Converts MTree Identifiers to their specified counterparts in the EditorMTree
     * @param fullNode ID MTree Node
     * @return Node
     */
    private Node convertIDNode(MTree.Node fullNode) {
        MTree.Attribute attribute = fullNode.getAttribute();

        // Attributes are tested in the order VARIABLE, FUNCTION, CLASS; an ID with any other
        // attribute, such as NONE, falls through to a plain IdentifierNode.
        if(attribute == MTree.Attribute.VARIABLE) {
            return new VariableNode(fullNode);
        }else if(attribute == MTree.Attribute.FUNCTION) {
            // A function-attribute ID becomes the same class that FunctionCallNode and
            // FunctionDeclarationNode build for names, which lets their setChildren find and drop
            // this child.
            return new FunctionIdentifierNode(fullNode);
        }else if (attribute == MTree.Attribute.CLASS) {
            return new ClassdefIdentifierNode(fullNode);
        }

        return new IdentifierNode(fullNode);
    }
}

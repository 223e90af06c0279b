package com.mathworks.mde.editor.plugins.editordataservice.mtree.converter;

import com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes.Node;
import com.mathworks.util.Converter;
import com.mathworks.util.tree.Tree;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a Tree of MTree Nodes into a tree of EditorMTree Nodes
 */
class EditorMTreeFilteredTreeConverter implements Converter<Tree<MTree.Node>,List<Node>> {
    /**
     * Converts one node at a time; this class only supplies the recursion over the tree.
     */
    private Converter<MTree.Node, Node> fDispatchingConverter;

    EditorMTreeFilteredTreeConverter(Converter<MTree.Node, Node> dispatchingConverter) {
        fDispatchingConverter = dispatchingConverter;
    }

    /**
     * Converts the provided Tree of MTree Nodes into a tree of EditorMTree Nodes
     * @param tree of MTree Node to be converted
     * @return List of EditorMTree Nodes representing the tree
     */
    @Override
    public List<Node> convert(Tree<MTree.Node> tree) {
        // The root itself is not converted; the result lists only its descendants.
        return convertChildren(tree);
    }

    /**
     * Traverses the provided Tree of MTree Nodes, converting each node and its children
     * @param tree of MTree nodes under examination
     * @return List of converted children
     */
    private List<Node> convertChildren(Tree<MTree.Node> tree) {
        // Recursion depth equals the depth of the filtered tree, so very deep nesting grows the
        // call stack.
        MTree.Node treeRoot = tree.getRoot();
        List<Node> result = new ArrayList<>();

        for (int i = 0; i < tree.getChildCount(treeRoot); i++) {
            MTree.Node child = tree.getChild(treeRoot, i);  //The child as an MTree Node
            Node convertedNode = fDispatchingConverter.convert(child); //The child as an EditorMTree Node

            // A null conversion drops that node together with its whole subtree.
            if (convertedNode != null) {
                result.add(convertedNode);
                // Children are set after the node is built, so setChildren overrides can strip
                // nodes already held in fields.
                convertedNode.setChildren(convertChildren(TreeUtils.subtree(tree, child)));
            }
        }

        return result;
    }

}

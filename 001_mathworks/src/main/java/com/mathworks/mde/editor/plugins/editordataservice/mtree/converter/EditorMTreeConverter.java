package com.mathworks.mde.editor.plugins.editordataservice.mtree.converter;

import com.mathworks.util.Converter;
import com.mathworks.util.tree.Tree;
import com.mathworks.widgets.text.mcode.MTree;

import java.util.HashMap;
import java.util.Map;

/**
 * Responsible for converting an MTree to an EditorMTree.
 */
public class EditorMTreeConverter implements Converter<MTree, Map<String,Object>> {

    private EditorMTreeFilteredTreeConverter fFilteredTreeConverter;

    public EditorMTreeConverter() {
        fFilteredTreeConverter = new EditorMTreeFilteredTreeConverter(new EditorMTreeDispatchingConverter());
    }

    /**
     * Converts the provided MTree to a Map representing an EditorMTree, traversing and converting
     * the contents of the MTree as needed.
     * @param fullTree MTree to be converted
     * @return EditorMTree Map
     */
    @Override
    public Map<String, Object> convert(MTree fullTree) {
        // The map always holds "fileType"; "mTree" is present only for known, non-empty trees.
        Map<String, Object> editorMTree = new HashMap<>();

        MTree.FileType fileType = fullTree.getFileType();
        editorMTree.put("fileType", fileType);

        // Unknown file types and empty trees carry only the file type
        if(!(fileType == MTree.FileType.Unknown) && !fullTree.isEmpty()) {

            // Keep only the node types relevant to this file type
            Tree<MTree.Node> filteredNodes = fullTree.findAsTree(getApplicableNodeTypes(fileType));

            // Convert the MTree into a collection of EditorMTree nodes
            editorMTree.put("mTree", fFilteredTreeConverter.convert(filteredNodes));
        }
        return editorMTree;
    }

    /**
     *
     * @param fileType type of file under evaluation
     * @return NodeTypes pertinent to the active file type
     */
    private MTree.NodeType[] getApplicableNodeTypes(MTree.FileType fileType){
        // Unknown never reaches this switch because convert checks for it first; any other
        // unlisted type falls through to the exception.
        switch (fileType){
            case ScriptFile:
                return EditorMTreeNodeTypeUtils.getScriptNodeTypes();
            case FunctionFile:
                return EditorMTreeNodeTypeUtils.getFunctionNodeTypes();
            case ClassDefinitionFile:
                return EditorMTreeNodeTypeUtils.getClassNodeTypes();
        }
        throw new IllegalArgumentException("getApplicableNodeTypes called with Unknown file type");
    }
}

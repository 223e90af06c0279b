package com.mathworks.mde.editor.plugins.editordataservice.mtree.converter;

import com.mathworks.widgets.text.mcode.MFoldType;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTree.NodeType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import static com.mathworks.widgets.text.mcode.MTree.NodeType.CALL;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.DCALL;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.EQUALS;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.FUNCTION;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.ID;

/**
 * Node types kept in the EditorMTree for each file type.
 */
class EditorMTreeNodeTypeUtils {

    /**
     * Kept in addition to foldable types so calls, identifiers, assignments and declarations reach
     * the converter.
     */
    private static final MTree.NodeType[] ADDITIONAL_ALWAYS_ON_TYPES = {
            FUNCTION, CALL, DCALL, ID, EQUALS
    };

    private static final Set<NodeType> sAllFoldableNodeTypes = MFoldType.getAllFoldableNodeTypes();

    /**
     * These three must stay after the two fields above, since static initializers run in textual
     * order and would otherwise read null.
     */
    private static final NodeType[] sScriptNodeTypes = makeScriptNodeTypes();
    private static final NodeType[] sFunctionNodeTypes = makeFunctionNodeTypes();
    private static final NodeType[] sClassNodeTypes = makeClassNodeTypes();


    /**
     * Prints the node types considered significant for each FileType.
     * Only for debugging.
     */
    public static void debug() {
        // Plain string concatenation in loops is fine here since this runs only for debugging.
        String debugInfo =
                    "\n\nEditorMTree Node Types:\n" +
                    "Scripts:\n";

        for(NodeType nodeType : sScriptNodeTypes){
            debugInfo += nodeType + "\n";
        }

        debugInfo += "Functions:\n";
        for(NodeType nodeType : sFunctionNodeTypes){
            debugInfo += nodeType + "\n";
        }

        debugInfo += "Classes:\n";
        for(NodeType nodeType : sClassNodeTypes){
            debugInfo += nodeType + "\n";
        }

        System.out.println(debugInfo);
    }

    /**
     * For usage by EditorMTreeConverter to identify valid Script node types.
     * @return Node Types which must be parsed when Parsing script files
     */
    static NodeType[] getScriptNodeTypes(){
        // The shared array is returned directly, so a caller writing into it changes the types for
        // every later conversion.
        return sScriptNodeTypes;
    }

    /**
     * For usage by EditorMTreeConverter to identify valid Function node types.
     * @return Node Types which must be parsed when Parsing function files
     */
    static NodeType[] getFunctionNodeTypes(){ return sFunctionNodeTypes; }

    /**
     * For usage by EditorMTreeConverter to identify valid Class node types.
     * @return Node Types which must be parsed when Parsing class files
     */
    static NodeType[] getClassNodeTypes(){
        return sClassNodeTypes;
    }

    /**
     * Generates the list of node types valid when scripts are parsed
     * @return the relevant node types for ScriptFiles
     */
    private static NodeType[] makeScriptNodeTypes(){
        // All three file types currently share the same list; each maker can diverge
        // independently.
        return makeDefaultTypes();
    }

    /**
     * Generates the list of node types valid when functions are parsed
     * @return the relevant node types for FunctionFiles
     */
    private static NodeType[] makeFunctionNodeTypes(){
        return makeDefaultTypes();
    }

    /**
     * Generates the list of node types valid when classes are parsed
     * @return the relevant node types for ClassDefinitionFiles
     */
    private static NodeType[] makeClassNodeTypes() {
        return makeDefaultTypes();
    }

    /**
     * All foldable node types plus the always-on types; shared by every FileType.
     *
     * @return Default node types
     */
    private static NodeType[] makeDefaultTypes() {
        return toArray(makeSet());
    }

    private static Set<NodeType> makeSet() {
        // EnumSet drops duplicates between the two sources and keeps enum declaration order in the
        // array.
        Set<NodeType> set = EnumSet.noneOf(NodeType.class);

        set.addAll(sAllFoldableNodeTypes);
        set.addAll(Arrays.asList(ADDITIONAL_ALWAYS_ON_TYPES));

        return set;
    }

    private static NodeType[] toArray(Set<NodeType> set) {
        return set.toArray(new NodeType[set.size()]);
    }
}

// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public interface MTree {
    /** Kinds of nodes of a parse tree. */
    enum NodeType {
        FUNCTION, ID, NOT, BLOCK_COMMENT, CALL, CELL_TITLE, COMMENT, DCALL, ENUMERATION, EQUALS, EVENT, EVENTS, PROPERTIES, CLASSDEF, IF, SWITCH, SPMD, WHILE, FOR, PARFOR, TRY, METHODS, PROTO;
        public boolean isFunction() { return this == FUNCTION; }
        public boolean isClass() { return this == CLASSDEF; }
    }
    /** What an identifier stands for. */
    enum Attribute { VARIABLE, FUNCTION, CLASS, NONE }
    /** Kinds of code files. */
    enum FileType { ScriptFile, FunctionFile, ClassDefinitionFile, Unknown }
    public class Node {
        public com.mathworks.widgets.text.mcode.MTree.NodeType getType() { return null; }
    public java.lang.String getText() { return null; }
    public com.mathworks.widgets.text.mcode.MTree.Node getFunctionName() { return null; }
    public java.util.List<com.mathworks.widgets.text.mcode.MTree.Node> getListOfNextNodes() { return new java.util.ArrayList<>(); }
    public int getPosition() { return 0; }
    public int getStartLine() { return 0; }
    public int getStartColumn() { return 0; }
    public int getEndLine() { return 0; }
    public int getEndColumn() { return 0; }
    public com.mathworks.widgets.text.mcode.MTree.Attribute getAttribute() { return null; }
    public int getSymbolTableIndex() { return 0; }
    public java.util.List<com.mathworks.widgets.text.mcode.MTree.Node> getInputArguments() { return null; }
    public java.util.List<com.mathworks.widgets.text.mcode.MTree.Node> getOutputArguments() { return null; }
    public boolean isUsedCrossFunctions() { return false; }
    public boolean isPersistent() { return false; }
    public boolean isGlobal() { return false; }
    public com.mathworks.widgets.text.mcode.MTree.Node getLeft() { return null; }
    /** The first child of the node's body; NULL_NODE when it has none. */
    public com.mathworks.widgets.text.mcode.MTree.Node getRight() { return NULL_NODE; }
    /** The next node of the same list; NULL_NODE at the end. */
    public com.mathworks.widgets.text.mcode.MTree.Node getNext() { return NULL_NODE; }
    /** Whether the node has text of its own (a name, comment or literal). */
    public boolean isTextSupported() { return getText() != null; }
}
    /** The node that ends every list of nodes (there is no node there). */
    Node NULL_NODE = new Node();
    default boolean isEmpty() { return true; }
    default com.mathworks.widgets.text.mcode.MTree.FileType getFileType() { return null; }
    default com.mathworks.widgets.text.mcode.MTree.Node getRoot() { return null; }
    /**
     * Parses code text (a String, or the text of the object given). This stand-in keeps no nodes:
     * the tree knows whether there is code and the kind of file, which its first statement (after
     * comments and block comments) gives: function, classdef, or else a script.
     */
    static com.mathworks.widgets.text.mcode.MTree parse(java.lang.Object text) {
        FileType type = FileType.ScriptFile;
        boolean code = false;
        int blockComment = 0;
        for (String line : String.valueOf(text == null ? "" : text).split("\r?\n|\r")) {
            String t = line.trim();
            if (t.equals("%{")) blockComment++;
            else if (t.equals("%}") && blockComment > 0) blockComment--;
            else if (blockComment == 0 && !t.isEmpty() && !t.startsWith("%")) {
                code = true;
                if (t.matches("function\\b.*")) type = FileType.FunctionFile;
                else if (t.matches("classdef\\b.*")) type = FileType.ClassDefinitionFile;
                break;
            }
        }
        final FileType fileType = type;
        final boolean empty = !code;
        return new MTree() {
            @Override
            public boolean isEmpty() { return empty; }
            @Override
            public FileType getFileType() { return fileType; }
        };
    }
    /** Parses the text of a file. */
    static com.mathworks.widgets.text.mcode.MTree parse(java.io.File file) throws java.io.IOException { return parse(new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8)); }
    default com.mathworks.util.tree.Tree<com.mathworks.widgets.text.mcode.MTree.Node> findAsTree(com.mathworks.widgets.text.mcode.MTree.NodeType[] a0) { return null; }
    default java.util.List<com.mathworks.widgets.text.mcode.MTree.Node> findAsList(com.mathworks.widgets.text.mcode.MTree.NodeType a0) { return null; }
}

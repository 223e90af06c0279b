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
        private NodeType fType;
        private String fText;
        private Node fLeft;
        private Node fRight;
        private Node fNext;
        /** Of a function: its name (ID); of a classdef: the class name (ID). */
        private Node fName;
        private java.util.List<Node> fInputs = new java.util.ArrayList<>();
        private java.util.List<Node> fOutputs = new java.util.ArrayList<>();
        /** Of a classdef: the functions declared in the file after the classdef line. */
        java.util.List<Node> fMethods = new java.util.ArrayList<>();
        private int fStartLine;

        public Node() {}

        private Node(NodeType type, String text) {
            fType = type;
            fText = text;
        }

        public com.mathworks.widgets.text.mcode.MTree.NodeType getType() { return fType; }
    public java.lang.String getText() { return fText; }
    public com.mathworks.widgets.text.mcode.MTree.Node getFunctionName() { return fName == null ? NULL_NODE : fName; }
    /** This node and the nodes after it in its list (none for NULL_NODE). */
    public java.util.List<com.mathworks.widgets.text.mcode.MTree.Node> getListOfNextNodes() {
        java.util.List<Node> list = new java.util.ArrayList<>();
        for (Node n = this; n != NULL_NODE; n = n.getNext()) list.add(n);
        return list;
    }
    /**
     * Fixed 0 in this stub, as are the columns and end line below; the platform's nodes give their
     * real place in the text.
     */
    public int getPosition() { return 0; }
    /** The one-based line where the node's statement starts. */
    public int getStartLine() { return fStartLine; }
    public int getStartColumn() { return 0; }
    public int getEndLine() { return 0; }
    public int getEndColumn() { return 0; }
    public com.mathworks.widgets.text.mcode.MTree.Attribute getAttribute() { return null; }
    public int getSymbolTableIndex() { return 0; }
    /** Of a function: the nodes of its inputs (ID, or NOT for "~"). */
    public java.util.List<com.mathworks.widgets.text.mcode.MTree.Node> getInputArguments() { return new java.util.ArrayList<>(fInputs); }
    /** Of a function: the ID nodes of its outputs. */
    public java.util.List<com.mathworks.widgets.text.mcode.MTree.Node> getOutputArguments() { return new java.util.ArrayList<>(fOutputs); }
    public boolean isUsedCrossFunctions() { return false; }
    public boolean isPersistent() { return false; }
    public boolean isGlobal() { return false; }
    /**
     * Of a function: its prototype (PROTO), whose left is the first output and whose right is a
     * CALL node with the name at left and the first input at right. NULL_NODE where there is none.
     */
    public com.mathworks.widgets.text.mcode.MTree.Node getLeft() { return fLeft == null ? NULL_NODE : fLeft; }
    /** The first child of the node's body; NULL_NODE when it has none. */
    public com.mathworks.widgets.text.mcode.MTree.Node getRight() { return fRight == null ? NULL_NODE : fRight; }
    /** The next node of the same list; NULL_NODE at the end. */
    public com.mathworks.widgets.text.mcode.MTree.Node getNext() { return fNext == null ? NULL_NODE : fNext; }
    /** Whether the node has text of its own (a name, comment or literal). */
    public boolean isTextSupported() { return getText() != null; }

        private static final java.util.regex.Pattern FUNCTION = java.util.regex.Pattern.compile(
                "^\\s*function\\b\\s*(?:(\\[[^\\]]*\\]|[A-Za-z]\\w*)\\s*=\\s*)?([A-Za-z][\\w.]*)\\s*(?:\\(([^)]*)\\))?");
        private static final java.util.regex.Pattern CLASSDEF = java.util.regex.Pattern.compile(
                "^\\s*classdef\\b\\s*(?:\\([^)]*\\)\\s*)?([A-Za-z][\\w.]*)");

        /**
         * The file's function and classdef declarations as nodes, in order: outside %{ %} block
         * comments, with comments dropped and lines continued by "..." joined. Functions after a
         * classdef line are kept as the class's methods, not in the returned list.
         */
        static java.util.List<Node> declarations(String text) {
            java.util.List<Node> top = new java.util.ArrayList<>();
            Node classdef = null;
            String[] lines = text.split("\r?\n|\r", -1);
            int block = 0;
            for (int i = 0; i < lines.length; i++) {
                String t = lines[i].trim();
                if (t.equals("%{")) { block++; continue; }
                if (t.equals("%}") && block > 0) { block--; continue; }
                if (block > 0) continue;
                int start = i;
                StringBuilder statement = new StringBuilder();
                String code = code(lines[i]);
                while (code.endsWith("...") && i + 1 < lines.length) {
                    statement.append(code, 0, code.length() - 3).append(' ');
                    code = code(lines[++i]);
                }
                statement.append(code.endsWith("...") ? code.substring(0, code.length() - 3) : code);
                java.util.regex.Matcher m = CLASSDEF.matcher(statement);
                if (m.find()) {
                    classdef = new Node(NodeType.CLASSDEF, null);
                    classdef.fName = new Node(NodeType.ID, m.group(1));
                    classdef.fStartLine = start + 1;
                    link(top, classdef);
                    continue;
                }
                m = FUNCTION.matcher(statement);
                if (!m.find()) continue;
                Node function = new Node(NodeType.FUNCTION, null);
                function.fStartLine = start + 1;
                function.fName = new Node(NodeType.ID, m.group(2));
                if (m.group(1) != null)
                    for (String out : m.group(1).replaceAll("[\\[\\]]", " ").trim().split("[\\s,]+"))
                        if (!out.isEmpty()) link(function.fOutputs, new Node(NodeType.ID, out));
                if (m.group(3) != null && !m.group(3).trim().isEmpty())
                    for (String in : m.group(3).split(",")) {
                        String name = in.trim();
                        link(function.fInputs, name.equals("~") ? new Node(NodeType.NOT, null) : new Node(NodeType.ID, name));
                    }
                Node call = new Node(NodeType.CALL, null);
                call.fLeft = function.fName;
                call.fRight = function.fInputs.isEmpty() ? null : function.fInputs.get(0);
                Node proto = new Node(NodeType.PROTO, null);
                proto.fLeft = function.fOutputs.isEmpty() ? null : function.fOutputs.get(0);
                proto.fRight = call;
                function.fLeft = proto;
                link(classdef != null ? classdef.fMethods : top, function);
            }
            return top;
        }

        /** Adds the node to the list, as the next node of the last one. */
        private static void link(java.util.List<Node> list, Node node) {
            if (!list.isEmpty()) list.get(list.size() - 1).fNext = node;
            list.add(node);
        }

        /** The line's code: without a comment (a % outside quotes) and trailing blanks; text after "..." is dropped. */
        static String code(String line) {
            boolean quoted = false;
            char quote = 0;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (quoted) {
                    if (c == quote && i + 1 < line.length() && line.charAt(i + 1) == quote) i++;
                    else if (c == quote) quoted = false;
                } else if (c == '"' || (c == '\'' && !MDocumentUtils.transposes(line, i))) {
                    quoted = true;
                    quote = c;
                } else if (c == '%') {
                    return line.substring(0, i).replaceAll("\\s+$", "");
                } else if (line.startsWith("...", i)) {
                    return line.substring(0, i + 3);
                }
            }
            return line.replaceAll("\\s+$", "");
        }
}
    /** The node that ends every list of nodes (there is no node there). */
    Node NULL_NODE = new Node();
    default boolean isEmpty() { return true; }
    default com.mathworks.widgets.text.mcode.MTree.FileType getFileType() { return null; }
    default com.mathworks.widgets.text.mcode.MTree.Node getRoot() { return null; }
    /**
     * Parses code text (a String, or the text of the object given). This stand-in keeps the nodes of
     * the function and classdef declarations only (see Node.declarations), no statements of their
     * bodies: the tree knows whether there is code and the kind of file, which its first statement
     * (after comments and block comments) gives: function, classdef, or else a script.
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
        final java.util.List<Node> declarations = Node.declarations(String.valueOf(text == null ? "" : text));
        return new MTree() {
            @Override
            public Node getRoot() { return declarations.isEmpty() ? NULL_NODE : declarations.get(0); }
            @Override
            public boolean isEmpty() { return empty; }
            @Override
            public FileType getFileType() { return fileType; }
        };
    }
    /** Parses the text of a file. */
    static com.mathworks.widgets.text.mcode.MTree parse(java.io.File file) throws java.io.IOException { return parse(new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8)); }
    /** The nodes of the given kinds below a root of no kind (the declarations that this stand-in keeps; a class's methods too). */
    default com.mathworks.util.tree.Tree<com.mathworks.widgets.text.mcode.MTree.Node> findAsTree(com.mathworks.widgets.text.mcode.MTree.NodeType[] types) {
        final java.util.List<Node> found = new java.util.ArrayList<>();
        for (Node n = getRoot(); n != null && n != NULL_NODE; n = n.getNext())
            for (Node d : n.getType() == NodeType.CLASSDEF ? n.fMethods : java.util.Collections.singletonList(n))
                if (java.util.Arrays.asList(types).contains(d.getType())) found.add(d);
        final Node root = new Node();
        return new com.mathworks.util.tree.Tree<Node>() {
            public Node getRoot() { return root; }
            public int getChildCount(Node node) { return node == root ? found.size() : 0; }
            public Node getChild(Node node, int index) { return found.get(index); }
            public Node getParent(Node node) { return node == root ? null : root; }
        };
    }
    /**
     * Null in this stub; the platform returns the tree's nodes of that type.
     */
    default java.util.List<com.mathworks.widgets.text.mcode.MTree.Node> findAsList(com.mathworks.widgets.text.mcode.MTree.NodeType type) { return null; }
}

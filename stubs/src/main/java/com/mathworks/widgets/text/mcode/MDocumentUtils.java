// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class MDocumentUtils {
    /** The node that the file stands for: its classdef, else its first function; null for a script. */
    public static MTree.Node getSemanticalRoot(com.mathworks.widgets.text.mcode.MTree tree) {
        for (MTree.Node n : tree.getRoot().getListOfNextNodes())
            if (n.getType().isClass() || (n.getType().isFunction() && tree.getFileType() == MTree.FileType.FunctionFile)) return n;
        return null;
    }
    /** The names of a function node's inputs, "~" for an ignored one; null for no function. */
    public static java.util.List<java.lang.String> getFunctionArgumentList(com.mathworks.widgets.text.mcode.MTree.Node functionNode) {
        if (functionNode == null || !functionNode.getType().isFunction()) return null;
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (MTree.Node in : functionNode.getInputArguments()) names.add(in.isTextSupported() ? in.getText() : "~");
        return names;
    }
    /**
     * The code of the statement that position (an Integer) stands in, from its start up to position:
     * lines continued with "..." are joined (without the dots), and a statement starts after a ";"
     * or "," outside brackets and quotes. Inside a comment there is no statement ("").
     */
    public static java.lang.String getStatementUpToPosition(org.netbeans.editor.BaseDocument document, java.lang.Object position) throws javax.swing.text.BadLocationException {
        int pos = ((Number) position).intValue();
        if (pos < 0 || pos > document.getLength()) throw new javax.swing.text.BadLocationException("Outside the document", pos);
        javax.swing.text.Element root = document.getDefaultRootElement();
        int line = root.getElementIndex(pos);
        java.util.LinkedList<String> parts = new java.util.LinkedList<String>();
        parts.add(document.getText(root.getElement(line).getStartOffset(), pos - root.getElement(line).getStartOffset()));
        while (line > 0) {
            String prev = lineText(document, line - 1).replaceAll("\\s+$", "");
            String code = MTree.Node.code(prev);
            if (!code.endsWith("...")) break;
            parts.addFirst(code.substring(0, code.length() - 3));
            line--;
        }
        StringBuilder all = new StringBuilder();
        for (String p : parts) all.append(p);
        String text = all.toString();
        int depth = 0;
        int start = 0;
        boolean quoted = false;
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == quote && i + 1 < text.length() && text.charAt(i + 1) == quote) i++;
                else if (c == quote) quoted = false;
            } else if (c == '"' || (c == '\'' && !transposes(text, i))) {
                quoted = true;
                quote = c;
            } else if (c == '%') {
                return "";
            } else if (c == '(' || c == '[' || c == '{') {
                depth++;
            } else if ((c == ')' || c == ']' || c == '}') && depth > 0) {
                depth--;
            } else if ((c == ';' || c == ',') && depth == 0) {
                start = i + 1;
            }
        }
        return text.substring(start).replaceAll("^\\s+", "");
    }

    /** A quote right after a name, a closing bracket, a dot or another quote transposes. */
    static boolean transposes(String text, int i) {
        if (i == 0) return false;
        char p = text.charAt(i - 1);
        return Character.isLetterOrDigit(p) || p == '_' || p == ')' || p == ']' || p == '}' || p == '.' || p == '\'';
    }

    private static String lineText(javax.swing.text.Document doc, int line) throws javax.swing.text.BadLocationException {
        javax.swing.text.Element e = doc.getDefaultRootElement().getElement(line);
        return doc.getText(e.getStartOffset(), Math.min(e.getEndOffset(), doc.getLength()) - e.getStartOffset());
    }

    private static final java.util.regex.Pattern FUNCTION_LINE = java.util.regex.Pattern.compile(
            "^\\s*function\\b\\s*(?:(?:\\[[^\\]]*\\]|[A-Za-z]\\w*)\\s*=\\s*)?([A-Za-z][\\w.]*)");

    /** The zero-based lines and names of the function declarations (outside %{ %} block comments). */
    private static java.util.List<Object[]> functions(javax.swing.text.Document doc) {
        java.util.List<Object[]> out = new java.util.ArrayList<Object[]>();
        int lines = doc.getDefaultRootElement().getElementCount();
        int block = 0;
        try {
            for (int i = 0; i < lines; i++) {
                String text = lineText(doc, i);
                String trimmed = text.trim();
                if (trimmed.equals("%{")) { block++; continue; }
                if (trimmed.equals("%}") && block > 0) { block--; continue; }
                if (block > 0) continue;
                java.util.regex.Matcher m = FUNCTION_LINE.matcher(MTree.Node.code(text));
                if (m.find()) out.add(new Object[] {i, m.group(1)});
            }
        } catch (javax.swing.text.BadLocationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
    /** The parse tree of the document's code (see MTree.parse). */
    public static com.mathworks.widgets.text.mcode.MTree getMTree(org.netbeans.editor.BaseDocument document) {
        try {
            return MTree.parse(document.getText(0, document.getLength()));
        } catch (javax.swing.text.BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
    /** The name of the function declared on the (zero-based) line, or null. */
    public static java.lang.String getFunctionName(java.lang.Object document, int lineNumber) {
        for (Object[] f : functions((javax.swing.text.Document) document)) if ((Integer) f[0] == lineNumber) return (String) f[1];
        return null;
    }
    /** The name on the file's classdef line; null when there is none. */
    public static java.lang.String getFirstClassName(com.mathworks.widgets.text.mcode.MTree tree) {
        for (MTree.Node n : tree.getRoot().getListOfNextNodes())
            if (n.getType().isClass()) return MTreeUtils.getClassNameNode(n).getText();
        return null;
    }
    /** True when the first line of code declares a function (a function file, not a script). */
    public static boolean isFunction(org.netbeans.editor.BaseDocument document) {
        int lines = document.getDefaultRootElement().getElementCount();
        try {
            for (int i = 0; i < lines; i++) {
                String code = MTree.Node.code(lineText(document, i)).trim();
                if (!code.isEmpty()) return FUNCTION_LINE.matcher(code).find();
            }
        } catch (javax.swing.text.BadLocationException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }
    /** The zero-based lines of the function declarations, in order. */
    public static int[] getZeroBasedLineNumbersOfFunctions(org.netbeans.editor.BaseDocument document) {
        java.util.List<Object[]> f = functions(document);
        int[] lines = new int[f.size()];
        for (int i = 0; i < lines.length; i++) lines[i] = (Integer) f.get(i)[0];
        return lines;
    }
    /** The one-based lines of the function declarations, in order. */
    public static int[] getOneBasedLineNumbersOfFunctions(org.netbeans.editor.BaseDocument document) {
        int[] lines = getZeroBasedLineNumbersOfFunctions(document);
        for (int i = 0; i < lines.length; i++) lines[i]++;
        return lines;
    }
    /** The names of the declared functions, in order. */
    public static java.util.List<java.lang.String> getFunctionNames(org.netbeans.editor.BaseDocument document) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (Object[] f : functions(document)) names.add((String) f[1]);
        return names;
    }
    /** The name that the code defines: its class's, else its function file's first function's; null for a script. */
    public static java.lang.String getDefaultFilename(com.mathworks.widgets.text.mcode.MTree tree) {
        MTree.Node n = getSemanticalRoot(tree);
        return n == null ? null : n.getType().isClass() ? getFirstClassName(tree) : getFirstFunctionName(tree);
    }
    /** The input names of the file's first function (see getFunctionArgumentList). */
    public static java.util.List<java.lang.String> getFirstFunctionArgumentList(com.mathworks.widgets.text.mcode.MTree tree) {
        for (MTree.Node n : tree.getRoot().getListOfNextNodes())
            if (n.getType().isFunction()) return getFunctionArgumentList(n);
        return null;
    }
    /** The input names of the class's constructor; null without a class or constructor. */
    public static java.util.List<java.lang.String> getClassConstructorArgumentList(com.mathworks.widgets.text.mcode.MTree tree) {
        for (MTree.Node n : tree.getRoot().getListOfNextNodes())
            if (n.getType().isClass()) return getFunctionArgumentList(MTreeUtils.getClassConstructorNode(n));
        return null;
    }
    public static int getFunctionLineNumber(org.netbeans.editor.BaseDocument document, java.lang.String functionName) { return 0; }
    /** The name of the file's first function; null when there is none. */
    public static java.lang.String getFirstFunctionName(com.mathworks.widgets.text.mcode.MTree tree) {
        for (MTree.Node n : tree.getRoot().getListOfNextNodes())
            if (n.getType().isFunction()) return n.getFunctionName().getText();
        return null;
    }
}

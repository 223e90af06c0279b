// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class MDocumentUtils {
    /** The node that the file stands for: its classdef, else its first function; null for a script. */
    public static MTree.Node getSemanticalRoot(com.mathworks.widgets.text.mcode.MTree a0) {
        for (MTree.Node n : a0.getRoot().getListOfNextNodes())
            if (n.getType().isClass() || (n.getType().isFunction() && a0.getFileType() == MTree.FileType.FunctionFile)) return n;
        return null;
    }
    /** The names of a function node's inputs, "~" for an ignored one; null for no function. */
    public static java.util.List<java.lang.String> getFunctionArgumentList(com.mathworks.widgets.text.mcode.MTree.Node a0) {
        if (a0 == null || !a0.getType().isFunction()) return null;
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (MTree.Node in : a0.getInputArguments()) names.add(in.isTextSupported() ? in.getText() : "~");
        return names;
    }
    /**
     * The code of the statement that the offset a1 (an Integer) stands in, from its start up to a1:
     * lines continued with "..." are joined (without the dots), and a statement starts after a ";"
     * or "," outside brackets and quotes. Inside a comment there is no statement ("").
     */
    public static java.lang.String getStatementUpToPosition(org.netbeans.editor.BaseDocument a0, java.lang.Object a1) throws javax.swing.text.BadLocationException {
        int pos = ((Number) a1).intValue();
        if (pos < 0 || pos > a0.getLength()) throw new javax.swing.text.BadLocationException("Outside the document", pos);
        javax.swing.text.Element root = a0.getDefaultRootElement();
        int line = root.getElementIndex(pos);
        java.util.LinkedList<String> parts = new java.util.LinkedList<String>();
        parts.add(a0.getText(root.getElement(line).getStartOffset(), pos - root.getElement(line).getStartOffset()));
        while (line > 0) {
            String prev = lineText(a0, line - 1).replaceAll("\\s+$", "");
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
    public static com.mathworks.widgets.text.mcode.MTree getMTree(org.netbeans.editor.BaseDocument a0) {
        try {
            return MTree.parse(a0.getText(0, a0.getLength()));
        } catch (javax.swing.text.BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
    /** The name of the function declared on the (zero-based) line, or null. */
    public static java.lang.String getFunctionName(java.lang.Object a0, int a1) {
        for (Object[] f : functions((javax.swing.text.Document) a0)) if ((Integer) f[0] == a1) return (String) f[1];
        return null;
    }
    /** The name on the file's classdef line; null when there is none. */
    public static java.lang.String getFirstClassName(com.mathworks.widgets.text.mcode.MTree a0) {
        for (MTree.Node n : a0.getRoot().getListOfNextNodes())
            if (n.getType().isClass()) return MTreeUtils.getClassNameNode(n).getText();
        return null;
    }
    /** True when the first line of code declares a function (a function file, not a script). */
    public static boolean isFunction(org.netbeans.editor.BaseDocument a0) {
        int lines = a0.getDefaultRootElement().getElementCount();
        try {
            for (int i = 0; i < lines; i++) {
                String code = MTree.Node.code(lineText(a0, i)).trim();
                if (!code.isEmpty()) return FUNCTION_LINE.matcher(code).find();
            }
        } catch (javax.swing.text.BadLocationException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }
    /** The zero-based lines of the function declarations, in order. */
    public static int[] getZeroBasedLineNumbersOfFunctions(org.netbeans.editor.BaseDocument a0) {
        java.util.List<Object[]> f = functions(a0);
        int[] lines = new int[f.size()];
        for (int i = 0; i < lines.length; i++) lines[i] = (Integer) f.get(i)[0];
        return lines;
    }
    /** The one-based lines of the function declarations, in order. */
    public static int[] getOneBasedLineNumbersOfFunctions(org.netbeans.editor.BaseDocument a0) {
        int[] lines = getZeroBasedLineNumbersOfFunctions(a0);
        for (int i = 0; i < lines.length; i++) lines[i]++;
        return lines;
    }
    /** The names of the declared functions, in order. */
    public static java.util.List<java.lang.String> getFunctionNames(org.netbeans.editor.BaseDocument a0) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (Object[] f : functions(a0)) names.add((String) f[1]);
        return names;
    }
    /** The name that the code defines: its class's, else its function file's first function's; null for a script. */
    public static java.lang.String getDefaultFilename(com.mathworks.widgets.text.mcode.MTree a0) {
        MTree.Node n = getSemanticalRoot(a0);
        return n == null ? null : n.getType().isClass() ? getFirstClassName(a0) : getFirstFunctionName(a0);
    }
    /** The input names of the file's first function (see getFunctionArgumentList). */
    public static java.util.List<java.lang.String> getFirstFunctionArgumentList(com.mathworks.widgets.text.mcode.MTree a0) {
        for (MTree.Node n : a0.getRoot().getListOfNextNodes())
            if (n.getType().isFunction()) return getFunctionArgumentList(n);
        return null;
    }
    /** The input names of the class's constructor; null without a class or constructor. */
    public static java.util.List<java.lang.String> getClassConstructorArgumentList(com.mathworks.widgets.text.mcode.MTree a0) {
        for (MTree.Node n : a0.getRoot().getListOfNextNodes())
            if (n.getType().isClass()) return getFunctionArgumentList(MTreeUtils.getClassConstructorNode(n));
        return null;
    }
    public static int getFunctionLineNumber(org.netbeans.editor.BaseDocument a0, java.lang.String a1) { return 0; }
    /** The name of the file's first function; null when there is none. */
    public static java.lang.String getFirstFunctionName(com.mathworks.widgets.text.mcode.MTree a0) {
        for (MTree.Node n : a0.getRoot().getListOfNextNodes())
            if (n.getType().isFunction()) return n.getFunctionName().getText();
        return null;
    }
}

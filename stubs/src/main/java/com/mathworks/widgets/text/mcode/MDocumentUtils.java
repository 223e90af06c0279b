// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class MDocumentUtils {
    public static MTree.Node getSemanticalRoot(com.mathworks.widgets.text.mcode.MTree a0) { return null; }
    public static java.util.List<java.lang.String> getFunctionArgumentList(com.mathworks.widgets.text.mcode.MTree.Node a0) { return null; }
    public static java.lang.String getStatementUpToPosition(org.netbeans.editor.BaseDocument a0, java.lang.Object a1) throws javax.swing.text.BadLocationException { return null; }
    public static com.mathworks.widgets.text.mcode.MTree getMTree(org.netbeans.editor.BaseDocument a0) { return null; }
    public static java.lang.String getFunctionName(java.lang.Object a0, int a1) { return null; }
    public static java.lang.String getFirstClassName(com.mathworks.widgets.text.mcode.MTree a0) { return null; }
    public static boolean isFunction(org.netbeans.editor.BaseDocument a0) { return false; }
    public static int[] getZeroBasedLineNumbersOfFunctions(org.netbeans.editor.BaseDocument a0) { return null; }
    public static int[] getOneBasedLineNumbersOfFunctions(org.netbeans.editor.BaseDocument a0) { return null; }
    public static java.util.List<java.lang.String> getFunctionNames(org.netbeans.editor.BaseDocument a0) { return null; }
    public static java.lang.String getDefaultFilename(com.mathworks.widgets.text.mcode.MTree a0) { return null; }
    public static java.util.List<java.lang.String> getFirstFunctionArgumentList(com.mathworks.widgets.text.mcode.MTree a0) { return null; }
    public static java.util.List<java.lang.String> getClassConstructorArgumentList(com.mathworks.widgets.text.mcode.MTree a0) { return null; }
    public static int getFunctionLineNumber(org.netbeans.editor.BaseDocument a0, java.lang.String a1) { return 0; }
    public static java.lang.String getFirstFunctionName(com.mathworks.widgets.text.mcode.MTree a0) { return null; }
}

// Stand-in for the platform's java classes (com.mathworks.widgets.text.java), written from their callers.
package com.mathworks.widgets.text.java;

public class JavaSyntaxHighlighting extends com.mathworks.matlab.api.editor.EditorSyntaxHighlighting {
    public JavaSyntaxHighlighting() { super("Colors_Java_"); }
}

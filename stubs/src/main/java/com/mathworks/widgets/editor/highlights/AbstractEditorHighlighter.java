// Stand-in for the platform's highlights classes (com.mathworks.widgets.editor.highlights), written from their callers.
package com.mathworks.widgets.editor.highlights;

public class AbstractEditorHighlighter {
    public AbstractEditorHighlighter() { }
    public AbstractEditorHighlighter(java.lang.Object a0) { }
}

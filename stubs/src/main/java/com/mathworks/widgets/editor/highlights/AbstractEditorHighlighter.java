// Stand-in for the platform's highlights classes (com.mathworks.widgets.editor.highlights), written from their callers.
package com.mathworks.widgets.editor.highlights;

public class AbstractEditorHighlighter implements com.mathworks.matlab.api.editor.highlighting.EditorHighlighter {
    public AbstractEditorHighlighter() { }
    public AbstractEditorHighlighter(java.lang.Object color) { }
}

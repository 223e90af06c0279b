// Stand-in for the platform's highlights classes (com.mathworks.widgets.editor.highlights), written from their callers.
package com.mathworks.widgets.editor.highlights;

public class HighlighterManager {
    public java.lang.Object setAutomaticallyRepainting(boolean repainting) { return null; }
    public void setBaseHighlighter(com.mathworks.matlab.api.editor.highlighting.EditorHighlighter highlighter) {  }
    public HighlighterManager() { }
    public HighlighterManager(org.netbeans.editor.BaseDocument document) { }
    public void addHighlighterUpdateListener(com.mathworks.matlab.api.editor.highlighting.EditorHighlighter.HighlighterUpdateListener listener) {  }
    public void dispose() {  }
}

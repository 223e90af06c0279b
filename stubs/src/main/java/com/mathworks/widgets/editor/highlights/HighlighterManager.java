// Stand-in for the platform's highlights classes (com.mathworks.widgets.editor.highlights), written from their callers.
package com.mathworks.widgets.editor.highlights;

public class HighlighterManager {
    public java.lang.Object setAutomaticallyRepainting(boolean a0) { return null; }
    public void setBaseHighlighter(com.mathworks.matlab.api.editor.highlighting.EditorHighlighter a0) {  }
    public HighlighterManager() { }
    public HighlighterManager(org.netbeans.editor.BaseDocument a0) { }
    public void addHighlighterUpdateListener(com.mathworks.matlab.api.editor.highlighting.EditorHighlighter.HighlighterUpdateListener a0) {  }
    public void dispose() {  }
}

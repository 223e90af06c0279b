// Stand-in for the platform's highlighting classes (com.mathworks.matlab.api.editor.highlighting), written from their callers.
package com.mathworks.matlab.api.editor.highlighting;

public class EditorHighlighter {
    public static class HighlighterUpdateListener {
    }
    public void setDocument(org.netbeans.editor.BaseDocument a0) {  }
    public void addRegion(int a0, int a1) {  }
}

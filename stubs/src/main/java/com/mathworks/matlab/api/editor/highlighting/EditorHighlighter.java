// Stand-in for the platform's highlighting classes (com.mathworks.matlab.api.editor.highlighting), written from their callers.
package com.mathworks.matlab.api.editor.highlighting;

public interface EditorHighlighter {
    interface HighlighterUpdateListener {
        void highlightsUpdated();
    }
    default void setDocument(org.netbeans.editor.BaseDocument document) {  }
    default void addRegion(int start, int end) {  }
}

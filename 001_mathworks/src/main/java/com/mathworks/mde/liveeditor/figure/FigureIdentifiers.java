/*
 * Declares getters for figure ids, an editor id, last line numbers and an axes count.
 */
package com.mathworks.mde.liveeditor.figure;

public interface FigureIdentifiers {
    String[] getFigureIds();
    String getEditorID();
    Double[] getLastLineNumbers();
    int getAxesCount();
}

// Stand-in for the platform's actions classes (com.mathworks.matlab.api.editor.actions), written from their callers.
package com.mathworks.matlab.api.editor.actions;

public interface SelectionDelegate extends Prioritizable {
    enum ActionType { EVALUATE, OPEN, HELP }
    default void handle(com.mathworks.matlab.api.editor.actions.SelectionDelegate.ActionType type, com.mathworks.matlab.api.editor.Editor editor, java.lang.String selection) {  }
    default boolean wouldLikeToHandle(com.mathworks.matlab.api.editor.actions.SelectionDelegate.ActionType type, com.mathworks.matlab.api.editor.Editor editor, java.lang.String selection) { return false; }
}

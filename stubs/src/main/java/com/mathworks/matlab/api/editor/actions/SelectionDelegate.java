// Stand-in for the platform's actions classes (com.mathworks.matlab.api.editor.actions), written from their callers.
package com.mathworks.matlab.api.editor.actions;

public interface SelectionDelegate extends Prioritizable {
    enum ActionType { EVALUATE, OPEN, HELP }
    default void handle(com.mathworks.matlab.api.editor.actions.SelectionDelegate.ActionType a0, com.mathworks.matlab.api.editor.Editor a1, java.lang.String a2) {  }
    default boolean wouldLikeToHandle(com.mathworks.matlab.api.editor.actions.SelectionDelegate.ActionType a0, com.mathworks.matlab.api.editor.Editor a1, java.lang.String a2) { return false; }
}

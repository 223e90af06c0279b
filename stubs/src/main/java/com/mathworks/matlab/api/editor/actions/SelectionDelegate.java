// Stand-in for the platform's actions classes (com.mathworks.matlab.api.editor.actions), written from their callers.
package com.mathworks.matlab.api.editor.actions;

public interface SelectionDelegate {
    public class ActionType {
        public static com.mathworks.matlab.api.editor.actions.SelectionDelegate.ActionType EVALUATE;
    public static com.mathworks.matlab.api.editor.actions.SelectionDelegate.ActionType OPEN;
    public static com.mathworks.matlab.api.editor.actions.SelectionDelegate.ActionType HELP;
}
    default java.lang.Object handle(com.mathworks.matlab.api.editor.actions.SelectionDelegate.ActionType a0, com.mathworks.matlab.api.editor.Editor a1, java.lang.String a2) { return null; }
    default boolean wouldLikeToHandle(com.mathworks.matlab.api.editor.actions.SelectionDelegate.ActionType a0, com.mathworks.matlab.api.editor.Editor a1, java.lang.String a2) { return false; }
}

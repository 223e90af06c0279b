// Stand-in for the platform's comment classes (com.mathworks.widgets.text.matlab.comment), written from their callers.
package com.mathworks.widgets.text.matlab.comment;

public class CommentWrappingPreferences {
    public static boolean isWrapFromStartOfComment() { return false; }
    public static int getMaximumCommentWidth() { return 0; }
    public static boolean isAutowrappingComments() { return false; }
    public static java.lang.Object setMaximumCommentWidth(int a0) { return null; }
    public static void setAutowrappingComments(boolean a0) {  }
    public static java.lang.Object setWrapFromStartOfComment(boolean a0) { return null; }
}

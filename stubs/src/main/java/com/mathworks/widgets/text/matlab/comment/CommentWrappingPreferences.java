// Stand-in for the platform's comment classes (com.mathworks.widgets.text.matlab.comment), written from their callers.
package com.mathworks.widgets.text.matlab.comment;

public class CommentWrappingPreferences {
    public static boolean isWrapFromStartOfComment() { return com.mathworks.services.Prefs.getBooleanPref("EditorWrapFromStartOfComment", false); }
    /** The comment width, 75 columns unless the user set another. */
    public static int getMaximumCommentWidth() { return com.mathworks.services.Prefs.getIntegerPref("EditorMaxCommentWidth", 75); }
    public static boolean isAutowrappingComments() { return com.mathworks.services.Prefs.getBooleanPref("EditorAutowrapComments", false); }
    public static java.lang.Object setMaximumCommentWidth(int width) { com.mathworks.services.Prefs.setIntegerPref("EditorMaxCommentWidth", width); return null; }
    public static void setAutowrappingComments(boolean on) { com.mathworks.services.Prefs.setBooleanPref("EditorAutowrapComments", on); }
    public static java.lang.Object setWrapFromStartOfComment(boolean on) { com.mathworks.services.Prefs.setBooleanPref("EditorWrapFromStartOfComment", on); return null; }
}

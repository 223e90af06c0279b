// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class MTokenManager {
    public static com.mathworks.widgets.text.mcode.MTokenManager getInstance() { return null; }
    public boolean isCommentToken(java.lang.Object a0) { return false; }
    public java.lang.Object getWhitespaceToken() { return null; }
}

// Stand-in for the platform's mcode classes (com.mathworks.widgets.text.mcode), written from their callers.
package com.mathworks.widgets.text.mcode;

public class MTokenManager {
    private static final MTokenManager INSTANCE = new MTokenManager();
    public static com.mathworks.widgets.text.mcode.MTokenManager getInstance() { return INSTANCE; }
    public boolean isCommentToken(java.lang.Object id) { return id == com.mathworks.widgets.Tokenizer.tokenID("Comments"); }
    public org.netbeans.editor.TokenID getWhitespaceToken() { return com.mathworks.widgets.Tokenizer.tokenID(null); }
}

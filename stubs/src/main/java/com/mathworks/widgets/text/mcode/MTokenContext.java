// Stand-in for the platform's code widgets (com.mathworks.widgets.text.mcode): token IDs of code.
package com.mathworks.widgets.text.mcode;

public class MTokenContext {
    public static final org.netbeans.editor.TokenID NEWLINE = com.mathworks.widgets.Tokenizer.tokenID("Newline");
}

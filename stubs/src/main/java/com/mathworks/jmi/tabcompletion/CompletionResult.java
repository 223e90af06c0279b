// Stand-in for the host engine's chosen tab completion (com.mathworks.jmi.tabcompletion): the text to insert and where it starts.
package com.mathworks.jmi.tabcompletion;

public class CompletionResult {
    private final String fCompletion;
    private final int fStartOffset;

    public CompletionResult(String completion, int startOffset) {
        fCompletion = completion;
        fStartOffset = startOffset;
    }

    public String getCompletion() {
        return fCompletion;
    }

    public int getStartOffset() {
        return fStartOffset;
    }
}

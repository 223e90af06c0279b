/*
 * Base for a completion candidate: holds the fixed string used for uniquing, sorting and display,
 * while subclasses define complete and getRestOfWord.
 */
package com.mathworks.mlwidgets.tabcompletion;

import com.mathworks.jmi.CompletionObserver;

public abstract class TabCompletionResult
{
    private final String fString;

    protected TabCompletionResult(String string)
    {
        fString = string;
    }

    public String getString()
    {
        return fString;
    }

    public abstract void complete(CompletionObserver completionObserver);

    public abstract String getRestOfWord();
}

package com.mathworks.mlwidgets.tabcompletion;

import java.util.Collections;
import java.util.List;

/**
 * 
 * This is an abstract implementation of the TabCompletionInterface so that concrete classes do
 * not have to implement methods that they do not need.
 */
public abstract class AbstractTabCompletionImpl implements TabCompletionInterface {
    
    /**
     * If a component implements additional functionality for tab completion, it may return
     * additional tab completions for this method, this default implementation returns
     * an empty list.
     * 
     * @return - a list of additional tab completions.
     */
    public List<TabCompletionResult> getAdditionalTabCompletions(int caretPosition, String line) {
        // The default adds nothing beyond the MATLAB completions; subclasses override it to
        // contribute their own.
        return Collections.emptyList();
    }
}

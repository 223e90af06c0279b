package com.mathworks.mlwidgets.explorertree;

/**
 * A listener for expansion events. Each listener has an initialize callback
 * that takes an AutoExpanderContext argument, through which it can register
 * for tree expansion and model events and request expansions.
 */
public interface AutoExpander {
    /**
     * Initialize this listener. Listeners can retain the context and register
     * for tree expansion and model events.
     * 
     * @param context
     *            the context for initializing the listener
     */
    void initialize(AutoExpanderContext context);
}

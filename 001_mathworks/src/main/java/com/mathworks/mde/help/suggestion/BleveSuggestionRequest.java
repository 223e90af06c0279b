package com.mathworks.mde.help.suggestion;

import javax.swing.DefaultListModel;

/**
 * A suggestion request for the web search service. That service answers through the
 * documentation's connector page, not through this desktop list, so the desktop list stays empty.
 */
public class BleveSuggestionRequest implements SuggestionRequest {

    /**
     * The search text is not kept, since the list made never depends on it.
     */
    public BleveSuggestionRequest(String searchText) {
    }

    public void requestModel(Listener listener) {
        // The empty model reaches the listener at once, on the calling thread.
        listener.modelCreated(new DefaultListModel());
    }
}

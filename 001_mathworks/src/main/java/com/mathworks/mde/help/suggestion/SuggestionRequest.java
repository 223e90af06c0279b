package com.mathworks.mde.help.suggestion;

import javax.swing.DefaultListModel;

/**
 * A request for the search suggestions that match the text typed so far. The model is handed to
 * the listener when it is ready, possibly on another thread.
 */
public interface SuggestionRequest {

    /**
     * The listener may be called before this returns, as with the empty request, or later from
     * another thread.
     */
    void requestModel(Listener listener);

    interface Listener {
        void modelCreated(DefaultListModel model);
    }
}

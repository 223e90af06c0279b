/*
 * Gathers documentation suggestions off the calling thread. The provider is asked, for each
 * requested type in turn, for at most the given number of suggestions of the search text. The
 * suggestions go into one list model in type order, and the listener gets the finished model.
 */
package com.mathworks.mde.help.suggestion;

import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider;

import java.util.Collection;
import javax.swing.DefaultListModel;

/**
 * Asks the documentation suggestion provider, on a background thread, for up to a given number
 * of suggestions of each requested type.
 */
public class FullSuggestionRequest implements SuggestionRequest {

    private final DocumentationSuggestionProvider fProvider;
    private final Collection<InformationType> fTypes;
    private final String fSearchText;
    private final int fMaxPerGroup;

    public FullSuggestionRequest(DocumentationSuggestionProvider provider, Collection<InformationType> types,
                                 String searchText, int maxPerGroup) {
        fProvider = provider;
        fTypes = types;
        fSearchText = searchText;
        fMaxPerGroup = maxPerGroup;
    }

    /**
     * Each call starts a thread of its own, and the listener is called on that thread, not the
     * caller's.
     */
    public void requestModel(final Listener listener) {
        new Thread(new Runnable() {
            public void run() {
                DefaultListModel model = new DefaultListModel();
                for (InformationType type : fTypes) {
                    for (String suggestion : fProvider.getSuggestions(fSearchText, type, fMaxPerGroup)) {
                        model.addElement(suggestion);
                    }
                }
                listener.modelCreated(model);
            }
        }, "Doc search suggestions").start();
    }
}

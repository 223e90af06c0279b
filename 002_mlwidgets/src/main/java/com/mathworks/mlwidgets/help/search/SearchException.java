package com.mathworks.mlwidgets.help.search;

/**
 * A search that failed, with the key of the help topic that explains the failure.
 */
public class SearchException extends com.mathworks.search.SearchException {

    /**
     * The key is kept as passed, so it may be null.
     */
    private final String fTopicKey;

    public SearchException(String message, String topicKey) {
        super(message);
        fTopicKey = topicKey;
    }

    public SearchException(String message, String topicKey, Throwable cause) {
        super(message, cause);
        fTopicKey = topicKey;
    }

    public String getTopicKey() {
        return fTopicKey;
    }

    /**
     * The topic for errors that have no topic of their own: the help search topic.
     */
    protected static String getDefaultTopicKey() {
        // Subclasses pass this key when an error has no help topic of its own.
        return "matlab_env_helpsearch";
    }
}

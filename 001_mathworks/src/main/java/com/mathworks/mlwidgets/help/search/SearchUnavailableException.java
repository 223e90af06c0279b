package com.mathworks.mlwidgets.help.search;

/**
 * Type tells a missing search database apart from any other failure. The cause is optional and may
 * be null.
 */
public class SearchUnavailableException extends SearchException {
    public enum Type { NO_SEARCH_DB, UNKNOWN_ERROR };
    
    private final Type fType;
    
    public SearchUnavailableException(Type type) {
        this(type, null);
    }
    
    /**
     * @param errorCode the error code of the older search engines: the ordinal of the type.
     */
    public SearchUnavailableException(int errorCode) {
        this(Type.values()[errorCode]);
    }

    public SearchUnavailableException(Type type, Throwable cause) {
        super(null, getDefaultTopicKey(), cause);
        fType = type;
    }
    
    public Type getType() {
        return fType;
    }
}

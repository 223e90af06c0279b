// Stand-in for the platform's search library (com.mathworks.search), written from its callers.
package com.mathworks.search;

/** A search string that does not parse. */
public class SearchStringParseException extends SearchException {
    public enum Type {
        WILDCARD_IN_EXACT_PHRASE, MISMATCHED_QUOTES, TOO_FEW_CHARS, STARTS_WITH_WILDCARD, TOO_FEW_NONWILDCARD_CHARS,
        UNKNOWN_SEARCH_FIELD, ILLEGAL_FIELD_WEIGHT
    }

    private final Type fType;

    public SearchStringParseException(String message) {
        super(message);
        fType = null;
    }

    public SearchStringParseException(Type type) {
        super(type.name());
        fType = type;
    }

    public SearchStringParseException(Type type, Exception cause) {
        super(type.name(), cause);
        fType = type;
    }

    public Type getType() {
        return fType;
    }
}

package com.mathworks.mlwidgets.help.search;

/**
 * The kind of page a search result points at, as stored in the index's type field.
 */
public enum ResultType {
    DOCUMENTATION("doc"),
    EXAMPLE("example");

    private final String fKey;

    private ResultType(String key) {
        fKey = key;
    }

    public String getKey() {
        return fKey;
    }

    /**
     * @return the type stored under the key, or null for a key that names no type.
     */
    public static ResultType fromKey(String key) {
        for (ResultType type : values()) {
            // A null key matches no type and gives null instead of throwing. Matching is
            // case-sensitive.
            if (type.fKey.equals(key)) {
                return type;
            }
        }
        return null;
    }
}

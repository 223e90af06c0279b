/*
 * Event object carrying a delimiter string and a header line count from its source; both are fixed
 * at construction and only read back.
 */
package com.mathworks.mde.dataimport;

import java.util.EventObject;

public class VariableListDelimiterEvent extends EventObject {

    private String fDelimiter;
    private int fHeaderLines;

    /**
     * Package-private constructor, so only classes in this package can create the event.
     */
    VariableListDelimiterEvent(Object source, String delimiter, int headerLines) {
        super(source);
        fDelimiter = delimiter;
        fHeaderLines = headerLines;
    }


    public String getDelimiter() {
        return fDelimiter;
    }

    public int getHeaderLines() {
        return fHeaderLines;
    }
}

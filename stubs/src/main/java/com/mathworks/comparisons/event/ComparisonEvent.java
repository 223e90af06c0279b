// Stand-in for the comparison framework's comparison event (com.mathworks.comparisons.event), written from its callers.
package com.mathworks.comparisons.event;

import java.util.EventObject;

/** An event of a comparison report, with its data (what happened). */
public class ComparisonEvent extends EventObject {
    private final Object data;

    public ComparisonEvent(Object source, Object data) {
        super(source);
        this.data = data;
    }

    public Object getData() { return data; }
}

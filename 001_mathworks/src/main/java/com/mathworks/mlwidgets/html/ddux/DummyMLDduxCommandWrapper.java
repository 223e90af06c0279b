/*
 * Implements MLDduxCommandWrapper with a logUIEvent that ignores all arguments, so events are
 * discarded; MatlabDduxCommandWrapper extends it and overrides that method.
 */
package com.mathworks.mlwidgets.html.ddux;

import com.mathworks.ddux.ddux;

import java.util.Map;

public class DummyMLDduxCommandWrapper implements MLDduxCommandWrapper {
    public DummyMLDduxCommandWrapper() {
    }

    @Override
    public void logUIEvent(String productName,
                           String uiScope,
                           String elementID,
                           ddux.ElementType elementType,
                           ddux.EventType eventType,
                           Map<String, String> values) {
        // Do nothing
    }
}

// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** English labels of the standard actions. */
public class DefaultHtmlActionLabels implements BasicHtmlActionLabels {

    public String getLabel(StandardHtmlActionId id) {
        switch (id) {
            case GO_BACK:
                return "Back";
            case GO_FORWARD:
                return "Forward";
            case RELOAD:
                return "Refresh";
            case HOME:
                return "Home";
            case COPY:
                return "Copy";
            case FIND:
                return "Find...";
            case PRINT:
                return "Print...";
            case SAVE_AS:
                return "Save As...";
            case VIEW_SOURCE:
                return "View Source";
            default:
                return id.name();
        }
    }
}

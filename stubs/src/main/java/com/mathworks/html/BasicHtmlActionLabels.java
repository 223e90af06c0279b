// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** The labels of the standard actions. */
public interface BasicHtmlActionLabels {
    String getLabel(StandardHtmlActionId id);
}

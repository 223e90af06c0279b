// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** The standard actions of an HTML component. */
public enum StandardHtmlActionId { GO_BACK, GO_FORWARD, RELOAD, HOME, COPY, FIND, PRINT, SAVE_AS, VIEW_SOURCE }

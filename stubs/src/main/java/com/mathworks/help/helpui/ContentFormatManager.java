// Stand-in for the platform's com.mathworks.help.helpui class ContentFormatManager, written from its callers.
package com.mathworks.help.helpui;

public class ContentFormatManager {
    public static final com.mathworks.helpsearch.ContentFormat CURRENT_CONTENT_FORMAT = null;
}

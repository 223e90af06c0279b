package com.mathworks.mlwidgets.html;

import java.util.HashMap;
import java.util.Map;

/**
 * HTML text shown by a renderer, kept under the text:// location it was given, so history
 * navigation and the text: stream handler can show it again.
 */
class StreamingTextCache {
    /**
     * This class never removes an entry.
     */
    private static final Map<String, String> sTexts = new HashMap<String, String>();

    private StreamingTextCache() {
        // Static access only.
    }

    static synchronized void saveStreamingText(String location, String text) {
        // A later save to the same location replaces the earlier text.
        sTexts.put(location, text);
    }

    /**
     * The text saved for the location; a target (#...) after the location is ignored. Null when
     * nothing was saved.
     */
    static synchronized String getStreamingText(String location) {
        if (location == null) {
            return null;
        }
        String text = sTexts.get(location);
        if (text == null && location.indexOf('#') >= 0) {
            text = sTexts.get(location.substring(0, location.indexOf('#')));
        }
        return text;
    }
}

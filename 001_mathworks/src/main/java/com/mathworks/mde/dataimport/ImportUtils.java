/*
 * Looks up localized import-wizard strings from one resource bundle, which is loaded lazily on
 * first use, and fills numbered placeholders in them with caller-supplied text.
 */
package com.mathworks.mde.dataimport;

import java.text.MessageFormat;
import java.util.ResourceBundle;

class ImportUtils {

    private ImportUtils() {
    }

    private static final String RES = "com.mathworks.mde.dataimport.resources.RES_Import";

    private static ResourceBundle sBundle = null;

    static synchronized String getResource(final String aMessage) {
        // The bundle is loaded once and cached. The class-level lock stops concurrent first calls
        // from loading it twice. A missing key makes getString throw MissingResourceException.
        if(sBundle == null) sBundle = ResourceBundle.getBundle(RES);
        String result = null;
        if(sBundle != null)
            result = sBundle.getString(aMessage);
        return result;
    }

    private static MessageFormat sFormat = null;

    private static synchronized String getResource(final String aMessage,
                                                   final String[] aInsertions) {
        String result = getResource(aMessage);
        if(result != null) {
            if(sFormat == null) sFormat = new MessageFormat("");
            // Placeholders are filled by index: with insertions {"a", "b"}, the pattern "{0} of
            // {1}" becomes "a of b".
            result = MessageFormat.format(result, aInsertions);
        }
        return result;
    }

    static String getResource(final String aMessage,
                              final String aMessageInsert) {
        return getResource(aMessage, new String[]{aMessageInsert});
    }

    static String getResource(final String aMessage,
                              final String aMessageInsert1,
                              final String aMessageInsert2) {
        return getResource(aMessage, new String[]{aMessageInsert1, aMessageInsert2});
    }
}

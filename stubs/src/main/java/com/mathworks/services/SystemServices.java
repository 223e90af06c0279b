// Stand-in for the platform's preference and appearance services (com.mathworks.services), written from its callers.
package com.mathworks.services;

public class SystemServices {
    public static java.lang.String NameForCharset(java.nio.charset.Charset a0) { return null; }
    public static java.lang.String getLegacyEncoding() { return null; }
    public static java.nio.charset.Charset CharsetForName(java.lang.String a0) { return null; }
    public static java.lang.String detectCharset(java.io.File a0) { return null; }

    public static String formatDateTime(java.util.Date date) {
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.MEDIUM).format(date);
    }
}

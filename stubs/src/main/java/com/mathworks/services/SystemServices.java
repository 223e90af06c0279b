// Stand-in for the platform's preference and appearance services (com.mathworks.services), written from its callers.
package com.mathworks.services;

public class SystemServices {
    public static java.lang.String NameForCharset(java.nio.charset.Charset a0) { return null; }
    /** The name of the platform's own (locale) encoding. */
    public static java.lang.String getLegacyEncoding() { return java.nio.charset.Charset.defaultCharset().name(); }
    /** The charset of that name; the platform's default for null or an unknown name. */
    public static java.nio.charset.Charset CharsetForName(java.lang.String a0) {
        try {
            return a0 == null ? java.nio.charset.Charset.defaultCharset() : java.nio.charset.Charset.forName(a0);
        } catch (IllegalArgumentException e) {
            return java.nio.charset.Charset.defaultCharset();
        }
    }
    /** The name of the file's charset: UTF-8 when its bytes are valid UTF-8, else the platform's default. */
    public static java.lang.String detectCharset(java.io.File a0) {
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(a0.toPath());
            java.nio.charset.StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(bytes));
            return "UTF-8";
        } catch (java.nio.charset.CharacterCodingException e) {
            return java.nio.charset.Charset.defaultCharset().name();
        } catch (java.io.IOException e) {
            return java.nio.charset.Charset.defaultCharset().name();
        }
    }

    public static String formatDateTime(java.util.Date date) {
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.MEDIUM).format(date);
    }
}

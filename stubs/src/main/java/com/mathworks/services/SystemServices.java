// Stand-in for the platform's preference and appearance services (com.mathworks.services), written from its callers.
package com.mathworks.services;

public class SystemServices {
    /** The canonical name of the charset. */
    public static java.lang.String NameForCharset(java.nio.charset.Charset charset) { return charset.name(); }
    /** The name of the platform's own (locale) encoding, which files were written in before UTF-8. */
    public static java.lang.String getLegacyEncoding() { return CharsetForName(System.getProperty("native.encoding")).name(); }
    /** The charset of that name; the platform's default for null or an unknown name. */
    public static java.nio.charset.Charset CharsetForName(java.lang.String name) {
        try {
            return name == null ? java.nio.charset.Charset.defaultCharset() : java.nio.charset.Charset.forName(name);
        } catch (IllegalArgumentException e) {
            return java.nio.charset.Charset.defaultCharset();
        }
    }
    /** The name of the file's charset: UTF-8 when its bytes are valid UTF-8, else the platform's default. */
    public static java.lang.String detectCharset(java.io.File file) {
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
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

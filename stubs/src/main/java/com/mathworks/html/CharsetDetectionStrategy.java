// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Chooses the character set in which to read a page. */
public abstract class CharsetDetectionStrategy {

    private static final Pattern META_CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([A-Za-z0-9_.:-]+)", Pattern.CASE_INSENSITIVE);

    public abstract Charset getCharset(byte[] content);

    /** UTF-8. */
    public static CharsetDetectionStrategy getDefaultCharsetStrategy() {
        return getCharsetStrategy(StandardCharsets.UTF_8.name());
    }

    /** Always the named character set (UTF-8 when it is unknown). */
    public static CharsetDetectionStrategy getCharsetStrategy(final String name) {
        return new CharsetDetectionStrategy() {
            public Charset getCharset(byte[] content) {
                try {
                    return Charset.forName(name);
                } catch (RuntimeException e) {
                    return StandardCharsets.UTF_8;
                }
            }
        };
    }

    /** The character set of a byte order mark or a meta charset declaration, else UTF-8. */
    public static CharsetDetectionStrategy getAutoDetectStrategy() {
        return new CharsetDetectionStrategy() {
            public Charset getCharset(byte[] c) {
                if (c.length >= 2 && (c[0] & 0xff) == 0xfe && (c[1] & 0xff) == 0xff) {
                    return StandardCharsets.UTF_16BE;
                }
                if (c.length >= 2 && (c[0] & 0xff) == 0xff && (c[1] & 0xff) == 0xfe) {
                    return StandardCharsets.UTF_16LE;
                }
                String head = new String(c, 0, Math.min(c.length, 2048), StandardCharsets.ISO_8859_1);
                Matcher m = META_CHARSET.matcher(head);
                if (m.find()) {
                    try {
                        return Charset.forName(m.group(1));
                    } catch (RuntimeException ignore) {
                        // fall through to UTF-8
                    }
                }
                return StandardCharsets.UTF_8;
            }
        };
    }
}

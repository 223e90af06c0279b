package com.mathworks.mlwidgets.html;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * Stream handler for text:// locations: serves the HTML text saved in {@link StreamingTextCache}.
 * Registered by name for the "text" protocol by {@link ICERenderer}.
 */
public class StreamingTextURLStreamHandler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(final URL url) {
        return new URLConnection(url) {
            @Override
            public void connect() {
                // There is nothing to open. The cache is read only when the stream is asked for.
                connected = true;
            }

            @Override
            public InputStream getInputStream() throws IOException {
                // The lookup uses the full URL string, so a #target falls back to its page.
                String text = StreamingTextCache.getStreamingText(url.toString());
                if (text == null) {
                    // Missing text fails the load; it does not show an empty page.
                    throw new IOException("No text for " + url);
                }
                return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public String getContentType() {
                // Matches the UTF-8 bytes returned by getInputStream.
                return "text/html; charset=UTF-8";
            }
        };
    }
}

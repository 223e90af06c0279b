// Stand-in for the ICEbrowser engine (commercial renderer): hands on to Swing's JEditorPane, written from its callers.
package ice.storm;

import java.io.InputStream;
import java.net.URL;

/** Content to show: a location, or a stream of the given type read as if it came from that location. */
public class ContentLoader {

    private final String fLocation;
    private final InputStream fStream;
    private final String fContentType;

    public ContentLoader(URL url, InputStream stream, String contentType) {
        fLocation = url == null ? null : url.toString();
        fStream = stream;
        fContentType = contentType;
    }

    ContentLoader(String location) {
        fLocation = location;
        fStream = null;
        fContentType = null;
    }

    public String getLocation() {
        return fLocation;
    }

    InputStream getStream() {
        return fStream;
    }
}

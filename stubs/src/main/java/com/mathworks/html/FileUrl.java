// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.io.File;
import java.net.URI;

/** A file: location. */
public class FileUrl extends Url {

    public FileUrl(File file) {
        super(file.getAbsoluteFile().toURI().toString());
    }

    FileUrl(String location) {
        super(location);
    }

    @Override
    public UrlType getType() {
        return UrlType.FILE;
    }

    public File getFile() {
        String base = getBaseUrl();
        try {
            return new File(URI.create(base.replace(" ", "%20")));
        } catch (IllegalArgumentException e) {
            String path = base.substring("file:".length());
            while (path.startsWith("//")) {
                path = path.substring(1);
            }
            return new File(path);
        }
    }
    @Override
    public UrlBuilder<FileUrl> toUrlBuilder() { return UrlBuilder.fromUrl(this); }
}

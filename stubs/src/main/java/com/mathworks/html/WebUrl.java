// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.net.MalformedURLException;
import java.net.URL;

/** An http, https or ftp location. */
public class WebUrl extends Url {

    public WebUrl(java.net.URL url) throws MalformedURLException {
        this(url.toString());
    }

    /** The base location with the given parameters (a value may be one string, an array or a list) and target. */
    public WebUrl(java.net.URL base, java.util.Map<String, ?> parameters, String target) throws MalformedURLException {
        this(UrlBuilder.fromUrl(new WebUrl(base)).setParameters(parameters).setTarget(target).toString());
    }

    public WebUrl(String location) throws MalformedURLException {
        super(location);
        new URL(location);
    }

    @Override
    public UrlType getType() {
        return UrlType.WEB;
    }

    /** The location as a java.net.URL (it was checked when this was made). */
    public URL toURL() {
        try {
            return new URL(toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public UrlBuilder<WebUrl> toUrlBuilder() { return UrlBuilder.fromUrl(this); }
}

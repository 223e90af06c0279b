// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** A location of the form protocol:command?query, e.g. a matlab: link. */
public class CustomProtocolUrl extends Url {

    public CustomProtocolUrl(String location) {
        super(location, false);
    }

    public CustomProtocolUrl(String protocol, String command) {
        super(protocol + ":" + command, false);
    }

    @Override
    public UrlType getType() {
        return UrlType.CUSTOM_PROTOCOL;
    }

    /** The part between the protocol and the query. */
    public String getCommand() {
        return getBaseUrl().substring(getProtocol().length() + 1);
    }
}

// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Names a kind of HTML component. */
public interface HtmlComponentIdentifier {
    String getUniqueId();

    boolean isSupported();

    /** Called before this kind becomes the default; false refuses. */
    boolean beforeSetAsDefault();
}

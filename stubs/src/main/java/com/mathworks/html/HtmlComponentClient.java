// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Something that holds an HTML component. */
public interface HtmlComponentClient {
    HtmlComponent getHtmlComponent();
}

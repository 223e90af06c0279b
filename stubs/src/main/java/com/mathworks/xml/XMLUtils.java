// Stand-in for the platform's xml classes (com.mathworks.xml), written from its callers.
package com.mathworks.xml;

public class XMLUtils {

    public static javax.xml.transform.Source transformSourceFactory(org.w3c.dom.Node node) {
        return new javax.xml.transform.dom.DOMSource(node);
    }

    public static javax.xml.transform.Result transformResultFactory(java.io.Writer writer) {
        return new javax.xml.transform.stream.StreamResult(writer);
    }

    public static javax.xml.transform.Result transformResultFactory(java.io.OutputStream stream) {
        return new javax.xml.transform.stream.StreamResult(stream);
    }
}

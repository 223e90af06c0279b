// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class SimpleDOMParser {

    /** Parses XML text into a SimpleElement tree: it answers for the document element, and its first child is that element. */
    public SimpleElement parse(java.io.Reader reader) throws java.io.IOException {
        try {
            javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            org.w3c.dom.Document d = f.newDocumentBuilder().parse(new org.xml.sax.InputSource(reader));
            return SimpleElement.parsedText(d.getDocumentElement());
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new java.io.IOException(e);
        } catch (org.xml.sax.SAXException e) {
            throw new java.io.IOException(e);
        }
    }
}

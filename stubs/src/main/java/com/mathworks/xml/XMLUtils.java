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

    /** A new document whose root element has the name. */
    public static org.w3c.dom.Document createDocument(String rootName) {
        try {
            org.w3c.dom.Document d = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            d.appendChild(d.createElement(rootName));
            return d;
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** In every element of that name under the element, replaces the text with the new text. */
    public static void replaceTextRecursively(org.w3c.dom.Document doc, org.w3c.dom.Element element, String name, String oldText, String newText) {
        org.w3c.dom.NodeList l = element.getElementsByTagName(name);
        for (int i = 0; i < l.getLength(); i++) {
            org.w3c.dom.Node n = l.item(i);
            if (oldText.equals(n.getTextContent())) n.setTextContent(newText);
        }
    }

    /** Writes the document as XML in the encoding. */
    public static void serializeXML(org.w3c.dom.Document doc, java.io.Writer out, String encoding) throws java.io.IOException, javax.xml.transform.TransformerException {
        javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, encoding);
        t.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
        t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(out));
        out.flush();
    }

    public static void serializeXML(org.w3c.dom.Document doc, java.io.OutputStream out, String encoding) throws java.io.IOException, javax.xml.transform.TransformerException {
        java.io.Writer w = new java.io.OutputStreamWriter(out, encoding);
        serializeXML(doc, w, encoding);
        w.flush();
    }

    /** An XSLT stylesheet that copies its input unchanged except where the given templates match. */
    public static String modifiedIdentityTransformation(String templates) {
        return "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>"
            + templates
            + "</xsl:stylesheet>";
    }

    /** Writes the XML file transformed by the XSLT stylesheet (given as text) to the output file. */
    public static void transform(java.io.File in, String stylesheet, java.io.File out) throws java.io.IOException {
        try {
            javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer(
                new javax.xml.transform.stream.StreamSource(new java.io.StringReader(stylesheet)));
            t.transform(new javax.xml.transform.stream.StreamSource(in), new javax.xml.transform.stream.StreamResult(out));
        } catch (javax.xml.transform.TransformerException e) {
            throw new java.io.IOException("Could not transform " + in + ": " + e.getMessage(), e);
        }
    }

    /** The file URL (file:/...) of a file path. */
    public static String filePathAsUrl(String path) {
        return new java.io.File(path).toURI().toString();
    }
}

/*
 * Extracts the visible text of an HTML demo page. It runs the NekoHTML parser with SAX callbacks
 * that add character data to a buffer. Each element boundary adds a space, so words from adjacent
 * tags stay separate tokens.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.InputStreamReader;

import org.apache.xerces.parsers.AbstractSAXParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.cyberneko.html.HTMLConfiguration;
import org.xml.sax.InputSource;

public class HtmlDemoHandler extends FileDemoHandler {
    public String getDemoSource(InputStreamReader in)
    throws DocumentHandlerException {
        try {
            NekoHtmlSaxParser handler= new NekoHtmlSaxParser();
            InputSource src= new InputSource(in);
            handler.parse(src);
            return handler.getBody();
        }
        catch (Exception e) {
            // Any parse failure is printed and then rethrown as DocumentHandlerException with its
            // cause.
            e.printStackTrace();
            throw new DocumentHandlerException(
                "An error occurred while parsing an HTML document",
                e);
        }
    }

    private class NekoHtmlSaxParser extends AbstractSAXParser {
        /**
         * A new parser is built for each document, so text never carries over between files.
         */
        private StringBuffer iBodyContent= new StringBuffer(); 

        NekoHtmlSaxParser() {
            super(new HTMLConfiguration());
        }

        public void characters(XMLString xmlString, Augmentations a)
        throws XNIException {
            String str= xmlString.toString();
            // Non-breaking spaces become ordinary spaces, so trim in getBody removes them at the
            // ends and they read as plain whitespace.
            str= str.replace('\u00A0', ' ');
            if (str.length() == 0) {
                return;
            }
            iBodyContent.append(str);
        }

        public void startElement(QName q,
                                 XMLAttributes att,
                                 Augmentations a)
        throws XNIException {
            // add a space for every start tag when extracting text
            iBodyContent.append(" ");
        }

        public void endElement(QName q, Augmentations a)
        throws XNIException {
            // add a space for every end tag when extracting text
            iBodyContent.append(" ");
        }

        /**
         * For a body of "<p>a</p><b>b</b>", the spaces added at the tags give "a  b" after
         * trimming.
         */
        private String getBody() {
            return iBodyContent.toString().trim();
        }
    }
}

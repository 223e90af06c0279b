/*
 * Collects the searchable body text of an HTML page. For everything inside the body element, it
 * records a tag replacement for each start and end tag and appends the character data, leaving out
 * text under a script element. At the end it hands the collected text to the document unless the
 * document already has a body.
 */
package com.mathworks.mlwidgets.help.customdoc;

import com.mathworks.helpsearch.index.DocumentBody;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;

class BodyFragmentHandler implements XmlFragmentHandler, XmlFragmentReader {

    private final DocumentBody fBody = new DocumentBody();

    @Override
    public String[] getEnclosingTagNames() {
        return new String[]{"body"};
    }

    @Override
    public boolean useHandler(final XmlTagInfo tag) {
        return true;
    }

    @Override
    public boolean continueHandling() {
        return true;
    }

    @Override
    public XmlFragmentReader startFragment(final XmlTagInfo tag) {
        return this;
    }

    @Override
    public void startElement(final XmlTagInfo tag) {
        fBody.appendTagReplacement(tag.getTagName());
    }

    @Override
    public void characters(final XmlTagInfo tag, final String content) {
        if (isContentIncluded(tag)) {
            fBody.appendText(content);
        }
    }

    /**
     * Checks all enclosing tags, not just the direct parent, so text anywhere below a script
     * element is dropped.
     */
    private boolean isContentIncluded(final XmlTagInfo tag) {
        return !tag.isWithinTag("script");
    }

    @Override
    public void endElement(final XmlTagInfo tag) {
        fBody.appendTagReplacement(tag.getTagName());
    }

    @Override
    public void endFragment(final XmlTagInfo tag) {
    }

    @Override
    public void populateDocument(final DocumentationDocument doc) {
        // A body already set on the document is kept; only a missing one is filled in from what
        // was collected.
        if(doc.getBody() == null) {
            doc.setBody(fBody.getBody());
        }
    }

}

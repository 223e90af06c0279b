/*
 * Hands a fixed collection of relative paths to the indexer one at a time, in the collection's
 * iteration order. It queues nothing further as documents are processed and does not support
 * removal.
 */
package com.mathworks.mlwidgets.help.customdoc;

import com.mathworks.helpsearch.index.DocumentQueue;
import com.mathworks.helpsearch.index.DocumentationDocument;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DemoDocumentQueue implements DocumentQueue {
    
    private Iterator<String> fIterator;

    public DemoDocumentQueue(Collection<String> relativePaths) throws ParserConfigurationException, SAXException, IOException {
        fIterator = relativePaths.iterator();
    }

    @Override
    public boolean hasNext() {
        return fIterator.hasNext();
    }

    @Override
    public String next() {
        return fIterator.next();
    }

    @Override
    public void updateAfterDocument(final DocumentationDocument document, final boolean docSucceeded) {
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}

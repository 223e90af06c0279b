/*
 * Picks a page title from the title, h1 and h2 elements of an HTML page, preferring them in that
 * order. Text is buffered only inside a candidate element that beats the best source seen so far,
 * and a nonblank result replaces the best title. At the end, the document's title is filled in
 * only if it is still null or empty, falling back to the file name without .html.
 */
package com.mathworks.mlwidgets.help.customdoc;

import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;

import java.util.Locale;

public class TitleFragmentHandler implements XmlFragmentHandler, XmlFragmentReader {

    /**
     * Declaration order is the preference, since a lower ordinal wins in compareTo; getTagName
     * turns TITLE_TAG into title.
     */
    private enum TitleSource {
        // Ordered by preference
        TITLE_TAG,
        H1_TAG,
        H2_TAG;

        private String getTagName() {
            return toString().replaceFirst("_TAG", "").toLowerCase(Locale.ENGLISH);
        }

        private static TitleSource fromTagName(final String name) {
            try {
                return valueOf(name.toUpperCase(Locale.ENGLISH) + "_TAG");
            } catch (Throwable t) {
                // Names with no matching constant, such as body or p, make valueOf throw and map
                // to null.
                return null;
            }
        }
    }

    private TitleSource fBestYetSource = null;
    private String      fBestYetTitle  = null;

    private StringBuilder fCurrentTitle;

    @Override
    public String[] getEnclosingTagNames() {
        final TitleSource[] sources = TitleSource.values();
        final String[] names = new String[sources.length];
        for (int i = 0; i < sources.length; i++) {
            names[i] = sources[i].getTagName();
        }
        return names;
    }

    @Override
    public boolean useHandler(final XmlTagInfo tag) {
        return true;
    }

    @Override
    public boolean continueHandling() {
        return false;
    }

    @Override
    public XmlFragmentReader startFragment(final XmlTagInfo tag) {
        return this;
    }

    @Override
    public void startElement(final XmlTagInfo tag) {
        final TitleSource src = TitleSource.fromTagName(tag.getTagName());
        // Every start tag resets the buffer: a new one only for a tag better than the best so far,
        // otherwise null. So an h2 after an h1 title is ignored, and a start tag reported inside a
        // heading clears what had been buffered.
        if(src != null && (fBestYetSource == null || src.compareTo(fBestYetSource) < 0)) {
            fCurrentTitle = new StringBuilder();
        } else {
            fCurrentTitle = null;
        }
    }

    @Override
    public void characters(final XmlTagInfo tag, final String content) {
        if(fCurrentTitle != null) {
            fCurrentTitle.append(content);
        }
    }

    @Override
    public void endElement(final XmlTagInfo tag) {
        if(fCurrentTitle != null) {
            final String newTitle = fCurrentTitle.toString();
            if(!newTitle.trim().isEmpty()) {
                fBestYetTitle = newTitle;
                fBestYetSource = TitleSource.fromTagName(tag.getTagName());
            }
        }
        fCurrentTitle = null;
    }

    @Override
    public void endFragment(final XmlTagInfo tag) {
    }

    @Override
    public void populateDocument(final DocumentationDocument doc) {
        final String title = doc.getTitle();
        if(title == null || title.isEmpty()) {
            if(fBestYetTitle != null) {
                doc.setTitle(fBestYetTitle);
            } else {
                // Relative path "guide/setup.html" gives the title "setup"; a path with no slash
                // keeps its whole name minus .html.
                doc.setTitle(doc.getRelativePath().replaceFirst("^.*/", "").replaceFirst("\\.html$", ""));
            }
        }
    }

}

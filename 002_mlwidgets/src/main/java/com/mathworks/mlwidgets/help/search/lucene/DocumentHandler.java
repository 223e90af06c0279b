/*
 * Contract that turns a document stream into one or more DocumentInfo records for indexing.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.InputStream;
import java.util.List;

public interface DocumentHandler {
    public List<DocumentInfo> getDocumentInfo(InputStream inputStream)
    throws DocumentHandlerException;
}

/*
 * Checked exception that wraps the cause when a document cannot be read or parsed.
 */
package com.mathworks.mlwidgets.help.search.lucene;

public class DocumentHandlerException extends Exception {
    DocumentHandlerException(String msg, Throwable t) {
        super(msg, t);
    }
}

/*
 * Contract for extracting indexable text from a named demo file, optionally with a charset.
 */
package com.mathworks.mlwidgets.help.search.lucene;

public interface DemoHandler {
    public String getDemoSource(String fileName)
    throws DocumentHandlerException;

    public String getDemoSource(String fileName, String encoding)
    throws DocumentHandlerException;
}

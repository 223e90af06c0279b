/*
 * Base demo handler that turns a file name into a reader and passes text extraction to the
 * subclass's reader-based getDemoSource. The one-argument form passes a null encoding, which means
 * the platform default charset.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public abstract class FileDemoHandler implements DemoHandler {
    public String getDemoSource(String fileName)
    throws DocumentHandlerException {
        return getDemoSource(fileName, null);
    }

    public String getDemoSource(String fileName, String encoding)
    throws DocumentHandlerException {
        File f= new File(fileName);
        // A missing file yields null rather than an exception.
        if (f.exists()) {
            try {
                FileInputStream fis= new FileInputStream(f);
                if (encoding == null) {
                    return getDemoSource(new InputStreamReader(fis));
                }
                else {
                    try {
                        return getDemoSource(
                            new InputStreamReader(fis, encoding));
                    }
                    catch (UnsupportedEncodingException e) {
                        // An unknown charset name falls back to the platform default, so the demo
                        // is still read instead of failing.
                        return getDemoSource(new InputStreamReader(fis));
                    }
                }
            }
            catch (FileNotFoundException e) {
                throw new DocumentHandlerException(
                    "An error occurred while reading a file.",
                    e);
            }
        }
        return null;
    }

    /**
     * Subclasses parse the opened reader and return the text to index.
     */
    public abstract String getDemoSource(InputStreamReader in)
    throws DocumentHandlerException;
}

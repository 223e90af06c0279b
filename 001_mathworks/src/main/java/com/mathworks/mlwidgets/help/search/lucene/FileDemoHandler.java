/*
 * Reads a demo source file from disk into a reader and hands it to the subclass's parser,
 * optionally decoding with a named charset.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public abstract class FileDemoHandler implements DemoHandler {

    @Override
    public String getDemoSource(String filename) throws DocumentHandlerException {
        // A null charset selects the platform default encoding in the two-argument overload.
        return getDemoSource(filename, null);
    }

    @Override
    public String getDemoSource(String filename, String charset) throws DocumentHandlerException {
        String description = null;
        File file = new File(filename);
        // A missing file yields null rather than an exception; a file that exists but cannot be
        // opened raises DocumentHandlerException.
        if (file.exists()) {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                InputStreamReader inputReader;
                if (charset == null) {
                    inputReader = new InputStreamReader(fileInputStream);
                } else {
                    try {
                        inputReader = new InputStreamReader(fileInputStream, charset);
                    } catch (UnsupportedEncodingException e) {
                        inputReader = new InputStreamReader(fileInputStream);
                    }
                }
                // This method does not close the reader.
                description = getDemoSource(inputReader);
            } catch (FileNotFoundException e) {
                throw new DocumentHandlerException("An error occurred while reading a file.", e);
            }
        }
        return description;
    }

    public abstract String getDemoSource(InputStreamReader inputReader) throws DocumentHandlerException;
}

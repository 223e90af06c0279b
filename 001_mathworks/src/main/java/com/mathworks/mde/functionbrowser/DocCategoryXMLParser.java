package com.mathworks.mde.functionbrowser;

import com.mathworks.html.Url;
import com.mathworks.mlwidgets.actionbrowser.FunctionReferenceUtils;
import com.mathworks.mlwidgets.help.FunctionCategoryXMLParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Parser to read out the function categories from the MATLAB doc specific
 * XML file. Delegates to the common parser.
 */
public class DocCategoryXMLParser {

    /**
     * Asks for the product URL to resolve to a local file so it can be opened as a
     * FileInputStream.
     */
    private static final boolean USE_LOCAL_FILE = true;

    /**
     * Only static methods
     */
    private DocCategoryXMLParser() {

    }

    /**
     * Entry point that opens stream to XML file and delegates to
     * common parser utility.
     *
     * @param tocFileName
     * @return XML tree model corresponding to a doc TOC
     */
    static DefaultMutableTreeNode parse(final String tocFileName) {
        assert tocFileName != null;

        if (FunctionBrowser.isDocAvailable()) {
            final Url urlForTOCFile = FunctionReferenceUtils.getFullUrlForProduct(tocFileName, HELP_FUNCTION_BY_CATEGORY_XML,
                    USE_LOCAL_FILE);
            if (urlForTOCFile != null) {
                final String filename = FunctionReferenceUtils.getLocalizedFilename(urlForTOCFile);
                // The stream is closed by try-with-resources even when parsing throws.
                try (InputStream in = new FileInputStream(filename)) {
                    return parse(in);
                }
                catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private final static String HELP_FUNCTION_BY_CATEGORY_XML = "helpfuncbycat.xml";

    /**
     * Non-public entry point through a stream
     */
    static DefaultMutableTreeNode parse(InputStream in) {
        return FunctionCategoryXMLParser.parse(in);
    }
}

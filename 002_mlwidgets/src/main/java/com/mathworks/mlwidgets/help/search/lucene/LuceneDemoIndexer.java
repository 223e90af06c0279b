/*
 * Builds a Lucene search index for the demos described by one demos XML file. index parses the XML
 * into a tree with DemoParser and opens a writer in a "demosearch" directory beside the XML. It
 * then records the root's product name and type as index metadata and walks the tree, adding one
 * document per labelled leaf. A leaf's body text comes from its HTML, M or model file, or from its
 * label if that file gives no text. The Japanese flag chooses both the analyzer and the Shift-JIS
 * encoding used to read the XML and the demo files.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.DemoInfoUtils;
import com.mathworks.mlwidgets.help.DemoParser;
import com.mathworks.mlwidgets.help.DemoTreeItem;
import com.mathworks.mlwidgets.help.HelpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.FSDirectory;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class LuceneDemoIndexer implements LuceneDemoSearchConstants {
    /**
     * Created on first use by getDocumentBuilder and reused by every indexer in the process, so
     * its features and error handler are shared.
     */
    private static DocumentBuilder sDocumentBuilder= null;

    private DemoParser fParser= new DemoParser();
    private AnalyzerSource fAnalyzerSource;
    private boolean fJapanese;

    private LuceneDemoIndexer(boolean japanese) {
        fJapanese= japanese;
        fAnalyzerSource= new AnalyzerSource(
            (japanese)?
                AnalyzerSource.JAPANESE :
                AnalyzerSource.DEFAULT);
    }

    private LuceneDemoIndexer() {
        this(false);
    }

    private static DocumentBuilder getDocumentBuilder() {
        if (sDocumentBuilder == null) {
            DocumentBuilderFactory fac= DocumentBuilderFactory.newInstance();
            // do not resolve external entities while parsing
            try {
                fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
                fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException e) {
                // A parser that rejects these features only prints the exception and goes on with
                // its default settings.
                e.printStackTrace();
            }
            try {
                sDocumentBuilder= fac.newDocumentBuilder();
            }
            catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            sDocumentBuilder.setErrorHandler(new DemoErrorHandler());
        }
        return sDocumentBuilder;
    }

    /**
     * Prints each reported error, fatal error or warning and returns normally, so the handler
     * itself never stops a parse.
     */
    private static class DemoErrorHandler implements ErrorHandler {
        public void error(SAXParseException exception) {
            System.out.println(exception.getLocalizedMessage());
        }

        public void fatalError(SAXParseException exception) {
            System.out.println(exception.getLocalizedMessage());
        }

        public void warning(SAXParseException exception) {
            System.out.println(exception.getLocalizedMessage());
        }
    }

    /**
     * Uses HelpUtils.isJapanese to choose the language when the caller gives none.
     */
    static void indexDemos(String xmlFilePath)
    throws IOException, SAXException {
        indexDemos(xmlFilePath, HelpUtils.isJapanese());
    }

    static void indexDemos(String xmlFilePath, boolean japanese)
    throws IOException, SAXException {
        new LuceneDemoIndexer(japanese).index(xmlFilePath);
    }

    /**
     * The index is created in the XML file's parent directory, so "/x/demos.xml" is indexed into
     * "/x/demosearch".
     */
    private void index(String filePath) throws IOException, SAXException {
        MWIndexWriter writer= null;
        try {
            DocumentBuilder builder= getDocumentBuilder();
            Document doc= null;
            // The XML is decoded with the same encoding as the demo files: Shift-JIS for Japanese,
            // otherwise the platform default.
            if (fAnalyzerSource.getEncoding() != null) {
                doc= builder.parse(
                    new InputSource(
                        new InputStreamReader(
                            new FileInputStream(filePath),
                            fAnalyzerSource.getEncoding())));
            }
            else {
                doc= builder.parse(
                    new InputSource(
                        new InputStreamReader(
                            new FileInputStream(filePath))));
            }
            DemoTreeItem root= fParser.processDocument(filePath, doc);
            String indexDirectoryPath=
                new File(filePath).getParent() +
                    File.separator + INDEX_DIRECTORY;
            writer= getIndexWriter(new File(indexDirectoryPath));
            writer.addMetaData(PRODUCT_METADATA, root.getProduct());
            writer.addMetaData(PRODUCT_TYPE_METADATA, root.getProductType());
            indexDemoItem(root, writer);
            // Runs only after the whole tree has been added; if an earlier step throws, it is
            // skipped, but the writer is still closed below.
            writer.optimize();
        }
        finally {
            // The writer is null when parsing failed before the writer was created, so there is
            // nothing to close.
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Depth-first walk in which a node with a non-null child collection only recurses, and only
     * leaves become documents. A node with an empty but non-null child collection adds nothing,
     * and a leaf without a label is skipped.
     */
    private void indexDemoItem(DemoTreeItem item, MWIndexWriter writer) {
        Collection children= item.getChildren();
        if (children != null) {
            // item has children, process each child
            for (DemoTreeItem child : (Collection<DemoTreeItem>)children) {
                indexDemoItem(child, writer);
            }
        }
        else {
            // item has no children

            String bodyText= null;
            // DemoInfoUtils picks the file that stands for the demo in the given language; a null
            // result skips reading any file.
            String filename= DemoInfoUtils.getFileToIndex(item, fJapanese);
            if (filename != null) {
                bodyText= getDemoText(filename);
            }

            if (item.getLabel() != null) {
                // A leaf whose file is missing, has an unhandled extension or cannot be read is
                // still searchable by its label text.
                if (bodyText == null) {
                    bodyText= item.getLabel();
                }

                // create a new document with a designated body and label field
                org.apache.lucene.document.Document doc= new org.apache.lucene.document.Document();
                // Body and label are both analyzed for search, but only the label is stored for
                // display; the body text is not kept in the index.
                doc.add(new Field(BODY_FIELD, bodyText, Field.Store.NO, Field.Index.TOKENIZED));
                doc.add(new Field(LABEL_FIELD, item.getLabel(), Field.Store.YES, Field.Index.TOKENIZED));
                if (item.getProduct() != null) {
                    // Descriptive fields are stored but not indexed, so they come back with hits
                    // but cannot be matched by queries.
                    doc.add(new Field(PRODUCT_FIELD, item.getProduct(), Field.Store.YES, Field.Index.NO));
                }
                if (item.getProductType() != null) {
                    doc.add(new Field(PRODUCT_TYPE_FIELD, item.getProductType(), Field.Store.YES, Field.Index.NO));
                }
                if (item.getFilename() != null) {
                    doc.add(new Field(FILENAME_FIELD, item.getRelativeFilename(), Field.Store.YES, Field.Index.NO));
                }
                if (item.getSource() != null) {
                    doc.add(new Field(SOURCE_FIELD, item.getSource(), Field.Store.YES, Field.Index.NO));
                }
                if (item.getTextDescription() != null) {
                    doc.add(new Field(TEXT_DESCRIPTION_FIELD, item.getTextDescription(), Field.Store.YES, Field.Index.NO));
                }
                if (item.getType() != null) {
                    doc.add(new Field(TYPE_FIELD, item.getType(), Field.Store.YES, Field.Index.NO));
                }
                String callback= item.getCallback();
                // An empty or missing callback falls back to the demo source, and the field is
                // left out when both are empty.
                if (callback == null || callback.length() == 0) {
                    callback= item.getSource();
                }
                if (callback != null && callback.length() > 0) {
                    doc.add(new Field(CALLBACK_FIELD, callback, Field.Store.YES, Field.Index.NO));
                }

                try {
                    // add the document to the index writer
                    writer.addDocument(doc);
                }
                catch (IOException e) {
                    // A failed add is printed and skipped, so the rest of the tree is still
                    // indexed.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Chooses the handler by file extension, case-sensitively: ".html" goes to HTML parsing, and
     * ".m" and ".mdl" go to their own handlers. Other endings, such as ".htm" or ".HTML", give
     * null.
     */
    private String getDemoText(String filename) {
        DemoHandler demoHandler= null;
        if (filename.endsWith(".html")) {
            demoHandler= new HtmlDemoHandler();
        }
        else if (filename.endsWith(".m")) {
            demoHandler= new MFileDemoHandler();
        }
        else if (filename.endsWith(".mdl")) {
            demoHandler= new ModelDemoHandler();
        }

        return (demoHandler != null)?
            getText(demoHandler, filename) :
            null;
    }

    /**
     * Any exception from reading or parsing is printed with the file name and turned into null, so
     * one bad demo file does not stop indexing.
     */
    private String getText(DemoHandler demoHandler, String filename) {
        try {
            return (fAnalyzerSource.getEncoding() != null)?
                demoHandler.getDemoSource(
                    filename,
                    fAnalyzerSource.getEncoding()) :
                demoHandler.getDemoSource(filename);
        }
        catch (Exception e) {
            System.out.println(
                "An error occurred while indexing the file " + filename);
            System.out.println("\t" + e.toString());
        }
        return null;
    }

    /**
     * args[0] is the demos XML path. An argument starting with "japanese" or "-japanese" overrides
     * the language: "-japanese=true" yields "true", which starts with "t", so the Japanese indexer
     * is used. Any other value selects the default indexer.
     */
    public static void main(String[] args) throws IOException, SAXException {
        String japaneseOverride= getArgument(args, "japanese");
        boolean japanese;
        if (japaneseOverride == null) {
            japanese= HelpUtils.isJapanese();
        }
        else {
            japanese= japaneseOverride.toLowerCase().startsWith("t");
        }
        LuceneDemoIndexer indexer= new LuceneDemoIndexer(japanese);
        File demosXmlFile= new File(args[0]);
        // A missing file only prints a message; no exception is raised and no index is written.
        if (demosXmlFile.exists()) {
            System.out.print(
                "Indexing file at " + demosXmlFile.getAbsolutePath() +
                " using ");
            System.out.println(
                "" + ((japanese)? "japanese" : "default") + " indexer.");
            indexer.index(demosXmlFile.getAbsolutePath());
        }
        else {
            System.out.println(
                "Could not find demos.xml file at " +
                demosXmlFile.getAbsolutePath());
        }
    }

    /**
     * Matches the start of each argument, ignoring case, and returns the text after the first "=".
     * For example, "JAPANESE=False" gives "False". Returns null when no argument matches.
     */
    private static String getArgument(String[] args, String flag) {
        for (String arg : args) {
            String a= arg.toLowerCase();
            flag= flag.toLowerCase();
            if (a.startsWith(flag) || a.startsWith("-" + flag)) {
                return arg.substring(arg.indexOf("=") + 1);
            }
        }
        return null;
    }

    /**
     * Opens the writer with the indexing analyzer, so documents are tokenized the same way
     * searches will be.
     */
    private MWIndexWriter getIndexWriter(File indexDirectory) throws IOException {
        // The writer uses a compound file and no limit on the terms considered per field.
        MWIndexWriter writer= new MWIndexWriter(
            FSDirectory.getDirectory(indexDirectory), fAnalyzerSource.getIndexAnalyzer(), true);

        return writer;
    }
}

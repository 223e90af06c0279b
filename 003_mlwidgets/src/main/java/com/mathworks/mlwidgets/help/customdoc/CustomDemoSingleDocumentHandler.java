/*
 * Turns each example listed in a toolbox's demos.xml into a search document. A tracker is created
 * for each relative path, with the title taken from demos.xml and fixed example metadata. Parsing
 * then picks a reader by file extension: HTML pages go through the inherited parser built in
 * create, .m files contribute their leading comment block, and .mdl files their model description.
 * Help files are resolved against the toolbox's EXAMPLE help location, which the constructor looks
 * up once.
 */
package com.mathworks.mlwidgets.help.customdoc;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.FileHelpPathBuilder;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.index.DefaultDomDocumentBuilder;
import com.mathworks.helpsearch.index.DocCenterIndexDocumentBuilder;
import com.mathworks.helpsearch.index.DocumentParser;
import com.mathworks.helpsearch.index.DocumentTracker;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.DomDocumentBuilder;
import com.mathworks.helpsearch.index.HtmlParserFactory;
import com.mathworks.helpsearch.index.HtmlToDomAdapter;
import com.mathworks.helpsearch.index.IndexDocumentBuilder;
import com.mathworks.helpsearch.index.SingleDocumentHandler;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.helpsearch.product.ToolboxHelpLocation;
import com.mathworks.jmi.MLFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CustomDemoSingleDocumentHandler extends SingleDocumentHandler<DocumentationSearchField> {

    private final ToolboxHelpLocation fLocation;
    /**
     * Maps each relative path to its title, copied from the map given to create so later changes
     * to the caller's map do not reach this handler.
     */
    private final Map<String,String> fDemosXmlTitles = new HashMap<String, String>();

    private CustomDemoSingleDocumentHandler(final DocCustomToolbox toolbox,
                                            final DomDocumentBuilder domBuilder,
                                            final DocumentParser parser,
                                            final IndexDocumentBuilder<? extends DocumentationSearchField> sectionBuilder,
                                            final Map<String, String> demosXmlTitles) {
        super(null, toolbox, null, domBuilder, parser, sectionBuilder);
        fLocation = toolbox.getToolboxHelpLocation(ToolboxContentType.EXAMPLE);
        fDemosXmlTitles.putAll(demosXmlTitles);
    }

    public static CustomDemoSingleDocumentHandler create(final DocCustomToolbox toolbox,
                                                         final HtmlToDomAdapter domAdapter,
                                                         final Map<String, String> demosXmlTitles) {
        final DomDocumentBuilder domBuilder = new DefaultDomDocumentBuilder(null, domAdapter);
        final HtmlParserFactory parserFactory = new CustomDocHtmlParserFactory();
        final DocumentParser parser = new DocumentParser(ContentFormat.CLASSIC_DOC, parserFactory);

        final IndexDocumentBuilder<DocumentationSearchField> sectionBuilder = new DocCenterIndexDocumentBuilder(null, null);

        return new CustomDemoSingleDocumentHandler(toolbox, domBuilder, parser, sectionBuilder, demosXmlTitles);
    }

    @Override
    protected void parseDocument(final DocumentTracker<DocumentationSearchField> tracker) throws Exception {
        final File helpFile = getHelpFile(tracker);
        final String filename = helpFile.getName();
        // Extensions are matched case-sensitively and in this order. A file such as demo.HTML or
        // demo.mlx matches none, so parsing gives it no body and it keeps only what
        // createDocumentTracker set.
        if(filename.endsWith(".html")) {
            super.parseDocument(tracker);
        } else if (filename.endsWith(".m")) {
            parseMFileDemo(tracker, helpFile);
        } else if (filename.endsWith(".mdl")) {
            parseModelFileDemo(tracker, helpFile);
        }
    }

    protected File getHelpFile(final DocumentTracker<DocumentationSearchField> tracker) {
        final String relativePath = tracker.getDocumentationDocument().getRelativePath();
        // Resolves the relative path from demos.xml under the EXAMPLE help location using a file
        // path builder, then casts the result to File.
        return (File) fLocation.getHelpLocation().buildHelpPath(null, new FileHelpPathBuilder(), relativePath);
    }

    @Override
    public DocumentTracker<DocumentationSearchField> createDocumentTracker(final String relativePath) {
        final DocumentTracker<DocumentationSearchField> tracker = super.createDocumentTracker(relativePath);
        final DocumentationDocument doc = tracker.getDocumentationDocument();
        // Titles come from demos.xml by relative path. A path not in the map gets a null title,
        // which TitleFragmentHandler may replace for HTML pages, since it only fills a null or
        // empty title.
        doc.setTitle(fDemosXmlTitles.get(relativePath));
        doc.setToolboxContentType(ToolboxContentType.EXAMPLE);
        // Every example gets the same information type, an empty breadcrumb list and popularity 0,
        // regardless of its content.
        doc.setTypes(new InformationType[] { InformationType.OTHER_VALID_TYPE });
        doc.setBreadCrumbs(Collections.<String>emptyList());
        doc.setPopularity(0);
        return tracker;
    }

    private static void parseMFileDemo(final DocumentTracker<DocumentationSearchField> tracker,
                                       final File file) throws IOException {
        // The body is the first block of comment lines in the file as read by MFileDemoReader; an
        // IOException from reading propagates out of parseDocument.
        final String demoSource = new MFileDemoReader(file).getDemoSource();
        tracker.getDocumentationDocument().setBody(demoSource);
    }

    private static void parseModelFileDemo(final DocumentTracker<DocumentationSearchField> tracker,
                                           final File file) {
        // The model's description, looked up by the file's absolute path, becomes the whole body.
        final String modelDescription = MLFileUtils.getMdlDesc(file.getAbsolutePath(), true, null);
        tracker.getDocumentationDocument().setBody(modelDescription);
    }
}

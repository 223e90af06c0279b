/*
 * Makes search documents from a toolbox's own HTML documentation pages. The create method wires a
 * DOM builder from the given adapter, a classic-doc parser whose HTML parser comes from
 * CustomDocHtmlParserFactory, and a Doc Center section builder, then passes them to the inherited
 * handler. Each new tracker's document is then stamped with fixed metadata. Unlike the example
 * handler, it sets no title, so the title comes only from what parsing fills in.
 */
package com.mathworks.mlwidgets.help.customdoc;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocumentationSearchField;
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

import java.util.Collections;

public class CustomDocSingleDocumentHandler extends SingleDocumentHandler<DocumentationSearchField> {

    private CustomDocSingleDocumentHandler(final DocCustomToolbox toolbox,
                                           final DomDocumentBuilder domBuilder,
                                           final DocumentParser parser,
                                           final IndexDocumentBuilder<? extends DocumentationSearchField> sectionBuilder) {
        super(null, toolbox, null, domBuilder, parser, sectionBuilder);
    }

    public static CustomDocSingleDocumentHandler create(final DocCustomToolbox toolbox,
                                                        final HtmlToDomAdapter domAdapter) {
        final DomDocumentBuilder domBuilder = new DefaultDomDocumentBuilder(null, domAdapter);
        final HtmlParserFactory parserFactory = new CustomDocHtmlParserFactory();
        final DocumentParser parser = new DocumentParser(ContentFormat.CLASSIC_DOC, parserFactory);

        final IndexDocumentBuilder<DocumentationSearchField> sectionBuilder = new DocCenterIndexDocumentBuilder(null, null);

        return new CustomDocSingleDocumentHandler(toolbox, domBuilder, parser, sectionBuilder);
    }

    @Override
    public DocumentTracker<DocumentationSearchField> createDocumentTracker(final String relativePath) {
        final DocumentTracker<DocumentationSearchField> tracker = super.createDocumentTracker(relativePath);
        final DocumentationDocument doc = tracker.getDocumentationDocument();
        // Marks the page as documentation rather than example content; this content type is what
        // separates these pages from those made by CustomDemoSingleDocumentHandler. Every page
        // gets the same information type, an empty breadcrumb list and popularity 0.
        doc.setToolboxContentType(ToolboxContentType.DOC);
        doc.setTypes(new InformationType[] { InformationType.OTHER_VALID_TYPE });
        doc.setBreadCrumbs(Collections.<String>emptyList());
        doc.setPopularity(0);
        return tracker;
    }

}

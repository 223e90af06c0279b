/*
 * Builds the HTML parser used by both custom toolbox handlers, giving each parsed document a fresh
 * title handler and a fresh body handler so no title or body state carries over between pages.
 */
package com.mathworks.mlwidgets.help.customdoc;

import com.mathworks.helpsearch.index.HtmlParser;
import com.mathworks.helpsearch.index.HtmlParserFactory;
import com.mathworks.helpsearch.index.XmlFragmentHandler;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;

public class CustomDocHtmlParserFactory implements HtmlParserFactory {
    @Override
    public HtmlParser createParserForDocument(final Document document, final String docSetRoot) {
        final List<XmlFragmentHandler> handlers = Arrays.asList(new TitleFragmentHandler(), new BodyFragmentHandler());
        return new HtmlParser(document, handlers);
    }
}

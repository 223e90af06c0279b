/*
 * Provides static entry points that rebuild the documentation and demo search indexes, plus a
 * helper that maps a search field's flags onto a Lucene field. Before an index is written, the
 * running engine's searchers are closed while the engine's lock is held. The documentation path
 * then refreshes the engine, so the next search reopens the rewritten index.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.help.search.DemoSearchEngine;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mlwidgets.help.search.SearchField;

import java.io.IOException;

import org.apache.lucene.document.Field;
import org.xml.sax.SAXException;

public class LuceneIndexServices {

    private LuceneIndexServices() {}

    /**
     * Index a single doc.
     */
    public static void indexDoc(String url) throws Exception {
        DocSearchEngine engine = null;
        // The engine is consulted only when isInitialized reports true.
        if (DocSearchEngine.isInitialized()) {
            engine = DocSearchEngine.getInstance();
            if (engine != null) {
                synchronized (engine) {
                   engine.cleanup(); //close searches that may be holding open the lucene index
                }
            }
        }
        LuceneDocIndexer.indexDoc(url, HelpUtils.isJapanese());
        // refresh(true) drops every cached searcher, so the new index is picked up at the next
        // search.
        if (engine != null) engine.refresh(true);
    }

    public static void indexDemos(String url) throws IOException, SAXException {
        // These overloads take the Japanese flag from HelpUtils and wrap a single URL in an array,
        // so all of them end in the array form.
        indexDemos(url, HelpUtils.isJapanese());
    }

    public static void indexDemos(String url, boolean isJapanese) throws IOException, SAXException {
        indexDemos(new String[]{url}, isJapanese);
    }

    public static void indexDemos(String[] urls) throws IOException, SAXException {
        indexDemos(urls, HelpUtils.isJapanese());
    }

    public static void indexDemos(String[] urls, boolean isJapanese) throws IOException, SAXException {
        if (DemoSearchEngine.isInitialized()) {
            DemoSearchEngine engine = DemoSearchEngine.getInstance();
            if (engine != null) {
                synchronized (engine) {
                    engine.cleanup(); //close searches that may be holding open the lucene index
                }
            }
        }
        // Each URL is indexed in turn, after the demo engine's searchers have been closed.
        for (String url : urls) {
            LuceneDemoIndexer.indexDemos(url, isJapanese);
        }
    }

    /**
     * Create a lucene field based on the field attributes (stored/indexed/tokenized/etc)
     */
    static Field createField(SearchField field, String value) {
        // A field that is not indexed gets Index.NO whatever its tokenized flag. An indexed field
        // gets TOKENIZED or UN_TOKENIZED; for example, stored, indexed and not tokenized gives
        // Store.YES with Index.UN_TOKENIZED.
        Field.Store store = field.isStored() ? Field.Store.YES : Field.Store.NO;
        Field.Index index = Field.Index.NO;
        if (field.isIndexed()) {
            index = field.isTokenized() ? Field.Index.TOKENIZED : Field.Index.UN_TOKENIZED;
        }
        return new Field(field.getFieldName(), value, store, index);
    }

}

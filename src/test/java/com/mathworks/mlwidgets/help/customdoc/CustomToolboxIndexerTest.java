/*
 * Builds a small custom toolbox on disk, registers it as a product, and checks the indexer against
 * it. The first pass of building missing indexes creates a helpsearch-v3 folder inside the help
 * folder and reports the toolbox as built; a second pass finds nothing missing. Indexing by a
 * lowercase form of the display name or by the help path succeeds, while an unknown name fails. A
 * Lucene search of the new index then shows the page text was indexed under its path relative to
 * the help folder.
 */
package com.mathworks.mlwidgets.help.customdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.search.SearchCriteria;
import com.mathworks.search.SearchResult;
import com.mathworks.search.SearchResultCollector;
import com.mathworks.search.SimpleSearchExpression;
import com.mathworks.search.lucene.FileSystemIndexLocation;
import com.mathworks.search.lucene.IndexLocation;
import com.mathworks.search.lucene.LuceneSearchEngine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Search indexes for the documentation that a custom toolbox ships. */
public class CustomToolboxIndexerTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so every run starts with no
     * index.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parent folders are created first, so nested pages such as ref/ripple.html can be written in
     * one call; the text is stored as UTF-8.
     */
    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    // a toolbox's doc folder (info.xml, helptoc.xml, pages) gets its index built, and a search finds its page
    @Test
    public void missingIndexIsBuiltAndSearchFindsThePage() throws Exception {
        File tb = tmp.newFolder("wavetb");
        write(new File(tb, "info.xml"), "<productinfo><name>Wave</name><type>toolbox</type>"
                + "<help_location>html</help_location></productinfo>");
        File html = new File(tb, "html");
        write(new File(html, "helptoc.xml"), "<toc version=\"2.0\"><tocitem target=\"start.html\">Wave Toolbox</tocitem></toc>");
        write(new File(html, "start.html"), "<html><head><title>Getting started</title></head><body>Overview</body></html>");
        write(new File(html, "ref/ripple.html"), "<html><head><title>ripple</title></head><body>Compute a zorbulated ripple</body></html>");
        // The toolbox is registered before building so the indexer can find it, and the finally
        // block removes it again so later tests don't see it.
        ProductInfoUtils.addProduct(tb.getPath());
        try {
            Map<DocCustomToolbox, Boolean> built = CustomToolboxIndexer.buildMissingIndexes();
            assertEquals(1, built.size());
            // The expected display name is the top tocitem text of helptoc.xml, not the name Wave
            // from info.xml.
            assertEquals("Wave Toolbox", built.keySet().iterator().next().getDisplayName());
            assertEquals(Boolean.TRUE, built.values().iterator().next());
            File index = new File(html, "helpsearch-v3");
            assertTrue(index.isDirectory());
            // the index is no longer missing, and the toolbox can be indexed again by its name
            assertTrue(CustomToolboxIndexer.buildMissingIndexes().isEmpty());
            assertTrue(CustomToolboxIndexer.index("wave toolbox"));
            // ... or by its help folder; a name that no toolbox has indexes nothing
            assertTrue(CustomToolboxIndexer.index(html.getPath()));
            assertFalse(CustomToolboxIndexer.index("no such toolbox"));

            // The engine reads only the new index folder and searches the body field; the
            // collector keeps each hit's relative path.
            LuceneSearchEngine engine = new LuceneSearchEngine(null,
                    Collections.singletonList(DocumentationSearchField.BODY),
                    new IndexLocation[] { new FileSystemIndexLocation(index.getPath()) });
            List<String> found = new ArrayList<>();
            engine.search(new SearchCriteria(new SimpleSearchExpression("zorbulated")), new SearchResultCollector() {
                @Override public void collect(SearchResult hit) {
                    found.add(hit.getFieldValue(DocumentationSearchField.RELATIVE_PATH.getFieldName()));
                }
            });
            // Closed before the assertion so the index is released even when the result is wrong.
            engine.closeIndex();
            assertEquals(Collections.singletonList("ref/ripple.html"), found);
        } finally {
            ProductInfoUtils.removeProduct(tb.getPath());
        }
    }
}

/*
 * Runs the doc indexer's main over a temporary doc folder that holds one HTML page. It then counts
 * hits for search strings that the doc search string parser reads and the doc search visitor turns
 * into Lucene queries. The tests cover a word from the body, a word from the title, an absent
 * word, NOT inside parenthesised groups, and an -indexdir argument that places the index inside
 * the doc root.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchStringParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.lucene.search.Hits;
import org.apache.lucene.store.FSDirectory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The doc indexer's main builds an index that the doc search query finds words in. */
public class LuceneDocIndexerTest {

    @Rule
    public TemporaryFolder fTmp = new TemporaryFolder();

    /**
     * With -indexroot the index is expected in a helpsearch folder under that root; each test
     * builds its own, because the temporary folder is fresh for every test.
     */
    private File buildIndex() throws Exception {
        File docRoot = fTmp.newFolder("doc");
        File page = new File(docRoot, "ref/zebra.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), ("<html><head><title>Striped plots</title></head><body>"
                + "<h1>Striped plots</h1><p>Draw a quagga pattern on the axes.</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
        File indexRoot = fTmp.newFolder("index");
        LuceneDocIndexer.main(new String[] { "-docroot=" + docRoot.getPath(), "-indexroot=" + indexRoot.getPath() });
        File indexDir = new File(indexRoot, "helpsearch");
        assertTrue("index written", indexDir.isDirectory());
        return indexDir;
    }

    private int count(File indexDir, String search) throws Exception {
        SearchCriteria criteria = SearchStringParser.buildDocSearchCriteria(search);
        LuceneDocSearchVisitor visitor = new LuceneDocSearchVisitor();
        criteria.getExpression().accept(visitor);
        // A new searcher is opened for each count and closed in finally, so its index files are
        // released even when the search throws.
        DocIndexSearcher searcher = new DocIndexSearcher(FSDirectory.getDirectory(indexDir), "doc");
        try {
            Hits hits = searcher.search(visitor.getBaseQuery());
            return hits.length();
        } finally {
            searcher.close();
        }
    }

    @Test
    public void searchFindsAWordOfTheIndexedPage() throws Exception {
        File indexDir = buildIndex();
        assertEquals(1, count(indexDir, "quagga"));
        // Striped appears only in the title and heading, and the capitalised search word still
        // matches.
        assertEquals(1, count(indexDir, "Striped"));
    }

    @Test
    public void searchFindsNothingForAbsentOrExcludedWords() throws Exception {
        File indexDir = buildIndex();
        assertEquals(0, count(indexDir, "okapi"));
        // a parenthesised group is parsed as one search string, so NOT applies to the next word
        assertEquals(0, count(indexDir, "(quagga NOT striped)"));
    }

    @Test
    public void wordExcludedBeforeAnOrStaysExcluded() throws Exception {
        File indexDir = buildIndex();
        // Zero hits are expected: quagga is excluded and okapi appears nowhere, so the OR does not
        // undo the NOT.
        assertEquals(0, count(indexDir, "(NOT quagga OR okapi)"));
    }

    @Test
    public void indexIsWrittenToTheNamedIndexFolder() throws Exception {
        File docRoot = fTmp.newFolder("named");
        Files.write(new File(docRoot, "page.html").toPath(),
                "<html><head><title>Okapi</title></head><body>Okapi</body></html>".getBytes(StandardCharsets.UTF_8));
        // The check below expects the index in a myindex folder inside the doc root.
        LuceneDocIndexer.main(new String[] { "-docroot=" + docRoot.getPath(), "-indexdir=myindex" });
        assertTrue(new File(docRoot, "myindex").isDirectory());
    }
}

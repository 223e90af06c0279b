/*
 * Writes a demos.xml describing one toolbox section, runs the demo indexer's main on it with
 * Japanese handling switched off, and opens the demosearch folder it leaves beside the XML with a
 * demo index searcher. One test checks the product name read back, and that a word from a demo
 * label matches while an absent word does not. The other builds a query through the demo search
 * visitor from a capitalised partial word and expects it to match the label.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import static org.junit.Assert.assertEquals;

import com.mathworks.mlwidgets.help.search.PartialWordSearchTerm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The demo indexer's main indexes a demos file next to it, with the product as metadata. */
public class LuceneDemoIndexerTest {

    @Rule
    public TemporaryFolder fTmp = new TemporaryFolder();

    @Test
    public void indexHoldsTheDemoLabelsAndProduct() throws Exception {
        File dir = fTmp.newFolder("demos");
        File xml = new File(dir, "demos.xml");
        Files.write(xml.toPath(), ("<?xml version=\"1.0\"?><demos><name>Zoo Toolbox</name><type>toolbox</type>"
                + "<icon></icon><demosection><label>Animals</label>"
                + "<demoitem><label>Quagga stripes</label><callback>quaggademo</callback></demoitem>"
                + "<demoitem><label>Okapi habitat</label><callback>okapidemo</callback></demoitem>"
                + "</demosection></demos>").getBytes(StandardCharsets.UTF_8));

        // The index lands in a demosearch folder in the same directory as the XML, which the
        // searcher below opens.
        LuceneDemoIndexer.main(new String[] { xml.getPath(), "-japanese=false" });

        DemoIndexSearcher searcher = new DemoIndexSearcher(FSDirectory.getDirectory(new File(dir, "demosearch")), xml.getPath());
        try {
            assertEquals("Zoo Toolbox", searcher.getProductName());
            // A TermQuery is not analysed, so the term is given in lowercase to match the label
            // word Quagga as it was indexed.
            assertEquals(1, searcher.search(new TermQuery(new Term(LuceneDemoSearchConstants.BODY_FIELD, "quagga"))).length());
            // Zebra appears in no label, so no demo matches.
            assertEquals(0, searcher.search(new TermQuery(new Term(LuceneDemoSearchConstants.BODY_FIELD, "zebra"))).length());
        } finally {
            searcher.close();
        }
    }

    @Test
    public void partialWordSearchFindsALabelTypedWithCapitals() throws Exception {
        File dir = fTmp.newFolder("demos");
        File xml = new File(dir, "demos.xml");
        Files.write(xml.toPath(), ("<?xml version=\"1.0\"?><demos><name>Zoo Toolbox</name><type>toolbox</type>"
                + "<icon></icon><demosection><label>Animals</label>"
                + "<demoitem><label>Quagga stripes</label><callback>quaggademo</callback></demoitem>"
                + "</demosection></demos>").getBytes(StandardCharsets.UTF_8));
        LuceneDemoIndexer.main(new String[] { xml.getPath(), "-japanese=false" });

        LuceneDemoSearchVisitor visitor = new LuceneDemoSearchVisitor();
        // The visitor turns the partial word Quag into its base query, which must still match the
        // label despite the capital letter.
        new PartialWordSearchTerm("Quag", false).accept(visitor);
        DemoIndexSearcher searcher = new DemoIndexSearcher(FSDirectory.getDirectory(new File(dir, "demosearch")), xml.getPath());
        try {
            assertEquals(1, searcher.search(visitor.getBaseQuery()).length());
        } finally {
            searcher.close();
        }
    }
}

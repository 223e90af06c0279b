/*
 * Installs a throwaway toolbox product with two help pages, indexes them with the Lucene indexer
 * and registers the product. It then looks its function up through HelpInfo, the doc search engine
 * and a HelpPanel. The help dependency provider is swapped through reflection so that no URL
 * counts as under the doc root. The @After step puts back the saved provider and removes the
 * product, so later tests see the old installed set.
 */
package com.mathworks.mlwidgets.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mlwidgets.help.search.SearchStringParser;
import com.mathworks.mlwidgets.help.search.lucene.LuceneDocIndexer;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A function's reference page is found through the product's doc search index. */
public class HelpInfoReferencePageTest {

    @Rule
    public TemporaryFolder fTmp = new TemporaryFolder();

    private File fProductDir;
    private HelpUtils.HelpDependencyProvider fSavedProvider;

    /** The classic product folder is not under the doc center's root (whose documentation set the stand-ins lack). */
    private void useClassicDocroot() throws Exception {
        fSavedProvider = HelpUtils.getDependencyProvider();
        // A final copy for the anonymous class, which forwards the doc root and the student flag
        // to the saved provider and answers false for every URL in the doc-root test.
        final HelpUtils.HelpDependencyProvider saved = fSavedProvider;
        setProvider(new HelpUtils.HelpDependencyProvider() {
            public String getDocRoot() {
                return saved.getDocRoot();
            }

            public boolean isStudentVersion() {
                return saved.isStudentVersion();
            }

            public boolean isUrlUnderDocroot(com.mathworks.html.Url url) {
                return false;
            }
        });
    }

    /**
     * setDependencyProvider is not public, so it is found by reflection and made accessible; it is
     * invoked with a null receiver, which only works because it is static.
     */
    private static void setProvider(HelpUtils.HelpDependencyProvider provider) throws Exception {
        java.lang.reflect.Method set = HelpUtils.class.getDeclaredMethod("setDependencyProvider", HelpUtils.HelpDependencyProvider.class);
        set.setAccessible(true);
        set.invoke(null, provider);
    }

    @After
    public void removeProduct() throws Exception {
        if (fSavedProvider != null) {
            setProvider(fSavedProvider);
        }
        if (fProductDir != null) {
            ProductInfoUtils.removeProduct(fProductDir.getPath());
            // The installed product list is reset after the removal so the next lookup no longer
            // sees Zoo.
            HelpInfo.resetInstalledProducts();
        }
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Installs a product "Zoo" whose help folder has an indexed reference page ref/zebra.html. */
    private void installIndexedProduct() throws Exception {
        fProductDir = fTmp.newFolder("zoo");
        File helpDir = new File(fProductDir, "help");
        // zebra.html carries the refpage chunk type in its meta tag; stripes.html is a plain guide
        // page that only mentions zebra stripes.
        write(new File(helpDir, "ref/zebra.html"), "<html><head><title>zebra</title>"
                + "<meta name=\"chunktype\" content=\"refpage\"></head><body><h1>zebra</h1>"
                + "<p>Draw stripes.</p></body></html>");
        write(new File(helpDir, "guide/stripes.html"), "<html><head><title>Stripes</title></head>"
                + "<body><p>About zebra stripes.</p></body></html>");
        // The index is written into the help folder itself, since -docroot and -indexroot name the
        // same path.
        LuceneDocIndexer.main(new String[] { "-docroot=" + helpDir.getPath(), "-indexroot=" + helpDir.getPath() });
        write(new File(fProductDir, "info.xml"), "<productinfo><name>Zoo</name><type>toolbox</type>"
                + "<help_location>help</help_location></productinfo>");
        // The provider is swapped before the product is added, and the product list is reset
        // after, so the lookups below see Zoo under the classic doc root.
        useClassicDocroot();
        ProductInfoUtils.addProduct(fProductDir.getPath());
        HelpInfo.resetInstalledProducts();
    }

    // an installed product's indexed reference page is the doc page of its function
    @Test(timeout = 60000)
    public void referencePageOfAnIndexedFunction() throws Exception {
        installIndexedProduct();

        String url = HelpInfo.getReferencePageUrl("zebra", false);
        assertTrue(url, url != null && url.endsWith("ref/zebra.html"));
        assertNull(HelpInfo.getReferencePageUrl("stripes", false));
        assertEquals("zebra", HelpInfo.getDocCommandArg("help/zebra", false));
        // a full text search waits for the engine's refresh and finds both pages
        assertEquals(2, DocSearchEngine.getInstance().search(SearchStringParser.buildDocSearchCriteria("stripes")).getNumResults());
    }

    // the help panel shows the reference page of a function name
    @Test(timeout = 60000)
    public void helpPanelShowsTheReferencePage() throws Exception {
        installIndexedProduct();
        HelpPanel panel = new HelpPanel();
        try {
            assertTrue(panel.showReferencePage("zebra"));
            long end = System.currentTimeMillis() + 20000;
            // The page loads after showReferencePage returns, so its text is polled every 100 ms
            // for up to 20 seconds before the location and text are checked.
            while (!String.valueOf(panel.getHtmlText()).contains("Draw stripes") && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertTrue(panel.getCurrentLocation(), String.valueOf(panel.getCurrentLocation()).endsWith("ref/zebra.html"));
            assertTrue(String.valueOf(panel.getHtmlText()).contains("Draw stripes"));
            assertFalse(panel.showReferencePage("okapi"));
        } finally {
            panel.dispose();
        }
    }
}

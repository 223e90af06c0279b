/*
 * Indexes two made-up functions into a temporary folder through a registry indexer whose function
 * list is overridden. It then opens a registry on that folder and checks two lookups: a known name
 * returns its owning product and help path, and an unknown name returns an empty array.
 */
package com.mathworks.mlwidgets.help.functionregistry;

import static org.junit.Assert.assertEquals;

import com.mathworks.search.SearchLanguage;
import com.mathworks.search.lucene.FileSystemIndexLocation;
import com.mathworks.search.lucene.LuceneBatchIndexer;
import com.mathworks.search.lucene.LuceneIndexer;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The function registry built from the documentation tells which product owns a function. */
public class UnlicensedFunctionRegistryTest {

    @Rule
    public TemporaryFolder fTmp = new TemporaryFolder();

    // index two functions, then look them up by name
    @Test
    public void registryFindsTheProductOfAFunction() throws Exception {
        File index = fTmp.newFolder("registry");
        // The anonymous subclass replaces the function list with two fixed entries, each built
        // from a function name, product name and help path in that order, as the getters checked
        // below confirm.
        new FunctionRegistryIndexer(null, new LuceneBatchIndexer(new LuceneIndexer(
                new FileSystemIndexLocation(index.getPath()), SearchLanguage.ENGLISH))) {
            @Override
            protected Collection<UnlicensedFunction> getFunctionsToIndex() {
                return Arrays.asList(new UnlicensedFunction("zebraplot", "Zoo Toolbox", "zoo/ref/zebraplot.html"),
                        new UnlicensedFunction("lionfit", "Savanna Toolbox", "savanna/ref/lionfit.html"));
            }
        }.buildRegistry();

        // Exactly one match is expected, since lionfit was indexed once and its lookup must not
        // pick up zebraplot.
        UnlicensedFunction[] found = new UnlicensedFunctionRegistry(index.getPath()).find("lionfit");
        assertEquals(1, found.length);
        assertEquals("Savanna Toolbox", found[0].getProductName());
        assertEquals("savanna/ref/lionfit.html", found[0].getHelpPath());
        // A fresh registry on the same folder gives no match for a name that was never indexed.
        assertEquals(0, new UnlicensedFunctionRegistry(index.getPath()).find("okapi").length);
    }
}

/*
 * Holds a lazily built tree that maps informal entity names to reference entities for the local
 * documentation configuration. One shared instance exists, and getInstance replaces it when the
 * local config no longer equals the one it was built for. The tree is filled on the first
 * mapEntity or addMapping call by parsing each selected product's refmap.xml file. For English
 * documentation sets, mapEntity returns an empty list and populate leaves the tree empty.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.map.ReferenceEntityMappingResult;
import com.mathworks.helpsearch.reference.map.ReferenceEntityNode;
import com.mathworks.helpsearch.reference.map.ReferenceMapParser;
import com.mathworks.html.FileUrl;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ReferenceEntityMap
{
    private static ReferenceEntityMap sInstance;

    private ReferenceEntityNode fRootNode;
    private final DocCenterDocConfig<FileUrl> fConfig;

    private ReferenceEntityMap(final DocCenterDocConfig<FileUrl> docConfig)
    {
        fConfig = docConfig;
    }

    public static synchronized ReferenceEntityMap getInstance()
    {
        final DocCenterDocConfig<FileUrl> currentConfig = DocCenterDocConfig.getLocalConfig();

        // Replacing the instance discards its tree, including any mappings added through
        // addMapping.
        if( sInstance == null || !currentConfig.equals(sInstance.fConfig) ) {
            sInstance = new ReferenceEntityMap(currentConfig);
        }
        return sInstance;
    }

    public synchronized List<ReferenceEntityMappingResult> mapEntity(final String informalEntity)
    {
        // English sets return before populate runs, so no map files are read for them.
        if (fConfig.getDocumentationSet().getLanguage() == DocLanguage.ENGLISH) {
            return Collections.emptyList();
        }

        if( fRootNode == null ) {
            populate();
        }
        return fRootNode.getReferenceEntities(informalEntity);
    }

    public synchronized void populate()
    {
        // Resetting first means repeated calls rebuild the tree instead of adding to it.
        clear();
        final DocumentationSet docSet = fConfig.getDocumentationSet();

        if (docSet.getLanguage() == DocLanguage.ENGLISH) {
            return;
        }

        // The selected products are cast to Set<DocProduct> without a check.
        final Set<DocProduct> products = (Set<DocProduct>) (Set) fConfig.getProductFilter().getSelectedProducts();

        for( DocProduct product: products ) {
            final FileUrl item = fConfig.getDocRoot().buildDocSetItemUrl(product, "refmap.xml");
            final File refMapFile = item.getFile();
            // Products without a map file are skipped. A parse exception for one product is
            // swallowed, and the loop goes on with the next product.
            if( refMapFile.exists() ) {
                try {
                    final ReferenceMapParser parser = new ReferenceMapParser(refMapFile, docSet, product);
                    parser.parse(fRootNode);
                } catch( Exception ignored ) {
                }
            }
        }
    }

    public synchronized void clear()
    {
        fRootNode = new ReferenceEntityNode();
    }

    public synchronized void addMapping(final String informalName, final String exactName, final String entityType, final String productShortName)
    {
        // The type name is uppercased with an English locale, so "function" becomes FUNCTION. An
        // unknown name makes valueOf throw IllegalArgumentException before anything is added.
        final RefEntityType removeEntityType = RefEntityType.valueOf(entityType.toUpperCase(Locale.ENGLISH));
        final DocProduct product = fConfig.getDocumentationSet().getProductByShortName(productShortName);

        // Build the map first if no lookup, populate or clear has run yet.
        if( fRootNode == null ) {
            populate();
        }
        fRootNode.add(informalName, exactName, removeEntityType, product);
    }
}

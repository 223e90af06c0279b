/*
 * A shared, lazily built tree that maps names to reference entities, filled from the refmap.xml of
 * each product selected in the local doc config. getInstance hands out one instance and replaces
 * it whenever the local config no longer equals the one it was built with. The tree is built on
 * the first mapEntity or addMapping, or explicitly by populate; clear resets it to an empty root.
 * Every instance method synchronizes on the instance, so lookups, rebuilds and added mappings
 * never interleave.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.map.ReferenceEntityMappingResult;
import com.mathworks.helpsearch.reference.map.ReferenceEntityNode;
import com.mathworks.helpsearch.reference.map.ReferenceMapParser;
import com.mathworks.html.FileUrl;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ReferenceEntityMap
{
    private final DocCenterDocConfig<FileUrl> fConfig;
    private ReferenceEntityNode fRootNode;
    private static ReferenceEntityMap sInstance = null;

    private ReferenceEntityMap(DocCenterDocConfig<FileUrl> config) {
        fConfig = config;
    }

    public synchronized static ReferenceEntityMap getInstance()
    {
        // Recreate the instance when the local doc config changes.
        DocCenterDocConfig<FileUrl> config = DocCenterDocConfig.getLocalConfig();
        // A replacement instance starts without a tree, so mappings added to the old instance
        // through addMapping are not carried over.
        if (sInstance == null || !config.equals(sInstance.fConfig)) {
            sInstance = new ReferenceEntityMap(config);
        }
        return sInstance;
    }

    public synchronized List<ReferenceEntityMappingResult> mapEntity(String name)
    {
        if (fRootNode == null) {
            populate();
        }
        return fRootNode.getReferenceEntities(name);
    }

    public synchronized void populate()
    {
        // Resetting first gives the parsers a non-null root to fill, and it also discards any
        // mappings added earlier.
        clear();

        final DocumentationSet docSet = fConfig.getDocumentationSet();
        
        for (DocProduct docProduct : fConfig.getProductFilter().getSelectedProducts()) {
            // we just care about selected products
            FileUrl url = (FileUrl) fConfig.getDocRoot().buildDocSetItemUrl(docProduct, "refmap.xml");
            File docSetItemRefMapXml = url.getFile();
            if (docSetItemRefMapXml.exists()) {
                try {
                    // All products parse into the same root node, so entries from every selected
                    // product accumulate in one tree.
                    new ReferenceMapParser(docSetItemRefMapXml, docSet, docProduct).parse(fRootNode);
                }
                catch (Exception e) {
                    // skip maps that can't be parsed
                }
            }
        }
    }

    public synchronized void clear()
    {
        fRootNode = new ReferenceEntityNode(); // fresh root node
    }

    public synchronized void addMapping(String path, String destPath, String destType, String destProductShortName)
    {
        // destType is matched against the enum names case-insensitively, e.g. "function" becomes
        // FUNCTION; an unknown name makes valueOf throw IllegalArgumentException before the tree
        // is touched.
        RefEntityType destRefEntityType = RefEntityType.valueOf(destType.toUpperCase(Locale.ENGLISH));
        DocProduct destProduct = fConfig.getDocumentationSet().getProductByShortName(destProductShortName);
        // Build the map first if no lookup, populate() or clear() has run yet.
        if (fRootNode == null) {
            populate();
        }
        fRootNode.add(path, destPath, destRefEntityType, destProduct);
    }
}

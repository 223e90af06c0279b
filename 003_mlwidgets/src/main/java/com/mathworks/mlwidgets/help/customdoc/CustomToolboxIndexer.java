/*
 * Builds search indexes for custom toolboxes listed in the local documentation configuration. A
 * toolbox is either found from a user-supplied name or taken from the configuration's list of
 * custom toolboxes that lack an index. For each one, an English indexer writes into a
 * helpsearch-v3 folder inside the toolbox's help location. It is fed one document iterator per
 * help location: a directory walk of HTML pages for DOC, and the demos.xml entries for EXAMPLE.
 * Each public entry point creates a new instance, which reads the configuration once in its
 * constructor.
 */
package com.mathworks.mlwidgets.help.customdoc;

import com.mathworks.help.helpui.DemosXmlParser;
import com.mathworks.help.helpui.search.index.DocCenterDomAdapter;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.index.DirectoryListingTraversalStrategy;
import com.mathworks.helpsearch.index.IndexDocumentIterator;
import com.mathworks.helpsearch.index.IndexDocumentIteratorBase;
import com.mathworks.helpsearch.index.IndexUtils;
import com.mathworks.helpsearch.index.IndexerConfig;
import com.mathworks.helpsearch.index.LocalizedFileLocator;
import com.mathworks.helpsearch.index.ProductIndexer;
import com.mathworks.helpsearch.index.TraversalStrategyQueue;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSetItemType;
import com.mathworks.helpsearch.product.DocThirdParty;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.helpsearch.product.ToolboxHelpLocation;
import com.mathworks.html.FileUrl;
import com.mathworks.html.RelativeUrl;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.search.Indexer;
import com.mathworks.search.SearchLanguage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomToolboxIndexer {
    private final DocCenterDocConfig<FileUrl> fDocConfig;

    private CustomToolboxIndexer() {
        fDocConfig = DocCenterDocConfig.getLocalConfig();
    }

    /**
     * Returns one entry per toolbox missing an index, in the order they were listed: true when
     * indexing finished, false when it failed with an IOException.
     */
    public static Map<DocCustomToolbox, Boolean> buildMissingIndexes() {
        return new CustomToolboxIndexer().indexMissingIndexToolboxes();
    }

    public static boolean index(final String name) {
        final CustomToolboxIndexer indexer = new CustomToolboxIndexer();
        final DocCustomToolbox toolbox = indexer.findToolbox(name);
        if(toolbox != null) {
            // An IOException is dropped and reported only as false; an unknown name also returns
            // false, so callers cannot tell the two cases apart.
            try { indexer.indexToolbox(toolbox); return true; } catch (IOException e) { /*swallow*/ }
        }
        return false;
    }

    /**
     * Tries the unique ID as given, then the ID with the third-party prefix. Next comes the first
     * toolbox whose display name or short name equals the name ignoring case, or whose help
     * directory is the same file. Last is the prefixed ID built from the final element of an
     * existing path; null if all fail.
     */
    private DocCustomToolbox findToolbox(final String name) {
        final DocumentationSet docSet = fDocConfig.getDocumentationSet();
        DocCustomToolbox toolbox;

        // find by ID
        toolbox = docSet.getCustomToolboxByUniqueId(name);
        if(toolbox == null) {
            toolbox = docSet.getCustomToolboxByUniqueId(DocThirdParty.prependThirdPartyPrefix(name));
        }
        if(toolbox != null) {
            return toolbox;
        }

        // find by name, short name or helplocation directory
        for(final DocCustomToolbox candidate: docSet.getAllCustomToolboxes()) {
            if(candidate.getDisplayName().equalsIgnoreCase(name)) {
                toolbox = candidate;
            } else if(candidate.getShortName().equalsIgnoreCase(name)) {
                toolbox = candidate;
            } else if(isHelpLocDir(candidate, name)) {
                toolbox = candidate;
            }
            if(toolbox != null) {
                return toolbox;
            }
        }

        // last-ditch effort: by file name
        final File helpLoc = new File(name);
        if(helpLoc.exists()) {
            return docSet.getCustomToolboxByUniqueId(DocThirdParty.prependThirdPartyPrefix(helpLoc.getName()));
        }

        return null;
    }

    private boolean isHelpLocDir(final DocCustomToolbox toolbox, final String candidate) {
        final HelpLocation locationToCheck = toolbox.getHelpLocation();
        final File platformSpecificUrl = fDocConfig.getDocRoot().buildHelpLocationUrl(locationToCheck).getFile();
        return areSameFile(platformSpecificUrl, new File(candidate));
    }

    private static boolean areSameFile(final File a, final File b) {
        try {
            // Canonical paths make paths such as a/../b and b compare equal. If canonicalisation
            // fails, absolute paths are compared instead, which leaves such segments in place.
            return a.getCanonicalPath().equals(b.getCanonicalPath());
        } catch (IOException e) {
            return a.getAbsolutePath().equals(b.getAbsolutePath());
        }
    }

    private Map<DocCustomToolbox, Boolean> indexMissingIndexToolboxes() {
        Map<DocCustomToolbox, Boolean> results = new LinkedHashMap<DocCustomToolbox, Boolean>();
        for (final DocSetItem missingIndexToolbox : getMissingIndexToolboxes()) {
            // The cast relies on every item filed under CUSTOM_TOOLBOX being a DocCustomToolbox.
            // Only IOException is caught, so any other exception stops the whole run.
            final DocCustomToolbox toolbox = (DocCustomToolbox) missingIndexToolbox;
            try {
                indexToolbox(toolbox);
                results.put(toolbox, true);
            } catch (final IOException e) {
                results.put(toolbox, false);
            }
        }
        return results;
    }

    private Collection<DocSetItem> getMissingIndexToolboxes() {
        return fDocConfig.getSearchConfig().getDocSetItemsMissingIndexes().get(DocSetItemType.CUSTOM_TOOLBOX);
    }

    private void indexToolbox(final DocCustomToolbox toolbox) throws IOException {
        final FileUrl helpLocationUrl = fDocConfig.getDocRoot().buildHelpLocationUrl(toolbox);
        final CustomToolboxConfig indexerConfig = new CustomToolboxConfig(new File(helpLocationUrl.getFile(), "helpsearch-v3"));
        final Indexer indexer = IndexUtils.createDocCenterIndexer(SearchLanguage.ENGLISH, indexerConfig, true);
        final Collection<IndexDocumentIterator> iterators = createDocumentIterators(toolbox);
        // All iterators go to one ProductIndexer, so documentation pages and examples end up in
        // the same index. If no iterator could be made, the array passed is empty.
        new ProductIndexer(indexer, iterators.toArray(new IndexDocumentIterator[iterators.size()])).index();
    }

    private Collection<IndexDocumentIterator> createDocumentIterators(final DocCustomToolbox toolbox) {
        final Collection<ToolboxHelpLocation> helpLocations = toolbox.getToolboxHelpLocations();
        final Collection<IndexDocumentIterator> iterators = new ArrayList<IndexDocumentIterator>(helpLocations.size());
        for(final ToolboxHelpLocation location: helpLocations) {
            final IndexDocumentIterator iterator = createDocumentIterator(toolbox, location.getToolboxContentType());
            // Null means the content type is neither DOC nor EXAMPLE, or the example setup failed;
            // such locations are left out without failing the toolbox.
            if(iterator != null) {
                iterators.add(iterator);
            }
        }
        return iterators;
    }

    private IndexDocumentIterator createDocumentIterator(final DocCustomToolbox toolbox, final ToolboxContentType contentType) {
        switch (contentType) {
            case DOC: return createDocIterator(toolbox);
            case EXAMPLE: return createDemoIterator(toolbox);
            default: return null;
        }
    }

    private IndexDocumentIterator createDocIterator(final DocCustomToolbox toolbox) {
        final CustomDocSingleDocumentHandler docHandler = CustomDocSingleDocumentHandler.create(toolbox, new DocCenterDomAdapter(false));

        final ToolboxHelpLocation location = toolbox.getToolboxHelpLocation(ToolboxContentType.DOC);
        final FileUrl helpLocationUrl = fDocConfig.getDocRoot().buildHelpLocationUrl(location.getHelpLocation());
        final File helpLocation = helpLocationUrl.getFile();
        final DirectoryListingTraversalStrategy traversalStrategy = new DirectoryListingTraversalStrategy(helpLocation);

        final TraversalStrategyQueue docQueue = new TraversalStrategyQueue(traversalStrategy, Collections.emptyList());

        return new IndexDocumentIteratorBase(docQueue, docHandler);
    }

    private IndexDocumentIterator createDemoIterator(final DocCustomToolbox toolbox) {
        final ToolboxHelpLocation location = toolbox.getToolboxHelpLocation(ToolboxContentType.EXAMPLE);
        final FileUrl helpLocationUrl = fDocConfig.getDocRoot().buildHelpLocationUrl(location.getHelpLocation());
        final File helpLocation = helpLocationUrl.getFile();
        final File demosXmlFile = new File(helpLocation, "demos.xml");
        try {
            // Only files named in demos.xml are indexed, in its order, each with its demos.xml
            // title. The same map serves as the handler's title source and, through its keys, as
            // the queue.
            final Map<String, String> demosXmlTitles = convertDemoPathsToString(new DemosXmlParser(demosXmlFile).parse());
            final CustomDemoSingleDocumentHandler docHandler = CustomDemoSingleDocumentHandler.create(toolbox,
                                                                                     new DocCenterDomAdapter(false),
                                                                                     demosXmlTitles);
            final DemoDocumentQueue docQueue = new DemoDocumentQueue(demosXmlTitles.keySet());

            return new IndexDocumentIteratorBase(docQueue, docHandler);

        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String,String> convertDemoPathsToString(final Map<RelativeUrl, String> demosXmlTitles) {
        // LinkedHashMap keeps the order of the parsed map; two entries with the same relative path
        // collapse to one, and the later title wins.
        final Map<String,String> result = new LinkedHashMap<String, String>();
        for(final Map.Entry<RelativeUrl,String> entry : demosXmlTitles.entrySet()) {
            result.put(entry.getKey().getRelativePath(), entry.getValue());
        }
        return result;
    }

    /**
     * Supplies the indexer with only an index directory; the doc root and file locator are null.
     */
    private static class CustomToolboxConfig implements IndexerConfig {
        private final File iIndexDir;

        private CustomToolboxConfig(final File iIndexDir) {
            this.iIndexDir = iIndexDir;
        }

        @Override
        public File getIndexDirectory() {
            return iIndexDir;
        }

        @Override
        public File getDocRoot() {
            return null;
        }

        @Override
        public LocalizedFileLocator getFileLocator() {
            return null;
        }
    }
}

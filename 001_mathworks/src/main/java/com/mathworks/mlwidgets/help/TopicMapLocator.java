/*
 * Keeps one process-wide map from topic map names to file paths. The map is built by reading a
 * topicmaps.loc file under each documentation product's help location. The static lookups all go
 * through the single instance's LocatorMapCache, which builds the map on first use and registers a
 * doc-root listener that rebuilds it when the doc root changes. The product list and the doc root
 * come from a replaceable HelpDependencyProvider, whose default reads the doc center
 * configuration. In each file, the first whitespace-separated token of a line becomes the key, and
 * the second, prefixed with the product root, becomes the path.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads one file, topicmaps.loc, from each documentation root,
 * building a mapping of map names to paths as it reads the files.
 *
 */
public class TopicMapLocator
{
    private static final String LOCATOR_FILE_NAME = "topicmaps.loc";

    /**
     * The sole instance, created eagerly; every static method reaches the cache through it.
     */
    private static final TopicMapLocator sTheLocator = new TopicMapLocator();

    private LocatorMapCache fLocatorMapCache = new LocatorMapCache();

    private static class LocatorMapCache
    {
        private Map<String, String> fMap;
        private DocRootListener fDocrootChangeListener;

        /**
         * Builds the map when none exists yet or when aRebuild is true. A rebuild assigns a
         * brand-new map to the field rather than clearing the old one, so a caller still holding
         * the previous map keeps its old contents.
         */
        private synchronized Map<String, String> getLocatorMap(boolean aRebuild)
        {
            if(fMap == null || aRebuild)
            {
                fMap = buildMap();
            }
            return fMap;
        }

        private Map<String, String> buildMap()
        {
            // The listener is created and registered only on the first build, so later rebuilds do
            // not pile up extra listeners.
            if (fDocrootChangeListener == null) {
                fDocrootChangeListener = new DocRootListener() {
                    public void docRootChanged() { rebuild(); }
                };
                HelpPrefs.addDocRootChangeListeners(fDocrootChangeListener);
            }

            Map<String, String> map = new HashMap<String, String>();

            List<DocProduct> allProds =
                getDependencyProvider().getDocumentationSet().getAllProducts();

            String docRoot = getDependencyProvider().getDocroot();
            for( DocProduct prod : allProds )
            {
                // The doc root carries a trailing slash, so doc root "/doc/" and help location
                // "matlab" give product root "/doc/matlab" and locator file
                // "/doc/matlab/topicmaps.loc".
                String prodRoot = docRoot + prod.getHelpLocation();
                String prodFile = prodRoot + "/" + LOCATOR_FILE_NAME;
                // Products are read in list order, and the first definition of a key wins, so a
                // map name in an earlier product shadows the same name in a later one.
                readTopicMapFile(prodFile, map, prodRoot);
            }
            
            return map;
        }

        
        /**
         * An I/O failure stops reading this one file only; entries already added stay in the map
         * and the remaining products are still read.
         */
        private static void readTopicMapFile(String aPath, Map<String, String> aMap, String aProductRoot)
        {
            try
            {
                doReadTopicMapFile(aPath, aMap, aProductRoot);
            }

            // Exception renders the map partially built - just return what we have.
            catch(IOException e)
            {}
        }

        private static void doReadTopicMapFile(String aPath, Map<String, String> aMap, String aProductRoot)
                throws IOException
        {
            File file = new File(aPath);
            // A product without a locator file contributes nothing and raises no error.
            if(!file.exists()) return;

            BufferedReader reader = new BufferedReader(new FileReader(file));
            try
            {
                while(reader.ready())
                {
                    readMapLine(reader, aMap, aProductRoot);
                }
            }
            finally
            {
                reader.close();
            }
        }

        private static void readMapLine(BufferedReader aReader, Map<String, String> aMap, String aRoot)
        {
            try
            {
                String line = aReader.readLine();
                // For example, the line "mymap   ref/mymap.map" gives key "mymap" and path aRoot +
                // "/ref/mymap.map"; any tokens after the second are ignored.
                String[] line_toks = line.split("\\s+");

                // Ignore an empty, or single-token, line 
                if(line_toks.length <= 1) return;

                // First one wins
                if(aMap.containsKey(line_toks[0])) return;
                aMap.put(line_toks[0], aRoot + "/" + line_toks[1]);
            }

            catch(IOException e)
            {}
        }
        
        /**
         * Forces a fresh build under the cache's lock; the doc-root listener calls this when the
         * doc root changes.
         */
        public void rebuild()
        {
            getLocatorMap(true);
        }
    }


    private TopicMapLocator() { }

    private LocatorMapCache getLocatorMapCache()
    {
        return fLocatorMapCache;
    }

    public static String getMapPath(String aMapName)
    {
        // Returns null for an unknown name; the first call into any lookup triggers the full
        // build.
        return getLocatorMap().get(aMapName);
    }

    public static String[] getMapKeys()
    {
        Set<String> keys = getLocatorMap().keySet();
        // The array is a copy of the keys at this moment and does not follow later rebuilds.
        return keys.toArray(new String[keys.size()]);
    }

    public static String[] getMapPaths()
    {
        Collection<String> values = getLocatorMap().values();
        return values.toArray(new String[values.size()]);
    }
    
    /**
     * The prefix match is case-sensitive, and results come in the map's unspecified iteration
     * order.
     */
    public static String[] getMapKeysStartingWith(String aPrefix)
    {
        final List<String> results = new ArrayList<String>();
        final Map<String, String> map = getLocatorMap();

        for(String name : map.keySet())
        {
            if(name.startsWith(aPrefix)) results.add(name);
        }

        return results.toArray(new String[results.size()]);
    }    
    
    public static void addTestCase(String aMapName, String aPath) {
        // Writes straight into the live cached map and replaces any entry with that name; the
        // entry is lost at the next rebuild, because a rebuild swaps in a new map.
        getLocatorMap().put(aMapName, aPath);
    }

    private static Map<String, String> getLocatorMap()
    {
        LocatorMapCache holder = sTheLocator.getLocatorMapCache();
        return holder.getLocatorMap(false);
    }

    public static void rebuild()
    {
        LocatorMapCache holder = sTheLocator.getLocatorMapCache();
        holder.rebuild();
    }
    
    /**
     * Inject the implementation of HelpDependencyProvider to break the TopicMapLocator dependency on a specific environment. 
     */
    public static interface HelpDependencyProvider {
    	
        DocumentationSet getDocumentationSet();

        /**
         * Get the docRoot
         * @return value will have trailing slash.
         */
        String getDocroot();

    }
    
    /**
     * Read through the synchronized getter on every build, so a replacement provider takes effect
     * at the next build.
     */
    private static HelpDependencyProvider sDependencyProvider = new DefaultDependencyProvider();
    
    private static class DefaultDependencyProvider implements HelpDependencyProvider {

        public DocumentationSet getDocumentationSet()
        {
            return DocCenterDocConfig.getInstance().getDocumentationSet();
        }

        /**
         * Get the docRoot.
         * @return value will have trailing slash.
         */
        public String getDocroot()
        {
            // Appends a slash when it is missing, so that the simple concatenation with each
            // product's help location forms a valid path.
            String docroot = HelpUtils.getDependencyProvider().getDocRoot();
            // now make sure we have a trailing slash.
            if(!docroot.endsWith("/")) docroot += "/";
            return docroot;
        }

    };
    
    
    private static synchronized void setDependencyProvider(HelpDependencyProvider provider) {
    	sDependencyProvider = provider;
    }

    private static synchronized HelpDependencyProvider getDependencyProvider() {
    	return sDependencyProvider;
    }
}

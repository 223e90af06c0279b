package com.mathworks.mlwidgets.help;

import com.mathworks.mlservices.MLHelpServices;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

// Utility classes for retrieval and manipulation of the topicmaps.loc file.
// The topicmaps.loc file associates vector ids with locations
// relative to the docroot.

public class TopicMapLocator {

    /**
     * One shared instance, so all static methods read the same cached map.
     */
    private static final TopicMapLocator sTheLocator = new TopicMapLocator();

    private static final String LOCATOR_FILE_NAME = "topicmaps.loc";
    
    private static String sDocRoot;

    private LocatorMapCache fLocatorMapCache = new LocatorMapCache();

    private TopicMapLocator() {
    }
    
    /**
     * @return the absolute location associated with the given vector id.
     * @param vectorID the vector id to look up.
     */
    public static String getMapPath(String vectorID) {
        // Returns null for an unknown id. The map is built on first use, reading topicmaps.loc at
        // that moment.
        return (String)getLocatorMap().get(vectorID);
    }

    /**
     * Get the list of keys that could be used as vectorIDs the locator map. 
     */
    public static String[] getMapKeys() {
        String[] dummy = {};
        return (String[])getLocatorMap().keySet().toArray(dummy);
    }  

    /**
     * Get the list of locations stored in the locator map. 
     */    
    public static String[] getMapPaths() {
        String[] dummy = {};
        return (String[])getLocatorMap().values().toArray(dummy);
    }    
    
    /**
     * Gets the list of keys that could be used as vectorIDs for the locators in
     * the map that start with the given string.
     */
    public static String[] getMapKeysStartingWith(String prefix) {
        Vector v = new Vector();
        Set keys = getLocatorMap().keySet();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            Object k = i.next();
            if (k instanceof String) {
                String s = (String)k;
                if (s.startsWith(prefix))
                    v.add(s);
            }
        }
        String[] dummy = {};
        return (String[])v.toArray(dummy);
    }

    /** Adds a locator mapping to the locator map. */
    public static void addTestCase(String path, String toPath){
        // The entry goes into the cached map and is lost at the next rebuild, which rereads the
        // file.
        getLocatorMap().put(path, toPath);
    }
    
      private static HashMap getLocatorMap()  {
        return sTheLocator.fLocatorMapCache.getLocatorMap(false);
    }

    /**
     * Causes the list of available locations to be rebuilt, based on the
     * current value of the docroot, for example.
     */
    public static void rebuild() {
        sTheLocator.fLocatorMapCache.rebuild();
    }

    // Class used to hold the cached map read from the locator file.
    class LocatorMapCache {

        private HashMap fMap;

        private ActionListener fDocrootChangeListener;            

        public LocatorMapCache() {
        }

        /**
         * Synchronized so concurrent first calls build the map only once; doReset forces a reread.
         */
        public synchronized HashMap getLocatorMap(boolean doReset) {
            if (fMap == null || doReset)
                fMap = buildMap();
            return fMap;
        }

        private HashMap buildMap() {
            // Rebuild the map when the HelpInfo table changes.
            // Such changes might result in new/fewer locations to be searched.
            if (fDocrootChangeListener == null) {
                fDocrootChangeListener = new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        rebuild();
                    }

                };
                HelpInfo.addHelpInfoChangedListener(fDocrootChangeListener);
            }

            // Find all installed products from HelpInfo.
            HelpInfoItem[] infoItems = HelpInfo.getInstalledProductHelpInfo();
            
            // Keys carry a trailing colon because the first field in each file line is a short
            // name ending in ':', for example "matlab:".
            Set prefixSet = new HashSet(infoItems.length);
            for(int i = 0; i < infoItems.length; i++) 
            {
                prefixSet.add(infoItems[i].getShortName() + ':');
            }

            HashMap map = new HashMap();
            
            sDocRoot = MLHelpServices.getDocRoot();
            
            sDocRoot = sDocRoot.replace('\\', '/');

            // indexOf starting at length() always returns -1, so a '/' is always appended, even
            // when the docroot already ends in one.
            if( sDocRoot.indexOf('/', sDocRoot.length()) < 0) {
                // append '/' 
                sDocRoot = sDocRoot + '/';
            }
            
            File locFile = new File(sDocRoot + LOCATOR_FILE_NAME);
            BufferedReader locBufferReader;
            String locatorEntryString;
            try {
                locBufferReader = new BufferedReader(new FileReader(locFile));
                // ready() ends the loop when no buffered input remains. A missing or unreadable
                // file simply yields an empty map, and the reader is never closed.
                while (locBufferReader.ready()) {
                    try {
                        locatorEntryString = locBufferReader.readLine();

                        // Lines need at least three whitespace-separated fields. Text after the
                        // third is ignored, and a later duplicate id overwrites an earlier one.
                        String[] toks = locatorEntryString.split("\\s+");
                        // Valid entries will have the short name of an installed product
                        // as the first member.
                        if(toks.length > 2 && prefixSet.contains(toks[0])) {
                            // The first field is the short name of the product.
                            // The second is the value of the vectorid and the third
                            // is the relative path to the locator, which is stored
                            // as an absolute path.
                            map.put(toks[1], sDocRoot + toks[2]);
                        }
                    } catch(IOException e) {
                    }
                }

            } catch (FileNotFoundException e) {
            } 
           catch ( IOException e) {
                
            }
            return map;            
        }
        
        public void rebuild() {
            getLocatorMap(true);
        }
    }
}

package com.mathworks.mlwidgets.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The CSHelpTopicMap class provides a means to associate topic names
 * with component IDs.
 */
public class CSHelpTopicMap {

    /** Location of the topics map file */
    private final MapFileLocation fMapFileLocation;

    /** Mapping of topics */
    private Map<String, String> fTopicMap;

    /** Alternate mapping that may be used to compensate for missing Japanese topics. */
    private Map<String, String> fAlternateTopicMap;

    /**
     * Creates a new instance
     * @param fileName the path of the topic map file
     */
    public CSHelpTopicMap(String fileName) {
        this(new File(fileName));
    }

    /**
     * Creates a new instance of the topic map based on a file reference.
     * @param mapFile the file containing the topic mappings
     */
    public CSHelpTopicMap(File mapFile) {
        this(findLocalizedMapFile(mapFile));
    }

    /**
     * Creates a new instance of the topic map based on the product short name.
     * @param shortName the short name of the product
     * @param topicMap file name of the topic map to use
     */
    public CSHelpTopicMap(String shortName, String topicMap) {
        this(findLocalizedMapFile(shortName, topicMap));
    }

    /**
     * The reader is closed right after parsing. When mapFileLoc is null or cannot be opened,
     * fTopicMap stays null and exists() returns false.
     */
    private CSHelpTopicMap(MapFileLocation mapFileLoc) {
        fMapFileLocation = mapFileLoc;
        final BufferedReader mapReader = getMapReader(mapFileLoc);
        fTopicMap = readMap(mapReader);
        closeMapReader(mapReader);
    }

    /**
     * Returns null when the location is null, when help.jar is absent, when the entry is not in
     * the jar, or when opening fails. For a jar entry, the JarFile stays open for the life of the
     * returned stream.
     */
    private static BufferedReader getMapReader(MapFileLocation mapFileLocation) {
        if (mapFileLocation == null) {
            return null;
        }
        if (mapFileLocation.isInHelpJar()) {
            // Jar locations are resolved against a help.jar sitting directly in the recorded
            // docroot directory.
            final File helpJarFile = new File(mapFileLocation.getHelpJarLocation(), "help.jar");
            if (helpJarFile.exists()) {
                try {
                    final JarFile jar = new JarFile(helpJarFile);
                    final JarEntry jarEntry = jar.getJarEntry(mapFileLocation.getRelativeLoc());
                    if (jarEntry == null) {
                        jar.close();
                        return null;
                    }
                    final InputStream inputStream = jar.getInputStream(jarEntry);
                    return new BufferedReader(new InputStreamReader(inputStream));
                }
                catch (IOException e) {
                    System.out.println("Invalid map file: " + mapFileLocation.getFullMapFileLocation());
                    return null;
                }
            }
            return null;
        }
        try {
            return new BufferedReader(new FileReader(mapFileLocation.getFullMapFileLocation()));
        }
        catch (FileNotFoundException e) {
            System.out.println("Invalid map file: " + mapFileLocation.getFullMapFileLocation());
            return null;
        }
    }

    private static void closeMapReader(BufferedReader mapReader) {
        if (mapReader != null) {
            try {
                mapReader.close();
            }
            catch (IOException e) {
                assert false : "Failed to close the topic map reader";
            }
        }
    }

    /**
     * Returns null when reader is null or when the tokenizer throws; a parse error leaves the
     * partly built map discarded. Each id maps to one topic, and a later line with the same id
     * replaces the earlier topic.
     */
    private static Map<String, String> readMap(BufferedReader reader) {
        Map<String, String> topicMap = null;
        if (reader != null) {
            try {
                StreamTokenizer stk = new StreamTokenizer(reader);
                // Set basic syntax - no special numbers, etc. Use scheme much like .m files
                stk.resetSyntax();
                stk.commentChar('%');
                stk.whitespaceChars(' ', ' ');
                stk.whitespaceChars('\t', '\t');
                stk.wordChars('!', '!');
                stk.wordChars('#', '$');
                stk.wordChars('&', '&');
                stk.wordChars('(', '/');
                stk.wordChars('0', '9');
                stk.wordChars(':', '@');
                stk.wordChars('A', 'Z');
                stk.wordChars('[', '_');
                stk.wordChars('a', 'z');
                stk.wordChars('{', '~');

                // Don't want to recognize eols
                stk.eolIsSignificant(false);

                topicMap = new HashMap<String, String>();

                String id;
                String topic;
                // Tokens come in pairs: the first word is the id, the next word is the topic. If
                // the second token is not a word, that token is skipped, so a lone id swallows
                // whatever follows it.
                while (stk.nextToken() != StreamTokenizer.TT_EOF) {
                    // Look for word followed by another word
                    if (stk.ttype == StreamTokenizer.TT_WORD) {
                        id = stk.sval;
                        stk.nextToken();
                        if (stk.ttype == StreamTokenizer.TT_WORD) {
                            topic = stk.sval;
                            if (topic != null) {
                                topicMap.put(id, topic);
                            }
                        }
                    }
                }
            }
            catch (java.io.IOException e) {
                System.out.println("Map parse error: " + e);
            }
        }
        return topicMap;
    }

    /**
     * Returns the mapping for the specified id in English.  This is searched only if the Japanese
     * map fails and this alternate map is needed.
     * @param id   the id to map
     */
    private String mapEnglishID(String id) {
        // The English map is loaded lazily, once. An unreadable map is cached as an empty map, so
        // later misses do not retry the file.
        if (fAlternateTopicMap == null) {
            // Get the English map name from the location we looked up for the Japanese version of the map.
            final String mapFileName = fMapFileLocation.getFullMapFileLocation().replaceFirst("jhelp", "help");
            final MapFileLocation englishMapFile = findMapFile(new File(mapFileName));
            final BufferedReader mapReader = getMapReader(englishMapFile);
            if (mapReader == null) {
                fAlternateTopicMap = new HashMap<String, String>();
            } else {
                fAlternateTopicMap = readMap(mapReader);
                closeMapReader(mapReader);
            }
        }
        return fAlternateTopicMap.get(id);
    }

    /**
     * Returns the mapping for the specified id.
     * @param id   the id to map
     */
    public String mapID(final String id) {
        String topic = null;
        if (fTopicMap != null) {
            // Topic paths in the map are relative to the directory holding the map file.
            final String mapFileLocation = new File(fMapFileLocation.getFullMapFileLocation()).getParent();
            topic = fTopicMap.get(id);

            // If no topic found and we support alternates (i.e. non-english map for english product).
            // Try the alternate map.
            String topicParent = mapFileLocation;
            // The fallback runs only when the primary lookup missed, and only for a map under a
            // jhelp path on a Japanese setup. Topics found that way resolve against the matching
            // help directory.
            if ((topic == null && shouldTryFallback())) {
                topic = mapEnglishID(id);
                topicParent = mapFileLocation.replaceFirst("jhelp", "help");
            }
            if (topic != null) {
                // on windows replace '/'' with '\'
                topic = topic.replace('/', File.separatorChar);
                final File topicFile = new File(topicParent, topic);
                try {
                    topic = topicFile.getCanonicalPath();
                } catch (IOException e) {
                    System.out.println("Invalid topic path: " + topic);
                    topic = null;
                }
            }
        }
        return topic;
    }

    /**
     * Returns whether this topic map was successfully loaded.
     * @return true if the topic map was successfully loaded, or false otherwise.
     */
    public boolean exists() {
        return fTopicMap != null;
    }

    /**
     * @return - true if english mappings should be tried for a map.  True only on Japanese systems for
     * english only products.
     */
    private boolean shouldTryFallback() {
        return isJapanese() && fMapFileLocation.isJapaneseLocation();
    }

    private static class MapFileLocation {
        private String iFullLocation;
        private String iHelpJarLocation;
        private String iRelativeLocation;

        /** Create a MapFileLocation where the file is physically on the file system. */
        private MapFileLocation(String fullLocation) {
            iFullLocation = fullLocation;
        }

        /**
         * Create a MapFileLocation where the file is embedded in the help.jar located
         * at the given helpJarLocation with the given relativeLocation.
         * @param helpJarLocation Full path of docroot containing the help.jar file
         * @param relativeLocation The path, relative to the root of the jar file, of the map file.
         */
        private MapFileLocation(String helpJarLocation, String relativeLocation) {
            iRelativeLocation = relativeLocation;
            iHelpJarLocation = helpJarLocation;
            iFullLocation = helpJarLocation + File.separator + relativeLocation;
        }

        /** @return the full path of the location of the map file.  Includes path to help.jar. */
        private String getFullMapFileLocation() {
            return iFullLocation;
        }

        /** @return the path to the doc root directory containing help.jar */
        private String getHelpJarLocation() {
            return iHelpJarLocation;
        }

        /** @return the path relative to the root of the help.jar file. Null if it's not in jar */
        private String getRelativeLoc() {
            return iRelativeLocation;
        }

        /**
         * @return if the map file is in a help.jar  (i.e. is not on the file system)
         */
        private boolean isInHelpJar() {
            return iHelpJarLocation != null;
        }

        private boolean isJapaneseLocation () {
            return getFullMapFileLocation().contains("jhelp");
        }
    }

    private static boolean sTesting = false;

    private static boolean sTestingJapanese = false;

    private static String sHelpPath;

    /**
     * Turning test mode on or off also clears any test help path set before.
     */
    static public void setQE( boolean testing ) {
        sTesting = testing;
        sHelpPath = null;
    }

    static public boolean isQE() {
        return sTesting;
    }

    static public void setJapaneseQE( boolean testingJapanese ) {
        sTestingJapanese = testingJapanese;
    }

    static private boolean isJapaneseQE() {
        return isQE() && sTestingJapanese; // Are we testing Japanese?
    }

    static public void setQEHelpPath( String helpPath ) {
        sHelpPath = helpPath;
    }

    static public String getQEHelpPath( ) {
        return sHelpPath;
    }

    /**
     * @return true if the current locale is Japanese.  Returns true in japanese QE as well.
     */
    public static boolean isJapanese() {
        return HelpUtils.isJapanese() || CSHelpTopicMap.isJapaneseQE();
    }

    /**
     * @return Returns the Map location file path.
     */
    public String getFilePath() {
        return fMapFileLocation.getFullMapFileLocation();
    }

    /**
     * @param mapFile file location to start looking at
     * @return a MapFileLocation object describing where to find the map
     */
    private static MapFileLocation findLocalizedMapFile(File mapFile) {
        // First test non-localized (regular help) version.
        MapFileLocation result = findMapFile(mapFile);
        if (result == null) {
            String mapfile = mapFile.getAbsolutePath();
            if (isJapanese() && mapfile.contains("jhelp")) {
                final String fallback = HelpUtils.getEnglishFallback(mapfile);
                result = findMapFile(new File(fallback));
            }
        }
        return result != null ? result : new MapFileLocation(mapFile.getAbsolutePath());
    }

    /**
     * @param mapFile the file to start looking for
     * @return map file location found containing a description of the location of the map file.
     */
    private static MapFileLocation findMapFile(File mapFile) {
        if (mapFile.exists()) {
            // Check given location (in another product's help...)
            return new MapFileLocation(mapFile.getAbsolutePath());
        }
        // Now walk up folder hierarchy looking for map file
        File whereToLook = mapFile.getParentFile();
        if (whereToLook == null) {
            return null;
        }
        String relativeLocation = mapFile.getName();
        do {
            try {
                final MapFileLocation result = findMapFileInJar(whereToLook, relativeLocation);
                if (result != null) {
                    return result;
                }
                // Jar entry names always use '/', whatever the platform separator is.
                relativeLocation = whereToLook.getName() + "/" + relativeLocation;
                whereToLook = whereToLook.getParentFile();
            }
            catch (IOException e) {
                // Any jar that cannot be opened ends the whole search, not just the check at this
                // level.
                return null; // give up if a jar file cannot be opened/parsed
            } 
        }
        while (whereToLook != null && whereToLook.getParent() != null); // stop before the root
        return null;
    }

    private static MapFileLocation findMapFileInJar(
            final File whereToLook, final String relativeLocation) throws IOException {
        final File helpJarLocation = new File(whereToLook, "help.jar");
        if (helpJarLocation.exists()) {
            // Scan through jar file; if found, create relative path
            JarFile jar = new JarFile(helpJarLocation);
            // Only an exact match of the file (and path) in the jar file is found.
            if (jar.getEntry(relativeLocation) != null) {
                return new MapFileLocation(whereToLook.getAbsolutePath(), relativeLocation);
            }
        }
        return null;
    }

    /**
     * @param shortName the short name of the product we want to look up map file for.
     * @param topicMap the name of the map to find
     * @return the full path of the map file location, or null if the product has no help location
     */
    static String findLocalizedMapFileName(String shortName, String topicMap) {
        MapFileLocation loc = findLocalizedMapFile(shortName, topicMap);
        return loc != null ? loc.getFullMapFileLocation() : null;
    }


    /**
     * @param shortName the product short name. If japanese locale, will search in
     * non-standard directories
     * @param mapFileName the name of the map file, without the .map extension
     * @return MapFileLocation object describing where the map file was found
     */
    private static MapFileLocation findLocalizedMapFile(String shortName, String mapFileName) {
        final String fullMapFileDir = HelpInfo.getHelpLocationForShortName(shortName);
        if (fullMapFileDir == null) {
            return null;
        }
        MapFileLocation mapFileLocation = findMapFileForProduct(fullMapFileDir, mapFileName);
        if (mapFileLocation != null) {
            return mapFileLocation;
        }
        final boolean  mapFileIsNotEnglish = fullMapFileDir.contains("jhelp");
        if ((isJapanese()) && mapFileIsNotEnglish) {
            // Fall back to english helpJar.
            mapFileLocation = findMapFileForProduct(HelpUtils.getEnglishFallback(fullMapFileDir), mapFileName);
            if (mapFileLocation != null) {
                return mapFileLocation;
            }
        }
        // Default - return location where we looked (so we start walking up path)
        return new MapFileLocation(fullMapFileDir + '/' + mapFileName + ".map");
    }

    /*
     * Returns first location where map file name was found, or null if not.
     */
    private static MapFileLocation findMapFileForProduct(String fullMapFileDir, String mapFileName ) {
        final String mapName = mapFileName;
        mapFileName += ".map";
        String path = fullMapFileDir + mapFileName;
        File mapFile = new File(path);
        if (mapFile.exists()) {
            return new MapFileLocation(path); // Found map file
        }
        try {
            // check for map in help.jar
            MapFileLocation locInJar = findMapFileInJar(new File(fullMapFileDir), mapFileName);
            if (locInJar != null) {
                return locInJar;
            }
        }
        catch (IOException e) {
            // do nothing
        }
        // Strips the four-character ".map" extension to build the subfolder name; for example
        // "foo.map" becomes "foo/foo.map".
        mapFileName = mapFileName.substring(0, mapFileName.length() - 4) + '/' + mapFileName;
        path = fullMapFileDir + mapFileName;
        mapFile = new File(path);
        if (mapFile.exists()) {
            return new MapFileLocation(path); // Found map file
        }
        try {
            // check in jar file name subdirectory
            MapFileLocation locInJar = findMapFileInJar(new File(fullMapFileDir), mapFileName);
            if (locInJar != null) {
                return locInJar;
            }
        }
        catch (IOException e) {
            // do nothing
        }
        mapFileName = "mapfiles/" + mapName + ".map";
        path = MLHelpServices.getDocRoot() + '/' + mapFileName;
        if (FileUtils.fileExists(path)) {
            return new MapFileLocation(path);  //Search in mapfiles if .map file exists.
        }
        return null; // the mapfile was not found in any locations
    }
}

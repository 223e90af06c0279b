package com.mathworks.mlwidgets.help;

import java.awt.Container;
import java.io.File;
import java.util.Hashtable;

/**
 * The CSHelpTopicMapRegistry maps components to objects holding
 * the name of (or the actual) topic map file.
 */
public class CSHelpTopicMapRegistry {

    /** Collection of topic maps associated with containers */
    private static Hashtable topicMaps;

    /**
     * Prevents creation of additional instances.
     */
    protected CSHelpTopicMapRegistry() {
        // empty
    }

    /**
     * Register the topic map associated with this GUI container.
     * @param guiContainer The container that the topic map applies to.
     * @param mapLoc Either the topic map file, or the name of the map
     *          file in the mapfiles subdir of the help system.
     */
    public static void registerTopicMap(Container guiContainer, Object mapLoc) {

        if (guiContainer == null) {
            throw new IllegalArgumentException("guiContainer argument is null.");
        }

        if (mapLoc == null) {
            throw new IllegalArgumentException("mapLoc argument is null");
        }

        // Only File and String are accepted, because getTopicMap handles only these two kinds.
        if (!(mapLoc instanceof File) && !(mapLoc instanceof String)) {
            throw new IllegalArgumentException("mapLoc must be a File or a String object.");
        }

        // Create the cached collection of topic maps if necessary.
        if (topicMaps == null) {
            topicMaps = new Hashtable();
        }

        // Containers are the keys, so registering the same container again replaces its earlier
        // map, and registered containers stay referenced by this static table.
        topicMaps.put(guiContainer, mapLoc);
    }

    /**
     * Get the topic map associated with this container.
     * @param guiContainer The container whose topic map is desired.
     * @return The topic map, or null if none has been registered for
     *          this container, or if there's a problem getting the file.
     */
    public static CSHelpTopicMap getTopicMap(Container guiContainer) {

        if (topicMaps == null) {
            return null;
        }

        Object mapLoc = topicMaps.get(guiContainer);

        if (mapLoc == null) {
            return null;
        }

        // If it already is a file, then we're there.
        File mapFile = null;

        if (mapLoc instanceof File) {
            mapFile = (File)mapLoc;
        } else {
            // Otherwise, we have a name of the topic map file, so
            // construct a path to it.
            mapFile = new File(HelpPrefs.getDocRoot() + "/mapfiles/"
                               + (String)mapLoc + ".map");
        }

        if (mapFile.exists()) {
            return new CSHelpTopicMap(mapFile);
        }
        System.out.println("Error: could not find topic map " +
                           "associated with this component.");
        System.out.println("  Missing topic map: " + mapFile + ".");

        return null;
    }

    private static CSHelpTopicMapRegistry theRegistry = new CSHelpTopicMapRegistry();
}

// Stand-in for the desktop services layer (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

public class MLHelpServices {
    /** The topic map file of a product: <docroot>/<product>/<name>.map. */
    public static java.lang.String getMapfileName(java.lang.String product, java.lang.String name) {
        return getDocRoot() + java.io.File.separator + product + java.io.File.separator + name + ".map";
    }
    /** Shows the topic topicId of the map file mapFile in the context-sensitive help viewer. */
    public static void displayTopic(java.lang.Object mapFile, java.lang.Object topicId) {
        MLCSHelpViewer v = csViewer();
        if (v != null) v.displayTopic(String.valueOf(mapFile), String.valueOf(topicId));
    }
    /** Shows the topic topicId of the map file mapFile in the context-sensitive help viewer, over parent. */
    public static void cshDisplayTopic(java.lang.Object parent, java.lang.Object mapFile, java.lang.String topicId) {
        MLCSHelpViewer v = csViewer();
        if (v != null) v.displayTopic(parent, String.valueOf(mapFile), topicId);
    }

    private static Object registrant(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    /** The help browser of the registrar com.mathworks.mde.help.HelpBrowserRegistrar. */
    private static MLHelpBrowser browser() {
        Object r = registrant("com.mathworks.mde.help.HelpBrowserRegistrar");
        return r instanceof MLHelpRegistrar ? ((MLHelpRegistrar) r).getHelpBrowser() : null;
    }

    /** The viewer of the registrar com.mathworks.mde.help.CSHelpViewerRegistrar. */
    private static MLCSHelpViewer csViewer() {
        Object r = registrant("com.mathworks.mde.help.CSHelpViewerRegistrar");
        return r instanceof MLCSHelpRegistrar ? ((MLCSHelpRegistrar) r).getCSHelpViewer() : null;
    }

    public static void setCurrentLocation(String location) {
        MLHelpBrowser b = browser();
        if (b != null) b.setCurrentLocation(location);
    }

    public static String getCurrentLocation() {
        MLHelpBrowser b = browser();
        return b == null ? null : b.getCurrentLocation();
    }

    /** Shows the reference page of a function: the browser's search for its name. */
    public static void showReferencePage(String name) {
        MLHelpBrowser b = browser();
        if (b != null) b.docSearch(name);
    }

    public static void cshSetLocation(int x, int y) {
        MLCSHelpViewer v = csViewer();
        if (v != null) v.setLocation(x, y);
    }

    public static void cshSetSize(int width, int height) {
        MLCSHelpViewer v = csViewer();
        if (v != null) v.setSize(width, height);
    }

    /** The browsers read the documentation preferences each time; nothing is cached to reset. */
    public static void reset() {
    }

    /** Opens the documentation in the registrar's help browser. */
    public static void invoke() {
        MLHelpBrowser b = browser();
        if (b != null) b.invoke();
    }

    /** Opens the examples in the registrar's help browser. */
    public static void showDemos() {
        MLHelpBrowser b = browser();
        if (b != null) b.showDemos();
    }

    /** The documentation folder: the help folder of the engine's root folder. */
    /** The documentation root is the engine's help folder (getDocRoot); true when the root given is that folder. */
    public static boolean setDocRoot(String root) {
        return root != null && new java.io.File(root).equals(new java.io.File(getDocRoot()));
    }

    public static String getDocRoot() {
        return com.mathworks.jmi.Matlab.matlabRoot() + java.io.File.separator + "help";
    }

    /** Shows the topic of the map file in the context-sensitive help viewer. */
    public static void cshDisplayTopic(String mapFile, String topic) {
        displayTopic(mapFile, topic);
    }
}

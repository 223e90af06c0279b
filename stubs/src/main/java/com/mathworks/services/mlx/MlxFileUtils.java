// Stand-in for the platform's MlxFileUtils (com.mathworks.services.mlx), written from its callers.
package com.mathworks.services.mlx;

public class MlxFileUtils {
    public static void setUIOpenStart() {  }
    public static void setUIOpenComplete() {  }
    public static boolean isFileSupportedInLiveEditor(java.lang.Object a0) { return false; }
    public static boolean shouldEditorGetFocusOnOpen() { return false; }
    public static boolean isMlxEnabled() { return false; }
    public static void editorOpened() {  }
    public static boolean isMlxFile(java.lang.String a0) { return false; }
    public static boolean isPlainCodeInLiveEditorSupported() { return false; }
    public static boolean isMlxExtensionFile(java.lang.Object a0) { return false; }
    public static boolean areLiveFunctionsAvailable() { return false; }
    public static boolean areLiveClassesAvailable() { return false; }
    public static boolean checkFileExtension(java.lang.String a0, java.lang.String a1) { return false; }
    public static void write(java.io.File a0, java.lang.Object a1) {  }
    public static boolean isMatlabFile(java.lang.String a0) { return false; }
    public static void createEmptyMlxFile(java.lang.Object a0) {  }
    public static void createEmptyLiveCodeFile(java.lang.Object a0) {  }

    /**
     * Reads a live script package (a zip of XML parts) with the JDK's zip classes: one OpcPart per
     * entry that is not a relationships part, each with the relationships of its "_rels/NAME.rels" part.
     */
    public static com.mathworks.services.opc.OpcPackage read(java.io.File file) throws java.io.IOException {
        java.util.List<com.mathworks.services.opc.OpcPart> parts = new java.util.ArrayList<>();
        java.util.List<com.mathworks.services.opc.OpcRelationship> packageRelationships = new java.util.ArrayList<>();
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            java.util.Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                java.util.zip.ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || name.endsWith(".rels") || name.equals("[Content_Types].xml")) {
                    continue;
                }
                int slash = name.lastIndexOf('/');
                String relsName = (slash < 0 ? "" : name.substring(0, slash + 1)) + "_rels/" + name.substring(slash + 1) + ".rels";
                parts.add(new com.mathworks.services.opc.OpcPart("/" + name, readRelationships(zip, relsName)));
            }
            packageRelationships.addAll(readRelationships(zip, "_rels/.rels"));
        }
        return new com.mathworks.services.opc.OpcPackage(parts, packageRelationships);
    }

    private static java.util.List<com.mathworks.services.opc.OpcRelationship> readRelationships(java.util.zip.ZipFile zip, String relsName) throws java.io.IOException {
        java.util.List<com.mathworks.services.opc.OpcRelationship> result = new java.util.ArrayList<>();
        java.util.zip.ZipEntry entry = zip.getEntry(relsName);
        if (entry == null) {
            return result;
        }
        try (java.io.InputStream in = zip.getInputStream(entry)) {
            javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            org.w3c.dom.NodeList list = factory.newDocumentBuilder().parse(in).getElementsByTagName("Relationship");
            for (int i = 0; i < list.getLength(); i++) {
                org.w3c.dom.Element rel = (org.w3c.dom.Element) list.item(i);
                result.add(new com.mathworks.services.opc.OpcRelationship(rel.getAttribute("Id"), rel.getAttribute("Target")));
            }
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            throw new java.io.IOException("Unreadable relationships part " + relsName, e);
        }
        return result;
    }

    /** The code text of a live script: the text of its document part (an .mlx file is a zip). */
    public static String getCode(java.io.File file) throws java.io.IOException {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file)) {
            java.util.zip.ZipEntry entry = zip.getEntry("matlab/document.xml");
            if (entry == null) {
                return "";
            }
            String xml = new String(zip.getInputStream(entry).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            return xml.replaceAll("</w:p>", "\n").replaceAll("<[^>]+>", "").replace("&lt;", "<")
                    .replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
        }
    }


    /** True for a window title of a live script, with or without a trailing modified mark ("name.mlx *"). */
    public static boolean isMlxFileWithModifierInTitle(String title) {
        if (title == null) return false;
        String t = title.trim();
        while (t.endsWith("*")) t = t.substring(0, t.length() - 1).trim();
        return t.toLowerCase(java.util.Locale.ROOT).endsWith(".mlx");
    }
}

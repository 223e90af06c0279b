// Stand-in for the platform's MlxFileUtils (com.mathworks.services.mlx), written from its callers.
package com.mathworks.services.mlx;

/**
 * Live script files (".mlx", a zip package of parts) are read, written and told apart by their
 * extension. Code files (".m") stay with the plain Editor: plain code in the Live Editor is off.
 */
public class MlxFileUtils {
    public static void setUIOpenStart() {  }
    public static void setUIOpenComplete() {  }
    public static boolean isFileSupportedInLiveEditor(java.lang.Object file) { return isMlxExtensionFile(file); }
    /** A file that the Editor opens comes to the front of its group. */
    public static boolean shouldEditorGetFocusOnOpen() { return true; }
    public static boolean isMlxEnabled() { return true; }
    public static void editorOpened() {  }
    public static boolean isMlxFile(java.lang.String fileName) { return isMlxExtensionFile(fileName); }
    public static boolean isPlainCodeInLiveEditorSupported() { return false; }
    public static boolean isMlxExtensionFile(java.lang.Object file) { return file != null && checkFileExtension(file.toString(), "mlx"); }
    public static boolean areLiveFunctionsAvailable() { return true; }
    public static boolean areLiveClassesAvailable() { return false; }
    public static boolean checkFileExtension(java.lang.String fileName, java.lang.String extension) {
        return fileName != null && extension != null && fileName.toLowerCase(java.util.Locale.ROOT).endsWith("." + extension.toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Writes a live script package: the OpcPackage's parts (or, for text, one document part holding
     * it), each part's relationships in its "_rels/NAME.rels" part, the package's in "_rels/.rels",
     * and the content types.
     */
    public static void write(java.io.File file, java.lang.Object script) throws java.io.IOException {
        com.mathworks.services.opc.OpcPackage pkg = script instanceof String
                ? com.mathworks.publishparser.PublishParser.toPackage((String) script) : (com.mathworks.services.opc.OpcPackage) script;
        java.util.List<com.mathworks.services.opc.OpcRelationship> packageRels = pkg.getRelationships();
        if (packageRels.isEmpty() && pkg.getPart(OpcUtils.getDocumentPartUri()) != null) {
            packageRels = com.mathworks.publishparser.PublishParser.toPackage("").getRelationships();
        }
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            putEntry(zip, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/><Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"png\" ContentType=\"image/png\"/><Default Extension=\"jpeg\" ContentType=\"image/jpeg\"/></Types>");
            putEntry(zip, "_rels/.rels", relationshipsXml(packageRels));
            for (Object o : pkg.getParts()) {
                com.mathworks.services.opc.OpcPart part = (com.mathworks.services.opc.OpcPart) o;
                String name = part.getPartName().startsWith("/") ? part.getPartName().substring(1) : part.getPartName();
                byte[] content = part.getContent();
                zip.putNextEntry(new java.util.zip.ZipEntry(name));
                zip.write(content == null ? new byte[0] : content);
                zip.closeEntry();
                if (!part.getRelationships().isEmpty()) {
                    int slash = name.lastIndexOf('/');
                    putEntry(zip, name.substring(0, slash + 1) + "_rels/" + name.substring(slash + 1) + ".rels", relationshipsXml(part.getRelationships()));
                }
            }
        }
    }

    private static void putEntry(java.util.zip.ZipOutputStream zip, String name, String text) throws java.io.IOException {
        zip.putNextEntry(new java.util.zip.ZipEntry(name));
        zip.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String relationshipsXml(java.util.List<com.mathworks.services.opc.OpcRelationship> rels) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
        for (com.mathworks.services.opc.OpcRelationship r : rels) {
            xml.append("<Relationship Id=\"").append(r.getRelationshipId()).append("\" Type=\"").append(r.getType())
                    .append("\" Target=\"").append(r.getTarget().replace("&", "&amp;").replace("\"", "&quot;")).append("\"/>");
        }
        return xml.append("</Relationships>").toString();
    }

    public static boolean isMatlabFile(java.lang.String fileName) { return checkFileExtension(fileName, "m") || isMlxFile(fileName); }

    /** Writes a live script whose document has no paragraphs. */
    public static void createEmptyMlxFile(java.lang.Object file) throws java.io.IOException {
        write((java.io.File) file, com.mathworks.publishparser.PublishParser.toPackage(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body></w:body></w:document>"));
    }

    public static void createEmptyLiveCodeFile(java.lang.Object file) throws java.io.IOException { createEmptyMlxFile(file); }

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
                byte[] content;
                try (java.io.InputStream in = zip.getInputStream(entry)) {
                    content = in.readAllBytes();
                }
                parts.add(new com.mathworks.services.opc.OpcPart("/" + name, readRelationships(zip, relsName), content));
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
                result.add(new com.mathworks.services.opc.OpcRelationship(rel.getAttribute("Id"), rel.getAttribute("Target"), rel.getAttribute("Type")));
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

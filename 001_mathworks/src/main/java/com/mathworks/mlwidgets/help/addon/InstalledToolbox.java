/*
 * Describes one installed third-party toolbox for the help system. Three static factories build it
 * from a demos.xml file, from a help directory, or from both. Each factory derives the help folder
 * name and the toolbox folder name from file paths, reads XML metadata where it needs to, and
 * records where each content type lives: EXAMPLE points at the folder holding demos.xml, and DOC
 * points at the help folder plus the landing page named in its helptoc.xml. All XML goes through
 * one parser routine that refuses external entities and DTDs and turns parse errors into
 * exceptions. A file that is missing, or a lookup that yields null, raises IllegalStateException,
 * which callers catch along with the I/O and parser exceptions.
 */
package com.mathworks.mlwidgets.help.addon;

import com.mathworks.helpsearch.product.DocThirdParty;
import com.mathworks.helpsearch.product.ToolboxContentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class InstalledToolbox extends InstalledDocSetItem {
    private static final String HELP_TOC_FILE_NAME = "helptoc.xml";
    private static final String DEMOS_FILE_NAME = "demos.xml";
    /**
     * Name of the folder treated as the toolbox's own directory; the factories take it from a
     * path, not from any product metadata.
     */
    private final String fToolboxDir;
    /**
     * Content type to location; it is filled only in the constructor and exposed afterwards only
     * as a read-only view.
     */
    private final Map<ToolboxContentType, DocThirdParty.HelpLocationData> fHelpLocationDataMap =
        new EnumMap<ToolboxContentType, DocThirdParty.HelpLocationData>(ToolboxContentType.class);

    /**
     * Callers pass a map that is already unmodifiable, so its entries are copied into this
     * instance's own EnumMap rather than kept by reference.
     */
    private InstalledToolbox(String helpDir, String fullName, Map<ToolboxContentType, DocThirdParty.HelpLocationData> helpLocationDataMap,
                             File docRootDir, String toolboxDir) {
        super(helpDir, fullName, null, docRootDir);
        fToolboxDir = toolboxDir;
        // A null or empty map leaves the toolbox with no help locations instead of failing.
        if ((helpLocationDataMap != null) && !helpLocationDataMap.isEmpty()) {
            fHelpLocationDataMap.putAll(helpLocationDataMap);
        }
    }

    /**
     * Builds an examples-only toolbox, named from the name element in demos.xml, with no DOC
     * entry. For /tools/mytb/demos.xml, the help dir, the toolbox dir and the doc root all come
     * from /tools/mytb, so both names are "mytb".
     */
    static InstalledToolbox buildInstalledToolbox(final File demosXml) throws IllegalStateException, IOException, SAXException, ParserConfigurationException {
        final String fullName = getDisplayName(demosXml);
        final File toolboxDir = demosXml.getParentFile();
        final String helpDir = toolboxDir.getName();
        final String toolboxDirName = toolboxDir.getName();
        final Map<ToolboxContentType, DocThirdParty.HelpLocationData> helpLocationDataMap =
            new EnumMap<ToolboxContentType, DocThirdParty.HelpLocationData>(ToolboxContentType.class);
        // The location is the folder together with the fixed file name, not the demos.xml File
        // itself; a differently named demos file still maps to demos.xml here.
        helpLocationDataMap.put(ToolboxContentType.EXAMPLE,
            new DocThirdParty.HelpLocationData(toolboxDir, DEMOS_FILE_NAME));
        return new InstalledToolbox(helpDir, fullName, Collections.unmodifiableMap(helpLocationDataMap),
                                    toolboxDir, toolboxDirName);
    }

    /**
     * Builds a toolbox with both documentation and examples, using product metadata for the name
     * and helptoc.xml for the landing page.
     */
    static InstalledToolbox buildInstalledToolbox(final String helpToc, final String fullName, final String installDir,
                                                  final File demosXml) throws IllegalStateException, IOException, SAXException, ParserConfigurationException {
        // helpToc is the help folder path, not the helptoc.xml file; getLandingPage appends the
        // file name itself.
        final File docRoot = new File(helpToc); // include path to help root
        final String helpDir = docRoot.getName();
        final String landingPage = getLandingPage(docRoot);
        // installDir is a file path, so its parent folder's name is used; "/opt/tb/info.xml"
        // yields "tb". A path with no parent segment makes getParentFile return null and this line
        // throw NullPointerException.
        final String toolboxDir = new File(installDir).getParentFile().getName();
        final Map<ToolboxContentType, DocThirdParty.HelpLocationData> helpLocationDataMap =
            new EnumMap<ToolboxContentType, DocThirdParty.HelpLocationData>(ToolboxContentType.class);
        helpLocationDataMap.put(ToolboxContentType.DOC,
            new DocThirdParty.HelpLocationData(docRoot, landingPage));
        helpLocationDataMap.put(ToolboxContentType.EXAMPLE,
            new DocThirdParty.HelpLocationData(demosXml.getParentFile(), DEMOS_FILE_NAME));
        return new InstalledToolbox(helpDir, fullName, Collections.unmodifiableMap(helpLocationDataMap),
                                    docRoot, toolboxDir);
    }

    /**
     * Same as the four-argument factory but without an EXAMPLE entry, for products that have no
     * demos.xml.
     */
    static InstalledToolbox buildInstalledToolbox(final String helpToc, final String fullName, final String installDir)
        throws IllegalStateException, IOException, SAXException, ParserConfigurationException {
        final File docRoot = new File(helpToc);
        final String helpDir = docRoot.getName();
        final String landingPage = getLandingPage(docRoot);
        final String toolboxDir = new File(installDir).getParentFile().getName();
        final Map<ToolboxContentType, DocThirdParty.HelpLocationData> helpLocationDataMap =
            new EnumMap<ToolboxContentType, DocThirdParty.HelpLocationData>(ToolboxContentType.class);
        helpLocationDataMap.put(ToolboxContentType.DOC, new DocThirdParty.HelpLocationData(docRoot, landingPage));
        return new InstalledToolbox(helpDir, fullName, Collections.unmodifiableMap(helpLocationDataMap),
                                    docRoot, toolboxDir);
    }

    /**
     * Resolves the display name and turns a missing file or a null result into
     * IllegalStateException.
     */
    private static String getDisplayName(final File demosXml) throws IllegalStateException, ParserConfigurationException,
                                                                     SAXException, IOException {
        if (!demosXml.exists()) {
            throw new IllegalStateException("demosXml file " + demosXml.getAbsolutePath() + " does not exist.");
        }

        String path;
        // The canonical path is preferred, and the absolute path is used when resolving symbolic
        // links or ".." fails with an I/O error.
        try {
            path = demosXml.getCanonicalPath();
        }
        catch (IOException e) {
            path = demosXml.getAbsolutePath();
        }

        // getFirstChildName returns "" rather than null when no name element exists, so an empty
        // display name gets through this check.
        final String fullName = getDisplayNameFromDemosXml(path);
        if (fullName != null) {
            return fullName;
        }
        else {
            throw new IllegalStateException("Unable to get display name from " + path);
        }
    }

    /**
     * fullName stays null only if parsing yields no document; parse errors surface as exceptions
     * from getDomDocument.
     */
    private static String getDisplayNameFromDemosXml(final String path) throws IOException, SAXException, ParserConfigurationException {
        String fullName = null;
        final Document doc = getDomDocument(path);
        if (doc != null) {
            final Element rootNode = doc.getDocumentElement();
            fullName = getFirstChildName(rootNode, "name"); // "" when no such child
        }
        return fullName;
    }

    /**
     * Returns the text of the first direct child named childName. It reads only that child's first
     * node, so a name split across several text nodes or starting with a comment is cut short.
     */
    private static String getFirstChildName(final Node parent, final String childName) {
        String name = "";
        Node child = parent.getFirstChild();
        boolean notFound = true;
        // Setting notFound ends the loop after the first match, so later children with the same
        // name are ignored.
        while (notFound && (child != null)) {
            if (childName.equals(child.getNodeName())) {
                Node grandChild = child.getFirstChild();
                if (grandChild == null) {
                    name = ""; // not-null
                }
                else {
                    name = grandChild.getNodeValue();
                }
                notFound = false;
            }
            child = child.getNextSibling();
        }
        return name;
    }

    /**
     * helpDir must be the folder that contains helptoc.xml.
     */
    private static String getLandingPage(final File helpDir) throws IllegalStateException,
                                                                    ParserConfigurationException, SAXException, IOException{
        final File helpTocFile = new File(helpDir, HELP_TOC_FILE_NAME);
        if (!helpTocFile.exists()) {
            throw new IllegalStateException("helptoc file " + helpTocFile.getAbsolutePath() + " does not exist.");
        }

        String path;
        try {
            path = helpTocFile.getCanonicalPath();
        }
        catch (IOException e) {
            path = helpTocFile.getAbsolutePath();
        }

        final String landingPage = getLandingPageFromHelpToc(path);
        if (landingPage != null) {
            return landingPage;
        }
        else {
            throw new IllegalStateException("Unable to get landing page from " + path);
        }
    }

    /**
     * Only direct children of the root element named tocitem are examined. The first one carrying
     * a target attribute wins, and nested tocitems are never reached.
     */
    private static String getLandingPageFromHelpToc(final String path) throws IOException, SAXException, ParserConfigurationException {
        final Document doc = getDomDocument(path);
        if (doc != null) {
            final Element rootNode = doc.getDocumentElement();
            final NodeList nodeList = rootNode.getChildNodes();
            for (int i=0; i<nodeList.getLength(); i++) {
                final Node node = nodeList.item(i);
                final String nodeName = node.getNodeName();
                if (nodeName.equals("tocitem")) {
                    final NamedNodeMap attributeMap = node.getAttributes();
                    final String target = getTargetFromTocItem(attributeMap);
                    if (target != null) {
                        return target;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Parses the file at path into a DOM document; it never returns null on success, because a
     * failed parse throws.
     */
    private static Document getDomDocument(final String path) throws ParserConfigurationException, IOException, SAXException {
        Document doc = null;
        InputStream inStream = null;
        try {
            final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or external DTDs
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This is a parser-specific feature name; setFeature throws
            // ParserConfigurationException if the installed parser does not support it.
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            final DocumentBuilder docBuilder = builderFactory.newDocumentBuilder();
            // Warnings are dropped, while recoverable and fatal errors are rethrown so that a
            // malformed file aborts the build of this toolbox.
            docBuilder.setErrorHandler(new ErrorHandler() {
                @Override
                public void warning(SAXParseException exception) { }
                @Override
                public void error(SAXParseException exception) throws SAXException {
                    throw exception;
                }
                @Override
                public void fatalError(SAXParseException exception) throws SAXException {
                    throw exception;
                }
            });
            inStream = new FileInputStream(path);
            doc = docBuilder.parse(new InputSource(inStream));
        }
        finally {
            // The stream is closed even when parsing throws, and a failure to close is swallowed
            // so that it cannot hide the parse exception.
            if (inStream != null) {
                try {
                    inStream.close();
                }
                catch (IOException e) {
                    // ignore -- nothing to be done
                }
            }
        }
        return doc;
    }

    /**
     * Returns null when the tocitem has no target attribute, which makes the caller move on to the
     * next tocitem.
     */
    private static String getTargetFromTocItem(final NamedNodeMap attributeMap) {
        final Node targetNode = attributeMap.getNamedItem("target");
        if (targetNode != null) {
            return targetNode.getNodeValue();
        }
        return null;
    }

    public String getToolboxDir() {
        return fToolboxDir;
    }

    /**
     * A read-only view over the internal map; callers cannot add or remove locations through it.
     */
    public Map<ToolboxContentType, DocThirdParty.HelpLocationData> getHelpLocationDataMap() {
        return Collections.unmodifiableMap(fHelpLocationDataMap);
    }
}

/*
 * Finds the info.xml descriptor in each directory on the MATLAB search path, or each file on a
 * testing path, parses it with DOM into a Product, and keeps the results in a ProductInfoManager
 * that tracks path order, display order and lookup by filename. Loading starts in the static
 * initializer: getAllProductsInfo creates the one instance, whose constructor runs pathChanged
 * when an engine is available, and a path listener runs pathChanged again on later path changes.
 * pathChanged parses new files, drops vanished ones and notifies InfoListeners. Public getters
 * load lazily when nothing is loaded yet.
 */
package com.mathworks.mlwidgets.util.productinfo;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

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
import org.xml.sax.SAXParseException;

/**
 * The single instance held in sPIU is also the DOM parser's error handler, so SAX errors and
 * warnings are printed to standard output rather than raised through it.
 */
public class ProductInfoUtils implements ErrorHandler{

    /**
     * InfoListeners; each is passed the display-ordered product array whenever pathChanged detects
     * a change.
     */
    private static Vector sListeners = new Vector();
    /**
     * Set only by registerWithPathListener; registerInfoListener reads it to avoid adding a second
     * path listener.
     */
    private static boolean sRegistered = false;
    /**
     * Set together with sRegistered, so whichever of getAllProductsInfo or registerInfoListener
     * registers first, the other does not register again.
     */
    private static boolean sInitialized = false;
    /**
     * Assigned in the constructor before any parsing, because getDomDocument installs it as the
     * error handler when it first builds the parser.
     */
    private static ProductInfoUtils sPIU = null;
    /**
     * Created in the constructor, and only when a MATLAB engine is available.
     */
    private static Matlab sMatlab = null;
    /**
     * Holds every parsed product; initializeProductsForTesting replaces it with a fresh instance.
     */
    private static ProductInfoManager sProductManager = new ProductInfoManager();

    /**
     * Built on the first parse and reused for every later file.
     */
    private static DocumentBuilder sDocBuilder = null;

    /**
     * Every distinct product type parsed so far, in first-seen order; it is only ever appended to,
     * so removing products leaves their types here.
     */
    private static Vector sCategories = new Vector();
    /**
     * Types for which a parsed product reported items (hasItems) when it was parsed.
     */
    private static Vector sRealCategories = new Vector();
    /**
     * Maps each type to the icon of the first product of that type to be parsed; later products of
     * that type do not overwrite it.
     */
    private static Hashtable sCategoriesIcons = new Hashtable(13);
    /**
     * Set by setStandaloneMatlabRoot when no engine runs; it then becomes the root for $toolbox
     * paths and enables the doc root lookup for $docroot paths.
     */
    private static String sStandaloneMatlabroot = null;

    /**
     * Guards parseFiles against re-entry; a call that arrives while parsing is under way only sets
     * sParsePending.
     */
    private static boolean sIsParsing = false;
    /**
     * When set, parseFiles runs pathChanged once more after it finishes, so the skipped request is
     * still served.
     */
    private static boolean sParsePending = false;

    static { getAllProductsInfo(); }

    //-------------- testing code - do not delete
    private static boolean sTesting = false;
    //--------------

    private ProductInfoUtils() {
        // Must come first: pathChanged below parses files, and the parser built during that parse
        // takes sPIU as its error handler.
        sPIU = this;

        if (sMatlab == null && Matlab.isMatlabAvailable())
            sMatlab = new Matlab();

        // With no engine the product list stays empty until setStandaloneMatlabRoot fills it.
        if (Matlab.isMatlabAvailable())
            pathChanged();
    }

    /**
     * Returns a one-element array holding the fully qualified name of this class.
     */
    public static String[] getClassNames()
    {
        return new String[] {
            "com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils",
            };
    }


    /**
     * Rescans the path for info.xml files and updates the product list.
     */
    private static void pathChanged() {

        // Serializes rescans coming from the path listener and from direct calls; the lock is
        // reentrant, so the pending rescan that parseFiles starts from inside this block on the
        // same thread does not deadlock.
        synchronized(ProductInfoUtils.class) {

            // Becomes true on the first full load, when any new file is parsed or when any known
            // file disappears; listeners are notified only then.
            boolean productListChanged = false;

            // This vector finds all the product info.xml files on the current path
            // and store their full path into xmlFileVector. Later, only the product info.xml files
            // on the current path need to be parsed
            Vector xmlFileVector = new Vector();
            String xmlfile = null;
            String[] pathStrings = null;

            // The testing path replaces the real search path only while
            // initializeProductsForTesting has switched testing mode on.
            if (!sTesting) {
                pathStrings = MatlabPath.getSearchPath();
            }
            else {
                pathStrings = ProductInfoUtils.getTestingPath();
            }

            // A null path leaves the current product list untouched.
            if (pathStrings == null)
                return;
            for (int ii = 0; ii < pathStrings.length; ii++) {

                xmlfile = null;
                File xmlFile = null;

                // Path entries are directories holding info.xml; testing entries name the file itself
                if (!sTesting) {
                    // A search path entry is a directory, so its descriptor is looked up inside
                    // it.
                    xmlFile = new File(pathStrings[ii], "info.xml");
                }
                else {
                    xmlFile = new File(pathStrings[ii]);
                }
				// The key kept for the file is the localized name, while the existence check below
				// uses the unlocalized File.
				xmlfile = com.mathworks.util.FileUtils.getLocalizedFilename(xmlFile.getAbsolutePath());

                if (xmlFile.exists()) {
                    
                    // Lowercasing gives one key for the same file reached through differently
                    // cased path entries; parseFile stores this same string as the product
                    // filename, so lookups by filename match.
                    if(PlatformInfo.isWindows()){
                        //On Windows the name of the file and directory are the same but with different cases 
                        //in different areas.
                        xmlfile = xmlfile.toLowerCase();
                    }

                    // A file reached through two entries is kept once, at the position of its
                    // first entry.
                    if(!xmlFileVector.contains(xmlfile))
                        xmlFileVector.addElement(xmlfile);

                }

            }

            // Collects the products parsed during this scan so getItems can be called on each of
            // them at the end.
            List newlyParsedProducts = null;
            // With nothing loaded, every file is parsed in path order; parseFiles returns null if
            // a parse is already under way, and in that case it has marked a rescan as pending.
            if (sProductManager.getNumFiles() == 0) {
                productListChanged = true;
                newlyParsedProducts = parseFiles(xmlFileVector);
            } else {
                // Tracks the last known product in path order so each new file is inserted right
                // after it. Example: scanned files A, B, C with only A known puts B at A's
                // position plus one and C after B; a new first entry goes to position 0.
                Product lastProduct = null;
                for (int i = 0; i < xmlFileVector.size(); i++) {
                    Product aProduct = sProductManager.getProductByFilename((String) xmlFileVector.elementAt(i));
                    if (aProduct == null) {
                        productListChanged = true;
                        // A file that fails to parse is skipped and does not advance lastProduct,
                        // though the list still counts as changed.
                        aProduct = parseFile((String) xmlFileVector.elementAt(i));
                        if (aProduct != null) {
                            sProductManager.addProductAfter(aProduct, lastProduct);
                            lastProduct = aProduct;

                            if (newlyParsedProducts == null)
                                newlyParsedProducts = new ArrayList();

                            newlyParsedProducts.add(aProduct);
                        }
                    } else
                        lastProduct = aProduct;
                }
                // Removes any product no longer on the path
                Iterator files = sProductManager.getAllFilenames().iterator();
                // Filenames to drop are gathered first, because removing them while iterating the
                // manager's live key set would modify the map during iteration.
                List toBeRemoved = null;

                // Testing mode prints the scanned list so removals below can be traced.
                if (sTesting) {
                    System.out.println("------------------  xmlFileVector contains: ------------------");
                    for (Iterator itr = xmlFileVector.iterator(); itr.hasNext();)
                        System.out.println("\t" + (String) itr.next());
                }

                while (files.hasNext()) {

                    String file = (String) files.next();

                    // Any loaded file that is absent from this scan is no longer on the path, so
                    // its product is removed.
                    if (!xmlFileVector.contains(file)) {

                        if (sTesting)
                            System.out.println("File " + file + " not in xmlFileVector - removing this product.");

                        if (toBeRemoved == null)
                            toBeRemoved = new ArrayList();

                        toBeRemoved.add(file);
                        productListChanged = true;
                    }

                }

                if (toBeRemoved != null && toBeRemoved.size() > 0)
                    for (Iterator i = toBeRemoved.iterator(); i.hasNext();)
                        sProductManager.removeProductByFilename((String) i.next());
            }

            // Notify listeners that the product info list has been initialized or changed by the path
            if (productListChanged)
                notifyListenersToRefresh();

            // Load the items of the newly parsed products
            if (newlyParsedProducts != null && !sTesting) {
                // Runs after listeners have been notified and is skipped in testing mode.
                for (Product p : (List<Product>)newlyParsedProducts)
                    p.getItems();
            }
        }//end synchronized

    }

    // Parses a single info.xml file into a product
    private static Product parseFile(String xmlfile) {

        // Stays null when the file cannot be read or parsed, or when it lacks a type or a name.
        Product info = null;
        Document doc = getDomDocument(xmlfile);

        if (doc != null) {

            // Product information
            String [] docInfo = findDocumentInfo(doc);

            // findDocumentInfo returns null when type or name is empty or when reading the
            // elements threw.
            if (docInfo != null) {

                // Overall type of the product: MATLAB, Toolbox, etc.
                String productType = docInfo[0];
                // Product name
                String productName = docInfo[1];
                // True if product name should end with (Productype)
                String stringProductNameEndsWithType = docInfo[2];
                // Only a case-insensitive "false" turns the suffix off: "False" gives false, while
                // "no" or an empty value gives true.
                boolean productNameEndsWithType = true;

                if(stringProductNameEndsWithType.toLowerCase().equals("false"))
                    productNameEndsWithType = false;

                // Relative icon, help and addon paths are resolved against this directory.
                String owningDirectory = new File(xmlfile).getParent();

                String iconLocation = getAbsolutePath(docInfo[3],owningDirectory);
                String helpLocation = docInfo[4];

                // A leading separator is dropped so that, for example, "/help/index.html" becomes
                // "help/index.html" and is then placed under the xml's directory unless it exists
                // as given.
                if (helpLocation != null && (helpLocation.startsWith("/") || helpLocation.startsWith("\\"))) {
                    helpLocation = helpLocation.substring(1);
                }


                helpLocation = getAbsolutePath(helpLocation, owningDirectory);

                String helpContentsIcon = getAbsolutePath(docInfo[5],owningDirectory);

                // Stays -1 when the ID text is not an integer; the default text "-1" from
                // findDocumentInfo parses to the same value.
                int mathworksId = -1;

                try {

                    mathworksId = Integer.parseInt(docInfo[6]);

                }
                catch (NumberFormatException e) {
                    System.out.println("Warning: MathWorksID value in " + xmlfile + " must be an integer.");
                }

                PrefPanelItem[] prefsPanelItems = findPrefsPanelInfo(doc);
                String[] dialogPrefsPanelItems = findDialogPrefsPanelInfo(doc);
                // The product name is passed so each plugin records which product owns it.
                ProjectPluginItem[] plugins = findProjectPlugins(doc, productName);

                Element root = doc.getDocumentElement();
                info = new Product(xmlfile, productName, mathworksId, productType,
                                   productNameEndsWithType, iconLocation,
                                   helpLocation, helpContentsIcon, prefsPanelItems, dialogPrefsPanelItems,
                                   null, root, plugins);

                // Help addons are attached after construction because product-level ones are added
                // to the Product itself.
                findHelpAddonInfo(info, doc, productType, owningDirectory);

                // The first product of a new type registers the type and fixes its icon.
                if (!sCategories.contains(productType)) {

                    sCategories.addElement(productType);
                    sCategoriesIcons.put(productType, iconLocation);

                }

                // Only want to update the categories visible for doc with items
                if (!sRealCategories.contains(productType) &&
                    info.hasItems())
                    sRealCategories.addElement(productType);

            }

        }

        return info;

    }

    /**
     * Parses each file in the given order and either replaces the product already loaded from that
     * file, keeping its path position, or inserts it after the previous parsed one. Returns the
     * parsed products, or null when a parse was already running.
     */
    private static List parseFiles(Vector xmlfiles) {

        if (sIsParsing == false) {

            // Set before the loop and cleared after it, so any call that arrives in between is
            // turned into a pending rescan.
            sIsParsing = true;

            List products = new ArrayList();
            String xmlface = null;
            Product info = null;
            Product lastProduct = null;

            for (int i = 0; i < xmlfiles.size(); i++) {

                xmlface = (String) xmlfiles.elementAt(i);
                info = parseFile(xmlface);

                if (info != null) {

                    // The first file that is not yet loaded goes to position 0, because
                    // lastProduct starts as null.
                    if (!sProductManager.replaceProduct(xmlface, info))
                        sProductManager.addProductAfter(info, lastProduct);

                    lastProduct = info;
                    products.add(info);
                }

            }

            // Cleared before the pending rescan starts, since that rescan may call parseFiles
            // again.
            sIsParsing = false;

            if (sParsePending) {
                sParsePending = false;
                pathChanged();
            }

            return products;

        } else {
            sParsePending = true;
            return null;
        }

    }

    /**
     * Returns null for a missing file or a SAX parse failure, and also when any other exception
     * occurs, after printing its stack trace.
     */
    private static Document getDomDocument(String xmlfile) {

        Document doc = null;

        try {

            // The factory is configured and the error handler installed once; later calls reuse
            // the same builder.
            if (sDocBuilder == null) {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                disableExternalEntities(factory);
                sDocBuilder = factory.newDocumentBuilder();
                sDocBuilder.setErrorHandler(sPIU);

            }

            try {
                // FileReader decodes the file with the platform default charset.
                doc = sDocBuilder.parse(new InputSource(new FileReader(xmlfile)));

            } catch (SAXParseException e) {
                // The error handler has already printed the parser's own message before this
                // exception arrives.
                System.out.println("Could not parse the file: " + xmlfile);
                return null;
            } catch (FileNotFoundException e) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return doc;
    }

    // Keeps the parser from resolving external entities and external DTDs
    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        // Each feature is set on its own; a parser that does not support one throws
        // ParserConfigurationException, which is ignored here so the remaining features are still
        // applied.
        String[] features = {
            "http://xml.org/sax/features/external-general-entities",
            "http://xml.org/sax/features/external-parameter-entities",
            "http://apache.org/xml/features/nonvalidating/load-external-dtd"
        };

        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
                // Feature not supported by this parser; keep its default
            }
        }
    }

    /**
     * Returns seven strings: type, name, name-ends-with-type flag, icon, help location, help
     * contents icon and ID text, in that order, with the defaults below for missing optional
     * elements. Returns null when type or name is missing or on any exception.
     */
    private static String [] findDocumentInfo(Document xmlDoc) {

        String[] docInfo = new String[7];
        String productType = "";
        String stringProductNameEndsWithType = "true";
        String productName = "";
        String stringMathWorksId = "-1";
        String iconLocation = "";
        String helpLocation = "";
        String helpContentsIcon = "";

        try {

            Element root = xmlDoc.getDocumentElement();

            // getElementsByTagName searches all descendants, so the first matching element
            // anywhere in document order is used; "type" is preferred and "area" is the fallback.
            NodeList nodes = root.getElementsByTagName("type");

            if (nodes == null || nodes.item(0) == null)
                nodes = root.getElementsByTagName("area");

            // An empty type, name, flag or ID element has no first child; the exception that
            // follows is caught below and the whole file is rejected.
            if (nodes.item(0) != null)
                productType = nodes.item(0).getFirstChild().getNodeValue();

            nodes = root.getElementsByTagName("product_name_ends_with_type");

            if (nodes.item(0) != null)
                stringProductNameEndsWithType = nodes.item(0).getFirstChild().getNodeValue();

            nodes = root.getElementsByTagName("name");

            if (nodes.item(0) != null)
                productName = nodes.item(0).getFirstChild().getNodeValue();

            nodes = root.getElementsByTagName("MathWorksID");

            if (nodes.item(0) != null)
                stringMathWorksId = nodes.item(0).getFirstChild().getNodeValue();


            nodes = root.getElementsByTagName("icon");
            // Unlike the required fields, empty icon and help elements are checked for a child and
            // simply keep the empty default.
            if (nodes.item(0) != null && nodes.item(0).getFirstChild() != null)
                iconLocation = nodes.item(0).getFirstChild().getNodeValue();

            nodes = root.getElementsByTagName("help_location");
            if (nodes.item(0) != null && nodes.item(0).getFirstChild() != null)
                helpLocation = nodes.item(0).getFirstChild().getNodeValue();

            nodes = root.getElementsByTagName("help_contents_icon");

            if (nodes.item(0) != null && nodes.item(0).getFirstChild() != null)
                helpContentsIcon = nodes.item(0).getFirstChild().getNodeValue();

            // Type and name are required; without them the file yields no product.
            if (productType.length() == 0 || productName.length() == 0)
                return null;

            docInfo[0] = productType;
            docInfo[1] = productName;
            docInfo[2] = stringProductNameEndsWithType;
            docInfo[3] = iconLocation;
            docInfo[4] = helpLocation;
            docInfo[5] = helpContentsIcon;
            docInfo[6] = stringMathWorksId;

        }
        catch (Exception x) {
            x.printStackTrace();
            return null;
        }

        return docInfo;

    }

    /**
     * Returns one source string for each direct dialogpref_registrar child of the root, in
     * document order, or null when there are none.
     */
    private static String [] findDialogPrefsPanelInfo(Document docFile) {

        Element root = docFile.getDocumentElement();
        String prefsPanels[] = null;
        Vector dialogs = new Vector();

        try {

            NodeList children = root.getChildNodes();

            for (int i = 0; i < children.getLength(); i++) {

                Node child = children.item(i);

                if (child instanceof Element) {

                    Element grandChild = (Element) child;

                    // Only direct children of the root count, not registrars nested deeper.
                    if (grandChild.getTagName().equals("dialogpref_registrar")) {

                        dialogs.addElement(grandChild);

                    }

                }

            }

            int numDialogs = dialogs.size();

            if (numDialogs > 0) {

                prefsPanels = new String[numDialogs];

                for (int i = 0; i < numDialogs; i++) {

                    Element curDialog = (Element) dialogs.elementAt(i);
                    // A registrar without a source element throws when its first item is read; the
                    // catch below then returns the array with that slot and any later slots left
                    // null.
                    NodeList sourceNodes = curDialog.getElementsByTagName("source");

                    if (sourceNodes != null)
                        prefsPanels[i] = sourceNodes.item(0).getFirstChild().getNodeValue();

                }

            }

        }
        catch (Exception x) {
            x.printStackTrace();
        }

        return prefsPanels;

    }

    /**
     * Builds a plugin for each direct project_plugin child of the root, reading its fields with
     * getValue, and a state item for each of its direct state_item children; owningProduct is
     * final so the anonymous parser can use it.
     */
    private static ProjectPluginItem[] findProjectPlugins(Document xmlDoc, final String owningProduct) {
        return parseList(xmlDoc.getDocumentElement(), "project_plugin", new ProjectPluginItem[0],
                         new Parser<ProjectPluginItem>() {
                             public ProjectPluginItem parse(Element pluginNode) {
                                 String source = getValue(pluginNode, "source", null);
                                 String pluginName = getValue(pluginNode, "name", null);
                                 String pluginDescription = getValue(pluginNode, "description", "");
                                 String licenseKey = getValue(pluginNode, "lic_key", null);
                                 String projectKey = getValue(pluginNode, "key", null);
                                 // parseBoolean is true only for a case-insensitive "true": a
                                 // missing visible element defaults to "true" and gives true,
                                 // while "yes" gives false.
                                 boolean visible = Boolean.parseBoolean(getValue(pluginNode, "visible", "true"));
                                 boolean disableByDefault = Boolean.parseBoolean(getValue(pluginNode, "disable_by_default", "false"));

                                 ProjectStateItem[] stateItems = parseList(pluginNode, "state_item", new ProjectStateItem[0],
                                                                           new Parser<ProjectStateItem>() {
                                                                               public ProjectStateItem parse(Element stateItemNode) {
                                                                                   boolean visible = Boolean.parseBoolean(getValue(stateItemNode, "visible", "true"));
                                                                                   boolean alwaysOn = Boolean.parseBoolean(getValue(stateItemNode, "always_on", "false"));
                                                                                   boolean disableByDefault = Boolean.parseBoolean(getValue(stateItemNode, "disable_by_default", "false"));
                                                                                   String key = getValue(stateItemNode, "key", null);
                                                                                   String name = getValue(stateItemNode, "name", null);
                                                                                   String category = getValue(stateItemNode, "category", null);
                                                                                   String classname = getValue(stateItemNode, "class", null);

                                                                                   return new ProjectStateItem(visible, alwaysOn, disableByDefault, key, name, category, classname);
                                                                               }
                                                                           });

                                 ProjectPluginItem plugin = new ProjectPluginItem(source, pluginName, pluginDescription, licenseKey, projectKey, owningProduct,
                                                                                  disableByDefault, visible, stateItems);

                                 // State items are built before their plugin exists, so the
                                 // back-link to the plugin is set afterwards.
                                 for (ProjectStateItem stateItem : stateItems)
                                     stateItem.setPluginItem(plugin);

                                 return plugin;
                             }
                         });
    }

    /**
     * Applies the parser to each direct child element with the given tag, in document order;
     * noItems supplies the array type, and it is returned unchanged when nothing matches, because
     * toArray reuses an array that is large enough.
     */
    private static <T> T[] parseList(Element xmlDoc, String tag, T[] noItems, Parser<T> parser) {
        List<T> items = new LinkedList<T>();

        NodeList children = xmlDoc.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);

            if (child instanceof Element) {
                Element grandChild = (Element) child;

                if (grandChild.getTagName().equals(tag)) {
                    items.add(parser.parse(grandChild));
                }
            }
        }

        return items.toArray(noItems);
    }

    /**
     * Returns the text of the first descendant with this tag whose parent is this element and
     * which has a child node, else defaultVal. For example, a state_item's "name" nested inside a
     * plugin is ignored when reading the plugin's own name.
     */
    private static String getValue(Element xmlDoc, String tag, String defaultVal) {
        NodeList nodeList = xmlDoc.getElementsByTagName(tag);
        String result = defaultVal;

        if (nodeList != null) {
            for (int ii = 0; ii < nodeList.getLength(); ii++) {
                if (nodeList.item(ii) != null &&
                    nodeList.item(ii).getParentNode().equals(xmlDoc) &&
                    nodeList.item(ii).getFirstChild() != null) {
                    result = nodeList.item(ii).getFirstChild().getNodeValue();
                    break;
                }
            }
        }

        return result;
    }

    public static List<ProjectPluginItem> getProjectPluginRegistrants() {
        List<ProjectPluginItem> pluginItems = new ArrayList<ProjectPluginItem>();

        // Loads the products first when nothing has been loaded yet.
        if (sProductManager.getProductsInDisplayOrder().size() == 0)
            getAllProductsInfo();

        for (Product product : (Collection<Product>) sProductManager.getProductsInDisplayOrder()) {
            ProjectPluginItem plugins[] = product.getPlugins();

            // Entries created for product-level help addons carry null plugins, so they contribute
            // nothing here.
            if (plugins != null)
                for (ProjectPluginItem plugin : plugins)
                    pluginItems.add(plugin);
        }

        return pluginItems;
    }

    private static PrefPanelItem[] findPrefsPanelInfo(Document xmlDoc) {
        return getPrefPanelItems(xmlDoc.getDocumentElement());
    }

    /**
     * Recursive: each direct preference_panel child becomes an item built from the first label and
     * source found among its descendants, and that panel's own preference_panel children become
     * its subpanels. Returns null when there are none.
     */
    private static PrefPanelItem[] getPrefPanelItems(Element root) {

        PrefPanelItem [] prefsPanels = null;
        Vector prefsPanelItems = new Vector();

        try {

            NodeList children = root.getChildNodes();

            for (int i = 0; i < children.getLength(); i++) {

                Node child = children.item(i);

                if (child instanceof Element) {

                    Element grandChild = (Element) child;

                    if (grandChild.getTagName().equals("preference_panel")) {

                        prefsPanelItems.addElement(grandChild);

                    }

                }

            }

            int numPanels = prefsPanelItems.size();

            if (numPanels > 0) {

                prefsPanels = new PrefPanelItem[numPanels];

                for (int i = 0; i < numPanels; i++) {

                    Element curPanel = (Element) prefsPanelItems.elementAt(i);
                    NodeList labelNodes = curPanel.getElementsByTagName("label");
                    NodeList sourceNodes = curPanel.getElementsByTagName("source");

                    if (labelNodes != null && sourceNodes != null)
                        prefsPanels[i] = new PrefPanelItem(labelNodes.item(0).getFirstChild().getNodeValue(), sourceNodes.item(0).getFirstChild().getNodeValue());

                    // The recursion walks only this panel's direct children, so each subpanel is
                    // attached to its nearest enclosing panel.
                    PrefPanelItem[] panels = getPrefPanelItems(curPanel);
                    if (panels != null)
                    {
                        for(int ii = 0; ii < panels.length; ++ii)
                        {
                            prefsPanels[i].addSubpanelItem(panels[ii]);
                        }
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return prefsPanels;
    }

    /**
     * Reads every help_addon element anywhere in the document that has content. Items marked
     * productlevel="true" go to the product through addProductLevelHelpAddon, and all others are
     * collected and set as the product's help addon items.
     */
    private static void findHelpAddonInfo(Product productInfo, Document docFile, String productType, String owningDirectory) {

        Vector addons = null;
        Node helpName = null;
        Node appendCategoryToName = null;
        String helpString = "";
        String parentCategory = "";
        String helpNameString = "";
        String appendCategoryToNameString = "true";

        try {

            NodeList nodes = docFile.getElementsByTagName("help_addon");

            if (nodes != null) {

                boolean productLevelHelpAddon = false;
                addons = new Vector();
                NamedNodeMap nAttributes = null;
                Node addonLevel = null;

                for (int i = 0; i < nodes.getLength(); i++) {

                    Node child = nodes.item(i);

                    if (child.getFirstChild() != null) {

                        productLevelHelpAddon = false;
                        nAttributes = child.getAttributes();

                        if (nAttributes != null) {

                            // The element text is trimmed and then resolved like any other
                            // info.xml path.
                            helpString = getAbsolutePath(child.getFirstChild().getNodeValue().trim(),owningDirectory);
                            helpNameString = "";
                            parentCategory = productType;
                            // The flag defaults to the product type text, so it stays true unless
                            // the type is literally "false"; for type "toolbox" it is true.
                            appendCategoryToNameString = productType;

                            helpName = nAttributes.getNamedItem("name");

                            if (helpName != null)
                                helpNameString = helpName.getNodeValue();

                            appendCategoryToName = nAttributes.getNamedItem("category");

                            // A category attribute replaces the product type as the addon's parent
                            // category.
                            if (appendCategoryToName != null)
                                parentCategory  = appendCategoryToName.getNodeValue();

                            appendCategoryToName = nAttributes.getNamedItem("product_name_ends_with_type");

                            if (appendCategoryToName != null)
                                appendCategoryToNameString = appendCategoryToName.getNodeValue();

                            boolean appendCategoryToNameBoolean = true;

                            if(appendCategoryToNameString.toLowerCase().equals("false"))
                                appendCategoryToNameBoolean = false;

                            addonLevel = nAttributes.getNamedItem("productlevel");

                            // The product-level item is built while productLevelHelpAddon is still
                            // false; setting it true afterwards only keeps the same addon out of
                            // the regular list below.
                            if (addonLevel != null && addonLevel.getNodeValue().equals("true")) {
                                productInfo.addProductLevelHelpAddon(new HelpAddonItem(helpString, helpNameString, parentCategory, appendCategoryToNameBoolean, productLevelHelpAddon));
                                productLevelHelpAddon = true;
                            }

                            if (!productLevelHelpAddon)
                                addons.addElement(new HelpAddonItem(helpString, helpNameString, parentCategory, appendCategoryToNameBoolean, productLevelHelpAddon));

                        }

                    }

                }

                // The product's regular addon items are set only when at least one
                // non-product-level addon was found.
                int numAddons = addons.size();

                if (numAddons > 0)
                    productInfo.setHelpAddonItems((HelpAddonItem[]) addons.toArray(new HelpAddonItem[numAddons]));

            }

        } catch (Exception x) {
            x.printStackTrace();
        }

    }

    /**
     * Uses the engine's root, else the standalone root, else a fixed default, and turns every '$'
     * into '/'. Example: "$toolbox/foo" with root R becomes R + "/toolbox/foo".
     */
    public static String getToolboxDirectory(String xmlDirPath) {
        String root = "S:/A/matlab"; // $matlabroot
        if (Matlab.isMatlabAvailable())
            root = Matlab.matlabRoot();
        else if (sStandaloneMatlabroot != null)
            root = sStandaloneMatlabroot;
        return root+ xmlDirPath.replace('$','/');
    }

    /**
     * Resolves a path read from info.xml: expands $toolbox and $docroot and places
     * relative paths under the directory of the xml file.
     * @param toConvert The path to be resolved.
     * @param xmlDirectory The directory containing info.xml when toConvert was discovered.
     * @return The resolved, localized path.
     */
    static String getAbsolutePath(final String toConvert, String xmlDirectory) {
        String result = toConvert;

        if (result.startsWith("$toolbox")) {

            result = getToolboxDirectory(toConvert);

        } else if (result.startsWith("$docroot")) {

            // Fixed default, replaced by the help services' doc root when an engine or a
            // standalone root is available.
            String docrootPath = "S:/A/matlab/help"; // $matlab/help

            if (Matlab.isMatlabAvailable() || sStandaloneMatlabroot != null)
                docrootPath = MLHelpServices.getDocRoot();

            // Only the prefix is swapped: "$docroot/x/y.html" becomes the doc root followed by
            // "/x/y.html".
            result = docrootPath + result.substring("$docroot".length());

        } else if (!result.equals("")) {
            // An empty string skips resolution and goes straight to localization.
            if (result.equals("."))
                // The path is actually the directory in which the xml is located.
                result = xmlDirectory;
            else if (result.startsWith("../") || result.startsWith("..\\")) {
                // Relative to the directory of the xml file
                result = xmlDirectory + "/" + result;
            } else {
                // A path that exists as given, absolute or relative to the working directory, is
                // kept; otherwise it is placed under the xml's directory.
                File f = new File(result);

                if (!f.exists())
                    result = xmlDirectory + "/" + result;
            }
        }

		return com.mathworks.util.FileUtils.getLocalizedFilename(result);
    }

    /**
     * Case-insensitive match on the name, searched in display order, which also includes the
     * entries for product-level help addons; returns null when nothing matches.
     */
    public static Product getProductByName(String name) {
        name = name.toLowerCase();
        if (sProductManager.getNumFiles() == 0) {
            getAllProductsInfo();
        }

        for (Iterator i = sProductManager.getProductsInDisplayOrder().iterator(); i.hasNext(); ) {
            Product curProduct = (Product) i.next();

            if (curProduct != null) {
                String productName = curProduct.getName();

                if (productName != null && productName.toLowerCase().equals(name))
                    return curProduct;
            }
        }

        return null;
    }

    /**
     * Flattens every product's dialog preference sources into one Vector, in display order.
     */
    public static Vector getDialogPanelRegistrants() {

        Product curProduct = null;
        Vector tempPanels = new Vector();
        String curPanels[] = null;

        if (sProductManager.getNumFiles() == 0) {
            getAllProductsInfo();
        }

        for (Iterator i = sProductManager.getProductsInDisplayOrder().iterator(); i.hasNext(); ) {

            curProduct = (Product) i.next();
            curPanels = curProduct.getDialogPrefsPanelItems();

            if (curPanels != null)
                for (int j = 0; j < curPanels.length; j++)
                    tempPanels.addElement(curPanels[j]);

        }

        return tempPanels;
    }

    /**
     * Collects only top-level panels in display order; subpanels stay nested inside their parents.
     */
    public static Vector getAllPrefPanels() {

        Product curProduct = null;
        Vector tempPanels = new Vector();
        PrefPanelItem curPanels[] = null;

        if (sProductManager.getNumFiles() == 0) {
            getAllProductsInfo();
        }

        for (Iterator i = sProductManager.getProductsInDisplayOrder().iterator(); i.hasNext(); ) {
            curProduct = (Product) i.next();
            curPanels = curProduct.getPrefsPanelItems();

            if (curPanels != null)
                for (int j = 0; j < curPanels.length; j++)
                    tempPanels.addElement(curPanels[j]);
        }

        return tempPanels;

    }

    /**
     * Does nothing without an engine; otherwise it empties the manager so that pathChanged sees no
     * loaded files and parses the whole path again.
     */
    public static void clearAndReparseProducts() {
        if (Matlab.isMatlabAvailable()) {
            sProductManager.removeAll();
            pathChanged();
        }
    }

    /**
     * Creates the instance, which scans the path when an engine exists, and on first use with an
     * empty list registers the path listener. Returns a fresh array in display order.
     */
    public static Product[] getAllProductsInfo() {
        if (sPIU == null)
            sPIU = new ProductInfoUtils();

        // Listen for path changes if that has not been done yet
        if (!sInitialized && sProductManager.getNumFiles() == 0 && Matlab.isMatlabAvailable())
            registerWithPathListener();

        return (Product []) sProductManager.getProductsInDisplayOrder().toArray(new Product[0]);
    }

    /**
     * Case-insensitive comparison against each product's category.
     */
    public static boolean areaContainsProducts(String areaName) {
        Product[] products = getAllProductsInfo();

        for (int i = 0; i < products.length; i++)
            if (products[i].getCategory().equalsIgnoreCase(areaName))
                return true;

        return false;
    }

    public static boolean isProductInstalled(String name) {
        return getProductByName(name) != null;
    }

    public static Vector getCategories() {
        if (sProductManager.getNumFiles() == 0)
            getAllProductsInfo();

        // Returns a shallow copy, so callers cannot change the shared list.
        return (Vector)sCategories.clone();
    }

    public static Vector getCategoriesWithDisplayItems() {
        if (sProductManager.getNumFiles() == 0)
            getAllProductsInfo();

        return (Vector)sRealCategories.clone();
    }

    public static String getIconLocationForCategory(String category) {
        // The lookup is case-sensitive and returns null for an unknown category.
        return (String) sCategoriesIcons.get(category);
    }

    public static void setStandaloneMatlabRoot(String matlabRoot) { // this for initializing the products information when there is no matlab engine
        // Only without an engine: clears the manager and loads just the
        // toolbox/matlab/general/info.xml under the given root, at position 0, without notifying
        // listeners.
        if (!Matlab.isMatlabAvailable()) {
            sStandaloneMatlabroot = matlabRoot;
            sProductManager.removeAll();
            String xmlPath = com.mathworks.util.FileUtils.getLocalizedFilename(matlabRoot + File.separator + "toolbox" + File.separator + "matlab" + File.separator + "general"
                + File.separator + "info.xml");
            Product info = parseFile(xmlPath);

            if (info != null)
                sProductManager.addProduct(0, info);
        }
    }

    /**
     * Makes sure the instance exists, then rescans on each path change event.
     */
    private static class PathActionListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            if (sPIU == null)
                sPIU = new ProductInfoUtils();

            pathChanged();
        }
    }

    private static void registerWithPathListener() {
        // Flags are set before the listener is added, so no caller registers a second one.
        sRegistered = true;
        sInitialized = true;
        MatlabPath.addActionListener(new PathActionListener());
    }

    /**
     * The first registered listener also starts path tracking; the same listener may be added
     * twice.
     */
    public static void registerInfoListener(InfoListener listener) {
        if (!sRegistered)
            registerWithPathListener();

        sListeners.add(listener);
    }

    public static void unregisterInfoListener(InfoListener listener) {
        // Vector.remove drops only the first occurrence of the listener.
        sListeners.remove(listener);
    }

    private static void notifyListenersToRefresh() {
        // Each listener receives its own freshly built array.
        for (int i = 0; i < sListeners.size(); i++)
            ((InfoListener)sListeners.elementAt(i)).infoChanged((Product[])sProductManager.getProductsInDisplayOrder().toArray(new Product[0]));
    }

    /**
     * Prints the message and returns without throwing.
     */
    public void error(SAXParseException e) { System.out.println(e.getLocalizedMessage()); }

    public void fatalError(SAXParseException e) { System.out.println(e.getLocalizedMessage()); }

    public void warning(SAXParseException e) { System.out.println(e.getLocalizedMessage()); }

    /**
     * Orders by category rank (matlab, toolbox, simulink, blockset, links_targets, then all other
     * categories, which share rank 5), puts the product named after the matlab or simulink
     * category first within it, then sorts by name and finally by filename. Example: a toolbox
     * "Zeta" sorts before a simulink "Alpha".
     */
    private static class DisplayOrderComparator implements Comparator {

        private static Map iTypeOrder = new HashMap();
        private static Integer iOther;

        static {
            iTypeOrder.put("matlab", new Integer(0));
            iTypeOrder.put("toolbox", new Integer(1));
            iTypeOrder.put("simulink", new Integer(2));
            iTypeOrder.put("blockset", new Integer(3));
            iTypeOrder.put("links_targets", new Integer(4));
            // Equals the number of known categories, five, so unknown categories sort after all of
            // them.
            iOther = new Integer(iTypeOrder.size());
        }
        
        public int compare(Object o1, Object o2) {
            return compare((Product) o1, (Product) o2);
        }
        
        private int compare(Product p1, Product p2) {
            String cat1 = p1.getCategory().toLowerCase();
            String cat2 = p2.getCategory().toLowerCase();
            
            int typeComp = getOrderInt(cat1).compareTo(getOrderInt(cat2));
            if (typeComp != 0)
                return typeComp;
            
            
            String name1 = p1.getName().toLowerCase();
            String name2 = p2.getName().toLowerCase();
            
            // Inside the matlab or simulink category, the product carrying that same name always
            // leads; the others fall through to the name comparison.
            if (cat1.equals("matlab")) {
                
                if (name1.equals("matlab"))
                    return name2.equals("matlab") ? 0 : -1;
                
                if (name2.equals("matlab"))
                    return 1;
                
            }  else if (cat1.equals("simulink")) {
                
                if (name1.equals("simulink"))
                    return name2.equals("simulink") ? 0 : -1;
                
                if (name2.equals("simulink"))
                    return 1;
                
            }
            
            // The sorted set treats a zero result as a duplicate, so the filename tie-break keeps
            // same-named products from different files apart.
            int nameComp = name1.compareTo(name2);
            if (nameComp == 0)
                return p1.getFilename(true).compareTo(p2.getFilename(true));
            else
                return nameComp;
        }

        private Integer getOrderInt(String category) {
            // Callers pass a lowercased category, so the lookup is effectively case-insensitive.
            if (iTypeOrder.containsKey(category))
                return (Integer) iTypeOrder.get(category.toLowerCase());
            else
                return iOther;
        }

    }

    /**
     * Keeps three views of the real products in step: path order, display order and lookup by
     * filename. Entries for product-level help addons live in the display set and in their own
     * list, grouped under their parent product.
     */
    private static class ProductInfoManager {

        private List         iProductsPathOrder    = new ArrayList();
        /**
         * Order and uniqueness come from DisplayOrderComparator.
         */
        private SortedSet    iProductsDisplayOrder = new TreeSet(new DisplayOrderComparator());
        private Map          iProductsByFilePath   = new HashMap();

        private List         iProdLevelAddons      = new ArrayList();
        /**
         * Maps a parent product to its addon entries so they can be removed along with it.
         */
        private Map          iAddonsByProduct      = new HashMap();

        /**
         * A null predecessor puts the product at the front of the path order.
         */
        private void addProductAfter(Product toAdd, Product before) {
            if (before == null)
                addProduct(0, toAdd);
            else
                addProduct(getPathPosition(before) + 1, toAdd);
        }

        private void addProduct(int pos, Product toAdd) {
            iProductsPathOrder.add(pos, toAdd);
            iProductsDisplayOrder.add(toAdd);
            iProductsByFilePath.put(toAdd.getFilename(), toAdd);

            // Each product-level help addon is turned into a separate display entry linked to its
            // parent.
            if (toAdd.getProductLevelHelpAddons() != null)
                for (HelpAddonItem addonItem : (List<HelpAddonItem>) toAdd.getProductLevelHelpAddons())
                    addProdLevelHelpAddon(toAdd, addonItem);
        }

        /**
         * Removes the product from all three views along with its addon entries; returns false for
         * an unknown filename.
         */
        private boolean removeProductByFilename(String filename) {
            Product removed = (Product) iProductsByFilePath.remove(filename);

            if (removed != null) {
                iProductsPathOrder.remove(removed);
                iProductsDisplayOrder.remove(removed);

                List addons = ((List) iAddonsByProduct.get(removed));
                if (addons != null)
                    for (Object addon : addons) {
                        iProdLevelAddons.remove(addon);
                        iProductsDisplayOrder.remove(addon);
                    }

                return true;
            }

            return false;
        }

        private void addProdLevelHelpAddon(Product parent, HelpAddonItem helpAddonItem) {
            // An entry with no filename and an ID of -1 whose help location is the addon's
            // location; setParent links it back to its product.
            Product prodLevelAddon = new Product(null, helpAddonItem.getName(), -1, helpAddonItem.getCategory(),
                                                helpAddonItem.getAppendCategoryToName(), null, helpAddonItem.getLocation(),
                                                null, null, null, null, null, null);
            prodLevelAddon.setParent(parent);
            iProdLevelAddons.add(prodLevelAddon);
            iProductsDisplayOrder.add(prodLevelAddon);
            List addons = (List) iAddonsByProduct.get(parent);
            if (addons == null) {
                addons = new ArrayList();
                iAddonsByProduct.put(parent, addons);
            }

            addons.add(prodLevelAddon);
        }

        private Collection getProductsInDisplayOrder() {
            return iProductsDisplayOrder;
        }

        private Product getProductByFilename(String filename) {
            return (Product) iProductsByFilePath.get(filename);
        }

        /**
         * Addon entries are placed after every real product. Example: with three products, the
         * addon at index 1 gets position 4.
         */
        private int getPathPosition(Product p) {
            int pathPos = iProductsPathOrder.indexOf(p);

            if (pathPos > -1)
                return pathPos;
            else
                return iProductsPathOrder.size() + iProdLevelAddons.indexOf(p);
        }

        /**
         * A live view of the map's keys, so callers must not remove products while iterating it.
         */
        private Collection getAllFilenames() {
            return iProductsByFilePath.keySet();
        }

        private int getNumFiles() {
            return iProductsByFilePath.size();
        }

        /**
         * The new product takes the old one's path position; returns false when nothing was loaded
         * from that file.
         */
        private boolean replaceProduct(String filename, Product newValue) {
            Product oldValue = (Product) iProductsByFilePath.get(filename);

            if (oldValue != null) {
                int pos = getPathPosition(oldValue);
                removeProductByFilename(oldValue.getFilename());
                addProduct(pos, newValue);
                return true;
            }

            return false;
        }

        /**
         * Empties the three product views.
         */
        private void removeAll() {
            iProductsByFilePath.clear();
            iProductsDisplayOrder.clear();
            iProductsPathOrder.clear();
        }

    }

    /**
     * Positions count the real products first and then the addon entries, as computed by the
     * manager.
     */
    public static int getPathPosition(Product p) {
        return sProductManager.getPathPosition(p);
    }

    /**
     * Turns one element into an item for parseList.
     */
    private static interface Parser<T> {

        public T parse(Element e);

    }

    //-------------- testing code - do not delete
    private static void initializeProductsForTesting(Vector xmlDirs) {

        // Switches to testing mode with a fresh manager; the given entries name info.xml files
        // themselves, and the Vector is kept by reference.
        sTesting = true;

        sProductManager = new ProductInfoManager();

        sTestingPath = xmlDirs;

        pathChanged();

    }
    private static Vector sTestingPath = null;
    /**
     * Adds an entry at the front or back of the testing path and rescans.
     */
    private static void addPathForTesting(String dir, boolean front) {

        if (sTestingPath == null)
            sTestingPath = new Vector();

        if (front == true)
            sTestingPath.add(0, dir);
        else
            sTestingPath.add(dir);

        pathChanged();
    }
    /**
     * Rescans only when a testing path exists.
     */
    private static void removePathForTesting(String dir) {
        if (sTestingPath != null) {
            sTestingPath.remove(dir);
            pathChanged();
        }
    }
    /**
     * Returns the testing path as an array, or an empty array when none is set.
     */
    private static String[] getTestingPath() {
        if (sTestingPath != null) {

            String[] array = (String[]) sTestingPath.toArray(new String[sTestingPath.size()]);
            return array;
        }

        return new String[0];

    }


    /**
     * Clears the products and leaves testing mode; the testing path itself is kept.
     */
    private static void cleanupForTesting() {

        sProductManager.removeAll();
        sTesting = false;

    }
    //-------------- testing code - do not delete


}

/*
 * Finds products by looking in each directory on the search path for an info.xml file, parsing
 * each file into a Product, and storing them in a shared ProductInfoManager. The manager orders
 * products three ways: by path position, by category then name, and in a grouping that puts
 * toolboxes with MATLAB and blocksets with Simulink. All state is static. Loading the class runs
 * getAllProductsInfo, which builds the single instance, and its constructor runs the first scan. A
 * path listener then reruns pathChanged on each path change, parsing only new files, dropping
 * products whose files left the path, and notifying InfoListeners.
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
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * <B>Summary:</B> Class contains static public functions for working with
 * info.xml files.
 */
public class ProductInfoUtils implements ErrorHandler {

    /**
     * Listeners told of product changes; notifyListenersToRefresh walks a copy of this vector.
     */
    private static Vector<InfoListener> sListeners = new Vector<InfoListener>();
    /**
     * Set once the path listener is added, so registerInfoListener adds it at most once through
     * this flag.
     */
    private static boolean sRegistered = false;
    /**
     * Set together with sRegistered; getAllProductsInfo only registers the path listener while
     * this is false and no files are loaded.
     */
    private static boolean sInitialized = false;
    /**
     * The single instance. It is created lazily and also serves as the SAX error handler given to
     * sDocBuilder.
     */
    private static ProductInfoUtils sPIU = null;

    private static Matlab sMatlab = null;
    private static ProductInfoManager sProductManager = new ProductInfoManager();
    /**
     * Built on first use in getDomDocument and reused for every later parse.
     */
    private static DocumentBuilder sDocBuilder = null;
    /**
     * Categories in the order they were first seen during parsing. Each category is kept once,
     * whether or not its products show items.
     */
    private static Vector<String> sCategories = new Vector<String>();
    /**
     * Subset of categories that have at least one product reporting items; only filled, never
     * pruned, when products are removed.
     */
    private static Vector<String> sRealCategories = new Vector<String>();
    /**
     * Maps a category to the icon of the first product parsed in it; later products in the same
     * category do not replace it.
     */
    private static Hashtable<String, String> sCategoriesIcons = new Hashtable<String, String>(13);

    /**
     * Guards parseFiles against re-entry; a call made while parsing is recorded in sParsePending
     * and replayed afterwards.
     */
    private static boolean sIsParsing = false;
    private static boolean sParsePending = false;

    /**
     * When true, pathChanged reads sTestingPath instead of the search path and treats each entry
     * as the info file itself.
     */
    private static boolean sTesting = false;
    private static Vector<String> sTestingPath = null;

    /**
     * Supplies the localized suffixes that appendCategoryToProductName adds for toolbox and
     * blockset names.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.util.productinfo.resources.RES_ProductInfo");

    /**
     * Cache from path directory to its localized info.xml path, or NO_FILE when the directory has
     * none. Insertion order follows the path, so its values give files in path order.
     */
    private static Map<String,String> sPath2FilenameMap = new LinkedHashMap<String,String>();

    static {
        // Runs at class load, so the first scan happens before any public method returns.
        getAllProductsInfo();
    }

    private ProductInfoUtils() {
        // Assigned before pathChanged runs so that getDomDocument, which builds the parser on
        // first use, receives this instance as its error handler rather than null.
        sPIU = this;
        if (sMatlab == null)
            if (Matlab.isMatlabAvailable())
                sMatlab = new Matlab();
        if (Matlab.isMatlabAvailable()) {
            // The first scan only runs when MATLAB is available. Without it, the manager stays
            // empty until a path event or a test call fills it.
            pathChanged();
        }
    }

    /**
     * Returns a one-element array holding this class's fully qualified name.
     */
    public static String[] getClassNames() {
        String[] s = {"com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils"};
        return s;
    }

    /**
     * Marker stored in the cache for directories without an info file; compact removes entries
     * holding it before parsing.
     */
    private static final String NO_FILE = "";

    /**
     * Rebuilds the directory cache, then either parses everything (empty manager) or reconciles
     * incrementally. In the incremental case it keeps products whose files are still present,
     * inserts new ones after the nearest preceding known product, and removes those whose files
     * vanished. Listeners are notified only if something was added or removed.
     */
    private static synchronized void pathChanged() {
        final String[] pathEntries;
        if (!sTesting)
            pathEntries = MatlabPath.getSearchPath();
        else
            pathEntries = getTestingPath();
        // the path may not be available yet
        if (pathEntries == null)
            return;
        
        // A fresh map is built each time so directories that left the path drop out of the cache.
        // Known directories reuse their cached filename without touching the file system.
        Map<String,String> tmp_path2FilenameMap = new LinkedHashMap<String, String>();
        for (String dir : pathEntries) {
            // A directory listed twice on the path keeps only its first position.
            if (tmp_path2FilenameMap.containsKey(dir))
                continue;
            String filename = sPath2FilenameMap.get(dir);
            if (filename == null) {
                // use localized filename
                File file = null;
                if (sTesting)
                    file = new File(dir);
                else
                    file = new File(dir, "info.xml");
                
                if (file.exists()) {
                    // On Windows the name is lowercased so later lookups by filename in the
                    // manager match regardless of case, for example "C:\\Tb\\info.xml" becomes
                    // "c:\\tb\\info.xml".
                    filename = FileUtils.getLocalizedFilename(file.getAbsolutePath());
                    if (PlatformInfo.isWindows())
                        filename = filename.toLowerCase();
                }
                else
                    filename = NO_FILE;
            }
            tmp_path2FilenameMap.put(dir, filename);
        }
        // The new cache replaces the old one only after every directory is resolved.
        sPath2FilenameMap = tmp_path2FilenameMap;

        List<Product> parsed = null;
        boolean refreshProducts = false;

        // compact leaves ordering the same
        Collection<String> filenames_lst = compact(tmp_path2FilenameMap.values());

        // With nothing loaded, every file goes through parseFiles in path order. That call can
        // return null if a parse is already running.
        if (sProductManager.getNumFiles() == 0) {
            refreshProducts = true;
            parsed = parseFiles(filenames_lst);
        } else {
            // find products already previously parsed and parse the new ones
            Product previous = null;
            // previous tracks the last product seen in path order. If files A, B and C are on the
            // path and only B is new, B is inserted right after A's path position.
            for (String filename : filenames_lst) {
                Product product = sProductManager.getProductByFilename(filename);
                if (product == null) {
                    product = parseFile(filename);
                    if (product != null) {
                        refreshProducts = true;
                        sProductManager.addProductAfter(product, previous);
                        previous = product;
                        if (parsed == null)
                            parsed = new ArrayList<Product>();
                        parsed.add(product);
                    }
                } else {
                    previous = product;
                }
            }

            // Unload removed products
            final Collection<String> old_filenames_lst = sProductManager.getAllFilenames();
            // Iterates over a copied array because removing through the manager changes the live
            // key set being read.
            for (String oldfilename : old_filenames_lst.toArray(new String[old_filenames_lst.size()])) {
                if (!filenames_lst.contains(oldfilename)) {
                    sProductManager.removeProductByFilename(oldfilename);
                    refreshProducts = true;
                }
            }
        }

        // Push changes out to the listeners
        if (refreshProducts)
            notifyListenersToRefresh();

        // Make sure the items of newly parsed products are read in
        if (parsed != null && !sTesting) {
            for (Product product : parsed)
                product.getItems();
        }
    }

    /**
     * Keeps the order of the input and drops NO_FILE entries; for example ["a/info.xml", NO_FILE,
     * "b/info.xml"] yields the two real files.
     */
    private static Collection<String> compact(Collection<String> files) {
        Collection<String> retFiles = new ArrayList<String>(files.size());
        for (String file : files)
            if (file != NO_FILE)
                retFiles.add(file);
        return retFiles;
    }

    /**
     * Parses one info file into a Product, or returns null when the XML cannot be read or lacks a
     * category or name. Paths in the file are resolved against the file's directory. Parsing also
     * records the category, its icon and whether it has display items.
     */
    private static Product parseFile(final String aFileName) {
	Product product = null;
        Document document = getDomDocument(aFileName);
        if (document != null) {
            String[] docInfo = findDocumentInfo(document);
            if (docInfo != null) {
                String category = docInfo[0];
                String name = docInfo[1];
                String productNameEndsWithType = docInfo[2];
                boolean productNameEndsWithTypeBool = true;
                // Only a case-insensitive "false" turns name suffixing off; any other value,
                // including an empty one, keeps it on.
                if (productNameEndsWithType.toLowerCase().equals(("false")))
                    productNameEndsWithTypeBool = false;
                File fileInfo = new File(aFileName);
                String parentDir = fileInfo.getParent();
                String icon = getAbsolutePath(docInfo[3], parentDir);

                String helpLocation = docInfo[4];
                // A leading slash or backslash is stripped so the location is treated as relative:
                // "/help/tb" becomes "help/tb" and then resolves under the file's directory.
                if ((helpLocation != null) &&
                    ((helpLocation.startsWith("/")) || (helpLocation.startsWith("\\")))) {
                  helpLocation = helpLocation.substring(1);
                }
                helpLocation = getAbsolutePath(helpLocation, parentDir);
                
                String helpContentsIcon = getAbsolutePath(docInfo[5], parentDir);

                int MathWorksID = -1;
                try {
                    // A non-numeric value leaves the ID at -1 after printing a warning.
                    MathWorksID = Integer.parseInt(docInfo[6]);
                } catch (NumberFormatException n) {
                    System.out.println("Warning: MathWorksID value in "+aFileName+" must be an integer.");
                }
                PrefPanelItem[] prefsPanelItems = findPrefsPanelInfo(fileInfo, document);
                String[] dialogPrefsPanelItems = findDialogPrefsPanelInfo(document);
                Element root = document.getDocumentElement();
                product = new Product(aFileName, name, MathWorksID,
                                      category, productNameEndsWithTypeBool, icon,
                                      helpLocation, helpContentsIcon, prefsPanelItems,
                                      dialogPrefsPanelItems, null, root);
                // Runs after the Product exists because help addons are attached to it, either as
                // product-level addons or as the regular addon array.
                findHelpAddonInfo(product, document, category, parentDir);
                if (!sCategories.contains(category)) {
                    sCategories.addElement(category);
                    sCategoriesIcons.put(category, icon);
                }
                if (!sRealCategories.contains(category) && product.hasItems()) {
                    sRealCategories.addElement(category);
                }
            }
        }
	return product;
    }
    
    /**
     * Parses each file in order and places each product. A file already in the manager keeps its
     * old path position through replaceProduct; otherwise the product goes right after the
     * previous one parsed. A nested call while parsing returns null and triggers one more
     * pathChanged at the end.
     */
    private static List<Product> parseFiles(Collection<String> filenames) {
	if (sIsParsing) {
            sParsePending = true;
	    return null;
	}
        sIsParsing = true;

        List<Product> products = new ArrayList<Product>();

        Product previous = null;
        for (String filename : filenames) {
            Product product = parseFile(filename);
            if (product != null) {
                if (!sProductManager.replaceProduct(filename, product))
                    sProductManager.addProductAfter(product, previous);
                previous = product;
                products.add(product);
            }
        }

        sIsParsing = false;
        if (sParsePending) {
            sParsePending = false;
            // Replays the path scan that arrived during parsing, so a path change made in that
            // window is not lost.
            pathChanged();
        }

        return products;
    }

    /**
     * Returns the parsed DOM or null. A missing file returns null silently, a parse error prints
     * the file name, and any other failure prints a stack trace.
     */
    private static Document getDomDocument(String aFileName) {
        Document document = null;
        try {
            if (sDocBuilder == null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                sDocBuilder = factory.newDocumentBuilder();
                sDocBuilder.setErrorHandler(sPIU);
            }

            InputSource in = null;
            try {
                in = new InputSource(new FileReader(aFileName));
                document = sDocBuilder.parse(in);
            } catch (SAXParseException e) {
                System.out.println("Could not parse the file: " + aFileName);
            } catch (FileNotFoundException f) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return document;
    }
    
    /**
     * Reads the root's direct children into a fixed seven-slot array: category, name, suffix flag,
     * icon, help location, help contents icon and ID. Returns null when category or name is empty.
     * Category comes from "type", falling back to "area".
     */
    private static String[] findDocumentInfo(Document aDocument) {
        String [] docInfo = new String[7];

        try {
            Element element = aDocument.getDocumentElement();

            String category = getValue(element, "type", "");
            if (category.equals(""))
                category = getValue(element, "area", "");
            String productNameEndsWithType = getValue(element, "product_name_ends_with_type", "true");
            String name = getValue(element, "name", "");
            String MathWorksID = getValue(element, "MathWorksID", "-1");
            String icon = getValue(element, "icon", "");
            String helpLocation = getValue(element, "help_location", "");
            String helpContentsIcon = getValue(element, "help_contents_icon", "");

	    if (category.length() == 0 || name.length() == 0)
	        return null;
            docInfo[0] = category;
            docInfo[1] = name;
            docInfo[2] = productNameEndsWithType;
            docInfo[3] = icon;
            docInfo[4] = helpLocation;
            docInfo[5] = helpContentsIcon;
            docInfo[6] = MathWorksID;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return docInfo;
    }

    /**
     * Collects the source text of each direct dialogpref_registrar child. Returns null when there
     * are none, and leaves a slot null when its element has no source.
     */
    private static String [] findDialogPrefsPanelInfo(Document aDocument) {
        Element rootElement = aDocument.getDocumentElement();
        String [] dialogPrefsPanelItems = null;
        Vector<Element> dialogPanelElements = new Vector<Element>();
        try {
            NodeList list = rootElement.getChildNodes();
            Node node;
            Element currentE;
            for (int i=0; i<list.getLength(); i++) {
                node = list.item(i);
                if (node instanceof Element) {
                    currentE = (Element)node;
                    if (currentE.getTagName().equals("dialogpref_registrar")) {
                        dialogPanelElements.addElement(currentE);
                    }
                }
            }
            int numElements = dialogPanelElements.size();
            String source;
            if (numElements > 0) {
                dialogPrefsPanelItems = new String [numElements];
                for (int i=0; i<numElements; i++) {
                    source = getValue(dialogPanelElements.elementAt(i),
                                      "source", null);
                    if (source != null) {
                        dialogPrefsPanelItems[i] = source;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialogPrefsPanelItems;
    }

    /**
     * Maps one matched element to a value for parseList.
     */
    private interface Parser<T> {
        T parse(Element element);
    }
    /**
     * Gathers direct children of container with the given tag, maps each through itemParser, and
     * copies them into an array of type's component type, as List.toArray does.
     */
    private static <T> T[] parseList(Element container, String tagName, T[] type, Parser<T> itemParser) {
        final List<T> items = new LinkedList<T>();
        final NodeList nodes = container.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node item = nodes.item(i);
            if (item instanceof Element) {
                final Element element = (Element)item;
                if (element.getTagName().equals(tagName)) {
                    items.add(itemParser.parse(element));
                }
            }
        }
        return items.toArray(type);
    }

    /**
     * getElementsByTagName returns all descendants, so the parent check keeps only direct
     * children. The first such child with content gives its first child's value. For example,
     * <name>Foo</name> yields "Foo", while an empty <name/> is skipped and may lead to
     * defaultValue.
     */
    static String getValue(Element e, String tagName, String defaultValue) {
        NodeList nodes = e.getElementsByTagName(tagName);
        if (nodes != null) {
            for (int i=0; i<nodes.getLength(); i++) {
                if (nodes.item(i) != null &&
                    nodes.item(i).getParentNode().equals(e)) {
                    if (nodes.item(i).getFirstChild() != null)
                        return nodes.item(i).getFirstChild().getNodeValue();
                }
            }
        }
        return defaultValue;
    }

    private static PrefPanelItem [] findPrefsPanelInfo(File aFileInfo, Document aDocument) {
        Element rootElement = aDocument.getDocumentElement();
        return getPrefPanelItems(aFileInfo, rootElement);
    }
    
    /**
     * Builds one item per direct preference_panel child, then recurses into that child so nested
     * preference_panel elements become its subpanels. Returns null when the element has no such
     * children.
     */
    private static PrefPanelItem [] getPrefPanelItems(File aFileInfo, Element aParentElement) {
        PrefPanelItem [] prefsPanelItems = null;
        Vector<Element> prefsElements = new Vector<Element>();
	try {
	    NodeList list = aParentElement.getChildNodes();
	    Node node;
	    Element currentE;
	    for (int i=0; i<list.getLength(); i++) {
		node = list.item(i);
		if (node instanceof Element) {
		    currentE = (Element)node;
		    if (currentE.getTagName().equals("preference_panel")) {
			prefsElements.addElement(currentE);
		    }
		}
	    }
	    int numElements = prefsElements.size();
	    PrefPanelItem [] subPrefsItems = null;
	    String label, source;
	    if (numElements > 0) {
		prefsPanelItems = new PrefPanelItem [numElements];
		for (int i=0; i<numElements; i++) {
		    currentE = prefsElements.elementAt(i);
		    label = getValue(currentE, "label", null);
		    source = getValue(currentE, "source", null);
		    if (label != null && source != null) {
			prefsPanelItems[i] = new PrefPanelItem(aFileInfo, label, source);
		    }
		    
		    // Now find subpanels
		    subPrefsItems = getPrefPanelItems(aFileInfo, currentE);
		    if (subPrefsItems != null) {
			for (PrefPanelItem subitem : subPrefsItems)
			    prefsPanelItems[i].addSubpanelItem(subitem);
		    }
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
        return prefsPanelItems;
    }

    /**
     * Scans the whole document, not only the root's children, for help_addon elements with text
     * content. The text is resolved as a path. The name, category and suffix attributes override
     * the product's values. Addons marked productlevel="true" go to the product's product-level
     * list, and the rest are collected and set as one array.
     */
    private static void findHelpAddonInfo(Product p, Document document, String category, String parentDir) {
        try {
            NodeList addonNodeList = document.getElementsByTagName("help_addon");
            if (addonNodeList != null) {
                Vector<HelpAddonItem> helpAddons = new Vector<HelpAddonItem>();
                for (int i = 0; i < addonNodeList.getLength(); i++) {
                    Node addonNode = addonNodeList.item(i);
                    if (addonNode.getFirstChild() != null) {
                        NamedNodeMap addonNodeMap = addonNode.getAttributes();
                        if (addonNodeMap != null) {
                            String location = getAbsolutePath(addonNode.getFirstChild().getNodeValue().trim(), parentDir);
                            String name = "";
                            Node avpair = addonNodeMap.getNamedItem("name");
                            if (avpair != null) {
                                name = avpair.getNodeValue();
                            }
                            String tmpCategory = category;
                            avpair = addonNodeMap.getNamedItem("category");
                            if (avpair != null) {
                                tmpCategory = avpair.getNodeValue();
                            }
                            String append = category;
                            avpair = addonNodeMap.getNamedItem("product_name_ends_with_type");
                            if (avpair != null) {
                                append = avpair.getNodeValue();
                            }
                            boolean productNameEndsWithTypeBool = true;
                            // As in parseFile, only a case-insensitive "false" disables the
                            // suffix; with no attribute the category string is tested, so the
                            // suffix stays on unless the category is "false".
                            if (append.toLowerCase().equals(("false")))
                                productNameEndsWithTypeBool = false;
                            boolean addedHelpAddonItem = false;
                            avpair = addonNodeMap.getNamedItem("productlevel");
                            if ((avpair != null) && (avpair.getNodeValue().equals("true"))) {
                                p.addProductLevelHelpAddon(new HelpAddonItem(location, name, tmpCategory, productNameEndsWithTypeBool, addedHelpAddonItem));
                                // Marks the item as placed so it is not also added to the regular
                                // addon list below.
                                addedHelpAddonItem = true;
                            }
                            if (!addedHelpAddonItem) {
                                helpAddons.addElement(new HelpAddonItem(location, name, tmpCategory, productNameEndsWithTypeBool, addedHelpAddonItem));
                            }
                        }
                    }
                }
                int numHelpAddonItems = helpAddons.size();
                // The regular addon array is set only when at least one non-product-level addon
                // was found.
                if (numHelpAddonItems > 0) {
                    p.setHelpAddonItems(helpAddons.toArray(new HelpAddonItem[numHelpAddonItems]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Turns a "$"-separated token into a path under the MATLAB root, using a fixed root when
     * MATLAB is not available. For example, "$toolbox$signal" becomes root + "/toolbox/signal".
     */
    public static String getToolboxDirectory(final String aString) {
        String mlroot = "S:/A/matlab";
        
        if (Matlab.isMatlabAvailable())
            mlroot = Matlab.matlabRoot();
        
        return mlroot + aString.replace('$', '/');
    }

    /**
     * Resolves a path from an info file. A trailing "/info.xml" or "\\info.xml" is first removed
     * from the parent. "$toolbox" and "$docroot" prefixes map to install and doc roots. "." means
     * the parent directory itself. Paths starting with ".." and relative or nonexistent paths are
     * appended to the parent. Every result, including the empty string, passes through
     * FileUtils.getLocalizedFilename.
     */
    static String getAbsolutePath(String aPath, String aParentDir) {
        // strip a trailing info.xml
        final String info = "/info.xml";
        if (aParentDir.endsWith(info) || aParentDir.endsWith("\\"+info.substring(1)))
            aParentDir = aParentDir.substring(0, aParentDir.length()-info.length());

        if (aPath.startsWith("$toolbox")) {
            aPath = getToolboxDirectory(aPath);
        } else if (aPath.startsWith("$docroot")) {
            String helpRoot = "S:/A/matlab/help";
            if (Matlab.isMatlabAvailable())
                helpRoot = MLHelpServices.getDocRoot();
            // "$docroot/tb/x.html" keeps "/tb/x.html" after the eight-character prefix and is
            // appended to the doc root.
            aPath = helpRoot+aPath.substring(8); // strip the "$docroot" prefix
        } else if (!aPath.equals("")) {
            if (aPath.equals(".")) {   // product-level help addons
                aPath = aParentDir;
            } else if (aPath.startsWith("../") || aPath.startsWith("..\\")) {
                aPath = aParentDir + "/" + aPath;
            } else {
                File tmp = new File(aPath);
                // An absolute path is kept only if it exists on disk; otherwise it is joined to
                // the parent as if relative.
                if ((!tmp.isAbsolute()) || (!tmp.exists())) {
                    aPath = aParentDir + "/" + aPath;
                }
            }
        }

        aPath = FileUtils.getLocalizedFilename(aPath); // normalize string
        
        return aPath;
    }

    /**
     * Case-insensitive exact name match; returns the first match in display order, or null. A
     * manager with no files triggers getAllProductsInfo first.
     */
    public static Product getProductByName(String aProductName) {
        String lcProductName = aProductName.toLowerCase();
        String lcCurrProductName;

        if (sProductManager.getNumFiles() == 0)
            getAllProductsInfo();

	for (Product product : sProductManager.getProductsInDisplayOrder()) {
            if (product != null) {
		if (product.getName() != null) {
		    lcCurrProductName = product.getName().toLowerCase();
		    if (lcCurrProductName.equals(lcProductName)) {
			return product;
		    }
		}
	    }
	}
        return null;
    }

    /**
     * Flattens every product's dialog preference registrants, in display order, into one raw
     * vector.
     */
    public static Vector getDialogPanelRegistrants() {
        Vector panelRegistrants = new Vector();
        String [] panelNames;

        if (sProductManager.getNumFiles() == 0)
            getAllProductsInfo();

	for (Product product : sProductManager.getProductsInDisplayOrder()) {
	    panelNames = product.getDialogPrefsPanelItems();
	    if (panelNames != null) {
		for (String panelName : panelNames)
		    panelRegistrants.addElement(panelName);
	    }
	}
        return panelRegistrants;
    }

    /**
     * Collects each product's top-level panel items; subpanels stay attached to their parent items
     * rather than listed separately.
     */
    public static Vector getAllPrefPanels() {
        Vector prefsPanels = new Vector();
        PrefPanelItem [] prefPanelItems;
	if (sProductManager.getNumFiles() == 0)
	    getAllProductsInfo();
	for (Product product : sProductManager.getProductsInDisplayOrder()) {
	    prefPanelItems = product.getPrefsPanelItems();
	    if (prefPanelItems != null) {
		for (PrefPanelItem item : prefPanelItems)
		    prefsPanels.addElement(item);
	    }
	}
	return prefsPanels;
    }

    public static void clearAndReparseProducts() {
        if (Matlab.isMatlabAvailable()) {
            // Emptying the manager makes pathChanged take its full-parse branch. The directory
            // cache is kept, so only the files are read again.
            sProductManager.removeAll();
            pathChanged(); // this will get the info files
        }
    }

    /**
     * Returns a fresh array of products in display order. The first call builds the instance,
     * which performs the first scan, and then registers for path changes when nothing has
     * registered yet and no files are loaded.
     */
    public static Product [] getAllProductsInfo() {
	if (sPIU == null)
	    sPIU = new ProductInfoUtils();
        if (!sInitialized && sProductManager.getNumFiles() == 0) {
            if (Matlab.isMatlabAvailable()) {
                registerWithPathListener();
            }
        }
        return sProductManager.getProductsInDisplayOrder().toArray(new Product[0]);
    }

    /**
     * Same setup as getAllProductsInfo, but the array follows the grouped order where toolboxes
     * sort with MATLAB and blocksets with Simulink.
     */
    public static Product [] getAllProductsInMatlabSimulinkGroupInfo() {
	if (sPIU == null)
	    sPIU = new ProductInfoUtils();
        if (!sInitialized && sProductManager.getNumFiles() == 0) {
            if (Matlab.isMatlabAvailable()) {
                registerWithPathListener();
            }
        }
        return sProductManager.getProductsInMatlabSimulinkGroupOrder().toArray(new Product[0]);
    }

    /**
     * Compares categories ignoring case, so "Toolbox" matches products whose category is
     * "toolbox".
     */
    public static boolean areaContainsProducts(String anArea) {
	Product [] products = getAllProductsInfo();
	for (Product product : products) {
	    if (product.getCategory().equalsIgnoreCase(anArea))
		return true;
	}
	return false;
    }

    public static boolean isProductInstalled(String aProductName) {
        return (getProductByName(aProductName) != null);
    }

    /**
     * Returns a shallow copy so callers cannot change the shared category vector.
     */
    public static Vector getCategories() {
        if (sProductManager.getNumFiles() == 0)
            getAllProductsInfo();
        return (Vector)sCategories.clone();
    }

    public static Vector getCategoriesWithDisplayItems() {
        if (sProductManager.getNumFiles() == 0)
            getAllProductsInfo();
        return (Vector)sRealCategories.clone();
    }

    /**
     * Returns null for a category no parsed product has used.
     */
    public static String getIconLocationForCategory(String aCategory) {
        return sCategoriesIcons.get(aCategory);
    }

    private static void registerWithPathListener() {
        sRegistered = true;
	sInitialized = true;
	// After this, every path change runs pathChanged through PathActionListener.
	MatlabPath.addActionListener(new PathActionListener());
    }

    public static void registerInfoListener(final InfoListener aListener) {
        if (!sRegistered) {
            registerWithPathListener();
        }
        // The same listener added twice is kept twice and is notified twice per change.
        sListeners.add(aListener);
    }

    public static void unregisterInfoListener(final InfoListener aListener) {
        sListeners.remove(aListener);
    }

    /**
     * Iterates over a copy so listeners may register or unregister during the callback. Each
     * listener gets its own array built from display order.
     */
    private static void notifyListenersToRefresh() {
        // Tell the listeners
        final Iterator iter = new ArrayList<InfoListener>(sListeners).iterator();
        while(iter.hasNext()) {
            ((InfoListener)iter.next()).infoChanged(sProductManager.getProductsInDisplayOrder().toArray(new Product[0]));
        }
    }

    private static class PathActionListener implements ActionListener {
        public void actionPerformed(ActionEvent aEvent) {
            // Ensures the instance exists, and with it the parser's error handler, before
            // rescanning.
            if (sPIU == null)
                sPIU = new ProductInfoUtils();
            pathChanged();
        }
    }

    // This is from ErrorHandler interface.  PIU implements it
    public void error(SAXParseException e) { System.out.println(e.getLocalizedMessage()); }
    /**
     * Error callbacks print the parser's message to standard output.
     */
    public void fatalError(SAXParseException e) { System.out.println(e.getLocalizedMessage()); }
    public void warning(SAXParseException e) { System.out.println(e.getLocalizedMessage()); }

    public static int getPathPosition(Product product) {
        return sProductManager.getPathPosition(product);
    }
    
    /**
     * Only the exact lowercase categories "toolbox" and "blockset" add a localized suffix; any
     * other category returns the name unchanged.
     */
    public static String appendCategoryToProductName(String name, String category) {
        if (category.equals("toolbox")) {
            return name+" "+sRes.getString("product.toolbox");
        }
        if (category.equals("blockset")) {
            return name+" "+sRes.getString("product.blockset");
        }
        return name;
    }

    /**
     * Keeps path order, display order, grouped order and a filename index in step for file-backed
     * products. Product-level help addons also enter both sorted sets and iProdLevelAddons, but
     * not the path list or index, so getNumFiles counts only products backed by a file.
     */
    private static class ProductInfoManager {
        private List<Product> iProductsPathOrder;
        private SortedSet<Product> iProductsDisplayOrder; // Ordered by type, then name
        private SortedSet<Product> iMatlabSimulinkGroupOrder; // similar to iDisplayOrder, but combine toolboxes and blocksets with MATLAB and Simulink respectively
        private Map<String,Product> iProductsByFilePath;

        private List<Product> iProdLevelAddons; // HelpAddonItems that we want to displays like regular products
        private Map<Product,List<Product>> iAddonsByProduct; // to repair iProdLevelAddons

        private ProductInfoManager() {
            iProductsPathOrder = new ArrayList<Product>();
            // TreeSet treats products that compare as 0 as the same and keeps only one of them.
            iProductsDisplayOrder = new TreeSet<Product>(new DisplayOrderComparator());
            iMatlabSimulinkGroupOrder = new TreeSet<Product>(new MatlabSimulinkGroupOrderComparator());
            iProductsByFilePath = new HashMap<String, Product>();
            iProdLevelAddons = new ArrayList<Product>();
            iAddonsByProduct = new HashMap<Product, List<Product>>();
        }

        // previous may be null; the product is then added first
        private void addProductAfter(final Product product, final Product previous) {
            if (previous == null)
                addProduct(0, product);
            else
                addProduct(getPathPosition(previous)+1, product);
        }
        /**
         * Inserting at pathPosition shifts later products down one, then adds synthetic products
         * for each product-level help addon.
         */
        private void addProduct(final int pathPosition, final Product product) {
            iProductsPathOrder.add(pathPosition, product);
            iProductsDisplayOrder.add(product);
            iMatlabSimulinkGroupOrder.add(product);
            iProductsByFilePath.put(product.getFilename(), product);
            if (product.getProductLevelHelpAddons() != null) {
                for (HelpAddonItem item : product.getProductLevelHelpAddons())
                    addProdLevelHelpAddon(product, item);
            }
        }
        /**
         * Removes the product from every structure, along with any addon products created for it.
         * Returns false when no product has that filename.
         */
        private boolean removeProductByFilename(final String filename) {
            final Product product = iProductsByFilePath.remove(filename);
            if (product != null) {
                iProductsPathOrder.remove(product);
                iProductsDisplayOrder.remove(product);
                iMatlabSimulinkGroupOrder.remove(product);
                final List<Product> products = iAddonsByProduct.get(product);
                if (products != null) {
                    for (Product itemProd : products) {
                        iProdLevelAddons.remove(itemProd);
                        iMatlabSimulinkGroupOrder.remove(itemProd);
                        iProductsDisplayOrder.remove(itemProd);
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        /**
         * Wraps the addon as a Product with no filename and ID -1, parented to its product.
         * iAddonsByProduct records it so removing the parent also removes it.
         */
        private void addProdLevelHelpAddon(Product parent, HelpAddonItem item) {
            final Product itemProd = new Product(null/*filename*/, item.getName(), -1 /*MathWorksID*/,
                                           item.getCategory(), item.getAppendCategoryToName(),
                                           null, item.getLocation(),
                                           null, null, null, null, null);
            itemProd.setParent(parent);
            iProdLevelAddons.add(itemProd);
            iMatlabSimulinkGroupOrder.add(itemProd);
            iProductsDisplayOrder.add(itemProd);
            List<Product> products = iAddonsByProduct.get(parent);
            if (products == null) {
                products = new ArrayList<Product>();
                iAddonsByProduct.put(parent, products);
            }
            products.add(itemProd);
        }
        private Collection<Product> getProductsInDisplayOrder() { return iProductsDisplayOrder; }
        private Collection<Product> getProductsInMatlabSimulinkGroupOrder() { return iMatlabSimulinkGroupOrder; }
        private Product getProductByFilename(String filename) { return iProductsByFilePath.get(filename); }
        /**
         * Path products return their list index. With three path products, the second addon
         * product gets 3 + 1 = 4.
         */
        private int getPathPosition(Product product) {
            // product-level help addons are positioned after all path products
            int index = iProductsPathOrder.indexOf(product);
            if (index > -1)
                return index;
            return iProductsPathOrder.size() + iProdLevelAddons.indexOf(product);
        }
        private Collection getAllFilenames() { return iProductsByFilePath.keySet(); }
        private int getNumFiles() { return iProductsByFilePath.size(); }
        /**
         * Keeps the old product's path position: it removes the old entry, including its addons,
         * then inserts the new product at that index with its own addons.
         */
        private boolean replaceProduct(String filename, Product product) {
            final Product old = iProductsByFilePath.get(filename);
            if (old != null) {
                final int position = getPathPosition(old);
                removeProductByFilename(old.getFilename());
                addProduct(position, product);
                return true;
            } else {
                return false;
            }
        }
        private void removeAll()
        {
            iProductsByFilePath.clear();
            iProductsDisplayOrder.clear();
            iProductsPathOrder.clear();
            iMatlabSimulinkGroupOrder.clear();
        }
    }

    private enum TypeOrder { MATLAB_TYPE, TOOLBOX_TYPE, SIMULINK_TYPE, BLOCKSET_TYPE, LINKS_TYPE, OTHER_TYPE}

    private static class DisplayOrderComparator implements Comparator<Product> {
        public int compare(Product p1, Product p2) {
            return compareTwoProducts(p1, p2, false);
        }
    }

    private static class MatlabSimulinkGroupOrderComparator implements Comparator<Product> {
        public int compare(Product p1, Product p2) {
            return compareTwoProducts(p1, p2, true);
        }
    }

    /**
     * Orders products first by category rank (MATLAB, toolbox, Simulink, blockset, links, then
     * anything else), then within MATLAB and Simulink puts the product of that exact name first,
     * then orders by lowercase name. In grouped mode, toolbox and blockset are first renamed to
     * matlab and simulink. So in grouped mode a toolbox "Control" sorts after the product named
     * "MATLAB" but before a Simulink product.
     */
    private static int compareTwoProducts(Product p1, Product p2, boolean combineToolboxWithMatlabAndBlocksetWithSimulink) {
        String c1 = p1.getCategory().toLowerCase();
        String c2 = p2.getCategory().toLowerCase();

        if (combineToolboxWithMatlabAndBlocksetWithSimulink) {
            c1 = getMatlabOrSimulinkType(c1);
            c2 = getMatlabOrSimulinkType(c2);
        }
        
        final TypeOrder o1 = getTypeOrder(c1);
        final TypeOrder o2 = getTypeOrder(c2);

	int comp = o1.compareTo(o2);
	if (comp != 0)
	    return comp;

	String s1 = p1.getName().toLowerCase();
	String s2 = p2.getName().toLowerCase();

	// c1 equals c2 here, since equal ranks imply the same category string for the two named
	// categories.
	if (c1.equals("matlab")) {
	    if (s1.equals("matlab"))
		return s2.equals("matlab") ? 0 : -1;
	    else if (s2.equals("matlab"))
		return 1;
	} else if (c1.equals("simulink")) {
	    if (s1.equals("simulink"))
		return s2.equals("simulink") ? 0 : -1;
	    else if (s2.equals("simulink"))
		return 1;
	}
	comp = s1.compareTo(s2);
  
        // names can be equal, so fall back to the filenames
        if (comp == 0) {
          return p1.getFilename(true).compareTo(p2.getFilename(true));
        }

        return comp;
    }

    /**
     * Builds the enum name from the category, so "links" gives LINKS_TYPE. Any category without a
     * matching constant falls back to OTHER_TYPE.
     */
    private static TypeOrder getTypeOrder(String type){
        try {
            return TypeOrder.valueOf(type.toUpperCase() + "_TYPE");
        }
        catch(Exception e) {
            return TypeOrder.OTHER_TYPE;
        }    
    }

    private static String getMatlabOrSimulinkType(String type) {
        if (type.equals("toolbox")) {
            type = "matlab";
        } else if (type.equals("blockset")) {
            type = "simulink";
        }
        return type;
    }

    // Testing Tasks
    private static void initializeProductsForTesting(Vector<String> path) {
        sTesting = true;
        sProductManager = new ProductInfoManager();
        sTestingPath = path;
        pathChanged();
    }
    /**
     * Adds an entry at the front or the end of the test path and rescans, which runs the same
     * incremental logic as a real path change.
     */
    private static void addPathForTesting(String filename, boolean addToStart) {
        if (sTestingPath == null)
            sTestingPath = new Vector<String>();
        if (addToStart)
            sTestingPath.add(0, filename);
        else
            sTestingPath.add(filename);
        pathChanged();
    }
    private static void removePathForTesting(String filename) {
        if (sTestingPath != null) {
            sTestingPath.remove(filename);
            pathChanged();
        }
    }
    /**
     * Returns an empty array rather than null when no test path is set, so pathChanged still runs
     * and finds no files.
     */
    private static String [] getTestingPath() {
        if (sTestingPath != null)
            return sTestingPath.toArray(new String[sTestingPath.size()]);
        else
            return new String[0];
    }
    /**
     * Empties the manager and leaves test mode; the test path and directory cache are kept.
     */
    private static void cleanupForTesting() {
        sProductManager.removeAll();
        sTesting = false;
    }
}

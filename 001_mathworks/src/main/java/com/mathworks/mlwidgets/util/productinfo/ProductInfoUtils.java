package com.mathworks.mlwidgets.util.productinfo;

import com.mathworks.fileutils.MatlabPath;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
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

public class ProductInfoUtils implements ErrorHandler {
    private static Vector<InfoListener> sListeners = new Vector<InfoListener>();

    private static boolean sRegistered = false;
    private static boolean sInitialized = false;
    
    private static ProductInfoUtils sPIU;

    private static Matlab sMatlab;

    private static ProductInfoManager sProductManager = new ProductInfoManager();
    private static final Map<Product, ProjectPluginItem[]> sProjectPlugins = new java.util.WeakHashMap<Product, ProjectPluginItem[]>();

    private static DocumentBuilder sDocBuilder;

    private static Vector<String> sCategories = new Vector<String>();

    private static Vector<String> sRealCategories = new Vector<String>();

    private static Hashtable<String,String> sCategoriesIcons = new Hashtable<String,String>(13);

    /**
     * A boolean indicating it is currently reading info.xml files!
     *
     */
    private static boolean sIsParsing = false;

    /**
     * A flag specifying that parsing of files is being requested, but is deferred
     * until the current parse is finished.
     */
    private static boolean sParsePending = false;

    private static boolean sStandaloneMode = false;

    private static Vector<String> sStandaloneProductList = null;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.util.productinfo.resources.RES_ProductInfo");


    /*
      We add MathWorks product locations during pathChanged() and created a 
      LinkedHashMap of filenames (info.xml) for each product location based
      on the order in the path returned by Matlab.
      
      We use a LinkedHashMap here to make it very fast to compare the
      ordered lists of products from new and old paths. The value in the
      map is the info.xml filename, or NO_FILE if the location has none.
     */
    private static Map<String, String> sPath2FilenameMap = new LinkedHashMap<String, String>();
    
    private static final String NO_FILE = "";
    
    private static Map<String, String> errorInFile = new HashMap<String, String>();    
    
    static {
        // Loading the class builds the singleton. Its constructor parses the search path when
        // MATLAB is available, so product data is ready before any static accessor runs.
        getAllProductsInfo();
    }

    private ProductInfoUtils() {
        // sPIU is assigned before pathChanged() runs, because getDomDocument() installs sPIU as
        // the parser's error handler the first time it builds the DocumentBuilder.
        sPIU = this;

        if (sMatlab == null && Matlab.isMatlabAvailable()) {
            sMatlab = new Matlab();
        }
        
        if (Matlab.isMatlabAvailable()) {
            pathChanged();
        }      
    }

    /**
     * Returns an array of all class names which need
     * to be shutdown in a deterministic manner.
     * @return The requested array of class names.   */
    public static String[] getClassNames() {
        return new String[] { "com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils" };
    }

    private static synchronized void pathChanged() {

        /*
         * Get the search path; duplicate entries are skipped below so each
         * location is considered only once, in the order defined by the path.
         */
        String[] path = sStandaloneMode ? getTestingPath() : getSearchPath();
        // With no path there is no change, and the existing products are kept.
        if (path == null) {
            return;
        }
        
        /*
         * Build a new LinkedHashMap of product locations in path, initialized with
         * filename info.xml (if it exists) for each location.
         */
        Map<String, String> filesInPath = new LinkedHashMap<String, String>();
        for (String pathEntry : path) {
            // The first occurrence of a path entry wins, so a duplicate later on the path neither
            // changes order nor adds a second product.
            if (!filesInPath.containsKey(pathEntry)) {
                // get the filename from the existing map if possible
                String filename = sPath2FilenameMap.get(pathEntry);
                
                // otherwise get the filename from the filesystem
                if (filename == null) {                
                    File prodInfoFile;
                    // In standalone mode each "path entry" is already the full info.xml path, not
                    // a directory.
                    if (sStandaloneMode) {
                        // For testing, the path position IS the info filename
                        prodInfoFile = new File(pathEntry);
                    } else {
                        prodInfoFile = new File(pathEntry, "info.xml");
                    }
                    if (prodInfoFile.exists()) {
                        // Resolves a localized variant of info.xml for the active help language.
                        // That name, not the plain info.xml path, becomes the key used to look up
                        // and remove products.
                        filename = FileUtils.getLocalizedFilename(prodInfoFile.getAbsolutePath(),
                                HelpUtils.getActiveLanguageLocale().getLocaleForLangLocaleString());
                        // Windows file names are case-insensitive
                        if (PlatformInfo.isWindows()) {
                            // Lower-cased so that entries differing only in case map to the same
                            // product key on Windows.
                            filename = filename.toLowerCase();
                        }
                    } else {
                        // NO_FILE marks locations without info.xml. Remembering them avoids
                        // another exists() check, and compact() drops them before parsing.
                        filename = NO_FILE;
                    }
                }
                
                filesInPath.put(pathEntry, filename);
            }
        }
        
        // Update the list of product locations and potentially files.
        sPath2FilenameMap = filesInPath;

        List<Product> addedProductsList = null;
        boolean productsListChanged = false;        
        // Only locations that actually have an info.xml take part, in path order.
        Collection<String> files = compact(sPath2FilenameMap.values());
        // With nothing loaded yet, everything is parsed in one pass and listeners are told even if
        // no file parsed.
        if (sProductManager.getNumFiles() == 0) {
            /*
             * We don't have products yet, parse them and if parseFiles needed
             * to parse there will be information to notify listeners.
             */
            productsListChanged = true;
            addedProductsList = parseFiles(files);
        } else {
            Product lastProduct = null;

            // Add products for files not yet known, placing each one after
            // the previous product on the path, and collect them in addedProductsList.
            for (String file : files) {
                Product product = sProductManager.getProductByFilename(file);
                if (product == null) {
                    // Files that fail to parse return null and are skipped. They are tried again
                    // on the next path change because they never enter the manager.
                    if ((product = parseFile(file)) != null) {
                        productsListChanged = true;
                        sProductManager.addProductAfter(product, lastProduct);
                        lastProduct = product;
                        if (addedProductsList == null) {
                            addedProductsList = new ArrayList<Product>();
                        }
                        addedProductsList.add(product);
                    }
                } else {
                    // Known products still advance lastProduct, so a new product lands right after
                    // whichever product precedes it on the path.
                    lastProduct = product;
                }
            }

            // Remove products that are in product list but not in files list
            String[] filePaths = sProductManager.getAllFilenames().toArray(
                    new String[sProductManager.getNumFiles()]);
            for (String filePath : filePaths) {
                // A product whose file is no longer on the path is dropped together with its
                // product-level addons.
                if (!files.contains(filePath)) {
                    sProductManager.removeProductByFilename(filePath);
                    productsListChanged = true;
                }
            }
        }

        if (productsListChanged) {
            // Listeners get the new display-order list once per change, before the new products'
            // items are loaded below.
            notifyListenersToRefresh();
        }

        if (addedProductsList != null && !sStandaloneMode) {
            for (Product newProduct : addedProductsList) {
                // Loads the items of newly added products eagerly. Standalone mode skips this.
                newProduct.getItems();
            }
        }
    }


    private static String[] getSearchPath() {
        List<File> path = MatlabPath.getSearchPathFiles();
        String[] result = new String[path.size()];
        for (int i = 0; i < path.size(); i++) {
            result[i] = path.get(i).getAbsolutePath();
        }
        return result;
    }
    
    private static Collection<String> compact(Collection<String> files) {
        Collection<String> compactedFiles = new ArrayList<String>(files.size());
        // Iterates over a copy of the collection, so the source map's view is not walked directly.
        for (String filename : new ArrayList<String>(files)) {
            if (!filename.equals(NO_FILE)) {
                compactedFiles.add(filename);
            }
        }
        
        return compactedFiles;
    }    

    /**
     * Create and return a Product object based on the contents of an info.xml
     * file.  Null is returned for unparsable input or when the type/area or
     * name tag is missing.
     */
    private static Product parseFile(String fullFilePath) {
        Product product = null;
        Document doc = getDomDocument(fullFilePath);
        if (doc != null) {
            String[] elementValues = findDocumentInfo(doc);
            if (elementValues != null) {
                String category = elementValues[0];
                String name = elementValues[1];
                String p_n_e_w_type_str = elementValues[2];
                boolean productNameEndsWithType = true;
                // Only "false", in any case, turns the flag off. Any other value, including the
                // default "true", leaves it on.
                if (p_n_e_w_type_str.toLowerCase().equals("false")) {
                    productNameEndsWithType = false;
                }
                File file = new File(fullFilePath);
                String infoDir = file.getParent();
                String icon = getAbsolutePath(elementValues[3], infoDir);
                String helpLocation = elementValues[4];
                if (helpLocation != null &&
                    (helpLocation.startsWith("/") || helpLocation.startsWith("\\"))) {
                    // One leading slash or backslash is removed before resolving. For example,
                    // "/help/x" becomes "help/x", which is then treated as relative to the
                    // info.xml directory.
                    helpLocation = helpLocation.substring(1);
                }
                String absHelpLocation = getAbsolutePath(helpLocation, infoDir);
                String helpContentsIcon = getAbsolutePath(elementValues[5], infoDir);
                
                String mathWorksId = elementValues[6];
                // Stays -1 when the MathWorksID tag is missing (its default is "-1") or its value
                // is not an integer.
                int mwId = -1;
                try {
                    mwId = Integer.parseInt(mathWorksId);
                } catch (NumberFormatException e) {
                    System.out.println("Warning: MathWorksID value in " + fullFilePath + " must be an integer.");
                }

                PrefPanelItem[] prefsPanelItems = findPrefsPanelInfo(file, doc);
                String[] dialogPrefsPanelItems = findDialogPrefsPanelInfo(doc);
                Element docElement = doc.getDocumentElement();
                product = new Product(fullFilePath, name, mwId, category, productNameEndsWithType, icon, absHelpLocation, helpContentsIcon,
                                      prefsPanelItems, dialogPrefsPanelItems, null, docElement);
                
                findHelpAddonInfo(product, doc, category, infoDir);
                sProjectPlugins.put(product, findProjectPlugins(doc, name));

                String tbDocRoot = "$docroot/toolbox/";
                // For "$docroot/toolbox/signal", the doc dir becomes "signal". The MATLAB techdoc
                // root maps to "matlab".
                if (helpLocation.startsWith(tbDocRoot)) {
                    product.setDocDir(helpLocation.substring(tbDocRoot.length()));
                } else if (helpLocation.equals("$docroot/techdoc")) {
                    product.setDocDir("matlab");
                }

                // If completely successful, add to category list, and possibly real category list.
                if (!sCategories.contains(category)) {
                    sCategories.addElement(category);
                    sCategoriesIcons.put(category, icon);
                }
                // A category counts as "real" only once some product in it has display items.
                if (!sRealCategories.contains(category) && product.hasItems()) {
                    sRealCategories.addElement(category);
                }
            }
        }
        return product;
    }

    /**
     * Parse all info.xml files.
     */
    private static List<Product> parseFiles(Collection<String> files) {
        List<Product> addedProductsList = null;
        // Guards against re-entry. A request that arrives during a parse is only recorded in
        // sParsePending. One extra pathChanged() runs when the parse finishes, and the method
        // returns null to the caller that was deferred.
        if (!sIsParsing) {
            sIsParsing = true;
            addedProductsList = new ArrayList<Product>();
            Product lastProduct = null;
            for (String file : files) {
                Product product = parseFile(file);
                if (product != null) {
                    if (!sProductManager.replaceProduct(file, product)) {
                        sProductManager.addProductAfter(product, lastProduct);
                    }
                    lastProduct = product;
                    addedProductsList.add(product);
                }
            }
            sIsParsing = false;
            if (sParsePending) {
                sParsePending = false;
                // Re-runs the whole path comparison, so changes that came in during the parse are
                // picked up once, however many requests were deferred.
                pathChanged();
            }
        } else {
            sParsePending = true;
        }
        return addedProductsList;
    }

    /**
     * Given a file path, return a DOM Document for further parsing.
     */
    private static Document getDomDocument(String fullFilePath) {
        Document doc = null;
        try {
            // The builder is created once and reused for every file. Its handler methods are
            // empty, so recoverable parse errors are not reported through it.
            if (sDocBuilder == null) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                sDocBuilder = dbFactory.newDocumentBuilder();
                sDocBuilder.setErrorHandler(sPIU);
            }
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(fullFilePath);
                doc = sDocBuilder.parse(new InputSource(fin));
            } catch (SAXParseException spe) {
                // Each distinct error message is printed only once per file, so repeated path
                // changes do not repeat the same warning.
                if (errorInFile.get(fullFilePath) == null || !errorInFile.get(fullFilePath).equals(spe.getLocalizedMessage())) {
                    System.out.println(spe.getLocalizedMessage());
                    System.out.println("Could not parse the file: " + fullFilePath);
                    errorInFile.put(fullFilePath, spe.getLocalizedMessage());
                }
            } catch (FileNotFoundException fnfe) { }
        } catch (Exception pce) {
            pce.printStackTrace();
        }

        return doc;
    }

    /**
     * Return an array containing category information (0:category 1:product-name
     * 2:product-name-ends-with-type 3:icon 4:help-directory
     * 5:help-contents-icon 6:MathWorksID)
     */
    private static String[] findDocumentInfo(Document doc) {
        String[] elementValues = new String[7];
        String category = "";
        String p_n_e_w_type = "";
        String name = "";
        String icon = "";
        String help_location = "";
        String help_contents_icon = "";
        String MathWorksID = "";
        try {
            Element root = doc.getDocumentElement();
            // The "type" tag wins. "area" is read only when type is absent or empty.
            category = getValue(root, "type", "");
            if (category.equals("")) {
                // fall back to the area tag
                category = getValue(root, "area", "");
            }
            p_n_e_w_type = getValue(root, "product_name_ends_with_type", "true");
            name = getValue(root, "name", "");
            MathWorksID = getValue(root, "MathWorksID", "-1");
            icon = getValue(root, "icon", "");
            help_location = getValue(root, "help_location", "");
            help_contents_icon = getValue(root, "help_contents_icon", "");
            // Both a category (type or area) and a name are required. Without them the whole file
            // is ignored.
            if (category.length() == 0 || name.length() == 0) {
                return null;
            }
            elementValues[0] = category;
            elementValues[1] = name;
            elementValues[2] = p_n_e_w_type;
            elementValues[3] = icon;
            elementValues[4] = help_location;
            elementValues[5] = help_contents_icon;
            elementValues[6] = MathWorksID;
        } catch (Exception pce) {
            pce.printStackTrace();
        }
        return elementValues;
    }

    /**
     * Returns null when there are no dialogpref_registrar children. Entries without a source stay
     * null in the array.
     */
    private static String[] findDialogPrefsPanelInfo(Document doc) {
        Element root = doc.getDocumentElement();
        String[] items = null;
        Vector<Element> panels = new Vector<Element>();
        try {
            NodeList list = root.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node instanceof Element) {
                    Element elem = (Element) node;
                    if (elem.getTagName().equals("dialogpref_registrar")) {
                        panels.addElement(elem);
                    }
                }
            }
            int nitems = panels.size();
            if (nitems > 0) {
                items = new String[nitems];
                for (int i = 0; i < nitems; i++) {
                    Element panel = panels.elementAt(i);
                    String source = getValue(panel, "source", null);
                    if (source != null) {
                        items[i] = source;
                    }
                }
            }
        } catch (Exception pce) {
            pce.printStackTrace();
        }
        return items;
    }

    /**
     * Collects the parsed result of each direct child with the given tag, in document order, into
     * an array of the given type.
     */
    private static <T> T[] parseList(Element element, String listName, T[] arrayAsType, Parser<T> parser) {
        List<T> parsedList = new LinkedList<T>();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element) {
                Element child = (Element) node;
                if (child.getTagName().equals(listName)) {
                    T newItem = parser.parse(child);
                    parsedList.add(newItem);
                }
            }
        }

        return parsedList.toArray(arrayAsType);
    }

    /**
     * The project_plugin elements of an info.xml, each with its state_item elements; each state
     * item gets a back-reference to its plugin.
     */
    private static ProjectPluginItem[] findProjectPlugins(Document xmlDoc, final String owningProduct) {
        return parseList(xmlDoc.getDocumentElement(), "project_plugin", new ProjectPluginItem[0],
                         new Parser<ProjectPluginItem>() {
                             public ProjectPluginItem parse(Element pluginNode) {
                                 ProjectStateItem[] stateItems = parseList(pluginNode, "state_item", new ProjectStateItem[0],
                                     new Parser<ProjectStateItem>() {
                                         public ProjectStateItem parse(Element item) {
                                             return new ProjectStateItem(Boolean.parseBoolean(getValue(item, "visible", "true")),
                                                                         Boolean.parseBoolean(getValue(item, "always_on", "false")),
                                                                         Boolean.parseBoolean(getValue(item, "disable_by_default", "false")),
                                                                         getValue(item, "key", null), getValue(item, "name", null),
                                                                         getValue(item, "category", null), getValue(item, "class", null));
                                         }
                                     });
                                 ProjectPluginItem plugin = new ProjectPluginItem(getValue(pluginNode, "source", null),
                                     getValue(pluginNode, "name", null), getValue(pluginNode, "description", ""),
                                     getValue(pluginNode, "lic_key", null), getValue(pluginNode, "key", null), owningProduct,
                                     Boolean.parseBoolean(getValue(pluginNode, "disable_by_default", "false")),
                                     Boolean.parseBoolean(getValue(pluginNode, "visible", "true")), stateItems);
                                 for (ProjectStateItem stateItem : stateItems)
                                     stateItem.setPluginItem(plugin);
                                 return plugin;
                             }
                         });
    }

    /** The project plugins of all products, products in display order. */
    public static List<ProjectPluginItem> getProjectPluginRegistrants() {
        if (sProductManager.getNumFiles() == 0) {
            getAllProductsInfo();
        }
        List<ProjectPluginItem> pluginItems = new ArrayList<ProjectPluginItem>();
        for (Product product : sProductManager.getProductsInDisplayOrder()) {
            ProjectPluginItem[] plugins = sProjectPlugins.get(product);
            if (plugins != null) {
                pluginItems.addAll(java.util.Arrays.asList(plugins));
            }
        }
        return pluginItems;
    }

    private static interface Parser<T> {
        T parse(Element el);
    }

    /**
     * Find and return the data value of the first direct child of root with the
     * given tag name. If no such element exists or if there is no data value
     * available, return the default value.
     *
     * @param root The element containing the child element
     * @param element The tag name of the particular element
     * @param defValue The default value to return if element not found or no data value
     */
    static String getValue(Element root, String element, String defValue) {
        // getElementsByTagName searches all descendants, so the parent check below limits matches
        // to direct children. The value returned is that of the first child node, normally the
        // text.
        NodeList elements = root.getElementsByTagName(element);
        if (elements != null) {
            for (int i = 0; i < elements.getLength(); i++) {
                Node node = elements.item(i);
                if (node != null
                        && node.getParentNode().equals(root)
                        && node.getFirstChild() != null) {
                    return elements.item(i).getFirstChild().getNodeValue();
                }
            }
        }
        return defValue;
    }

    /**
     * Return an array of PrefPanelItems.  Entries for panels without
     * labels/sources are left null.
     */
    private static PrefPanelItem[] findPrefsPanelInfo(File infoFile, Document doc) {
        Element root = doc.getDocumentElement();
        return getPrefPanelItems(infoFile, root);
    }

    /**
     * Recurses into each preference_panel, so nested panels become subpanels of their enclosing
     * item.
     */
    private static PrefPanelItem[] getPrefPanelItems(File infoFile, Element root) {
        PrefPanelItem[] items = null;
        Vector<Element> panels = new Vector<Element>();
        try {
            NodeList list = root.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node instanceof Element) {
                    Element elem = (Element) node;
                    if (elem.getTagName().equals("preference_panel")) {
                        panels.addElement(elem);
                    }
                }
            }
            int nitems = panels.size();
            if (nitems > 0) {
                items = new PrefPanelItem[nitems];
                for (int i = 0; i < nitems; i++) {
                    Element panel = panels.elementAt(i);
                    String label = getValue(panel, "label", null);
                    String source = getValue(panel, "source", null);
                    if (label != null && source != null) {
                        items[i] = new PrefPanelItem(infoFile, label, source);
                    }
                    PrefPanelItem[] subpanelItems = getPrefPanelItems(infoFile, panel);
                    if (subpanelItems != null) {
                        for (PrefPanelItem subpanelItem : subpanelItems) {
                            items[i].addSubpanelItem(subpanelItem);
                        }
                    }
                }
            }
        } catch (Exception pce) {
            pce.printStackTrace();
        }
        return items;
    }

    private static void findHelpAddonInfo(Product product, Document doc, String defaultParent, String infoDir) {
        HelpAddonItem[] items = null;
        try {
            // Searches the whole document, not only direct children of the root.
            NodeList nodeList = doc.getElementsByTagName("help_addon");
            if (nodeList != null) {
                Vector<HelpAddonItem> rgList = new Vector<HelpAddonItem>();

                for (int ii = 0; ii < nodeList.getLength(); ii++) {
                    Node elementNode = nodeList.item(ii);
                    Node nodeValue = elementNode.getFirstChild();
                    if (nodeValue != null) {
                        NamedNodeMap attributeMap = elementNode.getAttributes();
                        if (null != attributeMap) {

                            // Get the help_addon item for this file
                            final String LOCATION = getAbsolutePath(
                                nodeValue.getNodeValue().trim(), infoDir);

                            // Get the name attribute value
                            String name = "";
                            Node attribute = attributeMap.getNamedItem("name");
                            if (attribute != null) {
                                name = attribute.getNodeValue();
                            }

                            // Get category attribute value
                            String category = defaultParent;
                            attribute = attributeMap.getNamedItem("category");
                            if (attribute != null) {
                                category = attribute.getNodeValue();
                            }

                            // Get appendCategoryToName attribute value
                            String appendCategoryToName = defaultParent;
                            attribute = attributeMap.getNamedItem("product_name_ends_with_type");
                            if (attribute != null) {
                                appendCategoryToName = attribute.getNodeValue();
                            }
                            boolean pneWithType = true;
                            if (appendCategoryToName.toLowerCase().equals(
                                    "false")) {
                                pneWithType = false;
                            }

                            // Items marked productlevel="true" are attached to the
                            // product; all others become their own top-level items.
                            boolean hasProdLevelHAIs = false;
                            attribute = attributeMap.getNamedItem("productlevel");
                            if (attribute != null) {
                                boolean hasProdLevel = 
                                    attribute.getNodeValue().equals("true");
                                // Only the exact value "true" makes an addon product-level.
                                if (hasProdLevel) {
                                    product.addProductLevelHelpAddon(
                                        new HelpAddonItem(
                                            LOCATION, 
                                            name, 
                                            category, 
                                            pneWithType, 
                                            hasProdLevelHAIs));
                                    hasProdLevelHAIs = true;
                                }
                            }

                            if (!hasProdLevelHAIs) {
                                rgList.addElement(
                                    new HelpAddonItem(
                                        LOCATION, 
                                        name, 
                                        category, 
                                        pneWithType, 
                                        hasProdLevelHAIs));
                            }
                        }
                    }
                }
                // setHelpAddonItems is left uncalled when no top-level addons were found.
                int nitems = rgList.size();
                if (nitems > 0) {
                    items = rgList.toArray(new HelpAddonItem[nitems]);
                    product.setHelpAddonItems(items);
                }
            }
        } catch (Exception pce) {
            pce.printStackTrace();
        }
    }


    public static String getToolboxDirectory(String subpath) {
        String prefix = "S:/A/matlab";
        if (Matlab.isMatlabAvailable()) {
            prefix = Matlab.matlabRoot();
        }
        // Every '$' becomes '/'. For example, "$toolbox/x" becomes the MATLAB root plus
        // "/toolbox/x". Without MATLAB the fixed fallback root is used.
        return prefix + subpath.replace('$','/');
    }

    static String getAbsolutePath(String pathname, String dir) {
        // handle $docroot
        if (pathname.startsWith("$docroot")) {
            // Skips "$docroot" plus the one separator after it. For example, "$docroot/techdoc"
            // yields "techdoc" under the doc root.
            return FileUtils.getLocalizedFilename(getDocrootDirectory(),
                pathname.substring("$docroot".length() + 1), 
                HelpUtils.getActiveLanguageLocale().getLocaleForLangLocaleString());
        }

        String path = resolveNonDocrootPath(pathname, dir);
        // An empty path stays empty, with no localization lookup.
        return path.length() == 0 ? path :
            FileUtils.getLocalizedFilename(path,
                HelpUtils.getActiveLanguageLocale().getLocaleForLangLocaleString());
    }

    private static String getDocrootDirectory(){
        String docrootdir="S:/A/matlab/help";
        if(Matlab.isMatlabAvailable()){
            docrootdir=MLHelpServices.getDocRoot();
        }
        return docrootdir;
    }

    private static String resolveNonDocrootPath (String pathname, String dir) {
        // Remove from dir the info.xml part of the path if it exists
        if (dir.endsWith("/info.xml") || dir.endsWith("\\info.xml")) {
            // Both separator forms give a suffix of the same length, so one length works for
            // "/info.xml" and "\info.xml".
            dir = dir.substring(0, dir.length() - "/info.xml".length());
        }

        // Handle $toolbox
        if (pathname.startsWith("$toolbox")) {
            return getToolboxDirectory(pathname);
        }

        if (pathname.length() == 0) {
            return "";
        }

        if (pathname.equals(".")) {
            return dir;
        }

        // Handle ../* and ..\*
        if (pathname.startsWith("../") || pathname.startsWith("..\\")) {
            // "../" paths are joined to dir as is, without normalizing.
            return dir + "/" + pathname;
        }

        // All remaining paths are uncertain.  They will either be an existing
        // absolute path, OR they are treated as relative to the directory
        // containing info.xml.
        File file = new File(pathname);
        // A path is kept as absolute only if it is absolute and exists. Anything else is taken as
        // relative to the info.xml directory.
        if (!file.isAbsolute() || !file.exists()) {
            return dir + "/" + pathname;
        }

        // This could be an absolute path
        return pathname;
    }

    /**
     * Given a string that is a partial match for a product name, return
     * the Product information for that product. If the flag 'strict' is
     * true, the whole name must match (ignoring case); otherwise a prefix
     * match is enough. If scope != null, then only products with a category
     * starting with scope (ignoring case) are considered.
     */
    public static Product getProductByNameOrFirstMatch(String productName,
                                                       boolean strict,
                                                       String scope) {
        // An empty prefix matches every name when strict is false.
        String productNameLC = productName.toLowerCase();


        /* Wait for some possible products to become available if they aren't now */
        if (sProductManager.getNumFiles() == 0) {
            getAllProductsInfo();
        }

        // Products are searched in display order, so the first match is MATLAB first, then
        // toolboxes, and so on.
        for (Product product : sProductManager.getProductsInDisplayOrder()) {
            if (product != null && product.getName() != null) {
                String beingTested = product.getName().toLowerCase(Locale.ENGLISH);
                if (((strict && beingTested.equals(productNameLC)) ||
                     (!strict && beingTested.startsWith(productNameLC)))) {
                    /* Compare scope if appropriate */
                    if (scope == null) {
                        return product;
                    }
                    /* Need to compare scope as a prefix of the category */
                    String productCat = product.getCategory().toLowerCase(Locale.ENGLISH);
                    // Scope matches as a case-insensitive prefix of the category. For example,
                    // "tool" matches "toolbox".
                    if (productCat.startsWith(scope.toLowerCase())) {
                        return product;
                    }
                }
            }
        }
        return null;
    }

    public static Product getProductByName(String productName) {
        // exact name match in any category
        return getProductByNameOrFirstMatch(productName, true, null);
    }

    public static Product getProductByFirstMatch(String productName, String scope) {
        return getProductByNameOrFirstMatch(productName, false, scope);
    }

    public static Vector<String> getDialogPanelRegistrants() {
        Vector<String> vector = new Vector<String>();
        
        // Wait for some possible products to become available if they aren't now
        if (sProductManager.getNumFiles() == 0) {
            getAllProductsInfo();
        }        
                
        for (Product product : sProductManager.getProductsInDisplayOrder()) {
            String[] prefPanelItems = product.getDialogPrefsPanelItems();
            if (prefPanelItems != null) {
                for (String prefPanelItem : prefPanelItems) {
                    vector.addElement(prefPanelItem);
                }
            }
        }
        return vector;
    }

    /* Get an array of all the preference panel items from all products */
    public static Vector<PrefPanelItem> getAllPrefPanels() {
        Vector<PrefPanelItem> vector = new Vector<PrefPanelItem>();
        
        // Wait for some possible products to become available if they aren't now
        if (sProductManager.getNumFiles() == 0) {
            getAllProductsInfo();
        }        
        
        for (Product product : sProductManager.getProductsInDisplayOrder()) {
            PrefPanelItem[] prefPanelItems = product.getPrefsPanelItems();
            if (prefPanelItems != null) {
                for (PrefPanelItem prefPanelItem : prefPanelItems) {
                    // Skip the Simulink panel if Simulink is not available
                    if(prefPanelItem != null && !(prefPanelItem.getLabel().equals("Simulink") && !Matlab.isSimulinkAvailable())) {
                        vector.addElement(prefPanelItem);
                    }
                }
            }
        }
        return vector;
    }
    
    /**
     * Clears the list of known Products and their display names and reparses them.
     */
    public static void clearAndReparseProducts(){
        if (Matlab.isMatlabAvailable()) {
            // Clearing the filename map too makes pathChanged() check every location on disk
            // again.
            sProductManager.removeAll();
            sPath2FilenameMap.clear();
            pathChanged();
        }
    }

    /**
     * Return an array of Product items: one for each product installed.  Only 
     * products for which documentinfo/name is defined are included.
     */
    public static synchronized Product[] getAllProductsInfo() {
        if (sPIU == null) {
            sPIU = new ProductInfoUtils();
        }

        // The path listener is registered at most once, and only with MATLAB present.
        if (!sInitialized && sProductManager.getNumFiles() == 0) {
            if (Matlab.isMatlabAvailable()){
                registerWithPathListener();
            }
        }

        // Returns a new array, so callers cannot change the manager's sets.
        return sProductManager.getProductsInDisplayOrder().toArray(new Product[0]);
    }
    
    /**
     * Return an array of Product items: one for each product installed, with
     * all simulink products next to their corresponding matlab product. Only 
     * products for which documentinfo/name is defined are included. 
     */ 
    public static synchronized Product[] getAllProductsInMatlabSimulinkGroupInfo() {
        if (sPIU == null) {
            sPIU = new ProductInfoUtils();
        }

        if (!sInitialized && sProductManager.getNumFiles() == 0) {
            if (Matlab.isMatlabAvailable()){
                registerWithPathListener();
            }
        }
         
        return sProductManager.getProductsInMatlabSimulinkGroupOrder().toArray(new Product[0]);
    }

    public static boolean areaContainsProducts(String areaName) {
        boolean rv = false;

        Product[] products = ProductInfoUtils.getAllProductsInfo();
        int rows = products.length;
        int ii = 0;
        Product product;

        while (!rv && ii < rows) {
            product = products[ii];
            // The area name matches a product's category ignoring case. The loop stops at the
            // first match.
            rv = (product.getCategory().equalsIgnoreCase(areaName));
            ii++;
        }
        return rv;
    }

    /**
     * Return true if a product whose name matches productName (ignoring case)
     * has an info.xml file, false otherwise.
     * @return true if the specified product has been found, false otherwise
     */

    public static boolean isProductInstalled(String productName) {
        Product product = getProductByName(productName);
        return (product != null);
    }

    /** Return all the categories (product areas) found so far. */
    public static Vector<String> getCategories() {
        // Wait for some possible products to become available if they aren't now
        if (sProductManager.getNumFiles() == 0) {
            getAllProductsInfo();
        }
        // A clone is returned so callers cannot change the shared list.
        return (Vector<String>) sCategories.clone();
    }

    /** Return all the categories (product areas) that have at least one product info item. */
    public static Vector<String> getCategoriesWithDisplayItems() {
        // Wait for some possible products to become available if they aren't now
        if (sProductManager.getNumFiles() == 0) {
            getAllProductsInfo();
        }
        return (Vector<String>) sRealCategories.clone();
    }

    /** Return the icon location for the given category. */
    public static String getIconLocationForCategory(String category) {
        return sCategoriesIcons.get(category);
    }

    private static void registerWithPathListener() {
        // Both flags are set, so neither getAllProductsInfo() nor registerInfoListener() adds a
        // second path listener.
        sRegistered = true;
        sInitialized = true;
        MatlabPath.addActionListener(new PathActionListener());
    }

    /**
     * Register as a listener for info changes
     */
    public static void registerInfoListener(InfoListener infoListener) {
        if (!sRegistered) {
            registerWithPathListener();
        }
        sListeners.add(infoListener);
    }

    /**
     * Unregister a listener that was previously registered.
     */
    public static void unregisterInfoListener(InfoListener infoListener) {
        sListeners.remove(infoListener);
    }


    private static void notifyListenersToRefresh() {
        // Iterates over a snapshot so listeners can register or unregister during their callback.
        List<InfoListener> listeners = new ArrayList<InfoListener>(sListeners);
        for (InfoListener listener : listeners) {
            listener.infoChanged(sProductManager.getProductsInDisplayOrder().toArray(new Product[0]));
        }
    }

    private static class PathActionListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            //need to pass on the infoChanged to the info listeners
            //once it is called from MatlabPath
            if (sPIU == null) {
                // A path event can create the singleton if it does not exist yet.
                sPIU = new ProductInfoUtils();
            }
            ProductInfoUtils.pathChanged();
        }
    }

    public void error(SAXParseException e)      { }
    public void fatalError(SAXParseException e) { }
    public void warning(SAXParseException e)    { }

    public static int getPathPosition(Product product) {
        return sProductManager.getPathPosition(product);
    }

    public static String appendCategoryToProductName(String productName, String category) {
        if (category.equals("toolbox")) {
            return productName + " " + sRes.getString("product.toolbox");
        }
        if (category.equals("blockset")) {
            return productName + " " + sRes.getString("product.blockset");
        }
        return productName;
    }

    private static class ProductInfoManager {
        private final List<Product> iProductsPathOrder = new ArrayList<Product>();
        /**
         * These are TreeSets, so two products the comparator calls equal would collapse into one.
         * compareTwoProducts breaks ties by filename so that distinct files both stay.
         */
        private final SortedSet<Product> iProductsDisplayOrder = new TreeSet<Product>(new DisplayOrderComparator());
        private final SortedSet<Product> iMatlabSimulinkGroupOrder = new TreeSet<Product>(new MatlabSimulinkGroupOrderComparator());
        private final Map<String, Product> iProductsByFilePath = new HashMap<String, Product>();
        private final List<Product> iProdLevelAddons = new ArrayList<Product>();
        private final Map<Product, List<Product>> iAddonsByProduct = new HashMap<Product, List<Product>>();

        /**
         * Adds a product to product lists at position immediately after <code>afterProduct</code>
         * @param product to add
         * @param afterProduct position will be immediately after this product
         */
        private void addProductAfter(Product product, Product afterProduct) {
            // A null afterProduct means no earlier product on the path, so the product goes to
            // position 0. Otherwise it goes right after its predecessor, which keeps
            // iProductsPathOrder in path order.
            if (afterProduct == null) addProduct(0, product);
            else addProduct(getPathPosition(afterProduct) + 1, product);
        }

        private void addProduct(int path, Product product) {
            iProductsPathOrder.add(path, product);
            iProductsDisplayOrder.add(product);
            iMatlabSimulinkGroupOrder.add(product);
            iProductsByFilePath.put(product.getFilename(), product);

            if (product.getProductLevelHelpAddons() != null) {
                for (HelpAddonItem helpAddonItem : product.getProductLevelHelpAddons()) {
                    addProdLevelHelpAddon(product, helpAddonItem);
                }
            }
        }

        private boolean removeProductByFilename(String filename) {
            Product product = iProductsByFilePath.remove(filename);
            if (product != null) {
                iProductsPathOrder.remove(product);
                iProductsDisplayOrder.remove(product);
                iMatlabSimulinkGroupOrder.remove(product);

                // Removing a host product also drops the product-level addons created from it.
                List<Product> helpAddons = iAddonsByProduct.get(product);
                if (helpAddons != null) {
                    for (Product helpAddon : helpAddons) {
                        iProdLevelAddons.remove(helpAddon);
                        iMatlabSimulinkGroupOrder.remove(helpAddon);
                        iProductsDisplayOrder.remove(helpAddon);
                    }
                }

                return true;
            }

            return false;
        }

        private void addProdLevelHelpAddon(Product hostProduct, HelpAddonItem helpAddonItem) {
            Product prodLevelAddon = new Product(null /* filename */, 
                                                 helpAddonItem.getName(),
                                                 -1, /* MathWorksID */
                                                 helpAddonItem.getCategory(),
                                                 helpAddonItem.getAppendCategoryToName(),
                                                 null /* icon */,
                                                 helpAddonItem.getLocation(),
                                                 null /* helpContentsIcon */,
                                                 null /* prefsPanelItems */,
                                                 null /* dialogPrefPanelItems */,
                                                 null /* helpAddon items */,
                                                 null /* documentElement */);
            // The addon takes its host as parent, has no filename, and has MathWorksID -1.
            prodLevelAddon.setParent(hostProduct);
            iProdLevelAddons.add(prodLevelAddon);
            iMatlabSimulinkGroupOrder.add(prodLevelAddon);
            iProductsDisplayOrder.add(prodLevelAddon);
            List<Product> addons = iAddonsByProduct.get(hostProduct);
            if (addons == null) {
                addons = new ArrayList<Product>();
                iAddonsByProduct.put(hostProduct, addons);
            }

            addons.add(prodLevelAddon);
        }

        private Collection<Product> getProductsInDisplayOrder() {
            return iProductsDisplayOrder;
        }

        private Collection<Product> getProductsInMatlabSimulinkGroupOrder() {
            return iMatlabSimulinkGroupOrder;
        }

        private Product getProductByFilename(String filename) {
            return iProductsByFilePath.get(filename);
        }

        /**
         * Returns a normalized value to determine the position of a product within
         * the Matlab path. Assumes that prodLevel HelpAddonItems appear after all
         * products, and relative order of prodLevel addons is based on product order.
         * @param product to find the path position for
         * @return normalized path position
         */
        private int getPathPosition(Product product) {
            int index = iProductsPathOrder.indexOf(product);
            if (index > -1) return index;

            // Product-level addons are not in iProductsPathOrder, so they rank after every real
            // product, in the order they were added. Example: with 5 path products, the addon at
            // index 2 gets position 5 + 2 = 7.
            return iProductsPathOrder.size() + iProdLevelAddons.indexOf(product);
        }

        private Collection<String> getAllFilenames() {
            return iProductsByFilePath.keySet();
        }

        private int getNumFiles() {
            return iProductsByFilePath.size();
        }

        private boolean replaceProduct(String filename, Product product) {
            Product oldProduct = iProductsByFilePath.get(filename);
            if (oldProduct != null) {
                int oldPos = getPathPosition(oldProduct);
                // Replacement keeps the old product's path position, so reparsing does not reorder
                // products.
                removeProductByFilename(oldProduct.getFilename());
                addProduct(oldPos, product);
                return true;
            }

            return false;
        }

        private void removeAll() {
            iProductsByFilePath.clear();
            iProductsDisplayOrder.clear();
            iProductsPathOrder.clear();
            iMatlabSimulinkGroupOrder.clear();
            iProdLevelAddons.clear();
            iAddonsByProduct.clear();
        }
     }


    /**
     * Ordering types corresponding to product categories. Each category in the
     * enum list defines the relative order of categories in view node. 
     * Categories not explicitly defined in this enum will use 
     * <code>OTHER_TYPE</code>.
     *
     */
    private static enum TypeOrder {
        MATLAB_TYPE,
        TOOLBOX_TYPE,
        SIMULINK_TYPE,
        BLOCKSET_TYPE,
        LINKS_TYPE,
        OTHER_TYPE
    }

    private static class DisplayOrderComparator implements Comparator <Product> {
        public int compare(Product product1, Product product2) {
            return compareTwoProducts(product1, product2, false);
        }
    }
    
    private static class MatlabSimulinkGroupOrderComparator implements Comparator <Product> {
        public int compare(Product product1, Product product2) {
            return compareTwoProducts(product1, product2, true);
        }
    }
    
    private static int compareTwoProducts (Product product1, Product product2, boolean groupMatlabSimulink) {
        String type1 = product1.getCategory().toLowerCase();
        String type2 = product2.getCategory().toLowerCase();
        
        /*
         * For Matlab/Simulink grouping, toolboxes are sorted together with
         * MATLAB and blocksets together with Simulink.
         */       
        if(groupMatlabSimulink){
            // Only in group order: toolboxes take MATLAB's slot and blocksets take Simulink's.
            // Each family then sorts together, with its base product first.
            type1 = getMatlabOrSimulinkType(type1);
            type2 = getMatlabOrSimulinkType(type2);
        }
        
        TypeOrder category1 = getTypeOrder(type1);
        TypeOrder category2 = getTypeOrder(type2); 
        // Enum declaration order decides category order: MATLAB, toolbox, Simulink, blockset,
        // links, then everything else.
        int compare = category1.compareTo(category2);
        if (compare != 0) {
            return compare;
        }
        String name1 = product1.getName().toLowerCase();
        String name2 = product2.getName().toLowerCase();
        if (type1.equals ("matlab")) {
            /*
            * Special places for Matlab.
            */
            if (name1.equals("matlab")) {
                // Within the MATLAB type, the product named "matlab" always sorts first. Two such
                // products compare as equal here, not by filename.
                return (name2.equals("matlab")) ? 0 : -1;
            } else if (name2.equals("matlab")) {
                return 1;
            }
        } else if (type1.equals ("simulink")) {
            /* Special places for Simulink. */
            if (name1.equals("simulink")) {
                // Within the Simulink type, the product named "simulink" always sorts first, the
                // same way MATLAB does.
                return (name2.equals("simulink")) ? 0 : -1;
            } else if (name2.equals("simulink")) {
                return 1;
            }
        }
        /* Same type order: sort by name, then by filename. */
        int compareType = name1.compareTo(name2);
        if (compareType == 0) {
            // Last tie-breaker after type and name, so products with the same type and name but
            // different info.xml files stay distinct in the sorted sets.
            return product1.getFilename(true).compareTo(product2.getFilename(true));
        }
        return compareType;
    }
    
    /**
     * Return ordering of the category.
     */
    private static TypeOrder getTypeOrder(String type) {
        try {
            // Maps a lower-cased category to its enum constant. For example, "toolbox" becomes
            // TOOLBOX_TYPE. valueOf throws for unknown names, and those fall back to OTHER_TYPE.
            return TypeOrder.valueOf(type.toUpperCase() + "_" +
                    "TYPE");
        } catch (Exception e) {
            return TypeOrder.OTHER_TYPE;
        }
    }

    private static String getMatlabOrSimulinkType(String type) {
        if (type.equals("toolbox"))
            return "matlab";
        
        else if (type.equals("blockset"))
            return "simulink";
        
        return type;
    }

    private static void initializeStandaloneMode(Vector<String> productList) {
        sStandaloneMode = true;
        // Standalone mode starts from an empty manager, so products from the MATLAB path are not
        // mixed in.
        sProductManager = new ProductInfoManager();
        sStandaloneProductList = productList;
        pathChanged();
    }

    public static void addProduct(String directory) {
        // Products are added at the end of the standalone list.
        addProductXmlFile(directory + File.separator + "info.xml", false);
    }

    public static void removeProduct(String directory) {
        removeProductXmlFile(directory + File.separator + "info.xml");
    }

    private static void addProductXmlFile(String file, boolean prepend) {
        if (!sStandaloneMode) {
            initializeStandaloneMode(null);
        }
        if (sStandaloneProductList == null) {
            sStandaloneProductList = new Vector<String>();
        }
        // With prepend, the file goes to the front and its product is placed first in path order.
        if (prepend) {
            sStandaloneProductList.add(0, file);
        } else {
            sStandaloneProductList.add(file);
        }
        pathChanged();
    }

    private static void removeProductXmlFile(String file) {
        // Does nothing until standalone mode has a product list.
        if (sStandaloneProductList != null) {
            sStandaloneProductList.remove(file);
            pathChanged();
        }
    }

    // Testing routines.
    private static void initializeProductsForTesting(Vector<String> testPath) {
        initializeStandaloneMode(testPath);
    }

    private static void addPathForTesting(String testPathEntry, boolean atStart) {
        addProductXmlFile(testPathEntry, atStart);
    }

    private static void removePathForTesting(String testPathEntry) {
        removeProductXmlFile(testPathEntry);
    }

    private static String[] getTestingPath() {
        if ( sStandaloneProductList != null) {
            return sStandaloneProductList.toArray(
                new String[sStandaloneProductList.size()]);
        }
        // An empty test path makes pathChanged() remove every known product.
        return new String[0];
    }

    private static synchronized void cleanupForTesting() {
        // Products are cleared, but the standalone list and filename map are kept.
        sProductManager.removeAll();
        sStandaloneMode = false;
    }

}

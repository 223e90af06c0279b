package com.mathworks.mlwidgets.shortcuts;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.services.Prefs;
import com.mathworks.xml.XMLUtils;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXParseException;

/**
 * The ShortcutUtils class provides a programming interface to Favorites.
 */
public class ShortcutUtils {
    
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");
    
    private static final String sShortcutIconPath = sRes.getString("icon.General");
    
    private static String sXMLFileName = "shortcuts";
    
    private static String sJaXMLFileName = "shortcuts_ja";
    
    private static String TOOLBAR_SHORTCUTS_JA_SP3 = "Toolbarシ" + '\u30E7' + '\u30FC' + '\u30C8' + '\u30AB' + '\u30C3' + '\u30C8';
    
    private static String HELP_FAVS_JA_SP3 = "Help Browserお気に入り";
    
    private static final String sToolbarCategory = sRes.getString("xml.Toolbar");
    
    /**
     * This fixed name is what the file stores. The resource text above is what is shown.
     */
    private static final String sToolbarCategoryToStore = "Toolbar Shortcuts";
    
    private static final String sHelpCategory = sRes.getString("xml.Help");
    
    private static final String sHelpCategoryToStore = "Help Browser Favorites";
    
    private static final String SIMBIOLOGY_CATEGORY = "SimBiology";
    
    private static final String NONE = sRes.getString("node.category.None");
    
    /**
     * This is written as the root version attribute. Files with another value, or none, are
     * upgraded on first read.
     */
    private static final String CURRENT_VERSION = "2";
    
    private static final String REL_NOTES_CALLBACK = "helpview([docroot '/base/relnotes/helptargets.map'], 'general_rn_highlights');";
    
    private static final String OLD_REL_NOTES_CALLBACK = "helpview([docroot '/base/relnotes/relnotes_product_page.html']);";
    
    /*
     * This instance is needed so that listeners can fetch a Favorites "source"
     */
    private static ShortcutUtils sFavHandler = null;
    
    /*
     * Listener helper object
     */
    private static EventListenerList sListenerList = new EventListenerList();
    
    private static String sSeparator = System.getProperty("file.separator");
    
    private static String sLocalFilename = sXMLFileName + ".xml";
    
    /**
     * This is the file used with the toolstrip. The file named above is the one used without it.
     */
    private static String sLocalFilename_2 = sXMLFileName + "_2.xml";
    
    /**
     * This is the single shared document. Every read and write goes through it once it is loaded.
     */
    private static Document sDomDoc;
    
    private static Element sDocumentElement;
    
    /**
     * This cache of top-level items and categories is rebuilt lazily whenever it is set to null.
     */
    private static Shortcut[] sTopLevelItems;
    
    private static DocumentBuilder sDocBuilder;
    
    /**
     * While true, parseForItems uses SimpleDOMParser and runs the toolstrip migration. It is
     * cleared after the first successful pass.
     */
    private static boolean sFirstRead = true;
    
    /**
     * This limits corrupt-file recovery during parsing. Once cleared it is never set again.
     */
    private static boolean sReEntrantProtection = true;
    
    private static SimpleElement sSimpleRoot = null;
    
    private static String sEncoding = "utf-8";
    
    private static boolean sIsDoneCreating = true;
    
    private static boolean sIsTesting = false;
    
    static {
        // The instance exists only to serve as the source of every ShortcutEvent.
        sFavHandler = new ShortcutUtils();
        // For Japanese locales the file names change. With the toolstrip, the primary file is
        // shortcuts_ja_2.xml and the legacy file is shortcuts_ja.xml. Without it, only
        // shortcuts_ja.xml is used.
        if (Locale.getDefault().getLanguage().equals("ja")) {
            if (usingToolstrip()) {
                sXMLFileName = sJaXMLFileName + "_2";
                sLocalFilename_2 = sXMLFileName + ".xml";
                sLocalFilename = sJaXMLFileName + ".xml";
            } else {
                sXMLFileName = sJaXMLFileName;
                sLocalFilename = sXMLFileName + ".xml";
            }
        }
    }
    
    /**
     * Returns the default Toolbar category name.
     * @return the default Toolbar category name.
     */
    static String getToolbarCategory() {
        return sToolbarCategory;
    }
    
    /**
     * Returns the default Toolbar category name for storage purposes.
     * @return the default Toolbar category name for storage purposes.
     */
    static String getToolbarCategoryToStore() {
        return sToolbarCategoryToStore;
    }
    
    /**
     * Returns the default Help category name.
     * @return the default Help category name.
     */
    static String getHelpCategory() {
        return sHelpCategory;
    }
    
    /**
     * Returns the default Help category name for storage purposes.
     * @return the default Help category name for storage purposes.
     */
    static String getHelpCategoryToStore() {
        return sHelpCategoryToStore;
    }
    
    /**
     * Add a new shortcut to the Favorites at the end of a category
     * If the label is null or empty the user is prompted for one. The user in this case
     * may keep trying to add a shortcut or cancel out of the mechanism completly
     * If the category parameter is null, the shortcut is added to the default location
     * @param label The label for the new shortcut
     * @param callback The callback to execute when the new shortcut is used
     * @param icon String representation of a Favorites icon.
     * @param category The category in which to add the new shortcut. If null category node, the new shortcut inserted at the default location.
     * @param editable Whether the shortcut to be inserted is editable
     * @return 0 for no errors, non zero for a problem
     */
    public static int addShortcutToBottom(final String label, final String callback, final String icon, final String category,
            final String editable) {
        // Off the event dispatch thread the work is queued and 0 is returned at once. The real
        // result, including a cancel, never reaches the caller. In testing mode the work runs on
        // the calling thread.
        if (sIsTesting || EventQueue.isDispatchThread()) {
            String myLabel = label;
            String myCallback = callback;
            String myIconPath = icon;
            String myCategory = category;
            
            if (myCategory == null || myCategory.equals("")) {
                myCategory = NONE;
            }
            if (myIconPath == null || myIconPath.equals("")) {
                myIconPath = sShortcutIconPath;
            }
            // An empty answer asks again. Cancel returns 2 without changing anything.
            while (true) {
                if (myLabel == null || myLabel.equals("")) {
                    myLabel = MJOptionPane.showInputDialog(null, sRes.getString("alert.NewShortcutMsg"), sRes
                            .getString("alert.NewShortcutTitle"), JOptionPane.ERROR_MESSAGE);
                    if (myLabel == null) {
                        // Must have canceled out of here
                        return 2;
                    }
                } else {
                    break;
                }
            }
            if (myCallback == null || myCallback.equals("")) {
                // A missing callback becomes a command that only displays the "none" resource
                // text.
                myCallback = new String("disp('" + sRes.getString("callback.None") + "')");
            }
            
            // Labels are unique across all categories, not just the target one. In testing mode
            // this check is skipped.
            if (exists(myLabel) && !sIsTesting) {
                myLabel = alertOverwrite(myCategory, myLabel);
                if (myLabel == null) {
                    return 2;
                }
            }
            
            insertShortcutAtBottom(myLabel, myCallback, myIconPath, myCategory, editable);
            
            // insertShortcutAtBottom updates only a cached Category, and there is none for the top
            // level, so the cache must be rebuilt.
            if (myCategory.equals(NONE)) {
                sTopLevelItems = null;
            }
            
            saveAndNotify(myLabel, myCategory, ShortcutEvent.APPENDED, null, null);
            
            return 0;
        } else {
            /**
             * Do the task on the EDT if it is not being done on the EDT. The reason is that MJOptionPane will be on EDT and not
             * on the thread that originated the test
             */
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    addShortcutToBottom(label, callback, icon, category, editable);
                }
            });
            return 0;
        }
    }
    
    /**
     * This re-prompts until the label is non-empty and not already used in any category. It
     * returns null on cancel. cat is not read.
     */
    private static String alertOverwrite(String cat, String label) {
        while (true) {
            if (exists(label) || label.equals("")) {
                label = MJOptionPane.showInputDialog(null, sRes.getString("alert.NewShortcutMsgSameName"), sRes
                        .getString("alert.NewShortcutTitleSameName"), JOptionPane.ERROR_MESSAGE);
                if (label == null) {
                    return null;
                }
            } else {
                break;
            }
        }
        return label;
    }
    
    /**
     * Adds a new category to the end of the list of categories in the Favorites.
     * If a category with the given name already exists, it is not added again.
     * When called off the event dispatch thread, the work is queued on it and true is returned.
     * @param categoryName - String name, null no op
     * @return true if the new category was added, false if the new category wasn't added
     */
    public static boolean addNewCategory(final String categoryName) {
        // A null or empty name, or a name already used by a top-level category, returns false. Off
        // the event dispatch thread it always returns true, even when the queued call later finds
        // a duplicate.
        if (sIsTesting || EventQueue.isDispatchThread()) {
            if (categoryName == null || categoryName.equals("")) {
                return false;
            } else {
                if (sTopLevelItems == null) {
                    parseForItems();
                }
                if (getTopLevelCategoryByName(categoryName) != null) {
                    return false;
                }
            }
            // The new category is appended to the root, after all existing items.
            insertNewCategoryNode(categoryName, getDocumentNode());
            return true;
        } else {
            /**
             * Do the task on the EDT if it is not being done on the EDT. The reason is that MJOptionPane will be on EDT and not
             * on the thread that originated the test
             */
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    addNewCategory(categoryName);
                }
            });
            return true;
        }
    }
    
    /**
     * This builds a FAVORITE element with label, icon, callback and editable children, in that
     * order. The fourth argument becomes the editable text.
     */
    private static Node createNewNode(String label, String icon, String callback, String id) {
        Document dDoc = getDomDocument(getShortcutsFile());
        Node newShortcutNode = dDoc.createElement("FAVORITE");
        Node newLabelNode = dDoc.createElement("label");
        Node newIconNode = dDoc.createElement("icon");
        Node newCallbackNode = dDoc.createElement("callback");
        Node newEditableNode = dDoc.createElement("editable");
        
        Text newLabelTextNode = dDoc.createTextNode(label);
        Text newIconTextNode = dDoc.createTextNode(icon);
        Text newCallbackTextNode = dDoc.createTextNode(callback);
        Text newEditableTextNode = dDoc.createTextNode(id);
        
        newLabelNode.appendChild(newLabelTextNode);
        newIconNode.appendChild(newIconTextNode);
        newCallbackNode.appendChild(newCallbackTextNode);
        newEditableNode.appendChild(newEditableTextNode);
        
        newShortcutNode.appendChild(newLabelNode);
        newShortcutNode.appendChild(newIconNode);
        newShortcutNode.appendChild(newCallbackNode);
        newShortcutNode.appendChild(newEditableNode);
        return newShortcutNode;
        
    }
    
    /**
     * This is like createNewNode, but it takes the document explicitly and always marks the
     * shortcut editable.
     */
    private static Element createFavoriteElement(Document document, String label, String callback, String iconpath) {
        Element newFavoriteElement = document.createElement("FAVORITE");
        Element newLabelElement = document.createElement("label");
        Text newLabelTextNode = document.createTextNode(label);
        Element newCallbackElement = document.createElement("callback");
        Text newCallbackTextNode = document.createTextNode(callback);
        Element newIconElement = document.createElement("icon");
        Text newIconTextNode = document.createTextNode(iconpath);
        Element newEditableElement = document.createElement("editable");
        Text newEditableTextNode = document.createTextNode("true");
        
        newLabelElement.appendChild(newLabelTextNode);
        newCallbackElement.appendChild(newCallbackTextNode);
        newIconElement.appendChild(newIconTextNode);
        newEditableElement.appendChild(newEditableTextNode);
        
        newFavoriteElement.appendChild(newLabelElement);
        newFavoriteElement.appendChild(newIconElement);
        newFavoriteElement.appendChild(newCallbackElement);
        newFavoriteElement.appendChild(newEditableElement);
        
        return newFavoriteElement;
    }
    
    /**
     * This builds a new default document, saves it, and clears the item cache. The root gets the
     * current version, so the result is never treated as outdated. Without the toolstrip it also
     * gets the Toolbar category and the invisible default help shortcut.
     */
    private static void createInitialFavorites(File shortcutsFile) {
        sDomDoc = null;
        sDocumentElement = null;
        Element documentElement = null;
        try {
            sDomDoc = XMLUtils.createDocument("FAVORITESROOT");
        } catch (Exception excpt) {
            excpt.printStackTrace();
        }
        // If createDocument threw, sDomDoc is still null here and this call fails.
        documentElement = sDomDoc.getDocumentElement();
        // Current version, used for upgrading outdated files
        documentElement.setAttribute("version", CURRENT_VERSION);
        Element titleElement = sDomDoc.createElement("title");
        titleElement.appendChild(sDomDoc.createTextNode(sRes.getString("xml.Title")));
        documentElement.appendChild(titleElement);
        
        createHelpCategory(documentElement, null);
        
        if (!usingToolstrip()) {
            createToolbarCategory(documentElement, null);
            
            // Add default help shortcut.
            documentElement.appendChild(createFavoriteElement(sDomDoc, sRes.getString("invisible.Default"),
                    "helpview([docroot '/mapfiles/matlab_env.map'], 'matlab_shortcuts');", sRes.getString("icon.Help")));
        }
        
        // A null argument means the file is chosen through getShortcutsFile. The seeding path
        // passes its own file instead.
        if (shortcutsFile == null) {
            // If not set save doc to default fav file
            saveDocument(getShortcutsFile());
        } else {
            saveDocument(shortcutsFile);
        }
        
        sTopLevelItems = null;
        sIsDoneCreating = true;
    }
    
    private static boolean usingToolstrip() {
        if (sIsTesting) {
            return false;
        }
        return MatlabDesktopServices.getDesktop().useToolstrip();
    }
    
    /**
     * This appends the Help category to docElem and returns the category node itself. That lets
     * checkForPreviousFile move it into place. Any given shortcuts are recreated inside it as
     * editable entries.
     */
    private static Element createHelpCategory(Element docElem, Vector<Shortcut> helpShortcuts) {
        // Default help category
        Element newHelpNode = sDomDoc.createElement("FAVORITECATEGORY");
        Element newHelpLabelNode = sDomDoc.createElement("name");
        newHelpLabelNode.appendChild(sDomDoc.createTextNode(getHelpCategory()));
        newHelpNode.appendChild(newHelpLabelNode);
        
        docElem.appendChild(newHelpNode);
        
        // inserts duplicate help favorites if an array was passed in
        if (helpShortcuts != null) {
            Element labelElement = null;
            Element callbackElement = null;
            Element iconPathElement = null;
            for (int i = 0; i < helpShortcuts.size(); i++) {
                Shortcut shortcut = helpShortcuts.elementAt(i);
                
                newHelpNode.appendChild(createFavoriteElement(sDomDoc, shortcut.getLabel(), shortcut.getCallback(), shortcut
                        .getIconPath()));
            }
        }
        return newHelpNode;
    }
    
    /**
     * This returns docElem rather than the new category node. An empty or null list fills the
     * category with the two default toolbar entries.
     */
    private static Element createToolbarCategory(Element docElem, Vector<Shortcut> toolbarShortcuts) {
        Element newToolbarCategoryNode = sDomDoc.createElement("FAVORITECATEGORY");
        Element newToolbarCategoryLabelNode = sDomDoc.createElement("name");
        newToolbarCategoryLabelNode.appendChild(sDomDoc.createTextNode(getToolbarCategory()));
        newToolbarCategoryNode.appendChild(newToolbarCategoryLabelNode);
        
        docElem.appendChild(newToolbarCategoryNode);
        
        if (toolbarShortcuts == null || toolbarShortcuts.size() == 0) {
            newToolbarCategoryNode.appendChild(createFavoriteElement(sDomDoc, sRes.getString("toolbar.Default"),
                    "helpview([docroot '/techdoc/env_csh/env_csh.map'], 'shortcut_on_toolbar', 'CSHelpWindow');", sRes
                            .getString("icon.General")));
            newToolbarCategoryNode.appendChild(createFavoriteElement(sDomDoc, sRes.getString("toolbar.WhatsNew"),
                    REL_NOTES_CALLBACK, sRes.getString("icon.General")));
        } else {
            Element labelElement = null;
            Element callbackElement = null;
            Element iconPathElement = null;
            for (int i = 0; i < toolbarShortcuts.size(); i++) {
                Shortcut shortcut = toolbarShortcuts.elementAt(i);
                
                newToolbarCategoryNode.appendChild(createFavoriteElement(sDomDoc, shortcut.getLabel(), shortcut.getCallback(),
                        shortcut.getIconPath()));
            }
        }
        return docElem;
    }
    
    /**
     * Edits a category in the Favorites.
     * @param oldCategoryName - original category label
     * @param representation - not used
     * @param newCategoryName - new category label
     * @return - true if successful
     */
    public static boolean editCategory(String oldCategoryName, String representation, String newCategoryName) {
        // The call fails when the name is unchanged or already taken. The old name must exist,
        // because its cached category is used without a null check.
        if (oldCategoryName.equals(newCategoryName) || getTopLevelCategoryByName(newCategoryName) != null) {
            return false;
        }
        getTopLevelCategoryByName(oldCategoryName).setLabel(newCategoryName);
        renameCatagoryElement(getDocumentNode(), oldCategoryName, newCategoryName);
        sTopLevelItems = null;
        saveAndNotify(null, newCategoryName, ShortcutEvent.EDITED, null, oldCategoryName);
        return true;
    }
    
    /**
     * Edits a shortcut in the Favories.xml. The originalCategory name will always be used to find the shortcut. If finding by the
     * originalCategory and originalLabel fails, the shortcut will be appended.
     * @param originalLabel - original shortcut label
     * @param originalCategory - original category label
     * @param label - new shortcut label
     * @param category - new category label
     * @param callback - new callback
     * @param iconPath - new icon path
     * @param id - not used
     * @return 0 if successful, 2 if the user cancelled
     */
    public static int editShortcut(String originalLabel, String originalCategory, String label, String category, String callback,
            String iconPath, String id) {
        String myCategory = category;
        String myIconPath = iconPath;
        
        if (myCategory == null || myCategory.equals("")) {
            myCategory = NONE;
        }
        if (myIconPath == null) {
            myIconPath = "";
        }
        while (true) {
            if (label == null || label.equals("")) {
                label = MJOptionPane.showInputDialog(null, sRes.getString("alert.NewShortcutMsg"), sRes
                        .getString("alert.NewShortcutTitle"), JOptionPane.ERROR_MESSAGE);
                if (label == null) {
                    return 2;
                }
            } else {
                break;
            }
        }
        
        if (!originalLabel.equals(label)) {
            if (exists(label) && !sIsTesting) {
                label = alertOverwrite(myCategory, label);
                if (label == null) {
                    return 2;
                }
            }
        }
        // When the category changes, the new entry is inserted before the old one is removed.
        // Listeners get a single EDITED event carrying both the old and new location.
        if (!originalCategory.equals(myCategory)) {
            // The category has changed, remove the old and add the new item
            insertShortcutAtBottom(label, callback, myIconPath, myCategory, "true");
            // Removal looks up the shortcut by its original category and label. The new entry was
            // added to a different category, so it is not found by this lookup.
            remove(originalCategory, originalLabel);
            sTopLevelItems = null;
            saveAndNotify(label, myCategory, ShortcutEvent.EDITED, originalLabel, originalCategory);
        } else {
            // When the category is unchanged, the DOM element and the cached Shortcut are edited
            // in place, so both stay in step without a reparse.
            Element shortcutElement = findElement(originalCategory, originalLabel);
            if (shortcutElement != null) {
                setNodeValueByLabel(shortcutElement, "label", label);
                setNodeValueByLabel(shortcutElement, "callback", callback);
                setNodeValueByLabel(shortcutElement, "icon", myIconPath);
                
                Category cat = getTopLevelCategoryByName(originalCategory);
                if (cat != null) {
                    Shortcut shortcut = (Shortcut) cat.getObject(originalLabel);
                    shortcut.setLabel(label);
                    shortcut.setCallback(callback);
                    shortcut.setIconPath(myIconPath);
                } else {
                    sTopLevelItems = null;
                }
            } else {
                // A shortcut that cannot be found is added as a new editable one. This path has
                // its own save and notify, so the method returns here.
                addShortcutToBottom(label, callback, myIconPath, myCategory, "true");
                return 0;
            }
            
            saveAndNotify(label, myCategory, ShortcutEvent.EDITED, originalLabel, originalCategory);
        }
        return 0;
    }
    
    /**
     * The top-level name always maps to the document root, whatever docElement is passed.
     * getElementsByTagName searches all descendants, so nested categories match too. When names
     * repeat, the last match in document order wins, because only the inner loop breaks. The
     * result is null when there is no match, including when name lookup throws.
     */
    private static Element findCategoryElement(Element docElement, String category) {
        Element categoryNode = null;
        if (category.equals(NONE)) {
            return getDocumentNode();
        }
        try {
            NodeList favoriteCategories = docElement.getElementsByTagName("FAVORITECATEGORY");
            for (int i = 0; i < favoriteCategories.getLength(); i++) {
                Element curCategoryNode = (Element) favoriteCategories.item(i);
                NodeList nameNodes = curCategoryNode.getElementsByTagName("name");
                for (int j = 0; j < nameNodes.getLength(); j++) {
                    String nodeValue = nameNodes.item(j).getFirstChild().getNodeValue();
                    if (nodeValue.equals(category)) {
                        categoryNode = curCategoryNode;
                        break; // out of the inner loop
                    }
                }
            }
        } catch (Exception excpt) {
            excpt.printStackTrace();
        }
        return categoryNode;
    }
    
    private static void renameCatagoryElement(Element docElem, String originalLabel, String newLabel) {
        Element catNode = findCategoryElement(docElem, originalLabel);
        if (catNode != null) {
            setNodeValueByLabel(catNode, "name", newLabel);
        }
    }
    
    private static Element findElement(String category, String label) {
        Element returnNode = null;
        Node curNode = null;
        // Top-level shortcuts are found only among the direct children of the root.
        if (category.equals(getTopLevelNodeName())) {
            // This is the top level node. Find by it's label
            curNode = getFirstElement(getDocumentNode());
            if (curNode != null) {
                do {
                    if (isAShortcutNode((Element) curNode)) {
                        Shortcut sc = extractShortcutInfoFromElement((Element) curNode);
                        if (sc.getLabel().equals(label)) {
                            return (Element) curNode;
                        }
                    }
                    curNode = getNextElement((Element) curNode);
                } while (curNode != null);
            }
            return null;
        } else {
            Element categoryNode = findCategoryElement(getDocumentNode(), category);
            if (categoryNode != null) {
                NodeList childNodes = categoryNode.getElementsByTagName("FAVORITE");
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Element curElement = (Element) childNodes.item(i);
                    NodeList labelNodes = curElement.getElementsByTagName("label");
                    String nodeValue = labelNodes.item(0).getFirstChild().getNodeValue();
                    // There is no early exit, so the last FAVORITE with the label in the category
                    // wins, including ones in nested categories.
                    if (nodeValue.equals(label)) {
                        returnNode = (Element) childNodes.item(i);
                    }
                }
            } else {
                // If the named category does not exist, the search falls back to top-level
                // shortcuts.
                curNode = getFirstElement(getDocumentNode());
                if (curNode != null) {
                    do {
                        if (isAShortcutNode((Element) curNode)) {
                            Shortcut sc = extractShortcutInfoFromElement((Element) curNode);
                            if (sc.getLabel().equals(label)) {
                                return (Element) curNode;
                            }
                        }
                        curNode = getNextElement((Element) curNode);
                    } while (curNode != null);
                }
            }
            return returnNode;
        }
    }
    
    /**
     * The root element is cached. If loading fails with an exception, the file is recovered and
     * the lookup is retried once through the recursive call.
     */
    private static Element getDocumentNode() {
        if (sDocumentElement == null) {
            try {
                Document dDoc = getDomDocument(getShortcutsFile());
                sDocumentElement = dDoc.getDocumentElement();
            } catch (Exception excpt) {
                recoverFile();
                sDocumentElement = getDocumentNode();
            }
        }
        return sDocumentElement;
    }
    
    /**
     * The bad file is renamed to its path plus "_recovery", replacing any earlier copy. A message
     * naming the file is printed, the defaults are rebuilt, and listeners get CHANGEALL so they
     * reload everything.
     */
    private static void recoverFile() {
        File shortcutsFile = getShortcutsFile();
        if (shortcutsFile.exists()) {
            try {
                /*
                 * Move the corrupt file aside, with "_recovery" appended to its name
                 */
                String newName = getShortcutsFile().getPath().concat("_recovery");
                File corruptedFile = new File(newName);
                if (corruptedFile.exists()) {
                    corruptedFile.delete();
                }
                shortcutsFile.renameTo(corruptedFile);
            } catch (Exception excpt) {
            }
        }
        String message = MessageFormat.format(sRes.getString("alert.Corrupted"), new Object[] { shortcutsFile.getName() });
        System.out.println(message);
        createInitialFavorites(null);
        notifyListeners(new ShortcutEvent(null, null, ShortcutEvent.CHANGEALL, null, null));
    }
    
    /**
     * This picks the file for the current layout. With the toolstrip it is the "_2" file, which is
     * seeded on first use from the legacy file in the current property directory, else from the
     * previous property directory, else from the defaults. Without the toolstrip it is the legacy
     * file. Tests use a relative file name instead.
     */
    private static File getShortcutsFile() {
        File shortcutsFile = null;
        if (sIsTesting) {
            shortcutsFile = new File(sLocalFilename);
            return shortcutsFile;
        }
        shortcutsFile = new File(Prefs.getPropertyDirectory() + sSeparator + sLocalFilename_2);
        if (usingToolstrip() && !shortcutsFile.exists()) {
            try {
                File tmpFile_1 = new File(Prefs.getPropertyDirectory() + sSeparator + sLocalFilename);
                if (tmpFile_1.exists()) {
                    // The copy is made only when the "_2" file is missing, so edits made under the
                    // toolbar layout after this point no longer reach the toolstrip file.
                    copyFile(tmpFile_1, shortcutsFile);
                } else if (!checkForPreviousFile(shortcutsFile)) {
                    createInitialFavorites(shortcutsFile);
                }
            } catch (IOException e) {
                // Do nothing
            }
        } else if (!usingToolstrip()) {
            shortcutsFile = new File(Prefs.getPropertyDirectory() + sSeparator + sLocalFilename);
        }
        if (!shortcutsFile.exists()) {
            // previous property directory
            checkForPreviousFile(shortcutsFile);
        }
        return shortcutsFile;
    }
    
    /**
     * This imports favorites from the previous property directory. Old Japanese category names are
     * renamed, the Help category is replaced by a fresh empty one at the same position, and the
     * old release-notes callback is updated. The result is written into the current property
     * directory. It returns true only when a previous file existed.
     */
    private static boolean checkForPreviousFile(File originalFavFile) {
        Element docElement = null;
        File previousFavFile = null;
        boolean usedPreviousPropDirFile = false;
        // previous property directory
        String previousPropDir = Prefs.getPreviousPropertyDirectory();
        if (previousPropDir != null) {
            previousFavFile = new File(previousPropDir + sSeparator + sLocalFilename);
            if (previousFavFile.exists()) {
                try {
                    // This sets the shared document that saveDocument writes, so the imported
                    // content becomes the current document. A previous file that cannot be parsed
                    // is not imported.
                    if (sDomDoc == null) sDomDoc = parseForDomDocument(previousFavFile);
                    docElement = sDomDoc.getDocumentElement();
                } catch (Exception excpt) {
                    return false;
                }
                
                /**
                 * Rename category nodes from a previous Japanese release to the current names
                 */
                if (Locale.getDefault().getLanguage().equals("ja")) {
                    if (findCategoryElement(docElement, TOOLBAR_SHORTCUTS_JA_SP3) != null) {
                        renameCatagoryElement(docElement, TOOLBAR_SHORTCUTS_JA_SP3, getDefaultToolbarCategoryName());
                    }
                    if (findCategoryElement(docElement, HELP_FAVS_JA_SP3) != null) {
                        renameCatagoryElement(docElement, HELP_FAVS_JA_SP3, getDefaultHelpCategoryName());
                    }
                }
                Element categoryNode = findCategoryElement(docElement, getDefaultHelpCategoryName());
                if (categoryNode != null) {
                    // createHelpCategory appends the new node at the end. insertBefore then moves
                    // it to the old category's position, so the order of categories is kept.
                    Element replacementHelpElem = createHelpCategory(docElement, null);
                    docElement.insertBefore(replacementHelpElem, categoryNode);
                    docElement.removeChild(categoryNode);
                }
                
                XMLUtils.replaceTextRecursively(sDomDoc, docElement, "callback", "helpview([docroot '/base/relnotes/"
                        + "relnotes_product_page.html']);", REL_NOTES_CALLBACK);
                
                // create file in result
                originalFavFile = new File(Prefs.getPropertyDirectory() + sSeparator + sLocalFilename);
                saveDocument(originalFavFile);
                usedPreviousPropDirFile = true;
            }
        }
        return usedPreviousPropDirFile;
    }
    
    private static void copyFile(File in, File out) throws IOException {
        if (!out.exists()) {
            out.createNewFile();
        }
        // This copies the whole file through channels starting at offset 0.
        FileChannel inChannel = new FileInputStream(in).getChannel();
        FileChannel outChannel = new FileOutputStream(out).getChannel();
        outChannel.transferFrom(inChannel, 0, inChannel.size());
    }
    
    /**
     * The parsed document is cached for the whole session. If it is null, a missing file is
     * recreated from the defaults and an existing but unreadable file is moved aside and
     * recreated. Either way sDomDoc is set again.
     */
    static Document getDomDocument(File shortcutsFile) {
        if (sDomDoc == null) {
            sDomDoc = parseForDomDocument(shortcutsFile);
        }
        if (sDomDoc == null) {
            if (!shortcutsFile.exists()) {
                createInitialFavorites(null);
            } else if (shortcutsFile.exists()) {
                recoverFile();
            }
        }
        return sDomDoc;
    }
    
    /**
     * Gets String representation of the default Favorite's icon.
     * @return String representation of the default Favorite's icon.
     */
    public static String getHelpIconString() {
        return sRes.getString("icon.Help");
    }
    
    /**
     * Only direct children are searched. This returns the text of the first child with the tag, or
     * null when there is none. A matching element with no children throws.
     */
    private static String getNodeValueByLabel(Element topLevelNode, String label) {
        Node curNode = getFirstElement(topLevelNode);
        if (curNode != null) {
            do {
                if (curNode != null && curNode.getNodeName().equals(label)) {
                    return curNode.getFirstChild().getNodeValue();
                }
                curNode = curNode.getNextSibling();
            } while (curNode != null);
        }
        return null;
    }
    
    /**
     * Nested shortcuts and categories are skipped, so only the element's own fields are read.
     */
    private static String getNodeValueByLabel(SimpleElement topLevelNode, String label) {
        SimpleNodeList childElements = topLevelNode.getChildElements();
        for (int i = 0; i < childElements.getLength(); i++) {
            SimpleElement curElement = (SimpleElement) childElements.elementAt(i);
            if (curElement != null && !isASimpleCategoryNode(curElement) && !isASimpleShortcutNode(curElement)) {
                if (curElement.getNodeName().equals(label)) {
                    return curElement.getNodeValue();
                }
            }
        }
        return null;
    }
    
    /**
     * Finds the name of the top level node in the Favorites.
     * @return the name of the top level node in the Favorites
     */
    public static String getTopLevelNodeName() {
        return NONE;
    }
    
    /**
     * This is true when any shortcut in any category, or at the top level, carries the label. It
     * relies on sTopLevelItems having been filled by getShortcutCategories.
     */
    private static boolean exists(String label) {
        String[] categories = getShortcutCategories();
        Vector<Shortcut> items = null;
        for (int i = 0; i < categories.length; i++) {
            items = getShortcutsByCategory(categories[i]);
            if (items == null || categories[i].equals(NONE)) {
                if (categories[i].equals(NONE)) {
                    for (int j = 0; j < sTopLevelItems.length; j++) {
                        if (!(sTopLevelItems[j] instanceof Category)) {
                            if (sTopLevelItems[j].getLabel().equals(label)) {
                                return true;
                            }
                        }
                    }
                }
            } else {
                for (Enumeration e = items.elements(); e != null && e.hasMoreElements();) {
                    Shortcut shortcut = (Shortcut) e.nextElement();
                    if (shortcut.getLabel().equals(label)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * This is like exists, but limited to one category. The top-level name checks only the
     * shortcuts at the top level.
     */
    private static boolean existsInCategory(String categoryName, String label) {
        Vector<Shortcut> items = getShortcutsByCategory(categoryName);
        if (items != null && !categoryName.equals(NONE)) {
            for (Enumeration e = items.elements(); e != null && e.hasMoreElements();) {
                Shortcut shortcut = (Shortcut) e.nextElement();
                if (shortcut.getLabel().equals(label)) {
                    return true;
                }
            }
        } else if (categoryName.equals(NONE)) {
            for (int j = 0; j < sTopLevelItems.length; j++) {
                if (!(sTopLevelItems[j] instanceof Category)) {
                    if (sTopLevelItems[j].getLabel().equals(label)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Gets a list of all the Favorite categories.
     * @return a list of all the Favorite categories.
     */
    public static String[] getShortcutCategories() {
        // The top-level node name always comes first, followed by the categories in document
        // order. Nested categories are not listed.
        if (sTopLevelItems == null) {
            parseForItems();
        }
        List<String> categoryNames = new ArrayList<String>();
        categoryNames.add(getTopLevelNodeName());
        if (sTopLevelItems != null) {
            for (Shortcut shortcut : sTopLevelItems) {
                if (shortcut instanceof Category) {
                    categoryNames.add(shortcut.getLabel());
                }
            }
        }
        return categoryNames.toArray(new String[categoryNames.size()]);
    }
    
    /**
     * Finds the Favorites in the category.
     * @param category The category for which to get the Favorites.
     * @return list of the Favorites inside the given category, or null if no such category exists.
     */
    public static Vector<Shortcut> getShortcutsByCategory(String category) {
        if (sTopLevelItems == null) {
            parseForItems();
        }
        
        if (sTopLevelItems == null) {
            return null;
        }
        
        if (category.equals(NONE)) {
            // This is the top level node. Find by it's label
            Vector<Shortcut> shortcutsVector = new Vector<Shortcut>();
            for (int i = 0; i < sTopLevelItems.length; i++) {
                if (!(sTopLevelItems[i] instanceof Category)) {
                    shortcutsVector.addElement(sTopLevelItems[i]);
                }
            }
            return shortcutsVector;
        } else {
            for (int i = 0; i < sTopLevelItems.length; i++) {
                if (sTopLevelItems[i] instanceof Category) {
                    if (((Category) sTopLevelItems[i]).getLabel().equals(category)) {
                        return ((Category) sTopLevelItems[i]).getItems();
                    }
                }
            }
        }
        return null;
    }
    
    private static Shortcut extractShortcutInfoFromElement(Element currentShortcutElement) {
        String localLabel = null;
        String localIcon = null;
        String localCallback = null;
        // A missing editable element leaves the shortcut editable.
        String localEditable = "true";
        boolean isEditable = true;
        
        localLabel = getNodeValueByLabel(currentShortcutElement, "label");
        localIcon = getNodeValueByLabel(currentShortcutElement, "icon");
        localCallback = getNodeValueByLabel(currentShortcutElement, "callback");
        localEditable = getNodeValueByLabel(currentShortcutElement, "editable");
        if (localEditable != null) {
            isEditable = localEditable.equals("true");
        }
        return new Shortcut(localLabel, localCallback, localIcon, isEditable);
    }
    
    private static Shortcut extractShortcutInfoFromSimpleElement(SimpleElement currentShortcutElement) {
        String localLabel = null;
        String localIcon = null;
        String localCallback = null;
        boolean isEditable = true;
        
        localLabel = getNodeValueByLabel(currentShortcutElement, "label");
        localIcon = getNodeValueByLabel(currentShortcutElement, "icon");
        localCallback = getNodeValueByLabel(currentShortcutElement, "callback");
        // Unlike the DOM version, a missing editable element throws here. That goes to the
        // corrupt-file handling in parseForItems.
        isEditable = getNodeValueByLabel(currentShortcutElement, "editable").equals("true");
        return new Shortcut(localLabel, localCallback, localIcon, isEditable);
    }
    
    private static Category extractCategoryInfoFromSimpleElement(SimpleElement currentCategoryElement) {
        String localName = null;
        String localIcon = null;
        localName = getNodeValueByLabel(currentCategoryElement, "name");
        localIcon = getNodeValueByLabel(currentCategoryElement, "icon");
        // Stored names are turned into display names. The icon is set to the same string. The
        // Toolbar mapping is skipped under the toolstrip.
        if (localName.equals(getHelpCategoryToStore())) {
            localIcon = getHelpCategory();
            localName = getHelpCategory();
        }
        if (localName.equals(getToolbarCategoryToStore()) && !usingToolstrip()) {
            localIcon = getToolbarCategory();
            localName = getToolbarCategory();
        }
        return new Category(localName, null, localIcon);
    }
    
    private static Category extractCategoryInfoFromElement(Element currentCategoryElement) {
        String localName = null;
        String localIcon = null;
        localName = getNodeValueByLabel(currentCategoryElement, "name");
        localIcon = getNodeValueByLabel(currentCategoryElement, "icon");
        // The && binds tighter than ||, so a Help category always gets its name as its icon, and a
        // Toolbar category only when the toolstrip is off.
        if (localName.equals(getDefaultHelpCategoryName()) || localName.equals(getDefaultToolbarCategoryName()) && !usingToolstrip()) {
            localIcon = localName;
        }
        return new Category(localName, null, localIcon);
    }
    
    /**
     * Retrieves the default Toolbar category name.
     * @return the default Toolbar category name.
     */
    public static String getDefaultToolbarCategoryName() {
        // This returns the resource text for the Toolbar category name.
        String toolbarCategoryName = sToolbarCategory;
        if (sIsTesting) {
            toolbarCategoryName = sToolbarCategory;
        }
        return toolbarCategoryName;
    }
    
    /**
     * Finds the default Help category name.
     * @return the default Help category name.
     */
    public static String getDefaultHelpCategoryName() {
        return getHelpCategory();
    }
    
    private static Category getTopLevelCategoryByName(String name) {
        if (sTopLevelItems == null) {
            parseForItems();
        }
        if (sTopLevelItems != null) {
            for (int i = 0; i < sTopLevelItems.length; i++) {
                if (sTopLevelItems[i] instanceof Category) {
                    if (((Category) sTopLevelItems[i]).getLabel().equals(name)) {
                        return ((Category) sTopLevelItems[i]);
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Retrieves the title of the Favorites document.
     * @return the title of the Favorites document.
     */
    public static String getTitle() {
        // The first title element anywhere in the document is used. Its text child must exist.
        Node titleNode = getDocumentNode().getElementsByTagName("title").item(0);
        return titleNode.getFirstChild().getNodeValue();
    }
    
    /**
     * The new category is appended to the parent. The cache is cleared only when the parent is the
     * root. The document is then saved and NEWCATEGORY is sent.
     */
    private static void insertNewCategoryNode(String label, Node parentNode) {
        Node newCategoryNode = sDomDoc.createElement("FAVORITECATEGORY");
        Node newCategoryLabelNode = sDomDoc.createElement("name");
        Text newTextNode = sDomDoc.createTextNode(label);
        newCategoryLabelNode.appendChild(newTextNode);
        newCategoryNode.appendChild(newCategoryLabelNode);
        parentNode.appendChild(newCategoryNode);
        if (parentNode == getDocumentNode()) {
            sTopLevelItems = null;
        }
        saveAndNotify(null, label, ShortcutEvent.NEWCATEGORY, null, null);
    }
    
    /**
     * Insert shortcut at bottom of category with the given category name
     */
    private static void insertShortcutAtBottom(String label, String callback, String iconPath, String category, String editable) {
        // The cached Category is updated first, so callers that read the cache see the new
        // shortcut without a reparse. The editable argument is ignored here, and the cached
        // shortcut is always editable.
        Category cat = getTopLevelCategoryByName(category);
        if (cat != null) {
            cat.addItem(new Shortcut(label, callback, iconPath, true));
        }
        
        Element appendToNode = getDocumentNode();
        Element categoryNode = findCategoryElement(appendToNode, category);
        // findCategoryElement already returns the root for the top-level name, so this branch only
        // guards a null result.
        if (categoryNode == null && category.equals(NONE)) {
            categoryNode = appendToNode;
        } else if (categoryNode == null) {
            // the category does not exist yet, add it first
            insertNewCategoryNode(category, getDocumentNode());
            insertShortcutAtBottom(label, callback, iconPath, category, editable);
            return;
        }
        insertNodeAtBottom(categoryNode, createNewNode(label, iconPath, callback, editable));
    }
    
    private static void insertNodeAtBottom(Element appendToElement, Node insertNode) {
        appendToElement.appendChild(insertNode);
    }
    
    /**
     * Move a shortcut before the Shortcut previously directly above it in the same category, move a category before the category that
     * was previously directly above the same category.
     * @param map an ordered list of Favorites shortcuts
     */
    static void moveUp(Map<Shortcut, Category> map) {
        move(map, true);
    }

    /**
     * Move a shortcut after the Shortcut previously directly below in the same category, move a category after the category that was
     * previously directly below the same category.
     * 
     * @param map an ordered list of Favorites shortcuts
     */
    static void moveDown(Map<Shortcut, Category> map) {
        move(map, false);
    }
    
    private static boolean isOKToMove(String category, String label, String parentElement) {
        // The move is refused with a dialog only when the shortcut would land in a different
        // category that already holds its label. A refused move also stops every remaining entry
        // in the batch.
        if (!category.equals(parentElement) && existsInCategory(parentElement, label) && !sIsTesting) {
            // a shortcut with the same label already exists in the target category
            MJOptionPane.showMessageDialog(null, sRes.getString("alert.moveError"), sRes
                    .getString("alert.NewShortcutTitleSameName"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Moves the shortcuts to the proper positions in the document. If the moveup parameter is false, the entries are processed
     * in reverse order, so that the loop iterates in the right order.
     * 
     * @param map an ordered list of Favorites shortcuts
     * @param moveup true - list will iterate forwards, false will iterate backwards
     */
    private static void move(Map<Shortcut, Category> map, boolean moveup) {
        // Each entry is moved, saved and notified on its own, in order. Moving down handles
        // entries last to first, so a selected item never jumps over its selected neighbour below.
        // For example, with rows 2 and 3 selected, row 3 moves before row 2.
        String parentCategory = null;
        String targetCat = null;
        boolean isCategory = false;
        Iterator it = map.entrySet().iterator();
        if (!moveup) {
            // we need to iterate backwards
            List<Map.Entry<Shortcut, Category>> list = new LinkedList<Map.Entry<Shortcut, Category>>();
            while (it.hasNext()) {
                list.add(0, (Map.Entry<Shortcut, Category>) it.next());
            }
            it = list.iterator();
        }

        while (it.hasNext()) {
            Map.Entry<Shortcut, Category> cToS = (Map.Entry<Shortcut, Category>) it.next();
            // A null category stands for the top level.
            parentCategory = cToS.getValue() == null ? getTopLevelNodeName() : cToS.getValue().getLabel();
            isCategory = cToS.getKey().isCategory();
            Element newParent = null;
            Element moveElement = null;
            String moveLabel = cToS.getKey().getLabel();
            Element appendToNode = getDocumentNode();
            if (parentCategory == null || parentCategory.equals("")) {
                parentCategory = NONE;
            }
            newParent = findCategoryElement(appendToNode, parentCategory);
            moveElement = findElement(parentCategory, moveLabel);
            if (isCategory) {
                // For a category, the element is looked up as a child category of its parent.
                moveElement = findCategoryElement(newParent, moveLabel);
            }
            // If nothing was found at the top level, the moved item is a category of the root.
            if (parentCategory.equals(NONE) && moveElement == null) {
                // the move occurred on a category, find it in the root node
                moveElement = findCategoryElement(appendToNode, moveLabel);
                newParent = appendToNode;
            }

            // Top-level items and unknown parents use the root as their parent.
            if (newParent == null || parentCategory.equals(NONE)) {
                newParent = appendToNode;
            }
            // Do an insert before the desired node or insert it at the bottom of the newParent
            targetCat = parentCategory;
            if (moveup) {
                // insert before the element with this name in the line up list
                Element previousElement = getPreviousElement(moveElement);
                if (previousElement != null) {
                    // A shortcut moving up onto a category goes to the end of that category. A
                    // category simply swaps with the element before it.
                    if (isACategoryNode(previousElement) && !isACategoryNode(moveElement)) {
                        // move to the bottom of this category
                        targetCat = getNodeValueByLabel(previousElement, "name");
                        if (!isOKToMove(parentCategory, moveLabel, targetCat)) {
                            return;
                        }
                        previousElement.appendChild(moveElement);
                    } else {
                        // move directly above the previous element in the same parent
                        if (!isOKToMove(parentCategory, moveLabel, parentCategory)) {
                            return;
                        }
                        newParent.insertBefore(moveElement, previousElement);
                    }
                } else {
                    // first element of its parent, move out of the parent
                    Element parentPrevElem = getPreviousElement(newParent);
                    if (parentPrevElem != null) {
                        if (isACategoryNode(parentPrevElem)) {
                            targetCat = getNodeValueByLabel(parentPrevElem, "name");
                            if (!isOKToMove(parentCategory, moveLabel, targetCat)) {
                                return;
                            }
                            // append to end of prev sibling cat. elem, moves moveElement 1 up
                            parentPrevElem.appendChild(moveElement);
                        } else {
                            // the element before the parent is a shortcut, move to the top level before the parent
                            targetCat = NONE;
                            if (!isOKToMove(parentCategory, moveLabel, targetCat)) {
                                return;
                            }
                            appendToNode.insertBefore(moveElement, newParent);
                        }
                    } else {
                        targetCat = NONE;
                        if (!isOKToMove(parentCategory, moveLabel, targetCat)) {
                            return;
                        }
                        // The first child node of the root may be the title element or whitespace,
                        // so this puts the item ahead of everything.
                        appendToNode.insertBefore(moveElement, appendToNode.getFirstChild());
                    }
                }
            } else {
                // move down
                Element nextElement = getNextElement(moveElement);
                if (nextElement != null) {
                    // A shortcut moving down onto a category goes to the front of that category,
                    // ahead of all its existing children.
                    if (isACategoryNode(nextElement) && !isACategoryNode(moveElement)) {
                        // move to the top of the next category
                        targetCat = getNodeValueByLabel(nextElement, "name");
                        if (!isOKToMove(parentCategory, moveLabel, targetCat)) {
                            return;
                        }
                        Node curLabelElement = nextElement.getFirstChild();
                        // insert before the first child of the category
                        if (curLabelElement != null) {
                            nextElement.insertBefore(moveElement, curLabelElement);
                        } else {
                            // Nothing is in here, just add it
                            nextElement.appendChild(moveElement);
                        }
                    } else {
                        // move after the next element in the same parent
                        targetCat = getNodeValueByLabel(newParent, "name");
                        if (targetCat == null) {
                            targetCat = NONE;
                        }
                        if (!isOKToMove(parentCategory, moveLabel, targetCat)) {
                            return;
                        }
                        Element nextNextElement = getNextElement(nextElement);
                        if (nextNextElement != null) {
                            newParent.insertBefore(moveElement, nextNextElement);
                        } else {
                            // last element in this category, so just append here
                            newParent.appendChild(moveElement);
                        }
                    }
                } else {
                    // last element of its parent, move into whatever follows the parent
                    Element nextParentElem = getNextElement(newParent);
                    if (nextParentElem != null) {
                        if (isACategoryNode(nextParentElem)) {
                            targetCat = getNodeValueByLabel(nextParentElem, "name");
                            if (!isOKToMove(parentCategory, moveLabel, targetCat)) {
                                return;
                            }
                            nextParentElem.insertBefore(moveElement, nextParentElem.getFirstChild());
                        } else {
                            targetCat = NONE;
                            if (!isOKToMove(parentCategory, moveLabel, targetCat)) {
                                return;
                            }
                            appendToNode.insertBefore(moveElement, nextParentElem);
                        }
                    } else {
                        targetCat = NONE;
                        if (!isOKToMove(parentCategory, moveLabel, targetCat)) {
                            return;
                        }
                        appendToNode.appendChild(moveElement);
                    }
                }
            }
            // The move changes the DOM directly, so the cache is rebuilt on the next read.
            sTopLevelItems = null;
            
            if (isCategory) {
                saveAndNotify(moveLabel, targetCat, ShortcutEvent.CATMOVEDDOWN, null, parentCategory);
            } else {
                saveAndNotify(moveLabel, targetCat, ShortcutEvent.MOVEDDOWN, null, parentCategory);
            }
        }
    }

    /**
     * Get the element before this element.
     */
    private static Element getPreviousElement(Element element) {
        // Previous and next siblings skip text, the title and categories named like the top level,
        // as decided by isAnElementNode. The result is null at either end.
        Node curNode = null;
        curNode = element.getPreviousSibling();
        while (curNode != null && !isAnElementNode(curNode)) {
            curNode = curNode.getPreviousSibling();
        }
        
        if (curNode != null && curNode instanceof Element) {
            return (Element) curNode;
        }
        return null;
    }

    /**
     * Get the next element after this element.
     */
    private static Element getNextElement(Element element) {
        Node curNode = null;
        curNode = element.getNextSibling();
        while (curNode != null && !isAnElementNode(curNode)) {
            curNode = curNode.getNextSibling();
        }
        
        if (curNode != null && curNode instanceof Element) {
            return (Element) curNode;
        }
        return null;
    }
    
    /**
     * Returns true for shortcut and category elements, except a category named like the top level node.
     */
    private static boolean isAnElementNode(Node curElement) {
        // Only FAVORITE and FAVORITECATEGORY elements count as elements here. A category whose
        // name equals the top-level node name is also treated as absent. That keeps such a
        // category, and the title element, out of sibling navigation and moves.
        if (curElement instanceof Element) {
            if (((curElement instanceof Element) && !isAShortcutNode((Element) curElement) && !isACategoryNode((Element) curElement))
                    || (getNodeValueByLabel((Element) curElement, "name") != null && getNodeValueByLabel((Element) curElement,
                            "name").equals(NONE))) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }
    
    private static boolean isAShortcutNode(Element e) {
        if (e != null && e.getTagName().equals("FAVORITE")) {
            return true;
        } else {
            return false;
        }
    }
    
    private static boolean isASimpleShortcutNode(SimpleElement e) {
        if (e != null && e.getTagName().equals("FAVORITE")) {
            return true;
        } else {
            return false;
        }
    }
    
    private static boolean isACategoryNode(Element e) {
        if (e != null && e.getTagName().equals("FAVORITECATEGORY")) {
            return true;
        } else {
            return false;
        }
    }
    
    private static boolean isASimpleCategoryNode(SimpleElement e) {
        if (e != null && e.getTagName().equals("FAVORITECATEGORY")) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Retrieves the entire Favorites list as an array containing all the top-level Shortcuts and categories.
     * @return The entire Favorites list as an array containing all the top-level Shortcuts and categories.
     */
    public static Shortcut[] getTopLevelItems() {
        if (sTopLevelItems == null) {
            parseForItems();
        }
        return sTopLevelItems;
    }
    
    /**
     * This rebuilds the cached top-level array. On the first read of an existing file it uses the
     * lightweight SimpleDOMParser. After that it walks the full DOM. Callers signal that the cache
     * is stale by setting sTopLevelItems to null.
     */
    private static void parseForItems() {
        File localFile = getShortcutsFile();
        // The cache is cleared up front, so it stays null if parsing fails and no recovery runs.
        sTopLevelItems = null;
        if (sFirstRead && localFile.exists()) {
            /*
             * On the first read, parse the file with the lightweight SimpleDOMParser
             */
            FileInputStream fileInputStream = null;
            InputStreamReader anInputStreamReader = null;
            try {
                fileInputStream = new FileInputStream(localFile);
                anInputStreamReader = new InputStreamReader(fileInputStream, sEncoding);
                BufferedReader aBufferedReader = new BufferedReader(anInputStreamReader);
                
                SimpleDOMParser parser = new SimpleDOMParser();
                sSimpleRoot = parser.parse(aBufferedReader);
                String currentVersion = sSimpleRoot.getAttribute("version");
                
                /**
                 * If the version is missing or outdated, upgrade the file and parse again.
                 */
                
                if (currentVersion == null || (currentVersion != null && !currentVersion.equals(CURRENT_VERSION))) {
                    int parsedVersion = -1;
                    if (currentVersion != null) {
                        // A version attribute that is not a number throws here, and the catch
                        // below treats the file as corrupt. A numeric version other than
                        // CURRENT_VERSION goes to fixOutdatedFile, which only re-saves unless the
                        // value is -1.
                        parsedVersion = new Integer(currentVersion);
                    }
                    fixOutdatedFile(parsedVersion);
                    // The first-read flag is cleared before reparsing, so the second pass walks
                    // the DOM built by getDocumentNode rather than the file. That DOM now carries
                    // the fixes.
                    sFirstRead = false;
                    parseForItems();
                    return;
                }
                SimpleNodeList categories = sSimpleRoot.getChildElements();
                List<Shortcut> shortcutsAndCategories = new ArrayList<Shortcut>();
                for (int i = 0; i < categories.getLength(); i++) {
                    SimpleElement element = (SimpleElement) categories.elementAt(i);
                    if (element != null) {
                        if (isASimpleShortcutNode(element)) {
                            Shortcut currentShortcut = extractShortcutInfoFromSimpleElement(element);
                            if (currentShortcut != null) {
                                shortcutsAndCategories.add(currentShortcut);
                            }
                        } else if (isASimpleCategoryNode(element)) {
                            Category currentShortcutCategory = getSimpleCategory(element);
                            if (currentShortcutCategory != null) {
                                shortcutsAndCategories.add(currentShortcutCategory);
                            }
                        }
                    }
                    
                }
                sTopLevelItems = shortcutsAndCategories.toArray(new Shortcut[0]);
            } catch (Exception excpt) {
                try {
                    if (anInputStreamReader != null) {
                        anInputStreamReader.close();
                    }
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException err) {
                }
                /*
                 * The file is corrupt: move it aside, recreate the defaults and parse again.
                 */
                if (sReEntrantProtection) { // protection from infinite loops
                    recoverFile();
                    parseForItems();
                    sReEntrantProtection = false;
                }
            }
        } else {
            try {
                Element currentElement = getFirstElement(getDocumentNode());
                if (currentElement != null) {
                    List<Shortcut> shortcutsAndCategories = new ArrayList<Shortcut>();
                    do {
                        if (currentElement != null && isAShortcutNode(currentElement)) {
                            Shortcut currentShortcut = extractShortcutInfoFromElement(currentElement);
                            if (currentShortcut != null) {
                                shortcutsAndCategories.add(currentShortcut);
                            }
                        } else if (currentElement != null && isACategoryNode(currentElement)) {
                            Category currentShortcutCategory = getCategory(currentElement);
                            if (currentShortcutCategory != null) {
                                shortcutsAndCategories.add(currentShortcutCategory);
                            }
                        }
                        currentElement = getNextElement(currentElement);
                    } while (currentElement != null);
                    sTopLevelItems = shortcutsAndCategories.toArray(new Shortcut[0]);
                }
            } catch (Exception excpt) {
                if (sReEntrantProtection) { // protection from infinite loops
                    recoverFile();
                    parseForItems();
                    sReEntrantProtection = false;
                }
            }
        }
        // The one-time toolstrip migration runs only on the first read. updateForToolstrip clears
        // sFirstRead itself and reparses, so it is not repeated.
        if (usingToolstrip() && sFirstRead) {
            updateForToolstrip();
        } else {
            sFirstRead = false;
        }
    }
    
    /**
     * This is the one-time conversion for the toolstrip layout. It renames duplicate labels, lifts
     * user shortcuts out of the Toolbar category to the top level, and drops the Toolbar and
     * SimBiology categories and the invisible default shortcut.
     */
    private static void updateForToolstrip() {
        renameDuplicates();
        // Move the toolbar category's shortcuts, except the defaults, to the top level
        Vector<Shortcut> items = getShortcutsByCategory(sToolbarCategory);
        if (items == null) {
            items = getShortcutsByCategory(sToolbarCategoryToStore);
        }
        if (items != null) {
            for (Shortcut toolbarShort : items) {
                // The default Toolbar entries are skipped under both their resource labels and
                // their literal English labels, so files written under another locale are cleaned
                // up too.
                if (!toolbarShort.getLabel().equals(sRes.getString("toolbar.Default")) && !toolbarShort.getLabel().equals("How to Add")
                        && !toolbarShort.getLabel().equals(sRes.getString("toolbar.WhatsNew")) && !toolbarShort.getLabel().equals(
                                "What's New")) {
                    insertShortcutAtBottom(toolbarShort.getLabel(), toolbarShort.getCallback(), toolbarShort.getIconPath(), NONE,
                            Boolean.toString(toolbarShort.isEditable()));
                }
            }
            
            // remove toolbar category from Favorites file
            removeShortcutCategory(sToolbarCategory);
            removeShortcutCategory(sToolbarCategoryToStore);
            
            // remove SimBiology category if it exists.
            if (getShortcutsByCategory(SIMBIOLOGY_CATEGORY) != null) {
                removeShortcutCategory(SIMBIOLOGY_CATEGORY);
            }
        }
        // The invisible default help shortcut lives at the top level only when the toolbar layout
        // is used, as in createInitialFavorites. It is removed whether or not it is there.
        remove(getTopLevelNodeName(), sRes.getString("invisible.Default"));
        
        sFirstRead = false;
        parseForItems();
    }

    /**
     * Container for a single shortcut and its category.
     */
    private static class ShortcutCat {

        Shortcut iShortcut;
        String iCategory;
        private ShortcutCat(Shortcut sc, String category) {
            this.iShortcut = sc;
            this.iCategory = category;
        }
    }

    private static void renameDuplicates() {
        Vector<Shortcut> items = null;
        // store name to shortcut and category name
        ListMultimap<String, ShortcutCat> mmap =  ArrayListMultimap.create();
        String[] categories = getShortcutCategories();
        
        for (int i = 0; i < categories.length; i++) {
            
            items = getShortcutsByCategory(categories[i]);
            if (items == null || categories[i].equals(NONE)) {
                if (categories[i].equals(NONE)) {
                    // need to get objects from top shortcut list as well
                    for (int j = 0; j < sTopLevelItems.length; j++) {
                        if (!(sTopLevelItems[j] instanceof Category)) {
                            Shortcut sc = sTopLevelItems[j];
                            mmap.put(sc.getLabel(), new ShortcutCat(sc, categories[i]));
                        }
                    }
                }
            } else {
                for (Enumeration e = items.elements(); e != null && e.hasMoreElements();) {
                    Shortcut shortcut = (Shortcut) e.nextElement();
                    mmap.put(shortcut.getLabel(), new ShortcutCat(shortcut, categories[i]));
                }
            }
        }
        Set<String> names = mmap.keySet();
        for (String name : names) {
            List<ShortcutCat> sc = mmap.get(name);
            
            for (int i = 0;i < sc.size();i++) {
                if (i > 0) {
                    ShortcutCat item = sc.get(i);
                    String newName = item.iShortcut.getLabel() + "(" + (i + 1) + ")";
                    
                    // this is the xml element
                    Element element = findElement(item.iCategory, item.iShortcut.getLabel());
                    // Only shortcuts whose editable text is "true" are renamed. A non-editable
                    // duplicate keeps its label and still uses up its number.
                    if (element != null && element.getElementsByTagName("editable").item(0).getFirstChild().getNodeValue()
                            .equals("true")) {
                        setNodeValueByLabel(element, "label", newName);
                        Category cat = getTopLevelCategoryByName(item.iCategory);
                        if (cat != null) {
                            Shortcut shortcut = (Shortcut) cat.getObject(item.iShortcut.getLabel());
                            shortcut.setLabel(newName);
                        }
                        // The file is saved after each rename rather than once at the end.
                        saveDocument(getShortcutsFile());
                    }
                }
            }
        }
    }
    
    private static void fixOutdatedFile(int version) {
        // -1 means the file has no version attribute
        if (version == -1) {
            try {
                Element docElement = getDocumentNode();
                // All files go to the latest version
                docElement.setAttribute("version", CURRENT_VERSION);
                
                NodeList favoriteCategories = docElement.getElementsByTagName("FAVORITECATEGORY");
                for (int i = 0; i < favoriteCategories.getLength(); i++) {
                    Element curCategory = (Element) favoriteCategories.item(i);
                    NodeList nameNodes = curCategory.getElementsByTagName("name");
                    for (int j = 0; j < nameNodes.getLength(); j++) {
                        String nodeValue = nameNodes.item(j).getFirstChild().getNodeValue();
                        NodeList favoriteChildren = curCategory.getElementsByTagName("FAVORITE");
                        // This applies to files without a version. Shortcuts kept in a category
                        // named like the top-level node are copied to the root. The category
                        // itself stays, but getCategory and getSimpleCategory drop categories with
                        // that name when building the list.
                        if (nodeValue.equals(NONE) && favoriteChildren.getLength() > 0) {
                            for (int h = 0; h < favoriteChildren.getLength(); h++) {
                                Node oldChild = favoriteChildren.item(h);
                                // The nodes are deep clones, so the originals stay inside their
                                // category. getElementsByTagName searches all descendants, so
                                // shortcuts in nested categories are copied too.
                                Node clonedChild = oldChild.cloneNode(true);
                                docElement.appendChild(clonedChild);
                            }
                        }
                    }
                }
                
            } catch (Exception excpt) {
                excpt.printStackTrace();
            }
        }
        
        // clean up the document
        saveDocument(getShortcutsFile());
    }
    
    /**
     * Categories named like the top-level node give null, and their contents are not listed.
     * Nested categories are read recursively.
     */
    private static Category getSimpleCategory(SimpleElement currentCategoryElement) {
        Category currentShortcutCategory = extractCategoryInfoFromSimpleElement(currentCategoryElement);
        if (currentShortcutCategory.getLabel().equals(NONE)) {
            return null;
        }
        SimpleNodeList childElements = currentCategoryElement.getChildElements();
        for (int i = 0; i < childElements.getLength(); i++) {
            SimpleElement curElement = (SimpleElement) childElements.elementAt(i);
            if (curElement != null) {
                if (isASimpleShortcutNode(curElement)) {
                    currentShortcutCategory.addItem(extractShortcutInfoFromSimpleElement(curElement));
                } else if (isASimpleCategoryNode(curElement)) {
                    currentShortcutCategory.addItem(getSimpleCategory(curElement));
                }
            }
        }
        return currentShortcutCategory;
    }
    
    private static Category getCategory(Element currentCategoryElement) {
        Category currentShortcutCategory = extractCategoryInfoFromElement(currentCategoryElement);
        if (currentShortcutCategory.getLabel().equals(NONE)) {
            return null;
        }
        Element curElement = getFirstElement(currentCategoryElement);
        if (curElement != null) {
            do {
                if (isAShortcutNode(curElement)) {
                    currentShortcutCategory.addItem(extractShortcutInfoFromElement(curElement));
                } else if (isACategoryNode(curElement)) {
                    currentShortcutCategory.addItem(getCategory(curElement));
                }
                curElement = getNextElement(curElement);
            } while (curElement != null);
        }
        return currentShortcutCategory;
    }

    /**
     * Gets the first element of an ELement's children, if text nodes exist at the element level, they are not returned.
     */
    private static Element getFirstElement(Element elem) {
        Node temp = null;
        temp = elem.getFirstChild();
        // Text and whitespace nodes are skipped. The result is null when the element has no
        // element children.
        while (!(temp instanceof Element)) {
            if (temp == null) {
                break;
            }
            temp = temp.getNextSibling();
        }
        return (Element) temp;
    }
    
    private static Document parseForDomDocument(File shortcutsFile) {
        Document domDoc = null;
        FileInputStream inputStream = null;
        try {
            // The builder is created once and reused. External entities and external DTDs are
            // turned off.
            if (sDocBuilder == null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                sDocBuilder = factory.newDocumentBuilder();
            }
            try {
                inputStream = new FileInputStream(shortcutsFile);
                domDoc = sDocBuilder.parse(inputStream);
            } catch (SAXParseException ex1) {
                System.out.println("Could not parse " + shortcutsFile.getName());
                return null;
            } catch (FileNotFoundException fnfe) {
                return null;
            }
            // Every freshly parsed document gets its stored category names turned into display
            // names here. Everything that later compares names against sHelpCategory or
            // sToolbarCategory relies on this.
            fixPermanentCategoryNames(domDoc, false);
        } catch (Exception e) {
            e.printStackTrace(); // output to the matlab command window
        }
        return domDoc;
    }
    
    private static void removeNode(Node firstNode, Element parentNode) {
        if (parentNode == null || firstNode == null) {
            return;
        }
        parentNode.removeChild(firstNode);
    }
    
    /**
     * Remove the shortcut with the given category and label.
     * @param category category for the shortcut to be removed, if category equals Default then shortcuts just at the top level of
     * the document will be removed
     * @param label label for the shortcut to be removed
     */
    public static void removeShortcut(final String category, final String label) {
        if (sIsTesting || EventQueue.isDispatchThread()) {
            // For a named category the cached item is removed first, and an unknown category does
            // nothing. For the top level, only the DOM is changed and the cache is rebuilt.
            if (!category.equals(NONE)) {
                Category cat = getTopLevelCategoryByName(category);
                if (cat == null) {
                    return;
                }
                cat.removeItem((Shortcut) cat.getObject(label));
            }
            remove(category, label);
            sTopLevelItems = null;
            saveAndNotify(label, category, ShortcutEvent.REMOVED, null, null);
        } else {
            /**
             * Do the task on the EDT if it is not being done on the EDT. The reason is that MJOptionPane will be on EDT and not
             * on the thread that originated the test
             */
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    removeShortcut(category, label);
                }
            });
            return;
        }
    }
    
    /**
     * The category is looked up among all descendants, but removed as a direct child of the root.
     * Nothing happens when it is not found.
     */
    static void removeShortcutCategory(String label) {
        Element categoryNode = findCategoryElement(getDocumentNode(), label);
        if (categoryNode != null) {
            getDocumentNode().removeChild(categoryNode);
            sTopLevelItems = null;
            saveAndNotify(null, label, ShortcutEvent.REMOVEDCAT, null, null);
        }
    }
    
    /**
     * A null label removes the whole category. A label not found does nothing, because removeNode
     * ignores null.
     */
    private static void remove(String category, String shortcutLabel) {
        Element categoryNode = findCategoryElement(getDocumentNode(), category);
        if (category.equals(getTopLevelNodeName())) {
            categoryNode = getDocumentNode();
        }
        if (shortcutLabel == null) {
            // Remove the category node
            removeShortcutCategory(category);
        } else {
            Element nodeToRemove = findElement(category, shortcutLabel);
            removeNode(nodeToRemove, categoryNode);
        }
    }
    
    /**
     * This rebuilds the default file and tells listeners that everything changed.
     */
    static void restoreDefaults() {
        createInitialFavorites(null);
        notifyListeners(new ShortcutEvent(null, null, ShortcutEvent.CHANGEALL, null, null));
    }
    
    /**
     * Every change is written to disk before listeners hear about it, so listeners that reread the
     * file see the new state.
     */
    private static void saveAndNotify(String label, String targetCat, int eventType, String oldLabel, String oldCat) {
        saveDocument(getShortcutsFile());
        notifyListeners(new ShortcutEvent(label, targetCat, eventType, oldLabel, oldCat));
    }
    
    /**
     * true converts display names to the fixed stored names for writing, and false converts them
     * back. The Toolbar name is left alone under the toolstrip. Every name element is affected,
     * including those of shortcuts nested anywhere.
     */
    private static void fixPermanentCategoryNames(Document aDomDoc, boolean shouldRetoreForSerialization) {
        NodeList nodes = aDomDoc.getElementsByTagName("name");
        int nodeCount = nodes.getLength();
        for (int i = 0; i < nodeCount; i++) {
            Node node = nodes.item(i);
            if (shouldRetoreForSerialization) {
                if (node.getTextContent().equals(sToolbarCategory) && !usingToolstrip()) {
                    node.setTextContent(sToolbarCategoryToStore);
                }
                if (node.getTextContent().equals(sHelpCategory)) {
                    node.setTextContent(sHelpCategoryToStore);
                }
            } else {
                if (node.getTextContent().equals(sToolbarCategoryToStore) && !usingToolstrip()) {
                    node.setTextContent(sToolbarCategory);
                }
                if (node.getTextContent().equals(sHelpCategoryToStore)) {
                    node.setTextContent(sHelpCategory);
                }
            }
        }
    }
    
    private static void saveDocument(File f) {
        OutputStreamWriter stream = null;
        try {
            // Before writing, the display names of the Help and Toolbar categories are swapped for
            // their fixed stored forms, so the file holds the same names whatever the locale. They
            // are swapped back after writing, so the in-memory document keeps showing display
            // names.
            fixPermanentCategoryNames(sDomDoc, true);
            FileOutputStream output = new FileOutputStream(f);
            stream = new OutputStreamWriter(output, sEncoding);
            XMLUtils.serializeXML(sDomDoc, stream, sEncoding);
            stream.close();
            
            // This restores the display names only when the write succeeded. If the write failed,
            // the document keeps the stored names until it is next parsed.
            fixPermanentCategoryNames(sDomDoc, false);
        } catch (Exception excpt) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            /**
             * Saving failed, delete the possibly incomplete file
             */
            File history = getShortcutsFile();
            // After a failed write the current shortcuts file is deleted, which is not necessarily
            // the file f that was passed in. The next access then goes through the missing-file
            // path of getShortcutsFile.
            if (history.exists()) {
                history.delete();
            }
        }
    }
    
    /**
     * This sets the text of the first descendant with the given tag. That element must exist and
     * already have a text child.
     */
    private static void setNodeValueByLabel(Element parent, String label, String value) {
        NodeList nameNodes = parent.getElementsByTagName(label);
        Node nameNode = nameNodes.item(0);
        Node myText = nameNode.getFirstChild();
        myText.setNodeValue(value);
    }
    
    /**
     * Adds a listener to this object to listen to changes that happen in the XML document
     */
    public static void addFavoritesListener(ActionListener listener) {
        sListenerList.add(ActionListener.class, listener);
    }
    
    /**
     * Removes a listener to this object to listen to changes that happen in the XML document
     */
    public static void removeFavoritesListener(ActionListener listener) {
        sListenerList.remove(ActionListener.class, listener);
    }
    
    private static void notifyListeners(ShortcutEvent ev) {
        fireFavoritesChangedPerformed(ev);
    }
    
    private static void fireFavoritesChangedPerformed(ShortcutEvent ev) {
        Object listeners[] = sListenerList.getListenerList();
        // Each listener occupies two elements - the first is the listener class
        // and the second is the listener instance
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(ev);
            }
        }
    }
    
    /**
     * Describes changes that have occurred to the Favorites XML. This object will contain the name of the Favorite that was changed
     * as well as the old name and type of change.
     * 
     */
    public static class ShortcutEvent extends ActionEvent {
        /**
         * The shortcut was appended to the Favorites.
         */
        public static final int APPENDED = 0;
        
        /**
         * The shortcut was removed from the Favorites.
         */
        public static final int REMOVED = 1;
        
        /**
         * The new category was added to the Favorites.
         */
        public static final int NEWCATEGORY = 2;
        
        /**
         * The entire Favorites file has been changed.
         */
        public static final int CHANGEALL = 3;
        
        /**
         * The shortcut was edited in the Favorites.
         */
        public static final int EDITED = 4;
        
        /**
         * The category was removed from the Favorites.
         */
        public static final int REMOVEDCAT = 5;
        
        /**
         * The shortcut was moved up in the Favorites.
         */
        public static final int MOVEDUP = 6;
        
        /**
         * The shortcut was moved down in the Favorites.
         */
        public static final int MOVEDDOWN = 7;
        
        /**
         * The category was moved up with the shortcuts.
         */
        public static final int CATMOVEDUP = 8;
        
        /**
         * The category was moved down with the shortcuts
         */
        public static final int CATMOVEDDOWN = 9;
        
        private int fType = 0; // defaults to appended
        private String fName = null;
        private String fCategory = null;
        private String fOldName = null;
        private String fOldCat = null;
        
        public ShortcutEvent(String name, String category, int aType, String oldName, String oldCat) {
            // All events share the handler instance as source, id 0, and the command
            // "FavoriteChanged". The type field tells them apart.
            super(sFavHandler, 0, "FavoriteChanged");
            fName = name;
            fCategory = category;
            fType = aType;
            fOldName = oldName;
            fOldCat = oldCat;
        }
        
        /**
         * Retrieves the type of the ShortcutEvent.
         * @return one of the event type constants of this class
         */
        public int getType() {
            return fType;
        }
        
        /**
         * Retrieves the Shortcut name of the ShortcutEvent.
         * @return the Shortcut name.
         */
        public String getName() {
            return fName;
        }
        
        /**
         * Retrieves the category of the ShortcutEvent.
         * @return the category of the ShortcutEvent.
         */
        public String getCategory() {
            return fCategory;
        }
        
        /**
         * Retrieves the old name of the ShortcutEvent.
         * @return the old name of the ShortcutEvent. If the Shortcut wasn't edited will return null.
         */
        public String getOldName() {
            return fOldName;
        }
        
        /**
         * Retrieves the old category of the ShortcutEvent.
         * @return the old category of the ShortcutEvent. If the Shortcut category wasn't edited will return null.
         */
        public String getOldCategory() {
            return fOldCat;
        }
    }
    
    private static boolean isDoneResetting() {
        return sIsDoneCreating;
    }
    
    private static void resetCreatingFavsFlag() {
        sIsDoneCreating = false;
    }
    
    /**
     * Testing mode skips dialogs and the event-thread hop, uses a relative file, and forces a
     * fresh parse by clearing the cached document.
     */
    private static void setTestingFlag() {
        sIsTesting = true;
        sDomDoc = null;
        sDocumentElement = null;
        sTopLevelItems = null;
    }
    
    /**
     * The name gets ".xml" appended, and testing mode is switched on.
     */
    private static void setLocalFilenameForTesting(String name) {
        sLocalFilename = name + ".xml";
        setTestingFlag();
    }
}

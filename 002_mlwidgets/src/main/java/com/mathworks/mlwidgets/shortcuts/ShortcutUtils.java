package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.services.Prefs;
import com.mathworks.xml.XMLUtils;

import java.awt.List;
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
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXParseException;

/**
 * This is the favorites model 
 *
 * 
 */
public class ShortcutUtils
{
	private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.shortcuts.resources.RES_Shortcuts");
	private static final String sShortcutIconPath = sRes.getString("icon.General");	
    private static String sXMLFileName = "shortcuts";
    private static String sJaXMLFileName = "shortcuts_ja";
    private static String TOOLBAR_SHORTCUTS_JA_SP3 = "Toolbar\u30b7\u30e7\u30fc\u30c8\u30ab\u30c3\u30c8";
    private static String HELP_FAVS_JA_SP3 = "Help Browser\u304a\u6c17\u306b\u5165\u308a";
    private static final String NONE = sRes.getString("node.category.None");
    private static final String CURRENT_VERSION = "2";     
    private static ShortcutUtils sFavHandler = null;
    private static EventListenerList sListenerList = new EventListenerList();
    private static String sSeparator = System.getProperty("file.separator");
    private static String sLocalFilename = sXMLFileName + ".xml";
    private static Document sDomDoc = null;
    private static Element sDocumentElement;
    private static Shortcut[] sTopLevelItems;  //The array of objects that is displayed on the panel. May be categories or not
    private static String sNetworkFilename;
    private static DocumentBuilder sDocBuilder;
    private static boolean sFirstRead = true;
    private static boolean sReEntrantProtection = true;
    private static SimpleElement sSimpleRoot = null;
    private static String sEncoding = "utf-8";
    private static boolean sIsDoneCreating;
	private static boolean sIsTesting;
    
    static {
        //Create shortcut handler
        sFavHandler = new ShortcutUtils();
        
        // The Japanese locale uses its own file name. The local file name must be rebuilt because
        // it was already derived from the default name.
        if(Locale.getDefault().getLanguage().equals("ja")) {
            //For japanese environments, we have different XML files
            sXMLFileName = sJaXMLFileName;
            sLocalFilename = sXMLFileName + ".xml";
        }
        sIsDoneCreating = true;
        sIsTesting = false;
    }
    
    /** Add a favorite directly to the bottom of the list. Same as
     * {@link #addShortcutToBottom(String label, String callback, String iconPath, String category, String editable)}
     * @param name The name of the shortcut */
    public static void addFavoriteToBottom(String name, String callback, String iconPath, String category, String isEditable) {
        addShortcutToBottom(name, callback, iconPath, category, isEditable);
    }
    
    /** Adds a favorite to the end of the given list with Help category name and icon by default.
     * @param name a <code>String</code> object that contains the name of the new shortcut
     * @param callback a <code>String</code> object that contains the callback string of the new shortcut
     */
    public static void addHelpShortcut(String name, String callback) {
        addShortcutToBottom(name, callback, sRes.getString("icon.Help"), sRes.getString("xml.Help"), "true");
    }
    
    /** Add a shortcut directly to the bottom of the list. */
    public static void addShortcutToBottom(String name, String callback, String iconPath, String category, String isEditable)
    {
        //If the category is null or empty, then put it in top level Shortcuts category
        if(category == null || category.equals("")) category = NONE;
        
        //If the icon was not specified, set to general icon
        if(iconPath == null || iconPath.equals("")) iconPath = sShortcutIconPath;
        
        // Repeats until a non-empty name is given. A null from the dialog means the user
        // cancelled, and that ends the loop without adding anything.
        do {
            //If name is valid
            if(name != null && !name.equals("")) {
                //If the callback was not set, then set to dummy string
                if(callback == null || callback.equals("")) callback = new String("disp('" + sRes.getString("callback.None") + "')");
            
                //Check to make sure that the name does not already exist in this category.
                if(exists(category, name) && !sIsTesting) {
                    name = alertOverwrite(category, name);
                    
                    //If the name is null, the user went to cancel
                    //so just return and do nothing.
                    if(name == null) return; //do nothing
                }
                
                //Insert it.
                insertShortcutAtBottom(name, callback, iconPath, category, isEditable);
                //Refresh tree
                if(category.equals(NONE)) sTopLevelItems = null;
                
                //Save new tree and notify listeners
                saveAndNotify(name, category, ShortcutEvent.APPENDED, null, null);
                return;
            }
            //Alert user
            name = MJOptionPane.showInputDialog(null, sRes.getString("alert.NewShortcutMsg"), sRes.getString("alert.NewShortcutTitle"), JOptionPane.ERROR_MESSAGE);
        } while(name != null);
        //If we still have a null name, then the user cancelled.
    }
    
    /** Alerts the user to ask them for a new shortcut name.
     */
    private static String alertOverwrite(String category, String name)
    {
        String retName = null;
        // Keeps prompting while the name is empty or already taken in the category. It returns the
        // first unique name, or null on cancel.
        do {
            retName = null;
            if(exists(category, name) == true || name.equals("") == true) {
                //Display input dialog asking for name of new category
                name = MJOptionPane.showInputDialog(null, sRes.getString("alert.NewShortcutMsgSameName"), sRes.getString("alert.NewShortcutTitleSameName"), JOptionPane.ERROR_MESSAGE);
            } else {
                //If the name is unique, then this is a valid name
                retName = name;
            }
        } while(name!=null && retName==null);
        
        //Return user string
        return name;
    }
    
    /** Adds a new category to the end of the list.
     *
     * @param categoryName The name of the new category
     *
     * @return <code>true</code> if the category was added and <code>false</code> otherwise
     */
    public static boolean addNewCategory(String categoryName)
    {
        //If a null name was passed in, return false
        if(categoryName == null || categoryName.equals("")) return false;
        //Refresh tree view. It might not be current.
        if(sTopLevelItems==null) parseForItems();
        
        //If the category name already exist, return false
        Category cat = getTopLevelCategoryByName(categoryName);
        if(cat != null) return false;
        
        //Insert the new category element at the end of the root node
        Node node = getDocumentNode();
        // insertNewCategoryNode saves and notifies listeners itself, so this method does nothing
        // further.
        insertNewCategoryNode(categoryName, node);
        
        return true;
    }
    
    /** Creates a <code>Node</code> object with given parameters.
     * @param label a <code>String</code> object that contains the label of the shortcut
     * @param icon a <code>String</code> object that contains the full path to the icon of the shortcut
     * @param callback a <code>String</code> object that contains the callback for the shortcut
     * @param isEditable a <code>String</code> object that states whether or not the shortcut can be edited
     * @return a <code>Node</code> object with initial data contents given by the <code>String</code> labels.
     */
    private static Node createNewNode(String label, String icon, String callback, String isEditable)
    {
    	// New nodes must come from the same cached document they are inserted into, or appendChild
    	// fails.
    	Document domDoc = getDomDocument(getShortcutsFile());
        //Create the new node
        Node node = null;
        node = domDoc.createElement("FAVORITE");
        Node shortcutLabel = domDoc.createElement("label");
        Node shortcutIcon = domDoc.createElement("icon");
        Node shortcutCallback = domDoc.createElement("callback");
        Node shortcutEditable = domDoc.createElement("editable");
        
        //Create text nodes and set their value to the given parameters
        Text shortcutThreadName = domDoc.createTextNode(label);
        Text shortcutThreadIcon = domDoc.createTextNode(icon);
        Text shortcutThreadCallback = domDoc.createTextNode(callback);
        Text shortcutThreadEditable = domDoc.createTextNode(isEditable);
        
        //Get ready to assemble the tree...
        //Append the text nodes to the nodes
        shortcutLabel.appendChild(shortcutThreadName);
        shortcutIcon.appendChild(shortcutThreadIcon);
        shortcutCallback.appendChild(shortcutThreadCallback);
        shortcutEditable.appendChild(shortcutThreadEditable);
        
        //Append the nodes to the new node
        node.appendChild(shortcutLabel);
        node.appendChild(shortcutIcon);
        node.appendChild(shortcutCallback);
        node.appendChild(shortcutEditable);  
        
        return node;
    }
    
    /** Creates an <code>Element</code> object with given attributes.
     * @param doc a <code>Document</code> object that element is created with
     * @param label a <code>String</code> object that contains the label of the shortcut
     * @param callback a <code>String</code> object that contains the callback for the shortcut
     * @param icon a <code>String</code> object that contains the full path to the icon of the shortcut
     * @return an <code>Element</code> object with initial data contents given by the <code>String</code> labels.
     */   
    private static Element createFavoriteElement(Document doc, String label, String callback, String icon)
    {
        //Create the new node
        Element docFavElement = doc.createElement("FAVORITE");
        Element docElementLabel = doc.createElement("label");
        Text docTextLabel = doc.createTextNode(label);
        Element docElementCallback = doc.createElement("callback");
        Text docTextCallback = doc.createTextNode(callback);
        Element docElementIcon = doc.createElement("icon");
        Text docTextIcon = doc.createTextNode(icon);
        Element docElementEditable = doc.createElement("editable");
        // Elements built here are always editable. The favorite built by createNewNode takes its
        // editable flag from the caller instead.
        Text docTextEditable = doc.createTextNode("true");
        
        //Get ready to assemble the tree...
        //Append the text node
        docElementLabel.appendChild(docTextLabel);
        docElementCallback.appendChild(docTextCallback);
        docElementIcon.appendChild(docTextIcon);
        docElementEditable.appendChild(docTextEditable);
        
        //Append the nodes to the new node
        docFavElement.appendChild(docElementLabel);
        // Children go in label, icon, callback, editable order, the same order createNewNode uses.
        docFavElement.appendChild(docElementIcon);
        docFavElement.appendChild(docElementCallback);
        docFavElement.appendChild(docElementEditable);
        
        return docFavElement;
    }
    
    /**
     * Creates the initial favorites XML file.
     */   
    private static void createInitialFavorites()
    {  
        //Create a DOM Document
        sDomDoc = null;
        // The cached root is cleared so getDocumentNode picks up the root of the new document.
        sDocumentElement = null;
        Element element = null;
        
        try {
            // If creation throws, sDomDoc stays null and the next line throws
            // NullPointerException.
            sDomDoc = XMLUtils.createDocument("FAVORITESROOT"); 
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        element = sDomDoc.getDocumentElement();
        element.setAttribute("version", CURRENT_VERSION);
        
        Element titleElement = sDomDoc.createElement("title");
        titleElement.appendChild(sDomDoc.createTextNode(sRes.getString("xml.Title")));
        element.appendChild(titleElement);
        
        //Create default contents of Help XML category
        createHelpCategory(element, null);
        
        //Create default contents of Toolbar category
        createToolbarCategory(element, null);
        
        //Create default contents of Root category (just the default shortcut)
        element.appendChild(createFavoriteElement(sDomDoc, sRes.getString("invisible.Default"), "helpview([docroot '/mapfiles/matlab_env.map'], 'matlab_shortcuts');", sRes.getString("icon.Help")));
        
        //Save it to disk.
        saveDocument(getShortcutsFile());
        
        // Clearing the cache makes the next read rebuild the items from the new DOM.
        sTopLevelItems = null;
        
        //Done creating the file sections
        sIsDoneCreating = true;
    }
    
    /** Create Help category portion of XML file.
     * @param startingElement Element to append the category to
     * @param shortcuts if not null, the shortcuts to put into the Help category, otherwise
     * the default Help shortcut is created
     * @return The new category element
     */
    private static Element createHelpCategory(Element startingElement, Vector shortcuts)
    {
        Element categoryElement = sDomDoc.createElement("FAVORITECATEGORY");
        Element docCategoryLabel = sDomDoc.createElement("name"); //Category name
        docCategoryLabel.appendChild(sDomDoc.createTextNode(sRes.getString("xml.Help")));
        categoryElement.appendChild(docCategoryLabel); //...append child to create category
        startingElement.appendChild(categoryElement);

        if(shortcuts != null) {
            //Add given shortcuts
            Shortcut shortcut = null;
            Element shortcutElement = null;
            
            for(int i=0; i< shortcuts.size(); ++i) {
                shortcut = (Shortcut)shortcuts.elementAt(i);
                shortcutElement = createFavoriteElement(sDomDoc, shortcut.getLabel(),shortcut.getCallback(), shortcut.getIconPath());
                categoryElement.appendChild(shortcutElement); //append shortcut
            }
        } else {
            //Create default shortcut in category
            categoryElement.appendChild(createFavoriteElement(sDomDoc,
                sRes.getString("help.Desktop"), 
                "helpview([docroot '/mapfiles/matlab_env.map'], 'matlabenvironment_desktop');", 
                sRes.getString("icon.Help")));
        }
        
        return categoryElement;
    }
    
    /** Create Toolbar category portion of XML file
     * @param startingElement Element to append the category to
     * @param shortcuts if not null and not empty, the shortcuts to put into the Toolbar category,
     * otherwise the default Toolbar shortcuts are created
     * @return The given starting element
     */
    private static Element createToolbarCategory(Element startingElement, Vector shortcuts)
    {
        Element categoryElement = sDomDoc.createElement("FAVORITECATEGORY");
        Element docCategoryLabel = sDomDoc.createElement("name"); //Category name
        docCategoryLabel.appendChild(sDomDoc.createTextNode(sRes.getString("xml.Toolbar")));
        categoryElement.appendChild(docCategoryLabel); //...append child to create category
        startingElement.appendChild(categoryElement);

        // An empty vector also yields the defaults here, while createHelpCategory treats an empty
        // vector as "no shortcuts".
        if(shortcuts != null && shortcuts.size() != 0) {
            //Add given shortcuts
            Shortcut shortcut = null;
            Element shortcutElement = null;
            
            for(int i=0; i< shortcuts.size(); ++i)
            {
                shortcut = (Shortcut)shortcuts.elementAt(i);
                shortcutElement = createFavoriteElement(sDomDoc, shortcut.getLabel(),shortcut.getCallback(), shortcut.getIconPath());
                categoryElement.appendChild(shortcutElement); //append shortcut
            }
        } else {
            //Create Shortcut on toolbar shortcut in category
            categoryElement.appendChild(createFavoriteElement(sDomDoc,
                sRes.getString("toolbar.Default"), 
                "helpview([docroot '/techdoc/env_csh/env_csh.map'], 'shortcut_on_toolbar', 'CSHelpWindow');", 
                sRes.getString("icon.General")));
            // Create What's New shortcut in category
            categoryElement.appendChild(createFavoriteElement(sDomDoc, sRes
                    .getString("toolbar.WhatsNew"), "helpview([docroot '/base/relnotes/relnotes_product_page.html']);",
                    sRes.getString("icon.General")));
        }
        
        // Returns the parent element passed in, not the new category element, unlike
        // createHelpCategory.
        return startingElement;
    }
    
    /**
     * Edit a category name
     * @param oldName Old name of category to edit
     * @param newName New name of category
     */
    public static boolean editCategory(String oldName, String unused, String newName) {
        
        //If the new name equals the old name or the category name already exists, return false.
        if(oldName.equals(newName) || getTopLevelCategoryByName(newName) != null) return false;
        
        //Find category and change name
        Category cat = getTopLevelCategoryByName(oldName);
        cat.setLabel(newName);
        
        //Edit in XML doc
        renameCatagoryElement(getDocumentNode(), oldName, newName);
        
        //Refresh tree
        sTopLevelItems = null;
                
        //Save new tree
        saveAndNotify(null, newName, ShortcutEvent.EDITED, null, oldName);
        
        return true;
    }
    
    /**
     * Edits (overwrites) a shortcut with given parameters.
     * @param oldName The old name of the old shortcut
     * @param oldCat the old category name
     * @param newName The new name of the shortcut
     * @param newCat the new category name
     * @param callback The new callback to write
     * @param icon The new icon
     * @param editable a <code>String</code> object that specifies if the shortcut is editable
     */
    public static void editShortcut(String oldName, String oldCat, String newName, String newCat, String callback, String icon, String editable)
    {     
        Element docChildNode = null;
        
        //If no icon was specified, set to nothing as the default
        if(icon == null) icon = "";
        
        do {
            //If name is valid
            if(newName != null && !newName.equals("")) {
                //If you changed either the category, or the name to one that also exists, then alert the user they cannot possibly do this.
                if((oldCat.equals(newCat) == false) || (oldName.equals(newName) == false))
                {
                    if(exists(newCat, newName) && !sIsTesting)
                    {
                        newName = alertOverwrite(newCat, newName);
                        
                        //If the name is null, the user went to cancel
                        //so just return and do nothing.
                        if(newName == null) return; //do nothing
                    }
                }
                
                // Moving to another category is done as insert then remove. The editable flag is
                // reset to "true", and the shortcut lands at the bottom of the new category.
                if(oldCat.equals(newCat) ==  false)
                {
                    // If categories do not match means two things.
                    // We need to create a new favorite and add to bottom of list in newCat.
                    // We need to delete old favorite object
                    insertShortcutAtBottom(newName, callback, icon, newCat,"true");
                    remove(oldCat, oldName);
                    sTopLevelItems = null;
                    saveAndNotify(newName, newCat, ShortcutEvent.EDITED, oldName, oldCat);
                }
                else
                {//Same category
                    //See if we should edit the favorite
                    Element shortcutElement = findElement(oldCat,oldName);
                    
                    if(shortcutElement != null){
                        // This throws when the editable element is missing or empty. Read-only
                        // shortcuts are left unchanged and listeners are not notified.
                        if(shortcutElement.getElementsByTagName("editable").item(0).getFirstChild().getNodeValue().equals("true")) {
                            //Set all attributes of node
                            setNodeValueByLabel(shortcutElement,"label",newName);
                            setNodeValueByLabel(shortcutElement,"callback",callback);
                            setNodeValueByLabel(shortcutElement,"icon",icon);
                            
                            Category cat = getTopLevelCategoryByName(oldCat);
                            //Refresh tree view if top level
                            if(cat != null) {
                                Shortcut sc = (Shortcut)cat.getObject(oldName);
                                sc.setLabel(newName);
                                sc.setCallback(callback);
                                sc.setIconPath(icon);
                            } else{
                                sTopLevelItems = null;
                            }
                            //Save new tree
                            saveAndNotify(newName, newCat, ShortcutEvent.EDITED, oldName, oldCat);
                        } else {
                            System.out.println("This favorite is read-only");
                        }
                    } else {
                        //Add object to Shortcuts directly
                        addShortcutToBottom(newName, callback, icon, newCat,"true");
                    }
                }
                return;
            }
            //Alert user
            newName = MJOptionPane.showInputDialog(null, sRes.getString("alert.NewShortcutMsg"), sRes.getString("alert.NewShortcutTitle"), JOptionPane.ERROR_MESSAGE);
        } while(newName != null);
        //If we still have a null name, then the user cancelled.
    }   
    
    /**Locate the category with the given label
     * @param parent Element, eg: the root node
     * @param label Label of category
     *
     * @return The element of the category
     */
    private static Element findCategoryElement(Element parent, String label)
    {
        Element retElement = null;
        // The top-level pseudo-category maps to the root itself, not to a category element.
        if(label.equals(NONE)) return getDocumentNode();
        
        try {
            //Get all nodes called "FAVORITECATEGORY"
            NodeList list = parent.getElementsByTagName("FAVORITECATEGORY");
            
            //Loop through each node
            for(int counter=0; counter< list.getLength(); ++counter) 
            {
                //get each node from list of nodes
                Element cat = (Element)list.item(counter);
                
                //Get the next element in the list to test
                NodeList names = cat.getElementsByTagName("name");
                
                //If its the correct catagory, then put move on
                for(int counter2=0; counter2 < names.getLength(); ++counter2)
                {
                    if(names.item(counter2).getFirstChild().getNodeValue().equals(label)) {
                        retElement = cat;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retElement;
    }
    
    /**
     * Locate the category with the given label and rename it
     * @param parent Element, eg: the root node
     * @param oldName Label of category
     * @param newLabel new label of category
     */
    private static void renameCatagoryElement(Element parent, String oldName, String newLabel)
    {
        Element cat = findCategoryElement(parent, oldName);
        if(cat == null ) return;
        setNodeValueByLabel(cat, "name", newLabel);
    }
        
    /**
     * Locate the node with the given category and locate the shortcut element
     * @param oldCategory The category to search
     * @param oldLabel The label of the shortcut
     * @return The element used to edit a shortcut
     */
    private static Element findElement(String oldCategory, String oldLabel)
    {
        Element retElement = null;
        Node node = null;
        Element element = null;
        // Top-level shortcuts are direct FAVORITE children of the root, found by walking sibling
        // elements. A category search would miss them.
        if(oldCategory.equals( getTopLevelNodeName() )) {
            //Top-level category
            element = getFirstElement(getDocumentNode());
            if(element != null) {
                Element startElement = element;
                while(element != null)
                {
                    //Check to see if the name string matches
                    if((isAShortcutNode(element) == true) &&
                       (extractShortcutInfoFromElement(element).getLabel().equals(oldLabel))
                      ) {
                        return element;
                    }
                    element = getNextElement(element);
                }
            }
            return null;
        } else {
            //Get all nodes called "FAVORITECATEGORY"
            Element temp = findCategoryElement(getDocumentNode(), oldCategory);
            if (temp!=null) {
                // This also finds favorites inside nested subcategories. The last match wins.
                NodeList list = temp.getElementsByTagName("FAVORITE");
            
                //Loop through each node
                for(int counter=0; counter< list.getLength(); ++counter) 
                {
                    //get each node from list of nodes
                    Element nodeElement = (Element)list.item(counter);
                    //Check to see if the name string matches
                    if((nodeElement.getElementsByTagName("label").item(0).getFirstChild().getNodeValue().equals(oldLabel))) {
                        retElement = nodeElement;
                    }
                }
            } else {
                //Check to see if top level item this name
                element = getFirstElement(getDocumentNode());
                if(element != null) {
                    Element startElement = element;
                    while(element != null)
                    {
                        //Check to see if the name string matches
                        if((isAShortcutNode(element) == true) &&
                           (extractShortcutInfoFromElement(element).getLabel().equals(oldLabel))
                          ) {
                            return element;
                        }
                        element = getNextElement(element);
                    }
                }
            }   
        }
        
        return retElement;
    }
    
    /**
     * Return the root node of the tree
     */
    private static Element getDocumentNode() {
        // The root element is cached until a rebuild clears it. If reading fails, the file is
        // recovered and this method calls itself once more to pick up the root of the recreated
        // document.
        if(sDocumentElement == null) {  
            try { 
                sDocumentElement = getDomDocument(getShortcutsFile()).getDocumentElement();
            }
            catch(Exception e) {
                recoverFile();
                // Recursion ends because recovery always leaves a newly created document cached.
                sDocumentElement = getDocumentNode();
            }
        }
        return sDocumentElement;
    }
    /**
     * Back up the broken XML file and recreate the default favorites.
     */
    private static void recoverFile() {
        //Back up file
        File f = getShortcutsFile();
        
        //Back up broken file
        if(f.exists()) { 
            try {
                // The corrupt file is kept beside the original with a "_recovery" suffix. An
                // earlier backup is deleted first so the rename can succeed.
                String xmlName = getShortcutsFile().getPath().concat("_recovery");
                File f2 = new File(xmlName);
                if(f2.exists() == true) f2.delete();
                f.renameTo(f2);
            } catch (Exception e) {
                //Do not print stack trace as it should be suppressed here
            }
        }
        System.out.println(sRes.getString("alert.Corrupted"));
        // Recovery replaces the whole document with defaults, so listeners get CHANGEALL rather
        // than a specific change.
        createInitialFavorites();
        notifyListeners(new ShortcutEvent(null, null, ShortcutEvent.CHANGEALL, null, null));
    }
    
    /**
     * This method ensures that all calls get the same path to the shortcuts XML file
     * @return Local XML Shortcuts file
     */
    private static File getShortcutsFile()
    {
		// In testing the file is resolved relative to the working directory, and preference
		// migration is skipped.
		if (sIsTesting) return new File(sLocalFilename);
		
        // When the file is absent from the current preferences directory, the file from the
        // previous preferences directory is migrated: Japanese category names are renamed, the
        // Help category is rebuilt from defaults, and the result is written to the new location.
        File f = new File(Prefs.getPropertyDirectory() + sSeparator + sLocalFilename);
        if(!f.exists()) {
            //File does not exists, so if Prefs moved us to a new
            //location, then copy over the old file to the new location
            String oldDirectory = Prefs.getPreviousPropertyDirectory();
            if(oldDirectory != null) {
                //See if the Shortcuts file exists in the old location. If it does, copy
                //it to the new one.
                File oldFile = new File(oldDirectory + sSeparator + sLocalFilename);
                if(oldFile.exists()) {
                    //Rename categories which have been renamed for Japanese shortcuts
                    Element docEle = null;
                    try {
                        //Get root element of dom document
                        if(sDomDoc == null) sDomDoc = parseForDomDocument(oldFile);
                        docEle = sDomDoc.getDocumentElement();
                    }
                    catch(Exception e) {
                        return f;
                    }
                        
                    if(Locale.getDefault().getLanguage().equals("ja")) {
                        //Rename toolbars category
                        if(findCategoryElement(docEle,TOOLBAR_SHORTCUTS_JA_SP3) != null) {
                            renameCatagoryElement(docEle, TOOLBAR_SHORTCUTS_JA_SP3, getDefaultToolbarCategoryName());
                        }    
                        //Rename help shortcuts category
                        if(findCategoryElement(docEle,HELP_FAVS_JA_SP3) != null) {
                            renameCatagoryElement(docEle, HELP_FAVS_JA_SP3, getDefaultHelpCategoryName());
                        }                        
                    }
                    
                    //Locate help category, and if it exists, replace with new Help category
                    Element helpPlace = findCategoryElement(docEle,getDefaultHelpCategoryName());
                    if(helpPlace != null) {
                        //Create new help category containing default shortcuts
                        docEle.insertBefore(createHelpCategory(docEle, null),helpPlace);
                        //Remove old help category
                        docEle.removeChild(helpPlace);
                    }
                    
                    //Write out new file
                    File newFile = new File(Prefs.getPropertyDirectory() + sSeparator + sLocalFilename);
                    saveDocument(newFile);
                    f = newFile;
                }
            }
        }
        return f;
    }
    
    /**
     * Parses the file only while no document is cached; every later call returns the same
     * document, whatever file is passed. A missing file yields fresh defaults, an existing but
     * unparsable file goes through recovery.
     */
    static Document getDomDocument(File f) {
        //If there was a problem, then create a new XML file
        if(sDomDoc == null) sDomDoc = parseForDomDocument(f);
        if( sDomDoc == null && !f.exists() ) {
            createInitialFavorites();
        } else if(sDomDoc == null) {
            recoverFile();
        }
    	return sDomDoc;
    }
    
    /**
     * @return The icon used by the "view shortcuts" action and "help" shortcuts
     */
    public static String getHelpIconString() {
        return sRes.getString("icon.Help");
    }
    
    /**
     * @param e Element to get node value from NOTE: This function does not remove
     * any leading or trailing spaces.
     * @param label label to look for
     * @return A the string contained in the given node, or null if none or not found
     */
    private static String getNodeValueByLabel(Element e, String label) {
        // Only direct children of e are checked. The first matching child must have a text child,
        // or this throws.
        Node element = getFirstElement(e);
        if(element != null) {
            while(element != null)
            {
                //Check to see if the name string matches
                if((element != null) && element.getNodeName().equals(label)) break;
                element = element.getNextSibling();
            }
            if(element != null) {
                return element.getFirstChild().getNodeValue();
            }
        }
        return null;
    }
    
    private static String getNodeValueByLabel(SimpleElement e, String label) {
        SimpleNodeList nodes = e.getChildElements();
        for(int i=0; i<nodes.getLength(); i++) {
            SimpleElement element = (SimpleElement)nodes.elementAt(i);
            //Check to see if the name string matches
            if( (element!=null) && (isASimpleCategoryNode(element)==false) && (isASimpleShortcutNode(element)==false)
                    && element.getNodeName().equals(label)) return element.getNodeValue();
        }
        return null;
    }
    
    //This method returns the "top level" category name
    public static String getTopLevelNodeName() { return NONE; }
    
    /**
     * Check if name exists in a category.
     *
     * @param category Category to search
     * @param shortcutName Shortcut name to search for
     *
     * @return <code>true</code> if the shortcut exists and <code>false</code> otherwise
     */
    private static boolean exists(String category, String shortcutName)
    {
        Vector v = getShortcutsByCategory(category);
        
        // A named category that does not exist gives null and therefore false. The top-level
        // branch reads sTopLevelItems directly and relies on getShortcutsByCategory having just
        // filled it.
        if(v != null && !category.equals(NONE)) {
            //Deal with submenu, or first level menu
            Enumeration elements = v.elements();
            if(elements != null) {
                while(elements.hasMoreElements()) {
                    if(((Shortcut)elements.nextElement()).getLabel().equals(shortcutName)) return true;
                }
            }
        } else if(category.equals(NONE)) {
            //Top level category here. Check all top level shortcuts
            for(int counter=0; counter < sTopLevelItems.length; ++counter) {
                boolean isCatagory = (sTopLevelItems[counter] instanceof Category);
                if (isCatagory) continue;
                if(sTopLevelItems[counter].getLabel().equals(shortcutName))return true;
            }
        }
        return false;
    }
    
    /**
     * @return List of Strings that contain all top level categories (submenu names)
     */
    public static String[] getShortcutCategories()
    {
        //Make sure our internal store is correct
        if(sTopLevelItems==null) parseForItems();
        // java.awt.List is used here only to gather strings. The first entry is always the
        // top-level name, and the categories follow in document order.
        List categories = new List();
        
        //Add top level category name
        categories.add(getTopLevelNodeName());
        
        //Add all top level categories
        for(int i=0; i<sTopLevelItems.length; ++i) {
            if (sTopLevelItems[i] instanceof Category) {
               categories.add(sTopLevelItems[i].getLabel());
            }
        }
        return categories.getItems();
    }
    
    /**
     * @param categoryName name of category to get
     * @return Null if category was not found, or a vector of all the items if it was found
     */
    public static Vector getShortcutsByCategory(String categoryName)
    {
        //Refresh our list
        if(sTopLevelItems == null) parseForItems();
        // parseForItems can leave this null, for example when the cached root has no element
        // children.
        if(sTopLevelItems == null) return null;
        
        //If we are top level category, get all top level objects that are not categories
        if(categoryName.equals(NONE) == true) {
            Vector v = new Vector();
            for(int counter=0; counter<sTopLevelItems.length; ++counter)
            {
                if (sTopLevelItems[counter] instanceof Category) continue;
                v.addElement(sTopLevelItems[counter]);
            }
            //return all top level objects that are not categories
            return v;
        }
        
        //Return vector object if category, otherwise return null
        for(int counter=0; counter<sTopLevelItems.length; ++counter)
        {
            boolean isCatagory = (sTopLevelItems[counter] instanceof Category);
            if(isCatagory == false) continue;
            Category cat = (Category)sTopLevelItems[counter];
            if(cat.getLabel().equals(categoryName)) {
                return cat.getItems();
            }
        }
        
        //We did not locate the category
        return null;
    }
    
    /**
	 * Converts element to Shortcut object.
     * @param e Element to extract data from.
     * @return The information we care about in the Element.
     */
    private static Shortcut extractShortcutInfoFromElement(Element e)
    {
        String label = getNodeValueByLabel(e, "label");
        String icon = getNodeValueByLabel(e, "icon");
        String callback = getNodeValueByLabel(e, "callback");
        String editable = getNodeValueByLabel(e, "editable");
        boolean isEditable = true;
        if(editable != null) isEditable = editable.equals("true");
        
        return (new Shortcut(label, callback, icon, isEditable));
    }
    
    /**
	 * Converts SimpleElement to Shortcut object.
     * @param e Element to extract data from.
     * @return The information we care about in the Element.
     */
    private static Shortcut extractShortcutInfoFromSimpleElement(SimpleElement e) {
        String label = getNodeValueByLabel(e, "label");
        String icon = getNodeValueByLabel(e, "icon");
        String callback = getNodeValueByLabel(e, "callback");
        // Unlike the DOM variant, a missing editable child throws here instead of defaulting to
        // true.
        boolean isEditable = getNodeValueByLabel(e, "editable").equals("true");
        
        return new Shortcut(label, callback, icon, isEditable);
    }
    
    /**
     * Converts SimpleElement to Category object.
     * @param e Element to extract data from.
     * @return The information we care about in the Element.
     */
    private static Category extractCategoryInfoFromSimpleElement(SimpleElement e) {
        String name = getNodeValueByLabel(e, "name");
        String icon = getNodeValueByLabel(e, "icon");
        
        //Change icon of default category
        if(name.equals(getDefaultHelpCategoryName()) || name.equals(getDefaultToolbarCategoryName())) {
            //Only for default top level category names can we force an icon
            icon=name;
        }        
        return new Category(name, null, icon);
    }
    /**
     * Converts Element to Category object.
     * @param e Element to extract data from.
     * @return The information we care about in the Element.
     */
    private static Category extractCategoryInfoFromElement(Element e) {
        String name = getNodeValueByLabel(e, "name");
        String icon = getNodeValueByLabel(e, "icon");
        
        //Change icon of default category
        if(name.equals(getDefaultHelpCategoryName()) || name.equals(getDefaultToolbarCategoryName())) {
            //Only for default top level category names can we force an icon
            icon=name;
        }        
        return new Category(name,null, icon);
    }
    
    /**
     Name of default toolbar shortcuts category.
     */
    public static String getDefaultToolbarCategoryName() {
        return sRes.getString("xml.Toolbar");
    }
    /**
     Name of default Help shortcuts category.
     */
    public static String getDefaultHelpCategoryName() {
        return sRes.getString("xml.Help");
    }
    /**
     * Return a top level category object based on a name
     * @param categoryName Name of category get
     * @return <CODE>null</CODE> if no category by this name exist, or the category object
     */
    private static Category getTopLevelCategoryByName(String categoryName) {
        // Requires sTopLevelItems to be populated; a null array throws.
        for(int counter=0; counter < sTopLevelItems.length; ++counter) {
            if(!(sTopLevelItems[counter] instanceof Category)) continue;
            if(((Category)sTopLevelItems[counter]).getLabel().equals(categoryName))
                return (Category)sTopLevelItems[counter];
        }
        return null;
    }
    /**
     * @return The title of the shortcuts XML file
     */
    public static String getTitle() {
        Element docEle = getDocumentNode(); 
    	return docEle.getElementsByTagName("title").item(0).getFirstChild().getNodeValue();
    }
    /**
	Insert a category node
	*/
    private static void insertNewCategoryNode(String categoryName, Node parent)
    {
        //New category. Append to the bottom
        Node catNode = sDomDoc.createElement("FAVORITECATEGORY");
        Node docCategoryLabel = sDomDoc.createElement("name"); //Category name
        docCategoryLabel.appendChild(sDomDoc.createTextNode(categoryName));
        catNode.appendChild(docCategoryLabel); //...append child to create category
        parent.appendChild(catNode);
        // Categories added directly under the root invalidate the cached top-level list.
        if(parent == getDocumentNode()) sTopLevelItems = null;
        //Save new tree and notify others
        saveAndNotify(null, categoryName, ShortcutEvent.NEWCATEGORY, null, null);
    }
    
    /**
     * Pass the ID, and we will insert at any category or top level category.
     *
     * @param name The name of the shortcut/favorite
     * @param callback The callback string
     * @param icon The full path to the icon
     * @param category The category. Create the category if needed
     */
    private static void insertShortcutAtBottom(String name, String callback,
                                               String icon, String category, String isEditable)
    {
        //Add object to list of categories and top level objects
        Category cat = getTopLevelCategoryByName(category);
        // The cached Category always gets an editable shortcut, whatever isEditable says; the XML
        // node keeps the given value.
        if(cat != null) cat.addItem(new Shortcut(name, callback, icon, true));
        
        //See if the category exists in our tree.
        Element doc = getDocumentNode();
        Element catNode = findCategoryElement(doc, category);
        if(catNode == null && category.equals(NONE) == true) {
            catNode = doc;
        } else if(catNode == null) {
            addNewCategory(category);
            if(sTopLevelItems == null) parseForItems();
            insertShortcutAtBottom(name, callback, icon, category, isEditable);
            return; //recursive call did insertion for us
        }
        insertNodeAtBottom(catNode, createNewNode(name, icon, callback, isEditable));   
    }// insertShortcutAtBottom   
    
    /**
	 * Insert node at bottom of given element
     * @param parent Insert into this category node. If its really a top level category,
     * then this will contain all nodes of Root node.
     * @param node Node to insert at bottom.
     */
    private static void insertNodeAtBottom(Element parent, Node node)
    {
        parent.appendChild(node);
    }// insertNodeAtBottom
    
    /**
     * Moves an object up in the favorites list
     * @param name Name of favorite to move
     * @param category Category of favorite to move
     * @param isCategory <CODE>true</CODE> if we want to move a category object,
     * <CODE>false</CODE> if we want a shortcut object
     */
    static void moveUp(String name, String category, boolean isCategory)
    {
        move(name, category, true, isCategory);
    }
    /**
     * Moves an object down in the favorites list
     * @param name Name of favorite to move
     * @param category Category of favorite to move
     * @param isCategory <CODE>true</CODE> if we want to move a category object,
     * <CODE>false</CODE> if we want a shortcut object
     */
    static void moveDown(String name, String category, boolean isCategory)
    {
        move(name, category, false, isCategory);
    }
    
    /** This method check if its OK to move the object to the given cat.
     * @param oldCat The current category of the object
     * @param name The name of the object
     * @param newCat The destination category
     * @return <CODE>true</CODE> if its OK to move the object
     */
    private static boolean isOKToMove(String oldCat, String name, String newCat) {
        if(!oldCat.equals(newCat) && exists(newCat, name) && !sIsTesting) {
            MJOptionPane.showMessageDialog(null, sRes.getString("alert.moveError"), sRes.getString("alert.NewShortcutTitleSameName"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Moves an object in the favorites list
     * @param name Name of favorite to move
     * @param category Category of favorite to move
     * @param isUp <CODE>true</CODE> if we want to move up, <CODE>false</CODE>
     * if we want to move down
     * @param isCategory <CODE>true</CODE> if we want to move a category object,
     * <CODE>false</CODE> if we want a shortcut object
     */
    private static void move(String name, String category, boolean isUp, boolean isCategory) {
        // Moving works on DOM siblings of element type. Elements are moved across category
        // boundaries step by step, with a duplicate check on the target category before each DOM
        // change.
        Element doc = getDocumentNode();  //Root node
        if((category == null) || category.equals("")) category = NONE;
        Element categoryNode = findCategoryElement(doc, category);
        
        //Find the node
        Element node = findElement(category, name);
        if(isCategory)
        {
            //Search for category in the tree
            node = findCategoryElement(categoryNode, name);
        }
        // With the top-level category, the name can be that of a top-level category element rather
        // than a shortcut, so the root is searched for it.
        if(category.equals(NONE) && node == null) {
            //We are trying to move a top level category, and it was not found yet.
            //This is because we are searching in the wrong name space. Scope is changing.
            node = findCategoryElement(doc, name);
            categoryNode = doc;
        }
        if((categoryNode == null) || category.equals(NONE)) categoryNode = doc;
        String nCategory = category;   //New category (We do not want to alter 'category')

        if(isUp) {
            //Get the previous node
            Element previousNode = getPreviousElement(node);
            if(previousNode != null) {
                // Moving a shortcut up past a category puts it at the bottom of that category.
                // Category nodes just swap places with their neighbour.
                if(isACategoryNode(previousNode) && !isACategoryNode(node)) {
                    //Moving a shortcut *into* a this category (Move it from bottom, no way to move it down)
                    //This is like insert at bottom category
                    nCategory = getNodeValueByLabel(previousNode, "name");
                    if(isOKToMove(category, name, nCategory)) {
                        previousNode.appendChild(node);
                    } else return;
                    
                } else {
                    //Moving a node (or a category node) up a node
                    if(isOKToMove(category, name, category)) categoryNode.insertBefore(node, previousNode);
                    else return;
                }
            } else {
                // This is the first item in its category, so it moves out to whatever comes before
                // the category.
                previousNode = getPreviousElement(categoryNode);
                if(previousNode != null) {
                    if(isACategoryNode(previousNode)) {
                        //Moving out of a category
                        //Can append to a category
                        nCategory = getNodeValueByLabel(previousNode, "name");
                        if(isOKToMove(category, name, nCategory)) previousNode.appendChild(node);
                        else return;
                        
                    } else {
                        //Moving out to the top level category
                        nCategory = NONE;
                        if(isOKToMove(category, name, nCategory)) doc.insertBefore(node, categoryNode);
                        else return;
                    }
                } else {
                    //Inserting into the top level category
                    nCategory = NONE;
                    // insertBefore the root's first child places the item at the very top, ahead
                    // of any non-element nodes.
                    if(isOKToMove(category, name, nCategory)) doc.insertBefore(node, doc.getFirstChild());
                    else return;
                }
            }
        } else {// if(isUp) false that is, if moving down
            //Get the next node. This should be a category, except if there are non-categories
            //available in categories as well as in top level, but that is OK, as we are only moving
            //one step to the next item. If we had recursed into that item, we would be nesting.
            Element nextNode = getNextElement(node);
            if(nextNode != null) {
                // Moving a shortcut down onto a category puts it at the start of that category.
                if(isACategoryNode(nextNode) && !isACategoryNode(node)) {
                    //Moving category node into a new category
                    nCategory = getNodeValueByLabel(nextNode, "name");
                    if(isOKToMove(category, name, nCategory)) { 
                        //Insert into next node before its first child
                        Node firstChild = nextNode.getFirstChild();
                        if(firstChild != null) {
                            nextNode.insertBefore(node, firstChild);
                        } else {
                            //The category is empty
                            nextNode.appendChild(node);
                        }
                    }
                    else return;
                    
                } else {
                    //Staying in the same category
                    nCategory = getNodeValueByLabel(categoryNode, "name");
                    if(nCategory == null) {
                        //Top level category
                        nCategory = NONE;
                    }
                    if(isOKToMove(category, name, nCategory)) {
                        //get next node
                        Element nextNodeToNext = getNextElement(nextNode);
                        //Some elements do no have a next element
                        if(nextNodeToNext != null) {
                            //Insert before next node
                            categoryNode.insertBefore(node, nextNodeToNext);
                        } else {
                            //We must be the last category in this top level category
                            categoryNode.appendChild(node);
                        }
                    }
                    else return;
                }
            } else {
               //If the next node is null, then we must be at the bottom of a category or top level category
               //Cannot recurse out of a category to a category at the top level (or at the same level??)
               nextNode = getNextElement(categoryNode);
               if(nextNode != null) {
                    if(isACategoryNode(nextNode)) {
                        //Recurse into a category
                        nCategory = getNodeValueByLabel(nextNode, "name");
                        if(isOKToMove(category, name, nCategory)) {
                            //Insert as first node
                            nextNode.insertBefore(node,nextNode.getFirstChild());
                       }
                        else return;
                        
                    } else {
                        //Recurse out to the top level category
                        nCategory = NONE;
                        if(isOKToMove(category, name, nCategory)) doc.insertBefore(node, nextNode);
                        else return;
                    }
                } else {
                    //Append to the bottom of the top level category
                    nCategory = NONE;
                    if(isOKToMove(category, name, nCategory)) {
                        doc.appendChild(node);
                    } else return;
                }
            }
        }
        
        sTopLevelItems = null; //Refresh tree
        //Handle notification differently for categories vs shortcuts
        if(isCategory) saveAndNotify(name, nCategory, ShortcutEvent.CATMOVEDDOWN, null, category);
        else saveAndNotify(name, nCategory, ShortcutEvent.MOVEDDOWN, null, category);
    }
    
    /**
     * @param currentNode Node to search from
     * @return The previous node (element) from the <CODE>currentNode</CODE>,
     * or  <CODE>null</CODE> if there is no previous node of element type.
     */
    private static Element getPreviousElement(Element currentNode)
    {
        Node prev = currentNode.getPreviousSibling();
        // Skips text and any element that is not a shortcut or category, so whitespace and title
        // elements never count as neighbours.
        while( (prev != null) && (isAnElementNode(prev) == false) )
        {
            prev = prev.getPreviousSibling();
        }
        
        if(prev != null && prev instanceof Element) return ((Element)prev);
        return null;
    }
    
    /**
     * @param currentNode Node to search from
     * @return The next node from the <CODE>currentNode</CODE>, or
     * <CODE>null</CODE> if there is no next node of element type.
     */
    private static Element getNextElement(Element currentNode)
    {
        Node prev = currentNode.getNextSibling();
        while((prev != null) && (isAnElementNode(prev) == false) )
        {
            prev = prev.getNextSibling();
        }
        
        if(prev != null && prev instanceof Element) return ((Element)prev);
        return null;
    }
    
    /**
	 * Check to see if the node (from a DOM Document) is an "element" object.
     * @param node The node to check
     * @return <CODE>true</CODE> if the node was an element type
	 * and false otherwise.
	 */
    private static boolean isAnElementNode(Node node)
    {
        //If its not an instance of an element, return false
        if(node instanceof Element == false) return false;
        
        //NOTE: To get to this point, this must be an instance of Element
        if((node instanceof Element == true)
                && ((((Element)node) == null) 
                || (isAShortcutNode((Element)node) == false) && isACategoryNode(((Element)node)) == false)) return false;
        
        //If the name of the top level category is being asked for...
        if(getNodeValueByLabel((Element)node, "name") != null && (getNodeValueByLabel((Element)node, "name").equals(NONE))) return false;
        
        return true;
    }
    
    private static boolean isAShortcutNode(Element element) {
        if((element != null) && (element.getTagName().equals("FAVORITE") == true)) {
            return true;
        }
        return false;
    } 
    private static boolean isASimpleShortcutNode(SimpleElement element) {
        if((element != null) && (element.getTagName().equals("FAVORITE") == true)) {
            return true;
        }
        return false;
    }
    
    private static boolean isACategoryNode(Element element) {
        if((element != null) && (element.getTagName().equals("FAVORITECATEGORY") == true)) {
            return true;
        }
        return false;
    }
    
    private static boolean isASimpleCategoryNode(SimpleElement element) {
        if((element != null) && (element.getTagName().equals("FAVORITECATEGORY") == true)) {
            return true;
        }
        return false;
    }
    
    /**
     * @return All categories and shortcuts at top level
     */
    public static Shortcut[] getTopLevelItems()
    {
        if(sTopLevelItems == null) parseForItems();
        return sTopLevelItems;     
    }
    
    /**
     * This method populates 'objects' with the actual objects <CODE>Shortcut</CODE>
     * objects and the sub-categories (<CODE>Category</CODE> objects).<BR>
     * Its noteworthy to mention that the root node is not included in this list
     * as the root node is where everything is rooted from.
     *
     * On the first read the file is parsed from the local disk.
     */
    private static void parseForItems()
    {
        File xmlFile = getShortcutsFile();
        sTopLevelItems = null;
        // The first read uses the lightweight SimpleDOMParser straight from disk. Later reads walk
        // the cached DOM, so changes held only in memory are seen without reparsing.
        if (sFirstRead && xmlFile.exists()) {
            FileInputStream f = null;
            InputStreamReader d = null;
            try {
                f = new FileInputStream(xmlFile);
                d = new InputStreamReader(f, sEncoding);
                BufferedReader r = new BufferedReader(d);
                SimpleDOMParser parser = new SimpleDOMParser();
                sSimpleRoot = parser.parse(r);
                String guiVersion = sSimpleRoot.getAttribute("version");
                
                // A missing version attribute counts as version -1. Any other version string that
                // differs from CURRENT_VERSION is handed to fixOutdatedFile, which only rewrites
                // content for -1.
                if(guiVersion == null || (guiVersion != null && (!guiVersion.equals(CURRENT_VERSION))) ) {
                    int fileVersion = -1;
                    // A version value that is not numeric throws NumberFormatException here, and
                    // the catch below treats the file as corrupt.
                    if(guiVersion != null) fileVersion = new Integer(guiVersion).intValue();
                    fixOutdatedFile(fileVersion);
                    // sFirstRead is cleared before the recursive call so the second pass reads the
                    // upgraded DOM rather than parsing the file again.
                    sFirstRead = false;
                    parseForItems();
                    return;
                }
                
                //Get all objects from root node
                SimpleNodeList topLevelNodes = sSimpleRoot.getChildElements();
                SimpleElement node;
                //Initialize local pointers
            
                ArrayList categories = new ArrayList();
                for(int i=0; i<topLevelNodes.getLength(); ++i) {
                    node = (SimpleElement)topLevelNodes.elementAt(i);
                    if(node==null) continue;
                    if(isASimpleShortcutNode(node)) {
                        //Add top level objects. These will never include the top level node itself
                        categories.add(extractShortcutInfoFromSimpleElement(node));
                    } else if(isASimpleCategoryNode(node)) {
                        Category cat = getSimpleCategory(node);
                        if(cat != null) categories.add(cat);
                    //Ignore any other top level item that is not Shortcut or category    
                    }
                }
                
                // Top-level shortcuts and categories share one array, in document order. Category
                // objects are placed in a Shortcut[], and callers tell them apart with instanceof.
                sTopLevelItems = (Shortcut[])categories.toArray(new Shortcut[0]);
                
            } catch (Exception e) {
                try {
                    if(d != null) d.close();
                    if(f != null) f.close();
                } catch (IOException ee) { }
                // Recovery and reparse happen at most once per run. The flag is cleared only after
                // the nested parse returns, so a nested failure can still recover once more before
                // the flag drops.
                if(sReEntrantProtection == true) {
                    recoverFile();
                    parseForItems();
                    sReEntrantProtection = false;
                }
            }
        } else {
        
            try {
                //Get all objects from root node
                
                Element element = getFirstElement(getDocumentNode()); //Ignore all nodes that are not elements
                Element startElement = element;
            
                if(element != null)
                {
                    ArrayList categories = new ArrayList();
                    while(startElement != null)
                    {
                    
                        if((startElement!= null) && (isAShortcutNode(startElement) == true)) {
                            //Add top level objects. These will never include the top level node itself
                            categories.add(extractShortcutInfoFromElement(startElement));
                        } else if((startElement != null) && (isACategoryNode(startElement) == true)) {
                            Category cat = getCategory(startElement);
                            if(cat != null) categories.add(cat);
                        //Ignore any other top level item that is not Shortcut or category    
                        }
                        
                        //Get next element
                        startElement = getNextElement(startElement);
                    }
                    //Save categories as array and save them as the tree model
                    sTopLevelItems = (Shortcut[])categories.toArray(new Shortcut[0]);
                }
            } catch (Exception e) {
                if(sReEntrantProtection == true) {
                    recoverFile();
                    parseForItems();
                    sReEntrantProtection = false;
                }
            }
        }
        sFirstRead = false;
    }
    
    /**
     * Version -1 means the file had no version attribute. Shortcuts inside a category named like
     * the top level are cloned onto the root, and the originals stay where they were. Every
     * version is then saved back to disk.
     */
    private static void fixOutdatedFile(int version) {
        if(version == -1) {
            //Remove contents of "Shortcuts" category by moving them up to top-level
            try {
                Element docRoot = getDocumentNode();
                docRoot.setAttribute("version", CURRENT_VERSION);
                NodeList categoryNodes = docRoot.getElementsByTagName("FAVORITECATEGORY");
                
                for(int i=0; i<categoryNodes.getLength(); ++i) {
                    //Loop through each category
                    Element category = (Element)categoryNodes.item(i);
                    NodeList catNames = category.getElementsByTagName("name");
                    for(int j=0; j<catNames.getLength(); ++j) {
                        // The first child of a category name is assumed to be text; an empty name
                        // element throws here, and the catch below prints the exception.
                        String name = catNames.item(j).getFirstChild().getNodeValue();
                        NodeList shortcuts = category.getElementsByTagName("FAVORITE");
                        if(name.equals(NONE) && shortcuts.getLength() > 0) {
                            //Found "Shortcuts" category and it has shortcuts, so copy them up to top level
                            for(int k=0; k<shortcuts.getLength(); ++k) {
                                //Loop through each shortcut
                                Element sc = (Element)shortcuts.item(k);
                                
                                //Copy shortcut to top level element
                                docRoot.appendChild(sc.cloneNode(true));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        saveDocument(getShortcutsFile());
    }
    private static Category getSimpleCategory(SimpleElement e) {
        Category retObj = extractCategoryInfoFromSimpleElement(e);
        if(retObj.getLabel().equals(NONE)) return null;
        SimpleNodeList children = e.getChildElements();
        SimpleElement kid;
        
        //Loop through setting up category structure
        for(int i=0; i<children.getLength(); ++i) {
            kid = (SimpleElement)children.elementAt(i);
            if(kid == null) continue;
            if(isASimpleShortcutNode(kid) == true) {
                //Add child to parent
                retObj.addItem(extractShortcutInfoFromSimpleElement(kid));
            } else if(isASimpleCategoryNode(kid) == true) {
                //Add child category to parent
                retObj.addItem(getSimpleCategory(kid));
            }
        }
        
        return retObj;
    }
    /** 
     * This method creates and populates a <CODE>Category</CODE> based on the given element
     * @param e The element the category is based off of
     * @return a <CODE>Category</CODE>
     */
    private static Category getCategory(Element e)
    {
    
        Category retObj = extractCategoryInfoFromElement(e);
        if(retObj.getLabel().equals(NONE)) return null;
        
        //Get first child element
        Element element = getFirstElement(e); //Ignore all nodes that are not elements
        Element startElement = element;
        
        //Loop through setting up category structure
        while(startElement != null)
        {
            if((startElement!= null) && (isAShortcutNode(startElement) == true)) {
                //Add child to parent
                retObj.addItem(extractShortcutInfoFromElement(startElement));
            } else if((startElement != null) && (isACategoryNode(startElement) == true)) {
                //Add child category to parent
                retObj.addItem(getCategory(startElement));
            }
            
            //Get next element
            startElement = getNextElement(startElement);
        }
        
        //Return category
        return retObj;
    }
    
    /**
     * @param e Element to get first element of
     * @return The first node within the given parameter node that is of element type
     */
    private static Element getFirstElement(Element e) {
    
        //Get the first node that is of Element type
        Node child = e.getFirstChild();
        // Whitespace text between elements is skipped. Returns null when e has no element child.
        while( (child instanceof Element == false) && (child != null) )
        {
            child = child.getNextSibling();
        }
        return (Element)child;
    }
    
    /**
     * Parse the given XML file into a DOM document
     */
    private static Document parseForDomDocument(File file)
    {  
    	Document retDoc = null;
        DocumentBuilderFactory factory = null;
        
        try {
            //See if the parser has already been created. If not, create it.
            if(sDocBuilder == null) {
                factory = DocumentBuilderFactory.newInstance();
                //Do not resolve external entities in the shortcuts file
                try {
                    // External general and parameter entities are switched off so that parsing
                    // reads only the file itself. A parser that rejects these features is used
                    // without them.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException pce) {
                }
                sDocBuilder = factory.newDocumentBuilder();  
            }
        	// Parse failures and a missing file both return null. The caller then decides between
        	// creating defaults and recovering the file.
        	FileInputStream in = null;
            
            try {
                in = new FileInputStream(file);
                retDoc = sDocBuilder.parse(in); 

            } catch (SAXParseException err) {
                //SAX should not do lots of printing E.g.:  err.printStackTrace();
                System.out.println("Could not parse " + file.getName());
            } catch (FileNotFoundException fnfe) {
            }
    	} catch (Exception e) {
            e.printStackTrace();
        }
    
    	return retDoc;
    }
    
    /**
     * Remove Node from parent.
     * @param node Node to remove
     * @param parentNode Parent to remove from
     */
    
    private static void removeNode(Node node, Element parentNode)
    {
        if(parentNode == null || node==null) return;
        
        //Remove from tree
        parentNode.removeChild(node);
    }
    
    /** Remove shortcuts by category and name.
     * @param category The name of the category (CANNOT be NULL)
     * @param name Name of shortcut in category
     */
    public static void removeShortcut(String category, String name)
    {
        //If we are not removing from top level category, we delete from the category as well
        if(!category.equals(NONE)) {
            // The cached category must exist, or cat is null and this throws. An unknown name
            // gives a null sc for removeItem.
            Category cat = getTopLevelCategoryByName(category);
            Shortcut sc = (Shortcut)cat.getObject(name);
            cat.removeItem(sc);
        }
        remove(category, name);
        sTopLevelItems = null;
        saveAndNotify(name, category, ShortcutEvent.REMOVED, null, null);
    }
    
    /** Remove a shortcut category from the XML document held in memory.
     * @param name The name of the category to delete
     */
    static void removeShortcutCategory(String name) {
        //Remove node from XML doc
        Element category = findCategoryElement(getDocumentNode(), name);
        if(category != null) {
            getDocumentNode().removeChild(category);
            sTopLevelItems = null;
            saveAndNotify(null, name, ShortcutEvent.REMOVEDCAT, null, null);
        }
    }
    
    private static void remove(String category, String name) {
    
        Element parent = findCategoryElement(getDocumentNode(), category);
        // A top-level shortcut is a direct child of the root, so the root becomes the parent
        // regardless of the category lookup.
        if(category.equals(NONE)) parent = getDocumentNode();  //Allow delete directly under parent node
        // A null name means the whole category is removed, which also saves and notifies
        // listeners.
        if(name == null) {
            removeShortcutCategory(category);
        } else {
            removeNode(findElement(category, name), parent);
        }
    }
    
    /** Restore the default favorites. Overwrites the current favorites! */
    static void restoreDefaults() {
        createInitialFavorites();
        notifyListeners(new ShortcutEvent(null, null, ShortcutEvent.CHANGEALL, null, null));
    }
    
    /**
     * Saves the document and notifies listeners of the change.
     */
    private static void saveAndNotify(String name, String category, int changeType, String oldFavName, String oldCatName) {
        saveDocument(getShortcutsFile());
        notifyListeners(new ShortcutEvent(name, category, changeType, oldFavName, oldCatName));
    }
    
    /**
     * Writes out the doc to the given file. On failure the shortcuts file is deleted.
     */
    private static void saveDocument(File file)
    {
        // The file is opened for writing, which truncates it before serialising starts. If writing
        // fails, the shortcuts file is deleted so no partial XML remains, and the next load
        // creates defaults.
        OutputStreamWriter d = null;
        try {  
        	FileOutputStream f = new FileOutputStream(file);
        	d = new OutputStreamWriter(f, sEncoding);
        	XMLUtils.serializeXML(sDomDoc, d, sEncoding);
            d.close();
        } catch (Exception e) {
            try {
                if(d!=null) d.close();
            } catch (Exception ee) {
                ee.printStackTrace();   
            }
            // The file deleted here is always the shortcuts file, not necessarily the file
            // argument that failed to write.
            File toDelete = getShortcutsFile();
            if(toDelete.exists() == true) toDelete.delete();
        }
    }
    
    /**
     * Sets the network shortcuts location.
     */
    public static void setNetworkShortcutsLocation(String location) {
        sNetworkFilename = location;
    }
    
    /**
     * @param e Node to write to
     * @param label label of the child node to change
     * @param value new value
     */
    private static void setNodeValueByLabel(Element e, String label, String value) {
        // Requires an existing element with that tag that has a text child. Only the first match,
        // in document order, is changed.
        e.getElementsByTagName(label).item(0).getFirstChild().setNodeValue(value);
    }
    
    /** Add a favorites listener
     * @param listener Favorite listener to add
     */
    public static void addFavoritesListener(ActionListener listener) {
        sListenerList.add(ActionListener.class, listener);
    }
    
    /**
     * Remove favorites listener. If listener is not a listener, does nothing.
     * @param l Listener to remove
     */
    public static void removeFavoritesListener(ActionListener l) {
        sListenerList.remove(ActionListener.class, l);
    }
    
    private static void notifyListeners(ShortcutEvent ev) {
        fireFavoritesChangedPerformed(ev);
    }
	
    /** This method sends a ShortcutEvent to all listeners */
    private static void fireFavoritesChangedPerformed(ShortcutEvent event)
    {
        // Guaranteed to return a non-null array
        Object[] listeners = sListenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ActionListener.class) {
                ((ActionListener)listeners[i+1]).actionPerformed(event);
            }
        }
    }
    public static class ShortcutEvent extends ActionEvent {
       
        public static final int APPENDED = 0;

        public static final int REMOVED = 1;

        public static final int NEWCATEGORY = 2;

        public static final int CHANGEALL = 3;

        public static final int EDITED = 4;

        public static final int REMOVEDCAT = 5;

        public static final int MOVEDUP = 6;

        public static final int MOVEDDOWN = 7;

        public static final int CATMOVEDUP = 8;

        public static final int CATMOVEDDOWN = 9;

        // The change type
        private int fType = APPENDED;

        // The Shortcut name
        private String fName = null;

        // The category name
        private String fCategory = null;

        // The old name, for an edit
        private String fOldName = null;

        // The old category
        private String fOldCat = null;

        /**
         * Creates a change event with the shortcut handler as source
         */
        public ShortcutEvent(String name, String category, int changeType, String oldName, String oldCat) {
            // The source is the single handler instance. It is created in the static initializer
            // before any event can be sent.
            super(ShortcutUtils.sFavHandler, 0, "FavoriteChanged");
            fName = name;
            fCategory = category;
            fType = changeType;
            fOldName = oldName;
            fOldCat = oldCat;
        }

        /** The Change type. Can be APPENDED, REMOVED, NEWCATEGORY, CHANGEALL, EDITED, REMOVEDCAT, MOVEDUP, MOVEDDOWN, 
         CATMOVEDUP, or CATMOVEDDOWN */
        public int getType() {
            return fType;
        }

        public String getName() {
            return fName;
        }

        public String getCategory() {
            return fCategory;
        }

        public String getOldName() {
            return fOldName;
        }

        public String getOldCategory() {
            return fOldCat;
        }
    }
    
    //////////////////////////////////////////////////////////////////////////
    //              NOTE: THIS CODE FOR TEST PURPOSES ONLY                  //
    //////////////////////////////////////////////////////////////////////////
    private static boolean isDoneResetting() {
        return sIsDoneCreating;
    }
    private static void resetCreatingFavsFlag() {
        sIsDoneCreating = false;
    }
    
    private static void setTestingFlag() {
        sIsTesting = true;
        sDomDoc = null;
    }
    
    private static void setLocalFilenameForTesting(String filename) {
        // The test file name gets the .xml suffix. The cached document is dropped so the next
        // access reads this file.
        sLocalFilename = filename + ".xml";
        setTestingFlag();
    }
    
}// ShortcutUtils

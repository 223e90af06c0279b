package com.mathworks.mlwidgets.util.productinfo;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.util.StringUtils;
import com.mathworks.xml.XMLValidator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Product class represents a product which has files which
 * are tagged with is or archive elements.
 * 
 */
public class Product implements Comparable {
    
    /***********************************************************************************************
     * PRIVATE INSTANCE VARIABLES
     **********************************************************************************************/
       
    static final String TOOLBOX_TYPE    = "toolbox";
    static final String BLOCKSET_TYPE   = "blockset";
    static final String MATLAB_TYPE     = "matlab";
    static final String SIMULINK_TYPE   = "simulink";
    static final String LINKS_TYPE      = "links_targets";
    
    private String fFilename;
    private String fName;
    private int fID = -1;
    private String fCategory;
    private boolean fProductNameEndsWithType;
    private boolean fValidationResultsReported = false;
   
    // Resource/Icon locations
    private String fIconLoc;
    private String fHelpLoc;
    private String fHelpIconLoc;
    private HelpAddonItem fHelpAddonItems[];
    private List<HelpAddonItem> fProductLevelHelpAddons;
    // Preferences
    private PrefPanelItem fPrefPanelItems[];
    private String fDialogPrefPanelItems[];
   
    // List Items (may be null)
    private ProductItem fItems[];
    private Element fDocElement;
    private Product fParent;
    
    
    // VALIDATION STUFF
    private static final String sSchemaPath = "/sys/namespace/info/v1/info.xsd";
    /**
     * Static and reassigned by every constructor, so all products share the last computed schema
     * path.
     */
    private static String sFullSchemaPath;
    private XMLValidator.ValidationResults fValidationResults;
        
    /***********************************************************************************************
     * CONSTRUCTOR
     **********************************************************************************************/
    /**
     * Default Constructor
     * @param filename
     * @param name
     * @param id
     * @param category
     * @param productNameEndsWithType
     * @param iconLocation
     * @param helpLocation
     * @param helpIconLocation
     * @param prefPanelItems
     * @param dialogPrefPanelItems
     * @param infoItems
     * @param doc
     */
    Product(String filename, String name, int id, String category, boolean productNameEndsWithType, String iconLocation
			, String helpLocation, String helpIconLocation, PrefPanelItem prefPanelItems[]
			, String[] dialogPrefPanelItems, ProductItem infoItems[], Element doc) {
        
		// Setup product
       	setFilename(filename);
        setName(name);
        setMathWorksID(id);
        setCategory(category);
        setProductNameEndsWithType(productNameEndsWithType);
        setIconLoc(iconLocation);
        setHelpLoc(helpLocation);
        setHelpIconLoc(helpIconLocation);
    	setPrefPanelItems(prefPanelItems);
    	setDialogPrefItems(dialogPrefPanelItems);
        setProductItems(infoItems);
                
        // Setup validation
    	sFullSchemaPath = Matlab.matlabRoot()+sSchemaPath;
        
        fDocElement = doc;
	}
    
    /***********************************************************************************************
     * PUBLIC METHODS
     **********************************************************************************************/
    
    /** 
     * compareTo- compares the product name with the passed in product's
     * name.  Comparison happens using lexicalese (i.e. using compareTo(String)
     * from the String class.  If we have a tie, we sort by path, as two
     * products could have the same name.
     **/
    public int compareTo(Object product)
    {
        Product p = (Product)product;
        // Name order first, then the inherited file path to break ties between products with the
        // same name.
        int result = getName().compareTo(p.getName());
        
        if (result==0)
        {
            // Uses getFilename(true) so a child without its own file sorts by its parent's file.
            result = getFilename(true).compareTo(p.getFilename(true));
        }
        return result;
    }
    
    private void setFilename(String filename) {
        fFilename = filename;
    }
    
    private void setName(String name) {
        fName = name;
    }
    
    private void setMathWorksID(int id) {
        fID = id;
    }
    
    private void setCategory(String category) {
        fCategory = category;
    }
    
    private void setProductNameEndsWithType(boolean value) {
        fProductNameEndsWithType = value;
    }
    
    private void setIconLoc(String location) {
        fIconLoc = location;
    }
    
    public String getHelpIconLoc() {
		return fHelpIconLoc;
	}

	private void setHelpIconLoc(String iconLoc) {
		fHelpIconLoc = iconLoc;
	}

	// Resource/Icon locations
    private void setHelpLoc(String location) {
        fHelpLoc = location;
    }
    /**
     * Set the help add-on items for this product
     * @param item
     */
    void setHelpAddonItems(HelpAddonItem item[]) {
        fHelpAddonItems = item;
    }
    /**
     * Append a product-level helpaddon item to the list
     * @param item
     */
    void addProductLevelHelpAddon(HelpAddonItem item) {
        if (fProductLevelHelpAddons == null)
            fProductLevelHelpAddons = new ArrayList<HelpAddonItem>();
        fProductLevelHelpAddons.add(item);
    }
// Preferences
    private void setPrefPanelItems(PrefPanelItem items[]) {
        fPrefPanelItems = items;
    }
    
    private void setDialogPrefItems(String items[]) {
        fDialogPrefPanelItems = items;
    }
    
    // List Items (0 - n Product Items)
    private void setProductItems(ProductItem items[]) {
        fItems = items;
    }
    
    /**
     * Gets the Product filename (absolute path)
     * @return String
     */
    public String getFilename() {
        return getFilename(false);
    }

    /**
     * With inherit true, walks up the parent chain until some product has a file name; otherwise
     * returns only this product's own.
     */
    public String getFilename(boolean inherit) {
        if (fFilename != null) {
            return fFilename;
        } else if (inherit && getParent() != null) {
            return getParent().getFilename(true);
        }
        return null;
    }
    
    /**
     * Gets the product name
     * @return String
     */
    public String getName() {
        return fName;
    }
    
    /**
     * Gets the full product name.   
     * If this product is specifying a name and a type (like matlab, toolbox, simulink...) this 
     * a convenience method that adds the type to the product name
     * @return String
     */
    public String getFullName() {
    	if (getProductNameEndsWithType()) {
    		// The category is appended only when the product was declared with its name ending in
    		// its type.
    		return ProductInfoUtils.appendCategoryToProductName(getName(),getCategory());
    	}
    	else {
    		return getName();
    	}
    }
    
    /**
     * Gets the MathWorks product ID.  
     * Could be the toolbox ID of a release, as well
     * @return int
     */
    public int getMathWorksID() {
        return fID;
    }
    
    /**
     * Gets the Product Category (toolbox, blockset, matlab, simulink, etc.)
	 * @return String
	 */
	public String getCategory() {
		return fCategory;
	}
    
    private boolean getProductNameEndsWithType() {
        return fProductNameEndsWithType;
    }
    
    public String getIconLoc() {
        return fIconLoc;
    }
    
    // Resource/Icon locations
    public String getHelpLoc() {
        return fHelpLoc;
    }
    
    /**
     * Gets the help add-on items for this product.  Note that the type
     * of the object returned by this method is an Array
     * @return HelpAddonItem[]
     */
    public HelpAddonItem[] getHelpAddonItems() {
        return fHelpAddonItems;
    }

    /**
     * Gets the List of product-level help Add-ons for this product.
     * @return List, possibly containing HelpAddOnItem objects
     */
    List<HelpAddonItem> getProductLevelHelpAddons() {
        return fProductLevelHelpAddons;
    }

    // Preferences
    public PrefPanelItem[] getPrefsPanelItems() {
        return fPrefPanelItems;
    }
    
    public String[] getDialogPrefsPanelItems() {
    	return fDialogPrefPanelItems;
    }
    
    public Product getParent() {
        return fParent;
    }

    public void setParent(Product parent) {
        fParent = parent;
    }

    /**
     * Gets the product's list items, validating and parsing the declaring file on first use.
     *
     * @return the list items, or null if there are none or validation failed
     */
    public synchronized ProductItem[] getItems() {
        // Items are parsed once on first call; later calls return the cached array. If parsing
        // yields no items it stays null and validation is repeated next time.
        if ( (fItems == null) && getFilename() != null) {
            try {
                setValidationResults( XMLValidator.validateFile(getFilename(), sFullSchemaPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            
            // A missing file leaves the results null, and that path also reports validation
            // errors.
            if (fValidationResults == null || fValidationResults.hasErrors() == true) {
                fItems = null;
                printValidationErrors();
            }
            else {
                // Appends to fItems one element at a time, so the array grows by one per list
                // item.
                parseForItems();
            }
        }
        
        return fItems;
    }
    
    public boolean hasItems() {
    	// Reads the document directly, so it can be true even when getItems returns null after
    	// failed validation.
    	return (fDocElement.getElementsByTagName("listitem").getLength()>0);
    }

    private void parseForItems() {
        NodeList nList = fDocElement.getElementsByTagName("listitem");
        int iLength = nList.getLength();

        for (int i = 0; i < iLength; i++) {
            // A list item that fails to parse is added as a null entry.
            ProductItem prodItem = createProductItemNode(i);
            addItem(prodItem);
        }
    }

    private ProductItem createProductItemNode(int i) {
        ProductItem prodItem = null;
        try {
            // Looks up the list items again by index, so the node order must match parseForItems.
            Element e = (Element) fDocElement.getElementsByTagName("listitem").item(i);
            String label = ProductInfoUtils.getValue(e, "label", "");
            String callback = ProductInfoUtils.getValue(e, "callback", "");
            String icon = ProductInfoUtils.getValue(e, "icon", "");
            
            NodeList dependencyNodes = e.getElementsByTagName("dependency");
            String[] dependencies = new String[dependencyNodes.getLength()];
            for (int j = 0; j < dependencyNodes.getLength(); j++) {
                if (dependencyNodes.item(j) != null){
                    // Assumes each dependency element has a text child; a missing one throws and
                    // the whole item becomes null.
                    dependencies[j] = dependencyNodes.item(j).getFirstChild().getNodeValue();
                }
            }
            
            NodeList unsupportedNodes = e.getElementsByTagName("unsupported-platform");
            String[] unsupported = new String[unsupportedNodes.getLength()];
            for (int j = 0; j < unsupportedNodes.getLength(); j++) {
                if (unsupportedNodes.item(j) != null){
                    unsupported[j] = unsupportedNodes.item(j).getFirstChild().getNodeValue();
                }
            }
            
            prodItem = new ProductItem(label, callback, ProductInfoUtils.getAbsolutePath(icon, getFilename()), dependencies, unsupported);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return prodItem;
    }
    
    void save() {
    	System.out.println("Save is not yet implemented");
    }

    private void addItem(ProductItem prodItem) {
        ProductItem tempProdItems[] = null;

        //size our tempProdItems to hold all items and one space for the new item
        if (fItems == null) {
            // First item: allocate a one-element array; later items copy the old array into one
            // slot longer.
            fItems = new ProductItem[1];
        } else {
        	  int iProdItemsSize = fItems.length;
       	  tempProdItems = fItems;
        	  fItems = null;
            fItems = new ProductItem[iProdItemsSize + 1];
        }
        	
        if (tempProdItems != null) {
            System.arraycopy(tempProdItems, 0, this.fItems, 0, tempProdItems.length);
        }
        // The new item always goes into the last slot, keeping document order.
        this.fItems[this.fItems.length - 1] = prodItem;
    }
    
    void removeItem(ProductItem prodItemToDelete) {
        if (fItems == null) {
            return;
        }
        
        int iProdItemsSize = fItems.length;
        ProductItem tempProdItems[] = fItems;
        // Always shrinks by one even if the item is absent; then the last element is dropped. A
        // one-element array becomes empty.
        fItems = new ProductItem[iProdItemsSize - 1];

        //copy over all prod items but the one to be deleted
        int j = 0;
        for (int i = 0; i < tempProdItems.length; i++) {
            // The j bound stops overflow when the item is not found; all matching references are
            // skipped.
            if (tempProdItems[i] != prodItemToDelete && j < fItems.length) {
                fItems[j++] = tempProdItems[i];
            }
        }
    }
    
    private void setValidationResults(XMLValidator.ValidationResults validationResults) {
        fValidationResults = validationResults;
    }
    
    public Vector getValidationErrors() {
        if (fValidationResults != null && fValidationResults.hasErrors())
        {
            return fValidationResults.getErrors();
        }
        return null;
    }
    
    public String getValidationErrorString() {
        if (fValidationResults != null && fValidationResults.hasErrors())
        {
            return fValidationResults.getErrorMessage();
        }
        return "";
    }
    
    public boolean resultsReported() {
        return fValidationResultsReported;
    }
    
    public void setResultsReported(boolean reported) {
        fValidationResultsReported = reported;
    }
    
    private void printValidationErrors() {
        // Errors are sent to MATLAB only once per product, tracked by the reported flag.
        if (getValidationErrors() != null && (this.resultsReported() == false)) {
            // The message is raised as a MATLAB error with a fixed identifier; quotes are escaped
            // for the single-quoted string.
            MLExecuteServices.consoleEval("error('MATLAB:infoXmlValidationError', '" +
                        StringUtils.quoteSingleQuotes(getValidationErrorString()) + "');");
                this.setResultsReported(true);
            }
        }
}

/*
 * Holds the metadata of one product read from an info XML file, and builds that product's menu
 * items from its DOM element on first request. getItems validates the file against a schema under
 * the MATLAB root, then turns each listitem element into a ProductItem. If validation fails, it
 * stores no items and reports the errors to the MATLAB console once. Products can be chained to a
 * parent, which supplies the filename when a product has none of its own. Products sort by name,
 * then by that inherited filename.
 */
package com.mathworks.mlwidgets.util.productinfo;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.xml.XMLValidator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Product implements Comparable
{
    static final String                             TOOLBOX_TYPE = "toolbox";
    static final String                             BLOCKSET_TYPE = "blockset";
    static final String                             MATLAB_TYPE = "matlab";
    static final String                             SIMULINK_TYPE = "simulink";
    static final String                             LINKS_TYPE = "links_targets";
    
    private String                                  fFilename;
    private String                                  fName;
    private int                                     fID = -1;
    private String                                  fCategory;
    private boolean                                 fProductNameEndsWithType;
    
    /**
     * Set once errors have been sent to the console, so repeated failed validations do not report
     * them again.
     */
    private boolean                                 fValidationResultsReported = false;
    
    private String                                  fIconLoc;
    private String                                  fHelpLoc;
    private String                                  fHelpIconLoc;
    private HelpAddonItem[]                         fHelpAddonItems;
    /**
     * Grown one entry at a time and created on the first add, so its getter returns null until
     * then; fHelpAddonItems, by contrast, is replaced as a whole array.
     */
    private List<HelpAddonItem>                     fProductLevelHelpAddons;
    
    private PrefPanelItem[]                         fPrefPanelItems;
    private String[]                                fDialogPrefPanelItems;
    /**
     * Null means no items are held yet; getItems treats that as the cue to validate and parse, so
     * items passed to the constructor are never reparsed.
     */
    private ProductItem[]                           fItems;
    private Element                                 fDocElement;
    /**
     * Only consulted by getFilename(true), to inherit a filename.
     */
    private Product                                 fParent;
    
    private static final String                     sSchemaPath = "/sys/namespace/info/v1/info.xsd";
    /**
     * Static, so it is shared by all products; each constructor overwrites it from the MATLAB
     * root, and every validation uses the latest value.
     */
    private static String sFullSchemaPath;
    private XMLValidator.ValidationResults fValidationResults;

    Product(String filename, String name, int mwID, String category, boolean productNameEndsWithType,
    		String iconLoc, String helpLoc, String helpIconLoc,
    		PrefPanelItem[] prefItems, String[] dialogPrefItems,
    		ProductItem[] items, Element docElement) 
    {
        // Set the _product_ object attributes
        setFilename(filename);
        setName(name);
        setMathWorksID(mwID);
        setCategory(category);
        setProductNameEndsWithType(productNameEndsWithType);
        setIconLoc(iconLoc);
        setHelpLoc(helpLoc);
        setHelpIconLoc(helpIconLoc);
        setPrefPanelItems(prefItems);
        setDialogPrefItems(dialogPrefItems);
        setProductItems(items);
        sFullSchemaPath = Matlab.matlabRoot() + sSchemaPath;
        fDocElement = docElement;
    }


    /**
     * Orders by name, then by filename with inheritance; for example, two products named "A" from
     * "x.xml" and "y.xml" compare negative. A null name, or a null filename with no parent to
     * supply one, throws NullPointerException.
     */
    public int compareTo(Object o)
    {
        int returnValue = 0;
        
        Product p = (Product)o;
        returnValue = this.getName().compareTo(p.getName());
        if (returnValue == 0)
            returnValue = this.getFilename(true).compareTo(p.getFilename(true));
        return returnValue;
    }
    
    private void setFilename(String filename)
    {
        fFilename = filename;
    }
    
    private void setName(String name)
    {
        fName = name;
    }
    
    private void setMathWorksID(int id)
    {
        fID = id;
    }
    
    private void setCategory(String category)
    {
        fCategory = category;
    }
    
    private void setProductNameEndsWithType(boolean endsWithType)
    {
        fProductNameEndsWithType = endsWithType;
    }
    
    private void setIconLoc(String iconLoc)
    {
        fIconLoc = iconLoc;
    }
    
    public String getHelpIconLoc()
    {
        return fHelpIconLoc;
    }
    
    /**
     * This methods sets the location attributes of the product help Nav Tree addons item.
     * @param iconLoc - IconLocation attribute.
     */
    private void setHelpIconLoc(String iconLoc)
    {
        fHelpIconLoc = iconLoc;
    }
    
    private void setHelpLoc(String helpLoc)
    {
        fHelpLoc = helpLoc;
    }
    
    void setHelpAddonItems(HelpAddonItem[] helpAddonItems)
    {
        fHelpAddonItems = helpAddonItems;
    }

    void addProductLevelHelpAddon(HelpAddonItem helpAddonItem)
    {
        if (fProductLevelHelpAddons == null)
            fProductLevelHelpAddons = new ArrayList<HelpAddonItem>();
            
        fProductLevelHelpAddons.add(helpAddonItem);
    }
    
    private void setPrefPanelItems(PrefPanelItem[] items)
    {
        fPrefPanelItems = items;
    }
    
    private void setDialogPrefItems(String[] items)
    {
        fDialogPrefPanelItems = items;
    }
    
    private void setProductItems(ProductItem[] items)
    {
        fItems = items;
    }
    
    public String getFilename()
    {
        return getFilename(false);
    }
    
    /**
     * Walks up the parent chain; a child with no filename whose parent has "p.xml" returns "p.xml"
     * here with true, and null with false.
     */
    public String getFilename(boolean includeInheritedName)
    {
        if (fFilename != null)
            return fFilename;
        else if (includeInheritedName && getParent() != null)
            return getParent().getFilename(true);
        else
            return null; 
    }   
    
    public String getName()
    {
        return fName; 
    }
    
    /**
     * The category is combined by ProductInfoUtils only when the name-ends-with-type flag was set
     * at construction; otherwise this is the bare name.
     */
    public String getFullName()
    {
        if (getProductNameEndsWithType())
            return ProductInfoUtils.getFullProductName(getName(), getCategory());
        else
            return getName(); 
    }
    
    public int getMathWorksID()
    {
        return fID; 
    }
    
    public String getCategory()
    {
        return fCategory;
    }
    
    private boolean getProductNameEndsWithType()
    {
        return fProductNameEndsWithType;
    }
    
    public String getIconLoc()
    {
        return fIconLoc; 
    }
    
    public String getHelpLoc()
    {
        return fHelpLoc; 
    }
    
    public HelpAddonItem[] getHelpAddonItems()
    {
        return fHelpAddonItems; 
    }
    
    List<HelpAddonItem> getProductLevelHelpAddons()
    {
        return fProductLevelHelpAddons;
    }
    
    public PrefPanelItem[] getPrefsPanelItems()
    {
        return fPrefPanelItems; 
    }
    
    public String[] getDialogPrefsPanelItems()
    {
        return fDialogPrefPanelItems; 
    }
    
    public Product getParent() 
    {
        return fParent;
    }
    
    public void setParent(Product newParent) 
    {
        fParent = newParent;
    }
    
    /**
     * Parses only when no items are held and the product has its own filename, since getFilename()
     * does not inherit. It is synchronized so that concurrent callers cannot both append items.
     */
    public synchronized ProductItem[] getItems() 
    {
        if (fItems == null && getFilename() != null)
        {
            try {
                // Check to make sure the file being used is valid
                setValidationResults(
                        XMLValidator.validateFile(getFilename(), sFullSchemaPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Nothing is recorded, so fItems is still null and the next call tries to validate
                // again.
                return fItems;
            }
    
            // Only get working on the document if it's valid
            if (fValidationResults.hasErrors())
            {
                // Leaving fItems null means every later call validates the file again, while
                // printValidationErrors reports only once.
                fItems = null;
                printValidationErrors();
            }
            else
            {
                parseForItems();
            }
        }
        return fItems;
    }
    
    /**
     * Counts listitem elements straight from the DOM, without validating the file, so this can be
     * true while getItems returns null.
     */
    public boolean hasItems()
    {
    	NodeList itemNodes = fDocElement.getElementsByTagName("listitem");
        return (itemNodes.getLength() > 0);
    }
    
    private void parseForItems()
    {
        ProductItem newItem;
        int numNodes;
        // getElementsByTagName matches all descendants, so nested listitem elements are parsed
        // too.
        NodeList itemNodes = fDocElement.getElementsByTagName("listitem");
        numNodes = itemNodes.getLength();
        
        for (int i = 0; i < numNodes; i++)
        {
            newItem = createProductItemNode(i);
            this.addItem(newItem);
        }
    }
    
    private ProductItem createProductItemNode(int nodeNum) 
    {
        ProductItem newItem = null;
        try 
        {
        	// The element list is fetched again for each item, and nodeNum indexes into it in
        	// document order.
        	NodeList itemList = fDocElement.getElementsByTagName("listitem");
            Element item = (Element)itemList.item(nodeNum);
            String name = ProductInfoUtils.getValue(item, "label", "");
            String callback = ProductInfoUtils.getValue(item, "callback", "");
            String iconLocation = ProductInfoUtils.getValue(item, "icon", "");
            
            // Handling of dependent products
            NodeList dependencyNodes = item.getElementsByTagName("dependency");
            String[] dependencies = new String[dependencyNodes.getLength()];
            for (int i=0; i<dependencyNodes.getLength(); i++)
            {
                if (dependencyNodes.item(i) !=null)
                {
                    // The text comes from the element's first child; an empty dependency element
                    // has none, and the resulting NullPointerException is caught below.
                    dependencies[i] =  dependencyNodes.item(i).getFirstChild().getNodeValue();
                }
            }
            
            NodeList unsuppPlatform = item.getElementsByTagName("unsupported-platform");
            String[] unsuppPlatforms = new String[unsuppPlatform.getLength()];
            for (int i=0; i<unsuppPlatform.getLength(); i++)
            {
                if (unsuppPlatform.item(i) != null)
                {
                    unsuppPlatforms[i] = unsuppPlatform.item(i).getFirstChild().getNodeValue();
                }
            }
            
            //Create a new ProductItem from the values of the item node
            newItem = new ProductItem(name, callback,
                                      ProductInfoUtils.getAbsolutePath(iconLocation, getFilename()),
                                      dependencies, unsuppPlatforms);
        }
        catch (Exception e)
        {
            // Any failure while reading the element makes this method return null for that item.
            e.printStackTrace();
            return null;
        }
        return newItem;
    }
    
    void save()
    {
        System.out.println("Save is not yet implemented");
    }
    
    /**
     * Grows the array by exactly one on each call. With 3 items, a 4-slot array is allocated, the
     * 3 are copied into it, and the new item goes at index 3. Parsing n items this way copies
     * n(n-1)/2 references in all.
     */
    private void addItem(ProductItem newItem)
    {
        ProductItem[] temp = null;
        
        if (fItems != null)
        {
            int numItems = fItems.length;
            temp = fItems;
            fItems = null;
            fItems = new ProductItem[numItems + 1];
        }
        else
        {
            fItems = new ProductItem[1];
        }
        
        // If there is an temp set of ProductItems copy it into the new ProductItem
        // array
        if (temp != null)
            System.arraycopy(temp, 0, fItems, 0, temp.length);
        
        // The last index should now be open so we can set it to the new item
        fItems[fItems.length - 1] = newItem;
    }
    
    /**
     * Rebuilds the array one slot shorter and keeps every other entry in order, comparing by
     * reference; removing b from [a, b, c] gives [a, c].
     */
    void removeItem(ProductItem item)
    {
        // Return quickly if there isn't anything to remove
        if (fItems == null)
            return;
        
        int numItems = fItems.length;
        ProductItem[] temp = fItems;
        fItems = new ProductItem[numItems - 1];
        int next = 0;
        for (int i = 0; i < temp.length; i++)
        {
            // Copy all the items except for the specified one from the temp
            // array back into the local array
            if (temp[i] != item && next < fItems.length)
                fItems[next++] = temp[i];
        }
    }
    
    /**
     * Set the validation results.
     * @param validationResults Values to set.
     */
    private void setValidationResults(XMLValidator.ValidationResults validationResults)
    {
        fValidationResults = validationResults;
    }
    
    /**
     * Get any validation errors
     * @return Vector Containing any errors.
     */
    public Vector getValidationErrors()
    {
        // Null covers both cases: no validation run yet, and a run with no errors.
        if (fValidationResults != null && fValidationResults.hasErrors())
        {
            return fValidationResults.getErrors();
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Return the error string for validation errors.
     * @return String - Error message if there are any, else empty string.
     */
    public String getValidationErrorString()
    {
        if (fValidationResults != null && fValidationResults.hasErrors())
        {
            return fValidationResults.getErrorMessage();
        }
        else
        {
            return "";
        }
    }
    
    /**
     * Get Results reported.
     * @return fValidationResultsReported.
     */
    public boolean resultsReported()
    {
        return fValidationResultsReported;
    }
    
    /**
     * Set the error reporting status.
     * @param reportedStatus Status to set.
     */
    public void setResultsReported(boolean reportedStatus)
    {
        fValidationResultsReported = reportedStatus;
    }
    
    /**
     * Print out any validation errors
     */
    private void printValidationErrors()
    {
        if (getValidationErrors() != null)
        {
            // Reports through a MATLAB error() call on the console, but only the first time for
            // this product.
            if (!resultsReported())
            {
                // Print errors; quotes are doubled to keep the MATLAB string literal intact
                MLExecuteServices.consoleEval(
                      "error('MATLAB:infoXmlValidationError', '" +
                      getValidationErrorString().replace("'", "''") + "');");  
                // The flag is set after the call, so later failed getItems calls on this product
                // stay silent.
                setResultsReported(true);
            }
        }
    }
}

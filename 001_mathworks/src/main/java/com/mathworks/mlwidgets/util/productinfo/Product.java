/*
 * Holds the metadata for one product described by an info.xml file and builds its ProductItem list
 * on demand from the document's listitem elements. The package-private constructor takes the
 * values and the parsed root Element. The doc directory, parent and help add-ons are attached
 * later through setters. The first getItems call validates the file against the info schema under
 * the MATLAB root. It then either parses the items or posts one MATLAB warning listing the errors.
 * Products sort by name, then by file name.
 */
package com.mathworks.mlwidgets.util.productinfo;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.util.StringUtils;
import com.mathworks.xml.XMLValidator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * The Product class holds data about a product read from its info.xml.
 */

public class Product implements Comparable {

    static final String TOOLBOX_TYPE="toolbox";
    static final String BLOCKSET_TYPE="blockset";
    static final String MATLAB_TYPE="matlab";    
    static final String SIMULINK_TYPE="simulink";
    static final String LINKS_TYPE="links_targets";
    
    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.mlwidgets.util.productinfo.resources.RES_ProductInfo");

    private String fFilename;
    private String fName;
    private int fID = -1;
    private String fCategory;
    private boolean fProductNameEndsWithType;
    /**
     * Set once a validation warning has been posted. getItems revalidates an invalid file on every
     * call, so this keeps it to one warning per product.
     */
    private boolean fValidationResultsReported = false;
    private String fIconLoc;
    private String fHelpLoc;
    private String fHelpIconLoc;
    private String fDocDir;
    private HelpAddonItem[] fHelpAddonItems;
    /**
     * Created by the first addProductLevelHelpAddon call. Until then it is null, and
     * getProductLevelHelpAddons returns that null.
     */
    private List<HelpAddonItem> fProductLevelHelpAddons;

    private PrefPanelItem[] fPrefPanelItems;
    private String[] fDialogPrefPanelItems;
    private ProductItem[] fItems;
    /**
     * Parsed info.xml root. hasItems and item parsing both search it for listitem elements.
     */
    private Element fDocElement;
    /**
     * A product with no file name of its own can use its parent's through getFilename(true).
     */
    private Product fParent;
    
    private static final String sSchemaPath = "/sys/namespace/info/v1/info.xsd";
    /**
     * Static, and every constructor call rewrites it, so all products share the latest value.
     */
    private static String sFullSchemaPath;

    private XMLValidator.ValidationResults fValidationResults;

    Product(String filename, String name, int id, String category, boolean productNameEndsWithType, String iconLoc,
                            String helpLoc, String helpIconLoc, PrefPanelItem[] prefPanelItems,
                            String[] dialogPrefPanelItems, ProductItem[] items, Element docElement){

        setFilename(filename);
        setName(name);
        setMathWorksID(id);
        setCategory(category);
        setProductNameEndsWithType(productNameEndsWithType);
        setIconLoc(iconLoc);
        setHelpLoc(helpLoc);
        setHelpIconLoc(helpIconLoc);
        setPrefPanelItems(prefPanelItems);
        setDialogPrefItems(dialogPrefPanelItems);
        setProductItems(items);
        sFullSchemaPath = Matlab.matlabRoot() + sSchemaPath;
        fDocElement = docElement;

    }

	/**
	 * Compares names first and falls back to file names, searching parents. Example: two products
	 * named "Signal" with files a/info.xml and b/info.xml put a before b.
	 */
	public int compareTo (Object o) {

		Product product = (Product)o;

		int rc = this.getName().compareTo(product.getName());

        // If two toolboxes have the same name, compare filenames
        if (rc == 0) {
            rc = this.getFilename(true).compareTo(product.getFilename(true));
        }
		return rc;

	}

    private void setFilename(String filename){
        fFilename = filename;
    }

    private void setName(String name){
        fName = name;
    }

    private void setMathWorksID(int id){
        fID = id;
    }

    private void setCategory(String category){
        fCategory=category;
    }

    private void setProductNameEndsWithType(boolean productNameEndsWithType){
        fProductNameEndsWithType = productNameEndsWithType;
    }
    
    private void setIconLoc(String iconloc){
        fIconLoc = iconloc;
    }

    public String getHelpIconLoc(){
        return fHelpIconLoc;
    }

    private void setHelpIconLoc(String helpiconloc){
        fHelpIconLoc = helpiconloc;
    }
    
    private void setHelpLoc(String helploc){
        fHelpLoc = helploc;
    }

    void setHelpAddonItems(HelpAddonItem[] items){
        fHelpAddonItems = items;
    }

    void addProductLevelHelpAddon(HelpAddonItem helpAddonItem) {
        if(fProductLevelHelpAddons == null)
            fProductLevelHelpAddons = new ArrayList<HelpAddonItem>();
        fProductLevelHelpAddons.add(helpAddonItem);
    }

    private void setPrefPanelItems(PrefPanelItem[] items){
        fPrefPanelItems = items;
    }

    private void setDialogPrefItems(String[] items){
        fDialogPrefPanelItems = items;
    }

    private void setProductItems(ProductItem[] items){
        fItems = items;
    }

    public String getFilename(){
        return getFilename(false);
    }

    /**
     * Returns the product's own file name when it is set. With searchParent true it recurses up
     * the parent chain until an ancestor has one, else null.
     */
    public String getFilename(boolean searchParent){
        if (fFilename != null) return fFilename;
        if (searchParent && getParent() != null)
            return getParent().getFilename(true);
        else
            return null;
    }

    public String getName(){
        return fName;
    }

    /**
     * Only when the name-ends-with-type flag is set is the category combined into the name,
     * through ProductInfoUtils; otherwise the plain name is returned.
     */
    public String getFullName(){
        return getProductNameEndsWithType() ?
                ProductInfoUtils.appendCategoryToProductName(getName(), getCategory()) :
                getName();
    }
    
    public int getMathWorksID(){
        return fID;
    }

    public String getCategory(){
        return fCategory;
    }
    
    private boolean getProductNameEndsWithType(){
        return fProductNameEndsWithType;
    }

    public String getIconLoc(){
        return fIconLoc;
    }

    public String getHelpLoc(){
        return fHelpLoc;
    }

    public String getDocDir(){
        return fDocDir;
    }

    public void setDocDir(String dir){
        fDocDir = dir;
    }

    public HelpAddonItem[] getHelpAddonItems(){
        return fHelpAddonItems;
    }

    List<HelpAddonItem> getProductLevelHelpAddons() {
        return fProductLevelHelpAddons;
    }

    public PrefPanelItem[] getPrefsPanelItems(){
        return fPrefPanelItems;
    }

    public String[] getDialogPrefsPanelItems(){
        return fDialogPrefPanelItems;
    }

    public Product getParent(){
        return fParent;
    }

    public void setParent(Product parent){
        fParent = parent;
    }

    /**
     * Synchronized, so concurrent callers cannot validate or append to fItems at the same time.
     * Items are built only while fItems is null and the product has its own file name. A valid
     * file is parsed once and the array is kept. An invalid file leaves fItems null, so each later
     * call validates again.
     */
    public synchronized ProductItem[] getItems(){

        if (fItems == null && getFilename() != null)  {

            // Validate against the schema
            try {

                // An exception is printed and leaves the earlier results in place. On the first
                // call those are null, so the file counts as invalid.
                setValidationResults ( XMLValidator.validateFile(getFilename(), sFullSchemaPath));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // No items if the file is invalid
            if (fValidationResults == null || fValidationResults.hasErrors()) {
                 fItems = null;
                 printValidationErrors();
             }
            else {
                parseForItems ();
            }

        }

        return fItems;
    }
    
    /**
     * Check to see if the product has defined any items.
     * @return boolean
     */
    public boolean hasItems() {
        // Counts listitem elements at any depth below the root, without validating or parsing
        // them.
        return fDocElement.getElementsByTagName("listitem").getLength() > 0;
    }
    

    private void parseForItems () {

      int numItems = fDocElement.getElementsByTagName("listitem").getLength();
      for (int i = 0; i < numItems; i++) {
          addItem (createProductItemNode (i) );
      }

    }

    /**
     * Reads the label, callback and icon of the index-th listitem, each defaulting to "". It also
     * collects the first-child text of each dependency and unsupported-platform element. The icon
     * path is made absolute against this product's info.xml. On any exception it prints the trace
     * and returns null, and parseForItems appends that null.
     */
    private ProductItem createProductItemNode (int index) {
        ProductItem item = null;
        try {
            Element productItem = (Element)fDocElement.getElementsByTagName("listitem").item(index);

            String itemName =  ProductInfoUtils.getValue (productItem, "label", "");
            String itemCallback =  ProductInfoUtils.getValue (productItem, "callback", "");
            String itemIcon =  ProductInfoUtils.getValue (productItem, "icon", "");

            NodeList dependencies =  productItem.getElementsByTagName("dependency");
            String [] dependencyList = new String[dependencies.getLength()];
            for (int j = 0; j < dependencies.getLength(); j++){
                if (dependencies.item(j) != null){
                    dependencyList[j] = dependencies.item(j).getFirstChild().getNodeValue();
                }
            }
            NodeList unsupportedBinaries =  productItem.getElementsByTagName("unsupported-platform");
            String [] unsupportedBinaryList = new String[unsupportedBinaries.getLength()];
            for (int j = 0; j < unsupportedBinaries.getLength(); j++){
                if (unsupportedBinaries.item(j) != null){
                    unsupportedBinaryList[j] = unsupportedBinaries.item(j).getFirstChild().getNodeValue();
                }
            }
            item = new ProductItem(itemName, itemCallback, ProductInfoUtils.getAbsolutePath(itemIcon, getFilename()), dependencyList, unsupportedBinaryList);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

      return item;

    }

    static void save(){
        System.out.println("Save is not yet implemented");
    }

    /**
     * Grows the array by one slot and copies the old entries across. The new item always takes the
     * last slot.
     */
    private void addItem (ProductItem item) {

        ProductItem [] tempItems = null;

        if (fItems == null){
            fItems = new ProductItem[1];
        }
        else {

            int tempLength = fItems.length;
            tempItems = fItems;
            fItems = null;
            fItems = new ProductItem[tempLength + 1];
        }
        
        if (tempItems != null)
            System.arraycopy (tempItems,0, fItems,0, tempItems.length);

        fItems[fItems.length -1] = item;

    }

    /**
     * Builds a copy one entry shorter that omits the item, matched by reference. If the copy is
     * already full when another non-matching entry appears, the item was absent and the original
     * array is restored. Example: [A, B, C] minus B gives [A, C]; minus D fills [A, B], meets C
     * and restores [A, B, C].
     */
    void removeItem (ProductItem item) {
        if (fItems == null) return;
        
        int length = fItems.length;
        ProductItem [] tempItems = fItems;
        fItems = new ProductItem[length -1];

        int next = 0;
        for (int i = 0; i < tempItems.length; i++) {
            if (tempItems[i] != item) {
                // Item not present: keep the original array
                if (next == fItems.length) {
                    fItems = tempItems;
                    return;
                }
                fItems[next++] = tempItems[i];
            }
        }
    }
        
    private void setValidationResults (XMLValidator.ValidationResults results) {
        fValidationResults = results;
    }

    /**
     * Returns the parse exceptions only when validation ran and found errors; otherwise null.
     */
    public Vector<SAXParseException> getValidationErrors () {
        if (fValidationResults != null && fValidationResults.hasErrors())
            return fValidationResults.getErrors();

        return null;
    }
    
    /**
     * Builds the warning text. The validator's message comes first, then the localized failure
     * message with its placeholder filled by a helpview command. Single quotes are doubled because
     * the text goes inside a single-quoted MATLAB string. With no errors the result is "".
     */
    private String getValidationErrorString () {
        
        String errorStr = StringUtils.quoteSingleQuotes (MessageFormat.format(sRes.getString("msg.infoxml.fail"), "helpview([docroot '/techdoc/matlab_env/matlab_env.map'], 'xml_validation_errors')"));
        
        // The separator is a literal backslash-n, which MATLAB's warning turns into a line break
        // because it treats the message as a format string.
        if (fValidationResults != null && fValidationResults.hasErrors())
            return StringUtils.quoteSingleQuotes(fValidationResults.getErrorMessage()) + "\\n" + errorStr;
        
        return "";
    }

    public boolean resultsReported () {
        return fValidationResultsReported;
    }
    
    public void setResultsReported (boolean reported) {
        fValidationResultsReported = reported;
    }
    
    /**
     * Runs the warning in the MATLAB console, then marks the results as reported, so later
     * getItems calls on the same invalid file stay silent.
     */
    private void printValidationErrors () {
        if (getValidationErrors() != null && !resultsReported()) {
            MLExecuteServices.consoleEval("warning('MATLAB:infoXmlValidationError', '" + getValidationErrorString() + "');");
              setResultsReported (true);
        }
    }
}

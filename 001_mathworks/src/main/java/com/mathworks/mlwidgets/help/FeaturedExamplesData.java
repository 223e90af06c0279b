package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.MatlabeticalProductComparator;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.html.FileUrl;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Creates data for the FeaturedExamples page.
 * 
 */
public class FeaturedExamplesData {

    private static final String EXAMPLES_FILE_NAME = "examples.html";
    
    private final ProductFilter fProductFilter;
    private final DocCenterDocConfig<? extends Url> fDocConfig;
    private final DocRoot<? extends Url> fDocUrlBuilder;

    public FeaturedExamplesData(final DocCenterDocConfig<? extends Url> docConfig) {
        fDocConfig = docConfig;
        fDocUrlBuilder = docConfig.getDocRoot();
        fProductFilter = docConfig.getProductFilter();
    }

    /**
     * Gets an iterable list of DocProducts which have examples.
     * 
     * @param comparator -- An externally provided comparator which sorts the list by a specific criterion (e.g., MATLABetical)
     * @return -- Iterable list of DocProducts which have an examples.html file.
     */
    private Iterable<DocProduct> getFilteredProducts(final Comparator<DocSetItem> comparator) {
        Collection<DocProduct> selectedProducts = fProductFilter.getSelectedProducts();
        List<DocProduct> filteredList = new ArrayList<DocProduct>();
        for (DocProduct docProduct: selectedProducts) {
            if (hasExamples(docProduct)) {
                filteredList.add(docProduct);
            }
       }
        
       ArrayList<DocProduct> sortedList = new ArrayList<DocProduct>(filteredList);
       Collections.sort(sortedList, comparator);
       return Collections.unmodifiableList(sortedList);
    }

    /**
     * Determines if a given DocSetItem has an examples.html file.
     * @param docSet -- DocSetItem (this could be a product or add-on)
     * @return -- True if an examples.html exists. False otherwise.
     */
    private boolean hasExamples(final DocSetItem docSet) {
        // The file check always goes through the local configuration, even when fDocConfig itself
        // builds other kinds of URLs, because only a FileUrl can be tested on disk.
        FileUrl featuredExamplesFileUrl = fDocConfig.toLocalConfig().getDocRoot().buildDocSetItemUrl(docSet,  EXAMPLES_FILE_NAME);
        return featuredExamplesFileUrl.getFile().exists();
    }

    /**
     * Gets the MATLABetical list of DocProduct JSON array.
     * @return String -- JSON Array in string
     */
    public String getProductJsonArray() {
        return getProductJsonArray(getFilteredProducts(new MatlabeticalProductComparator()));    
    }

    /**
     * Gets an iterable list of DocProducts's JSON array.
     * @param iterableList -- Iterable list of DocProducts
     * @return String -- Ordered JSON Array in string
     */
    public String getProductJsonArray(final Iterable<DocProduct> iterableList) {
        JsonArray productArr = new JsonArray();
        for (DocProduct docProduct : iterableList) {
            productArr.addEntity(getJsonEntity(docProduct));
        }
        return productArr.getJsonString();      
    }
    
    private JsonEntity getJsonEntity(final DocSetItem docSet) {
        final String displayName = docSet.getDisplayName();
        final String helpPath = getRelativePathToExamples(docSet);
        final String shortName = docSet.getShortName();

        final JsonObject jsnObj = new JsonObject();
        jsnObj.addStringProperty("displayname", displayName);
        // This property may be null when the examples URL does not resolve to a doc set item.
        jsnObj.addStringProperty("helplocation", helpPath);
        jsnObj.addStringProperty("shortname", shortName);

        return jsnObj;
    }

    private String getRelativePathToExamples(final DocSetItem docSet) {
        return getRelativeUrlString(getAbsolutePathToExamples(docSet.getHelpLocation(), EXAMPLES_FILE_NAME));
    }

    // Returns the absolute url to the examples page
    private String getAbsolutePathToExamples(final HelpLocation location, final String page) {
        // Builds the help location URL with the configured doc root and appends the page name,
        // e.g. a location for MATLAB plus "examples.html".
        return fDocUrlBuilder.buildHelpLocationUrl(location).toUrlBuilder().append(page).toString();
    }

    private String getRelativeUrlString(final String featuredExamplesAbsPath) {
        RelativeUrl relativeUrl = getRelativeUrl(featuredExamplesAbsPath);
        if (relativeUrl != null) {
            return relativeUrl.getRelativePath();
        }
        return null;
    }

    // Returns a RelativeUrl object with the relative url path to the example page example.html e.g. MATLAB/ref/examples.html
    private RelativeUrl getRelativeUrl(final String featuredExamplesAbsPath) {
        try {
            // An unparseable URL yields null instead of throwing.
            return getRelativeUrl(Url.parse(featuredExamplesAbsPath));
        } catch (MalformedURLException e) {
            return null;
        }
    }
    
    // Returns a RelativeUrl object with the url's path relative to the doc root
    private RelativeUrl getRelativeUrl(final Url url) {
        DocPage docPage = fDocConfig.getDocUrlParser().resolve(url);
        // Null unless the URL resolves to a page that belongs to a doc set item, so pages outside
        // any product get no relative path.
        if (docPage != null && docPage.getDocSetItem() != null) { //checks that the url resolves to a doc set item
            return docPage.getRelativeUrlFromDocRoot();
        }
        return null;
    }
}

/*
 * Answers browser requests made under the "productfilter" protocol prefix by calling JavaScript
 * functions in the HTML component with JSON about the documentation set. The URL command is split
 * on '|', and each recognised function name causes one JSON payload to be built and passed to that
 * same-named function. The payloads cover the selected products, the add-ons of those products,
 * and the custom toolboxes. Products are read from the filter on every request, while add-ons and
 * toolboxes are captured once in the constructor. Every entry is an object with displayname,
 * helplocation and shortname; product locations are reduced to a path relative to the doc root
 * through the local config's URL parser.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.DocPage;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntity;
import com.mathworks.helpsearch.json.JsonObject;
import com.mathworks.helpsearch.product.DocAddOn;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.MatlabeticalProductComparator;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.RelativeUrl;
import com.mathworks.html.Url;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductFilterRequestHandler extends CustomProtocolRequestHandler
{
    private static final String URL_PREFIX = "productfilter";
    /**
     * Each of these names is used twice: as a command token looked up in the URL, and as the
     * page-side function that receives the JSON, so the page must define functions with exactly
     * these names.
     */
    private static final String PRODUCTS_JS_FUNCTION = "handleSelectedProducts";
    private static final String ADDONS_JS_FUNCTION = "handleSelectedAddOns";
    private static final String CUSTOM_TOOLBOX_JS_FUNCTION = "handleCustomToolboxes";

    private final HtmlComponent fHtmlComponent;
    private final ProductFilter fProductFilter;
    private final DocConfig<FileUrl> fLocalConfig;
    private final DocRoot<? extends Url> fDocUrlBuilder;
    /**
     * Filled once at construction from the products selected then, so changes to the product
     * selection made afterwards do not change which add-ons are reported.
     */
    private final Collection<DocAddOn> fSelectedAddOns;
    private final Collection<DocCustomToolbox> fDocCustomToolboxes;

    public ProductFilterRequestHandler(final HtmlComponent htmlComponent, final DocConfig<FileUrl> docConfig)
    {
        super(URL_PREFIX);
        fHtmlComponent = htmlComponent;
        fLocalConfig = docConfig;
        fProductFilter = docConfig.getProductFilter();
        fDocUrlBuilder = docConfig.getDocRoot();
        // This must come after the assignment of fProductFilter, because that field is what gets
        // passed here.
        fSelectedAddOns = getSelectedAddOns(fProductFilter);
        fDocCustomToolboxes = docConfig.getDocumentationSet().getAllCustomToolboxes();
    }

    /**
     * Returns the union of the add-ons of all selected products. Because the result is a HashSet,
     * an add-on belonging to several products appears once, as decided by its equals. A null or
     * empty selection gives an empty set.
     */
    private static Collection<DocAddOn> getSelectedAddOns(final ProductFilter productFilter)
    {
        final Collection<DocAddOn> addOns = new HashSet<DocAddOn>();
        final Collection<DocProduct> selectedProducts = productFilter.getSelectedProducts();
        if (selectedProducts == null || selectedProducts.isEmpty()) {
            return addOns;
        }

        for (final DocProduct docProduct : selectedProducts) {
            final Collection<DocAddOn> docAddOns = docProduct.getDocAddOns();
            if (docAddOns != null && !docAddOns.isEmpty()) {
                addOns.addAll(docAddOns);
            }
        }

        return addOns;
    }

    @Override
    protected void handleMatchedRequest(final BrowserRequest request,
                                        final CustomProtocolUrl url)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // For example, "handleSelectedProducts|handleSelectedAddOns" gives two tokens; the
                // bar is escaped because it is a regex alternation. Unknown tokens are ignored, a
                // repeated token still runs once, and scripts always run in the order products,
                // add-ons, toolboxes, whatever the token order.
                Collection<String> commands = new ArrayList<String>(Arrays.asList(url.getCommand().split("\\|")));

                if (commands.contains(PRODUCTS_JS_FUNCTION)) {
                    final String shortNamesToolBox = getShortNameJsonArray();
                    final String jsToolbox = getProductJsonArray();
                    // The JSON strings are inserted directly as JavaScript literals, producing for
                    // example handleSelectedProducts(["a","b"],[{...},{...}]); so both arguments
                    // arrive as arrays.
                    fHtmlComponent.executeScript(String.format("%s(%s,%s);", PRODUCTS_JS_FUNCTION, shortNamesToolBox, jsToolbox));
                }
                if (commands.contains(ADDONS_JS_FUNCTION)) {
                    final String jsAddOns = getAddOnJsonArray();
                    fHtmlComponent.executeScript(String.format("%s(%s);", ADDONS_JS_FUNCTION, jsAddOns));
                }
                if (commands.contains(CUSTOM_TOOLBOX_JS_FUNCTION)) {
                    final String jsCustomToolbox = getThirdPartyJsonArray();
                    fHtmlComponent.executeScript(String.format("%s(%s);", CUSTOM_TOOLBOX_JS_FUNCTION, jsCustomToolbox));
                }
            }
        };
        // Each request starts its own new thread, so this method returns before any JSON is built
        // or any script runs.
        new Thread(runnable).start();
    }


    /**
     * Short names are listed in the filter's own iteration order without sorting, unlike the
     * product objects. A literal entry may be added at the end.
     */
    private String getShortNameJsonArray()
    {
        JsonArray jsonArray = new JsonArray();
        for (final DocProduct docProduct : fProductFilter.getSelectedProducts()) {
            jsonArray.addString(docProduct.getShortName());
        }
        // Add the third-party entry when it isn't shown in the Help Browser
        // and the Classic Doc is installed.
        if (!HelpPrefs.isShow3pDocInHelpBrowser() && DocCenterUtils.hasClassicDoc()) {
            jsonArray.addString("3p");
        }
        return jsonArray.getJsonString();
    }

    private String getProductJsonArray()
    {
        JsonArray jsonArray = new JsonArray();
        final Collection<DocProduct> sortedList = getSelectedProducts();
        if (!sortedList.isEmpty()) {
            for (final DocProduct docProduct : sortedList) {
                jsonArray.addEntity(getJsonEntity(docProduct));
            }
        }

        return jsonArray.getJsonString();
    }

    private Collection<DocProduct> getSelectedProducts()
    {
        Set<DocProduct> selectedProducts = fProductFilter.getSelectedProducts();
        List<DocProduct> sortedList = new ArrayList<DocProduct>(selectedProducts);
        // Only a copy is sorted, so the filter's set is left unchanged; the unmodifiable wrapper
        // fixes the order that callers see.
        Collections.sort(sortedList, new MatlabeticalProductComparator());
        return Collections.unmodifiableList(sortedList);
    }

    private String getAddOnJsonArray()
    {
        JsonArray jsonArray = new JsonArray();
        final Collection<DocAddOn> sortedList = getSelectedAddOns();
        if (!sortedList.isEmpty()) {
            for (final DocAddOn docAddOn : sortedList) {
                jsonArray.addEntity(getJsonEntity(docAddOn));
            }
        }

        return jsonArray.getJsonString();
    }

    private Collection<DocAddOn> getSelectedAddOns()
    {
        List<DocAddOn> sortedList = new ArrayList<DocAddOn>(fSelectedAddOns);
        // A fresh sorted copy of the constructor-time snapshot is made on each call. The order is
        // by display name ignoring case, e.g. "alpha", "Beta", "gamma".
        Collections.sort(sortedList, new AddOnComparator());
        return Collections.unmodifiableList(sortedList);
    }

    private static class AddOnComparator implements Comparator<DocAddOn>
    {
        @Override
        public int compare(final DocAddOn docAddOn, final DocAddOn docAddOn1)
        {
            // Names that differ only in case compare equal, and the stable sort then keeps them in
            // the HashSet's iteration order.
            return docAddOn.getDisplayName().compareToIgnoreCase(docAddOn1.getDisplayName());
        }
    }

    /**
     * Products, add-ons and custom toolboxes all use this method through DocSetItem. For a product
     * whose URL cannot be made relative, helplocation is given the null from getRelativeUrlString.
     */
    private JsonEntity getJsonEntity(final DocSetItem docSetItem)
    {
        final String title = docSetItem.getDisplayName();
        final String relativeURL = getHelpLocationForDocSetItemType(docSetItem);
        final String shortName = docSetItem.getShortName();
        final JsonObject object = new JsonObject();
        object.addStringProperty("displayname", title);
        object.addStringProperty("helplocation", relativeURL);
        object.addStringProperty("shortname", shortName);
        return object;
    }

    // Products get a path relative to the doc root; other items get the full location.
    private String getHelpLocationForDocSetItemType(DocSetItem docSetItem)
    {
        // Only PRODUCT is treated differently; add-ons, custom toolboxes and any other type get
        // the absolute URL string.
        switch (docSetItem.getDocSetItemType()) {
            case PRODUCT:
                return getRelativePathToDoc(docSetItem);
            default:
                return getLocation(docSetItem.getHelpLocation(),docSetItem.getLandingPage());
        }
    }


    private String getRelativePathToDoc(DocSetItem docSetItem)
    {
        // Builds the full URL first and then strips it to a doc-root-relative path. The result is
        // null when the URL is malformed, is not a file URL, or cannot be tied to a doc set item.
        return getRelativeUrlString(getLocation(docSetItem.getHelpLocation(),docSetItem.getLandingPage()));
    }

    private String getLocation(HelpLocation helpLocation, String landingPage)
    {
        // The doc root turns the help location into a base URL, and the landing page is appended
        // with the URL builder before the result is converted to a string.
        return fDocUrlBuilder.buildHelpLocationUrl(helpLocation).toUrlBuilder().append(landingPage).toString();
    }

    private String getRelativeUrlString(String url)
    {
        final RelativeUrl relativeUrl = getRelativeUrl(url);
        return (relativeUrl != null) ? relativeUrl.getRelativePath() : null;
    }

    /**
     * Only file URLs can be made relative. Any other URL type, or a string that Url.parse rejects,
     * gives null instead of an exception.
     */
    private RelativeUrl getRelativeUrl(String url)
    {
        try {
            Url helpLocation = Url.parse(url);
            if(helpLocation.getType() != Url.UrlType.FILE) {
                return null;
            }
            // The type check above ensures this cast holds.
            return getRelativeUrl((FileUrl) helpLocation);
        } catch(MalformedURLException ex) {
            return null;
        }
    }

    private RelativeUrl getRelativeUrl(FileUrl fileUrl)
    {
        DocPage parsedUrl = fLocalConfig.getDocUrlParser().resolve(fileUrl);
        // Both a resolved page and its owning doc set item are required; without either, no
        // relative path is produced.
        if (parsedUrl != null && parsedUrl.getDocSetItem() != null) {
            return parsedUrl.getRelativeUrlFromDocRoot();
        }
        return null;
    }

    private String getThirdPartyJsonArray()
    {
        JsonArray jsonArray = new JsonArray();
        // Toolboxes are emitted in the order of the collection captured at construction, without
        // sorting.
        if (!fDocCustomToolboxes.isEmpty()) {
            for (final DocCustomToolbox docProduct : fDocCustomToolboxes) {
                jsonArray.addEntity(getJsonEntity(docProduct));
            }
        }

        return jsonArray.getJsonString();
    }

}

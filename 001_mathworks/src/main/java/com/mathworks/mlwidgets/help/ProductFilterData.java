/*
 * Turns the selection held by a doc center product filter into JSON array strings: product short
 * names, products, add-ons of the selected products, and custom toolboxes. The constructor
 * captures the filter, the doc root and the toolbox collection, and computes the add-on set once.
 * The product arrays read the filter's selection on every call, but the add-on array reflects the
 * selection at construction time. Each array element comes from getJsonEntity, which picks a help
 * location by item type and builds a displayname/helplocation/shortname object.
 */
package com.mathworks.mlwidgets.help;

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
import com.mathworks.helpsearch.product.DocSetItemType;
import com.mathworks.helpsearch.product.MatlabeticalProductComparator;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.help.messages.CustomDocUrlBuilderHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductFilterData {
    private final ProductFilter fProductFilter;
    private final DocRoot<? extends Url> fDocUrlBuilder;
    private final Collection<DocAddOn> fSelectedAddOns;
    private final Collection<DocCustomToolbox> fDocCustomToolboxes;

    public ProductFilterData(DocCenterDocConfig<? extends Url> docConfig) {
        fProductFilter = docConfig.getProductFilter();
        fDocUrlBuilder = docConfig.getDocRoot();
        // Computed once here, so getAddOnJsonArray does not track later changes to the filter's
        // selection.
        fSelectedAddOns = getSelectedAddOns(fProductFilter);
        fDocCustomToolboxes = docConfig.getDocumentationSet().getAllCustomToolboxes();
    }

    /**
     * Unions the add-ons of every selected product into a HashSet, so an add-on shared by two
     * products appears once. A null or empty product set, or a product with a null or empty add-on
     * list, contributes nothing, and the result is then empty.
     */
    private static Collection<DocAddOn> getSelectedAddOns(ProductFilter productFilter) {
        Collection<DocAddOn> addOns = new HashSet<DocAddOn>();
        Collection<DocProduct> products = productFilter.getSelectedProducts();
        if ((products != null) && (!products.isEmpty())) {
            for (DocProduct product : products) {
                Collection<DocAddOn> productAddOns = product.getDocAddOns();
                if ((productAddOns != null) && (!productAddOns.isEmpty())) {
                    addOns.addAll(productAddOns);
                }
            }
        }
        return addOns;
    }

    /**
     * Emits short names in the filter set's own iteration order, unsorted, unlike
     * getProductJsonArray.
     */
    public String getShortNameJsonArray() {
        final JsonArray jsonArray = new JsonArray();
        Collection<DocProduct> products = fProductFilter.getSelectedProducts();
        for (DocProduct product : products) {
            jsonArray.addString(product.getShortName());
        }

        return jsonArray.getJsonString();
    }

    public String getProductJsonArray() {
        final JsonArray jsonArray = new JsonArray();
        Collection<DocProduct> products = getSelectedProducts();
        if (!products.isEmpty()) {
            for (DocProduct product : products) {
                jsonArray.addEntity(getJsonEntity(product));
            }
        }

        return jsonArray.getJsonString();
    }

    /**
     * Copies the filter's selected set into a list, sorts it with MatlabeticalProductComparator
     * and returns a read-only view.
     */
    private Collection<DocProduct> getSelectedProducts() {
        final Set<DocProduct> products = fProductFilter.getSelectedProducts();
        final List<DocProduct> docProductList = new ArrayList<DocProduct>(products);
        Collections.sort(docProductList, new MatlabeticalProductComparator());
        return Collections.unmodifiableList(docProductList);
    }

    public String getAddOnJsonArray() {
        final JsonArray jsonArray = new JsonArray();
        Collection<DocAddOn> addOns = getSelectedAddOns();
        if (!addOns.isEmpty()) {
            for (DocAddOn addOn : addOns) {
                jsonArray.addEntity(getJsonEntity(addOn));
            }
        }

        return jsonArray.getJsonString();
    }

    /**
     * Sorts a copy of the cached add-ons by display name, ignoring case. Collections.sort is
     * stable, so names that differ only in case keep the HashSet's iteration order.
     */
    private Collection<DocAddOn> getSelectedAddOns() {
        final List<DocAddOn> addOnList = new ArrayList<DocAddOn>(fSelectedAddOns);
        Collections.sort(addOnList, new AddOnComparator());
        return Collections.unmodifiableList(addOnList);
    }

    private static class AddOnComparator implements Comparator<DocAddOn> {
        @Override
        public int compare(DocAddOn addOn1, DocAddOn addOn2) {
            return addOn1.getDisplayName().compareToIgnoreCase(addOn2.getDisplayName());
        }
    }

    private JsonEntity getJsonEntity(DocSetItem item) {
        return getJsonEntity(item, false);
    }

    /**
     * The flag only matters for CUSTOM_TOOLBOX items, whose location is passed through
     * CustomDocUrlBuilderHandler. Every other type keeps its computed location even when the flag
     * is true.
     */
    private JsonEntity getJsonEntity(DocSetItem item, boolean inThirdPartySupportPackage) {
        final String displayName = item.getDisplayName();
        String helpLocation = getHelpLocationForDocSetItemType(item);
        if (item.getDocSetItemType().equals(DocSetItemType.CUSTOM_TOOLBOX) && inThirdPartySupportPackage) {
            helpLocation = getTemplateLocation(helpLocation);
        }

        final String shortName = item.getShortName();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addStringProperty("displayname", displayName);
        jsonObject.addStringProperty("helplocation", helpLocation);
        jsonObject.addStringProperty("shortname", shortName);
        return jsonObject;
    }

    /**
     * PRODUCT items get a path relative to the doc root, taken from a DocPage for their landing
     * page. Every other type, such as add-ons and custom toolboxes, gets a URL from getLocation.
     */
    private String getHelpLocationForDocSetItemType(DocSetItem item) {
        switch (item.getDocSetItemType()) {
            case PRODUCT:
                return getRelativePathToDoc(item);
            default:
                return getLocation(item.getHelpLocation(), item.getLandingPage());
        }
    }

    private String getTemplateLocation(String helpLocation) {
        final CustomDocUrlBuilderHandler customDocUrlBuilderHandler = new CustomDocUrlBuilderHandler();
        return customDocUrlBuilderHandler.getCustomDocUrl(helpLocation);
    }

    private String getRelativePathToDoc(DocSetItem item) {
        return new DocPage(item, item.getLandingPage()).getRelativeUrlFromDocRoot().toString();
    }

    /**
     * Resolves the help location through the doc root into a URL builder and appends the index
     * text as given. Callers pass the item's landing page.
     */
    private String getLocation(HelpLocation helpLocation, String index) {
        return fDocUrlBuilder.buildHelpLocationUrl(helpLocation).toUrlBuilder().append(index).toString();
    }

    /**
     * Leaves custom toolbox locations untransformed.
     */
    public String getThirdPartyJsonArray() {
        return getThirdPartyJsonArray(false);
    }

    /**
     * Writes toolboxes in the captured collection's iteration order, unsorted. The flag changes
     * only the help location of CUSTOM_TOOLBOX entries.
     */
    public String getThirdPartyJsonArray(boolean inThirdPartySupportPackage) {
        final JsonArray jsonArray = new JsonArray();
        if (!fDocCustomToolboxes.isEmpty()) {
            for (DocCustomToolbox docToolbox : fDocCustomToolboxes) {
                jsonArray.addEntity(getJsonEntity(docToolbox, inThirdPartySupportPackage));
            }
        }

        return jsonArray.getJsonString();
    }
}

/*
 * Builds the current Doc Center documentation configuration from DocCenterDocConfigParams and
 * caches it as a single shared instance. getInstance builds fresh params on every call and
 * rebuilds the instance only when they differ from the cached ones. After a rebuild it notifies
 * every registered observer with the new instance and then initializes the Doc Center connector.
 * Construction hands the roots and language to the superclass, builds a product filter over the
 * resulting documentation set, and then collects support-package add-ons and custom toolboxes. The
 * add-ons are passed into the toolbox builder, and both are registered on the configuration.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.DocConfigBase;
import com.mathworks.help.helpui.InProductSearchConfig;
import com.mathworks.help.helpui.addon.InProductDocAddOn;
import com.mathworks.helpsearch.product.DocAddOn;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * contains the minimum information needed to get language and release specific doc pages
 * constructed from the static method getInstance()
 * Information about this configuration can be obtained by querying getInstance()
 */
public class MLDocConfigBase extends DocConfigBase {

    private static MLDocConfigBase sSingletonInstance = null;
    /**
     * Shared across rebuilds, so observers stay registered when the instance is replaced.
     * ArrayList allows the same observer to be added twice, in which case it is notified twice.
     */
    private static final List<MLDocConfigBaseObserver> sMLDocConfigBaseObservers = new ArrayList<MLDocConfigBaseObserver>();

    /**
     * return an initialized MLDocConfigBase instance
     */
    public static synchronized MLDocConfigBase getInstance() {
        // Compared with the cached params through equals, so a change such as a different doc
        // language triggers a rebuild; equal params reuse the instance.
        final DocCenterDocConfigParams params = new DocCenterDocConfigParams();
        // Rebuild the singleton instance when the supplied parameters are different to the
        // parameters that were used to construct the existing singleton instance.
        if (sSingletonInstance == null || !sSingletonInstance.getParams().equals(params)) {
            // Assigned before notifyObservers because that method passes sSingletonInstance, so
            // observers receive the new instance rather than the old one or null.
            sSingletonInstance = new MLDocConfigBase(params);
            notifyObservers();
            DocCenterConnectorInitializer.init();
        }
        return sSingletonInstance;
    }

    private final MLProductFilter fProductFilter;
    private final DocCenterDocConfigParams fParams;

    private MLDocConfigBase(final DocCenterDocConfigParams params) {
        super(params.getDocDataRoot(), params.getDocContentRoot(), params.getDocLanguage());
        fParams = params;
        // Uses the documentation set built by the superclass constructor, so it can only run after
        // super(...).
        fProductFilter = new MLProductFilter(getDocumentationSet(), fParams.getProductFilterModel());
        // Create collections of all addons and toolboxes.
        final Collection<InProductDocAddOn> addOns =
                createInProductDocAddOnCollection(getDocumentationSet());
        // Receives the add-ons built just above, so add-ons must be collected before toolboxes.
        final Collection<DocCustomToolbox> customToolboxes =
                createDocCustomToolboxCollection(getDocumentationSet(), addOns);

        addDocAddOns(addOns);
        addDocCustomToolboxes(customToolboxes);
    }

    private static Collection<InProductDocAddOn>
    createInProductDocAddOnCollection(final DocumentationSet documentationSet) {
        return new DocSupportPackageBuilder(documentationSet).buildNonProductDocSetItems();
    }

    private static Collection<DocCustomToolbox>
    createDocCustomToolboxCollection(final DocumentationSet documentationSet,
                                                  final Collection<InProductDocAddOn> addOns) {
        return new DocCustomToolboxBuilder(documentationSet, addOns).buildNonProductDocSetItems();
    }

    /**
     * Overridden only to make this method and invalidateSearchConfig synchronized on the instance,
     * so the two do not interleave.
     */
    @Override
    public synchronized InProductSearchConfig getSearchConfig() {
        return super.getSearchConfig();
    }

    @Override
    public DocumentationSet getDocumentationSet() {
        return super.getDocumentationSet();
    }

    @Override
    public synchronized void invalidateSearchConfig() {
        super.invalidateSearchConfig();
    }

    /**
     * get the ProductFilter that contains all selected products
     */
    MLProductFilter getProductFilter() {
        return fProductFilter;
    }

    DocCenterDocConfigParams getParams() {
        return fParams;
    }

    /**
     * get the release string of this documentation configuration
     */
    public String getRelease() {
        return fParams.getRelease();
    }

    /**
     * get all selected addons
     */
    public static Collection<DocAddOn> getSelectedAddOns(final ProductFilter filter) {
        // Returns null, not an empty collection, when no products are selected, so callers must
        // check for null.
        final Collection<DocProduct> selectedProducts = filter.getSelectedProducts();
        if (selectedProducts == null || selectedProducts.isEmpty()) {
            return null;
        }

        // A HashSet, so an add-on listed by two selected products appears once, as judged by its
        // equals and hashCode.
        final Collection<DocAddOn> selectedAddOns = new HashSet<DocAddOn>();
        for (final DocProduct entry : selectedProducts) {
            final Collection<DocAddOn> addOnCollection = entry.getDocAddOns();
            if (addOnCollection != null && !addOnCollection.isEmpty()) {
                selectedAddOns.addAll(addOnCollection);
            }
        }
        return selectedAddOns;
    }

    public static void addObserver(final MLDocConfigBaseObserver observer) {
        sMLDocConfigBaseObservers.add(observer);
    }

    public static void removeObserver(final MLDocConfigBaseObserver observer) {
        sMLDocConfigBaseObservers.remove(observer);
    }

    /**
     * Iterates in registration order over the shared list.
     */
    private static void notifyObservers() {
        for (final MLDocConfigBaseObserver observer : sMLDocConfigBaseObservers) {
            observer.update(sSingletonInstance);
        }
    }

    public interface MLDocConfigBaseObserver {
        /**
         * Receives the newly built MLDocConfigBase, typed as Object.
         */
        void update(Object observable);
    }
}

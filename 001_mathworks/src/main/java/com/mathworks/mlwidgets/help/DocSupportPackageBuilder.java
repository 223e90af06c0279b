/*
 * Turns every support package reported by the installed-package accessor into a doc add-on entry
 * tied to this documentation set. For each package, the base product is looked up by short name in
 * the set. The package's local doc root serves both as the single icon location and as the base
 * from which its help location builds the help path.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.addon.InProductDocAddOn;
import com.mathworks.help.helpui.addon.InProductDocSupportPackage;
import com.mathworks.helpsearch.FileHelpPathBuilder;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.mlwidgets.help.addon.InstalledPackageAccessor;
import com.mathworks.mlwidgets.help.addon.InstalledSupportPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds {@link InProductDocAddOn} for all installed support packages.
 */
class DocSupportPackageBuilder implements NonProductDocSetItemBuilder<InProductDocAddOn> {

    /**
     * Used both for the base product lookup and as the documentation set passed to each add-on.
     */
    private final DocumentationSet fDocSet;

    DocSupportPackageBuilder(final DocumentationSet docSet) {
        fDocSet = docSet;
    }

    /**
     * Return doc addOns for all installed support packages
     * 
     * @return collection of InProductDocAddOn
     */
    public Collection<InProductDocAddOn> buildNonProductDocSetItems() {
        final Collection<InProductDocAddOn> productDocSupportPackage = new ArrayList<InProductDocAddOn>();
        final Collection<InstalledSupportPackage> installedAddOn = InstalledPackageAccessor.getInstance().getInstalledSupportPackages();

        // A null package list is treated like an empty one, so callers always get a non-null,
        // possibly empty, collection.
        if (installedAddOn != null && !installedAddOn.isEmpty()) {
            for (InstalledSupportPackage addOn : installedAddOn) {
                InProductDocAddOn productDocAddon = createInProductDocAddOn(addOn);
                productDocSupportPackage.add(productDocAddon);
            }
        }
        return productDocSupportPackage;
    }

    private InProductDocAddOn createInProductDocAddOn(final InstalledSupportPackage addOn) {
        final HelpLocation helpLoc = addOn.getHelpLoc();
        // Whatever the lookup by base product name returns, including no match, is passed to the
        // add-on unchanged.
        final DocProduct product = fDocSet.getProductByShortName(addOn.getBaseProduct());
        final String shortName = addOn.getShortName();
        final String displayName = addOn.getDisplayName();
        final String legalName = addOn.getLegalName();
        final Collection<File> icons = new ArrayList<File>();
        File localDocRoot = addOn.getLocalDocRoot();
        // The icon collection holds just the local doc root directory.
        icons.add(localDocRoot);

        // Build the help path relative to the package's local doc root
        File helpPathFile = (File) helpLoc.buildHelpPath(localDocRoot, new FileHelpPathBuilder());
        return new InProductDocSupportPackage(fDocSet, shortName, displayName, legalName, helpLoc, product, icons, helpPathFile);
    }
}

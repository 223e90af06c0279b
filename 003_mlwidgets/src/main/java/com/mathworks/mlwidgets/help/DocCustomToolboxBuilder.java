/*
 * Builds doc set entries for installed custom toolboxes. The constructor keeps its own list of
 * in-product add-ons. buildNonProductDocSetItems gathers every add-on's alternate doc roots, asks
 * InstalledToolboxAccessor for the toolboxes found under them, sorts them by display name ignoring
 * case, and wraps each one as a DocThirdParty. Each DocThirdParty is tied to the doc set and
 * carries the toolbox's help locations and directory. Each call returns a new list, which is empty
 * when no toolboxes are reported.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.addon.InProductDocAddOn;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocThirdParty;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ToolboxHelpLocation;
import com.mathworks.mlwidgets.help.addon.InstalledToolbox;
import com.mathworks.mlwidgets.help.addon.InstalledToolboxAccessor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class DocCustomToolboxBuilder implements NonProductDocSetItemBuilder<DocCustomToolbox> {
    private final DocumentationSet fDocSet;
    private final Collection<InProductDocAddOn> fInProductDocAddOns;

    DocCustomToolboxBuilder(final DocumentationSet docSet,
                            final Collection<InProductDocAddOn> inProductDocAddOns) {
        fDocSet = docSet;
        // The add-ons are added to a list this builder owns, so later changes to the caller's
        // collection do not affect it. Null or empty input leaves the list empty.
        fInProductDocAddOns = new ArrayList<InProductDocAddOn>();
        if (inProductDocAddOns != null && !inProductDocAddOns.isEmpty()) {
            fInProductDocAddOns.addAll(inProductDocAddOns);
        }
    }

    public Collection<DocCustomToolbox> buildNonProductDocSetItems() {
        final Collection<DocCustomToolbox> customItems = new ArrayList<DocCustomToolbox>();
        final Collection<InstalledToolbox> installedToolboxes =
                InstalledToolboxAccessor.getInstalledToolboxes(getAddOnDocRoots());
        if (installedToolboxes != null && !installedToolboxes.isEmpty()) {
            final List<InstalledToolbox> toolboxList = new ArrayList<InstalledToolbox>(installedToolboxes);
            // Sorting gives an alphabetical order regardless of the accessor's order. Example:
            // "beta" sorts before "Gamma" because case is ignored.
            Collections.sort(toolboxList, new InstalledToolboxComparator());
            for (final InstalledToolbox toolbox : toolboxList) {
                customItems.add(createDocCustomToolbox(toolbox));
            }
        }
        return customItems;
    }

    private Collection<File> getAddOnDocRoots() {
        final Collection<File> docRoots = new ArrayList<File>();
        for (InProductDocAddOn addOn : fInProductDocAddOns) {
            // Roots from all add-ons are simply concatenated, and duplicates are not removed.
            docRoots.addAll(addOn.getAlternateDocRoots());
        }
        return docRoots;
    }

    private DocCustomToolbox createDocCustomToolbox(final InstalledToolbox toolbox) {
        final String name = toolbox.getDisplayName();
        final Collection<ToolboxHelpLocation> helpLocations = toolbox.getToolboxHelpLocations();
        final String toolboxDir = toolbox.getToolboxDir();
        return new DocThirdParty(fDocSet, name, helpLocations, toolboxDir);
    }

    private static class InstalledToolboxComparator implements Comparator<InstalledToolbox> {
        public int compare(final InstalledToolbox firstToolbox, final InstalledToolbox secondToolbox) {
            return firstToolbox.getDisplayName().compareToIgnoreCase(secondToolbox.getDisplayName());
        }
    }
}

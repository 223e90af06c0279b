/*
 * Builds documentation items for the toolboxes that InstalledToolboxAccessor finds under the
 * alternate doc roots of the given in-product add-ons. Those toolboxes are sorted by display name,
 * ignoring case, and each becomes a DocThirdParty built against the shared documentation set,
 * using its display name, a copy of its help-location map and its toolbox directory.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.addon.InProductDocAddOn;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocThirdParty;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.helpsearch.product.ToolboxHelpLocationData;
import com.mathworks.mlwidgets.help.addon.InstalledToolbox;
import com.mathworks.mlwidgets.help.addon.InstalledToolboxAccessor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

class DocCustomToolboxBuilder implements NonProductDocSetItemBuilder<DocCustomToolbox>
{
    private final DocumentationSet fDocSet;
    private final Collection<InProductDocAddOn> fInProductDocAddOns;

    DocCustomToolboxBuilder(DocumentationSet docSet, Collection<InProductDocAddOn> inProductDocAddOns)
    {
        fDocSet = docSet;
        // The add-ons are copied into a private list, and a null or empty argument leaves that
        // list empty.
        fInProductDocAddOns = new ArrayList<>();

        if (inProductDocAddOns != null && !inProductDocAddOns.isEmpty()) {
            fInProductDocAddOns.addAll(inProductDocAddOns);
        }
    }

    @Override
    public Collection<DocCustomToolbox> buildNonProductDocSetItems()
    {
        final Collection<DocCustomToolbox> docCustomToolboxes = new ArrayList<>();

        final Collection<InstalledToolbox> installedToolboxes = InstalledToolboxAccessor.getInstalledToolboxes(getAddOnDocRoots());
        if (installedToolboxes == null || installedToolboxes.isEmpty()) {
            // Returns an empty collection, not null, when nothing is installed or the accessor
            // returns null.
            return docCustomToolboxes;
        }
        // The result is copied into a list so it can be sorted without changing the accessor's
        // collection.
        final List<InstalledToolbox> installedToolboxList = new ArrayList<>(installedToolboxes);

        // Sort the toolboxes by display name before building the doc items.
        Collections.sort(installedToolboxList, new InstalledToolboxComparator());
        for (InstalledToolbox installedToolbox : installedToolboxList) {
            final DocCustomToolbox docCustomToolbox = createDocCustomToolbox(installedToolbox);
            docCustomToolboxes.add(docCustomToolbox);
        }

        return docCustomToolboxes;
    }

    private Collection<File> getAddOnDocRoots()
    {
        final Collection<File> addOnDocRoots = new ArrayList<>();
        for (InProductDocAddOn addOn : fInProductDocAddOns) {
            // Roots from all add-ons are concatenated in add-on order; duplicates are kept.
            addOnDocRoots.addAll(addOn.getAlternateDocRoots());
        }
        return addOnDocRoots;
    }

    private DocCustomToolbox createDocCustomToolbox(InstalledToolbox installedToolbox)
    {
        final String title = installedToolbox.getDisplayName();
        // Copying into an EnumMap gives the map the ToolboxContentType declaration order and keeps
        // it separate from the toolbox's own map.
        final Map<ToolboxContentType, ToolboxHelpLocationData> toolboxHelpLocationDataMap = new EnumMap<ToolboxContentType, ToolboxHelpLocationData>(ToolboxContentType.class);
        toolboxHelpLocationDataMap.putAll(installedToolbox.getHelpLocationDataMap());
        final String docRootDirName = installedToolbox.getToolboxDir();
        return DocThirdParty.build(fDocSet, title, toolboxHelpLocationDataMap, docRootDirName);
    }

    private static class InstalledToolboxComparator implements Comparator<InstalledToolbox>
    {
        @Override
        public int compare(InstalledToolbox toolbox1, InstalledToolbox toolbox2)
        {
            // The comparison ignores case. Collections.sort is stable, so toolboxes whose names
            // compare equal keep the accessor's order.
            return toolbox1.getDisplayName().compareToIgnoreCase(toolbox2.getDisplayName());
        }
    }
}

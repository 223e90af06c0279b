/*
 * Sorts doc set items so that those whose display name starts with "Polyspace", in any letter
 * case, come before all others. Within each of the two groups, items are ordered by display name,
 * ignoring case.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.product.DocSetItem;

import java.util.Comparator;
import java.util.Locale;

class PolyspaceProductComparator implements Comparator<DocSetItem> {

    /**
     * Declaration order is the sort order, because compareTo puts POLYSPACE first. The POLYSPACE
     * constant's name is also the prefix that is matched, so renaming or reordering the constants
     * changes the sort.
     */
    private enum SortPriority {
        POLYSPACE,
        ALPHABETICAL;
    }

    @Override
    public int compare(DocSetItem item1, DocSetItem item2) {
        SortPriority sortPriority1 = getSortPriority(item1);
        SortPriority sortPriority2 = getSortPriority(item2);
        if (sortPriority1 == sortPriority2) {
            return item1.getDisplayName().compareToIgnoreCase(item2.getDisplayName());
        }
        // Reached only when the groups differ. For example, "Polyspace Code Prover" against
        // "Antenna" gives POLYSPACE against ALPHABETICAL and returns a negative value, so the
        // Polyspace item sorts first even though A precedes P.
        return sortPriority1.compareTo(sortPriority2);
    }

    private static SortPriority getSortPriority(DocSetItem item) {
        // Upper-casing with Locale.ENGLISH keeps the prefix match independent of the default
        // locale's case rules.
        String displayName = item.getDisplayName().toUpperCase(Locale.ENGLISH);
        SortPriority sortPriority;
        if (displayName.startsWith(SortPriority.POLYSPACE.toString())) {
            sortPriority = SortPriority.POLYSPACE;
        } else {
            sortPriority = SortPriority.ALPHABETICAL;
        }
        return sortPriority;
    }
}

package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;

public class ProductPathComparator extends SearchResultsComparator {

    /**
     * Sorts by the product's path position first. For positions 2 and 5 this returns -3, so the
     * first result sorts earlier. Between equal positions an ancestor comes before its descendant.
     * Results whose product has no HelpInfoItem go after known ones, and all other cases tie at 0.
     */
    protected int compare(SearchResult sr1, SearchResult sr2) {
        HelpInfoItem info1 = HelpInfo.getHelpInfoItemByName(sr1.getProduct());
        HelpInfoItem info2 = HelpInfo.getHelpInfoItemByName(sr2.getProduct());

        if ( (info1 != null) && (info2 != null) ) {
            if (info1.getPathPosition() != info2.getPathPosition())
                return info1.getPathPosition() - info2.getPathPosition();

            if (info1.isAncestorOf(info2))
                return -1;

            if (info1.isDescendentOf(info2))
                return 1;

        } else {
            // If one is currently not available, put the available one first.
            if (info1 != null)
                return -1;
            else if (info2 != null)
                return 1;
        }

        return 0;
    }
}

package com.mathworks.mlwidgets.help.search;

import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;

import java.util.Comparator;

/**
 * ReferencePageComparator compares using these rules (applied in descending order to break ties):
 * <ol>
 *   <li>reference entity name that matches the given function name, ignoring case</li>
 *   <li>entity type is FUNCTION over other entity types</li>
 *   <li>lower path position of the product, then ancestor over descendant in the product hierarchy</li>
 *   <li>HTML file name that matches the function name</li>
 * </ol>
 */
public class ReferencePageComparator implements Comparator<DocSearchResult>
{
    private final String fFunctionName;

    /**
     * Creates an instance.
     * @param functionName the function name the results are matched against
     */
    protected ReferencePageComparator(String functionName)
    {
        fFunctionName = functionName;
    }

    /**
     * Each rule is consulted only when every earlier rule ties, so the rule order sets the ranking
     * priority. Negative means r1 sorts first.
     */
    public int compare(DocSearchResult r1, DocSearchResult r2)
    {
        int compare = compareByEntityNameMatch(r1, r2);

        if (compare == 0) compare = compareByEntityType(r1, r2);
        if (compare == 0) compare = compareByPathPosition(r1, r2);
        if (compare == 0) compare = compareByFileNameMatch(r1, r2);

        return compare;
    }

    /**
     * Compares two DocSearchResult instances by whether their reference
     * entity names match the function name, ignoring case. If either
     * entity name is null, returns zero.
     * @param r1 a DocSearchResult instance
     * @param r2 a DocSearchResult instance
     * @return the difference in the case-insensitive entity name matches
     */
    private int compareByEntityNameMatch(DocSearchResult r1, DocSearchResult r2)
    {
        String entity1 = r1.getReferenceEntity();
        String entity2 = r2.getReferenceEntity();
        int result = 0;
        // With either name null both sides count as tied, so a null entity name neither wins nor
        // loses this rule.
        if (entity1 != null && entity2 != null) {
            int ref1 = (entity1.equalsIgnoreCase(fFunctionName)) ? 1 : 0;
            int ref2 = (entity2.equalsIgnoreCase(fFunctionName)) ? 1 : 0;
            // A match scores 1, so a matching r1 gives 0 - 1 = -1 and sorts first; two matches or
            // two misses give 0.
            result = ref2 - ref1;
        }
        return result;
    }

    /**
     * Compares two DocSearchResult instances by the entity type.
     * If both of them have the same entity type or one of them is null,
     * returns zero. If one is a function, ranks it higher. Otherwise,
     * does not prefer one over the other, returns zero.
     *
     * @param r1 a DocSearchResult instance
     * @param r2 a DocSearchResult instance
     * @return negative number, zero, or a positive number according to
     * comparison scheme.
     */
    private static int compareByEntityType(final DocSearchResult r1, final DocSearchResult r2)
    {
        int result = 0;
        final RefEntityType type1 = r1.getReferenceEntityType();
        final RefEntityType type2 = r2.getReferenceEntityType();
        // Only FUNCTION is preferred; two different non-function types tie, as does a null type on
        // either side.
        if (type1 != null && type2 != null && !type1.equals(type2)) {
            if (type1 == RefEntityType.FUNCTION) result = -1;
            else if (type2 == RefEntityType.FUNCTION) result = 1;
        }
        return result;
    }

    // Results with a known HelpInfoItem rank first; among those, the lower path position
    // wins, then an ancestor ranks before its descendant.
    private int compareByPathPosition(DocSearchResult r1, DocSearchResult r2)
    {
        final HelpInfoItem item1 = getHelpInfoItem(r1);
        final HelpInfoItem item2 = getHelpInfoItem(r2);

        if (item1 != null && item2 != null) {
            if (item1.getPathPosition() != item2.getPathPosition()) {
                // Lower position sorts first; for example positions 2 and 5 give -3, so r1 comes
                // before r2.
                return item1.getPathPosition() - item2.getPathPosition();
            }
            else if (item1.isAncestorOf(item2)) {
                return -1;
            }
            else if (item1.isDescendentOf(item2)) {
                return 1;
            }
            return 0;
        }
        else if (item1 != null) return -1;
        else if (item2 != null) return 1;
        else return 0;
    }

    /**
     * For the purpose of comparing search results, enable overriding the
     * usual way in which a HelpInfoItem is retrieved based on a product name.
     *
     * @param result Search Result object for which a corresponding HelpInfoItem is required. Product name is
     *               required; other metadata may or may not be required by the override.
     * @return a HelpInfoItem (possibly null) corresponding the input Search Result.
     */
    protected HelpInfoItem getHelpInfoItem(DocSearchResult result)
    {
        return HelpInfo.getHelpInfoItemByName(result.getProduct());
    }

    /**
     * Given two DocSearchResult instances, determine which should be ranked
     * higher based on the relationship between the function name and file names.
     *
     * @param r1 a DocSearchResult instance
     * @param r2 a DocSearchResult instance
     * @return an integer indicating which is preferred based on name matching:
     *          -1 if r1 is preferred
     *          +1 if r2 is preferred
     *          0 if neither is preferred
     */
    private int compareByFileNameMatch(DocSearchResult r1, DocSearchResult r2)
    {
        // Without a function name the match would be against "null.html", so the rule is skipped
        // and reports a tie.
        if (fFunctionName == null) {
            return 0;
        }

        boolean fileName1Matches = resultFileNameMatchesFunctionName(r1);
        boolean fileName2Matches = resultFileNameMatchesFunctionName(r2);

        if (fileName1Matches && !fileName2Matches) {
            return -1;
        }
        if (fileName2Matches && !fileName1Matches) {
            return 1;
        }

        return 0;
    }

    /**
     * Determine if function name matches the file name of a result item.
     * @param result a DocSearchResult instance
     * @return true if function name matches result file name
     */
    private boolean resultFileNameMatchesFunctionName(DocSearchResult result)
    {
        String resultFileName = result.getFilename();
        // Compares against the function name plus ".html", ignoring case; "Plot" matches a file
        // named "plot.html".
        return resultFileName != null && resultFileName.equalsIgnoreCase(fFunctionName + ".html");
    }
}

/*
 * Looks up reference pages by name through the synchronous DocSearchEngine search. Both public
 * finders go through buildRefPageCriteria, which combines a new-format expression (an entity key
 * on REFPAGE_ENTITY, built by getIndexString) with an old-format expression that matches the page
 * filename. findReferencePages may reduce the hits to one per product, sorts them and maps them to
 * product/URL pairs. findDocCommandArg uses the same criteria only to decide whether the doc
 * argument needs a product prefix. The class holds no mutable state, only two static constants.
 */
package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.help.ReferencePageInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Utility methods for supporting various legacy search based behavior.
 */
public class SearchUtils {
    /**
     * Shared comparator used to order the final results in findReferencePages.
     */
    private static final Comparator<SearchResult> sRefPagesComparator = new ProductPathComparator();
    /**
     * Used with lookingAt, so only the first character must be an ASCII letter or digit: "cd" and
     * "9x.y" pass, while ".cd" and "_x" skip the search.
     */
    private static final Pattern REF_PAGE_NAME_VALIDATOR = Pattern.compile("[a-zA-Z0-9]");

    private SearchUtils() {
    }

    /**
     * Search reference pages for those matching the given ref page name.
     * @param aRefPageName the ref page name to search for, for example, 'cd'.
     * @param aProduct the product to search, if null, then search all available products.
     * @param aMethodSearch if true only search for methods.
     * @return any reference pages matching the given name.
     * @throws SearchException if the search can not be performed.
     */
    public static ReferencePageInfo[] findReferencePages(final String aRefPageName,
                                                         final String aProduct,
                                                         final boolean aMethodSearch)
            throws SearchException {
        SearchResults<DocSearchResult> searchResults;
        // Only try to find a search result if the reference page name contains at least
        // one leading letter or digit.
        if (!REF_PAGE_NAME_VALIDATOR.matcher(aRefPageName).lookingAt()) {
            // Empty results still go through the wrapping and sorting below, which yields a
            // zero-length array instead of null.
            searchResults = new EmptySearchResults<DocSearchResult>();
        } else {
            // aSearchForType is false, so the new-format key carries no type suffix and is matched
            // as a prefix. METHOD only switches the old-format part to the method filename form.
            SearchCriteria sc = buildRefPageCriteria(aRefPageName,
                                                     aMethodSearch ? RefEntityType.METHOD : null,
                                                     false,
                                                     aProduct);
            // Blocks until the search finishes.
            searchResults = DocSearchEngine.getInstance().synchronousSearch(sc);
        }
        // If we are just looking for a method, filter the results down to one per product.
        if (aMethodSearch) {
            // Keeps one result per product, either the exact page or the class page anchored at
            // the method.
            searchResults = new RefPageResults(searchResults, aRefPageName);
        }
        // Sorting happens here because RefPageResults takes its order from a HashMap.
        searchResults = new SortedSearchResults<DocSearchResult>(searchResults, sRefPagesComparator);
        ReferencePageInfo[] refPageInfo = new ReferencePageInfo[searchResults.getNumResults()];
        for (int i = 0; i < refPageInfo.length; i++) {
            DocSearchResult result = searchResults.getResult(i);
            HelpInfoItem helpInfoItem = HelpInfo.getHelpInfoItemByName(result.getProduct());
            // The search result carries the full product name, which is mapped back to its short
            // name for ReferencePageInfo.
            String product = helpInfoItem.getShortName();
            String url = result.getFullUrl();
            refPageInfo[i] = new ReferencePageInfo(product, url);
        }
        return refPageInfo;
    }

    /**
     * Appends ".html" unless the name already ends with it. For example, "cd" becomes "cd.html",
     * "Foo.bar" becomes "Foo.bar.html", and "cd.html" is unchanged. The check is case-sensitive.
     */
    private static String getRefPageName(final String aRefPageName) {
        String name = aRefPageName;
        if (name.indexOf('.') > -1) {
            if (!name.endsWith(".html")) {
                name = name + ".html";
            }
        } else {
            name = name + ".html";
        }
        return name;
    }

    /**
     * Find those reference pages matching the given name.
     * @param aRefPageName the name of the reference page to match, for example 'cd'
     * @param aProduct the product short code to search or null.
     * @param aMethodSearch should we search only for methods.
     * @return The command <code>doc</code> command argument, for example 'matlab/cd'
     * or 'cd' depending on the results.
     * @throws SearchException if the search can not be performed.
     */
    public static String findDocCommandArg(final String aRefPageName,
                                           final String aProduct,
                                           final boolean aMethodSearch) throws SearchException {
        // Falls back to the caller's string when the short name is unknown; in that case
        // helpInfoItem stays null and the "no product" branch at the end applies.
        String product = aProduct;
        HelpInfoItem helpInfoItem = null;
        // With no known product, the loop scans every path position from 0 up to the installed
        // count inclusive and collects all products that have reference pages.
        int productPathPosition = HelpInfo.getNumProductsInstalled();
        if (aProduct != null) {
            helpInfoItem = HelpInfo.getHelpInfoItemByShortName(aProduct);
            if (helpInfoItem != null) {
                productPathPosition = helpInfoItem.getPathPosition();
                product = helpInfoItem.getShortName();
            }
        }
        String fullName = null;
        List<String> productList = new ArrayList<String>();
        // The bound is inclusive so that the requested product's own position is scanned.
        for (int i = 0; i <= productPathPosition; i++) {
            HelpInfoItem hii = HelpInfo.getHelpInfoItemAtPathPos(i);
            if (hii != null && hii.hasRefPages()) {
                productList.add(hii.getShortName());
                // Stops at the requested product, so products later on the path are left out of
                // the search. fullName records the name that results report for that product.
                if (product != null && product.equals(hii.getShortName())) {
                    fullName = hii.getProductName();
                    break;
                }
            }
        }

        // The product is null here, so the criteria start with no single product. The next line
        // then limits them to the collected short names.
        SearchCriteria searchCriteria = buildRefPageCriteria(aRefPageName,
                                                             aMethodSearch ? RefEntityType.METHOD : null,
                                                             false, null);
        searchCriteria.setProducts(productList.toArray(new String[productList.size()]));
        SearchResults<DocSearchResult> searchResults = DocSearchEngine.getInstance().synchronousSearch(searchCriteria);
        boolean containsLocalResults = false;
        boolean containsRemoteResults = false;
        // A hit counts as local only if it belongs to the requested product. Every other hit, and
        // every hit when fullName is null, counts as remote.
        for (SearchResult result : searchResults) {
            if (fullName != null && result.getProduct().equals(fullName)) {
                containsLocalResults = true;
            } else {
                containsRemoteResults = true;
            }
        }
        // For a known product: with no hit there, the result is null; with hits there and
        // elsewhere, it is "short/name" (e.g. "matlab/cd"); with hits only there, it is the bare
        // name. Without a known product, any hit gives the bare name, and no hit gives null.
        if (helpInfoItem != null) {
            if (!containsLocalResults) {
                return null;
            }
            if (containsRemoteResults) {
                return helpInfoItem.getShortName() + '/' + aRefPageName;
            }
            return aRefPageName;
        } else {
            if (containsRemoteResults) {
                return aRefPageName;
            }
            return null;
        }
    }

    /**
     * Filters the results down to one per product. A result whose filename matches the
     * reference page name is preferred; otherwise the first result for a product is wrapped
     * so that it points at the method's anchor on that page.
     */
    private static class RefPageResults implements SearchResults<DocSearchResult> {
        /**
         * One entry per distinct product, in HashMap iteration order.
         */
        private List<DocSearchResult> iFilteredResults;

        private RefPageResults(final SearchResults<DocSearchResult> aSearchResults,
                               final String aRefPageName) {
            // Get the function name from the ref page.
            String functionName = aRefPageName.substring(aRefPageName.lastIndexOf('.') + 1);
            Map<String, DocSearchResult> resultMap = new HashMap<String, DocSearchResult>();
            for (DocSearchResult result : aSearchResults) {
                DocSearchResult docResult = result;
                // An exact filename match (lowercased name plus ".html") always wins and replaces
                // any method wrapper already stored for that product.
                if (docResult.getFilename().equals(aRefPageName.toLowerCase() + ".html")) {
                    resultMap.put(docResult.getProduct(), docResult);
                } else {
                    // Otherwise only the first non-exact hit per product is kept, wrapped so that
                    // it points at the method.
                    if (!resultMap.containsKey(docResult.getProduct())) {
                        resultMap.put(docResult.getProduct(), new MethodRefPageResult(docResult, functionName));
                    }
                }
            }
            iFilteredResults = new ArrayList<DocSearchResult>(resultMap.values());
        }

        @Override
        public Iterator<DocSearchResult> iterator() {
            return iFilteredResults.iterator();
        }

        @Override
        public DocSearchResult getResult(int aResultIndex) {
            return iFilteredResults.get(aResultIndex);
        }

        @Override
        public int getNumResults() {
            return iFilteredResults.size();
        }
    }

    /**
     * Delegates to the wrapped result except for three members: the summary is null, the function
     * is the method name, and the URL gains a method anchor.
     */
    private static class MethodRefPageResult implements DocSearchResult {
        private DocSearchResult iRealResult;
        private String iMethodName;

        private MethodRefPageResult(final DocSearchResult aDocSearchResult, final String aMethodName) {
            iRealResult = aDocSearchResult;
            iMethodName = aMethodName;
        }

        @Override
        public String getTitle() {
            return iRealResult.getTitle();
        }

        @Override
        public String getSection() {
            return iRealResult.getSection();
        }

        @Override
        public boolean isReferencePage() {
            return iRealResult.isReferencePage();
        }

        @Override
        public String getRefPageSummary() {
            return null;
        }

        @Override
        public String getRefPageFunction() {
            return iMethodName;
        }

        @Override
        public String getProduct() {
            return iRealResult.getProduct();
        }

        @Override
        public String getFullUrl() {
            // For example, a page URL ending in "Cls.html" with method "meth" becomes
            // "...Cls.html#meth".
            return iRealResult.getFullUrl() + '#' + iMethodName;
        }

        @Override
        public String getFilename() {
            return iRealResult.getFilename();
        }

        @Override
        public String getBody() {
            return iRealResult.getBody();
        }

        @Override
        public ResultType getResultType() {
            return iRealResult.getResultType();
        }

        @Override
        public float getScore() {
            return iRealResult.getScore();
        }

        @Override
        public String getFileEncoding() {
            return iRealResult.getFileEncoding();
        }

        @Override
        public int compareTo(final RankedSearchResult aBRankedSearchResult) {
            // Orders by score alone, in ascending order.
            return new Float(getScore()).compareTo(aBRankedSearchResult.getScore());
        }
    }

    /**
     * Get a pre-constructed search expression that excludes pages which are not
     * reference pages.
     * @return The search expression.
     */
    public static SearchExpression getRefPageExpression() {
        // Requiring that the not-reference-page marker must not occur in the REFERENCE_PAGE field
        // leaves only reference pages.
        SearchExpression refPageExpr = new SimpleSearchExpression(DocPageType.NOT_REFERENCE_PAGE.getIndexString(),
                                                                  BooleanSearchOperator.MUST_NOT_OCCUR);
        refPageExpr.addSearchField(DocSearchField.REFERENCE_PAGE);
        return refPageExpr;

    }

    private static boolean isMethodOrProperty(RefEntityType refEntityType) {
        return refEntityType != null && (refEntityType == RefEntityType.METHOD || refEntityType == RefEntityType.PROPERTY);
    }

    /**
     * The entity type is added to the new-format key only when aSearchForType is true; both
     * callers here pass false.
     */
    private static SearchCriteria buildRefPageCriteria(final String aRefPageName,
                                                       final RefEntityType aRefEntityType,
                                                       final boolean aSearchForType,
                                                       final String aProduct) {
        SearchExpression newFormatExpression = buildRefPageExpression(aRefPageName, aSearchForType ? aRefEntityType : null);
        SearchExpression oldFormatExpression;
        // Methods and properties use the filename form that also accepts the class page; other
        // types match the plain filename.
        if (isMethodOrProperty(aRefEntityType)) {
            oldFormatExpression = buildOldMethodRefPageExpr(aRefPageName);
        } else {
            oldFormatExpression = buildOldRefPageExpr(aRefPageName);
        }
        // Both sub-expressions are SHOULD_OCCUR, so a page matching either the new or the old
        // index format qualifies.
        SearchCriteria searchCriteria = new SearchCriteria(new CompoundSearchExpression(newFormatExpression,
                                                                                        oldFormatExpression));
        // A product limits the search to that one product; without one, product filtering is
        // turned off.
        if (aProduct != null) {
            searchCriteria.setProducts(aProduct);
        } else {
            searchCriteria.setUseProductFilter(false);
        }
        return searchCriteria;
    }

    /**
     * With no type, the key ends in a bare ":" and is matched as a word prefix, so "cd" matches
     * every entity key starting with "cd:". With a type, the key plus its suffix must match
     * exactly.
     */
    private static SearchExpression buildRefPageExpression(final String aRefPageName, final RefEntityType aRefEntityType) {
        String ids = getIndexString(aRefEntityType, aRefPageName);
        UnarySearchExpression nameExpr;
        if (aRefEntityType == null) {
            nameExpr = new PartialWordSearchExpression(ids, BooleanSearchOperator.MUST_OCCUR);
        } else {
            nameExpr = new SimpleSearchExpression(ids, BooleanSearchOperator.MUST_OCCUR);
        }
        nameExpr.addSearchField(DocSearchField.REFPAGE_ENTITY);
        nameExpr.setBooleanOperator(BooleanSearchOperator.MUST_OCCUR);

        // The new format also requires the page to be marked as a reference page of known type.
        SimpleSearchExpression pageExpr =
                new SimpleSearchExpression(DocPageType.REFERENCE_PAGE_TYPE_KNOWN.getIndexString(),
                        BooleanSearchOperator.MUST_OCCUR);
        pageExpr.addSearchField(DocSearchField.REFERENCE_PAGE);
        SearchExpression compound = new CompoundSearchExpression(nameExpr, pageExpr);
        // SHOULD_OCCUR makes this group one alternative of the outer compound instead of a hard
        // requirement.
        compound.setBooleanOperator(BooleanSearchOperator.SHOULD_OCCUR);
        return compound;
    }

    /**
     * For pages indexed without an entity type: the lowercased filename must match, and the page
     * type must be the unknown reference-page type.
     */
    private static SearchExpression buildOldRefPageExpr(final String aName) {
        String name = getRefPageName(aName);

        SimpleSearchExpression filenameExpr =
                new SimpleSearchExpression(name.toLowerCase(Locale.ENGLISH),
                        BooleanSearchOperator.MUST_OCCUR);
        filenameExpr.addSearchField(DocSearchField.FILENAME);

        SearchExpression pageTypeExpr =
                new SimpleSearchExpression(DocPageType.REFERENCE_PAGE_TYPE_UNKNOWN.getIndexString(),
                        BooleanSearchOperator.MUST_OCCUR);
        pageTypeExpr.addSearchField(DocSearchField.REFERENCE_PAGE);

        CompoundSearchExpression compound = new CompoundSearchExpression(filenameExpr, pageTypeExpr);
        compound.setBooleanOperator(BooleanSearchOperator.SHOULD_OCCUR);
        return compound;
    }

    private static SearchExpression buildOldMethodRefPageExpr(final String aRefPageName) {
        String name = getRefPageName(aRefPageName);
        // Drops the last name segment before ".html": "Cls.meth" gives "Cls.meth.html" and
        // "Cls.html", so either the method page or its class page can match. This path does not
        // lowercase the names.
        String htmlOnlyName = name.replaceFirst("[^\\.]*\\.html", "html");
        SimpleSearchExpression fullNameExpr = new SimpleSearchExpression(name, BooleanSearchOperator.SHOULD_OCCUR);
        SimpleSearchExpression htmlOnlyExpr = new SimpleSearchExpression(htmlOnlyName, BooleanSearchOperator.SHOULD_OCCUR);
        SearchExpression filenameExpr = new CompoundSearchExpression(fullNameExpr, htmlOnlyExpr);
        filenameExpr.addSearchField(DocSearchField.FILENAME);
        // At least one of the two filenames must match.
        filenameExpr.setBooleanOperator(BooleanSearchOperator.MUST_OCCUR);

        SearchExpression pageTypeExpr =
                new SimpleSearchExpression(DocPageType.REFERENCE_PAGE_TYPE_UNKNOWN.getIndexString(),
                        BooleanSearchOperator.MUST_OCCUR);
        pageTypeExpr.addSearchField(DocSearchField.REFERENCE_PAGE);

        CompoundSearchExpression compound = new CompoundSearchExpression(filenameExpr, pageTypeExpr);
        compound.setBooleanOperator(BooleanSearchOperator.SHOULD_OCCUR);
        return compound;
    }

  // Build a String that can be put into the refentity field, given a
  // ref entity type and a method string.
  public static String getIndexString(final RefEntityType aRefEntityType, final String aMethodString) {
      // Trailing empty tokens are dropped, so a name made only of dots gives an empty array and
      // null. An empty name gives one empty token.
      String[] tok = aMethodString.split("\\.");
      if (tok == null || tok.length == 0) {
          return null;
      }

      StringBuilder buf = new StringBuilder();
      // Writes the segments in reverse order, lowercased and joined with '/'. For example,
      // "Pkg.Cls.meth" with no type gives "meth/cls/pkg:".
      for (int i = tok.length - 1; i > 0; i--) {
          buf.append(tok[i].toLowerCase(Locale.ENGLISH)).append('/');
      }
      buf.append(tok[0].toLowerCase(Locale.ENGLISH));
      if (aRefEntityType != null) {
          buf.append(':').append(aRefEntityType.getIndexSuffix());
      } else {
          // If we want anything starting with the method
          buf.append(':');
      }

      return buf.toString();
    }
}

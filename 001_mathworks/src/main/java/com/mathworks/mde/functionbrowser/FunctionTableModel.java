/*
 * Builds a two-column tree table for a function browser: category rows grouped by product with
 * function rows under them, plus header rows for titles and status messages. Each product's
 * category tree is parsed once into static state (a word index, the row for the "matlab" product
 * and a table of other products' top rows). That state is reused by every model until
 * resetCategories forces a reparse. Search text of two or more characters shows only categories
 * found through the word index. Search results are appended later through addResults under one
 * "Functions" header, and pending or empty-result messages are added as header rows.
 */
package com.mathworks.mde.functionbrowser;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SpanModel;
import com.jidesoft.grid.TreeTableModel;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.html.Url;
import com.mathworks.mlwidgets.actionbrowser.FunctionReferenceUtils;
import com.mathworks.mlwidgets.help.FunctionCategoryXMLParser;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.help.search.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.tree.DefaultMutableTreeNode;

/* getValueAt returns the data structure for the Function Browser search:
 *
 * For function rows, column 0 returns the FunctionSearchResult for that cell
 * and column 1 returns the H1 line for that cell.
 * For category rows it returns the String for the category name.
 *
 * getCellClassAt returns the class of each column:
 * FunctionSearchResult for column 0 of function rows,
 * String.class for all other columns.
 * */
class FunctionTableModel extends TreeTableModel<Row> implements SpanModel {
    /**
     * Set once a "Functions" header or an empty-result message has been added. It stops a second
     * header and suppresses the no-wildcard message, and reset clears it.
     */
    private boolean fSearchResultsAdded = false;
    /**
     * Static and shared by all models: maps a product short name to its top category row, for
     * products other than the one built as sMatlabRow. It is filled only while the index is built,
     * and only for products whose parsed tree produced at least one row.
     */
    private static final Map<String, CategoryRow> sCategoryRowTable =
        new HashMap<String, CategoryRow>();
    private static CategoryRow sMatlabRow;
    /**
     * When null, the next buildAllCategories parses every installed product's category tree again.
     */
    private static CategoryIndex sCategoryIndex;
    /**
     * Non-null while a "Searching" row is in the model; isSearchComplete reads it.
     */
    private Row fPendingSearchRow;

    private static final String RES_STR = "com.mathworks.mde.functionbrowser.resources.RES_FunctionBrowser";
    private static final String KEY = "FunctionTableModel.";
    private static ResourceBundle resources = java.util.ResourceBundle.getBundle(RES_STR);

    /**
     * Unlike reset, construction also collapses every row and then expands only the matlab row.
     */
    FunctionTableModel(String fSearchText) {
        buildAllCategories(fSearchText);
        resetNodeExpansionState();
    }

    <T extends FunctionTableModel.FunctionSearchResult>  void addResults(Iterable<T> results) {

        boolean hasResults = results.iterator().hasNext();

        // The header is added only for the first batch that has results; later batches are
        // appended below the rows already present.
        if (!fSearchResultsAdded && hasResults) {
            fSearchResultsAdded = true;
            addRow(new HeaderRow("<html><FONT color=#616D7E><b>" + resources.getString(KEY + "Functions") + "</b></FONT></html>", ""));
        }

        // Rows are collected first so that a batch goes into the model through one addRows call.
        List<ResultFunctionRow<? extends FunctionSearchResult>> resultFunctionRowList = new
                LinkedList<FunctionTableModel.ResultFunctionRow<? extends FunctionSearchResult>>();

        for (FunctionSearchResult result : results) {
            resultFunctionRowList.add(new ResultFunctionRow<FunctionSearchResult>(result));
        }

        addRows(resultFunctionRowList);
    }

    private void resetNodeExpansionState() {
        // If no "matlab" product was found, the whole tree stays collapsed.
        collapseAll();
        if (sMatlabRow != null) {
            expandRow(sMatlabRow, true);
        }
    }

    void reset(String searchText) {
        // Empties the model row by row from the front. The static category data is reused unless
        // resetCategories was called first.
        while (getRowCount() > 0) {
            removeRow(0);
        }

        fSearchResultsAdded = false;

        buildAllCategories(searchText);
    }

    public boolean isCellSpanOn() {
        return true;    
    }

    /**
     * Function rows and column 1 get no span. Any other row spans one row and two columns from
     * column 0, so header and category text fills the width; for example, a header at row 3 gives
     * CellSpan(3, 0, 1, 2).
     */
    public CellSpan getCellSpanAt(int iRow, int iColumn) {
        Row row = getRowAt(iRow);
        if ((row instanceof FunctionTableModel.FunctionRow) || iColumn == 1) {
            return null;
        } else {
            return new CellSpan(iRow, iColumn, 1, 2);        // set as header
        }
    }

    boolean isSearchComplete() {
        return (fPendingSearchRow == null);
    }

    static void resetCategories() {
        // sCategoryRowTable is left as is here and is cleared when buildAllCategories rebuilds the
        // index.
        sCategoryIndex = null;
        sMatlabRow = null;
    }

    /** Builds the category index once, then adds the category header and
     * the category rows to the model. With a search text of at least two
     * characters only the matching categories are added.
     * @param searchText - text typed by the user, may be null
     */
    private void buildAllCategories(String searchText) {
        // We have no data set at all
        if (!FunctionBrowser.isDocAvailable() && HelpUtils.isEnglish()) {
            // In this case only the red "No Documentation Found" header is added, and no
            // categories are parsed or shown.
            addRow(0, new FunctionTableModel.HeaderRow("<html><FONT color=#616D7E><b>" + resources.getString
                    (KEY + "Categories") + ": <font color='red'>No Documentation Found</font></b></FONT></html>", ""));
            return;
        }

        // Created up front but inserted only when categories will actually be shown.
        HeaderRow headerRow = new FunctionTableModel.HeaderRow("<html><FONT color=#616D7E><b>" + resources.getString
                (KEY + "Categories") + "</b></FONT></html>", "");

        if (sCategoryIndex == null) {        // Just do this queries once....
            // Parsing runs createRows, which both attaches rows to their parents and adds every
            // subcategory to the index.
            sCategoryIndex = new CategoryIndex();

            if (sCategoryRowTable != null)
                sCategoryRowTable.clear();

            // The index is built from the list requested with false. Which categories are
            // displayed is decided further down by the list requested with true.
            List<FunctionReferenceUtils.FunctionProductData> fullList = FunctionReferenceUtils.getInstalledFunctionData(false);

            if (fullList != null && !fullList.isEmpty())
                for (FunctionReferenceUtils.FunctionProductData entry : fullList) {
                    // The first "matlab" entry is kept and indexed even if its tree is empty.
                    // createRows returns at once on a null root.
                    if (sMatlabRow == null && entry.getShortName().equals("matlab")) {
                        sMatlabRow = new CategoryRow(entry.getProductName(), "matlab");

                        DefaultMutableTreeNode root = DocCategoryXMLParser.parse("matlab");
                        createRows(root, sMatlabRow, "matlab");
                        sCategoryIndex.addIndexRow(sMatlabRow);
                        sMatlabRow.setExpanded(true);
                    } else if (sCategoryRowTable != null && !sCategoryRowTable.containsKey(entry.getShortName())) {
                        CategoryRow cRow = new CategoryRow(entry.getProductName(), entry.getShortName());
                        DefaultMutableTreeNode root = DocCategoryXMLParser.parse(entry.getShortName());
                        // Other products are kept only when parsing put at least one row under
                        // their top row. Their short names also guard against adding the same
                        // product twice.
                        if (root != null && root.getChildCount() > 0) {
                            createRows(root, cRow, entry.getShortName());
                            if (cRow.getChildrenCount() > 0) {
                                cRow.setExpanded(false);
                                sCategoryRowTable.put(entry.getShortName(), cRow);
                                sCategoryIndex.addIndexRow(cRow);
                            }
                        }
                    }
                }
        }

        // Lowercasing fits the index, whose keys are lowercase words.
        if (searchText != null)
            searchText = searchText.toLowerCase();

        List<FunctionReferenceUtils.FunctionProductData> selectedList = FunctionReferenceUtils.getInstalledFunctionData(true);
        // Length counts spaces, so "ab" and " a" both count as typing, while "a" shows the full
        // category list.
        boolean isBrowseTyping = (searchText != null && searchText.length() >= 2);
        if (isBrowseTyping) {
            CategoryRow[] matchingRows = sCategoryIndex.findMatchingRows(searchText, selectedList);
            // With no match nothing is added, not even the header, so an empty model can later
            // take an empty-result message.
            if (matchingRows != null && matchingRows.length > 0) {
                addRow(0, headerRow, true);
                List<CategoryRow> consolidatedRows = new ArrayList<CategoryRow>();
                consolidatedRows.addAll(Arrays.asList(matchingRows));
                // A separate copy is iterated so that removing from consolidatedRows during the
                // loop is allowed.
                Collection<CategoryRow> children = new ArrayList<CategoryRow>();
                children.addAll(Arrays.asList(matchingRows));
                for (CategoryRow child : children) {
                    // Drops any match that lies below another match. If a category and its
                    // subcategory both match, only the parent is added, and its copy already
                    // contains the subcategory.
                    if (isChildOf(child, consolidatedRows))
                        consolidatedRows.remove(child);
                }

                for (CategoryRow consolidatedRow : consolidatedRows) {
                    // The cached row stays in its static tree, and a copy is what goes into this
                    // model.
                    CategoryRow newCategoryRow = consolidatedRow.deepCopy();
                    // Categories of other products show their short name as a suffix; for example,
                    // category "X" of product "p" shows as "X (p)".
                    newCategoryRow.setShowProductSuffix(!"matlab".equals(newCategoryRow.getProductName()));
                    addRow(newCategoryRow);
                }
            }
        } else {
            addRow(0, headerRow, true);
            // make sure Matlab itself appears in the list
            if (isSelectedProduct("matlab", selectedList))
                addRow(sMatlabRow);

            for (FunctionReferenceUtils.FunctionProductData entry : selectedList) {
		CategoryRow row = sCategoryRowTable != null ? sCategoryRowTable.get(entry.getShortName()) : null;
		if (row != null) {
                    // Row is already in the model, so add a copy of it
                    int count = getRowIndex(row);
                    if (count >= 0) {
                        CategoryRow cRow = row.deepCopy();
                        cRow.fCategory = entry.getProductName();
                        addRow(cRow);
                    } else
                        addRow(row);
                }
            }
        }
    }

    /**
     * Recursive method to create the CategoryRows for the categories
     *
     * @param doc      - the category tree node to be read
     * @param parRow   - the parent row for the rows created from doc's children
     * @param nickName - short name of the product
     */
    private void createRows(DefaultMutableTreeNode doc, Row parRow, String nickName) {
        if (doc == null)
            return;

        // Nodes that allow children and have some become category rows and are searched further.
        // Nodes that allow children but have none are skipped, and leaves become function rows.
        for (int i = 0; i < doc.getChildCount(); i++) {
            DefaultMutableTreeNode currentItem = (DefaultMutableTreeNode) doc.getChildAt(i);

            if (currentItem.getAllowsChildren() && currentItem.getChildCount() > 0) {
                CategoryRow row = new CategoryRow((String) currentItem.getUserObject(), nickName);
                addRow(parRow, row);

                // Nested categories are indexed too, so typing can find a category at any depth.
                sCategoryIndex.addIndexRow(row);
                // go down one more..
                createRows(currentItem, row, nickName);
            } else if (!currentItem.getAllowsChildren()) {
                // Each leaf must be a FunctionItem; a leaf of any other type makes this cast throw
                // ClassCastException.
                FunctionCategoryXMLParser.FunctionItem item =
                        (FunctionCategoryXMLParser.FunctionItem) (Object) currentItem;
                String function = item.toString();
                if (function != null) {
                    // Each function row carries the function name, the product short name, the
                    // reference page path and the H1 line.
                    BrowseFunctionRow funcRow = new BrowseFunctionRow(new BrowseSearchResult
                            (function,nickName, item.getRefPagePath(), item.getH1Line()));
                    addRow(parRow,funcRow);
                }
            }
        }
    }

    public int getColumnCount() {
        // Column 0 holds the name or heading, and column 1 holds the H1 line or action text.
        return 2;
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public String getColumnName(int column) {
        return "";
    }

    void maybeSetEmptyMessage() {
        // Does nothing unless the model is empty.
        if (getRowCount() > 0) {
            return;
        }
        boolean productFilterEnabled = HelpPrefs.isDocCenterProductFilterEnabled();
        final ProductScopePanel.ProductFilterStatus productFilterStatus = ProductScopePanel.isLocalDocProductAllSelected();
        // When the doc product filter is on and not all products are selected, the message
        // suggests checking the filter instead of saying only that nothing was found.
        if (productFilterEnabled && productFilterStatus != ProductScopePanel.ProductFilterStatus.ALL_SELECTED) {
            addRow(new HeaderRow("<html><FONT color=#616D7E><b>" + resources.getString(KEY + "NoResultsCheckFilter") + "</b></FONT></html>", ""));
            // Marking results as added keeps addResults from adding a "Functions" header later and
            // makes setEmptyNoWildcardMessage skip.
            fSearchResultsAdded = true;
            return;
        }

        addRow(new HeaderRow("<html><FONT color=#616D7E><b>" + resources.getString(KEY + "NoResults") + "</b></FONT></html>", ""));
        fSearchResultsAdded = true;
    }

    void maybeSetEmptyNoWildcardMessage() {
        if (getRowCount() > 0) {
            return;
        }
        setEmptyNoWildcardMessage();
    }

    void setEmptyNoWildcardMessage() {
        // Checks only the flag, not the row count, so it may add its message below existing
        // category rows.
        if (fSearchResultsAdded) {
            return;
        }

        addRow(new HeaderRow("<html><FONT color=#616D7E><b>" + resources.getString(KEY + "NoWildcard") + "</b></FONT></html>", ""));
        fSearchResultsAdded = true;
    }

    void setPendingMessage() {
        // The first call creates the row. Later calls remove it and add it again, moving it below
        // any rows added since.
        if (fPendingSearchRow == null) {
            fPendingSearchRow = new HeaderRow("<html><FONT color=#616D7E><b>" +
                    resources.getString(KEY + "Searching") + "</b></FONT></html>", "");
        } else {
            removeRow(fPendingSearchRow);
        }

        addRow(fPendingSearchRow);
    }

    void clearPendingMessage() {
        // Can be called when nothing is pending, and it always leaves isSearchComplete true.
        if (fPendingSearchRow != null){
            removeRow(fPendingSearchRow);
        }

        fPendingSearchRow = null;
    }

    /**
     * Leaf row for one function. Column 0 yields the result object itself, which is why
     * getCellClassAt reports FunctionSearchResult for it, and column 1 yields its H1 line.
     */
    abstract static class FunctionRow<T extends FunctionTableModel.FunctionSearchResult> extends DefaultExpandableRow{

        protected FunctionRow() {
            setExpandable(false);
        }
        protected abstract T getSearchResult();

        public Class getCellClassAt(final int column) {
            return column == 0 ? FunctionTableModel.FunctionSearchResult.class : String.class;
        }

        public Object getValueAt(final int column) {
            if (column == 0) {
                return getSearchResult();
            } else {
                return getSearchResult().getH1Line();
            }
        }

        @Override
        public boolean hasChildren() {
            return false;
        }

    }

    /**
     * Holds one result, fixed at construction.
     */
    static class ResultFunctionRow<T extends FunctionTableModel.FunctionSearchResult> extends FunctionRow<T> {
        private final T iResult;

        protected ResultFunctionRow(T result) {
            iResult = result;
        }

        protected T getSearchResult() {
            return iResult;
        }
    }

    private static class BrowseFunctionRow extends FunctionTableModel.ResultFunctionRow<BrowseSearchResult> {

        protected BrowseFunctionRow(BrowseSearchResult result) {
            super(result);
        }


        /**
         * Copies the result too, so a copied category tree shares no objects with the cached one.
         */
        public BrowseFunctionRow deepCopy() {
            BrowseSearchResult result = getSearchResult().deepCopy();
            return new BrowseFunctionRow(result);
        }
    }

    static class ReferenceDataRow extends FunctionTableModel.ResultFunctionRow<FunctionTableModel.ReferenceDataResult> {

        protected ReferenceDataRow(FunctionTableModel.ReferenceDataResult result) {
            super(result);
        }

    }

    /**
     * Adapts ReferenceData to FunctionSearchResult: the product is the doc set short name, title
     * and reference page function are both the topic, and the H1 line is the purpose line.
     */
    static class ReferenceDataResult implements FunctionTableModel.FunctionSearchResult {
        private final ReferenceData iData;

        ReferenceDataResult(ReferenceData data) {
            iData = data;
        }

        public String getProduct() {
            return iData.getDocSetItem().getShortName();
        }

        public String getTitle() {
            return iData.getTopic();
        }

        public String getRefPageFunction() {
            return iData.getTopic();
        }

        public Url getFullUrl(final boolean rootIsLocal) {
            return FunctionReferenceUtils.getPageLocation(iData, rootIsLocal);
        }

        public String getH1Line() {
            return iData.getPurposeLine();
        }
    }
    /**
     * Row currently just contains a String the name
     */
    static class CategoryRow extends DefaultExpandableRow {
        /**
         * The displayed label. buildAllCategories overwrites it directly on copies made for
         * entries that share a short name.
         */
        public String fCategory = null;
        /**
         * Product short name. CategoryIndex reads it directly to filter rows by the selected
         * products.
         */
        private String fProduct = "";
        private boolean fShowProductSuffix = false;

        /**
         * Constructor for the CategoryRow. Used to set the name of the category
         *
         * @param name String name of the category
         */
        public CategoryRow(String name) {
            fCategory = name;
        }

        public CategoryRow(String name, String nickName) {
            fCategory = name;
            fProduct = nickName;
        }

        void setShowProductSuffix(final boolean showProductSuffix) {
            fShowProductSuffix = showProductSuffix;
        }

        String getCategoryName() {
            return fCategory;
        }

        String getProductName() {
            return fProduct;
        }

        public Class getCellClassAt(final int column) {
            return String.class;
        }

        public Object getValueAt(final int column) {
            if (column == 0) {
                // For example, category "X" with product "p" and the suffix on gives "X (p)". An
                // empty product name never gets a suffix.
                if (fShowProductSuffix && fProduct != null && !fProduct.isEmpty()) {
                    return fCategory + " (" + fProduct + ")";
                } else {
                    return fCategory;
                }
            } else {
                return "";
            }
        }

        /**
         * Copies recursively, keeping category and browse function children; children of any other
         * type are not copied. A subcategory whose getChildren is null is also left out.
         */
        public CategoryRow deepCopy() {
            CategoryRow row = new CategoryRow(fCategory, fProduct);
            row.setShowProductSuffix(fShowProductSuffix);
            if (!this.hasChildren())
                return row;

            List<Row> list = (List<Row>) this.getChildren();
            for (Object child : list) {
                if (child instanceof CategoryRow) {
                    if (((CategoryRow) child).getChildren() != null)
                        row.addChild(((CategoryRow) child).deepCopy());
                } else if (child instanceof BrowseFunctionRow) {
                    row.addChild(((BrowseFunctionRow) child).deepCopy());
                }
            }

            return row;
        }

    }

    /**
     * The header row for Title
     */
    static class HeaderRow extends DefaultExpandableRow {
        /**
         * fHeading is the HTML text shown in column 0, and fAction is column 1's text, which is
         * always "" where this class creates header rows.
         */
        public String fHeading = null;
        public String fAction = null;

        public HeaderRow(String name, String action) {
            fHeading = name;
            fAction = action;
        }

        public Class getCellClassAt(final int column) {
            return String.class;
        }

        public Object getValueAt(final int column) {
            if (column == 0) {
                return fHeading;
            } else {
                return fAction;
            }
        }
    }

    /**
     * The data a function row needs: product, title, reference page function, a page URL for a
     * local or remote root, and the H1 line.
     */
    static interface FunctionSearchResult extends SearchResult{
         String getProduct();
         String getTitle();
         String getRefPageFunction();
         Url getFullUrl(final boolean rootIsLocal);
         String getH1Line();
    }

    /**
     * Holds a function listed under a category of the category browser.
     */
    private static class BrowseSearchResult implements FunctionSearchResult {
        private String iName, iPath;
        private String iProduct = "matlab";

        private final String iH1Line;

        public BrowseSearchResult(String name, final String nickName, String refPath, final String h1Line) {
            iName = name;
            iPath = refPath;
            iProduct = nickName;
            iH1Line = h1Line;
        }

        public String getProduct() {
            return iProduct;
        }

        public String getTitle() {
            return iName;
        }

        public String getRefPageFunction() {
            return iName;
        }

        /**
         * The URL is resolved from product and page path and then localized. A null URL is
         * returned unchanged.
         */
        public Url getFullUrl(final boolean rootIsLocal) {
            Url url =  FunctionReferenceUtils.getFullUrlForProduct(iProduct, iPath, rootIsLocal);
            if (url != null) {
                url = HelpUtils.getLocalizedUrl(url);
            }
            return url;
        }

        public String getH1Line() {
            return iH1Line;
        }

        public BrowseSearchResult deepCopy() {
            return new BrowseSearchResult(iName, iProduct, iPath, iH1Line);
        }

        public String toString() {
            return iName;
        }
    }

    /**
     * True if row lies below any of parents. A row never counts as its own child, so a list
     * holding only row gives false.
     */
    private static boolean isChildOf(CategoryRow row, List<CategoryRow> parents) {
        for (CategoryRow parent : parents) {
            if (isChildOf(row, parent))
                return true;
        }

        return false;
    }

    private static boolean isChildOf(CategoryRow row, CategoryRow parent) {
        CategoryRow test = row;
        // Climbs only through category parents, so it stops at the first parent that is not a
        // category row.
        while (test.getParent() != null && test.getParent() instanceof CategoryRow) {
            test = (CategoryRow) test.getParent();
            if (test == parent)
                return true;
        }

        return false;
    }

    private static boolean isSelectedProduct(final String name, final List<FunctionReferenceUtils.FunctionProductData> selectedProducts) {
        // Linear scan comparing short names exactly.
        for (FunctionReferenceUtils.FunctionProductData product : selectedProducts) {
            if (product.getShortName().equals(name))
                return true;
        }

        return false;
    }

    /**
     * Maps each lowercase word of a category name to every indexed row whose name holds that word.
     * For example, "Data Import and Export" is stored under "data", "import", "and" and "export".
     */
    static class CategoryIndex extends TreeMap<String, CategoryRow[]> {
        void addIndexRow(CategoryRow row) {
            CategoryRow[] entries;

            // Splits on single spaces, so runs of spaces produce empty tokens, which are skipped.
            String[] names = row.getCategoryName().toLowerCase().split(" ");

            for (String name : names) {
                String test = name.trim();
                if (test.isEmpty())
                    continue;

                entries = get(test.trim());
                if (entries == null) {
                    CategoryRow[] array = new CategoryRow[]{row};
                    put(test.trim(), array);
                } else {
                    // Each addition grows the array by one. A name with a repeated word lists the
                    // same row twice under that key.
                    CategoryRow[] newArray = new CategoryRow[entries.length + 1];
                    System.arraycopy(entries, 0, newArray, 0, entries.length);
                    newArray[newArray.length - 1] = row;
                    put(test.trim(), newArray);
                }
            }
        }

        @Override
        public Comparator<String> comparator() {
            return String.CASE_INSENSITIVE_ORDER;
        }

        /**
         * Keeps searchResults' order and returns an empty list, never null, when either input is
         * null.
         */
        private static ArrayList<CategoryRow> intersect(final Collection<CategoryRow> entries, final Iterable<CategoryRow> searchResults) {
            ArrayList<CategoryRow> results = new ArrayList<CategoryRow>();

            if (searchResults == null || entries == null)
                return results;

            for (CategoryRow row : searchResults) {
                if (entries.contains(row))
                    results.add(row);
            }

            return results;
        }

        /**
         * Keeps only rows of selected products and drops a row whose product already has a
         * selected category of the same name. For example, two indexed rows of one product both
         * named "X" appear once.
         */
        private static ArrayList<CategoryRow> selectMatchingRows(final Collection<CategoryRow[]> entries, final List<FunctionReferenceUtils.FunctionProductData> selectedProducts) {
            if (entries == null)
                return null;

            ArrayList<CategoryRow> selection = new ArrayList<CategoryRow>();

            HashMap<String, java.util.List<String>> map = new HashMap<String, java.util.List<String>>();

            for (CategoryRow[] matches : entries) {
                if (matches == null)
                    continue;
                for (CategoryRow row : matches) {
                    if (isSelectedProduct(row.fProduct, selectedProducts)) {
                        if (map.containsKey(row.fProduct)) {
                            if (!map.get(row.fProduct).contains(row.getCategoryName())) {
                                map.get(row.fProduct).add(row.getCategoryName());
                                selection.add(row);
                            }
                        } else {
                            ArrayList<String> newList = new ArrayList<String>();
                            newList.add(row.getCategoryName());
                            map.put(row.fProduct, newList);
                            selection.add(row);
                        }
                    }
                }
            }

            return selection;
        }

        /**
         * Filters by selected product only, with no removal of duplicate names, and returns null
         * for a null array, which is how an unknown word reaches the caller.
         */
        private static ArrayList<CategoryRow> selectMatchingRows(final CategoryRow[] entries, final List<FunctionReferenceUtils.FunctionProductData> selectedProducts) {
            if (entries == null) {
                return null;
            }

            ArrayList<CategoryRow> selection = new ArrayList<CategoryRow>();

            for (CategoryRow entry : entries) {
                if (isSelectedProduct(entry.fProduct, selectedProducts))
                    selection.add(entry);
            }

            return selection;
        }

        CategoryRow[] findMatchingRows(final String searchString, final List<FunctionReferenceUtils.FunctionProductData> selectedProducts) {
            // Trimming can shorten text that passed the caller's length check: " a" becomes "a",
            // which finds nothing.
            String test = searchString.toLowerCase().trim();
            String[] searches = test.split(" ");

            if (searches == null || searches.length == 0)
                return null;


            ArrayList<CategoryRow> results = null;

            if (searches.length == 1) {

                // A single word under two characters yields null.
                if (searches[0].length() >= 2) {
                    // all index words starting with the search word
                    SortedMap<String, CategoryRow[]> newMap =
                        subMap(searches[0], searches[0] + "z");
                    if (newMap == null || newMap.isEmpty()) {
                        results = null;
                    } else {
                        Collection<CategoryRow[]> entries = newMap.values();
                        results = selectMatchingRows(entries, selectedProducts);
                    }

                    if (results == null)
                        return null;

                    return results.toArray(new CategoryRow[]{});
                } else
                    return null;

            } else {
                // first look with intersection of all elements
                for (String search : searches) {
                    // With several words, each word of two or more characters must match an index
                    // key exactly, and the rows are intersected. Shorter words are ignored, so
                    // "data x export" matches like "data export".
                    if (search.length() >= 2) {
                        if (results == null)
                            results = selectMatchingRows(get(search), selectedProducts);
                        else {
                            results = intersect(results, selectMatchingRows(get(search), selectedProducts));
                        }
                        // Null here means the first counted word is not an index key. A later
                        // unknown word gives an empty list instead.
                        if (results == null)
                            return null;
                    }
                }

                // If every word was shorter than two characters, results is still null and null is
                // returned.
                if (results != null) {
                    return results.toArray(new CategoryRow[]{});
                } else {
                    return null;
                }
            }
        }
    }

}

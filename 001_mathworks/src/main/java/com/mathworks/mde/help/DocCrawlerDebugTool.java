/*
 * Provides a desktop panel for inspecting how the documentation search indexer crawls and parses
 * the locally configured documentation set. The top panel picks a product, an action and, for page
 * actions, a relative path. The Go button, Enter in the path field, and crawlTo/parse links inside
 * a report all lead to execute, which shows a wait message and runs the action on a new thread.
 * Crawls feed an observer that sorts each finished document into indexed or unindexed lists, and
 * its HTML is loaded into the embedded browser. Combo selections are mapped back to products and
 * actions by position, so item order must match the source lists.
 */
package com.mathworks.mde.help;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.search.index.DocCenterDomAdapter;
import com.mathworks.help.helpui.search.index.DocCenterProductCrawler;
import com.mathworks.helpsearch.index.DocumentTracker;
import com.mathworks.helpsearch.index.IndexerObserver;
import com.mathworks.helpsearch.index.LocaleFileLocator;
import com.mathworks.helpsearch.index.report.DocumentReportObserver;
import com.mathworks.helpsearch.index.report.SingleDocumentReport;
import com.mathworks.helpsearch.index.report.SingleDocumentReportBuilder;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.html.AbstractLightweightBrowser;
import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;
import com.mathworks.html.FileUrl;
import com.mathworks.html.LightweightBrowser;
import com.mathworks.html.LightweightRequestHandling;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.lightweight.LightweightBrowserUtils;
import com.mathworks.mlwidgets.html.LightweightBrowserBuilder;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.search.SearchField;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Some diagnostics for the doc crawler used in full text search indexing.
 */
public class DocCrawlerDebugTool extends DTClientBase {

    /**
     * Source of the documentation set. The product combo is filled from its product list, and
     * execute indexes back into that same list, so both must see the products in the same order.
     */
    private final DocConfig<FileUrl> fConfig = DocCenterDocConfig.getLocalConfig();

    /**
     * Built after the product combo, action combo, checkbox and label, because its constructor
     * adds those fields directly; a null field there would fail.
     */
    private final TopPanel fTopPanel;
    /**
     * Lists product display names in documentation-set order; only its selected index is used,
     * never the name itself.
     */
    private final MJComboBox fProductCombo;
    /**
     * Its items are CrawlAction.values() in declaration order, which lets the selected index be
     * turned straight back into an action.
     */
    private final MJComboBox fActionCombo;
    /**
     * Holds a path relative to the product's doc folder. It is placed in the top panel only while
     * a page-level action is selected.
     */
    private final MJTextField fFileField;
    private final MJLabel fProductLabel; //removed together with the product combo for the omit report
    /**
     * Read when a crawl or parse runs, not when Go is pressed; it decides whether the DOM adapter
     * and product crawler treat the doc as web doc.
     */
    private final MJCheckBox fWebDocBox;
    /**
     * Displays the description, wait messages, reports and errors. Its request handling also
     * routes the crawlTo and parse links found in reports.
     */
    private final LightweightBrowser fLightweightBrowser;

    /**
     * Declaration order sets the action combo's item order and its default, CRAWL, which hides the
     * path field at startup.
     */
    private enum CrawlAction {
        CRAWL("Crawl", "Crawling doc for {0}"),
        CRAWL_TO_PAGE("Crawl to Page", "Crawling to page {1} in doc for {0}"),
        PARSE("Parse Page", "Parsing page {1} in doc for {0}"),
        /**
         * Has no placeholders, so the product and path passed to getWaitMessage are ignored for
         * this action.
         */
        CRAWL_OMIT_REPORT("Crawl Omit Report", "Generating omitted Doc report for all products, it will take at least 10 minutes");

        private final String iDisplay;
        /**
         * Parsed once per constant. Argument {0} is the product display name and {1} is the
         * relative path.
         */
        private final MessageFormat iWaitMessage;

        CrawlAction(final String iDisplay, final String iWaitMessageFormat) {
            this.iDisplay = iDisplay;
            this.iWaitMessage = new MessageFormat(iWaitMessageFormat);
        }

        @Override
        public String toString() {
            // The combo box renders items through toString, so this is the text shown in the
            // action list.
            return iDisplay;
        }

        /**
         * Returns the wait message that this action will show for the given product and relative path
         * @param product  the product
         * @param relPath  the relative path
         * @return wait message
         */
        private String getWaitMessage(DocProduct product, String relPath) {
            // Argument positions match the placeholders in the wait formats. For example,
            // CRAWL_TO_PAGE with product "X" and path "ref/plot.html" gives "Crawling to page
            // ref/plot.html in doc for X".
            final Object[] pattern = new Object[2];
            pattern[0] = product.getDisplayName();
            pattern[1] = relPath;
            return iWaitMessage.format(pattern);
        }
    }

    /**
     * Handles "crawlTo" and "parse" actions
     */
    private class CrawlActionRequestHandler extends CustomProtocolRequestHandler {
        /**
         * The action selected in the combo before the request runs; it decides whether the link
         * crawls to the page or only parses it.
         */
        private final CrawlAction iAction;

        /**
         * The protocol string must match the one createDocumentsTable puts into its links, or
         * clicks on those links never reach this handler.
         */
        private CrawlActionRequestHandler(final String protocol, final CrawlAction action) {
            super(protocol, new String[0]);
            iAction = action;
        }

        @Override
        protected void handleMatchedRequest(final BrowserRequest browserRequest, final CustomProtocolUrl customProtocolUrl) {
            // The request may arrive off the event dispatch thread, and doCrawlAction changes
            // Swing widgets, so the work is posted to that thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The URL's command part is the relative path that createDocumentsTable placed
                    // in the link.
                    doCrawlAction(customProtocolUrl.getCommand());
                }
            });
        }

        private void doCrawlAction(final String relPath) {
            // Selecting the item fires the action combo's listener, which adds the path field
            // before its text is set and before execute reads the selection.
            fActionCombo.setSelectedItem(iAction);
            // Only one trailing slash is removed: "ref/plot.html/" becomes "ref/plot.html", and
            // "a//" becomes "a/".
            fFileField.setText(relPath.replaceFirst("/$", "")); //strip a trailing /
            execute();
        }
    }

    private class TopPanel extends MJPanel {

        private TopPanel() {
            // Thirteen columns: 2–3 hold the product label and combo, 5 the action combo, 7 the
            // growing path field, 9–10 the web doc label and box, 12 the Go button; the others are
            // gaps.
            setLayout(new FormLayout(
                    "3dlu,p,p,3dlu,p,3dlu,p:grow,3dlu,p,p,5dlu,p,3dlu", "p"
            ));

            final CellConstraints cc = new CellConstraints();
            // These fields are outer-class fields, so the outer constructor must create them
            // before this TopPanel is built.
            add(fProductLabel, cc.xy(2, 1));
            add(fProductCombo, cc.xy(3, 1));
            add(fActionCombo, cc.xy(5, 1));
            add(new MJLabel("Web Doc? "), cc.xy(9, 1));
            add(fWebDocBox, cc.xy(10, 1));

            final MJButton button = new MJButton("Go");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    // Runs on the event dispatch thread, like every other entry into execute.
                    execute();
                }
            });
            add(button, cc.xy(12, 1));
        }

        private void addFileField() {
            // Column 7 is the only growing column, so the path field takes up the spare width.
            // Adding a component that is already present does not duplicate it, because Swing's
            // Container.add first removes a component from its current parent.
            add(fFileField, new CellConstraints().xy(7, 1));
        }

        /**
         * Removing a component that is absent leaves the panel unchanged, so the combo listener
         * can call this on every selection change.
         */
        private void removeFileField() {
            remove(fFileField);
        }

        private void removeProductsGUI() {
            remove(fProductLabel);
            remove(fProductCombo);
        }

        /**
         * Puts the label and combo back in columns 2 and 3, the same cells the constructor uses.
         * Repeated calls are harmless because of how Container.add handles existing children.
         */
        private void addProductsGUI() {
            final CellConstraints cc = new CellConstraints();
            add(fProductLabel, cc.xy(2, 1));
            add(fProductCombo, cc.xy(3, 1));
        }
    }

    /**
     * Private, so instances come only from invokeEdt on the event dispatch thread. A
     * BrowserCreationException from the browser builder aborts construction.
     */
    private DocCrawlerDebugTool() throws BrowserCreationException {
        setDontReopen(true);
        setLayout(new BorderLayout());

        // Order matters: TopPanel's constructor reads the combos, checkbox and label, so they are
        // created first; the path field is created afterwards and stays out of the layout until a
        // page action is chosen.
        fProductCombo = buildProductCombo();
        fActionCombo = buildActionCombo();
        fWebDocBox = new MJCheckBox();
        fProductLabel = new MJLabel("Product: ");
        fTopPanel = new TopPanel();

        fFileField = buildFileField();
        fLightweightBrowser = LightweightBrowserBuilder.buildDefaultBrowser();
        // The cast requires the default builder to return an AbstractLightweightBrowser; that
        // class exposes the request handling the custom protocols are registered with.
        final LightweightRequestHandling handling = ((AbstractLightweightBrowser) fLightweightBrowser).getRequestHandling();
        // Registered before any report is shown, so crawlTo and parse links in later reports are
        // already routed to their actions.
        handling.addLightweightRequestHandler(new CrawlActionRequestHandler("crawlTo", CrawlAction.CRAWL_TO_PAGE));
        handling.addLightweightRequestHandler(new CrawlActionRequestHandler("parse", CrawlAction.PARSE));
        add(fTopPanel, BorderLayout.NORTH);
        add(fLightweightBrowser.getComponent(), BorderLayout.CENTER);
        // The description page is the first thing the browser shows, until the first action
        // replaces it.
        LightweightBrowserUtils.setHtmlText(fLightweightBrowser, getDescriptionHtml());
        validate();
    }

    private MJComboBox buildActionCombo() {
        final MJComboBox comboBox = new MJComboBox(CrawlAction.values());
        comboBox.addActionListener(new ActionListener() {
            @Override public void actionPerformed(final ActionEvent e) {
                // The index maps straight to CrawlAction.values() because the combo was built from
                // that array.
                final int idx = comboBox.getSelectedIndex();
                final CrawlAction action = CrawlAction.values()[idx];
                // Whole-product and all-product actions take no page path, so the path field is
                // hidden for them.
                if (action == CrawlAction.CRAWL || action == CrawlAction.CRAWL_OMIT_REPORT) {
                    fTopPanel.removeFileField();
                } else {
                    fTopPanel.addFileField();
                }

                // The omit report crawls every product, so the product widgets are hidden. execute
                // still reads the hidden combo's index to build the wait message.
                if (action == CrawlAction.CRAWL_OMIT_REPORT) {
                    fTopPanel.removeProductsGUI();
                } else {
                    fTopPanel.addProductsGUI();
                }

                // Adding or removing children needs a new layout pass and a repaint to show up.
                fTopPanel.revalidate();
                fTopPanel.repaint();
            }
        });

        return comboBox;
    }
    
    private CrawlAction getSelectedAction() {
        final int idx = fActionCombo.getSelectedIndex();
        // Relies on the same order match between the combo items and CrawlAction.values() as the
        // combo listener.
        return CrawlAction.values()[idx];
    }

    /**
     * Builds the product selection combo box
     * @return the product combo box
     */
    private MJComboBox buildProductCombo() {
        final DocumentationSet docSet = fConfig.getDocumentationSet();
        // Capacity is set to the product count; the names are added in list order so combo index i
        // matches product i.
        final List<String> displayNames = new ArrayList<String>(docSet.getAllProducts().size());
        for (DocProduct product : docSet.getAllProducts()) {
            displayNames.add(product.getDisplayName());
        }
        return new MJComboBox(displayNames);
    }

    private MJTextField buildFileField() {
        final MJTextField fileField = new MJTextField();
        fileField.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Pressing Enter in the path field runs the action just as the Go button does.
                execute();
            }
        });
        return fileField;
    }

    private void execute() {
        // This index must match the product's position in getAllProducts, the same list used to
        // fill the combo.
        final int prodSelection = fProductCombo.getSelectedIndex();
        final DocProduct prod = fConfig.getDocumentationSet().getAllProducts().get(prodSelection);
        // Read even for actions that ignore the path; CRAWL and the omit report never use it.
        final String relPath = fFileField.getText();
        final CrawlAction action = getSelectedAction();
        // The wait message is shown at once, on this thread, before any slow work starts.
        LightweightBrowserUtils.setHtmlText(fLightweightBrowser, action.getWaitMessage(prod, relPath));

        // Product, path and action are captured here, so later edits to the combos or field do not
        // affect a running task.
        final Runnable task = new Runnable() {
            @Override public void run() {
                performAction(action, prod, relPath);
            }
        };

        // Crawls take a long time, so they run on a new thread and the UI stays responsive. Each
        // call starts its own thread; nothing here stops an earlier one, and whichever finishes
        // last sets the final page.
        new Thread(task).start();
    }

    private void performAction(final CrawlAction action, final DocProduct prod, final String relPath) {
        try {
            // Each branch ends by loading its own HTML into the browser.
            switch(action) {
                case PARSE:
                    parseDocPage(prod, relPath);
                    break;
                case CRAWL_TO_PAGE:
                    crawlToPage(prod, relPath);
                    break;
                case CRAWL:
                    crawlDoc(prod);
                    break;
                case CRAWL_OMIT_REPORT:
                    generateOmitReport();
                default:
                    break;
            }
        } catch(final Exception e) {
            // Any exception from a crawl replaces the page with a message naming the selected
            // product, even for the omit report, which covers all products.
            LightweightBrowserUtils.setHtmlText(fLightweightBrowser, buildErrorHtml(prod));
        }
    }

     private static String buildErrorHtml(final DocProduct prod) {
        final StringBuilder html = new StringBuilder("<html>\n<body>\n");
        html.append("<div>Sorry, an error occurred.</div>\n");
        // The display name is inserted as is, not escaped.
        html.append("<div>Please be sure the ").append(prod.getDisplayName()).append(" documentation");
        html.append(" is available under your docroot.</div>\n");
        html.append("</body>\n</html>");
        return html.toString();
    }

    private void parseDocPage(final DocProduct prod, final String relPath) {
        // Page lookup uses the locale of the documentation set's language.
        final LocaleFileLocator fileLocator = new LocaleFileLocator(fConfig.getDocumentationSet().getLanguage().getLocale());
        final DocCenterDomAdapter domAdapter = new DocCenterDomAdapter(fWebDocBox.isSelected());
        final String docRoot = MLHelpServices.getDocRoot();
        final DocumentationSet docSet = fConfig.getDocumentationSet();

        // Builds a report for one page without crawling the rest of the product, which is why the
        // description calls Parse fast.
        final SingleDocumentReportBuilder builder = new SingleDocumentReportBuilder(docRoot, docSet, fileLocator, domAdapter);
        try {
            final SingleDocumentReport report = builder.buildReport(prod, relPath);
            LightweightBrowserUtils.setHtmlText(fLightweightBrowser, report.toHtml());
        } catch(final Exception e) {
            final StringBuilder errorMsg = new StringBuilder("<html>\n<body>\n");
            errorMsg.append("An error occurred while parsing the page: ").append(e.getMessage()).append("\n<pre>");
            final StackTraceElement[] stackTrace = e.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace) {
                errorMsg.append("\n").append(stackTraceElement.toString());
            }
            errorMsg.append("\n</pre>\n</body>\n</html>");
            LightweightBrowserUtils.setHtmlText(fLightweightBrowser, errorMsg.toString());
        }
    }

    /**
     * Generate a report of the omitted documents for all products of all docs.
     */
    private void generateOmitReport(){
        final DocumentationSet docSet = fConfig.getDocumentationSet();
        // One HTML page is built for all products and loaded only after every product is crawled,
        // so the wait message stays up until the end.
        final StringBuilder html = new StringBuilder("<html>\n<body>\n\n");

        //crawl each product and append its omitted documents
        for (final DocProduct product : docSet.getAllProducts()) {
            // A fresh observer per product keeps each product's lists separate. Products with
            // nothing to report add an empty string.
            OmittedDocObserver observer = new OmittedDocObserver(product);
            doCrawl(product, observer);
            html.append(observer.toHtml());
        }

        html.append("</body>\n</html>");
        LightweightBrowserUtils.setHtmlText(fLightweightBrowser, html.toString());
    }

    private void crawlToPage(final DocProduct prod, final String relPath) {
        // The observer is given the target path and builds its report as the whole product is
        // crawled.
        final DocumentReportObserver observer = new DocumentReportObserver(relPath);
        doCrawl(prod, observer);
        LightweightBrowserUtils.setHtmlText(fLightweightBrowser, observer.toHtml());
    }

    private void crawlDoc(final DocProduct prod) {
        final CrawlDocObserver observer = new CrawlDocObserver(prod);
        doCrawl(prod, observer);
        LightweightBrowserUtils.setHtmlText(fLightweightBrowser, observer.toHtml());
    }

    private void doCrawl(final DocProduct prod, final IndexerObserver<SearchField> observer) {
        final String docRoot = MLHelpServices.getDocRoot();
        final boolean isWebDoc = fWebDocBox.isSelected();
        // The doc root comes from the help services and the web-doc flag is read at call time; the
        // crawler sends each document's progress to the observer.
        DocCenterProductCrawler.crawl(new File(docRoot), fConfig, prod, isWebDoc, observer);
    }


    /*
     * For crawling and reporting an entire doc
     */
    private static class CrawlDocObserver implements IndexerObserver<SearchField> {
        private final DocProduct iProduct;
        /**
         * Filled only from endDocument, in crawl order; one list gets trackers that produced at
         * least one index document, the other gets trackers that produced none.
         */
        private List<DocumentTracker<SearchField>> iIndexed = new LinkedList<DocumentTracker<SearchField>>();
        private List<DocumentTracker<SearchField>> iUnindexed = new LinkedList<DocumentTracker<SearchField>>();

        private CrawlDocObserver(final DocProduct product) {
            iProduct = product;
        }

        /**
         * Only endDocument records anything; the other callbacks are empty because the report
         * needs only each document's final state.
         */
        @Override
        public void indexingStarted() {
        }

        @Override
        public void startDocument(final DocumentTracker<SearchField> tracker) {
        }

        @Override
        public void parsedDocument(final DocumentTracker<SearchField> tracker) {
        }

        @Override
        public void createdIndexDocument(final DocumentTracker<SearchField> tracker) {
        }

        @Override
        public void endDocument(final DocumentTracker<SearchField> tracker) {
            // A document counts as indexed when it produced at least one index document, so a page
            // that produced none goes to the unindexed list.
            final boolean indexed = !tracker.getIndexDocuments().isEmpty();
            final List<DocumentTracker<SearchField>> target = indexed ? iIndexed : iUnindexed;
            target.add(tracker);
        }

        @Override
        public void indexingFinished() {
        }

        private String toHtml() {
            final StringBuilder html = new StringBuilder("<html>\n<body>\n\n");
            html.append("<h1>Crawler Report: ").append(iProduct.getDisplayName()).append("</h1>\n");
            // Summary links jump to the named anchors below. For example, 120 indexed and 3
            // omitted pages give "Indexed 120 documents" and "Omitted 3 documents".
            html.append("<div><a href=\"#indexed\">Indexed ").append(iIndexed.size()).append(" documents</a></div>");
            html.append("<div><a href=\"#unindexed\">Omitted ").append(iUnindexed.size()).append(" documents</a></div>");

            html.append("<a name=\"indexed\"/><h2>Indexed Documents(").append(iIndexed.size()).append(")</h2>\n");
            // Indexed rows leave out the failure column; only unindexed rows show why a page was
            // dropped.
            html.append(createDocumentsTable(iIndexed, false));

            html.append("<a name=\"unindexed\"/><h2>Unindexed Documents(").append(iUnindexed.size()).append(")</h2>\n");
            html.append(createDocumentsTable(iUnindexed, true));

            html.append("</body>\n</html>");

            return html.toString();
        }

        private static String createDocumentsTable(List<DocumentTracker<SearchField>> trackers,
                                                    final boolean showFailureMsg) {
            final StringBuilder docs = new StringBuilder("<table>\n");
            for (final DocumentTracker<SearchField> tracker : trackers) {
                //Add a column for the relative path
                final String relPath = tracker.getDocumentationDocument().getRelativePath();
                // The relative path goes into the cell as is, without escaping.
                docs.append("<tr><td>").append(relPath).append("</td>");

                //Add a column for the failure message
                if(showFailureMsg){
                    docs.append("<td>").append(tracker.getFailureMessage()).append("</td>");
                }

                //Add columns for the "Crawl To" and "Parse" links
                final CustomProtocolUrl crawlUrl = new CustomProtocolUrl("crawlTo", relPath);
                final CustomProtocolUrl parseUrl = new CustomProtocolUrl("parse", relPath);
                docs.append("<td><a href=\"").append(crawlUrl).append("\">Crawl To</a></td>");
                docs.append("<td><a href=\"").append(parseUrl).append("\">Parse</a>");
                docs.append("</td></tr>\n");
            }
            docs.append("</table>\n\n");
            return docs.toString();
        }

    }

    private static class OmittedDocObserver implements IndexerObserver<SearchField> {
        private final DocProduct iProduct;
        /**
         * Classified the same way as in CrawlDocObserver; only the unindexed list is used for
         * output.
         */
        private List<DocumentTracker<SearchField>> iIndexed = new LinkedList<DocumentTracker<SearchField>>();
        private List<DocumentTracker<SearchField>> iUnindexed = new LinkedList<DocumentTracker<SearchField>>();

        private OmittedDocObserver(final DocProduct product) {
            iProduct = product;
        }

        @Override
        public void indexingStarted() {
        }

        @Override
        public void startDocument(final DocumentTracker<SearchField> tracker) {
        }

        @Override
        public void parsedDocument(final DocumentTracker<SearchField> tracker) {
        }

        @Override
        public void createdIndexDocument(final DocumentTracker<SearchField> tracker) {
        }

        @Override
        public void endDocument(final DocumentTracker<SearchField> tracker) {
            // Same rule as the crawl report: no index documents produced means omitted.
            final boolean indexed = !tracker.getIndexDocuments().isEmpty();
            final List<DocumentTracker<SearchField>> target = indexed ? iIndexed : iUnindexed;
            target.add(tracker);
        }

        @Override
        public void indexingFinished() {
        }

        private String toHtml() {
            final StringBuilder html = new StringBuilder();
            //If it is -alpha.html or everything indexed correctly, don't display
            if(iUnindexed.size() != 0 && !isAllAlphaPage()){
                html.append("<h1>Crawler Omit Doc Report: ").append(iProduct.getDisplayName()).append("</h1>\n");
                // The count includes "-alpha.html" pages even though the table skips them. For
                // example, 3 omitted pages with 1 alpha page give "Omitted 3 documents" but 2
                // rows.
                html.append("<h3>Omitted ").append(iUnindexed.size()).append(" documents</h3>");

                html.append("<a name=\"unindexed\"/><h2>Unindexed Documents(").append(iUnindexed.size()).append(")</h2>\n");
                html.append(createDocumentsTable(iUnindexed, true));

                html.append("\n\n");

                return html.toString();
            }

            return "";
        }

        private boolean isAllAlphaPage(){
            // Returns false at the first path without "-alpha.html". An empty list returns true,
            // but toHtml checks the size first.
            for(final DocumentTracker<SearchField> tracker : iUnindexed){
                if(tracker.getDocumentationDocument().getRelativePath().contains("-alpha.html")){
                    continue;
                }
                return false;
            }

            return true;
        }

        private static String createDocumentsTable(List<DocumentTracker<SearchField>> trackers,
                                                   final boolean showFailureMsg) {
            final StringBuilder docs = new StringBuilder("<table>\n");
            for (final DocumentTracker<SearchField> tracker : trackers) {
                //Skip -alpha.html pages
                if(tracker.getDocumentationDocument().getRelativePath().contains("-alpha.html")){
                    continue;
                }

                //Add a column for the help location and relative path
                final String category = tracker.getDocumentationDocument().getDocSetItem().getHelpLocation().toString();
                final String relPath = tracker.getDocumentationDocument().getRelativePath();
                // The help location's text comes first, then a space, then the relative path, so
                // pages from different doc sets can be told apart. Unlike the crawl report, no
                // crawlTo or parse links are added.
                docs.append("<tr><td>").append(category + " " + relPath).append("</td>");
                
                //Add a column for the failure message
                if(showFailureMsg){
                    docs.append("<td>").append(tracker.getFailureMessage()).append("</td>");
                }
            }
            docs.append("</table>\n\n");
            return docs.toString();
        }
    }

    public static void invoke() {
        // The tool builds Swing components, so construction is posted to the event dispatch thread
        // whatever thread invoke is called on.
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                invokeEdt();
            }
        });
    }

    private void dispose() {
        // Removes the tool from the desktop and then releases the browser, which is created once
        // per tool instance.
        MLDesktop.getInstance().removeClient(this);
        fLightweightBrowser.dispose();
    }

    private static void invokeEdt() {
        try {
            final DocCrawlerDebugTool tool = new DocCrawlerDebugTool();
            final Desktop desktop = MLDesktop.getInstance();
            desktop.addClient(tool, "Documentation Crawler Tool");
            // Closing the client calls dispose, so the browser is released when the tool's window
            // closes.
            desktop.addClientListener(tool, new DTClientAdapter() {
                @Override public void clientClosed(final DTClientEvent dtClientEvent) {
                    tool.dispose();
                }
            });
        } catch(final BrowserCreationException e) {
            // If the browser cannot be created, the stack trace is printed and no tool is added to
            // the desktop.
            e.printStackTrace();
        }
    }

    /**
     * The first page shown. It describes each action and the relative path format that the Crawl
     * to Page and Parse actions expect.
     */
    private static String getDescriptionHtml() {
        final StringBuilder html = new StringBuilder("<html>\n<body>\n");
        html.append("<div>This tool provides some insight into how our documentation ");
        html.append("search indexer crawls and parses our documentation.</div>\n");
        html.append("<div>To use the tool, select a product and an indexer behavior to ");
        html.append("inspect. Available choices include:</div>\n<ul>\n");
        html.append("<li><b>Crawl</b> (Slow): Crawls the entire documentation for the product, returning a list of pages that would be included and excluded from the index</li>\n");
        html.append("<li><b>Crawl Omitted doc Report</b> (Slow), Generating omitted Doc report for all products, it will take at least 10 minutes</li>\n");
        html.append("<li><b>Crawl to Page</b> (Slow): Crawls the entire documentation for the product and tracks all of the pages that ");
        html.append("link to the page you specify, then parses that page and returns a summary</li>\n");
        html.append("<li><b>Parse</b> (Fast): Parses a specific documentation page and returns a summary, without tracking incoming links.</li>\n");
        html.append("</ul>\n");
        html.append("<div>When providing a path for the \"Crawl to Page\" and \"Parse\" options, specify a relative path from the ");
        html.append("product's documentation folder (e.g. ref/plot.html)</div>\n");
        html.append("</body>\n</html>");
        return html.toString();
    }
}

/*
 * Builds a fixed-width search field panel that offers type-ahead suggestions in a popup list and
 * opens a documentation search page when a search is submitted. Each text change starts a thread
 * that calls updateModel, which builds a Bleve or full-index SuggestionRequest. Its
 * SuggestionsListener hands the resulting list model back on the event thread, where it is applied
 * only if the field text still matches and suggestions are still awaited. Submitting clears that
 * flag and hides the popup, so late results are dropped, and then a daemon thread navigates to the
 * search page of the current DocConfig. The overlay that shows the popup is kept as the panel's
 * "PopupComponent" client property, which the show, hide and down-arrow code all read.
 */
package com.mathworks.mde.help;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.help.helpui.DocConfig;
import com.mathworks.help.helpui.ProductSearchSourceType;
import com.mathworks.helpsearch.DocSearchEngineFactory;
import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.product.DocCenterItemResolver;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductFilter;
import com.mathworks.helpsearch.suggestion.DocumentationSuggestionProvider;
import com.mathworks.helpsearch.suggestion.SearchEngineSuggestionProvider;
import com.mathworks.html.Url;
import com.mathworks.mde.help.suggestion.BleveSuggestionRequest;
import com.mathworks.mde.help.suggestion.FullSuggestionRequest;
import com.mathworks.mde.help.suggestion.SuggestionRequest;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mlwidgets.help.messages.ServicePreferenceHandler;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.search.SearchEngine;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.sections.ToolstripSections;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.SearchTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Search box for the browser
 */
public class DocCenterBrowserSearchBox implements ComponentBuilder {
    /**
     * Widths pass through ResolutionUtils.scaleSize so they follow display scaling; the popup is
     * always given this width, whatever its contents.
     */
    private static final int SUGGESTION_POPUP_WIDTH = ResolutionUtils.scaleSize(450);
    private static final int MINIMUM_FIELD_WIDTH = ResolutionUtils.scaleSize(198);
    /**
     * Passed to FullSuggestionRequest as its per-group limit; the Bleve path does not use it.
     */
    private static final int MAX_PER_GROUP = 5;
    private final JComponent fComponent;
    private final SearchTextField fSearchTextField;
    /**
     * One list is reused for every result, with its model swapped each time; the overlay that
     * shows it is stored in the panel's "PopupComponent" property.
     */
    private PopupList fPopupList;
    /**
     * Written from background suggestion threads and from the event thread, so it is read and
     * written only through the synchronized setter and getter; true means an arriving result may
     * still be shown.
     */
    private boolean fSuggestionsPending = false;

    /**
     * Construct a search box
     */
    public DocCenterBrowserSearchBox() {
        //
        // Add search field.
        //
        final String fieldText = HelpUtils.getLocalizedString("doccenter.web.search"); //$NON-NLS-1$
        fSearchTextField = new SearchTextField(fieldText);
        final Font font = fSearchTextField.getComponent().getFont();
        final FontMetrics metrics = fSearchTextField.getComponent().getFontMetrics(font);
        // Text changes and submitted searches are routed to SearchActionListener.
        fSearchTextField.addSearchTextFieldListener(new SearchActionListener());
        fSearchTextField.getComponent().setName("SearchField"); //$NON-NLS-1$
        fSearchTextField.enableFocusRelinquishing();

        // The width is measured from the prompt text in the field's own font so the prompt fits,
        // but it is never below the minimum width.
        int panelWidth = computePanelWidth(fieldText, metrics);
        fComponent = new SearchPanel(panelWidth);
        fComponent.putClientProperty("mwjavaguitest.instance", this);
        fComponent.setName("SearchComponent");
        fComponent.setLayout(new BorderLayout());
        fComponent.setOpaque(false);

        // The maximum size is pinned to the preferred size so layouts cannot stretch the list
        // beyond the height and fixed width that resetSuggestionPopupSize sets.
        fPopupList = new PopupList(new DefaultListModel()) {
            @Override
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };
        fPopupList.setName("SuggestionPopupList");

        //
        // Set actionPerformed for mouse-click
        //
        fPopupList.addListActionListener(new ListActionListener() {
            public void listItemSelected(ListActionEvent listActionEvent) {
                // Only entries that carry an Action under TSFactory.ACTION_ATTRIBUTE react to a
                // click; the popup is hidden first, then the action runs with the list event.
                Action action = (Action)listActionEvent.getListItem().getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE);
                if (action != null) {
                    hideSuggestionPopup();
                    action.actionPerformed(listActionEvent);
                }
            }
        });

        //
        // Handle arrow key events on the main frame.
        //
        AbstractAction downAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // isSuggestionPopupVisible is true when no overlay is stored, so in that case Down
                // fetches suggestions for the current text; when an overlay is stored, Down moves
                // focus into the list instead.
                if (isSuggestionPopupVisible()) {
                    updateModel(fSearchTextField.getSearchText());

                } else {
                    Window win = SwingUtilities.windowForComponent(fPopupList);
                    // If the list is hosted in a JWindow, that window is made focusable before the
                    // list requests focus; the entry at index 1 is then selected.
                    if (win instanceof JWindow) {
                        win.setFocusableWindowState(true);
                    }

                    fPopupList.setFocusable(true);
                    fPopupList.requestFocus();
                    fPopupList.setSelectedIndex(1);
                    fPopupList.repaint();
                }
            }
        };
        final String downKeyString = "DOWN"; //$NON-NLS-1$
        final KeyStroke downKeyStroke = KeyStroke.getKeyStroke(downKeyString);
        // Binding Down to "none" stops the text field's own input map from using the key, which
        // leaves it to the panel's ancestor binding below; that binding fires downAction whenever
        // focus is anywhere inside the panel.
        fSearchTextField.getComponent().getInputMap().put(downKeyStroke, "none");
        fComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(downKeyStroke, downKeyString);
        fComponent.getActionMap().put(downKeyString, downAction);

        //
        // Add components to the search field.
        //
        fComponent.setLayout(new BorderLayout());
        fComponent.add(fSearchTextField.getComponent(), BorderLayout.CENTER);
        fComponent.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
    }

    /**
     * Adds a 32-pixel border allowance to the rendered width of the prompt and never returns less
     * than MINIMUM_FIELD_WIDTH; null text or null metrics give the minimum. Example: with the
     * minimum at 198, a prompt 150 pixels wide gives max(198, 182) = 198, while a prompt 190
     * pixels wide gives 222.
     */
    private static int computePanelWidth(String fieldText, FontMetrics metrics) {
        int fontWidth = 0;
        if (fieldText != null && metrics != null) {
            final int borderWidth = 32;
            fontWidth = SwingUtilities.computeStringWidth(metrics, fieldText) + borderWidth;
        }
        return Math.max(MINIMUM_FIELD_WIDTH, fontWidth);
    }

    /**
     * Chooses the configuration from the system-browser preference on each call: a new
     * SystemBrowserDocConfig when the preference is set, otherwise the shared DocCenterDocConfig
     * instance.
     */
    protected static DocConfig<? extends Url> getDocConfig() {
        if (HelpPrefs.isUsingSystemBrowser()) {
            return new SystemBrowserDocConfig();
        }
        else {
            return DocCenterDocConfig.getInstance();
        }
    }

    /**
     * Returns the JComponent for this search panel.
     *
     * @return the JComponent for this search panel.
     */
    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Builds a fresh search engine over the MATH_WORKS index directories of the current DocConfig
     * and wraps it with an item resolver and the product filter. The provider searches the BODY
     * field and filters on the PRODUCT field. Index access can throw IOException, which
     * updateModel turns into an empty list.
     */
    public static DocumentationSuggestionProvider createSuggestionProvider() throws IOException {
        DocConfig<?> docConfig = getDocConfig();
        Collection indexDirs = docConfig.getSearchConfig().getIndexDirectories(ProductSearchSourceType.MATH_WORKS);
        DocumentationSet docSet = docConfig.getDocumentationSet();
        SearchEngine searchEngine = DocSearchEngineFactory.createSearchEngine(indexDirs, docSet);
        ProductFilter productFilter = docConfig.getProductFilter();
        DocCenterItemResolver resolver = new DocCenterItemResolver(docSet);
        return new SearchEngineSuggestionProvider(
            searchEngine, DocumentationSearchField.BODY,
            resolver, productFilter.getSearchExpressionFilter(DocumentationSearchField.PRODUCT));
    }

    /**
     * On the full-index path, suggestions are limited to functions and blocks.
     */
    public static Collection<InformationType> getTypesToSuggest() {
        return EnumSet.of(InformationType.FUNCTIONS, InformationType.BLOCKS);
    }

    /**
     * Marks suggestions as awaited, then requests a model only for text of two or more characters.
     * Shorter text, or any exception while building or sending the request, falls through to an
     * empty model, which the listener turns into hiding the popup. The method runs on whichever
     * thread calls it: a background thread for typing, or the event thread for the Down key.
     */
    public void updateModel(final String searchText) {
        setAwaitingSuggestions(true);
        SuggestionsListener suggestionsListener = new SuggestionsListener(searchText);

        try {
            if (searchText.length() > 1) {
                SuggestionRequest suggestionRequest = getSuggestionRequest(searchText);
                suggestionRequest.requestModel(new SuggestionsListener(searchText));
                return;
            }
        }
        catch (Exception e) {
            // Just create an empty model
        }

        suggestionsListener.modelCreated(new DefaultListModel());
    }

    /**
     * Chooses the request type from the Bleve service preference; the full-index path rebuilds the
     * suggestion provider on every call.
     */
    private static SuggestionRequest getSuggestionRequest(final String searchText) throws IOException {
        if (ServicePreferenceHandler.isBleveEnabled()) {
            return new BleveSuggestionRequest(searchText);
        } else {
            DocumentationSuggestionProvider suggestionProvider = createSuggestionProvider();
            return new FullSuggestionRequest(suggestionProvider, getTypesToSuggest(), searchText, MAX_PER_GROUP);
        }

    }

    /**
     * Remembers the text a request was made for, so the result can be matched against the field
     * when it arrives.
     */
    private class SuggestionsListener implements SuggestionRequest.Listener {
        private final String iSearchText;

        private SuggestionsListener(final String searchText) {
            iSearchText = searchText;
        }

        @Override
        public void modelCreated(final DefaultListModel model) {
            // Results may arrive on any thread, so the popup is updated on the event thread. A
            // result is applied only if the field still holds the same text and no submitted
            // search has cleared the pending flag; an empty model hides the popup.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Race condition check: if we've already got another search you're irrelevant
                    if (fSearchTextField.getSearchText().equals(iSearchText) && isAwaitingSuggestions()) {
                        fPopupList.setModel(model);
                        if (model.isEmpty()) {
                            hideSuggestionPopup();
                        } else {
                            showSuggestionPopup();
                        }
                    }
                }
            });
        }
    }

    private synchronized void setAwaitingSuggestions(boolean suggestionsPending) {
        fSuggestionsPending = suggestionsPending;
    }

    private synchronized boolean isAwaitingSuggestions() {
        return fSuggestionsPending;
    }

    /**
     * Acts only when an overlay is stored: it disposes the overlay, returns focus to the text
     * field and clears the property, so the next result opens a new overlay.
     */
    private void hideSuggestionPopup() {
        if (!this.isSuggestionPopupVisible()) {
            ((Disposable) fComponent.getClientProperty("PopupComponent")).dispose();
            fSearchTextField.requestFocus();
            fComponent.putClientProperty("PopupComponent", null);
        }
    }

    /**
     * Resets the list size for the new model. It then either opens a new overlay anchored to the
     * panel and stores it, or, if an overlay is already stored, repacks that overlay to fit. The
     * list is kept non-focusable while this happens.
     */
    private void showSuggestionPopup() {
        fPopupList.setFocusable(false);
        resetSuggestionPopupSize();
        if (this.isSuggestionPopupVisible()) {
            Overlay overlay = ToolstripSections.showPopup(fComponent, fPopupList);
            fComponent.putClientProperty("PopupComponent", overlay);
        } else {
            OverlayManagers.get(fPopupList).packOverlay(fPopupList);
        }
        fPopupList.setFocusable(true);
    }

    /**
     * Returns true when no overlay is stored under "PopupComponent", meaning none has been opened
     * yet or the last one was disposed; the show, hide and Down key paths all branch on this.
     */
    public boolean isSuggestionPopupVisible() {
        return (Overlay) fComponent.getClientProperty("PopupComponent") == null;
    }

    /**
     * Clearing the preferred size first lets the list recompute its natural height for the current
     * model; only the width is then overridden.
     */
    private void resetSuggestionPopupSize() {
        fPopupList.setPreferredSize(null);
        Dimension popupSize = fPopupList.getPreferredSize();
        popupSize.width = SUGGESTION_POPUP_WIDTH;
        fPopupList.setPreferredSize(popupSize);
    }

    private class SearchActionListener implements SearchTextField.Listener {
        /**
         * Helper method to conduct actual search process.
         */
        public void search(final String searchText) {
            // Null or empty text starts no search.
            if (searchText != null && !searchText.isEmpty()) {
                // Make sure any existing suggestions don't pop up later
                setAwaitingSuggestions(false);
                hideSuggestionPopup();
                Runnable doSearch = new Runnable() {
                    public void run() {
                        // Builds the search page URL for the text from the current doc root and
                        // passes it to MLHelpServices as the current location.
                        MLHelpServices.setCurrentLocation(getDocConfig().getDocRoot().buildSearchPageUrl(searchText).toString());
                    };
                };

                // Get a background process to do searches....
                Thread searchThread = new Thread(doSearch);
                searchThread.setName("Doc Search Thread"); //$NON-NLS-1$
                // The thread is a daemon, so a pending search does not keep the JVM running.
                searchThread.setDaemon(true);
                searchThread.start();
            }
        }

        public void searchCleared() {
            // No-op;
        }

        public void searchTextChanged(final String searchText) {
            // Each text change gets its own thread, so several requests can run at once; the text
            // and pending checks in SuggestionsListener decide which result is shown.
            new Thread("DocCenterBrowserSearchBox"){
                public void run() {
                    updateModel(searchText);
                }
            }.start();
        }
    }

    /**
     * Reports the fixed width computed at construction together with the text field's preferred
     * height, and caps its maximum size at that.
     */
    private class SearchPanel extends MJPanel {
        private final int iPreferredWidth;
        private SearchPanel(int iPreferredWidth) {
            this.iPreferredWidth = iPreferredWidth;
        }

        @Override
        public Dimension getPreferredSize() {
            final Dimension preferredSize = fSearchTextField.getComponent().getPreferredSize();
            return new Dimension(iPreferredWidth, (int) preferredSize.getHeight());
        }

        @Override
        public Dimension getMaximumSize() {
            return getPreferredSize();
        }

        @Override
        public boolean requestFocusInWindow() {
            fSearchTextField.requestFocus();
            return true;
        }

        @Override
        public boolean isFocusOwner() {
            return true;
        }
    }

    public void setText(String text) {
        // Null becomes the empty string, and the field is written only when its text actually
        // differs.
        if (text == null) { text = ""; }
        if (!text.equals(getText())) {
            fSearchTextField.setSearchText(text);
        }
    }

    public String getText() {
        return fSearchTextField.getSearchText();
    }

}

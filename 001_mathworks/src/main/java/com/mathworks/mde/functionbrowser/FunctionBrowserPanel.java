package com.mathworks.mde.functionbrowser;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.SearchTextField;
import com.mathworks.widgets.SearchTextFieldIntelliHints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Search box over a results table. Typed text is searched after a 750 ms pause, and empty or
 * one-character text clears the results.
 */
final class FunctionBrowserPanel extends MJPanel implements ActionListener {

    // last search string, used to skip repeating the same search.
    private String fCurrentSearchString = "";

    private Timer fTimer;

    private SearchTextField fSearchBox;

    private SearchTextFieldIntelliHints fIntelliHints;

    private FunctionTable fTable;

    private MJScrollPane fSearchResultsPanel;

    private MouseWheelListener fScrollWheelListener;

    private SearchObserverGroup fSearchObserverGroup = new SearchObserverGroup();

    // Incremented on every cancel; a searcher's results are used only while it still matches.
    private volatile int fSearchGeneration = 0;

    // Color of the border and the search panel background
    private static Color GRAY_FOREGROUND = new Color(191, 205, 219);

    /**
     * Minimum width of the function name column.
     */
    private static final int PREFERRED_FIRST_COL_MIN_WIDTH = 100;

    // a panel smaller than this width, and we'll set this column to 50%, with the
    // description getting the rest
    private static final int CHANGE_INCREMENT_RATIO_THRESHOLD = 400;

    static private final String resStr = "com.mathworks.mde.functionbrowser.resources.RES_FunctionBrowser";

    static private final String key = "FunctionBrowserPanel.";

    static private ResourceBundle resources = ResourceBundle.getBundle(resStr);

    static Color DEFAULT_TABLE_BACKGROUND_COLOR = new Color(240, 240, 240);

    // constructor that is called with the editor's selection text
    FunctionBrowserPanel(final String aPrePopulation) {
        // init must run first, because clear uses the search box it creates.
        super(new BorderLayout(5, 0));
        init();

        if (aPrePopulation != null) {
            clear(aPrePopulation);
        }
    }

    // constructor that is not called with any prepopulation from the editor
    FunctionBrowserPanel() {
        super(new BorderLayout(5, 0));
        init();
    }

    // Diagnostic info: title of the last table row and the search observer count.
    String getDiagnostic() {
        String diag = "LastTableRow: ";
        if ((fTable != null) && (fTable.getRowCount() > 0)) {
            final int row = fTable.getRowCount() - 1;
            final Object value = fTable.getRowAt(row).getValueAt(0);

            if ((value != null) && (value instanceof FunctionTableModel.FunctionSearchResult)) {
                diag += ((FunctionTableModel.FunctionSearchResult) value).getTitle();
            }
        }

        if (fSearchObserverGroup != null) {
            diag += " Search thread count: " + Integer.toString(fSearchObserverGroup.getObserverCount());
        }

        return diag;
    }

    // Clear the table and reload it with all the entries that match the find
    // string.
    void clear(final String aFindString) {
        String searchString = aFindString;
        if (searchString == null) {
            searchString = "";
        }

        // Text of one character is left out of the box, and find treats it as empty anyway.
        if (searchString.length() >= 2) {
            fSearchBox.setSearchText(searchString);
        } else {
            fSearchBox.setSearchText("");
        }

        find(searchString);
        // This overwrites the stripped string that find stored with the raw text, e.g. " abc"
        // instead of "abc".
        fCurrentSearchString = searchString;

        fSearchBox.getComponent().requestFocusInWindow();
    }

    /**
     * Gives focus to the search box.
     */
    void setInitialFocus() {
        fSearchBox.requestFocus();
    }

    private void cancelPendingSearches() {
        fSearchGeneration++;
        fSearchObserverGroup.cancel();
    }

    private void init() {
        // GRAY_FOREGROUND is static, so switching it to black here affects every later panel, and
        // it is never switched back.
        if (MJUtilities.isHighContrast()) {
            GRAY_FOREGROUND = Color.black;
        }

        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, GRAY_FOREGROUND));

        fTable = new FunctionTable(new FunctionTableModel(""));
        fTable.setName("FunctionBrowserPanel:fTable");
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        fSearchResultsPanel = new MJScrollPane(fTable);

        fSearchResultsPanel.addComponentListener(new ComponentAdapter() {
            public void componentResized(final ComponentEvent e) {
                super.componentResized(e);

                // Columns are only auto-sized while no cached column widths exist, so user-set
                // widths are kept.
                if (FunctionTable.sColumnWidthCache == null) {
                    adjustColumnIncrementRatio();
                }
            }
        });

        fSearchResultsPanel.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // don't hide the tooltip unless there is a scroll value.
                if (e.getValue() != 0) {
                    if (fTable.isToolTipShowing()) {
                        fTable.hideActionToolTip();
                    } else {
                        final int selectedRow = fTable.getSelectedRow();
                        // The tooltip stays open while the selected row is still fully visible,
                        // and is hidden otherwise.
                        if (selectedRow >= 0 && SwingUtilities.isRectangleContainingRectangle(fTable.getVisibleRect(),
                                fTable.getCellRect(selectedRow, 0, false))) {
                            // Do nothing. We are scrolling a row that is selected and fully visible.
                        } else {
                            fTable.hideActionToolTip();
                        }
                    }
                }

            }
        });

        // No border around the results.
        fSearchResultsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // With wheel scrolling disabled, the pane leaves wheel events to fScrollWheelListener.
        fSearchResultsPanel.setWheelScrollingEnabled(false);
        fScrollWheelListener = new MouseWheelListener() {

            @Override
            public void mouseWheelMoved(final MouseWheelEvent aEvent) {
                // For the duration of the dispatch, scrolling is enabled and this listener removed
                // so an event reaching the pane is not handed back here. Both are restored
                // afterwards.
                fSearchResultsPanel.setWheelScrollingEnabled(true);
                fSearchResultsPanel.removeMouseWheelListener(fScrollWheelListener);
                fTable.dispatchScrollEvent(aEvent);
                fSearchResultsPanel.setWheelScrollingEnabled(false);
                fSearchResultsPanel.addMouseWheelListener(fScrollWheelListener);
            }
        };
        // Forward wheel events from the scroll panel to the table.
        fSearchResultsPanel.addMouseWheelListener(fScrollWheelListener);
        // Forward wheel events from any element (e.g. the gray panel) to the table.
        addMouseWheelListener(fScrollWheelListener);

        fSearchBox = new SearchTextField(resources.getString(key + "SearchMsg"));
        fIntelliHints = new SearchTextFieldIntelliHints(fSearchBox);
        fSearchBox.getComponent().setName("FunctionBrowserPanel:fSearchBox");

        fSearchBox.addSearchTextFieldListener(new SearchTextField.Listener() {
            // A clear with no search or typing since the previous clear hides the window. For
            // example, typing then clearing empties the box, and clearing again closes.
            private boolean iShouldCloseOnClear = true;

            public void search(final String s) {
                iShouldCloseOnClear = false;
                fIntelliHints.hideHintsPopup();
                update();
            }
            
            public void searchCleared() {
                if (iShouldCloseOnClear) {
                    SwingUtilities.getWindowAncestor(FunctionBrowserPanel.this).setVisible(false);
                }
                iShouldCloseOnClear = true;
            }

            public void searchTextChanged(final String s) {
                iShouldCloseOnClear = false;
                // Empty text updates at once instead of waiting for the timer.
                if ((s == null) || (s.length() == 0)) {
                    fTimer.stop();
                    clearPendingMessage();
                    update();
                } else if (fTimer.isRunning()) {
                    fTimer.restart();
                } else {
                    fTimer.start();
                }
            }
        });

        // Put the colors in.
        initColors();

        // Add the search panel to the view
        MJPanel searchPanel = new MJPanel(new BorderLayout(5, 5));
        searchPanel.setBorder(BorderFactory.createEmptyBorder(4, 5, 4, 5));
        searchPanel.setBackground(GRAY_FOREGROUND);
        searchPanel.add(fSearchBox.getComponent(), BorderLayout.CENTER);

        add(searchPanel, BorderLayout.NORTH);
        add(fSearchResultsPanel, BorderLayout.CENTER);

        // Delay in milliseconds before a typed search runs
        fTimer = new Timer(750, this);
        // The timer fires once per start, so each pause runs a single search.
        fTimer.setRepeats(false);

    }

    /**
     * Example: width 300 gives both columns 150. Width 600 gives 200+100-66=234 and 366. At 400
     * both branches give 200, so the split does not jump at the threshold. Below 200 the minimum
     * width of 100 outweighs the half width.
     */
    private void adjustColumnIncrementRatio() {
        final int panelWidth = fSearchResultsPanel.getViewport().getWidth();

        fTable.getColumnModel().getColumn(0).setMinWidth(PREFERRED_FIRST_COL_MIN_WIDTH);
        if (panelWidth <= CHANGE_INCREMENT_RATIO_THRESHOLD) {
            final int halfWidth = panelWidth / 2;
            fTable.getColumnModel().getColumn(0).setPreferredWidth(halfWidth);
            fTable.getColumnModel().getColumn(1).setPreferredWidth(halfWidth);
        } else {
            final int col0BaseWidth = 200;
            final int borderGravity = 66;
            final int col0Width = col0BaseWidth + (panelWidth / 6) - borderGravity;

            fTable.getColumnModel().getColumn(0).setPreferredWidth(col0Width);
            fTable.getColumnModel().getColumn(1).setPreferredWidth(panelWidth - col0Width);
        }
    }

    void selectAllSearchText() {
        fSearchBox.selectAllSearchText();
    }

    /**
     * Clearing fCurrentSearchString forces find to search again even for unchanged text.
     */
    void update() {
        fTimer.stop();
        fCurrentSearchString = "";
        find(fSearchBox.getSearchText());
    }

    FunctionTable getFunctionTable() {
        return fTable;
    }

    void resetTableModel() {
        cancelPendingSearches();
    }

    /**
     * False when the table has no model yet.
     */
    boolean isSearchComplete() {
        return (fTable.getFunctionTableModel() != null) && fTable.getFunctionTableModel().isSearchComplete();
    }

    // Set the background color
    void initColors() {
        final Color backColor;
        if (MJUtilities.isHighContrast()) {
            // Under high contrast the background follows the system control colour, white or
            // black.
            if (SystemColor.control.equals(Color.white)) {
                backColor = Color.white;
            } else {
                backColor = Color.black;
            }

            FunctionCellRenderer.setForegroundColor(SystemColor.textText);
        } else {
            // Use IDE colors for table background color.
            if (Prefs.getBooleanPref("ColorsUseSystem", true)) {
                backColor = DEFAULT_TABLE_BACKGROUND_COLOR;

                FunctionCellRenderer.setForegroundColor(SystemColor.textText);
            } else {
                backColor = ColorPrefs.getBackgroundColor();
                FunctionCellRenderer.setForegroundColor(ColorPrefs.getTextColor());
            }
        }

        setBackground(backColor);
        fTable.setBackground(backColor);
        fSearchResultsPanel.setBackground(backColor);
        JViewport theViewPort = fSearchResultsPanel.getViewport();
        if (theViewPort != null) {
            theViewPort.setBackground(backColor);
        }

        repaint();
    }

    /**
     * Only the first call while hidden hides the column header and narrows the first column, and
     * later calls return early.
     */
    private void makeVisible() {
        if (isVisible()) {
            return;
        }

        setVisible(true);

        // Hide the column header and narrow the first column.
        fSearchResultsPanel.setColumnHeader(null);
        fTable.getColumnModel().getColumn(0).setPreferredWidth(30);
    }

    /**
     * Called when the search delay timer fires: runs the search for the current
     * text.
     */
    public void actionPerformed(ActionEvent e) {
        fTimer.stop();
        final String str = fSearchBox.getSearchText().trim();
        find(str);

        // Only text of three or more characters is kept as a hint, although two characters are
        // already searched.
        if (str != null && str.length() > 2) {
            fIntelliHints.addCurrentTextAsHint();
        }
    }

    //
    // Find all documents that match the argument.
    //
    public void find(final String aText) {
        // Requires the event dispatch thread.
        assert (SwingUtilities.isEventDispatchThread());

        String searchString = aText;
        if (searchString == null) {
            return;
        }

        // Stripping runs before trim, so "**plot*" becomes "plot", but " *ab" becomes "*ab"
        // because its leading space stops the first pattern.
        searchString = searchString.replaceAll("^\\**", "");
        searchString = searchString.replaceAll("\\**$", "");
        searchString = searchString.trim();

        // Text that is empty or one character long after stripping clears the results instead of
        // searching.
        if (searchString.length() <= 1) {
            emptyFindCallback();
            return;
        }

        // Check first if we have already searched for the same thing.
        if (fCurrentSearchString.equals(searchString)) {
            return;
        }

        // Cancel the old search, if any.
        cancelPendingSearches();

        // Configure...
        fCurrentSearchString = searchString;
        // Resets the model, shows the pending message and makes the panel visible before the
        // search starts.
        updateCategories(searchString);

        // A new searcher is created for each search. Earlier ones were cancelled above.
        getFunctionSearcher(fCurrentSearchString).search(fCurrentSearchString);
    }

    private FunctionSearcher getFunctionSearcher(final String searchString) {
        final int generation = fSearchGeneration;
        return new DocCenterFunctionSearcher(new FunctionSearchObserver<FunctionTableModel.ReferenceDataResult>() {
            @Override
            public void searchComplete(final Iterable<FunctionTableModel.ReferenceDataResult> aSearchResults,
                    final SearchStringStatus searchStatus) {
                if (generation != fSearchGeneration) {
                    return;
                }
                final FunctionTableModel functionTableModel = fTable.getFunctionTableModel();
                functionTableModel.addResults(aSearchResults);
                fTable.updateTableModel();
                if (FunctionTable.sColumnWidthCache == null) {
                    adjustColumnIncrementRatio();
                }
                // Update the table highlighter with the new string
                fTable.setHighlightText(searchString);
                functionTableModel.clearPendingMessage();
                // TOO_FEW_CHARS selects the no-wildcard empty message instead of the normal one.
                if (searchStatus == SearchStringStatus.TOO_FEW_CHARS) {
                    functionTableModel.maybeSetEmptyNoWildcardMessage();
                } else {
                    functionTableModel.maybeSetEmptyMessage();
                }
            }
        });
    }

    void clearPendingMessage() {
        fTable.getFunctionTableModel().clearPendingMessage();
    }

    void setPendingMessage() {
        fTable.getFunctionTableModel().setPendingMessage();
    }

    // Empty find. Most likely, user just deleted search strings.
    // Requires to be called on the EDT thread.
    private void emptyFindCallback() {
        assert (SwingUtilities.isEventDispatchThread());

        cancelPendingSearches();

        // Make sure to clear the previous search if the user simply backspaces out the
        // whole text.
        fTable.getFunctionTableModel().reset("");

        fTable.hideActionToolTip();

        // reset table name highlighting
        fTable.setHighlightText("");

        // Cleared so that typing the same text again runs a fresh search.
        fCurrentSearchString = "";
    }

    /**
     * Invoked when the search string has changed. Cancels pending searches, resets
     * the table model for the new search string, shows the pending message and
     * updates the highlighting.
     * 
     * @param aSearchString
     *            The search string to be used for finding the function details
     *            (names and descriptions).
     */
    private void updateCategories(final String aSearchString) {
        cancelPendingSearches();

        // Make sure to clear the previous search
        final FunctionTableModel functionTableModel = fTable.getFunctionTableModel();
        functionTableModel.reset(aSearchString);

        fTable.hideActionToolTip();
        functionTableModel.setPendingMessage();

        // Update the table highlighter with the new string
        fTable.setHighlightText(aSearchString);

        makeVisible();
    }
}

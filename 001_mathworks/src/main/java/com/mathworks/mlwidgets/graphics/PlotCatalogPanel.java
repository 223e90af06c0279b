/*
 * Shows a two-level catalog of plot types, with categories on the left, the plot types of the
 * selected category beside them and a documentation pane for the selected type. The set of plot
 * types comes from a StateNode tree (fModelState). That tree is rebuilt on the MATLAB thread by an
 * interruptible worker whenever the plotted variables or the search text change. updateLists then
 * turns the tree into Category objects on the event thread. PlotTypeListModel reads its rows
 * through the current category selection, so the category list, the plot-type list and the shared
 * fCurrentSelection must change together. HelpPanelUpdater looks up the doc URL on a background
 * thread and loads it into the help panel, and pageInfoChanged then runs a script in the loaded
 * page.
 */
package com.mathworks.mlwidgets.graphics;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.mathworks.ddux.DduxData;
import com.mathworks.ddux.DduxRequest;
import com.mathworks.ddux.ddux;
import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.ddux.DduxHelpPageViewContext;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.mathworks.helpsearch.reference.ReferenceData;
import com.mathworks.helpsearch.reference.ReferenceDataRetriever;
import com.mathworks.helpsearch.reference.ReferenceEntityRequest;
import com.mathworks.helpsearch.reference.ReferenceRequest;
import com.mathworks.html.Url;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlwidgets.help.DocCenterDocConfig;
import com.mathworks.mlwidgets.help.DocCenterReferenceRetrievalStrategy;
import com.mathworks.mlwidgets.help.HelpUtils;
import com.mathworks.mlwidgets.help.messages.DduxPageViewedCommandLogger;
import com.mathworks.mlwidgets.help.messages.HelpPanelCurrentLocationHandler;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Log;
import com.mathworks.widgets.SearchTextField;
import com.mathworks.widgets.SearchTextFieldIntelliHints;
import com.mathworks.widgets.Tokenizer;
import com.mathworks.widgets.TokenizerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * The PlotCatalogPanel shows all possible plot types for a set of
 * graphics variables. These plot types are shown in lists
 * organized by category. The panel also provides access
 * to documentation for each plot type.
 *
 */
public class PlotCatalogPanel extends MJPanel implements IPlotModelChangeListener,
        ActionListener,
        HelpPanelCurrentLocationHandler.PageInfoListener {

    protected static int DEFAULT_HEIGHT = 400; // used to set the initial height of the panel

    protected static int PLOT_TYPE_PANEL_MIN_WIDTH = 100; // min. width of the plot types

    protected static int DOC_PANEL_MIN_WIDTH = 100; // min. width of the doc panel


    /**
     * Used by CategoryCellRenderer only for a selected category row while the list does not have
     * focus; focused selections use the look-and-feel colors.
     */
    protected static Color SELECTION_COLOR = new Color(211, 221, 231);
    protected static Color FOREGROUND_COLOR = new Color(76, 83, 92);

    private MJPanel fBannerPanel;
    
    /**
     * Keys and values for the usage-logging request built in logDDUXData, and the button names the
     * Execute popup action passes to it.
     */
    private static final String PRODUCT_NAME = "ML";
    private static final String APPCOMPONENT_NAME = "ML_FIGURETOOLS";
    private static final String EVENT_KEY = "ML_FIGURETOOLS_PLOTCATALOG";
    private static final String PLOTBUTTON_NEWFIGURE = "PlotNew.Button";
    private static final String PLOTBUTTON_NAME= "Plot.Button";
    private static final String KEY_BUTTONCLICK = "buttonClicked";
    private static final String KEY_PLOTTYPE = "plotType";
    
    
    
    
    
    /**
     * Holds Category objects; setCategories either rebuilds it or swaps the plotTypes arrays of
     * its existing elements in place.
     */
    protected CategoryListModel fCategoryModel = new CategoryListModel();

    /**
     * Does not store rows itself: its getSize and getElementAt read the plotTypes array of
     * whichever category is selected in fCategoryList.
     */
    protected PlotTypeListModel fPlotTypeModel = new PlotTypeListModel(this.fCategoryModel);

    protected MJList fCategoryList; // view of category model

    protected MJList fPlotTypeList; // view of plot types of selected category

    protected PlotTypeDocPanel fPlotTypeDocPanel; // docuemntation for selected plot type

    private DocCenterDocConfig<? extends Url> fDocConfig;

    private MJSplitPane fSmallSplitPane;
    private MJSplitPane fBigSplitPane;

    private ListSelectionListener fCategoryListSelectionListener;
    private ListSelectionListener fPlotTypeListSelectionListener;

    /**
     * Signature of the plot type last reported by either list's selection listener. It is nulled
     * whenever the plot-type list is cleared. It is compared by PlotInfo identity to decide
     * whether the doc pane needs reloading.
     */
    protected PlotCatalogSignature fCurrentSelection;

    protected MJTextField fPlottedVarsTF;

    protected String fPlottedVarsString;

    protected String[] fPlottedVars;

    /**
     * Created lazily on the first setVariableSelection call and reused afterwards; its
     * MATLAB-thread half rebuilds fModelState and its event-thread half refreshes the lists.
     */
    private ModelStateFactory.InterruptibleMatlabWorker fWorker;

    /**
     * Set when a rebuild is requested while the worker is still running. The worker's event-thread
     * callback then restarts it instead of showing results built from stale inputs.
     */
    private boolean fIsTableUpdateQueued = false;

    /**
     * Trimmed text of the search box. An empty string means no search. The model state is filtered
     * only from two characters up, while updateLists treats any non-empty string as a search.
     */
    private String fCurrentSearchString = "";

    /**
     * Volatile because the worker writes it on the MATLAB thread while updateLists reads it on the
     * event thread.
     */
    private volatile StateNode fModelState;

    /**
     * Shared by every row of the plot-type list; updateLists pushes the variable names, search
     * string and legacy flag into it before each repaint.
     */
    private PlotCatalogCellRenderer fPlotCatalogCellRenderer = new PlotCatalogCellRenderer();

    /**
     * Created on the first doc request by showDocForCommand, so it stays null until a plot type
     * has been shown.
     */
    private HelpPanelUpdater fHelpPanelUpdater;

    /**
     * Set on a non-popup mouse press in the plot-type list and consumed on release, so the
     * renderer's click callback fires only for a press that started in the list.
     */
    private boolean fMousePressedState = false;

    /**
     * External listeners notified after the panel has processed a selection change in either list;
     * they receive the original list event.
     */
    private ArrayList<ListSelectionListener> fListSelectionListeners = new ArrayList<ListSelectionListener>();

    /**
     * Debounce timer for search typing; this panel is its ActionListener, so actionPerformed runs
     * the search once typing pauses.
     */
    private Timer fTimer;

    private SearchTextField fSearchBox;

    private SearchTextFieldIntelliHints fIntelliHints;

    // Switch between new style catalog and original style categorized catalog.
    private boolean fLegacyPlotsOnly = false;

    /**
     * Created on first use and emptied and refilled by updatePopup for every popup trigger.
     */
    private MJPopupMenu fPopup;

    /**
     * Last text parsed by finishTextEditing. The method can be reached from the action listener,
     * focus loss and the Enter key for one edit, and this value lets only the first of those parse
     * the text.
     */
    private String fLastTextEdit;

    /**
     * Read once when the class loads, so a change of the high-contrast setting afterwards is not
     * picked up by the category renderer.
     */
    private static boolean sIsHighContrast = false;

    static {
        // Evaluated before any panel exists; all instances share the result.
        sIsHighContrast = MJUtilities.isHighContrast();
    }
    /**
     * Constructs a PlotCatalogPanel.
     */
    public PlotCatalogPanel() {
        // The public constructor yields the legacy catalog; createPlotCatalogPanel is the route to
        // the non-legacy form.
        this(true);
    }

    
    /**
     * Order matters here: the lists are filled while the list widgets are still null, createUI
     * then builds the widgets around the already-populated models, and only then may
     * setPlottedVars touch the text field.
     */
    private PlotCatalogPanel(boolean legacyFormat) {

        fDocConfig = DocCenterDocConfig.getInstance();
        // The ancestor listener reloads doc panels and lists each time the panel is added to a
        // visible hierarchy, and disposes the doc panel when it is removed.
        addAncestorListener(new PanelAncestorListener(this));
        
        fLegacyPlotsOnly = legacyFormat;

        // Set the model state to be no selection model state.
        fModelState = ModelStateFactory.createNoSelectionModelState();
        // Fill the category model before the lists are created
        updateLists();
        // Must follow updateLists so that fCategoryList.setSelectedIndex(0) inside createUI finds
        // a category to select.
        createUI();
        if (fLegacyPlotsOnly) {
            // Clears the text field and the variable array and runs setVariableSelection, which
            // with no variables synchronously installs the no-selection state.
            setPlottedVars(null);
        }
        // Search typing waits 750 ms of quiet before actionPerformed runs doSearch;
        // setRepeats(false) makes it fire once per pause.
        fTimer = new Timer(750, this);
        fTimer.setRepeats(false);
    }

    /**
     * Utility method to create a PlotCatalogPanel that is not restricted to legacy plots.
     */
    static PlotCatalogPanel createPlotCatalogPanel(){    	
    	// Non-legacy catalogs keep the plotted-variables field enabled and wrap every leaf without
    	// a PlotSignature.
    	return new PlotCatalogPanel(false);
    }
    
    boolean getLegacyPlotCatalogType(){
    	return fLegacyPlotsOnly;
    }
    
    
    PlotTypeListModel getPlotTypeListModel() {
    	return fPlotTypeModel;
    }

    /**
     * Update the lists with metadata filtered on plottedVars metadata
     * and filtered on search string.
     *
     * Called from the constructor, when the panel is added and when the model state changes.
     */
    protected void updateLists()  {
        // Store the last selection.  If none, select the first item.
        String lastCategoryName = null;
        String lastPlotTypeID = null;
        // Clearing the category selection first makes PlotTypeListModel report size 0, so the
        // plot-type list does not index into a category array while the categories are being
        // replaced.
        if (fCategoryList != null && fCategoryList.getSelectedIndex() >= 0) {
          lastCategoryName = ( (Category) fCategoryList.getSelectedValue()).
              name;
          // Clear the selection before the model is rebuilt
          fCategoryList.clearSelection();
        }
        if (fPlotTypeList != null && fPlotTypeList.getSelectedValue() != null) {
          // Plot types are remembered by PlotInfo ID rather than by index, because rebuilding can
          // reorder or drop rows.
          lastPlotTypeID = ( (PlotInfo) (( (PlotCatalogSignature) fPlotTypeList.
                                          getSelectedValue()).
                                         getStateNode().getUserObject())).
              getID();
        }
        // Removes the plot-type selection listener as well, so emptying the list does not run doc
        // loading or notify external listeners; resetSelectionListeners adds it back below.
        clearPlotTypeList();

        List<Category> categories = new ArrayList<Category>();

        // With any non-empty search text, leaves sitting directly under the root are gathered into
        // a leading results category, followed by one category per non-empty subcategory.
        if (fCurrentSearchString != null && fCurrentSearchString.length() != 0) {

            // Get the catergorized items from the model state
            PlotCatalogSignature[] items = getCategorizedItems(fModelState, fLegacyPlotsOnly);
            if (items != null && items.length > 0) {
                // get leaf nodes
                String searchCategory = ModelStateFactory.getResourceString("PlotCatalogPanel", "SearchResults");
                // The results category comes first in the list, so selecting index 0 after a fresh
                // search shows the matches.
                Category cat = new Category(searchCategory, items);
                categories.add(cat);
            }
            // Now add the other categories

            for (int i = 0; i < fModelState.getChildCount(); i++) {
                // Only child nodes that allow children and have some are treated as categories
                // here; empty categories are left out.
                StateNode currentRoot = (StateNode) fModelState.getChildAt(i);
                if (currentRoot.getAllowsChildren() &&
                    currentRoot.getChildCount() > 0) {
                    items = getCategorizedItems(currentRoot, fLegacyPlotsOnly);

                    // If there are any leaf nodes that correspond to this selection, then add them as a category
                    if (items != null && items.length > 0) {
                        String category = (String) currentRoot.getUserObject();
                        // get leaf nodes
                        Category cat = new Category(category, items);
                        categories.add(cat);
                    }
                }
            }

        } else {

            // Without a search, only subcategories are shown; leaves hanging directly under the
            // root do not appear in any category.
            for (int i = 0; i < fModelState.getChildCount(); i++) {
                StateNode currentRoot = (StateNode) fModelState.getChildAt(i);
                // Reads the same child as currentRoot; the two expressions are interchangeable.
                if (fModelState.getChildAt(i).getAllowsChildren() &&
                    currentRoot.getChildCount() > 0) {

                    PlotCatalogSignature[] items =
                            getCategorizedItems(currentRoot, fLegacyPlotsOnly);
                    
                    // If there are any items that correspond to this selection, then add them as a category
                    if (items != null && items.length > 0) {
                        String category = (String) currentRoot.getUserObject();
                        // get rid of "MATLAB " from front of products part of list
                        if(category != null && category.startsWith("MATLAB ")){
                            // Seven is the length of the prefix being tested, so a category named
                            // "MATLAB Graphics" is listed as "Graphics". Search categories keep
                            // their full names.
                            category = category.substring(7);
                        }
                        Category cat = new Category(category, items);
                        categories.add(cat);
                    }
                }
            }
        }

        // Keeping the same names lets setCategories reuse the existing Category objects, which
        // preserves their identity in the list model.
        setCategories(categories);
        // The renderer settings must be current before contentsChanged triggers the repaint.
        fPlotCatalogCellRenderer.setVarNames(fPlottedVars);
        fPlotCatalogCellRenderer.setFilterString(fCurrentSearchString);
        fPlotCatalogCellRenderer.setLegacyStyle(fLegacyPlotsOnly);
        fPlotTypeModel.fireContentsChanged();
        if (fCategoryList != null)  {
            // Necessary when only the label of the plot type in the list is changed. Otherwise the list is not repainted.
            fPlotTypeList.repaint();
        }

        // Listeners go back on before reselection, so the setSelectedIndex calls below run the
        // normal selection handling and doc loading.
        resetSelectionListeners();

        // Re-select the last selection if non-null
        if (lastCategoryName != null) {
          // Restores the previous category by name. If that name is no longer present, nothing is
          // selected here, and the plot-type lookup below then sees an empty model.
          for (int i = 0; i < fCategoryModel.getSize(); i++) {
            String newCatName = ( (Category) fCategoryModel.getElementAt(i)).name;
            if (lastCategoryName.equals(newCatName)) {
              fCategoryList.setSelectedIndex(i);
              break;
            }
          }
        }
        else if (fCategoryList != null) {
          // Runs on the first population after the widgets exist, or when nothing was selected
          // before.
          fCategoryList.setSelectedIndex(0);
        }

        // Restores the previous plot type by ID within the newly selected category; if no row
        // matches, the list keeps whatever the category listener selected.
        if (lastPlotTypeID != null) {
          for (int i = 0; i < fPlotTypeModel.getSize(); i++) {

            PlotInfo info = (PlotInfo) ( ( (PlotCatalogSignature) fPlotTypeModel.getElementAt(i)).
                                        getStateNode().getUserObject());
            String id = info.getID();
            if (lastPlotTypeID.equals(id)) {
              fPlotTypeList.setSelectedIndex(i);
              break;
            }
          }
        }
        else if (fPlotTypeList != null) {
          // Skipped during construction because fPlotTypeList is still null.
          fPlotTypeList.setSelectedIndex(0);
        }
    }

    /**
     * Adds a new Category to the end of the list. If you need to replace an
     * existing lists of Categories call setCategories().
     * @param catName The name of the category.
     * @param types The plot types in the category.
     */
    protected void addCategory(String catName, PlotCatalogSignature[] types) {
        // The new category becomes selectable at once; unlike setCategories, nothing is compared
        // or replaced.
        fCategoryModel.addElement(new PlotCatalogPanel.Category(catName, types));
    }

    /**
     * Returns the names of all categories in this PlotCatalogPanel.
     * @return The list of category names or empty list if no categories.
     */
    private List<String> getCategoryNames() {
        // Reads fCategoryModel in index order, so the result can be compared element by element
        // with the list from getCategoryNamesFromList.
        List<String> result = new ArrayList<String>();

        for (int i = 0; i < fCategoryModel.size(); i++) {
        	String currentName = ((Category) fCategoryModel.get(i)).name; 
            result.add(currentName);
        }

        return result;
    }


    /**
     * Returns the names of all categories in the given list.
     * @param cats The new list of categories.
     * @return The list of category names or empty list if no categories.
     */
    private static List<String> getCategoryNamesFromList(List<Category> cats) {
        List<String> result = new ArrayList<String>();

        for (Category cat : cats) {
            result.add(cat.name);
        }

        return result;
    }

    /**
     * Replaces the categories in this PlotCatalogPanel with the given
     * list. If the names of the given categories are identical to the existing
     * ones, only the plot types of each existing category are replaced.
     * Otherwise the existing categories are discarded and the given list replaces them.
     * @param categories
     */
    protected void setCategories(List<Category> categories) {
        // Both name lists keep model order. For example, [Lines, Surfaces] against [Lines,
        // Surfaces] updates in place, while [Lines] against [Lines, Surfaces] rebuilds the model.
        List<String> existingCatNames = getCategoryNames();
        List<String> newCatNames = getCategoryNamesFromList(categories);

        // List.equals compares size, order and each name, so equal lists guarantee that
        // categories.get(i) matches model index i in the loop.
        if (newCatNames.equals(existingCatNames)) {
            // Replace the PlotTypes in each item
            for (int i = 0; i < fCategoryModel.size(); i++) {
            	// Only the plotTypes array is swapped, so the Category object in the model, and
            	// any selection pointing at it, stays the same.
            	Category currentCategory = (Category)fCategoryModel.get(i);
            	Category newCategory = categories.get(i);
                currentCategory.plotTypes = newCategory.plotTypes; 
            }
        } else {
            // clear fires a removal event to the category list, which is why updateLists has
            // already cleared its selection.
            fCategoryModel.clear();

            for (Category currentCategory : categories)  {
                 fCategoryModel.addElement(currentCategory);
            }
        }
    }

    MJList getPlotTypeList() {
      return fPlotTypeList;
    }

    MJList getCategoryList() {
      return fCategoryList;
    }

    /**
     * Answers whether the row under the mouse is enabled for the current variables; a point below
     * the last row still maps to the last row, because locationToIndex returns the closest index.
     */
    public boolean isClickedPlotEnabled(MouseEvent mouseEvent) {
        boolean enabled = true;
        int index = fPlotTypeList.locationToIndex(mouseEvent.getPoint());
        // locationToIndex returns -1 on an empty list, which holds no plot to enable.
        if (index < 0) {
            return false;
        }
        ListModel model = fPlotTypeList.getModel();
        PlotCatalogSignature sig = (PlotCatalogSignature) model.getElementAt(index);
        StateNode node = sig.getStateNode();
        // The enabled flag comes from the StateNode built by the model-state factory for the
        // current variables.
        if (!node.isEnabled()) {
            enabled = false;
        }
        return enabled;
    }



    /**
     * Builds both lists with their selection listeners, the variables field, the nested split
     * panes, the search box and the banner, and finally registers this panel for model-change
     * notifications.
     */
    protected void createUI() {
        // Categories
        this.fCategoryList = new MJList(fCategoryModel);
        this.fCategoryList.setCellRenderer(new CategoryCellRenderer());
        this.fCategoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // At this point the category model was already filled by the constructor's updateLists
        // call, so index 0 is normally valid.
        this.fCategoryList.setSelectedIndex(0);

        fCategoryListSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Only the final event of a selection gesture is handled, so each click triggers
                // doc loading once.
                if (e.getValueIsAdjusting())
                    return;

                int index = fCategoryList.getSelectedIndex();
                if (index < 0)
                    return;

                // If the newly selected category has no plot types, nothing is selected and
                // fCurrentSelection is left unchanged.
                if (fPlotTypeModel == null || fPlotTypeModel.getSize() <= 0)
                    return;

                // Tells the plot-type list its rows now come from a different category array.
                fPlotTypeModel.categorySelectionChanged(index);
                fPlotTypeList.setSelectedIndex(0);
                // The first plot type of the new category becomes the current selection, matching
                // setSelectedIndex(0) just above.
                PlotCatalogSignature currentSignature = (PlotCatalogSignature) fPlotTypeModel.getElementAt(0);

                // The doc pane is reloaded only when the PlotInfo object actually changes;
                // reselecting the same type, even from another category, does not reload it.
                if (currentSignature != null)
                    if (fCurrentSelection == null || fCurrentSelection.getStateNode().getPlotInfo() !=
                    		currentSignature.getStateNode().getPlotInfo()) {
                        showDocForCommand(currentSignature.getStateNode());
                    }

                // The panel's own state is updated before external listeners run, so they see the
                // new selection through getPlotType or getCurrentPlotInfo.
                fCurrentSelection = currentSignature;
              // External listeners are called for category changes too, with the category list's
              // event.
              for (ListSelectionListener listener : fListSelectionListeners) {
                listener.valueChanged(e);
              }
            }
      };
      this.fCategoryList.addListSelectionListener(fCategoryListSelectionListener);
      this.fCategoryList.setName("Category.List");



      // Plot Types in category

        this.fPlotTypeList = new MJList(fPlotTypeModel);
        // The shared renderer holds the hover and press state that the mouse listeners below feed
        // into it.
        this.fPlotTypeList.setCellRenderer(fPlotCatalogCellRenderer);
        this.fPlotTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.fPlotTypeList.setSelectedIndex(0);

        // Add a listener for the selection on this panel.
        fPlotTypeListSelectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting())
                    return;

                int index = fPlotTypeList.getSelectedIndex();
                if (index < 0) {
                    return;
                }
                // The index is within the selected category's plotTypes array, because the model
                // reads through the category selection.
                PlotCatalogSignature currentSignature = (PlotCatalogSignature) fPlotTypeModel.getElementAt(index);

                // Same identity test as in the category listener: compares PlotInfo references,
                // not IDs.
                if (currentSignature != null)
                    if (fCurrentSelection == null || fCurrentSelection.getStateNode().getPlotInfo() !=
                        currentSignature.getStateNode().getPlotInfo()) {
                        showDocForCommand(currentSignature.getStateNode());
                    }

                fCurrentSelection = currentSignature;
                for (ListSelectionListener listener : fListSelectionListeners) {
                  listener.valueChanged(e);
                }
            }

        };

      this.fPlotTypeList.addListSelectionListener(fPlotTypeListSelectionListener);
      this.fPlotTypeList.setName("PlotType.List");

      fPlottedVarsTF = new MJTextField();
      // In the legacy catalog the variables field is read-only; variables then come only through
      // setPlottedVars.
      fPlottedVarsTF.setEnabled(!fLegacyPlotsOnly);

      // Enter, focus loss and the key listener all funnel into finishTextEditing, which ignores
      // text it has already parsed.
      fPlottedVarsTF.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          finishTextEditing();
        }
      });
      fPlottedVarsTF.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent e) {
          finishTextEditing();
        }
      });
      fPlottedVarsTF.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER)
            finishTextEditing();
        }
      });

      fPlottedVarsTF.setName("PlottedVars.TextField");

      MJPanel plotVarPanel = new MJPanel(new BorderLayout(8, 8));
      plotVarPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));
      MJLabel plottedLabel = new MJLabel(PlotWidgetsResources.getBundle().getString(
          "PlotCatalog.label.plottedvariables"));
      plotVarPanel.add(plottedLabel, BorderLayout.WEST);
      plotVarPanel.add(fPlottedVarsTF, BorderLayout.CENTER);
      MJScrollPane categoryListPane = new MJScrollPane(fCategoryList);
      MJScrollPane plotTypeListPane = new MJScrollPane(fPlotTypeList);
      // Test runs suppress the doc pane entirely, which is why many later calls check
      // fPlotTypeDocPanel for null.
      if (!PlotCatalog.isSuppressDocForTesting()) {
          fPlotTypeDocPanel = new PlotTypeDocPanel(plotVarPanel);
      }

        // Set up the two nested split pane for discription and doc window
        fSmallSplitPane = new InvisibleSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
                categoryListPane, plotTypeListPane);
        MJPanel listPanel = new MJPanel(new BorderLayout(5, 5));
        listPanel.add(fSmallSplitPane, BorderLayout.CENTER);

        if (fPlotTypeDocPanel != null) {
            fBigSplitPane = new InvisibleSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, listPanel, fPlotTypeDocPanel);
        } else {
        	// for unit testing only
            fBigSplitPane = new InvisibleSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, listPanel, new MJPanel());
        }

        fSmallSplitPane.setBorder(null);
        fBigSplitPane.setBorder(null);

        // The search box text is read by doSearch; its listener below runs the search at once when
        // cleared or submitted, and through the timer while typing.
        fSearchBox = new SearchTextField(ModelStateFactory.getResourceString("PlotPickerPanel", "SearchMsg"));
        fIntelliHints = new SearchTextFieldIntelliHints(fSearchBox);
        fSearchBox.getComponent().setName("PlotCatelogPanel:fSearchBox");

        // search and searchCleared bypass the debounce timer; only incremental typing waits for
        // it.
        fSearchBox.addSearchTextFieldListener(new SearchTextField.Listener() {
            @Override
            public void search(String searchText) {
                doSearch();
            }

            @Override
            public void searchCleared() {
                doSearch();
            }

            @Override
            public void searchTextChanged(String searchText) {
                // Emptying the box cancels any pending timed search and restores the unfiltered
                // catalog at once.
                if (searchText == null || searchText.length() == 0) {
                    fTimer.stop();
                    doSearch();
                } else {
                    // Restarting on each keystroke pushes the search back by another 750 ms, so
                    // typing "surf" quickly runs one search, not four.
                    if (fTimer.isRunning()) {
                        fTimer.restart();
                    } else {
                        fTimer.start();
                    }
                }
            }
        });

        // Add the search box above the lists
        listPanel.add(fSearchBox.getComponent(), BorderLayout.NORTH);
        if (fPlotTypeDocPanel != null)
            fPlotTypeDocPanel.setMinimumSize(new Dimension(DOC_PANEL_MIN_WIDTH, 50));
        setLayout(new BorderLayout());
        add(fBigSplitPane, BorderLayout.CENTER);
        createBannerPanel();
        add(fBannerPanel, BorderLayout.NORTH);
        // Extra 50 pixels of width beyond the list's own preferred size, with the height fixed at
        // DEFAULT_HEIGHT.
        categoryListPane.setPreferredSize(new Dimension(fCategoryList.getPreferredSize().width + 50, DEFAULT_HEIGHT)); // locks in the panel height.


        // Add some buffer to the preferred size of the list for scrollbars
        plotTypeListPane.setPreferredSize(new Dimension(fPlotTypeList.getPreferredSize().width + 80, DEFAULT_HEIGHT));

        // Gives the doc pane a preferred width of 250 pixels at the same fixed height as the
        // lists.
        if (fPlotTypeDocPanel != null)
             fPlotTypeDocPanel.setPreferredSize(new Dimension(250, DEFAULT_HEIGHT));

        // Hover tracking goes to the renderer, which decides how rows under the pointer are drawn.
        fPlotTypeList.addMouseMotionListener(new MouseMotionAdapter() {
          public void mouseMoved(MouseEvent event) {
              fPlotCatalogCellRenderer.mouseMovedCallback(fPlotTypeList, event);
          }
        });
        
        fPlotTypeList.addMouseListener(new MouseAdapter() {
           public void mouseExited(MouseEvent event) { 
               fPlotCatalogCellRenderer.mouseMovedCallback(fPlotTypeList, event);
           }

           // A popup-trigger press shows the menu and does not arm the click; other presses set
           // the flag that mouseReleased consumes.
           public void mousePressed(MouseEvent event) { 
           	   // Set even for popup-trigger presses, so a later non-popup release still delivers a
           	   // click to the renderer.
           	   fMousePressedState = true;
               if (event.isPopupTrigger()) {
                   updatePopup(event);
                   fPopup.show(fPlotTypeList, event.getX(), event.getY());
               } else {
            	   fPlotCatalogCellRenderer.mousePressedCallback(fPlotTypeList, event);
               }
            }

           // Need to monitor on all platforms for mouse events that define popup menu, on some
           // platforms it is when we press on the element, on others it is when we release it.
           public void mouseReleased(MouseEvent event) {
               // The popup is checked on release as well because platforms differ in whether the
               // press or the release is the trigger.
               if (event.isPopupTrigger()) {
                   updatePopup(event);
                   fPopup.show(fPlotTypeList, event.getX(), event.getY());
                   return;
               }
			   // Only a release that follows a press in the list counts as a click; a drag that
			   // starts elsewhere and ends here does not.
			   if (fMousePressedState) {
			       fMousePressedState = false;
			       fPlotCatalogCellRenderer.mouseClickedCallback(PlotCatalogPanel.this, event);
			   }
               
			   // Refreshes the hover state after the click so the row under the pointer is redrawn
			   // correctly.
			   fPlotCatalogCellRenderer.mouseMovedCallback(fPlotTypeList, event);
          }
        
        });
        
        // Registration pairs with cleanup, which removes the listener; without cleanup the factory
        // keeps a reference to this panel.
        ModelStateFactory.addModelChangeListener(this);
    }

    boolean hasDocPanel() {
        return fPlotTypeDocPanel != null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Stopped first so that a search already forced by the box listener is not run again by
        // the timer.
        fTimer.stop();
        doSearch();
    }

    private void doSearch() {
        // Trimmed so that leading or trailing spaces do not count toward the length thresholds
        // used later.
        String searchString = fSearchBox.getSearchText().trim();
        // Clears both models with their listeners detached, so the old rows vanish without
        // triggering selection handling.
        clearLists();
        fCurrentSearchString = searchString;
        // The search string is applied through the same path as a variable change, so filtering
        // and variable checks are redone together.
        setVariableSelection();

        // Only searches longer than two characters become suggestion hints.
        if (searchString != null && searchString.length() > 2)
            fIntelliHints.addCurrentTextAsHint();
    }

    void setDefaultSliderLocation(Dimension fullSize) {
        // For a width of 800 the outer divider goes to 400 and the inner one to 200, so categories
        // and plot types share the left half.
        fBigSplitPane.setDividerLocation(fullSize.width / 2);
        fSmallSplitPane.setDividerLocation(fullSize.width / 4);
    }

    private void clearLists() {
        clearPlotTypeList();
        // The listener is removed before removeAllElements so the emptied selection does not run
        // the category logic.
        if (fCategoryList != null)
            fCategoryList.removeListSelectionListener(fCategoryListSelectionListener);
        // Removes the categories themselves; clearPlotTypeList has already nulled
        // fCurrentSelection.
        fCategoryModel.removeAllElements();
    }

    private void clearPlotTypeList() {
        // Nulling it here makes the next selection count as a change, so its documentation is
        // shown.
        fCurrentSelection = null;
        if (fPlotTypeList != null)
            fPlotTypeList.removeListSelectionListener(fPlotTypeListSelectionListener);
        // The plot-type model reads through the category selection, but this still clears any rows
        // stored in the DefaultListModel itself.
        fPlotTypeModel.removeAllElements();
    }

    /*
     * Implement IPlotModelChangeListener
     */
    public void modelChanged(Object source) {
        // Any change reported by the model-state factory triggers a full rebuild for the current
        // variables and search text.
        setVariableSelection();
    }

    String getPlottedVarString() {
        return fPlottedVarsString;
    }

    /**
     * RE-scan the list of variables to determine if all are still valid, and
     * update the catalog of plot types.  This is also called if search data changes.
     */
    private void setVariableSelection() {
        // The worker is created once and reused, so its running state tells later calls whether a
        // rebuild is in flight.
        if (fWorker == null) {
            fWorker = new ModelStateFactory.InterruptibleMatlabWorker() {
              public void runOnAWTEventDispatchThread(Object retStuff) {
                  // A request arrived during the run just finished, so it runs again with the
                  // latest variables and search string instead of showing these results.
                  if (fIsTableUpdateQueued) {
                      fIsTableUpdateQueued = false;
                      start();
                  } else {
                      // Lets the worker be started again before the lists are refreshed from the
                      // fModelState it just wrote.
                      reset();
                      updateLists();
                  }
              }

              public Object runOnMatlabThread() {
                   try {
                     // Also stores the result in fModelState, which updateLists reads once the
                     // event-thread half runs.
                     fModelState = (StateNode) updateModelState(this);
                     return fModelState;

                  } catch (Exception ex) {
                      Log.log(ex.toString());
                  }
                  // On failure the event-thread half still runs, and updateLists rebuilds from
                  // whatever fModelState holds.
                  return null;
              }
            };
        }

        // Empty, null or blank first variables all mean no selection; for example {" "} goes this
        // way, while {"x", ""} does not.
        if (fPlottedVars == null || fPlottedVars.length == 0 ||
            fPlottedVars[0] == null || fPlottedVars[0].trim().length() == 0) {

          // Interrupts any running rebuild, and setNoSelectionState then installs its state
          // synchronously on this thread.
          if (fWorker.isRunning()) {
            fWorker.interrupt();
          }
          setNoSelectionState();

        } else {
            // The interrupted run ends through its callback, which sees the queued flag and starts
            // a fresh run.
            if (fWorker.isRunning()) {
                fWorker.interrupt();
                fIsTableUpdateQueued = true;
            } else {
                // Starting is deferred to the event thread; the running check is repeated there
                // because another request may have started the worker in the meantime.
                SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    if (!fWorker.isRunning()) {
                      fWorker.start();
                    } else
                      fIsTableUpdateQueued = true;
                  }
                });
            }
        }
    }

    private void setNoSelectionState() {
      // One-character searches are not applied to the no-selection state, matching the
      // two-character threshold in updateModelState.
      if (fCurrentSearchString == null || fCurrentSearchString.length() < 2) {
        fModelState = ModelStateFactory.createNoSelectionModelState();
      } else {
          fModelState = ModelStateFactory.createModelStateForSearch(ModelStateFactory.
              createNoSelectionModelState(), fCurrentSearchString);
      }
      updateLists();
    }


    /**
     * Builds the model state for the plotted variables and the current search string.
     * Runs on the MATLAB thread.
     * @param worker InterruptibleMatlabWorker
     * @return StateNode
     */
    Object updateModelState(ModelStateFactory.InterruptibleMatlabWorker worker) {
        // The exist calls below go through MATLAB on the calling thread, so this must only run on
        // the MATLAB thread.
        assert (NativeMatlab.nativeIsMatlabThread());

        boolean varNotFound = false;

        // Every variable is checked; the first one missing from the workspace ends the loop.
        for (String s : fPlottedVars) {
          try {
            // Chop any indexing

            String var = s.replaceAll("\\(.*\\)", "").trim();
            // Indexing is stripped from the first opening to the last closing parenthesis, so
            // "a(2:3)" is checked as "a" and "s.f(1).g" as "s.f"; only the base name reaches
            // exist.
            double[] ret = (double[]) Matlab.mtFeval("exist", new Object[] {var,
                                                     "var"}, 1);
            // Invalid var if exist doesn't return 1.
            if (ret == null || ret.length != 1 || ret[0] <= .5) {
              // Any value of 0.5 or below counts as missing, including a null or wrongly sized
              // result.
              varNotFound = true;
              break;
            }
          } catch (Exception ex) { varNotFound = true; break; }
        }
        // error case, particularly for indexing.
        if (varNotFound) {
          // A missing variable falls back to the unfiltered no-selection tree, optionally filtered
          // by search text.
          fModelState = ModelStateFactory.createNoSelectionModelState();
          if (fCurrentSearchString != null && fCurrentSearchString.length() >= 2) {
            fModelState = ModelStateFactory.createModelStateForSearch(fModelState,
                fCurrentSearchString);
          }
          // Set the variable based enabled state of all leaves
          for (int i = 0; i < fModelState.getChildCount(); ++i) {
              // Leaves directly under the root are flagged themselves; subcategories have their
              // children flagged instead.
              StateNode root = (StateNode) fModelState.getChildAt(i);
              if (!root.getAllowsChildren() || root.getChildCount() == 0) {
                  root.setEnabledByUnswappedVariables(true);
                  // Swapped-argument plotting is allowed only when exactly two variables were
                  // given.
                  root.setEnabledBySwappedVariables(fPlottedVars.length == 2);
              } else {
                  for (int j = 0; j < root.getChildCount(); ++j) {
                      StateNode node = (StateNode) root.getChildAt(j);
                      node.setEnabledByUnswappedVariables(true);
                      node.setEnabledBySwappedVariables(fPlottedVars.length == 2);
                  }
              }
          }
          return fModelState;
        }

        // Always filter on search string
        if (fCurrentSearchString != null && fCurrentSearchString.length() >= 2)  {
            // The tree is first built for the variables, possibly being interrupted through the
            // worker, and then filtered; a null tree yields null without filtering.
            fModelState = ModelStateFactory.createModelState(fPlottedVars, worker);
            if (fModelState != null)
                return ModelStateFactory.createModelStateForSearch(fModelState, fCurrentSearchString);
            else return null;
        }

        // else create a model state with PLOTTEDVARS.
        if (fPlottedVars != null && fPlottedVars.length > 0) {
            // The guard is true whenever this point is reached with variables set; the else branch
            // covers a null or empty array.
            fModelState = ModelStateFactory.createModelState(fPlottedVars, worker);
            return fModelState;
        } else {
          fModelState = ModelStateFactory.createNoSelectionModelState();
          return fModelState;
        }
    }

    /**
     * Private helper to build a list of plot types for a given category
     *
     * @param root -the category to look through
     * @param legacyCatalog -whether to create the appropriate catalog object for the selected list.
     * @return The array of plot types.
     */
    private static PlotCatalogSignature[] getCategorizedItems(StateNode root, boolean legacyCatalog) {
        // Returns the leaves directly under root in child order, each wrapped in a
        // PlotCatalogSignature.
        ArrayList<PlotCatalogSignature> itemsInCategory = new ArrayList<PlotCatalogSignature>();

        for (int j = 0; j < root.getChildCount(); j++) {
            // Children that are non-empty subcategories are skipped, so only leaves and empty
            // nodes are wrapped.
            if (root.getChildAt(j).getAllowsChildren() &&
                root.getChildAt(j).getChildCount() > 0) {
                continue;
            }

            // The legacy catalog keeps only entries whose category and leaf are unowned or owned
            // by the product ID "matlab", and only those with a known PlotSignature.
            if (legacyCatalog) {
                // This filters out 3rd party plots for which we
                // are unable to successfully create a PlotSignature.
                if ( root.getProductID() == null || "matlab".equalsIgnoreCase(root.getProductID())) {
                    StateNode child = (StateNode) root.getChildAt(j);
                    PlotInfo plotInfo = (PlotInfo) child.getUserObject();
                    if (plotInfo != null && ( (child.getProductID() == null) || "matlab".equalsIgnoreCase(child.getProductID())) ) {
                        // Plot types whose function name and ID have no metadata signature are
                        // left out of the legacy list entirely.
                        PlotSignature signature = PlotMetadata.getPlotSignature(plotInfo.getFunctionName(), plotInfo.getID());
                        if (signature != null) {
                            itemsInCategory.add(PlotCatalogSignature.createPlotCatalogSignature((StateNode) root.getChildAt(j), signature));
                        }
                    }
                }

            } else {
                // Non-legacy entries carry no PlotSignature, so getPlotType returns null for them.
                itemsInCategory.add(PlotCatalogSignature.createPlotCatalogSignature((StateNode) root.getChildAt(j)));
            }
        }
        // An empty array rather than null comes back when nothing qualifies, and callers then drop
        // the category.
        return itemsInCategory.toArray(new PlotCatalogSignature[itemsInCategory.size()]);
    }

    /**
     * @return The plotSignature of the currently selected PlotType
     */
    public PlotSignature getPlotType() {
        // Null when nothing is selected, and also for non-legacy entries, which carry no
        // signature.
        return (fCurrentSelection != null) ? fCurrentSelection.getPlotSignature() : null;
    }

    /**
     * Package-private to allow unit-tests to reach.
     *
     * @return PlotInfo  of the currently selected plot type
     */
    PlotInfo getCurrentPlotInfo() {
        // Returns null if nothing is selected or if the node's user object is not a PlotInfo.
        if (fCurrentSelection == null) {
            return null;
        } else {
            StateNode node = fCurrentSelection.getStateNode();
            return node != null && node.getUserObject() instanceof PlotInfo ? (PlotInfo) node.getUserObject() : null;
        }
    }

    public void cleanupSplitPanes() {

        // If the right component of a split pane is perfectly 0 wide, set the divider to reasonable size
        if ((int) fSmallSplitPane.getRightComponent().getSize().getWidth() == 0) {
            // A zero-width plot-type pane is pushed open to PLOT_TYPE_PANEL_MIN_WIDTH, which is
            // 100 pixels.
            fSmallSplitPane.setDividerLocation(PLOT_TYPE_PANEL_MIN_WIDTH);
        }

        Component bigRight = fBigSplitPane.getRightComponent();
        if (bigRight != null && (int) bigRight.getSize().getWidth() == 0) {
            // The doc pane gets room by putting the outer divider at 200 pixels.
            fBigSplitPane.setDividerLocation(200);
        }
    }

    public void setPlottedVars(String[] vars) {
        // Stored before the text field is updated; the field is only display, and
        // finishTextEditing parses it back on edits.
        fPlottedVars = vars;
        if (vars == null) {
            fPlottedVarsString = "";
            fPlottedVarsTF.setText("");
        } else {
            // Joins with ", ", so {"x", "y"} is shown as "x, y".
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < vars.length; i++) {
                result.append(vars[i]);
                if (i < vars.length - 1) {
                    result.append(", ");
                }
            }
            fPlottedVarsString = new String(result);
            fPlottedVarsTF.setText(fPlottedVarsString);
        }
        // Triggers the model rebuild, asynchronously when variables are present and synchronously
        // when none are.
        setVariableSelection();
    }

    class Category {

        /**
         * A named group of plot types; plotTypes is public and mutable because setCategories swaps
         * it in place.
         */
        Category(String category, PlotCatalogSignature[] types) {
            name = category;
            plotTypes = types;
        }

        @Override
        public String toString() {
          return name;
        }

        public String name;

        public PlotCatalogSignature[] plotTypes;
    }

    class CategoryListModel extends DefaultListModel {
    }

    class PlotTypeListModel extends  DefaultListModel {
        /**
         * Reference to the category model whose selected element supplies this model's rows.
         */
        protected CategoryListModel categoryModel;

        PlotTypeListModel(CategoryListModel model) {
            categoryModel = model;
        }

        @Override
        public Object getElementAt(int index) {
            // Need to check for no selection on the list.
            if (fCategoryList.getSelectedIndex() < 0) {
                return null;
            }
            // The index refers to the selected category's plotTypes array; the DefaultListModel
            // storage is not consulted.
            Object obj = categoryModel.get(fCategoryList.getSelectedIndex());
            // Anything but a Category in the category model yields null rows.
            return ((obj instanceof Category) ? ((Category)obj).plotTypes[index] : null);
        }

        /**
         * Fires the event to repaint the list.
         * Called from updateLists.
         */
        void fireContentsChanged()  {
            // Does nothing before createUI or while no category is selected.
            if (fCategoryList == null || fCategoryList.getSelectedIndex() < 0) {
                return;
            }
            Object obj = categoryModel.get(fCategoryList.getSelectedIndex());
            if (obj instanceof Category) {
                // Reports every row of the selected category as changed; for a category with 5
                // types that is rows 0 to 4.
                fireContentsChanged(this, 0, ((Category)obj).plotTypes.length - 1);
            }
        }

        /**
         * Returns the size of the inner plot type list for the selected category.
         */
        public int getSize() {
            // Zero before the list widget exists, with no categories, or with no selected
            // category, which the list then shows as empty.
            if (fCategoryList == null || categoryModel.isEmpty()) {
                return 0;
            }

            int index = fCategoryList.getSelectedIndex();
            if (index < 0) {
                return 0;
            }

            Object obj = categoryModel.get(index);
            return ((obj instanceof Category) ? ((Category) obj).plotTypes.length : 0);
        }


        /**
         * Takes the category index explicitly, as the category selection listener supplies it.
         */
        public void categorySelectionChanged(int index) {
            // fires an event to repaint the PlotTypeList when category changes.
            Object obj = categoryModel.get(index);
            // An empty category gives the range 0 to -1.
            if (obj instanceof Category) {
                fireContentsChanged(this, 0, ((Category) obj).plotTypes.length - 1);
            }
        }

    }

    private void resetSelectionListeners() {
		// Register the selection listeners of both lists again.
		if (fPlotTypeList != null) {
			// Removing before adding keeps each listener registered exactly once even when this
			// runs without a prior removal.
			fPlotTypeList.removeListSelectionListener(fPlotTypeListSelectionListener);
			fPlotTypeList.addListSelectionListener(fPlotTypeListSelectionListener);
		}
		if (fCategoryList != null) {
			fCategoryList.removeListSelectionListener(fCategoryListSelectionListener); 
            fCategoryList.addListSelectionListener(fCategoryListSelectionListener);
		}
	}

    protected void finishTextEditing() {
        // Parses the text field into fPlottedVars, splitting only at separators outside any
        // grouping brackets.
        String newValue = fPlottedVarsTF.getText();
        // Reached twice for one edit when both the Enter key and the action listener fire; the
        // second call returns here.
        if (newValue.equals(fLastTextEdit)) {
            return;
        }
        fLastTextEdit = newValue;
        // The displayed string is kept as typed, while fPlottedVars receives the parsed pieces.
        fPlottedVarsString = newValue;
        // Split the variable string into its parts.
        Tokenizer tokenizer = TokenizerFactory.getMTokenizer();
        // The text is trimmed before tokenizing, but pieces are cut from the untrimmed string by
        // the token offsets.
        Tokenizer.TokenInfo[] tokens = tokenizer.tokenize(newValue.trim());
        ArrayList<String> args = new ArrayList<String>();
        // Tokenize the input string.
        //
        int parenCount = 0;
        int bracketCount = 0;
        int curlyCount = 0;
        int pos = 0;
        // The grouping counters track nesting depth; the first group of cases adjusts them for
        // each opening and closing token.
        for (Tokenizer.TokenInfo token : tokens) {
            // These token IDs are tied to the tokenizer from TokenizerFactory.getMTokenizer, and
            // changing the tokenizer would change what each case matches.
            switch (token.getTokenID().getNumericID()) {
            case 52: parenCount++; break;
            case 53: parenCount--; break;
            case 54: bracketCount++; break;
            case 55: bracketCount--; break;
            case 56: curlyCount++; break;
            case 57: curlyCount--; break;
            }
            // Use the arguments separated by commas that are outside of all grouping
            // characters.
            if ((token.getTokenID().getNumericID() == 51) &&
                    (parenCount == 0) && (bracketCount == 0) && (curlyCount == 0)) {
                // For "x, y(1,2)" the split happens only at the first separator, because the one
                // inside the parentheses is at depth 1; this gives "x" and then " y(1,2)".
                String arg = newValue.substring(pos, token.getOffset());
                args.add(arg);
                // Moves the cut point past the separator token so it is not included in the next
                // piece.
                pos = token.getOffset() + token.getLength();
            }
        }
        // Adds the text after the last top-level separator; with no separators the whole string
        // becomes a single variable.
        if (pos < newValue.length()) {
            args.add(newValue.substring(pos));
        }
        // Pieces keep their surrounding spaces; updateModelState trims them before checking
        // existence.
        fPlottedVars = args.toArray(new String[args.size()]);
        setVariableSelection();
    }


    void cleanup() {
        // Pairs with the registration at the end of createUI; the doc panel is then disposed if
        // one exists.
        ModelStateFactory.removeModelChangeListener(this);
        if (fPlotTypeDocPanel != null)
            fPlotTypeDocPanel.dispose();
    }

    boolean isCurrentPlotEnabled() {
      // False when nothing is selected; otherwise the selected node's enabled flag for the current
      // variables.
      return fCurrentSelection != null &&
            fCurrentSelection.getStateNode().isEnabled();
    }

    /**
     * Listeners are called from the selection listeners after the panel's own state has been
     * updated.
     */
    public synchronized void addListSelectionListener(ListSelectionListener listener) {
      fListSelectionListeners.add(listener);
    }

    public synchronized void removeListSelectionListener(ListSelectionListener listener) {
      fListSelectionListeners.remove(listener);
    }

   /**
     * Shows the documentation of the given plot type in the doc panel.
     * @param stateNode
     */
    protected void showDocForCommand(StateNode stateNode) {
      // No doc lookup happens in tests or when documentation is not installed.
      if (PlotCatalog.isSuppressDocForTesting() ||
          !HelpUtils.isDocInstalled()) {
        return;
      }
       // The updater is created once and keeps the legacy flag the panel had at that time.
       if (fHelpPanelUpdater == null) {
        fHelpPanelUpdater = new HelpPanelUpdater();
        fHelpPanelUpdater.setLegacyPlotsOnly(fLegacyPlotsOnly);
      }
      // A doc panel without a help panel is skipped; the updater itself does not check this.
      if (fPlotTypeDocPanel != null && fPlotTypeDocPanel.getHelpPanel() != null) {
        // Update the PlotTypeDocPanel.
        fHelpPanelUpdater.start(fPlotTypeDocPanel, stateNode, fCurrentSearchString);
      }
    }

    /**
     * @param index <code>int</code>
     * @return catalog signature at index or null if none.
     */
    private PlotCatalogSignature getPlotCatalogSignatureAt(int index) {
        // A negative index, as from an empty selection, yields null without reading the model.
        if (index < 0) {
            return null;
        }
        Object obj = fPlotTypeModel.getElementAt(index);
        // Non-signature elements are treated as no selection rather than causing a cast failure.
        if (obj == null || !(obj instanceof PlotCatalogSignature)) {
            return null;
        }
        return (PlotCatalogSignature)obj;
    }

    /**
     * @return catalog signature for the selected row or null if none.
     */
    private PlotCatalogSignature getSelectedPlotCatalogSignature() {
        // The popup actions rely on this, and updatePopup selects the clicked row first so it
        // points at that row.
        return getPlotCatalogSignatureAt(fPlotTypeList.getSelectedIndex());
    }

    /**
     * @param index <code>int</code>
     * @return state node at the specified index or null if none.
     */
    private StateNode getStateNodeAt(int index) {
        PlotCatalogSignature sig = getPlotCatalogSignatureAt(index);
        if (sig == null) { 
            return null;
        }
        return sig.getStateNode();
    }

    /**
     * @param index <code>int</code>
     * @return catalog info at the specified row or null if none.
     */
    private PlotInfo getPlotInfoAt(int index) {
        StateNode node = getStateNodeAt(index);
        if (node == null) { 
            return null;
        }
        Object obj = node.getUserObject();
        // The node's user object is normally a PlotInfo; anything else gives null, and the actions
        // then do nothing.
        if (obj != null && obj instanceof PlotInfo) {
            return (PlotInfo)obj;
        }
        return null;
    }

    /**
     * @return catalog info for the selected row or null if none.
     */
    private PlotInfo getSelectedPlotInfo() {
        return getPlotInfoAt(fPlotTypeList.getSelectedIndex());
    }

    private void updatePopup(MouseEvent event) {
        // Any point, even below the last row, maps to the closest row, so the menu acts on that
        // row.
        int index = fPlotTypeList.locationToIndex(event.getPoint());
        StateNode node = getStateNodeAt(index);
        if (index < 0 || node == null) {
            return;
        }
        // Selecting the row makes the Execute and Insert actions, which read the selection, apply
        // to the row that was clicked.
        fPlotTypeList.setSelectedIndex(index);

        if (fPopup == null) {
            fPopup = new MJPopupMenu();
        }
        // The menu is rebuilt for every trigger so the Execute item's enabled state matches the
        // clicked row.
        fPopup.removeAll();
        ExecuteAction executeAction = new ExecuteAction();
        MJMenuItem  executeItem = new MJMenuItem (executeAction);
        // Execute is disabled for plot types the current variables cannot satisfy; Insert is left
        // enabled.
        executeItem.setEnabled(node.isEnabled());
        fPopup.add(executeItem);
        InsertAction insertAction = new InsertAction();
        fPopup.add(insertAction);
    }

    private static String getSelectionMessageHtml(String message){
    	 // Single quotes become double quotes because this HTML ends up inside a single-quoted
    	 // JavaScript string in getJavaScriptForPostProcess.
    	 message = message.replaceAll("'", "\"");
         // The warning icon is loaded from the installation's icon folder and turned into a file
         // URL for the img tag.
         String warnImagePath = HTMLUtils.getURLStringFromFile(new File(Matlab.matlabRoot() + "/toolbox/matlab/icons/dialog_warning_16.png"));
         String messageForSelection = ModelStateFactory.getResourceString("PlotPickerPanel", "ReqInputs");
         // Builds a two-row table: the icon and a fixed prompt on top, and the rule description in
         // bold below.
         return "<table style=\"border-style:1px solid #ccc\"" +
                 " width=100% cellspacing=\"0\" ><tr><td><table " +
                 "style=\"border-style:1px solid #ccc\" width=100%" +
                 " cellspacing=\"0\" cellpadding = \"1\" " +
                 "style=background-color:#FFFFFF>" +
                 " <COL width=20 align=left> " +
                 "<tr><td width=\"20\"> <img src=" + warnImagePath + "></td>" +
                 "<td>" + messageForSelection + "</td></tr>" +
                 "<tr><td td width=25></td><td>" + "<b>" + message + "</b>" + "</td></tr>" +
                 "</table></td></tr></table>";
    }
    
    class InvisibleSplitPane extends MJSplitPane {

        public InvisibleSplitPane(int orientation, boolean continuousLayout, Component leftComponent, Component rightComponent) {
            // Both catalog split panes use this class so the dividers are drawn without a border.
            super(orientation, continuousLayout, leftComponent, rightComponent);

            // If the split pane is UI has a BasicSplitPaneUI, we should be able to set its
            // border to null.
            if (getUI() instanceof BasicSplitPaneUI) {
                // Only the basic UI exposes its divider this way; other UIs keep their default
                // divider border.
                BasicSplitPaneUI ui = (BasicSplitPaneUI) getUI();
                Component divider = ui.getDivider();
                ((BasicSplitPaneDivider) divider).setBorder(null);
            }
        }

    }

    class CategoryCellRenderer implements ListCellRenderer {

        /**
         * One label instance is reused for every category row, so each call must reset its colors
         * and style ranges.
         */
        StyledLabel iStyledLabel = new StyledLabel();

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Reads the element from the model by index rather than using the value argument.
            Object obj = list.getModel().getElementAt(index);
            iStyledLabel.setText((obj != null ? obj.toString() : ""));
            
            // Opaque, so the background colors set below are actually painted.
            iStyledLabel.setOpaque(true);
            if (isSelected){
                // Focused selections use the look-and-feel colors; unfocused ones end with
                // SELECTION_COLOR and FOREGROUND_COLOR.
                if (list.hasFocus()) {
                    iStyledLabel.setBackground(UIManager.getColor("List.selectionBackground"));
                    iStyledLabel.setForeground(UIManager.getColor("List.selectionForeground"));
                } else {
                    iStyledLabel.setBackground(Color.white);
                    iStyledLabel.setForeground(Color.black);
                    iStyledLabel.setBackground(SELECTION_COLOR);
                    iStyledLabel.setForeground(FOREGROUND_COLOR);
                }
            } else {
                // High-contrast mode draws unselected rows white on black.
                if (sIsHighContrast) {
                    iStyledLabel.setBackground(Color.black);
                    iStyledLabel.setForeground(Color.white);
                } else {
                    iStyledLabel.setBackground(Color.white);
                    iStyledLabel.setForeground(Color.black);
                }
            }

            // With a search string, there is only one category.  When it is a main category, identify as white.
            // When it is a subcategory, then identify as a darker category.
            if (!isSelected) {
                if (value instanceof String) {
                    setBackground(new Color(210, 210, 210));
                } else {
                    setBackground(Color.white);
                }
                // Only unselected rows get search-term highlighting; selected rows have their
                // style ranges cleared.
                hilight();
            }
            else{
                iStyledLabel.clearStyleRanges();
            }

            return iStyledLabel;
        }

         protected void hilight() {
            // Highlighting starts at two characters; the search is split on single spaces, so "bar
            // 3" highlights both "bar" and "3".
            if (fCurrentSearchString != null && fCurrentSearchString.trim().length() > 1) {
                StyleRange[] ranges = PlotPickerRenderer.createHiLightedStyleRanges(iStyledLabel.getText(), fCurrentSearchString.split(" "),
                         iStyledLabel.getFont().getStyle(), iStyledLabel.getForeground());
                iStyledLabel.setStyleRanges(ranges);
            } else {
                iStyledLabel.clearStyleRanges();
            }
        }



    }

    class HelpPanelUpdater {


        /**
         * The fields read by update; start writes them together through setState and update reads
         * a consistent snapshot through getState.
         */
        private volatile String iCurrentSearchString;

        private volatile StateNode iStateNode;

        private volatile PlotTypeDocPanel iDocPanel;

        /**
         * True while a lookup thread or page load is in progress; it is cleared by resetRunState,
         * the post-process callback or pageInfoChanged.
         */
        private volatile boolean iIsRunning = false;

        private Thread iThread;

        /**
         * Set when start is called during a run; the run then restarts with the latest state
         * instead of finishing.
         */
        private volatile boolean iRunRequestPending = false;

        private boolean iLegacyPlotsOnly = false;

        /**
         * Returns node, panel and search string in that order; callers read them by those
         * positions.
         */
        private synchronized ArrayList<Object> getState(){
        	ArrayList<Object> sharedState = new ArrayList<Object>();
        	sharedState.add(iStateNode);
        	sharedState.add(iDocPanel);
        	sharedState.add(iCurrentSearchString);
        	return sharedState;
        }

        /**
         * Synchronized with getState so a reader never sees the node of one request with the panel
         * of another.
         */
        private synchronized void setState(StateNode node, PlotTypeDocPanel docPanel, String filterString){
        	iStateNode = node;
        	iDocPanel = docPanel;
        	iCurrentSearchString = filterString;
        }

        void setLegacyPlotsOnly(boolean legacyPlotsOnly){
        	iLegacyPlotsOnly = legacyPlotsOnly;
        }

        /**
         * Called when a lookup ends without loading a page: runs again if a request is pending,
         * otherwise marks the updater idle.
         */
        private void resetRunState() {
        	if (iRunRequestPending) {
        		iRunRequestPending = false;
        		restart();
        	} else {
        		iIsRunning = false;
        	}
        }

        /**
         * Runs on its own thread. It finds the doc URL for the node, then hands the load to the
         * event thread, unless a newer request has arrived meanwhile.
         */
        private void update() {
        	ArrayList<Object> sharedState = getState();
        	StateNode stateNode = (StateNode) sharedState.get(0);
        	final PlotTypeDocPanel docPanel = (PlotTypeDocPanel) sharedState.get(1);
    		String currentSearchString = (String) sharedState.get(2);
       		// The stored node is expected to hold a PlotInfo; its function name is the
       		// documentation topic.
       		PlotInfo info = (PlotInfo) stateNode.getUserObject();
            String helpTopic = info.getFunctionName();
            // A plot type without a function name has no page, so the run ends here.
            if (helpTopic == null || helpTopic.length() == 0) {
            	resetRunState();
            	return;
            }

            // The action-specific URL is tried first; the reference page lookup is the fallback.
            Url actionUrl = PlotActionHandler.getURLForAction(info, true);
            if (actionUrl == null) {
            	// Fall back to the reference page of the function
            	actionUrl = getDocCenterReferencePageUrl(helpTopic);
            }
            // With neither URL found, nothing is loaded and the updater becomes idle or runs a
            // pending request.
            if (actionUrl == null) {
            	resetRunState();
            	return;
            }
            final Url url = actionUrl;

            // Bypass storing disabled message if we're using the legacy plot catalog.
            String disabledMsg = null;
            // The warning message is added only for disabled plot types, and never in the legacy
            // catalog.
            if (!(stateNode.isEnabled() || iLegacyPlotsOnly)) {
            	disabledMsg = getSelectionMessageHtml(info.getRuleDescription());
            }
            // save the final disabledMessage to avoid scoping complexities in
            // the anonymous Runnable below
            final String finalDisabledMessage = disabledMsg;

            // The help panel is changed only on the event thread.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // A request that arrived during the lookup wins, and this URL is dropped
                    // without being shown.
                    if(iRunRequestPending) {
                        iRunRequestPending = false;
                        restart();
                    }
                    else {
                        // The callback clears iIsRunning only when the page does not need
                        // reloading; after a reload, pageInfoChanged clears it instead.
                        postProcessPage(docPanel, url, finalDisabledMessage, new Runnable() {
                            public void run() {
                                iIsRunning = false;
                            }
                        });
                    }
                }
            });

        }

        /**
         * Starts a new thread for each run; the previous thread reference is replaced.
         */
        private void restart(){
        	iThread = new Thread(new Runnable(){
        		public void run() {
        			update();
        		}
        	});
        	// Marked as running before the thread starts, so a start call arriving meanwhile is
        	// queued rather than launching a second thread.
        	iIsRunning = true;
        	iThread.start();
        }

        /**
         * The state is stored first so that a queued request, when it restarts, uses these newest
         * values.
         */
        void start(PlotTypeDocPanel docPanel, StateNode stateNode, String searchString) {
        	setState(stateNode, docPanel, searchString);
        	// Only one lookup thread is active at a time; further requests collapse into one
        	// pending rerun with the latest state.
        	if (iIsRunning) {
        		iRunRequestPending = true;
        	} else {
        		restart();
        	}
        }

    }

    static class PlotCatalogSignature {

        /**
         * Node the row represents; its user object supplies the name and label.
         */
        private StateNode fStateNode;

        /**
         * Passed to the Execute and Insert actions to choose swapped argument order; it starts
         * false and nothing here sets it.
         */
        private boolean fSwapped = false;

        /**
         * Set only for legacy entries; null otherwise.
         */
        private PlotSignature fPlotSignature;

        /**
         * Create a PlotCatalogSignature using the provided plot state node only.
         *
         * @param node the plot state node.
         */
        public PlotCatalogSignature(StateNode node) {
            fStateNode = node;
        }

        /**
         * Create a PlotCatalogSignature using the provided plot state node and signature.
         *
         * @param node the plot state node.
         * @param signature plot signature
         */
        public PlotCatalogSignature(StateNode node, PlotSignature signature) {
            fStateNode = node;
            fPlotSignature = signature;
        }

        static PlotCatalogSignature createPlotCatalogSignature(StateNode node, PlotSignature signature) {
            return new PlotCatalogSignature(node, signature);
        }

        static PlotCatalogSignature createPlotCatalogSignature(StateNode node) {
            return new PlotCatalogSignature(node);
        }


        PlotSignature getPlotSignature() {
            return fPlotSignature;
        }

        StateNode getStateNode() {
            return fStateNode;
        }

        boolean isSwapped() {
            return fSwapped;
        }

        void setSwapped(boolean swapped) {
            fSwapped = swapped;
        }

        /**
         * @return plot function name (maybe null in some usage scenarios).
         */
        String getName() {
            // Identical to getCommand: both return the PlotInfo function name.
            if (fStateNode != null) {
                PlotInfo info = (PlotInfo)fStateNode.getUserObject();
                return info.getFunctionName();
            }
            return null;
        }

        /**
         * @return function name (may be null in some usage scenarios).
         */
        String getCommand() {
            if (fStateNode != null) {
                PlotInfo info = (PlotInfo)fStateNode.getUserObject();
                return info.getFunctionName();
            }
            return null;
        }

        @Override
        public String toString() {
            if (fStateNode != null) {
                PlotInfo info = (PlotInfo)fStateNode.getUserObject();
                // The list shows the PlotInfo label, requested here with a null argument.
                return info.getPlotLabel(null);
            }

            return super.toString();
        }
    }

    // Look up the doc center reference page of a function
    private Url getDocCenterReferencePageUrl(final String functionName){

		// Asks for function entities only, so a name that is also a class or block is matched as a
		// function.
		List<ReferenceData> data = getReferenceData(new ReferenceEntityRequest(functionName, new RefEntityType[] {RefEntityType.FUNCTION}));

		// Link to the first URL found
		if (!data.isEmpty()) {
			// The first match is used. Its doc set item and relative path are resolved against the
			// current doc root.
			DocRoot docRoot = fDocConfig.getDocRoot();
			ReferenceData referenceData = data.get(0);
			return docRoot.buildDocSetItemUrl(referenceData.getDocSetItem(), referenceData.getRelativePath());
		}

		return null;
	}

	private static List<ReferenceData> getReferenceData(ReferenceRequest request)  {
		// A new retriever is created per call and closed afterwards whether or not the lookup
		// throws.
		ReferenceDataRetriever retriever = DocCenterReferenceRetrievalStrategy.createDataRetriever();
		try {
			return retriever.getReferenceData(request);
		} finally {
			// A failure while closing is swallowed so it cannot hide the result or the lookup's
			// own exception.
			try {retriever.close();} catch (IOException e) {}
		}
	}


    /**
     * @return javascript that scrolls the doc page to its syntax section.
     */
    public static String getJavaScriptForPostProcess() {
    	// Runs inside the help page; it scrolls the iframe content to the element with id syntax,
    	// or else to the first h2 whose text is exactly "Syntax".
    	return "var ifrm = document.querySelector('iframe.contextMenuContainer');\n" +
    			"var syntaxNodes = ifrm.contentWindow.document.querySelectorAll('#syntax');\n"
    			+ "if (syntaxNodes && syntaxNodes.length>=1){\n"
    			+ "    syntaxNodes[0].scrollIntoView( true );\n"
    			+ "}\n"
    			+ "else{\n"
    			+ "    h2Nodes = ifrm.contentWindow.document.querySelectorAll('h2');\n"
    			+ "    for (var k=0;k<h2Nodes.length;k++)\n"
    			+ "        {\n"
    			+ "         if (h2Nodes[k] && ('Syntax'===h2Nodes[k].textContent))\n"
    			+ "             {\n"
    			+ "              h2Nodes[k].scrollIntoView(true);\n"
    			+ "              break;\n"
    			+ "             }\n"
    			+ "        }\n"
    			+ "}";
    }

    /**
     * Sends one usage event carrying the button name and plot type under the catalog's fixed
     * event, product and component keys.
     */
    public void logDDUXData(String buttonClickedName, String plotType) {
    	DduxRequest ddRequest = new DduxRequest(EVENT_KEY,PRODUCT_NAME,APPCOMPONENT_NAME);
    	DduxData ddData = new DduxData();
    	ddData.setKeyValue(KEY_BUTTONCLICK, buttonClickedName);
    	ddData.setKeyValue(KEY_PLOTTYPE, plotType);
    	ddux.logDduxData(ddRequest, ddData, null);
    }

    
    /**
     * @return javascript that inserts the given message before the syntax section of the doc page.
     */
    public static String getJavaScriptForPostProcess(String message) {
    	// The message is pasted into a single-quoted JavaScript string, which is why
    	// getSelectionMessageHtml turns its single quotes into double quotes. The id check keeps
    	// the warning from being inserted twice into the same page.
    	return "var ifrm = document.querySelector('iframe.contextMenuContainer');\n" +
    			"var syntaxNodes = ifrm.contentWindow.document.querySelectorAll('#syntax');\n" +
    			"if (syntaxNodes && syntaxNodes.length>=1 && ifrm.contentWindow.document.querySelectorAll('#PlotCatalogPanelInputArgumentMsg').length==0){\n" +
    			"   var divnode = ifrm.contentWindow.document.createElement('div');\n" +
    			"   divnode.id= 'PlotCatalogPanelInputArgumentMsg';\n" +
    			"   divnode.innerHTML='" + message+ "';\n" +
    			"   divnode.style.borderStyle='none';\n" +
    			"   syntaxNodes[0].parentNode.insertBefore(divnode,syntaxNodes[0]);" +
    			"}"+
                "   divnode.scrollIntoView(true);"
    			;
    }

    /**
     * @param docPanel the doc panel to load the URL into.
     * @param url the URL to display
     * @param message the message to insert into the page, or null
     */
    public static void postProcessPage(PlotTypeDocPanel docPanel, com.mathworks.html.Url url, String message) {
        // Same as the four-argument form with no callback, so nothing is run when the page is
        // already current.
        postProcessPage(docPanel, url, message, null);
    }

    public static void postProcessPage(PlotTypeDocPanel docPanel, com.mathworks.html.Url url, String message, final Runnable postProcessAction) {

        // Without a help panel, or before it has any location, nothing is loaded and the callback
        // is not run.
        if(docPanel.getHelpPanel() == null)
            return;

        // Nothing to do before the help panel has a location
        String currentLocation = docPanel.getHelpPanel().getCurrentLocation();
        if(currentLocation == null )
            return;

        // Parses the current location so it can be compared with the target URL.
        com.mathworks.html.Url currentUrl = com.mathworks.html.Url.parseSilently(currentLocation);

        // If doc needs update or update of any iframe.contextMenuContainer info,
        // then reset the current location. Otherwise, just run the post process action.
        String postProcessStr = (message != null) ? getJavaScriptForPostProcess(message) : getJavaScriptForPostProcess() ;
        // The page is reloaded when the URL differs or the doc panel's script differs from the one
        // this message needs, so switching between an enabled and a disabled type on the same page
        // still reloads.
        if (!((url.diffTo(currentUrl)).isEmpty())||!(docPanel.getExecuteScript().equals(postProcessStr))){
                docPanel.getHelpPanel().setCurrentLocation(url);
            }
         else
         {
             // Runs only when no reload happened; after a reload, pageInfoChanged does the
             // follow-up work.
             if (postProcessAction != null) {
                postProcessAction.run();
             }

         } 

    }

    // to do this scrolling by executing the java script to view the data after the location changed
    public void pageInfoChanged(HelpPanelCurrentLocationHandler.PageInfoEvent event) {
         // Without a help panel there is nothing to script, so the updater is simply marked idle.
         if(fPlotTypeDocPanel.getHelpPanel() == null){
            fHelpPanelUpdater.iIsRunning = false;
        }
        else{
            // Uses the updater's latest state, which may be newer than the page that just finished
            // loading.
            ArrayList<Object> sharedState = fHelpPanelUpdater.getState();
            StateNode stateNode = (StateNode) sharedState.get(0);
            PlotInfo plotInfo = (PlotInfo) stateNode.getUserObject();
            String message = null;
            // Mirrors the decision in HelpPanelUpdater.update so the script matches the one
            // postProcessPage compared against.
            if (!(stateNode.isEnabled()) && !(fHelpPanelUpdater.iLegacyPlotsOnly)) {
            	message = getSelectionMessageHtml(plotInfo.getRuleDescription());
            }

            final String postProcessStr = (message != null) ? getJavaScriptForPostProcess(message) : getJavaScriptForPostProcess() ;
            // Scrolls to the syntax section, or inserts the warning before it, in the newly loaded
            // page.
            fPlotTypeDocPanel.getHelpPanel().executeScript(postProcessStr);

            // Deferred to the event thread, where the updater's running flag is otherwise also
            // changed.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fHelpPanelUpdater.iIsRunning = false;
                }
            });

        }
    }

    class ExecuteAction extends MJAbstractAction {
        /**
         * The label comes from the plot picker's resource strings; the component name identifies
         * the item.
         */
        public ExecuteAction() {
            super(ModelStateFactory.getResourceString("PlotPickerTreeTable", "Execute"));
            setComponentName("Execute");
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Acts on the selected row, which updatePopup has set to the row under the mouse.
            PlotInfo plotInfo = getSelectedPlotInfo();
            PlotCatalogSignature sig = getSelectedPlotCatalogSignature();
            if (plotInfo == null) {
                return;
            }
            // Logged before running, with the plot function name as the plot type.
            logDDUXData(PLOTBUTTON_NAME, plotInfo.getFunctionName());
            // Passes the current variables, the row's swap flag and the list, presumably as the
            // parent component.
            plotInfo.execute(fPlottedVars, sig.isSwapped(), fPlotTypeList);
        }
    }

    class InsertAction extends MJAbstractAction {
        public InsertAction() {
            super(ModelStateFactory.getResourceString("PlotPickerTreeTable", "Insert"));
            setComponentName("Insert");
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            PlotInfo plotInfo = getSelectedPlotInfo();
            PlotCatalogSignature sig = getSelectedPlotCatalogSignature();
            if (plotInfo == null) {
                return;
            }
            // Same inputs as Execute, but nothing is logged and no component is passed.
            plotInfo.insert(fPlottedVars, sig.isSwapped());
        }
    }
    
    /**
     * Create the dismissible banner shown above the catalog.
     */
    private void createBannerPanel() {
        // The banner sits above the catalog and can be closed with its close button.
        fBannerPanel = new MJPanel(new BorderLayout());
        fBannerPanel.setBackground(new Color(255, 255, 225)); // a soft yellow
        fBannerPanel.setBorder(BorderFactory.createLineBorder(new Color(241, 181, 28), 1)); // Orange border
        fBannerPanel.setOpaque(true);

        // Both texts come from the resource bundle. The heading is wrapped in a bold paragraph and
        // the detail text in a normal one inside one HTML label.
        String h1 = PlotWidgetsResources.getBundle().getString("PlotCatalog.label.plotcatalogdep");
        String h2 = ("<html><p style='font-family:arial;font-weight:bold;font-size:11px;'>" + h1);
        String h3 = PlotWidgetsResources.getBundle().getString("PlotCatalog.label.plotcatalogdepsubstring");
        String h4 = ("<p style='font-weight:normal;'>" + h3 + "</p></html>");

        MJLabel messageLabel = new MJLabel(h2 + h4);      
        messageLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));     
        messageLabel.setForeground(new Color(36, 36, 36)); // Dark grey
        messageLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
        messageLabel.setFocusable(false);        
        fBannerPanel.add(messageLabel, BorderLayout.CENTER);
          
        // Create the warning icon panel
        MJPanel warningLabelPane = new MJPanel(new BorderLayout());
        warningLabelPane.setOpaque(false);
        // Icons are loaded as class resources relative to this package.
        MJLabel warningLabel = new MJLabel( new ImageIcon(PlotCatalogPanel.class.getResource("resources/warning_icon.png")));
        warningLabel.setOpaque(false); // to make sure that there is no inner background.
        warningLabel.setBorder(BorderFactory.createEmptyBorder(10, 5, 0, 5));        
        warningLabel.setVerticalAlignment(SwingConstants.TOP);
        warningLabelPane.add(warningLabel, BorderLayout.NORTH);
        fBannerPanel.add(warningLabelPane, BorderLayout.WEST);

        // Create the close icon panel
        MJPanel closeLabelPane = new MJPanel(new BorderLayout());
        closeLabelPane.setOpaque(false);
        MJButton closeButton = new MJButton( new ImageIcon(PlotCatalogPanel.class.getResource("resources/close_icon.png")));
        closeLabelPane.add(closeButton, BorderLayout.NORTH);
        closeButton.setFont(closeButton.getFont().deriveFont(15f));
        // A fully transparent background, with opacity, border and content area turned off, so
        // only the icon shows.
        closeButton.setBackground(new Color( 0, 0, 0, 0 ));
        closeButton.setForeground(Color.white);
        closeButton.setOpaque(false);
        closeButton.setBorderPainted(false);
        closeLabelPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));        
        closeButton.setContentAreaFilled(false);
        closeButton.setBorder(null);        
        fBannerPanel.add(closeLabelPane, BorderLayout.EAST);
        
        // Closing removes the banner from this panel for the rest of its life; nothing puts it
        // back.
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // revalidate and repaint are needed for the layout to reclaim the banner's space.
                remove(fBannerPanel);
                revalidate();
                repaint();
            }
        });
    }    

    /**
     * Ties doc panel setup and teardown to the panel entering and leaving the visible hierarchy.
     */
    private class PanelAncestorListener implements  AncestorListener {
        private PlotCatalogPanel fCatalogPanelInstance;

        private PanelAncestorListener(PlotCatalogPanel catalogPanelInstance){ fCatalogPanelInstance = catalogPanelInstance; }

        @Override
        public void ancestorAdded(AncestorEvent event) {
            // Fetched again on each show so the doc panels use the current configuration.
            fDocConfig = DocCenterDocConfig.getInstance();
            if (fPlotTypeDocPanel != null) {
                // Doc panels are added here rather than in the constructor. The help panel name is
                // then used to register page-change and page-view listeners.
                fPlotTypeDocPanel.addPanels(fDocConfig);
                // Registers this panel for load notifications of its own help panel;
                // pageInfoChanged relies on this to run its script.
                HelpPanelCurrentLocationHandler.
                        addPageInfoListener(fCatalogPanelInstance, fPlotTypeDocPanel.getHelpPanel().getName());
                DduxPageViewedCommandLogger.
                        registerHelpPanelDduxContext(DduxHelpPageViewContext.PLOT_PICKER,
                                fPlotTypeDocPanel.getHelpPanel().getName());
                fPlotTypeDocPanel.revalidate();
            }
            // Refreshes the lists each time the panel is shown, keeping the previous selection
            // where possible.
            updateLists();
        }

        @Override
        public void ancestorRemoved(AncestorEvent event) {
            if (fPlotTypeDocPanel != null) {
                // The doc panel is disposed on every removal, and ancestorAdded adds its panels
                // again when shown.
                fPlotTypeDocPanel.dispose();
            }
        }

        @Override
        public void ancestorMoved(AncestorEvent event) {
             // Do nothing
        }
    }
}

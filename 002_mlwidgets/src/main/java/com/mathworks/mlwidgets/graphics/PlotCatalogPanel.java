/*
 * Builds a three-pane browser of plot types: a category list, a list of the plot types in the
 * selected category with icons, and a help page for the selected type. createModel fills the
 * category model with fixed groups of plot signatures and caches a large icon for each one.
 * createUI then wires the lists so that picking a category refreshes the plot type list, selects
 * its first entry and loads that entry's help page. The plot type model stores nothing itself and
 * reads the category list's current selection on every query. Two buttons collapse and restore the
 * help pane, repacking the enclosing window, and callers read the chosen plot through getPlotType
 * or getPlotCommand.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Panel showing plotting types for the Plot Catalog window.
 */
public class PlotCatalogPanel extends MJPanel {
    /**
     * Shared preferred height in pixels for both list scroll panes and the help panel.
     */
    protected static int DEFAULT_HEIGHT = 400;
    /**
     * Minimum widths that the split panes respect when a divider is dragged; each panel also gets
     * a minimum height of 50.
     */
    protected static int CATEGORY_PANEL_MIN_WIDTH = 80;
    protected static int PLOT_TYPE_PANEL_MIN_WIDTH = 100;
    protected static int DOC_PANEL_MIN_WIDTH = 100;

    protected CategoryListModel fCategoryModel = new CategoryListModel();
    /**
     * Field initializers run in textual order, so the category model already exists when it is
     * handed to this model.
     */
    protected PlotTypeListModel fPlotTypeModel = new PlotTypeListModel(fCategoryModel);
    protected MJList fCategoryList;
    protected MJList fPlotTypeList;
    protected HelpPanel fDocPanel;

    private MJSplitPane fSmallSplitPane;
    private MJSplitPane fBigSplitPane;

    /**
     * Updated by both list listeners and null until the first selection; the constructor makes
     * that selection, so it is set once construction returns.
     */
    protected PlotSignature fCurrentSelection;

//----------------------------------------------------------------------------------------
    /**
     * Constructor.
     */
    public PlotCatalogPanel() {
        super();

	// The categories must exist before createUI selects index 0 and reads the first category's
	// plot types.
	createModel();
	createUI();
    }
//----------------------------------------------------------------------------------------
    /**
     * Set up the data.
     */
    protected void createModel() {
	// Each category name comes from the resource bundle, and each signature is looked up by
	// command key. Some keys, such as "hist", "rose", "compass" and "plotmatrix", appear in more
	// than one category and are shown in each of them.
	addCategory(PlotWidgetsResources.getBundle().getString("PlotCatalog.category.lineplots"),
		    new PlotSignature[]{
			PlotMetadata.getPlotSignature("plot"),
                        PlotMetadata.getPlotSignature("plotyy"),
			PlotMetadata.getPlotSignature("semilogx"),
                        PlotMetadata.getPlotSignature("semilogy"),
			PlotMetadata.getPlotSignature("loglog"),
                        PlotMetadata.getPlotSignature("area"),
			PlotMetadata.getPlotSignature("errorbar"),
                        PlotMetadata.getPlotSignature("plot3"),
			PlotMetadata.getPlotSignature("comet")});
	addCategory(PlotWidgetsResources.getBundle().getString("PlotCatalog.category.stemandstairplots"),
		    new PlotSignature[]{
			PlotMetadata.getPlotSignature("stem"),
                        PlotMetadata.getPlotSignature("stairs"),
			PlotMetadata.getPlotSignature("stem3")});
	addCategory(PlotWidgetsResources.getBundle().getString("PlotCatalog.category.barplots"),
		    new PlotSignature[]{
			PlotMetadata.getPlotSignature("bar"),
                        PlotMetadata.getPlotSignature("barh"),
			PlotMetadata.getPlotSignature("bar (stacked)"),
                        PlotMetadata.getPlotSignature("barh (stacked)"),
			PlotMetadata.getPlotSignature("hist"),
                        PlotMetadata.getPlotSignature("pareto"),
			PlotMetadata.getPlotSignature("plotmatrix")});
	addCategory(PlotWidgetsResources.getBundle().getString("PlotCatalog.category.scatterplots"),
		    new PlotSignature[]{
			PlotMetadata.getPlotSignature("scatter"),
                        PlotMetadata.getPlotSignature("scatter3"),
			PlotMetadata.getPlotSignature("spy"),
                        PlotMetadata.getPlotSignature("plotmatrix")});
	addCategory(PlotWidgetsResources.getBundle().getString("PlotCatalog.category.piecharts"),
		    new PlotSignature[]{
			PlotMetadata.getPlotSignature("pie"),
                        PlotMetadata.getPlotSignature("pie3")});
	addCategory(PlotWidgetsResources.getBundle().getString("PlotCatalog.category.histograms"),
		    new PlotSignature[]{
			PlotMetadata.getPlotSignature("hist"),
                        PlotMetadata.getPlotSignature("rose")});
	addCategory(PlotWidgetsResources.getBundle().getString("PlotCatalog.category.polarplots"),
		    new PlotSignature[]{
			PlotMetadata.getPlotSignature("polar"),
                        PlotMetadata.getPlotSignature("rose"),
			PlotMetadata.getPlotSignature("compass")});
        addCategory(PlotWidgetsResources.getBundle().getString("PlotCatalog.category.contourplots"),
            new PlotSignature[]{
			PlotMetadata.getPlotSignature("contour"),
			PlotMetadata.getPlotSignature("contourf"),
			PlotMetadata.getPlotSignature("contour3"),
			PlotMetadata.getPlotSignature("contourslice")});
	addCategory(PlotWidgetsResources.getBundle().getString("PlotCatalog.category.images"),
		    new PlotSignature[]{
			PlotMetadata.getPlotSignature("image"),
			PlotMetadata.getPlotSignature("imagesc"),
			PlotMetadata.getPlotSignature("pcolor")}); 
        addCategory(PlotWidgetsResources.getBundle().getString("PlotCatalog.category.3dsurfaces"),
		    new PlotSignature[]{
			PlotMetadata.getPlotSignature("surf"),
			PlotMetadata.getPlotSignature("surfc"),
			PlotMetadata.getPlotSignature("surfl"),
			PlotMetadata.getPlotSignature("mesh"),
			PlotMetadata.getPlotSignature("meshc"),
			PlotMetadata.getPlotSignature("meshz"),
			PlotMetadata.getPlotSignature("waterfall"),
			PlotMetadata.getPlotSignature("ribbon"),
			PlotMetadata.getPlotSignature("contour3")});
	addCategory(PlotWidgetsResources.getBundle().getString("PlotCatalog.category.volumetrics"),
		    new PlotSignature[]{
			PlotMetadata.getPlotSignature("slice"),
			PlotMetadata.getPlotSignature("contourslice"),
			PlotMetadata.getPlotSignature("streamslice"),
			PlotMetadata.getPlotSignature("streamline"),
			PlotMetadata.getPlotSignature("streamribbon"),
			PlotMetadata.getPlotSignature("streamtube"),
			PlotMetadata.getPlotSignature("coneplot")});
	addCategory(PlotWidgetsResources.getBundle().getString("PlotCatalog.category.vectorfields"),
		    new PlotSignature[]{
			PlotMetadata.getPlotSignature("feather"),
			PlotMetadata.getPlotSignature("compass"),
			PlotMetadata.getPlotSignature("quiver"),
			PlotMetadata.getPlotSignature("quiver3"),
			PlotMetadata.getPlotSignature("streamslice"),
			PlotMetadata.getPlotSignature("streamline"),
			PlotMetadata.getPlotSignature("streamribbon"),
			PlotMetadata.getPlotSignature("streamtube"),
                        PlotMetadata.getPlotSignature("coneplot")});
	addCategory(PlotWidgetsResources.getBundle().getString("PlotCatalog.category.analyticplots"),
		    new PlotSignature[]{
			PlotMetadata.getPlotSignature("ezplot"),
                        PlotMetadata.getPlotSignature("ezplot3"),
			PlotMetadata.getPlotSignature("ezpolar"),
                        PlotMetadata.getPlotSignature("ezcontour"),
			PlotMetadata.getPlotSignature("ezcontourf"),
                        PlotMetadata.getPlotSignature("ezsurf"),
			PlotMetadata.getPlotSignature("ezsurfc"),
                        PlotMetadata.getPlotSignature("ezmesh"),
			PlotMetadata.getPlotSignature("ezmeshc")});
    }
//----------------------------------------------------------------------------------------
    protected void addCategory(String name, PlotSignature[] signatures) {
	// Category's constructor also loads and caches an icon for every signature, so each signature
	// must be non-null here.
	fCategoryModel.addElement(new Category(name, signatures));
    }
//----------------------------------------------------------------------------------------
    /**
     * Set up the ui
     */
    protected void createUI() {

	// Create category list
	fCategoryList = new MJList(fCategoryModel);
	// Category list listener: after the drag finishes, it tells the plot type model to fire a
	// change for the new category's range and then selects that category's first type. If index 0
	// was already selected, setSelectedIndex fires no event, so the selection and help page are
	// also set directly here. Every category therefore needs at least one plot type.
	fCategoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	fCategoryList.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
		    int categoryIndex = fCategoryList.getSelectedIndex();
		    fPlotTypeModel.categorySelectionChanged(categoryIndex);
		    fPlotTypeList.setSelectedIndex(0);
		    fCurrentSelection = (PlotSignature)fPlotTypeModel.getElementAt(0);
		    showDocForCommand(fCurrentSelection.getCommand());
		}
	    }
	});
	// Component names give each part a fixed identifier for lookup by name.
	fCategoryList.setName("Category.List");

	// Create plot type list
	fPlotTypeList = new MJList(fPlotTypeModel);
	fPlotTypeList.setCellRenderer(new PlotTypeCellRenderer());
	fPlotTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	fPlotTypeList.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		// Only the final event of a selection change updates the current plot and help page.
		if (!e.getValueIsAdjusting()) {
		    int index = fPlotTypeList.getSelectedIndex();
		    // Nothing is selected after the selection has been cleared
		    if (index < 0) {
			return;
		    }
		    fCurrentSelection = (PlotSignature)fPlotTypeModel.getElementAt(index);
		    showDocForCommand(fCurrentSelection.getCommand());
		}
	    }
	});
	fPlotTypeList.setName("PlotType.List");

	// Create documentation panel
	fDocPanel = new HelpPanel();
	fDocPanel.setName("Doc.Panel");

	// Create '<<' and '>>' buttons to control documentation panel. 
	final MJButton showDescBtn = createShowHideButton(">>");
	showDescBtn.setToolTipText(PlotWidgetsResources.getBundle().getString("PlotCatalog.tooltip.show"));
	showDescBtn.setVisible(false);
	showDescBtn.setName("ShowDesc.Button");
	final MJButton hideDescBtn = createShowHideButton("<<");
	hideDescBtn.setToolTipText(PlotWidgetsResources.getBundle().getString("PlotCatalog.tooltip.hide"));
	hideDescBtn.setName("HideDesc.Button");

	// Create scroll panes for plot lists
	MJScrollPane categoryScrollPane = new MJScrollPane(fCategoryList);
	MJScrollPane plotTypeScrollPane = new MJScrollPane(fPlotTypeList);

	// Create a panel for the category list and label
	MJPanel categoryPanel = new MJPanel(new BorderLayout(5, 5));
	categoryPanel.add(new MJLabel(PlotWidgetsResources.getBundle().getString("PlotCatalog.label.categories")), BorderLayout.NORTH);
	categoryPanel.add(categoryScrollPane, BorderLayout.CENTER);

	// Create a panel for the plot type list and label
	MJPanel plotTypePanel = new MJPanel(new BorderLayout(5, 5));
	MJPanel plotTypeHeaderPanel = new MJPanel(new BorderLayout());
	plotTypeHeaderPanel.add(new MJLabel(PlotWidgetsResources.getBundle().getString("PlotCatalog.label.plottypes")), BorderLayout.WEST);
	plotTypeHeaderPanel.add(showDescBtn, BorderLayout.EAST);

	plotTypePanel.add(plotTypeHeaderPanel, BorderLayout.NORTH);
	plotTypePanel.add(plotTypeScrollPane, BorderLayout.CENTER);

	// Create a panel for the doc panel and label
	final MJPanel docPanel = new MJPanel(new BorderLayout(5, 5));
	MJPanel docHeaderPanel = new MJPanel(new BorderLayout());
	docHeaderPanel.add(new MJLabel(PlotWidgetsResources.getBundle().getString("PlotCatalog.label.description")), BorderLayout.WEST);
	docHeaderPanel.add(hideDescBtn, BorderLayout.EAST);
	docPanel.add(docHeaderPanel, BorderLayout.NORTH);
	docPanel.add(fDocPanel, BorderLayout.CENTER);

	// Add components to the split panes.
	fSmallSplitPane = new InvisibleSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, categoryPanel, plotTypePanel);
	fBigSplitPane  = new InvisibleSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, fSmallSplitPane, docPanel);

	// Drops the outer borders so that, together with the borderless dividers, the panes look like
	// one surface.
	fSmallSplitPane.setBorder(null);
	fBigSplitPane.setBorder(null);

	// Set the minimum widths of each panel.
	categoryPanel.setMinimumSize(new Dimension(CATEGORY_PANEL_MIN_WIDTH, 50));
	plotTypePanel.setMinimumSize(new Dimension(PLOT_TYPE_PANEL_MIN_WIDTH, 50));
	docPanel.setMinimumSize(new Dimension(DOC_PANEL_MIN_WIDTH, 50));

	// Add listeners to the 'hide/show' buttons
	hideDescBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Keep the current sizes as preferred sizes before removing the right component.
		Dimension leftPanelSize = fBigSplitPane.getLeftComponent().getSize();
		fBigSplitPane.getLeftComponent().setPreferredSize(leftPanelSize);

		Dimension rightPanelSize = fBigSplitPane.getRightComponent().getSize();
		fBigSplitPane.getRightComponent().setPreferredSize(rightPanelSize);

		fBigSplitPane.remove(fBigSplitPane.getRightComponent());

		// Change the size of the window.
		Container topLevelAncestor = getTopLevelAncestor();
		// The window is resized only when the top-level ancestor is a Window; otherwise just this
		// panel's layout changes.
		if (topLevelAncestor != null && 
			     (topLevelAncestor instanceof Window)) {
		    ((Window)topLevelAncestor).pack();
		}

		// Repaint entire panel so other child components that might need it (like the dividers)
		// are repainted
		repaint();

		// Show the 'show' button
		showDescBtn.setVisible(true);

		// The hide button lived inside the removed help pane, so focus is moved to the plot type
		// list.
		fPlotTypeList.requestFocus();
	    }
	});

	showDescBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Hide the 'show' button
		showDescBtn.setVisible(false);

		// Reinserts the same docPanel instance, captured as a final local, together with its hide
		// button and its preferred size saved when it was hidden.
		fBigSplitPane.setRightComponent(docPanel);
		fBigSplitPane.resetToPreferredSizes();

		// Change the size of the window.
		Container topLevelAncestor = getTopLevelAncestor();
		if (topLevelAncestor != null && 
			     (topLevelAncestor instanceof Window)) {
		    ((Window)topLevelAncestor).pack();
		}

		// Repaint entire panel so other child components that might need it (like the dividers)
		// are repainted
		repaint();
	    }
	});

	setLayout(new BorderLayout());
	
	add(fBigSplitPane, BorderLayout.CENTER);

	// Selecting category 0 runs the category listener, which sets fCurrentSelection and shows the
	// first type's help before the preferred sizes below are computed.
	fCategoryList.setSelectedIndex(0);
	fPlotTypeList.setSelectedIndex(0);

	// Set preferred sizes of components 
	categoryScrollPane.setPreferredSize(new Dimension(fCategoryList.getPreferredSize().width + 50, DEFAULT_HEIGHT));
	plotTypeScrollPane.setPreferredSize(new Dimension(fPlotTypeList.getPreferredSize().width + 80, DEFAULT_HEIGHT));	

	// Set the preferred width of the doc panel.
	fDocPanel.setPreferredSize(new Dimension(250, DEFAULT_HEIGHT));
    }
//----------------------------------------------------------------------------------------
    private MJButton createShowHideButton(String label) {
	// A flat, text-only button: no border, no filled background, and it never becomes the default
	// button of a dialog.
	final MJButton btn = new MJButton(label);
	btn.setMargin(new Insets(3, 3, 3, 3));
	btn.setBorder(null);
	btn.setBorderPainted(false);
	btn.setContentAreaFilled(false);
	btn.setDefaultCapable(false);

	btn.addMouseListener(new MouseAdapter() {
	    private Cursor prevCursor;
            public void mouseEntered(MouseEvent me) {
		// getCursor here resolves to the enclosing panel's cursor, which is the cursor the button
		// takes on mouse exit.
		prevCursor = getCursor();
		btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    }
	    public void mouseExited(MouseEvent me) {
		btn.setCursor(prevCursor);
	    }
	});

	return btn;
    }
//----------------------------------------------------------------------------------------
    private void changeWindowWidth(int deltaWidth)	{
	Container topLevelAncestor = getTopLevelAncestor();
	Dimension dim = topLevelAncestor.getSize();
	topLevelAncestor.setSize(new Dimension(dim.width + deltaWidth, dim.height));
	topLevelAncestor.invalidate();
	topLevelAncestor.validate();
	topLevelAncestor.repaint();
    }
//----------------------------------------------------------------------------------------
    /**
     * @return PlotSignature for the plot type that is currently selected.
     */
    public PlotSignature getPlotType() {
	// Returns whatever the last list selection stored; nothing is recomputed here.
	return fCurrentSelection;
    }
//----------------------------------------------------------------------------------------
    /**
     * @return command for the plot type that is currently selected.
     */
    public String getPlotCommand() {
	// Fails with a NullPointerException if no plot type has been selected yet.
	return fCurrentSelection.getCommand();
    }
//----------------------------------------------------------------------------------------
    /**
     * Adjusts divider locations.
     */
    public void cleanupSplitPanes() {
        // Determine if the right component of the small split pane has a width of zero.
        if ((int)(fSmallSplitPane.getRightComponent().getSize()).getWidth() == 0) {
            // If the plot type panel has been squeezed to zero width, the small divider moves to
            // 100 pixels so the category side gets that width.
            fSmallSplitPane.setDividerLocation(PLOT_TYPE_PANEL_MIN_WIDTH);
        }
	
        // Determine if the right component of the big split pane has a width of zero.
        Component rightComponent = fBigSplitPane.getRightComponent();
	// The big pane has no right component while the help pane is hidden, so nothing is adjusted in
	// that state. Otherwise a zero-width help pane puts the big divider at 200 pixels.
	if (rightComponent != null) {
	    if ((int)(rightComponent.getSize()).getWidth() == 0) {
		fBigSplitPane.setDividerLocation(200);
	    }
	}
    }
//----------------------------------------------------------------------------------------
    protected void showDocForCommand(String command) {
	// Maps a command to a page name; for example, "plot" loads
	// "graphics_csh/plot_catalog/catlg_plot.html" from the "matlab" help set.
	fDocPanel.showHelpPage("matlab", "graphics_csh/plot_catalog/catlg_" + command + ".html");
    }
//----------------------------------------------------------------------------------------
    class CategoryListModel extends DefaultListModel {
    }
//----------------------------------------------------------------------------------------
    class PlotTypeListModel extends DefaultListModel {
	protected CategoryListModel categoryModel;

	/**
	 * Its DefaultListModel storage stays empty: size and elements are always taken from the
	 * category currently selected in fCategoryList, so a selection must exist, or get(-1) throws.
	 */
	PlotTypeListModel(CategoryListModel categoryModel) {
	    this.categoryModel = categoryModel;   
	}

	public Object getElementAt(int index) {
	    return ((Category)categoryModel.get(fCategoryList.getSelectedIndex())).plotTypes[index];
	}

	public int getSize() {
	    return ((Category)categoryModel.get(fCategoryList.getSelectedIndex())).plotTypes.length;
	}

	public void categorySelectionChanged(int categoryIdx) {
	    // Fires a change over index 0 to length - 1 of the new category so the list re-queries
	    // size and elements; with a one-item category the range is 0 to 0.
	    fireContentsChanged(this, 0, ((Category)categoryModel.get(categoryIdx)).plotTypes.length - 1);
	}
    }

    /**
     * Icon cache filled by Category's constructor and read by the cell renderer. It is keyed by
     * signature, so a signature listed in several categories puts an icon again under an equal
     * key.
     */
    private Hashtable fIcons = new Hashtable();
//----------------------------------------------------------------------------------------
    class Category {
	public String name;
	public PlotSignature[] plotTypes;

        Category(String name, PlotSignature[] plotTypes) {
	    this.name = name;
	    this.plotTypes = plotTypes;
	    for (int i = 0; i < plotTypes.length; i++) {
		// Creates the icon from the signature's large icon URL once, at model setup, so rendering
		// never reloads images.
		fIcons.put(plotTypes[i], new ImageIcon(plotTypes[i].getLargeIconURL()));
	    }
        }

	public String toString() {
	    // The category list shows this name, since the default list renderer displays toString.
	    return name;
	}
    } 
//----------------------------------------------------------------------------------------
    class PlotTypeCellRenderer extends DefaultListCellRenderer {
	public PlotTypeCellRenderer() {
	    // Leaves 8 pixels between each plot type's icon and its text.
	    setIconTextGap(8);
	}

	public Component getListCellRendererComponent(JList list,
			Object value,
			int modelIndex,
			boolean isSelected,
			boolean cellHasFocus) {

	    Component result = super.getListCellRendererComponent(list, value, modelIndex, isSelected, cellHasFocus);
	    // Looks up the cached icon for this signature; a signature missing from the cache is drawn
	    // without an icon.
	    setIcon((ImageIcon)fIcons.get((PlotSignature)value));
	    // Replaces the border set by the default renderer, including the focused-cell border, with
	    // 5 pixels of padding on every side.
	    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	    return result;
	}
    }
//----------------------------------------------------------------------------------------
    // Split pane whose divider has no border
    class InvisibleSplitPane extends MJSplitPane {
	/**
	 * The divider border is removed only when the UI derives from BasicSplitPaneUI; other UIs keep
	 * their own divider border.
	 */
	public InvisibleSplitPane(int orientation, boolean continuousLayout, Component left, Component right) {
	    super(orientation, continuousLayout, left, right);
	    
	    // Remove the border surrounding both sides of the divider.
	    if (getUI() instanceof BasicSplitPaneUI) {
		((BasicSplitPaneUI)getUI()).getDivider().setBorder(null);
	    }
	}
    }
}

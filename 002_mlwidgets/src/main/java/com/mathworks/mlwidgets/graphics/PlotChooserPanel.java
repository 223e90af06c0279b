/*
 * Builds a Swing panel for choosing a plot: a category list drives a second list of plot types,
 * and the help page for the chosen type shows in a description panel on the right that can be
 * collapsed. A text field at the top holds the variables to plot. setPlottedVars fills it with the
 * names joined by commas, and the user's text replaces that string once an edit is finished. The
 * plot type list model keeps no items of its own; it reads the types of whichever category is
 * selected, so the category listener tells it to refresh before it selects the first row. Callers
 * read the result through getPlotCommand, getPlotArgs and getPlottedVarsString.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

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
 * Hosts the category list, the plot type list, the variables field and the description panel, and
 * tracks the chosen plot type for callers.
 */
class PlotChooserPanel extends MJPanel {
 
    // list containing categories of plot types
    protected CategoryListModel categoryModel = new CategoryListModel();
    /**
     * Field initializers run in textual order, so categoryModel already exists when it is handed
     * to this model.
     */
    protected PlotTypeListModel plotTypeModel = new PlotTypeListModel(categoryModel);
    protected MJList categoryList, plotTypeList;
    protected MJTextField plottedVarsTF;
    
    // help panel to display doc for currently selected plot type
    protected HelpPanel docPlotDesc;
    /**
     * Width of the description panel, saved when it is hidden and added back to the window when it
     * is shown again.
     */
    private int docWidth;
    
    // currently selected variables and plot type
    protected String[] plottedVars;
    /**
     * Starts as the comma-joined form of plottedVars, but after a finished edit it holds whatever
     * the user typed, so the two can differ.
     */
    protected String plottedVarsString;
    /**
     * Null until the first category selection event; the constructor selects category 0, which
     * sets it before any getter is called.
     */
    protected PlotType currentSelection;
    
    PlotChooserPanel() {
	
        // Display order follows insertion order, so "Line Plots" is index 0 and becomes the
        // initial selection; a type that appears in several categories is a separate PlotType
        // object in each.
        categoryModel.addElement(new Category("Line Plots", new PlotType[] {
                new PlotType("plot", "plottype-plot.gif"),
                new PlotType("plotyy", "plottype-plotyy.gif"),
                new PlotType("semilogx", "plottype-semilogx.gif"),
                new PlotType("semilogy", "plottype-semilogy.gif"),
                new PlotType("loglog", "plottype-loglog.gif"),
                new PlotType("area", "plottype-area.gif"),
                new PlotType("errorbar", "plottype-errorbar.gif"),
                new PlotType("comet", "plottype-comet.gif"),
                new PlotType("plot3", "plottype-plot3.gif"),
            }));		
	categoryModel.addElement(new Category("Stem and Stair Plots", new PlotType[] {
                new PlotType("stem", "plottype-stem.gif"),
                new PlotType("stairs", "plottype-stairs.gif"),
                new PlotType("stem3", "plottype-stem3.gif"),
            }));		
	categoryModel.addElement(new Category("Bar Plots", new PlotType[] {
                new PlotType("bar", "plottype-bar.gif"),
                new PlotType("barh", "plottype-barh.gif"),
                new PlotType("bar (stacked)", "plottype-stackedbar.gif", "bar", new String[] {"'stacked'"}),
                new PlotType("barh (stacked)", "plottype-stackedbarh.gif", "barh", new String[] {"'stacked'"}),
                new PlotType("hist", "plottype-hist.gif"),
                new PlotType("pareto", "plottype-pareto.gif"),
                new PlotType("plotmatrix", "plottype-plotmatrix.gif"),
            }));		
	categoryModel.addElement(new Category("Scatter Plots", new PlotType[] {
                new PlotType("scatter", "plottype-scatter.gif"),
                new PlotType("scatter3", "plottype-scatter3.gif"),
                new PlotType("spy", "plottype-spy.gif"),
                new PlotType("plotmatrix", "plottype-plotmatrix.gif"),
            }));		
	categoryModel.addElement(new Category("Pie Charts", new PlotType[] {
                new PlotType("pie", "plottype-pie.gif"),
                new PlotType("pie3", "plottype-pie3.gif"),
            }));		
	categoryModel.addElement(new Category("Histograms", new PlotType[] {
                new PlotType("hist", "plottype-hist.gif"),
                new PlotType("rose", "plottype-rose.gif"),
            }));		
	categoryModel.addElement(new Category("Polar Plots", new PlotType[] {
                new PlotType("polar", "plottype-polar.gif"),
                new PlotType("rose", "plottype-rose.gif"),
                new PlotType("compass", "plottype-compass.gif"),
            }));		
	categoryModel.addElement(new Category("Contour Plots", new PlotType[] {
                new PlotType("contour", "plottype-contour.gif"),
                new PlotType("contourf", "plottype-contourf.gif"),
                new PlotType("contour3", "plottype-contour3.gif"),
                new PlotType("contourslice", "plottype-contourslice.gif"),
            }));		
	categoryModel.addElement(new Category("Images", new PlotType[] {
                new PlotType("image", "plottype-image.gif"),
                new PlotType("imagesc", "plottype-imagesc.gif"),
                new PlotType("pcolor", "plottype-pcolor.gif"),
            }));		
	categoryModel.addElement(new Category("3D Surfaces", new PlotType[] {
                new PlotType("surf", "plottype-surf.gif"),
                new PlotType("surfc", "plottype-surfc.gif"),
                new PlotType("surfl", "plottype-surfl.gif"),
                new PlotType("mesh", "plottype-mesh.gif"),
                new PlotType("meshc", "plottype-meshc.gif"),
                new PlotType("meshz", "plottype-meshz.gif"),
                new PlotType("waterfall", "plottype-waterfall.gif"),
                new PlotType("ribbon", "plottype-ribbon.gif"),
                new PlotType("contour3", "plottype-contour3.gif"),
            }));		
	categoryModel.addElement(new Category("Volumetrics", new PlotType[] {
                new PlotType("slice", "plottype-slice.gif"),
                new PlotType("contourslice", "plottype-contourslice.gif"),
                new PlotType("coneplot", "plottype-coneplot.gif"),
                new PlotType("streamribbon", "plottype-streamribbon.gif"),
                new PlotType("streamtube", "plottype-streamtube.gif"),
                new PlotType("streamline", "plottype-streamline.gif"),
                new PlotType("streamslice", "plottype-streamslice.gif"),
            }));		
	categoryModel.addElement(new Category("Vector Fields", new PlotType[] {
                new PlotType("feather", "plottype-feather.gif"),
                new PlotType("compass", "plottype-compass.gif"),
                new PlotType("quiver", "plottype-quiver.gif"),
                new PlotType("quiver3", "plottype-quiver3.gif"),
                new PlotType("coneplot", "plottype-coneplot.gif"),
                new PlotType("streamribbon", "plottype-streamribbon.gif"),
                new PlotType("streamtube", "plottype-streamtube.gif"),
                new PlotType("streamline", "plottype-streamline.gif"),
                new PlotType("streamslice", "plottype-streamslice.gif"),
            }));		
	categoryModel.addElement(new Category("Analytic Plots", new PlotType[] {
                new PlotType("ezplot", "plottype-ezplot.gif"),
                new PlotType("ezplot3", "plottype-ezplot3.gif"),
                new PlotType("ezpolar", "plottype-ezpolar.gif"),
                new PlotType("ezcontour", "plottype-ezcontour.gif"),
                new PlotType("ezcontourf", "plottype-ezcontourf.gif"),
                new PlotType("ezsurf", "plottype-ezsurf.gif"),
                new PlotType("ezsurfc", "plottype-ezsurfc.gif"),
                new PlotType("ezmesh", "plottype-ezmesh.gif"),
                new PlotType("ezmeshc", "plottype-ezmeshc.gif"),
            }));

	categoryList = new MJList(categoryModel);
	categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	categoryList.addListSelectionListener(new ListSelectionListener() {

	    public void valueChanged(ListSelectionEvent event) {
		// Skips intermediate events while the user is still dragging the selection, and reacts
		// only to the settled value.
		if (!event.getValueIsAdjusting()){
		    int index = categoryList.getSelectedIndex();
		    plotTypeModel.categorySelectionChanged(index);
		    
		    // Swing fires no selection event when the index does not change, so if row 0 was
		    // already selected the plot type listener stays silent; the next two lines set the
		    // selection and doc page directly for that case.
		    plotTypeList.setSelectedIndex(0);
		    currentSelection = (PlotType) plotTypeModel.getElementAt(0);
		    showDocForCommand(currentSelection.plotCmd);
		}
	    }
	});

	plotTypeList = new MJList(plotTypeModel);
	plotTypeList.setCellRenderer(new PlotTypeCellRenderer());
	plotTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	plotTypeList.addListSelectionListener(new ListSelectionListener() {
	    // on a new plot type selection, show the appropriate help in doc panel
	    public void valueChanged(ListSelectionEvent event) {
		// Reads the type at the selected row through the model, which looks it up in the currently
		// selected category.
		if (!event.getValueIsAdjusting()){
		    int index = plotTypeList.getSelectedIndex();
		    currentSelection = (PlotType) plotTypeModel.getElementAt(index);
		    showDocForCommand(currentSelection.plotCmd);
		}
	    }
	});
	
	docPlotDesc = new HelpPanel();
	
	plottedVarsTF = new MJTextField();
        // action when user hits <ENTER> while editing text field
	plottedVarsTF.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Enter in the field commits the typed text to plottedVarsString.
		finishTextEditing();
	    }
	});
        // action when user clicks out of the text field. remember edits in that case
        plottedVarsTF.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                finishTextEditing();
            }
        });
        // action when user presses a key.  if enter, then remember edits
        plottedVarsTF.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Enter also fires the action listener, so finishTextEditing can run twice; it
                // only copies the text, so the repeat changes nothing.
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    finishTextEditing();
            }
        });
	
	// the doc panel is initially shown, so the ">>" button starts hidden
	// user can click "<<" to hide the doc panel, or ">>" to show it again
	final MJButton showDescBtn = createShowHideButton(">>");
	showDescBtn.setVisible(false);

	final MJButton hideDescBtn = createShowHideButton("<<");
	showDescBtn.setVisible(false);
		
	// panel at top of window for plotted vars text field
	MJPanel plottedVarsPanel = new MJPanel(new BorderLayout(8,8));
	// Leaves a 20-pixel gap below the field and 10 pixels on the right.
	plottedVarsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 10));
	plottedVarsPanel.add(createBoldLabel("Plotted Variables:"), BorderLayout.WEST);
	plottedVarsPanel.add(plottedVarsTF, BorderLayout.CENTER);

	MJScrollPane catScrollPane = new MJScrollPane(categoryList);
	MJScrollPane typeScrollPane = new MJScrollPane(plotTypeList);
	
	// panel just for category list
	MJPanel categoryPanel = new MJPanel(new BorderLayout(5,5));
	categoryPanel.add(new MJLabel("Categories"), BorderLayout.NORTH);
	categoryPanel.add(catScrollPane, BorderLayout.CENTER);
	
	// panel just for plot type listbox in the middle
	MJPanel typePanel = new MJPanel(new BorderLayout(5,5));
	MJPanel plotTypesHeaderPanel = new MJPanel(new BorderLayout());
	plotTypesHeaderPanel.add(new MJLabel("Plot Types"), BorderLayout.WEST);
	plotTypesHeaderPanel.add(showDescBtn, BorderLayout.EAST);
	typePanel.add(plotTypesHeaderPanel, BorderLayout.NORTH);
	typePanel.add(typeScrollPane, BorderLayout.CENTER);
	
	// panel just for doc panel on the right
	final MJPanel docPanel = new MJPanel(new BorderLayout(5,5));
	MJPanel descHeaderPanel = new MJPanel(new BorderLayout());
	descHeaderPanel.add(new MJLabel("Description"), BorderLayout.WEST);
	descHeaderPanel.add(hideDescBtn, BorderLayout.EAST);

	docPanel.add(descHeaderPanel, BorderLayout.NORTH);
	docPanel.add(docPlotDesc, BorderLayout.CENTER);
	
	// create two split panes to divide up the main area of the window
	// (InvisibleSplitPane hides the divider borders)
	// first split pane divides Categories and Plot Types
	// second split pane divides left half and Description
	final MJSplitPane leftSplitPane = new InvisibleSplitPane(
		JSplitPane.HORIZONTAL_SPLIT, true, categoryPanel, typePanel);
	// The outer split puts the two lists on the left and the description panel on the right, so
	// hiding the description only has to swap the outer pane's right side.
	final MJSplitPane bigSplitPane = new InvisibleSplitPane(
		JSplitPane.HORIZONTAL_SPLIT, true, leftSplitPane, docPanel);
	leftSplitPane.setBorder(null);
	bigSplitPane.setBorder(null);
	
	// on a "hide description" button press, hide the doc panel
	hideDescBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		// remember the current width of the doc panel
		docWidth = docPanel.getSize().width;
		// Removing the right component lets the list pair fill the split pane; docWidth must be
		// read first, while the panel still has its size.
		bigSplitPane.setRightComponent(null);
		
		showDescBtn.setVisible(true);
		// Shrinks the window by the saved width; with a 300-pixel description panel in an
		// 800-pixel window, the window becomes 500 pixels wide.
		changeWindowWidth(0 - docWidth);
	    }
	});
	
	// on a "show description" button press, show the doc panel
	showDescBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		// Puts the same panel object back, then grows the window by the width saved at hide time,
		// e.g. from 500 back to 800.
		bigSplitPane.setRightComponent(docPanel);	
		showDescBtn.setVisible(false);
		changeWindowWidth(docWidth);
	    }
	});
	
	this.setLayout(new BorderLayout());
	this.add(plottedVarsPanel, BorderLayout.NORTH);
	this.add(bigSplitPane, BorderLayout.CENTER);
	
	// initially, select first category and plot type
	categoryList.setSelectedIndex(0);
	plotTypeList.setSelectedIndex(0);

	// give the lists and the doc panel their preferred sizes
	catScrollPane.setPreferredSize(new Dimension(categoryList.getPreferredSize().width + 50, 400));
	typeScrollPane.setPreferredSize(new Dimension(plotTypeList.getPreferredSize().width + 80, 400));
	docPlotDesc.setPreferredSize(new Dimension(300, 400));
    }
    
    private MJButton createShowHideButton(String title) {
	final MJButton button = new MJButton(title);
	button.setMargin(new Insets(3, 3, 3, 3));
	button.setBorder(null);
	button.setBorderPainted(false);
	button.setContentAreaFilled(false);
	button.setToolTipText("Show descriptions of plot types");
	
	button.addMouseListener(new MouseAdapter() {
	    private Cursor prevCursor;
	    public void mouseEntered(MouseEvent event) {
		// Saves the panel's cursor, not the button's, and puts it back on the button when the
		// mouse leaves.
		prevCursor = PlotChooserPanel.this.getCursor();
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    }
	    public void mouseExited(MouseEvent event) {
		button.setCursor(prevCursor);
	    }
	});
	return button;
    }
    
    // when we hide the doc panel, we need to change the width of
    // the dialog window.  this method encapsulates the logic needed
    // to do so, taking in a delta width to add
    private void changeWindowWidth(int deltaWidth) {
	Container topAncestor = getTopLevelAncestor();
	// Requires the panel to be inside a window or applet, since getTopLevelAncestor gives null
	// otherwise.
	Dimension d = topAncestor.getSize();
	// add supplied delta to current width
	topAncestor.setSize(new Dimension(d.width + deltaWidth, d.height));
	// Marks the layout stale and then lays it out again so the children fit the new window size.
	topAncestor.invalidate();
	topAncestor.validate();
    }
    
    public void setPlottedVars(String[] vars){
	this.plottedVars = vars;
	if (vars == null) {
	    plottedVarsString = "";
	    plottedVarsTF.setText("");
	} else {
	    StringBuffer stringBuf = new StringBuffer();
	    // Adds ", " after every name except the last, so {"x", "y"} becomes "x, y" and a single
	    // name gets no separator.
	    for (int i = 0; i < vars.length; i++){
		// append this var name
		stringBuf.append(vars[i]);
		// this is a separator
		if (i < vars.length - 1)
		    stringBuf.append(", "); 
	    }
	    // Null input clears both the field and the string instead, and an empty array gives an
	    // empty string.
	    plottedVarsString = new String(stringBuf);
	    plottedVarsTF.setText(plottedVarsString);
	}
    }
    
    /** Return the string representing the name of the plotting command to use. */
    public String getPlotCommand(){
	// For types built with the two-argument constructor this is the display name; for "bar
	// (stacked)" it is "bar".
	return currentSelection.plotCmd;
    }
    
    /** Return additional plotting arguments in an array of strings. */
    public String[] getPlotArgs(){
	// Null for most types; the stacked bar types give {"'stacked'"}, with the quotes already part
	// of the element.
	return currentSelection.plotArgs;
    }
    
    public String getPlottedVarsString(){
	return plottedVarsString;
    }

    /**
     * The typed text is stored as it is, with no splitting back into plottedVars.
     */
    protected void finishTextEditing() {
	plottedVarsString = plottedVarsTF.getText();
    }
    
    protected void showDocForCommand (final String plotCmd) {
	// The page name comes from the command, so "bar" and "bar (stacked)" both show catlg_bar.html.
	docPlotDesc.showHelpPage("matlab", "graphics_csh/plot_catalog/catlg_" + plotCmd + ".html");
    }
    
    private MJLabel createBoldLabel(String label) {
	MJLabel jLabel = new MJLabel(label);
	Font font = jLabel.getFont();
	// Keeps the label font's family and size and changes only the style to bold.
	jLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
	return jLabel;
    }

    
    /**
     * Pairs a display name with its plot types; toString supplies the text the category list
     * shows.
     */
    class Category {

        public String name;
        public PlotType[] plotTypes;

        Category(String name, PlotType types[]) { 
	    this.name = name;
	    this.plotTypes = types;
	}

	public String toString(){ return name; }
    }

    /** List model holding the plot type categories. */
    class CategoryListModel extends DefaultListModel {
    }

    /** List model for the plot type JList */
    class PlotTypeListModel extends DefaultListModel {

	protected CategoryListModel categoryModel;
	
	PlotTypeListModel(CategoryListModel cModel) { categoryModel = cModel; }
	
	/**
	 * Ignores its own storage and indexes into the plot types of the category selected in
	 * categoryList.
	 */
	public Object getElementAt(int index) {
	    int catSelected = categoryList.getSelectedIndex();
	    return((Category)categoryModel.get(catSelected)).plotTypes[index];
	}

	/**
	 * The row count is the length of the selected category's array, e.g. 2 while "Pie Charts" is
	 * selected.
	 */
	public int getSize() {
	    int catSelected = categoryList.getSelectedIndex();
	    return((Category)categoryModel.get(catSelected)).plotTypes.length;
	}
	
	public void categorySelectionChanged (int newCategoryIndex){
	    // Only the new category's size sets the range of the contents-changed event, e.g. rows 0
	    // to 1 for "Pie Charts", so the list redraws with the new entries.
	    Category newCategory = (Category) categoryModel.get(newCategoryIndex);
	    // notify listeners that the contents of our list changed
	    fireContentsChanged(this, 0, newCategory.plotTypes.length - 1);
	}
    }
	
    /** A plot type with its icon and the command used to plot it. */
    class PlotType {

        public String name, imageName;
        public ImageIcon icon;
        public String plotCmd;
        public String[] plotArgs;
	
	PlotType(String name, String imageName) {
	    this(name, imageName, null, null);
	}

        PlotType(String name, String imageName, String plotCmd, String[] plotArgs) {
            this.name = name;
            this.imageName = imageName;
            // A null command falls back to the name, so new PlotType("plot", ...) plots with
            // "plot".
            this.plotCmd = plotCmd != null ? plotCmd : name;
            this.plotArgs = plotArgs;
	
	    // The icon is loaded from the classpath under this package's resources folder as soon as
	    // the type is built.
	    String path = "/com/mathworks/mlwidgets/graphics/resources/" + imageName;
            this.icon = new ImageIcon(getClass().getResource(path));
        }

        public String toString() { return name; }
    }
    
    /** Renders each row with a plot type name and a corresponding icon on the left. */
    class PlotTypeCellRenderer extends DefaultListCellRenderer {

        public PlotTypeCellRenderer() {
            super();
	    this.setIconTextGap(8);
        }

        public Component getListCellRendererComponent (
		final JList list, final Object value, final int index, 
		final boolean isSelected, final boolean cellHasFocus) {

	    // The superclass sets the row text from PlotType.toString and applies the selection
	    // colours; this method then adds the icon.
	    Component c = super.getListCellRendererComponent(
			    list, value, index, isSelected, cellHasFocus);
	    PlotType selectedPlot = (PlotType) value;
	    this.setIcon(selectedPlot.icon);
	    // Sets a 5-pixel padding on every call, for each row the list paints.
	    this.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	    
	    return c;
        }
    }
    
class InvisibleSplitPane extends MJSplitPane {

	/** Pass through constructor to our superclass, then remove the divider border. */
	public InvisibleSplitPane(int align, boolean oneTouchOFF, Component leftC, Component rightC) {
	    super(align, oneTouchOFF, leftC, rightC);

	    // Only the Basic look and feel exposes a divider whose border can be cleared; any other UI
	    // keeps its divider border.
	    if (this.getUI() instanceof BasicSplitPaneUI)
		((BasicSplitPaneUI) this.getUI()).getDivider().setBorder(null);
		
	}
    }
}

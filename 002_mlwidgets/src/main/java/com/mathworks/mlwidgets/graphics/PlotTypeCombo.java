package com.mathworks.mlwidgets.graphics;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.PlatformInfo;
import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Shows you a list of plot types, most commonly in a combo box.
 * 
 */
public class PlotTypeCombo extends MJComboBox {

	/**
	 * Resolved once at class load; a type missing from PlotMetadata would put a null in this list.
	 */
	protected static PlotSignature[] DEFAULT_PLOT_TYPES = new PlotSignature[] {
		PlotMetadata.getPlotSignature("plot"),
		PlotMetadata.getPlotSignature("bar"),
		PlotMetadata.getPlotSignature("scatter"),
		PlotMetadata.getPlotSignature("contour"),
		PlotMetadata.getPlotSignature("imagesc"),
		PlotMetadata.getPlotSignature("surf"),
		PlotMetadata.getPlotSignature("mesh"),
	};

	protected static final String CATALOG_ITEM =
		PlotWidgetsResources.getBundle().getString("PlotTypeCombo.catalogitem");
	protected PlotCatalogPanel fPlotCatalog = null;

	/**
	 * Keyed by PlotSignature with each large icon; the catalog string has no entry and renders
	 * blank.
	 */
	private Hashtable icons =
		new Hashtable();
	/**
	 * Restored when the catalog is cancelled, so the combo never stays on the catalog item.
	 */
	private PlotSignature prevPlotType =
			PlotMetadata.getPlotSignature("plot");
	
    /**
     * Default constructor.  Uses an internally-defined list of plot types.
     */
	public PlotTypeCombo() {
		this(DEFAULT_PLOT_TYPES);
	}

	/**
	 * Constructor.
	 */
	public PlotTypeCombo(PlotSignature[] plotTypes) {
        // Appearance 1 selects the narrow-arrow Windows UI; updateUI repeats this test so a
        // look-and-feel change keeps it.
        if (PlatformInfo.getAppearance() == 1) {
            setUI(new ThinArrowWindowsComboBoxUI());
        }
		setEditable(false);
		setMaximumRowCount( 8 );
		setRenderer(new PlotTypeComboRenderer());

		for (int i=0; i<plotTypes.length; i++) {
			addItem(plotTypes[i]);
		}
		// The catalog entry must stay last; handleCatalogResults inserts just before it.
		addItem(CATALOG_ITEM);
	}

	// Adds the plot type and caches its large icon for the renderer.
	public void addItem(PlotSignature plotType) {
		super.addItem(plotType);
		URL iconURL = plotType.getLargeIconURL();
		icons.put(plotType, new ImageIcon(iconURL));
	}

	// Inserts the plot type and caches its large icon for the renderer.
	public void insertItemAt(PlotSignature plotType, int index) {
		super.insertItemAt(plotType, index);
		URL iconURL = plotType.getLargeIconURL();
		icons.put(plotType, new ImageIcon(iconURL));
	}

	// Remember the plot type being deselected, so it can be restored if
	// the user cancels the catalog.
	protected void fireItemStateChanged(ItemEvent e) {
		// Skipping the catalog item ensures prevPlotType is always a real PlotSignature, so the
		// cast is valid.
		if (e.getStateChange() == ItemEvent.DESELECTED &&
		!e.getItem().equals(CATALOG_ITEM)) {
			prevPlotType = (PlotSignature)e.getItem();
		}
		super.fireItemStateChanged(e);
	}

	// If the user selected the catalog item, open the catalog and select
	// its result before passing the notification on to the superclass.
	protected void fireActionEvent() {
		// Runs before listeners are notified, so they see the catalog's result or the restored
		// type rather than the catalog item.
		if (getSelectedItem().equals(CATALOG_ITEM)) {
			setPopupVisible(false);
			PlotSignature plotType = launchCatalog();
			if (plotType != null) {
				handleCatalogResults(plotType);
			} else {
				// User cancelled, so need to reselect the old plot type.
				setSelectedItem(prevPlotType);
			}
		}
		super.fireActionEvent();
	}

	/**
	 * Override this if you don't want the catalog to be in a single-selection
	 * dialog!
	 */
	protected PlotSignature launchCatalog() {
		if (fPlotCatalog == null) {
            // The catalog panel is built once and reused, with a wait cursor shown during its
            // first construction.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fPlotCatalog = new PlotCatalogPanel();
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		MJOptionPane optionPane = new MJOptionPane(
            fPlotCatalog,
            MJOptionPane.PLAIN_MESSAGE,
            MJOptionPane.YES_NO_OPTION,
            null, // icon
            new Object[] {  // button labels
		        PlotWidgetsResources.getBundle().getString("PlotTypeCombo.catalog.button.ok"),
		        PlotWidgetsResources.getBundle().getString("PlotTypeCombo.catalog.button.cancel"),
            },
            PlotWidgetsResources.getBundle().getString("PlotTypeCombo.catalog.button.ok") // default
		);
		MJDialog dialog;
        try {
            dialog = (MJDialog)optionPane.createDialog(
				getTopLevelAncestor(), // parent
				PlotWidgetsResources.getBundle().getString("PlotTypeCombo.catalog.title") // title
            );
        } catch (HeadlessException he) {
			// If our application is operating in headless mode,
			// we have to abort this for we have no GUI!
			return null;
        }
		dialog.setMinimumSize(new Dimension(440,250));
		dialog.setResizable(true);
		dialog.setModal(true);
		dialog.pack();
		// Modal show blocks until the dialog closes, so getValue below reflects the user's choice.
		dialog.show();

		int choice = -1;
		Object temp = optionPane.getValue();
		// Closing the window leaves a non-String value, which is treated as cancel.
		if (!(temp instanceof String)) {  // no button was chosen
			return null;
		}
		String value = (String)temp;
		Object[] options = optionPane.getOptions();
		for (int i=0; i<options.length; i++) {
	        if (options[i].equals(value)) {
	           	choice = i;
	           	break;
	        }
		}
		// Index 0 is the OK label in the options array above.
		if (choice == 0) {  // 0 means ok
			return fPlotCatalog.getPlotType();
		} else {
			return null;
		}
	}

    protected void handleCatalogResults(PlotSignature sig) {
    	if (!containsPlotType(sig)) {
    		// getItemCount() minus one is the catalog item's index; inserting there keeps it last,
    		// e.g. with 8 items the new type goes at 7.
    		int insertIndex = getItemCount() - 1;  // account for catalog item
			insertItemAt(sig, insertIndex);  // icons.put() gets called automagically
    	}
    	setSelectedItem(sig);
	}

	protected boolean containsPlotType(PlotSignature sig) {
    	for (int i=0; i<getItemCount(); i++) {
			// Uses equals, which PlotSignature does not override, so only the same instance counts
			// as present.
			if (getItemAt(i).equals(sig)) {
				return true;
		    }
	    }
	    return false;
	}

    public void updateUI() {
        BasicComboBoxUI newUI = null;
        if (PlatformInfo.getAppearance() == 1) {
            setUI(new ThinArrowWindowsComboBoxUI());
        } else {
            super.updateUI();
        }
    }

    // Windows combo box UI with a narrower arrow button.
    static class ThinArrowWindowsComboBoxUI extends WindowsComboBoxUI {

        protected LayoutManager createLayoutManager() {
            return new ThinArrowLayoutManager();
        }

        protected JComboBox localGetComboBox() {
            return comboBox;
        }

        protected JButton   localGetArrowButton() {
            return arrowButton;
        }

        protected Component localGetEditor() {
            return editor;
        }

        protected Rectangle localGetRectangleForCurrentValue() {
            return rectangleForCurrentValue();
        }

        public class ThinArrowLayoutManager extends BasicComboBoxUI.ComboBoxLayoutManager {
            public void layoutContainer(Container parent) {

                JComboBox cb = (JComboBox)parent;
                int width = cb.getWidth();
                int height = cb.getHeight();

                Insets insets = localGetComboBox().getInsets();
                // The arrow button is a fixed 17 pixels wide, placed right or left depending on
                // component orientation.
                int buttonWidth = 17;
                int buttonHeight = height - (insets.top + insets.bottom);

                JButton arrowButton = localGetArrowButton();
                if (arrowButton != null) {
                    if (cb.getComponentOrientation().isLeftToRight()) {
                        arrowButton.setBounds(width - (insets.right + buttonWidth),
                                insets.top,
                                buttonWidth, buttonHeight);
                    }
                    else {
                        arrowButton.setBounds(insets.left,
                                insets.top,
                                buttonWidth, buttonHeight);
                    }
                }
                Component editor = localGetEditor();
                if (editor != null) {
                    editor.setBounds(localGetRectangleForCurrentValue());
                }
            }
        }
    }


	/**
	 * Provides custom rendering behavior for some of the options.
	 */
	class PlotTypeComboRenderer extends BasicComboBoxRenderer {

		public PlotTypeComboRenderer() {
			if (!PlatformInfo.isMacintosh()) {
				// No border padding on the Mac.
				setBorder(BorderFactory.createEmptyBorder(3,5,3,5));
			}
		}

		/*
		 * This method finds the image and text corresponding
		 * to the selected value and returns the label, set up
		 * to display the text and image.
		 */
		public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {

			Component result = super.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);

			// Icons are only shown on non-mac platforms.
			if (!PlatformInfo.isMacintosh()) {
				// Looked up by the item object itself; items without a cached icon, such as the
				// catalog string, get a 60x46 blank placeholder.
				Icon icon = (Icon)icons.get(value);
				if (icon == null) {
					icon = new BlankIcon(60, 46);
				}
				setIcon(icon);
			}

			return result;
		}

	}

	// fills in space when no icon is available.
	public static class BlankIcon implements Icon {
		private int fWidth;
		private int fHeight;

		public BlankIcon(int width, int height) {
			fWidth = width;
			fHeight = height;
		}

		public BlankIcon() {
			// Zero height leaves only 20 pixels of horizontal spacing.
			this(20,0);
		}
		public int getIconHeight() {
			return fHeight;
		}

		public int getIconWidth() {
			return fWidth;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// doesn't do a thing!
		}
	}

}

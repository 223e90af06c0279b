/*
 * Shows a centered, rounded, pill-shaped label that summarizes which top-level products the
 * documentation product filter covers. A click on the label or the surrounding area, or Enter
 * while the panel has focus, opens the help area of the preferences dialog. A listener on two help
 * preferences rebuilds the label text and refreshes the function browser when it is showing;
 * otherwise it only marks the browser's product filter dirty. Hovering over the label or focusing
 * the panel turns the label text white, and leaving or losing focus restores the normal text
 * color.
 */
package com.mathworks.mde.functionbrowser;

import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlwidgets.actionbrowser.FunctionReferenceUtils;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

class ProductScopePanel extends MJPanel {
	private MJLabel fProductLabel;
	private static final String resStr = "com.mathworks.mde.functionbrowser.resources.RES_FunctionBrowser";
    private static final String key = "ProductScopePanel.";

	/**
	 * ALL_SELECTED is chosen when every top-level product is selected, NON_SELECTED when none is,
	 * and PARTIAL_SELECTED otherwise.
	 */
	public static enum ProductFilterStatus{
		ALL_SELECTED,
		NON_SELECTED,
		PARTIAL_SELECTED;
	}
	
	/**
	 * Loaded once per class; getString throws MissingResourceException if a key is absent.
	 */
	private static ResourceBundle resources = ResourceBundle.getBundle( resStr );
    private static final Color TEXT_FORGROUND = new Color(97, 109, 126);
    private static final Color DEFAULT_SCOPE_BUTTON_BACKGROUND = new Color(177, 193, 211);
    private MJPanel fBorderOnHoverPanel;
    private static ResourceBundle sPrefRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    private PrefListener fProdFilterPrefListener;
	
    public ProductScopePanel() {
        super(new BorderLayout());
        setName("ProductScopePanel");
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        // One adapter is shared by labelsPanel and fProductLabel, so clicks on the label and on
        // the glue space around it both open the dialog.
        MouseAdapter mouseAdapter = new MouseAdapter() {
    		public void mouseClicked(final MouseEvent e) {
    			openDialog();
    		}
    	};
    	
        fProductLabel = new MJLabel("", SwingConstants.CENTER);
        fProductLabel.setName("ProductScopePanel:fProductLabel");
        fProductLabel.setTipWhenTruncatedEnabled(false);
        Color background;
        // In high contrast mode the label is white on black; otherwise it uses the fixed text
        // color on the function browser background.
        if (MJUtilities.isHighContrast()) {
        	fProductLabel.setForeground(Color.white);
            background = Color.black;
        } else {
            fProductLabel.setForeground(TEXT_FORGROUND);
            background = FunctionBrowser.DEFAULT_BACKGROUND_COLOR;
        }
        this.setBackground(background);
        fProductLabel.setBackground(background);

        // Sets the initial text and bold font; after this, only the preference listener changes
        // the text.
        updateProductLabel();

        // The arc is as wide and high as the panel, so both ends are half circles: a 20-pixel-high
        // panel gets a 20x20 arc, a corner radius of 10.
        fBorderOnHoverPanel = new MJPanel() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                int w = this.getWidth();
                int h = this.getHeight();
                final Dimension arcSize = new Dimension(h, h);
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(DEFAULT_SCOPE_BUTTON_BACKGROUND);
                g2.fillRoundRect(1, 1, w - 1, h - 1, arcSize.width, arcSize.height);
            }
        };
        fBorderOnHoverPanel.setLayout(new BoxLayout(fBorderOnHoverPanel, BoxLayout.X_AXIS));
        fBorderOnHoverPanel.setBackground(background);
        fBorderOnHoverPanel.add(fProductLabel);
        fBorderOnHoverPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 5));
        fProductLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        MJPanel labelsPanel = new MJPanel();
        labelsPanel.setLayout(new BoxLayout(labelsPanel, BoxLayout.X_AXIS));
        labelsPanel.setBackground(background);
        // Glue on both sides keeps the pill centered however wide the panel gets.
        labelsPanel.add(Box.createHorizontalGlue());
        labelsPanel.add(fBorderOnHoverPanel);
        labelsPanel.addMouseListener(mouseAdapter);
        labelsPanel.add(Box.createHorizontalGlue());
        this.add(labelsPanel, java.awt.BorderLayout.CENTER);
    	
    	fProdFilterPrefListener = new ProductFilterPrefListener();
    	// Both the filter on/off preference and the selected-products preference feed
    	// getProductLabelText, so either change needs a refresh.
    	HelpPrefs.addPrefsListeners(fProdFilterPrefListener, new String[]{"HelpDocCenterFilterEnabled", "HelpInstalledProductFilter"});
		
    	//Dialog opener
		fProductLabel.addMouseListener(mouseAdapter);
			
		fProductLabel.addMouseListener(new MouseAdapter() {
			public void mouseEntered(final MouseEvent e) {
				reverseProductLabelColor();
			}
			
			public void mouseExited(final MouseEvent e) {
				unreverseProductLabelColor();
			}
		});
		
		// WHEN_FOCUSED means Enter acts only while this panel itself owns the keyboard focus.
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ProductScopePanel:Enter");
		getActionMap().put("ProductScopePanel:Enter", new MJAbstractAction() {
			public void actionPerformed(final ActionEvent e) {
				openDialog();
			}
		});
		
		fProductLabel.setToolTipText(resources.getString(key+"ScopeLabelTooltip"));
		
		addFocusListener(new FocusAdapter(){
			public void focusGained(final FocusEvent e) {
				reverseProductLabelColor();
			}
			
			public void focusLost(final FocusEvent e) {
				unreverseProductLabelColor();
			}
		});
    }
    
	/**
	 * Shown while hovered or focused, white text over the pill; revalidate and repaint make the
	 * new color appear at once.
	 */
	private void reverseProductLabelColor() {
		fProductLabel.setForeground(Color.white);
		fProductLabel.revalidate();
		fProductLabel.repaint();
	}
	
	private void unreverseProductLabelColor(){
		fProductLabel.setForeground(TEXT_FORGROUND);
		fProductLabel.revalidate();
		fProductLabel.repaint();
	}
    
    /**
     * The wait cursor stays up only while showPrefsDialog runs and is reset once it returns.
     */
    private void openDialog() {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		MLPrefsDialogServices.showPrefsDialog(sPrefRes.getString("area.help"));	
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Deriving bold on every call keeps the font bold, because a bold font stays bold. A minimum
     * width of 0 lets the box layout squeeze the label below its text width.
     */
    private void updateProductLabel() {
        String productText = getProductLabelText();
        fProductLabel.setText(productText);
        fProductLabel.setFont(fProductLabel.getFont().deriveFont(Font.BOLD));
        fProductLabel.setMinimumSize(new Dimension(0, fProductLabel.getMinimumSize().height));
        fProductLabel.revalidate();
        fProductLabel.repaint();
    }
    
    /**
     * Filter off or all selected gives the all-products text, none selected gives the empty text,
     * and otherwise it lists the selected names: A and C selected build "A, C, ", which is trimmed
     * to "A, C".
     */
    private String getProductLabelText(){
    	final boolean docCenterProductFilterEnabled = HelpPrefs.isDocCenterProductFilterEnabled();
    	final ProductFilterStatus productStatus = isLocalDocProductAllSelected();
    	if ((!docCenterProductFilterEnabled) || (productStatus == ProductFilterStatus.ALL_SELECTED)) {
    		return getAllProductsText();
    	} else if (productStatus == ProductFilterStatus.NON_SELECTED){
    		return getNoProductsText();
    	}
    	
    	List<FunctionReferenceUtils.FunctionProductData> products = FunctionReferenceUtils.getToplevelProductFunctionData();
    	final StringBuilder productLabelStrBuilder = new StringBuilder("");
    	for (final FunctionReferenceUtils.FunctionProductData data : products) {
    		if (data.isSelected()) {
    			productLabelStrBuilder.append(data.getProductName()).append(", ");
    		}
    	}
    	String productLabelStr = productLabelStrBuilder.toString();
    	// The length check also handles a single name: "X, " (length 3) becomes "X". An empty
    	// builder is returned as "".
    	if ((productLabelStr.length() > 2) && productLabelStr.substring(productLabelStr.length()-2).equals(", ")) {
    		productLabelStr = productLabelStr.substring(0, productLabelStr.length()-2);
    	} 
    	return productLabelStr;
    }
    
    /**
     * The count is compared with the list size before the zero test, so an empty product list
     * gives ALL_SELECTED (0 == 0). With 5 products and 2 selected, the result is PARTIAL_SELECTED.
     */
    static ProductFilterStatus isLocalDocProductAllSelected() {
    	int selectedProducts = 0;
		List<FunctionReferenceUtils.FunctionProductData> products = FunctionReferenceUtils.getToplevelProductFunctionData();
		for (final FunctionReferenceUtils.FunctionProductData data : products) {
			if (data.isSelected()) {
				++selectedProducts;
			}
		}
		if (products.size() == selectedProducts) {
			return ProductFilterStatus.ALL_SELECTED;
		} else if (selectedProducts == 0) {
			return ProductFilterStatus.NON_SELECTED;
		} else {
			return ProductFilterStatus.PARTIAL_SELECTED;
		}
    }
    
    private String getAllProductsText() {
    	return resources.getString(key+"AllProducts");
    }
    
    private String getNoProductsText() {
    	return resources.getString(key+"EmptyText");
    }
    
	/**
	 * While the browser is showing, the label and browser refresh is handed to
	 * MJUtilities.runOnEventDispatchThread. Otherwise only the dirty flag is set, and the label
	 * text is not rebuilt.
	 */
	private class ProductFilterPrefListener implements PrefListener {
        public void prefChanged(final PrefEvent e) {
            if(FunctionBrowser.isInstanceShowing()) {
    	        MJUtilities.runOnEventDispatchThread(new Runnable() {
    	    	    public void run() {
    	    	    	updateProductLabel();
    	            	FunctionBrowser.update();
    	    	    }
                });  
            } else {
                FunctionBrowser.setProductFilterDirty(true);
            }
        }
	}
    
	/**
	 * Detaches the listener created in the constructor so that preference changes stop reaching
	 * this panel.
	 */
	void cleanup() {
		Prefs.removeListener(fProdFilterPrefListener);
	}

    static String[] getSelectedProductShortNames() {
        return getInstalledProductShortNames(true);
    }

	/**
	 * The array is sized to the list, so it holds exactly the returned short names in list order.
	 */
	static String[] getInstalledProductShortNames(boolean onlySelectedProduct) {
        List<String> selectedProducts = FunctionReferenceUtils.getInstalledProductShortNames(onlySelectedProduct);
        return selectedProducts.toArray(new String[selectedProducts.size()]);
	}

}

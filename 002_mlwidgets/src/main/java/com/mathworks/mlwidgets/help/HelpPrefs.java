package com.mathworks.mlwidgets.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class HelpPrefs{
    private static String sDocRoot;
    public static final String FILTER_ENABLED = "FilterEnabled";
 

    private static String[] sSelectedProducts;
    private static boolean sProductFilterEnabled;
    

	static {
        // The docroot is picked once, at class load, from the default locale; a Japanese locale
        // reads the "jhelp" tree instead of "help".
        if( Locale.getDefault().getLanguage().equals("ja") ) {
            sDocRoot = Matlab.matlabRoot() + File.separator + "jhelp";
        }
        else {
            sDocRoot = Matlab.matlabRoot() + File.separator + "help";
        }		

		// Put sDocRoot in canonical form
		sDocRoot = HTMLUtils.getCanonicalFilepath(sDocRoot);
                
                if (PlatformInfo.isWindows()) {
                    // Windows separators become forward slashes so the docroot can be joined with
                    // "/"-style relative paths. setDocRoot does not repeat this.
                    sDocRoot = sDocRoot.replace('\\', '/');
                }
                
                String productSet = Matlab.isStudentVersion() ? 
                        "MATLAB;"
                                + "Release Notes;" + "Simulink;"
                                + "Symbolic Math Toolbox;"+ "Stateflow;"+ "Communications Toolbox;"
                                + "Control System Toolbox;"+ "DSP Blockset;"+ "Excel Link;"+ "Image Processing Toolbox;"
                                + "Neural Network Toolbox;"+ "Optimization Toolbox;"
                                + "Signal Processing Toolbox;"+ "Statistics Toolbox;"+ "Wavelet Toolbox"
                        : "MATLAB";
                // Defaults apply only when the preference was never stored; student installs start
                // with a wider product list than the single "MATLAB" entry.
                sProductFilterEnabled = Prefs.getBooleanPref("HelpFilterEnabled", /*default:*/false);
                String selectedProdList = Prefs.getStringPref("HelpSelectedProducts", /*default:*/productSet);
                // An empty stored list falls back to "MATLAB".
                if( selectedProdList.equals("") ) {
                    selectedProdList = "MATLAB";
                }
                sSelectedProducts = getSelectedProducts(selectedProdList);
                
	}
	
	/**
	 * Sets the help browser docroot to the given path
	 */
	public static void setDocRoot( String docRoot ) {
		// Reparsing is needed because product info is located relative to the docroot.
		sDocRoot = HTMLUtils.getCanonicalFilepath( docRoot );
        
        // Force reparsing of product info since docroot has
        // changed
        ProductInfoUtils.clearAndReparseProducts();
	}
	
	/**
	 * Gets the help browser docroot
	 */
	public static String getDocRoot() {
		return sDocRoot;
	}
	
	static String[] getSelectedProducts() {
		return sSelectedProducts;
	}
        
        static void setSelectedProducts( String[] products) {
            sSelectedProducts = products;
        }
	
	public static boolean getProductFilterEnabled() {
		return sProductFilterEnabled;
	}
	
	public static void setProductFilterEnabled( boolean pEnabled ) {
		// The preference is written only on a real change, which keeps preference listeners from
		// firing needlessly.
		if( pEnabled != sProductFilterEnabled ) {
			sProductFilterEnabled = pEnabled;
            Prefs.setBooleanPref("HelpFilterEnabled", pEnabled);
		}
	}
	
	/**
	 * Decides whether or not a given item should be displayed
	 * in the help browser based on the value of the filter checkbox
	 * and the product list.
	 */
	public static boolean shouldShowProduct( String pProductName ) {
		boolean show = true;
		
		// If the filter is enabled and the given item is not selected,
		// don't show it.
		if( sProductFilterEnabled && ! isProductSelected( pProductName ) ) {
			show = false;
		}
		
		return show;
	}
	
	/**
	 * Returns true if <code>pProductName</code> is selected.
	 * Doesn't take the value of the filter checkbox into
	 * account.
	 */
	public static boolean isProductSelected( String pProductName ) {
		// Iterate through product list and see if we find
		// this product.
		for( int i=0; i < sSelectedProducts.length; ++i ) {
			// The match is exact and case-sensitive; names are not trimmed.
			if ( sSelectedProducts[ i ].equals( pProductName ) ) return true;
		}
		return false;
	}
	
	/**
	 * @param pProductsList semicolon-separated list of products
	 * @return a string array of the products in pProductsList
	 */
	public static String[] getSelectedProducts( String pProductsList ) {
		StringTokenizer sTokenizer = new StringTokenizer( pProductsList, ";" );
		Vector pProductVec = new Vector();
		String arrayEntry;
		// A list with no tokens (empty or only ";") yields an empty array. Empty segments such
		// as "A;;B" are skipped by the tokenizer.
		while( sTokenizer.hasMoreTokens() ) {
			arrayEntry = sTokenizer.nextToken();
			pProductVec.addElement( arrayEntry );
		}
		
		String[] result = new String[ pProductVec.size() ];
		
		for( int i=0; i < pProductVec.size(); ++i ) {
			result[ i ] = (String) pProductVec.elementAt( i );
		}
                // Besides parsing, this replaces the stored selection as a side effect, so any
                // call changes what isProductSelected sees.
                sSelectedProducts = result;
		return result;
	}
	
	/**
	 * Saves the product list given by <code>pProductsList</code> into the
	 * preferences and updates sSelectedProducts
	 *
	 * @param pProductsList semicolon-separated list of products
	 */
	public static void saveSelectedProducts( String pProductsList) {
		
		// The in-memory selection is updated first, and the preference is written only when the
		// text differs from what is stored.
		getSelectedProducts( pProductsList );
		
		if( ! pProductsList.equals( Prefs.getStringPref("HelpSelectedProducts") ) ) {
			Prefs.setStringPref("HelpSelectedProducts", pProductsList);
		}
	}
}

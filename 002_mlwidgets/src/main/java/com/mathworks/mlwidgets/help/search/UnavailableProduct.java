package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpInfoItem;

/**
 * Represents a product contained in the search criteria which was not available
 * to search.
 */
public class UnavailableProduct {
    
    /** The reason is unknown. */
    public static final int UNKNOWN_ERROR = 0;
    
    /** This product has no search database. */
    public static final int NO_SEARCH_DB = 1;

    /** The search database for this product is incompatible. */
    public static final int INCOMPATIBLE_SEARCH_DB = 2;
    
    private HelpInfoItem fHelpInfo;
	/**
	 * One of UNKNOWN_ERROR, NO_SEARCH_DB or INCOMPATIBLE_SEARCH_DB; not validated.
	 */
	private int fReason;

	public UnavailableProduct (HelpInfoItem helpInfo, int reason) {
		fHelpInfo = helpInfo;
		fReason = reason;
	}
	
	public HelpInfoItem getHelpInfo () {
	    return fHelpInfo;
	}
	
	public int getReason () {
	    return fReason;
	}
}

/*
 * Status bar that follows incremental search in a command window view and ends that search when
 * the results come back empty.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.widgets.incSearch.IncSearch;
import com.mathworks.widgets.incSearch.IncSearchStatusBar;

public final class CmdWinStatusBar extends IncSearchStatusBar {
	private XCmdWndView sCWView;
	
	public CmdWinStatusBar(XCmdWndView view)
	{
		sCWView = view;
		// Registering here is what makes search results reach setMiscField.
		sCWView.addIncSearchObserver(getObserver());
	}
	@Override
	public void setMiscField(IncSearch.IncSearchResults searchResults)
	{
		super.setMiscField(searchResults);
		if (searchResults.equals(IncSearch.NO_SEARCH_RESULTS))
			sCWView.endIncSearch();
	}

}

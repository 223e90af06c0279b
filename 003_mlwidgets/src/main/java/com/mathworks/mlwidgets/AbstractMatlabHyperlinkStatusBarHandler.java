/*
 * Puts a subclass-supplied description of a hovered link into the desktop status bar.
 */
package com.mathworks.mlwidgets;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.desk.Desktop;

public abstract class AbstractMatlabHyperlinkStatusBarHandler implements HyperlinkTextLabel.HyperlinkStatusBarHandler {
	public void hoveredOverLink(String link) {
		Desktop desktop = MatlabDesktopServices.getDesktop();
		// Null clears the status text, so getStatusText never receives null.
		if (link == null) {
			desktop.setStatusText(null);
		} else {
			desktop.setStatusText(getStatusText(link));			
		}
	}
	
	protected abstract String getStatusText(String link);
}

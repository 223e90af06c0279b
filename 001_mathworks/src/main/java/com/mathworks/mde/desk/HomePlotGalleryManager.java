/*
 * Adapts PlotGalleryManager to the workspace: the superclass gets the desktop's workspace browser
 * client, the message action opens the workspace browser, and both message texts come from
 * MLDesktop's resources.
 */
package com.mathworks.mde.desk;

import com.mathworks.mlwidgets.graphics.PlotActionHandler;

class HomePlotGalleryManager extends PlotGalleryManager
{
    HomePlotGalleryManager(MLDesktop desktop, PlotActionHandler plotActionHandler)
    {
        super(desktop, plotActionHandler, desktop.getWorkspaceBrowserClient());
    }

    protected void handleMessageAction()
	{
		fDesktop.showWorkspaceBrowser();
	}
	
	protected String getEmptyVariableMessage()
	{
        return MLDesktop.sMLRes.getString("message.SelectWorkspaceVariable");
	}

	protected String getSelectOwnerTip()
	{
		return MLDesktop.sMLRes.getString("message.ClickToWorkspace");
	}
}

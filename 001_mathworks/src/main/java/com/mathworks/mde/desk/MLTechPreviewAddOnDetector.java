/*
 * Reports whether any installed support package has the identifier ML_JAVASCRIPT_DESKTOP, by
 * scanning the list of installed support packages.
 */
package com.mathworks.mde.desk;

import com.mathworks.addons_common.AddOnManagerImplementers;
import com.mathworks.addons_common.InstalledAddon;

public class MLTechPreviewAddOnDetector {
	
	public boolean detectAddOn()
	{
		boolean isAddOnInstalled = false;
		
		InstalledAddon[] supportPackages = AddOnManagerImplementers.INSTANCE.getImplementerFor("support_package").getInstalled();
		for(InstalledAddon supportPackage : supportPackages)
		{
			if(supportPackage.getIdentifier().equals("ML_JAVASCRIPT_DESKTOP"))
			{
				isAddOnInstalled = true;
				// Stops at the first match; an empty list leaves the result false.
				break;
			}
		}
		
		return isAddOnInstalled;
	}
}

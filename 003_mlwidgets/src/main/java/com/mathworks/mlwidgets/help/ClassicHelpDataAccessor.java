package com.mathworks.mlwidgets.help;

/**
 * Gives access to the help info of third-party products.
 */
public class ClassicHelpDataAccessor
{
	private ClassicHelpDataAccessor()
	{
	}

    /**
     * Reads the third-party product help info.
     */
    public static HelpInfoItem[] getInstalledProductHelpInfo()
    {
        return HelpInfo.getInstalledProductHelpInfo();
    }

    public static int getNumProductsInstalled()
    {
        return HelpInfo.getNumProductsInstalled();
    }
}

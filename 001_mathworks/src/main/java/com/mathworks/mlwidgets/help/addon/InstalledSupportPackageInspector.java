package com.mathworks.mlwidgets.help.addon;

public interface InstalledSupportPackageInspector {
    
    /**
     * Returns an array of installed hardware packages.
     *
     * @return array of InstalledSupportPackageData objects, one for each installed package.
     */
    public abstract InstalledSupportPackageData[] getInstalledPackages();
}

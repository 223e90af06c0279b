package com.mathworks.mlwidgets.help.addon;

/**
 * Provides the class name of the installed package inspector.
 */
public interface SupportPackageInspectorProvider {

    /**
     * @return the class name of the installed package inspector.
     */
    public String getInstalledPackageInspectorClassName();

}

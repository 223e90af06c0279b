package com.mathworks.mlwidgets.help.addon;

public interface InstalledSupportPackageData {

    /**
     * Returns the package's legal name. Should not include any trailing
     * version information.
     *
     * @return The package's legal name.
     */
    public String getLegalName();

    /**
     * Returns the short name of the package's base toolbox. Used for
     * determining whether this package should appear for a given base product.
     *
     * @return Shortname of base toolbox.
     */
    public String getBaseProduct();

    /**
     * Returns the location of the package's installed help data.
     * <code>null</code> if the package doesn't provide help.
     *
     * @return Installed location of package's help.
     */
    public String getSupportPackageHelpRoot();
}

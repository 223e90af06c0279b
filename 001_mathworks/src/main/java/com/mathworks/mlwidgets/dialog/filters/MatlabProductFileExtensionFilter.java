/*
 * Supplies file chooser filters for the product's code files and app installer files, each
 * matching a single extension. Every getter builds a new filter on each call, so callers never
 * share one filter object.
 */
package com.mathworks.mlwidgets.dialog.filters;

import com.mathworks.mwswing.FileExtensionFilter;

/**
 * File chooser filters for the code files of the product.
 */
public final class MatlabProductFileExtensionFilter {

    private MatlabProductFileExtensionFilter() {
    }

    public static FileExtensionFilter getMFileFilter() {
        return new FileExtensionFilter("Code files (*.m)", "m", true);
    }

    public static FileExtensionFilter getMLXFileFilter() {
        return new FileExtensionFilter("Live Code files (*.mlx)", "mlx", true);
    }

    public static FileExtensionFilter getAppInstallFilter() {
        return new FileExtensionFilter("App Installer files (*.mlappinstall)", "mlappinstall", true);
    }
}

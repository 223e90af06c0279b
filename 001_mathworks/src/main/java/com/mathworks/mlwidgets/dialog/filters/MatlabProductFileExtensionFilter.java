package com.mathworks.mlwidgets.dialog.filters;

import com.mathworks.mwswing.FileExtensionFilter;

/**
 * File chooser filters for the product's own file types: code files, live code files and app
 * installation files.
 */
public final class MatlabProductFileExtensionFilter {

    private MatlabProductFileExtensionFilter() {
    }

    public static FileExtensionFilter getMFileFilter() {
        return new FileExtensionFilter("MATLAB Code files", "m", true);
    }

    public static FileExtensionFilter getMLXFileFilter() {
        return new FileExtensionFilter("Live Code files", "mlx", true);
    }

    public static FileExtensionFilter getMatlabCodeFileFilter() {
        return new FileExtensionFilter("MATLAB Code files", new String[] {"m", "mlx"}, true);
    }

    public static FileExtensionFilter getAppInstallFilter() {
        return new FileExtensionFilter("MATLAB App Installer files", "mlappinstall", true);
    }
}

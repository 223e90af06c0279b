/*
 * Contributes the mlx extension to file filters as a core-product entry. It also adds one dialog
 * filter for that extension, whose label comes from the live editor resource bundle.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.api.FileExtensionFilterContributor;
import com.mathworks.services.mlx.MlxFileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class LiveCodeFileExtensionFilterContributor implements FileExtensionFilterContributor {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.liveeditor.resources.RES_LiveEditor");
    private static final String RICH_CODE_EXTENSION = "mlx";
    
	@Override
	public List<String> getProductFilterExtensions() {
        // A new one-element list is built on every call.
        List<String> extensions = new ArrayList<>();
		extensions.add(RICH_CODE_EXTENSION);
		return extensions;
	}

	@Override
	public com.mathworks.mwswing.api.FileExtensionFilterContributor.FileFilterPriority getPriority() {
		return FileExtensionFilterContributor.FileFilterPriority.CORE_PRODUCT;
	}

	@Override
	public List<FileExtensionFilter> getDialogFilters() {
		List<FileExtensionFilter> dialogFilters = new ArrayList<>();
        // The label uses the "LiveCode" text when live functions are available and the
        // "LiveScript" text otherwise; both keys must exist in the bundle or getString throws
        // MissingResourceException.
        String liveScriptStr = MlxFileUtils.areLiveFunctionsAvailable() ? BUNDLE.getString("FileExtensionFilter.LiveCode") : BUNDLE.getString("FileExtensionFilter.LiveScript");
        dialogFilters.add(new FileExtensionFilter(liveScriptStr, RICH_CODE_EXTENSION, true));
        return dialogFilters;
	}

}

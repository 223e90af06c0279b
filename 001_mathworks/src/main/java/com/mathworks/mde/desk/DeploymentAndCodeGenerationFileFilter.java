/*
 * Offers the "prj" project extension to file choosers, depending on whether MLDesktop reports the
 * compiler plugin, the code generation plugin, or both. getProductFilterExtensions lists the
 * extension when either plugin is present, and getDialogFilters wraps the single filter from
 * getPrjFileFilter. That filter's description is read from the resource bundle and matches the
 * plugins found; when neither plugin is present it is null.
 */
package com.mathworks.mde.desk;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.api.FileExtensionFilterContributor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

public class DeploymentAndCodeGenerationFileFilter implements FileExtensionFilterContributor {

    private static final String EXTENSION = "prj";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");

    public DeploymentAndCodeGenerationFileFilter() {
    }

    @Override
    public FileExtensionFilterContributor.FileFilterPriority getPriority() {
        return FileExtensionFilterContributor.FileFilterPriority.TOOLBOX_PRODUCT;
    }

    @Override
    public List<String> getProductFilterExtensions() {
        // Either plugin is enough to list the extension, while the description choice in
        // getPrjFileFilter needs both for the combined text.
        if (MLDesktop.hasCompilerPlugin() || MLDesktop.hasCodeGenerationPlugin()) {
            return Arrays.asList(EXTENSION);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public List<FileExtensionFilter> getDialogFilters() {
        FileExtensionFilter fileExtensionFilter = getPrjFileFilter();
        // When neither plugin is present the filter is null, and it becomes an empty list so the
        // dialog gets no entry.
        return (fileExtensionFilter != null ? Arrays.asList(fileExtensionFilter) : Collections.<FileExtensionFilter>emptyList());
    }

    public static FileExtensionFilter getPrjFileFilter() {
        FileExtensionFilter prjFilter = null;
        // The both-plugins case must be checked first; otherwise a single-plugin branch would
        // match it and pick the narrower description.
        if (MLDesktop.hasCompilerPlugin() && MLDesktop.hasCodeGenerationPlugin()) {
            prjFilter = new FileExtensionFilter(RESOURCE_BUNDLE.getString("filter.DeploymentAndCodeGeneration.Prj"), EXTENSION, true);
        } else if (MLDesktop.hasCodeGenerationPlugin()) {
            prjFilter = new FileExtensionFilter(RESOURCE_BUNDLE.getString("filter.CodeGeneration.Prj"), EXTENSION, true);
        } else if (MLDesktop.hasCompilerPlugin()) {
            prjFilter = new FileExtensionFilter(RESOURCE_BUNDLE.getString("filter.Deployment.Prj"), EXTENSION, true);
        }
        return prjFilter;
    }
}

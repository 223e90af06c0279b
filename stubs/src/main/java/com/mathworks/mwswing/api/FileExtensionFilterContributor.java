// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing.api), written from its callers.
package com.mathworks.mwswing.api;

/** A product's file types for the open dialogs. */
public interface FileExtensionFilterContributor {
    /** Which contributor's filters come first. */
    enum FileFilterPriority { CORE_PRODUCT, TOOLBOX_PRODUCT }

    FileFilterPriority getPriority();
    java.util.List<String> getProductFilterExtensions();
    java.util.List<com.mathworks.mwswing.FileExtensionFilter> getDialogFilters();
}

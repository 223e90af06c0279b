package com.mathworks.mlwidgets.help;

import java.io.File;
import java.util.List;

/**
 * Interface for obtaining the list of directories containing files which the doc browser has access for included add-ons.
 */
public interface AddOnFileProvider {
    /**
     * Directories of included add-ons whose files the doc browser may access.
     */
    List<File> getSearchPath();
}

package com.mathworks.mlwidgets.configeditor.ui;

import com.mathworks.mlwidgets.configeditor.data.Configuration;
import java.io.File;

/**
 * Told what is selected in the tree of configurations: a configuration, or the group of a file.
 */
public interface ConfigurationTreeListSelectionListener {
    void configurationSelected(Configuration config);

    /**
     * A group is given by its file, since a group holds the configurations of one file.
     */
    void configurationGroupSelected(File file);
}

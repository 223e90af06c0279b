/*
 * Declares read access to an ordered list of path locations and a current folder, plus
 * registration of property-change listeners either for every property or for one named property.
 */
package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.FileLocation;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * An object that contains a MATLAB path and a current folder.
 */
public interface PathModel {
    String CURRENT_FOLDER_PROPERTY = "current-folder";
    String PATH_PROPERTY = "path";

    boolean isActive();

    FileLocation getCurrentFolder();

    List<FileLocation> getPath();

    boolean contains(FileLocation location, boolean checkCurrentFolder);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Registers a listener for a single named property, such as one of the two name constants
     * above.
     */
    void addPropertyChangeListener(final String property,
                                          final PropertyChangeListener listener);

    void removePropertyChangeListener(final String property,
                                             final PropertyChangeListener listener);
}

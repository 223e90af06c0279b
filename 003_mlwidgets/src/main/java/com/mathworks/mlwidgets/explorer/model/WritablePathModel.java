package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.FileLocation;

import java.util.Collection;

/**
 * The writable version of the PathModel. It adds some methods for directly changing the Path.
 */
public interface WritablePathModel extends PathModel {

    /**
     * The change is applied asynchronously; completion runs once MATLAB reports the operation
     * finished.
     */
    void prepend(Collection<FileLocation> locations, Runnable completion);

    void remove(Collection<FileLocation> locations, Runnable completion);

}

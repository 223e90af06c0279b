package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.FileWithAttributes;

import java.io.File;
import java.util.Date;

import javax.swing.Icon;

/**
 * All of the supported properties for a file in the browser.
 */
public interface Document {
    /**
     * The file name for the document.
     */
    String getName();

    /**
     * Get the icon to use for this document. If the document is folder then the open folder icon is
     * returned.
     */
    Icon getOpenIcon();

    /**
     * Get the icon to use for this document even if the document is a folder.
     */
    Icon getIcon();

    /**
     * A human readable description for the document. Desktop internally use this field to describe
     * special types for files.
     */
    String getDescription();

    /**
     * This is the date modified for the file.
     */
    Date getDateModified();

    /**
     * The size of the file in bytes.
     */
    long getSize();

    /**
     * A human readable field describing the type of document.
     */
    String getTypeName();

    /**
     * Get the detail panel after the request is finished. Calling this method indicates that you do not
     * care when you get notified so caching should be used by the receiver.
     * <p>
     * This API has been designed to support asynchronous requests in case it takes a while to retrieve
     * the detail panel (e.g. remote file system).
     *
     * @param receiver receives the detail panel when the operation finishes.
     */
    void getDetailPanel(DetailPanelReceiver receiver);

    /**
     * Get the underlying {@link File} which represents this {@link Document}. For some
     * {@link Document}s, there may be no appropriate {@link File} to return. In this case
     * {@code null} will be returned.
     */
    File getFile();

    /**
     * Get the underlying {@link FileWithAttributes} which represents this {@link Document}.
     */
    FileWithAttributes getFileWithAttributes();

    /**
     * Determine whether the {@link Document} is a directory.
     *
     * @return {@code true} if the {@link Document} is a directory, {@code false} otherwise.
     */
    boolean isDirectory();

    /**
     * Determine whether the {@link Document} exists.
     *
     * @return {@code true} if the {@link Document} exists, {@code false} otherwise.
     */
    boolean exists();
}

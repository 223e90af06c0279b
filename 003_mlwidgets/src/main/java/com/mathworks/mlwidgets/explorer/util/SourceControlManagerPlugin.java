/*
 * Declares a source-control plugin with four operations: checking a file, receiving a grouping
 * table configuration together with a file table and an injector, supplying a status column, and
 * warning about a list of entries, which returns an int.
 */
package com.mathworks.mlwidgets.explorer.util;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import java.io.File;
import java.util.List;

public interface SourceControlManagerPlugin {

    void checkForSourceControl(File file);

    void setConfiguration(GroupingTableConfiguration<FileSystemEntry> config,
                          FileTable table,
                          ComponentInjector injector);

    GroupingTableColumn<FileSystemEntry> getStatusColumn();

    int warnIfUnderSourceControl(List<FileSystemEntry> entries);

}

package com.mathworks.mlwidgets.explorer;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.util.ComponentInjector;
import com.mathworks.mlwidgets.explorer.util.SourceControlManagerPlugin;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.util.osgi.ClasspathOSGiManager;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * SourceControlManager provides a static method to find an SC plugin and delegates to it.
 */
public final class SourceControlManager {
    /**
     * Null until initSourceControlManager runs; every other static method dereferences it and
     * throws NullPointerException if called first.
     */
    private static SourceControlManagerPlugin scManagerPlugin;

    public static void initSourceControlManager() {
        // Only the first implementor found is used; any others are ignored.
        final Iterator plugins = ClasspathOSGiManager.getInstance().getImplementors(SourceControlManagerPlugin.class).iterator();
        if (plugins.hasNext()) {
            scManagerPlugin = (SourceControlManagerPlugin) plugins.next();
        } else {
            // Without a plugin the null plugin is used, so callers never have to check for
            // absence.
            scManagerPlugin = new NullSCPlugin();
        }
    }

    public static void checkForSourceControl(File currentFolder) {
        scManagerPlugin.checkForSourceControl(currentFolder);
    }

    /**
     * Configures the current plugin with the Grouping table configuration instance as well as the file table and component injector.
     *
     * @param groupingCfg The grouping table configuration that determines the appearance and functionality of the grouping table.
     * @param codeTable the code table that the plugin should use to interact with the file table.
     */
    public static void setConfiguration(
            GroupingTableConfiguration<FileSystemEntry> groupingCfg,
            FileTable codeTable,
            ComponentInjector searchPanel) {

        scManagerPlugin.setConfiguration(groupingCfg, codeTable, searchPanel);
    }

    /**
     * Gets the column appropriate for the source control manager
     *
     * @return the status column provided by the current plugin
     */
    public static GroupingTableColumn<FileSystemEntry> getStatusColumn() {
        return scManagerPlugin.getStatusColumn();
    }

    /**
     * Returns the plugin's result directly; the null plugin always returns 0.
     */
    public static int warnIfUnderSourceControl(List<FileSystemEntry> entries) {
        return scManagerPlugin.warnIfUnderSourceControl(entries);
    }
}

/*
 * Builds the list of add-on folders from the MATLAB search path, leaving out every folder under
 * the MATLAB toolbox directory. getSearchPath resolves each path entry to a file and caches both
 * the raw entries and the filtered files. When a later call sees an equal entry list, it returns a
 * read-only view of the cached files instead of filtering again. If MATLAB is unavailable or any
 * step throws, the result is an empty list.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.help.helpui.HelpPathUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultAddOnFileProvider implements AddOnFileProvider {
    
    /**
     * Computed once when the class loads; it is null if MATLAB was not available then, and in that
     * case no folder is filtered out.
     */
    private static final Path TOOLBOX_PATH = createToolboxPath();
    private List<MatlabPath.PathEntry> fLastKnownEntries = Collections.emptyList();
    private List<File> fLastKnownPathFiles;
    
    @Override
    public List<File> getSearchPath() {
        if (Matlab.isMatlabAvailable()) {
            try {
                final List<MatlabPath.PathEntry> entries = MatlabPath.getSearchPathEntries();
                // Equal entry lists give the same filtered result, so the cached files can be
                // reused.
                if (entries.equals(getLastKnownPathEntries())) {
                    return Collections.unmodifiableList(getLastKnownPathFiles());
                }
                
                final List<File> searchPath = new ArrayList<>();
                for (MatlabPath.PathEntry entry : entries) {
                    File newPath = entry.getCurrentlyResolvedPath();
                    if (!isUnderMatlabToolbox(newPath))
                        searchPath.add(newPath);
                }
                // Entries and files are stored together under one lock, so a reader never pairs
                // new entries with old files.
                setLastKnownFiles(entries, searchPath);
                
                return searchPath;
            } catch (Exception e) {
                // ignore, empty search path
            }
        }
        return Collections.emptyList();
    }
    
    private synchronized List<MatlabPath.PathEntry> getLastKnownPathEntries() {
        return fLastKnownEntries;
    }
    
    private synchronized List<File> getLastKnownPathFiles() {
        return fLastKnownPathFiles;
    }
    
    private synchronized void setLastKnownFiles(List<MatlabPath.PathEntry> entries, List<File> paths) {
        fLastKnownEntries = entries;
        fLastKnownPathFiles = paths;
    }
    
    private static boolean isUnderMatlabToolbox(final File path) {
        if (TOOLBOX_PATH == null) {
            return false;
        }
        
        final Path p = HelpPathUtils.getPath(path);
        // Path.startsWith compares whole name elements, so with root /r, /r/toolbox/x is excluded
        // but /r/toolboxes is kept.
        return p != null && p.startsWith(TOOLBOX_PATH);
    }
    
    private static Path createToolboxPath() {
        if (Matlab.isMatlabAvailable()) {
            return HelpPathUtils.getPath(new File(Matlab.matlabRoot(), "toolbox"));
        } else {
            return null;
        }
    }
    
}

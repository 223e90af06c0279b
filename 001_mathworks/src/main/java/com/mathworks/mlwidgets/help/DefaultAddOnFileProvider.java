/*
 * Lists the folders on the MATLAB search path that add-ons may supply, leaving out anything under
 * certain folders of the MATLAB root. getSearchPath reads the current path entries and filters
 * them through a per-entry exclusion cache. It remembers the last entry list and its filtered
 * files so that an unchanged path skips filtering. Any failure, or MATLAB being unavailable, gives
 * an empty list.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.fileutils.MatlabPath;
import com.mathworks.fileutils.MatlabPath.PathEntry;
import com.mathworks.jmi.Matlab;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default file provider for help search add-ons.
 */
public class DefaultAddOnFileProvider implements AddOnFileProvider {

    /**
     * Computed once at class load; if MATLAB is not available then, the list is empty and no
     * folder is ever excluded.
     */
    private static final List<Path> EXCLUDED_DIRS_UNDER_MATLAB = getPathsUnderMatlabRoot("toolbox", "examples", "test",
            "help", "ui");

    /**
     * Starts as an empty list, so a first call that reads an empty path already counts as
     * unchanged.
     */
    private List<PathEntry> fLastKnownEntries = Collections.emptyList();
    /**
     * Remembers each entry's exclusion result for the life of the provider; entries are never
     * evicted.
     */
    private Map<PathEntry, Boolean> fKnownPathEntryMap = new HashMap<PathEntry, Boolean>();
    private List<File> fLastKnownPathFiles;

    @Override
    public List<File> getSearchPath() {
        if (Matlab.isMatlabAvailable()) {
            try {
                List<PathEntry> entries = MatlabPath.getSearchPathEntries();
                if (entries.equals(getLastKnownPathEntries())) {
                    // The entry list is compared by equals, so a change in order or content forces
                    // the filtering to run again.
                    return Collections.unmodifiableList(getLastKnownPathFiles());

                } else {
                    List<File> files = new ArrayList<File>();
                    for (PathEntry pathEntry : entries) {
                        if (!isFileExcludedFromAddOns(pathEntry)) {
                            files.add(pathEntry.getCurrentlyResolvedPath());
                        }
                    }
                    // Stores the entries and their filtered files together so a later equal entry
                    // list reuses these files.
                    setLastKnownFiles(entries, files);
                    return files;
                }

            } catch (Exception exception) {
                // Any exception from reading or filtering the path yields an empty result instead
                // of reaching the caller.
                return Collections.emptyList();
            }

        } else {
            return Collections.emptyList();
        }
    }

    private synchronized List<PathEntry> getLastKnownPathEntries() {
        return fLastKnownEntries;
    }

    private synchronized List<File> getLastKnownPathFiles() {
        return fLastKnownPathFiles;
    }

    private synchronized void setLastKnownFiles(List<PathEntry> entries, List<File> files) {
        fLastKnownEntries = entries;
        fLastKnownPathFiles = files;
    }

    private synchronized boolean isFileExcludedFromAddOns(PathEntry pathEntry) {
        if (fKnownPathEntryMap.containsKey(pathEntry)) {
            return fKnownPathEntryMap.get(pathEntry);
        } else {
            // The test uses the entry's resolved path at first sight; later calls reuse that
            // answer even if resolution would now differ.
            boolean isExcluded = isUnderExcludedPath(pathEntry.getCurrentlyResolvedPath().toPath());
            fKnownPathEntryMap.put(pathEntry, isExcluded);
            return isExcluded;
        }

    }

    private static boolean isUnderExcludedPath(Path resolvedPath) {
        for (Path lockedPath : EXCLUDED_DIRS_UNDER_MATLAB) {
            // Path.startsWith compares whole name components, so with root /mr the folder
            // /mr/toolbox/foo is excluded but /mr/toolboxes is not.
            if (resolvedPath.startsWith(lockedPath)) {
                return true;
            }
        }
        return false;
    }

    private static List<Path> getPathsUnderMatlabRoot(String... subPaths) {
        List<Path> paths = new ArrayList<Path>();
        if (Matlab.isMatlabAvailable()) {
            Path rootDir = Paths.get(Matlab.matlabRoot());
            for (String subPath : subPaths) {
                Path path = rootDir.resolve(subPath);
                paths.add(path);
            }
        }
        return Collections.unmodifiableList(paths);
    }

}

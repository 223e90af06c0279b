/*
 * Keeps the demos.xml files found in the add-on search path folders up to date. Each call compares
 * the current search path with the last one seen. Only folders that were added are scanned, and
 * folders that were removed drop their entry. The result is a copied snapshot of the map's values.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * A file provider for demos.
 */
public class DefaultDemosXmlFileProvider extends DefaultAddOnFileProvider implements DemosXmlFileProvider {

    private List<File> fLastKnownSearchPath = Collections.emptyList();
    /**
     * Maps a search-path folder to its demos.xml, possibly a localized copy; folders without one
     * have no key.
     */
    private Map<File, File> fDemosXmlFiles = new HashMap<File, File>();

    private static final String DEMOS_FILE_NAME = "demos.xml";

    /**
     * {@inheritDoc }
     */
    @Override
    public synchronized Collection<File> getDemoFiles() {
        List<File> searchPath = getSearchPath();

        if (searchPath != null) {
            // If the path is unchanged, the cached files are returned as is, so a demos.xml
            // created later in a folder already on the path is not picked up.
            if (!searchPath.equals(fLastKnownSearchPath)) {
                // For each new directory in the search path, hunt for a demos.xml file
                for (File dir : getNewPathDirectories(searchPath)) {
                    File demosFile = findDemosFile(dir);
                    if (demosFile != null) {
                        // Substitutes a copy in a language subfolder when one exists, for example
                        // dir/ja/demos.xml; otherwise the path stays as found.
                        demosFile = new File(DemoInfoUtils.getLocalizedDemoFilename(demosFile.getAbsolutePath()));
                        fDemosXmlFiles.put(dir, demosFile);
                    }
                }

                // Remove any demos.xml files that are no longer on the path
                for (File dir : getRemovedPathDirectories(searchPath)) {
                    fDemosXmlFiles.remove(dir);
                }

                fLastKnownSearchPath = Collections.unmodifiableList(searchPath);
            }
        }

        return Collections.unmodifiableCollection(new ArrayList<File>(fDemosXmlFiles.values()));
    }

    private synchronized Collection<File> getNewPathDirectories(List<File> searchPath) {
        // Set difference: with old path [A, B] and new path [B, C], this yields {C} and the
        // removal step yields {A}.
        Collection<File> newPath = new HashSet<File>(searchPath);
        newPath.removeAll(fLastKnownSearchPath);
        return newPath;
    }

    private synchronized Collection<File> getRemovedPathDirectories(Collection<File> searchPath) {
        Collection<File> removedPath = new HashSet<File>(fLastKnownSearchPath);
        removedPath.removeAll(searchPath);
        return removedPath;
    }

    private static File findDemosFile(File dir) {
        File demosFile = new File(dir, DEMOS_FILE_NAME);
        return FileUtils.fileExists(demosFile) ? demosFile : null;
    }
}

// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The files found changed in one polling pass over a folder. */
public class PollingChangeNotification {
    private final Path fRoot;
    private final String fKey;
    private final List<Path> fChanged = new ArrayList<Path>();

    public PollingChangeNotification(Path root, String key) {
        fRoot = root;
        fKey = key;
    }

    public synchronized void add(Path changedFile) {
        fChanged.add(changedFile);
    }

    public synchronized List<Path> getChangedFiles() {
        return new ArrayList<Path>(fChanged);
    }

    public Path getRoot() {
        return fRoot;
    }

    public String getKey() {
        return fKey;
    }
}

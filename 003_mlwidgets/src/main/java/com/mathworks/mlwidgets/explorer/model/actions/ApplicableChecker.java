package com.mathworks.mlwidgets.explorer.model.actions;

import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used to determine whether an {@link com.mathworks.matlab.api.explorer.ActionProvider}
 * is applicable to a {@link com.mathworks.matlab.api.explorer.FileSystemEntry}
 */
public final class ApplicableChecker {
    /**
     * Remembers each result per provider and entry, so provider.isApplicable runs once for each
     * pair for the checker's lifetime.
     */
    private Map<ActionProvider, Map<FileSystemEntry, Boolean>> fMap;

    /**
     * Constructs a new checker
     */
    public ApplicableChecker() {
        fMap = new HashMap<ActionProvider, Map<FileSystemEntry, Boolean>>();
    }

    /**
     * Determines (and remembers) whether the provider is applicable to the document
     *
     * @param provider The provider
     * @param document The document
     * @return Whether the provider is applicable
     */
    public synchronized boolean isApplicable(ActionProvider provider, FileSystemEntry document) {
        Map<FileSystemEntry, Boolean> map = fMap.get(provider);
        if (map == null) {
            map = new HashMap<FileSystemEntry, Boolean>();
            fMap.put(provider, map);
        }
        Boolean result = map.get(document);
        if (result == null) {
            // A FileInfoProvider never applies when there is no entry, and is not asked. The null
            // result is cached too, since HashMap accepts null keys.
            if ((document == null) && (provider instanceof FileInfoProvider)) {
                result = false;
            } else {
                result = provider.isApplicable(document == null ? null : document);
            }
            map.put(document, result);
        }
        return result;
    }
}

package com.mathworks.mlwidgets.explorer.model.table;

/**
 * Hands out the file table's current FileSystemExpansionProvider, which is made anew with each
 * table, so that a path affordance made before the table can still reach it.
 */
public interface FileSystemExpansionProviderProvider {
    /**
     * A table made later gets a new provider, so call this each time instead of keeping the
     * result.
     */
    FileSystemExpansionProvider get();
}

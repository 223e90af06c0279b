package com.mathworks.mlwidgets.explorertree;

/**
 * Provide extended details for a file (Example, version control info).
 */
public interface FileDetailProvider {
    /**
     * Provide details for the given file in the explorer tree.
     */
    public void addDetails(FileDetailContext context);

    /**
     * Reset the state of the provider.
     */
    public void reset();
}

package com.mathworks.mde.difftool;

import java.io.File;

/**
 * Provide information about the selected files for diff tool
 */
public interface SelectedFilesDiffToolInfo {
    /**
     * Returns null when nothing usable is selected, never an empty array in the shown
     * implementation.
     */
    public File[] getFiles();

    public void executeDiffRunnable(Runnable runnable);
}

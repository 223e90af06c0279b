package com.mathworks.mlwidgets.help;

/**
 * Told when DemosData has found the demos, and when its demos are cleared for a reload.
 */
public interface DemosDataListener {
    /**
     * Called once the demos have been found.
     */
    void demosPopulated();

    /**
     * Called when the demos are cleared so that they can be found again.
     */
    void demosCleared();
}

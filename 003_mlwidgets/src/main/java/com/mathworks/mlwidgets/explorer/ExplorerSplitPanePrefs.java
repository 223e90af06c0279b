package com.mathworks.mlwidgets.explorer;

import com.mathworks.services.Prefs;

/**
 * A collection of preferences related to Explorer split panes.
 */
public class ExplorerSplitPanePrefs {
    private final String fPrefix;
    private final String fSizePreferenceKey;
    private final String fRatioPreferenceKey;
    private final String fCollapsedPreferenceKey;
    
    /**
     * All keys share the prefix, so each prefix gives a separate set of stored values.
     */
    public ExplorerSplitPanePrefs( final String prefix ) {
        fPrefix = prefix;
        fSizePreferenceKey = fPrefix + "DetailViewerSize";
        fRatioPreferenceKey = fPrefix + "DetailViewerRatio";
        fCollapsedPreferenceKey = fPrefix + "DetailViewerCollapsed";
    }

    /**
     * Set the size of the detail viewer in Matlab preferences.
     */
    public void setSize( final int size ) {
        Prefs.setIntegerPref( fSizePreferenceKey, size );
    }
    
    /**
     * Get the last size of the detail viewer from Matlab preferences.
     */
    public int getSize() {
        // Returns 0 when no size has been stored yet.
        return Prefs.getIntegerPref( fSizePreferenceKey, 0 );
    }

    /**
     * Set the ratio of the detail viewer in Matlab preferences.
     */
    public void setRatio( final double ratio ) {
        Prefs.setDoublePref( fRatioPreferenceKey, ratio );
    }
    
    /**
     * Get the last ratio of the detail viewer from Matlab preferences.
     */
    public double getRatio() {
        // Returns 0.0 when no ratio has been stored yet.
        return Prefs.getDoublePref( fRatioPreferenceKey, 0.0 );
    }

    /**
     * Set whether the detail viewer is collapsed in Matlab preferences.
     */
    public void setCollapsed( final boolean collapsed ) {
        Prefs.setBooleanPref( fCollapsedPreferenceKey, collapsed );
    }
    
    /**
     * Get whether the detail viewer was collapsed from Matlab preferences.
     */
    public boolean isCollapsed() {
        // Defaults to expanded when nothing has been stored.
        return Prefs.getBooleanPref( fCollapsedPreferenceKey, false );
    }
}

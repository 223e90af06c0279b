/*
 * Holds the publish sections as an array of maps and counts setSections calls, so a reader can
 * detect an update by comparing counts.
 */
package com.mathworks.mde.liveeditor;

import java.util.Map;

/**
 * Container for the publish sections information
 *
 */
public class LiveEditorSectionsInfo {
    private Map<String, Object>[] fSections = new Map[0];
    private int fUpdateCounter = 0;
    
    public void setSections(Map<String, Object>[] sections) {
        // A null argument becomes an empty array. The counter increases even when the same array
        // is set again.
        fSections = (sections == null) ? new Map[0] : sections;
        fUpdateCounter++;
    }

    public Map<String, Object>[] getSections() {
        return fSections;
    }

    public int getNumberOfUpdates() {
        return fUpdateCounter;
    }
    
    public void dispose() {
        // After dispose, getSections returns null.
        fSections = null;
    }
    
}

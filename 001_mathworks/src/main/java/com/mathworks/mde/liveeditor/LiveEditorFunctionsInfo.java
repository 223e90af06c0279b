/*
 * Holds the latest function descriptions as an array of maps, plus a count of how many times they
 * were replaced, so callers can tell when an update happened.
 */
package com.mathworks.mde.liveeditor;

import java.util.Map;

public class LiveEditorFunctionsInfo {
    private Map<String, Object>[] fFunctions;
    private int fUpdateCounter;
    
    public LiveEditorFunctionsInfo() {
        fFunctions = new Map[0];
        fUpdateCounter = 0;
    }
    
    public void setFunctions(Map<String, Object>[] functionInfo) {
        if (functionInfo == null) {
            // Null becomes an empty array, so getFunctions returns non-null until dispose is
            // called.
            functionInfo = new Map[0];
        }
        fFunctions = functionInfo;
        fUpdateCounter++;
    }
    
    public Map<String, Object>[] getFunctions() {
        return fFunctions;
    }
    
    public int getNumberOfUpdates() {
        return fUpdateCounter;
    }
    
    public void dispose() {
        fFunctions = null;
    }
}

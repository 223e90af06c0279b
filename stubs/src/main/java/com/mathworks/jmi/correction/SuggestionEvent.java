// Stand-in for the host engine's "did you mean" suggestion event (com.mathworks.jmi.correction), written from its callers.
package com.mathworks.jmi.correction;

import com.mathworks.mvm.eventmgr.FirableMvmEvent;

public class SuggestionEvent implements FirableMvmEvent {
    private final String fSuggestion;
    private final boolean fSuppressOutput;

    public SuggestionEvent(String suggestion, boolean suppressOutput) {
        fSuggestion = suggestion;
        fSuppressOutput = suppressOutput;
    }

    public String getSuggestion() {
        return fSuggestion;
    }

    public boolean isSuppressCommandLineOutputEnabled() {
        return fSuppressOutput;
    }
}

// Stand-in for the host engine's tab completion answer (com.mathworks.jmi.tabcompletion), written from its callers.
package com.mathworks.jmi.tabcompletion;

import java.util.List;

public class TabCompletionResults {
    public enum Status { NO_MATCHES, SOME_MATCHES, TOO_MANY_MATCHES }

    private final Status fStatus;
    private final List<String> fStrings;

    public TabCompletionResults(Status status, List<String> strings) {
        fStatus = status;
        fStrings = strings;
    }

    public Status getStatus() {
        return fStatus;
    }

    public List<String> getStrings() {
        return fStrings;
    }
}

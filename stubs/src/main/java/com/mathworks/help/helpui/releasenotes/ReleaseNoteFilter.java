// Stand-in for the platform's com.mathworks.help.helpui.releasenotes class ReleaseNoteFilter, written from its callers.
package com.mathworks.help.helpui.releasenotes;

/** The installed documentation holds no release notes, so the filter finds none. */
public class ReleaseNoteFilter {
    public com.mathworks.helpsearch.releasenotes.ReleaseNoteResults getReleaseNoteResults() throws java.io.IOException { return new com.mathworks.helpsearch.releasenotes.ReleaseNoteResults(); }
    public java.lang.Object getFilterParams(com.mathworks.helpsearch.releasenotes.ReleaseNoteResults results) { return null; }
}
